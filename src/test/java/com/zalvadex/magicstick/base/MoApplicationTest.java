package com.zalvadex.magicstick.base;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.GridView;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.TestSupport;
import com.zalvadex.magicstick.activity.SelectAppActivity;
import com.zalvadex.magicstick.dto.bean.AppInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The application class the manifest names: its start lists the launcher apps and posts
 * AppInfoFinishEvent, which the app picker of a gesture slot (SelectAppActivity's MyAppFragment)
 * answers by showing the apps.
 */
@RunWith(RobolectricTestRunner.class)
public class MoApplicationTest {

    private static List<String> packages(List<AppInfoBean> apps) {
        List<String> names = new ArrayList<String>();
        for (AppInfoBean app : apps) {
            names.add(app.packageName);
        }
        return names;
    }

    private static List<String> labels(GridView grid) {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            labels.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.shortcut_tx)).getText().toString());
        }
        return labels;
    }

    @Test
    public void startListsTheLauncherAppsAndTheSlotPickerShowsThem() throws Exception {
        TestSupport.freshEventBus();
        final MoApplication app = MoApplication.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), app);
        // The app's own launcher entry (ScanActivity in the manifest) is the one launcher app at first.
        TestSupport.waitFor("the start's app list", () -> packages(app.appList).contains(app.getPackageName()));

        SelectAppActivity picker = Robolectric.buildActivity(SelectAppActivity.class,
                new Intent().putExtra("number", 0)).setup().get();
        final GridView userGrid = picker.findViewById(R.id.gv_user_app);
        TestSupport.waitFor("the picker's app grid", () -> labels(userGrid).size() == 1);

        // A launcher app is installed; the package manager shadow is filled only after the test's
        // application exists, so MoApplication's start runs again to list it.
        ApplicationInfo notes = new ApplicationInfo();
        notes.packageName = "com.example.notes";
        notes.nonLocalizedLabel = "Notes";
        PackageInfo info = new PackageInfo();
        info.packageName = notes.packageName;
        info.applicationInfo = notes;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(notes.packageName, "com.example.notes.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        app.onCreate();

        TestSupport.waitFor("Notes in the app list", () -> packages(app.appList).contains("com.example.notes"));
        TestSupport.waitFor("Notes in the picker", () -> labels(userGrid).contains("Notes"));
        assertEquals(2, labels(userGrid).size());
    }
}
