package com.zalvadex.magicstick.utils;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Environment;

import com.zalvadex.magicstick.TestSupport;
import com.zalvadex.magicstick.activity.FileManageActivity;
import com.zalvadex.magicstick.activity.shortcut.RecordActivity;
import com.zalvadex.magicstick.config.Configs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 录音 shortcut starts a recording with its ongoing notification; the next toggle saves it. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    @Before
    public void setUp() throws Exception {
        ShortcutSupport.fresh();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(Configs.RECORDER_DIR).getParentFile().mkdirs();
        // Robolectric's AudioRecord reports a stereo minimum buffer that is not a whole number of
        // frames (a device never does), so the microphone probe runs in mono here.
        AudioRecordChecker.channelConfig = AudioFormat.CHANNEL_IN_MONO;
    }

    @After
    public void tearDown() {
        AudioRecordChecker.channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    }

    @Test
    public void recordShortcutStartsARecordingAndTheNextToggleSavesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Robolectric.buildActivity(RecordActivity.class).setup();

        assertEquals(1, RecordUtils.recordState);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getStaticField(RecordUtils.class, "recorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertTrue(recorder.getOutputPath().startsWith(Configs.RECORDER_DIR));
        // A device's recorder creates its output file at once (empty until data comes); Robolectric's does not.
        assertTrue(new File(recorder.getOutputPath()).createNewFile());
        TestSupport.waitFor("the recording notification", () -> shadowOf(nm).getNotification(1101) != null);
        assertTrue((shadowOf(nm).getNotification(1101).flags & Notification.FLAG_ONGOING_EVENT) != 0);

        Robolectric.buildActivity(RecordActivity.class).setup();
        assertEquals(0, RecordUtils.recordState);
        Notification saved = shadowOf(nm).getNotification(1101);
        assertNotNull(saved.contentIntent);
        assertEquals(FileManageActivity.class.getName(),
                shadowOf(saved.contentIntent).getSavedIntent().getComponent().getClassName());
        File[] files = new File(Configs.RECORDER_DIR).listFiles();
        assertTrue(files != null && files.length > 0 && files[0].getName().startsWith("录音_"));
        assertTrue(AppPrefs.isRedPointRecord(app));
    }
}
