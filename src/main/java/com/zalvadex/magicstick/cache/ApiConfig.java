package com.zalvadex.magicstick.cache;

/**
 * 服务器接口地址
 */
public class ApiConfig {

    // 应用配置（小应用列表等）
    public static final String APP_CONFIG_URL = "http://www.appserver.example/api/small_app_config";
}
