package com.zalvadex.magicstick.service;

import android.content.Intent;
import android.os.Environment;

import com.zalvadex.magicstick.TestSupport;
import com.zalvadex.magicstick.base.MoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J36: the night update download FloatWindowService.checkNightDownload starts. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest {

    /**
     * version.json offers version_num 200 over the installed 100: DowloadService saves the served
     * APK as download/YaoMo_<filename>.apk, deletes other YaoMo_ leftovers and stops itself.
     */
    @Test
    public void nightDownloadSavesTheServedApk() throws Exception {
        TestSupport.useStubServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStorageDirectory(), "download");
        folder.mkdirs();
        File leftover = new File(folder, "YaoMo_1.5.0.apk");
        Files.write(leftover.toPath(), new byte[]{1, 2, 3});
        final File apk = new File(folder, "YaoMo_2.0.0.apk");
        final byte[] served = Files.readAllBytes(new File("stubs/server/data/app/download/MagicStick_2.0.0.apk").toPath());

        final ServiceController<DowloadService> service = Robolectric.buildService(DowloadService.class,
                new Intent(MoApplication.getInstance(), DowloadService.class)).create().startCommand(0, 1);
        TestSupport.waitFor("the APK download", () -> shadowOf(service.get()).isStoppedBySelf());

        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        assertFalse(leftover.exists());
        // The night download only saves the file; the install is offered by the home tab's dialog.
        assertNull(shadowOf(MoApplication.getInstance()).getNextStartedActivity());
    }
}
