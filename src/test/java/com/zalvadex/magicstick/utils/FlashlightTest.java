package com.zalvadex.magicstick.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;

import com.zalvadex.magicstick.TestSupport;
import com.zalvadex.magicstick.activity.shortcut.LightActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The 手电筒 shortcut lights the rear flash as a torch and shows the off switch; tapping the switch turns both off. */
@RunWith(RobolectricTestRunner.class)
public class FlashlightTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        ShortcutSupport.fresh();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraCharacteristics rear = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(rear).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(rear).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // A real camera lists its output sizes; the torch session picks the smallest.
        StreamConfiguration[] outputs = {new StreamConfiguration(0x22 /* IMPLEMENTATION_DEFINED */, 320, 240, false)};
        StreamConfigurationDuration[] none = {};
        shadowOf(rear).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, new StreamConfigurationMap(outputs, none, none,
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, true));
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", rear);
    }

    @Test
    public void lightShortcutTogglesTheTorchAndItsSwitch() throws Exception {
        final ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        Robolectric.buildActivity(LightActivity.class).setup();
        final FlashlightManager torch = FlashlightManager.getInstance(app);
        TestSupport.waitFor("the torch request", () -> ReflectionHelpers.getField(torch, "captureRequest") != null);
        CaptureRequest request = ReflectionHelpers.getField(torch, "captureRequest");
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, (int) request.get(CaptureRequest.FLASH_MODE));
        final FloatingLightSwitch lightSwitch = FloatingLightSwitch.getInstance(app);
        TestSupport.waitFor("the off switch", () -> windows.getViews().contains(lightSwitch.switchView));

        lightSwitch.switchView.performClick();
        TestSupport.waitFor("the camera to close", () -> ReflectionHelpers.getField(torch, "cameraDevice") == null);
        TestSupport.waitFor("the off switch to go", () -> !windows.getViews().contains(lightSwitch.switchView));
        assertFalse(lightSwitch.added);
    }
}
