package com.zalvadex.magicstick.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.TestSupport;
import com.zalvadex.magicstick.activity.AboutActivity;
import com.zalvadex.magicstick.activity.FileManageActivity;
import com.zalvadex.magicstick.activity.GalleryActivity;
import com.zalvadex.magicstick.activity.HomeActivity;
import com.zalvadex.magicstick.activity.SettingActivity;
import com.zalvadex.magicstick.activity.ShowPictureActivity;
import com.zalvadex.magicstick.activity.WebActivity;
import com.zalvadex.magicstick.cache.AppConfig;
import com.zalvadex.magicstick.config.Configs;
import com.zalvadex.magicstick.utils.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rows of the 我的 tab open their screens (settings, screenshot album, recordings, about,
 * shop page), and the 200-800 radio sets the strip's timeout AppConfig.doubleTapTimeout.
 */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    private HomeActivity home;

    private HomeActivity mineTab() throws Exception {
        TestSupport.useStubServer();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((RadioGroup) home.findViewById(R.id.rg_base)).check(R.id.rb_mine);
        return home;
    }

    /** Taps the row and starts the screen it asked for. */
    private <T extends Activity> ActivityController<T> tap(int row, Class<T> screen) {
        home.findViewById(row).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    @Test
    public void rowsOpenSettingsAboutAndTheShopAndTheRadioSetsTheLimit() throws Exception {
        mineTab();
        tap(R.id.rl_setting, SettingActivity.class);

        AboutActivity about = tap(R.id.rl_aboutus, AboutActivity.class).get();
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals("版本：" + version, ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());
        assertEquals("渠道：official", ((TextView) about.findViewById(R.id.tv_about_channel)).getText().toString());

        home.findViewById(R.id.rl_buy).performClick();
        Intent shop = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("http://www.app.example/url/shop", shop.getStringExtra("url"));

        RadioGroup radio = home.findViewById(R.id.rg);
        radio.check(R.id.rb_500);
        assertEquals(500, AppConfig.doubleTapTimeout);
        radio.check(R.id.rb_200);
        assertEquals(200, AppConfig.doubleTapTimeout);
    }

    @Test
    public void theAlbumListsOnlyScreenshotsAndTheRecordingsListShowsTheSavedOnes() throws Exception {
        AppPrefs.setRedPointCapture(mineTab(), true);
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        pictures.mkdirs();
        new File(pictures, "holiday.png").createNewFile();
        ActivityController<GalleryActivity> album = tap(R.id.rl_gallery, GalleryActivity.class);
        assertFalse(AppPrefs.isRedPointCapture(home));
        assertEquals(View.VISIBLE, album.get().findViewById(R.id.tv_gallery_empty).getVisibility());
        new File(pictures, "2024_05_01_10_20_30.png").createNewFile();
        album.pause().resume();
        assertEquals(View.GONE, album.get().findViewById(R.id.tv_gallery_empty).getVisibility());
        assertEquals(1, ((GridView) album.get().findViewById(R.id.gv_gallery)).getAdapter().getCount());

        new File(Configs.RECORDER_DIR).mkdirs();
        new File(Configs.RECORDER_DIR, "录音_20240501102030.amr").createNewFile();
        FileManageActivity files = tap(R.id.rl_recode_file, FileManageActivity.class).get();
        ListView list = files.findViewById(R.id.lv_file_manage);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("录音_20240501102030.amr", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tv_file_manage_name)).getText().toString());
    }

    @Test
    public void aScreenshotKeepsItsPageWhenTheViewerIsRecreated() throws Exception {
        ArrayList<String> shots = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            File shot = new File(Environment.getExternalStorageDirectory(), "Pictures/2024_05_01_10_20_3" + i + ".png");
            shot.getParentFile().mkdirs();
            shot.createNewFile();
            shots.add(shot.getAbsolutePath());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPictureActivity.class)
                .putStringArrayListExtra("path_list", shots).putExtra("STATE_POSITION", 0);
        ActivityController<ShowPictureActivity> viewer = Robolectric.buildActivity(ShowPictureActivity.class, intent).setup();
        viewer.get().<ViewPager>findViewById(R.id.pager).setCurrentItem(2);
        viewer.recreate();
        assertEquals(2, viewer.get().<ViewPager>findViewById(R.id.pager).getCurrentItem());
    }
}
