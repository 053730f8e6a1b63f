package com.zalvadex.magicstick.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Debug;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.TestSupport;
import com.zalvadex.magicstick.base.MoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.List;

import static com.zalvadex.magicstick.activity.DeleteCacheActivityTest.tapToolTile;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Phone acceleration from the 加速 tile: with nothing running the list is empty; running apps
 * are listed with their memory and cleaning kills their background processes; WeChat is listed but
 * left alone, and a second visit within 30 s finds the phone already cleaned.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MobileAccelerateActivityTest.MemoryShadow.class)
public class MobileAccelerateActivityTest {

    /** The system's per-process memory figures, which Robolectric's ActivityManager lacks. */
    @Implements(ActivityManager.class)
    public static class MemoryShadow extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].dalvikPss = pids[i];   // kB
            }
            return infos;
        }
    }

    private static ActivityManager.RunningServiceInfo service(String pkg, int pid) {
        TestSupport.installApp(pkg, null, 0);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(pkg, pkg + ".Sync");
        info.pid = pid;
        return info;
    }

    private static ListView rows(Intent intent, int count) throws Exception {
        ListView list = Robolectric.buildActivity(MobileAccelerateActivity.class, intent).setup().get().findViewById(R.id.lv_delete_cache);
        TestSupport.waitFor(count + " running apps", () -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == count);
        return list;
    }

    @Test
    public void runningAppsAreListedAndTheirBackgroundProcessesKilled() throws Exception {
        Intent intent = tapToolTile(R.id.ll_accelerate);
        assertEquals(MobileAccelerateActivity.class.getName(), intent.getComponent().getClassName());
        rows(intent, 0);   // nothing running: an empty list

        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        services.add(service("com.example.news", 2048));
        services.add(service("com.tencent.mm", 4096));
        services.add(service(MoApplication.getInstance().getPackageName(), 1024));
        ActivityManager am = (ActivityManager) MoApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(services);
        ListView list = rows(intent, 2);
        MobileAccelerateActivity screen = (MobileAccelerateActivity) list.getContext();
        TestSupport.waitFor("the rows", () -> list.getChildCount() == list.getAdapter().getCount());
        View first = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("2.0MB", ((TextView) first.findViewById(R.id.tv_size)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.tv_content).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(list.getHeaderViewsCount() + 1).findViewById(R.id.tv_content).getVisibility());

        screen.findViewById(R.id.btn_clean).performClick();
        TestSupport.waitFor("the clean to kill the selected app", () -> shadowOf(am).getBackgroundPackage() != null);
        assertEquals("com.example.news", shadowOf(am).getBackgroundPackage());
        assertEquals("成功清理2MB垃圾", ((TextView) screen.findViewById(R.id.tv_clean_size)).getText().toString());

        MobileAccelerateActivity again = Robolectric.buildActivity(MobileAccelerateActivity.class, intent).setup().get();
        assertEquals("手机已达最佳状态", ((TextView) again.findViewById(R.id.tv_clean_size)).getText().toString());
    }
}
