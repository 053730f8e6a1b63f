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
 * The screens from other versions that nothing in the app starts: each one is
 * declared in the manifest and opens when Android starts it, showing its own layout (and title,
 * where it has a title bar). The Alipay hop and the one-pixel page close themselves.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class OtherVersionScreensStartTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][]{
                {VideoWallpaperActivity.class, R.id.gv_video, false},
                {VideoWallPaperSettingActivity.class, R.id.rl_video_mute, false},
                {AddAllShorcutActivity.class, R.id.gv_tools, false},
                {DonationActivity.class, R.id.five_dollar, false},
                {KeepAliveInfoActivity.class, R.id.lv_keep_alive_info, false},
                {NotificationActivity.class, R.id.rl_notification_one, false},
                {ShortcutHintSettingActivity.class, R.id.rl_none, false},
                {SosoCheckSettingActivity.class, R.id.rl_emoji_wechat, false},
                {AlipayActivity.class, 0, true},
                {OnePxEmptyActivity.class, R.id.rl_empty_touch, true},
                {RefreshActivity.class, R.id.web_filechooser, false},
                {RewardActivity.class, R.id.btn_168, false},
                {RecommendActivity.class, R.id.btn_submit, false},
                {ShareActivity.class, R.id.ll_share, false},
                {QuestionActivity.class, R.id.btn_buy, false},
                {FindAppHelpActivity.class, 0, false},
                {GuideFinishActivity.class, R.id.btn_guide_finish, false},
                {CamouflagCountActivity.class, R.id.ll_camouflags_count, false},
                {ShortCutSettingActivity.class, R.id.rl_open_shortcut, false},
                {ShortFuncSettingActivity.class, R.id.rl_common_app, false},
                {PermissionSettingActivity.class, R.id.rl_float_permission, false},
                {RedPackageHelperActivity.class, R.id.vp_red_pager_helper, false},
                {GuideOneActivity.class, R.id.rl_rootview, false},
                {GuideTwoActivity.class, R.id.rl_rootview, false},
                {GuideThreeActivity.class, R.id.rl_rootview, false},
                {AutoStartActivity.class, R.id.rl_open_auto_start, false},
                {OpenAccessActivity.class, R.id.btn_open, false},
        });
    }

    private final Class<? extends Activity> screen;
    private final int viewId;
    private final boolean closesItself;

    public OtherVersionScreensStartTest(Class<? extends Activity> screen, int viewId, boolean closesItself) {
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
