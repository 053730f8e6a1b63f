package com.zalvadex.magicstick.activity.shortcut;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.SearchActivity;
import com.zalvadex.magicstick.dto.bean.ShortCutBean;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.ShortcutSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "在桌面生成快捷方式" asks the launcher for a shortcut; its icon opens a trampoline that runs one call. */
@RunWith(RobolectricTestRunner.class)
public class LauncherShortcutTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        ShortcutSupport.fresh();
        app = RuntimeEnvironment.getApplication();
    }

    private Intent install(String name) {
        ShortCutBean bean = new ShortCutBean();
        bean.setName(name);
        bean.setIcon(R.drawable.search);
        MagicStickUtils.installShortcut(app, bean);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent request = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", request.getAction());
        assertEquals(name, request.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        return request.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    }

    @Test
    public void searchShortcutOpensTheSearchScreenAndFinishes() {
        Intent icon = install("搜索");
        assertEquals(SearchShortActivity.class.getName(), icon.getComponent().getClassName());

        SearchShortActivity trampoline = Robolectric.buildActivity(SearchShortActivity.class, icon).setup().get();
        assertTrue(trampoline.isFinishing());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("type", 0));
    }

    @Test
    public void eachNameGetsItsTrampolineAndOtherNamesNone() {
        assertEquals(LightActivity.class.getName(), install("手电筒").getComponent().getClassName());
        assertEquals(CaptureShortActivity.class.getName(), install("截屏").getComponent().getClassName());
        assertEquals(RecordActivity.class.getName(), install("录音").getComponent().getClassName());
        assertEquals(ScanShortActivity.class.getName(), install("扫一扫").getComponent().getClassName());
        assertEquals(ProtectEyesActivity.class.getName(), install("夜间模式").getComponent().getClassName());
        assertEquals(AccelerationActivity.class.getName(), install("手机加速").getComponent().getClassName());
        assertNull(install("查找应用"));
    }

    @Test
    public void everyShortcutOpensAnExportedScreenOfThisApp() {
        String[] names = {"截屏", "手电筒", "支付宝付款", "扫一扫", "搜索", "录音", "一键拨号", "夜间模式", "护眼模式",
                "上一个应用", "一键锁屏:", "一键锁屏", "小应用", "常用应用", "伪装来电", "乐视视频", "游戏助手", "共享单车", "手机加速"};
        for (String name : names) {
            ResolveInfo target = app.getPackageManager().resolveActivity(install(name), 0);
            assertNotNull(name, target);
            assertEquals(name, app.getPackageName(), target.activityInfo.packageName);
            assertTrue(name, target.activityInfo.exported);
        }
    }
}
