package com.zalvadex.magicstick.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalvadex.magicstick.base.MoApplication;

/**
 * 去系统设置开启悬浮窗权限（首页“开启权限”按钮、权限管理页）：vivo 走 VivoGoToSystemActivity 的图文引导，
 * 其他品牌走 NewGuideActivity 的分机型引导，然后关闭自己。
 */
public class GoToSyStemActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (MoApplication.getInstance().getDeviceManufacturer().toUpperCase().equals("VIVO")) {
            intent = new Intent(this, VivoGoToSystemActivity.class);
            // 从权限管理页进来时，开启成功后回到权限管理页
            intent.putExtra("isPermissionActivity", getIntent().getBooleanExtra("isPermissionActivity", false));
        } else {
            intent = new Intent(this, NewGuideActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
