package com.zalvadex.magicstick.state;

/**
 * 视频壁纸的当前选择
 */
public class AppState {

    // 当前壁纸：视频文件的绝对路径，"camera" 表示相机画面，"" 表示未设置
    public static String currentWallpaper = "";
}
