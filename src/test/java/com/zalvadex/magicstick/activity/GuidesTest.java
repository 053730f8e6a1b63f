package com.zalvadex.magicstick.activity;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.TestSupport;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.view.VersionDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.zalvadex.magicstick.utils.ShortcutKeysTest.freshStatics;
import static com.zalvadex.magicstick.utils.ShortcutKeysTest.windowViews;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Guides from the shortcut tab: overlay permission per OEM, help pages, the repair warning. */
@RunWith(RobolectricTestRunner.class)
public class GuidesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        freshStatics();
        TestSupport.useStubServer();
    }

    private <T extends Activity> T start(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Starts the intent an activity sent; returns what the started one sends on. */
    private Intent through(Intent sent) throws Exception {
        return shadowOf(start(Class.forName(sent.getComponent().getClassName()).asSubclass(Activity.class), sent)).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void overlayButtonOpensTheOemGuideAndHelpShowsItsTexts() throws Exception {
        HomeActivity home = start(HomeActivity.class, new Intent(app, HomeActivity.class));
        View open = home.findViewById(R.id.btn_open_permission);
        ShadowBuild.setManufacturer("vivo");
        open.performClick();
        Intent go = shadowOf(home).getNextStartedActivity();
        assertEquals(GoToSyStemActivity.class.getName(), go.getComponent().getClassName());
        assertEquals(VivoGoToSystemActivity.class.getName(), through(go).getComponent().getClassName());
        ShadowBuild.setManufacturer("Xiaomi");
        open.performClick();
        assertEquals(NewGuideActivity.class.getName(), through(shadowOf(home).getNextStartedActivity()).getComponent().getClassName());
        ShadowBuild.setManufacturer("Nokia");
        open.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof VersionDialog);

        home.findViewById(R.id.iv_help).performClick();
        HelperActivity help = start(HelperActivity.class, shadowOf(home).getNextStartedActivity());
        help.findViewById(R.id.help_1).performClick();
        HelperDetailActivity detail = start(HelperDetailActivity.class, shadowOf(help).getNextStartedActivity());
        assertEquals(app.getString(R.string.help_string_1_title), text(detail, R.id.help_detail_title));
        assertEquals(app.getString(R.string.help_string_1_content1), text(detail, R.id.help_detail_content1));
        assertEquals(app.getString(R.string.help_string_1_content2), text(detail, R.id.help_detail_content2));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.help_image1).getVisibility());
        help.findViewById(R.id.help_6).performClick();
        detail = start(HelperDetailActivity.class, shadowOf(help).getNextStartedActivity());
        assertEquals(app.getString(R.string.help_string_6_content4), text(detail, R.id.help_detail_content4));
        assertEquals(app.getString(R.string.help_string_6_content5), text(detail, R.id.help_detail_content5));
    }

    @Test
    public void repairWarningOnXiaomiLeadsToItsAutoStartScreen() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(24, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        AppPrefs.setGuideNum(app, 2);
        AppPrefs.setShowPoint(app, true);
        HomeActivity home = start(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("Capture_result", true));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        ProtectActivity screen = start(ProtectActivity.class, shadowOf(home).getNextStartedActivity());
        assertEquals(View.GONE, screen.findViewById(R.id.rl_lock_protection).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rl_background_protection).getVisibility());

        screen.findViewById(R.id.rl_auto_start).performClick();
        assertEquals(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
                shadowOf(app).getNextStartedActivity().getComponent());
        boolean tip = false;
        for (View v : windowViews()) {
            tip |= v instanceof TextView && ((TextView) v).getText().toString().equals("找到【小魔贴】，允许后台运行，不要清理");
        }
        assertTrue(tip);
        assertFalse(AppPrefs.isShowPoint(app));
    }

    private static boolean usageTip() {
        for (View v : windowViews()) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals("找到【小魔贴】，允许访问使用记录")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void usageAccessTipLeavesAfter30sWhenAccessIsNotGiven() throws Exception {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        GuideButtonActivity keys = start(GuideButtonActivity.class, new Intent(app, GuideButtonActivity.class));
        GridView grid = keys.findViewById(R.id.gv_quick_file);
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(usageTip());
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertFalse(usageTip());

        PermissionSettingActivity permissions = start(PermissionSettingActivity.class, new Intent(app, PermissionSettingActivity.class));
        permissions.findViewById(R.id.rl_see_app_permission).performClick();
        assertTrue(usageTip());
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertFalse(usageTip());
    }
}
