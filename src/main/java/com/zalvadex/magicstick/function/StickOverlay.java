package com.zalvadex.magicstick.function;

/**
 * 按 Home 键或多任务键离开时，收起微信自动点击盖在屏幕上的遮罩，并停止还没点完的流程，
 * 免得遮罩挡住桌面。
 */
public class StickOverlay {

    public static void hide() {
        WeChatAutoClicker.finish();
    }
}
