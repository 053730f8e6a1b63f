package com.zalvadex.magicstick.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.zalvadex.magicstick.TestSupport;
import com.zalvadex.magicstick.activity.ScanActivity;
import com.zalvadex.magicstick.base.MoApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static com.zalvadex.magicstick.service.FloatWindowServiceTest.clearStatics;
import static com.zalvadex.magicstick.service.FloatWindowServiceTest.service;
import static com.zalvadex.magicstick.service.FloatWindowServiceTest.stopServices;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The night update download FloatWindowService.checkNightDownload starts. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest {

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        stopServices();
    }

    /** Makes the local time of day HOUR:xx, whatever the clock says. */
    private static void atLocalHour(int hour) {
        long offset = (hour * 60 - System.currentTimeMillis() / 60000 % (24 * 60) + 24 * 60) % (24 * 60);
        TimeZone.setDefault(new SimpleTimeZone((int) ((offset >= 12 * 60 ? offset - 24 * 60 : offset) * 60000), "local"));
    }

    private static Intent nightCheck(FloatWindowService service, int hour) {
        atLocalHour(hour);
        shadowOf(MoApplication.getInstance()).clearStartedServices();
        ReflectionHelpers.callInstanceMethod(service, "checkNightDownload");
        return shadowOf(MoApplication.getInstance()).getNextStartedService();
    }

    /**
     * The launcher's version check stores version.json's version_num 200 over the installed 100. On
     * Wi-Fi the service starts DowloadService between 01:00 and 07:00 only; it saves the served APK
     * as download/YaoMo_<filename>.apk, deletes other YaoMo_ leftovers and stops itself.
     */
    @Test
    public void nightDownloadSavesTheServedApk() throws Exception {
        TestSupport.useStubServer();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        TestSupport.waitFor("the version check", scan::isFinishing);
        shadowOf(scan).clearNextStartedActivities();
        ConnectivityManager network = (ConnectivityManager) MoApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        clearStatics();
        FloatWindowService floatService = service().startCommand(0, 0).get();
        assertNull(nightCheck(floatService, 12));
        Intent start = nightCheck(floatService, 4);
        assertEquals(DowloadService.class.getName(), start.getComponent().getClassName());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStorageDirectory(), "download");
        folder.mkdirs();
        File leftover = new File(folder, "YaoMo_1.5.0.apk");
        Files.write(leftover.toPath(), new byte[]{1, 2, 3});
        final File apk = new File(folder, "YaoMo_2.0.0.apk");
        final byte[] served = Files.readAllBytes(new File("stubs/server/data/app/download/MagicStick_2.0.0.apk").toPath());

        final ServiceController<DowloadService> service = Robolectric.buildService(DowloadService.class, start).create().startCommand(0, 1);
        TestSupport.waitFor("the APK download", () -> shadowOf(service.get()).isStoppedBySelf());

        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        assertFalse(leftover.exists());
        // The night download only saves the file; the install is offered by the home tab's dialog.
        assertNull(shadowOf(MoApplication.getInstance()).getNextStartedActivity());
    }
}
