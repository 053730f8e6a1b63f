package com.zalvadex.magicstick.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.TestSupport;
import com.zalvadex.magicstick.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The screens from other versions that nothing in the app starts (issues 8 and 14): each one is
 * declared in the manifest and opens when Android starts it, showing its own layout (and title,
 * where it has a title bar). The Alipay hop and the one-pixel page close themselves.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class OtherVersionScreensStartTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][]{
                {"VideoWallpaper", VideoWallpaperActivity.class, R.id.gv_video, false},
                {"VideoWallPaperSetting", VideoWallPaperSettingActivity.class, R.id.rl_video_mute, false},
                {"AddAllShorcut", AddAllShorcutActivity.class, R.id.gv_tools, false},
                {"Donation", DonationActivity.class, R.id.five_dollar, false},
                {"KeepAliveInfo", KeepAliveInfoActivity.class, R.id.lv_keep_alive_info, false},
                {"Notification", NotificationActivity.class, R.id.rl_notification_one, false},
                {"ShortcutHintSetting", ShortcutHintSettingActivity.class, R.id.rl_none, false},
                {"SosoCheckSetting", SosoCheckSettingActivity.class, R.id.rl_emoji_wechat, false},
                {"Alipay", AlipayActivity.class, 0, true},
                {"OnePxEmpty", OnePxEmptyActivity.class, R.id.rl_empty_touch, true},
                {"Refresh", RefreshActivity.class, R.id.web_filechooser, false},
                {"Reward", RewardActivity.class, R.id.btn_168, false},
                {"Recommend", RecommendActivity.class, R.id.btn_submit, false},
                {"Share", ShareActivity.class, R.id.ll_share, false},
                {"Question", QuestionActivity.class, R.id.btn_buy, false},
                {"FindAppHelp", FindAppHelpActivity.class, 0, false},
                {"GuideFinish", GuideFinishActivity.class, R.id.btn_guide_finish, false},
                {"CamouflagCount", CamouflagCountActivity.class, R.id.ll_camouflags_count, false},
                {"ShortCutSetting", ShortCutSettingActivity.class, R.id.rl_open_shortcut, false},
                {"ShortFuncSetting", ShortFuncSettingActivity.class, R.id.rl_common_app, false},
                {"PermissionSetting", PermissionSettingActivity.class, R.id.rl_float_permission, false},
                {"RedPackageHelper", RedPackageHelperActivity.class, R.id.vp_red_pager_helper, false},
                {"GuideOne", GuideOneActivity.class, R.id.rl_rootview, false},
                {"GuideTwo", GuideTwoActivity.class, R.id.rl_rootview, false},
                {"GuideThree", GuideThreeActivity.class, R.id.rl_rootview, false},
                {"AutoStart", AutoStartActivity.class, R.id.rl_open_auto_start, false},
                {"OpenAccess", OpenAccessActivity.class, R.id.btn_open, false},
        });
    }

    private final Class<? extends Activity> screen;
    private final int viewId;
    private final boolean closesItself;

    public OtherVersionScreensStartTest(String name, Class<? extends Activity> screen, int viewId, boolean closesItself) {
        this.screen = screen;
        this.viewId = viewId;
        this.closesItself = closesItself;
    }

    @Test
    public void opensWithItsLayout() throws Exception {
        final Activity activity = Robolectric.buildActivity(screen).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue("no layout", content.getChildCount() > 0);
        if (viewId != 0) {
            assertNotNull("layout view missing", activity.findViewById(viewId));
        }
        if (activity instanceof BaseActivity) {
            BaseActivity base = (BaseActivity) activity;
            ViewGroup own = activity.findViewById(R.id.base_content);
            assertTrue("own layout not added", own.getChildCount() > 0);
            if (base.titleBar.getVisibility() == View.VISIBLE) {
                assertFalse("no title", TextUtils.isEmpty(base.titleText.getText()));
            }
        }
        if (closesItself) {
            TestSupport.waitFor(screen.getSimpleName() + " to close", activity::isFinishing);
        } else {
            assertFalse(activity.isFinishing());
        }
    }
}
