/*
 * Records microphone audio as a chain of AMR segments and joins them into one file when the user
 * stops. toggleRecording starts a new recording when idle and saves otherwise. pauseRecording
 * stops and releases the recorder, so a later startRecording(context, false) opens a fresh segment
 * file, and saveRecording merges the segment list. Static state (recordState, the segment list,
 * elapsed time, the timer) is shared by every method, by the once-a-second timer and by the
 * notification builder. Notification buttons broadcast clicks that ButtonBroadcastReceiver checks
 * against a random token before it pauses, resumes or saves.
 */
package com.zalvadex.magicstick.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.FileManageActivity;
import com.zalvadex.magicstick.activity.HomeActivity;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.event.RedPointEvent;
import com.zalvadex.magicstick.view.RecordDialog;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class RecordUtils {

    /**
     * Generated once when the class loads. The receiver ignores click broadcasts whose "Token"
     * extra differs, so only intents built by showNotification in this process take effect.
     */
    private static final String BUTTON_TOKEN = UUID.randomUUID().toString();

    private static MediaRecorder recorder;
    private static Timer timer;

    /**
     * Wall-clock time minus the elapsed time at the moment recording starts, so elapsed time
     * carries on across pauses. Example: paused at 65000 ms and resumed at time T gives an offset
     * of T-65000, and a tick at T+1000 yields 66000 ms, shown as "01:06".
     */
    private static long recordStartOffset;
    private static long elapsedTime;

    /**
     * Segment files in recording order. mergeFiles keeps the header only from the first segment,
     * so the order matters.
     */
    private static ArrayList<File> recordedFiles = new ArrayList<File>();


    public static ButtonBroadcastReceiver receiver;
    /**
     * Keeps registerReceiver2 from registering a second receiver, which would run each button
     * action twice.
     */
    private static boolean receiverRegistered = false;

    /**
     * Set by toggleRecording to the context it is given. timeHandler and the first-record
     * preferences use it, so it must be set before any recording starts.
     */
    public static Context recordContext;
    public static int recordState = 0; // 0-not recording 1-recording 2-paused

    /**
     * ButtonId 1 switches between pause and resume, ButtonId 2 saves. Any other id does nothing.
     */
    public static class ButtonBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zalvadex.magicstick.intent.action.ButtonClick".equals(intent.getAction())
                    && BUTTON_TOKEN.equals(intent.getStringExtra("Token"))) {

                // A missing extra defaults to 0 and falls to the default branch.
                switch (intent.getIntExtra("ButtonId", 0)) {
                    case 1:
                        if (RecordUtils.recordState == 2) {
                            // needAdd false keeps the earlier segments and the elapsed time, so
                            // the recording continues instead of starting over.
                            RecordUtils.startRecording(context, false);
                            if (RecordDialog.getInstance(context).isShowing())
                                RecordDialog.getInstance(context).showRecording();
                        } else if (RecordUtils.recordState == 1) {
                            // needCacle true redraws the notification at once in the paused
                            // layout. Between ticks the timer is stopped, so nothing else would
                            // update it.
                            RecordUtils.pauseRecording(RecordUtils.recordContext, true);
                            if (RecordDialog.getInstance(context).isShowing())
                                RecordDialog.getInstance(context).showPaused();
                        }

                        break;
                    case 2:
                        try {
                            // State 0 is ignored, so pressing a stale stop button after saving
                            // does nothing.
                            if (RecordUtils.recordState == 1 || RecordUtils.recordState == 2) {
                                RecordUtils.saveRecording(context);
                                RecordDialog.getInstance(context).hide();
                            }
                        } catch (ActivityNotFoundException ex) {
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Order matters here. The pause stops the recorder so the last segment is finished before the
     * merge. recordState becomes 0 before showNotification, so the finished layout is drawn and
     * late timer ticks are dropped. The segments are then merged, the dialog is hidden, and a
     * tappable notification that opens FileManageActivity replaces the ongoing one.
     */
    public static void saveRecording(final Context context) {
        // pause the recording first
        RecordUtils.pauseRecording(context, false);

        try {
            // Cleared so the next recording counts from zero. startRecording with needAdd true
            // clears it as well.
            elapsedTime = 0;

            RecordUtils.recordState = 0;
            File dest = mergeFiles(RecordUtils.recordedFiles);
            // If the merge left a null or empty file, the segments stay on disk and in the list.
            if (dest != null && dest.length() > 0) {
                deleteFiles(recordedFiles);
            }

            RecordDialog.getInstance(context).hide();
            MagicStickUtils.showTip(context, "已保存录音，可通过通知栏打开");

            Intent intent = new Intent(context, FileManageActivity.class);
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Type", "Record");
            // FLAG_UPDATE_CURRENT swaps the extras of any existing pending intent with request
            // code 1 for these ones.
            PendingIntent pi = PendingIntent.getActivity(context, 1, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // newMessage true cancels notification 1101 before posting. The non-null pi makes the
            // new one tappable and auto-cancelling.
            showNotification(context, null, true, pi);

            // Runs only on the first save ever. It clears the flag, sets the red point and posts
            // RedPointEvent(2).
            if (AppPrefs.isFirstRecord(recordContext)) {
                AppPrefs.setFirstRecord(recordContext, false);
                AppPrefs.setRedPointRecord(recordContext, true);
                EventBus.getDefault().post(new RedPointEvent(2));
            }

        } catch (Exception ex) {
            // Any exception from the merge, the dialog or the notification ends in this tip.
            MagicStickUtils.showTip(context, "请打开录音权限后重启APP");
        }
    }


    /**
     * Synchronized on the class, so two quick shortcut taps cannot both see state 0 and start two
     * recordings. When idle it starts a new recording (needAdd true); when recording or paused it
     * saves. On OPPO devices, if the mic check fails, HomeActivity is first brought forward and
     * the check runs once more.
     */
    public synchronized static void toggleRecording(Context context, int action) {
        recordContext = context;
        if (RecordUtils.recordState == 0) {
            if (AudioRecordChecker.isMicAvailable(context)) {
                try {
                    RecordUtils.startRecording(context, true);
                } catch (Exception ex) {
                    MagicStickUtils.showTip(context, "请打开录音权限后重启APP");
                }
                // Runs even if startRecording threw, so the start tap is still tracked.
                MagicStickUtils.trackShortcutClick(context, "开始录音", action+1);
            } else {
                if (MoApplication.getInstance().getDeviceManufacturer().equals("OPPO")) {
                    Intent oppoStart = new Intent(recordContext, HomeActivity.class);
                    oppoStart.addCategory(Intent.CATEGORY_LAUNCHER);
                    oppoStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Request code 3 keeps this pending intent apart from the record (1, 2) and
                    // notification (1) ones of other kinds.
                    PendingIntent pi = PendingIntent.getActivity(MoApplication.getInstance(), 3, oppoStart, PendingIntent.FLAG_UPDATE_CURRENT);
                    try {
                        pi.send();
                    } catch (Exception ex) {
                        // Fallback when sending the pending intent fails. The cooldown dialog
                        // shows only when some time remains.
                        recordContext.startActivity(oppoStart);
                        if (MagicStickUtils.getRemainingCooldown(recordContext) != 0) {
                            ShortcutHelper.showTimedDialog(recordContext, MagicStickUtils.getRemainingCooldown(recordContext));
                        }
                    }

                    // The mic is checked again after the activity launch. A second failure gives
                    // the tip without retrying.
                    if (AudioRecordChecker.isMicAvailable(context)) {
                        try {
                            RecordUtils.startRecording(context, true);
                        } catch (Exception ex) {
                            MagicStickUtils.showTip(context, "请打开录音权限后重启APP");
                        }
                    } else
                        MagicStickUtils.showTip(context, "请打开录音权限后重启APP");
                } else
                    MagicStickUtils.showTip(context, "请打开录音权限后重启APP");
            }

        } else {
            try {
                // Reached for state 1 or 2, so a paused recording is saved too.
                RecordUtils.saveRecording(context);
            } catch (Exception ex) {
                MagicStickUtils.showTip(context, "请打开录音权限后重启APP");
            }
            MagicStickUtils.trackShortcutClick(context, "停止录音", action + 1);
        }
    }


    /**
     * Built without an explicit Looper, so it is bound to the thread that first loads RecordUtils.
     * The Timer thread posts ticks here, which puts dialog and notification updates on that
     * thread.
     */
    public static Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A tick that arrives after saving must not replace the finished notification.
            if (RecordUtils.recordState == 0) {
                return;
            }
            // An "mm:ss" string built by the TimerTask in startRecording.
            String timeNow = msg.getData().getString("time");

            if (RecordDialog.getInstance(recordContext).isShowing()) {
                RecordDialog.getInstance(recordContext).setTime(timeNow);
            }

            RecordUtils.showNotification(recordContext, timeNow, false, null);
        }
    };


    /**
     * Builds notification 1101 from a RemoteViews layout chosen by recordState. Recording shows a
     * pause icon, paused shows a continue icon, and idle shows the finished text and hides both
     * buttons. A non-null intent makes it tappable and auto-cancelling. A null intent leaves it
     * ongoing.
     */
    public static void showNotification(Context context, String time, boolean newMessage, PendingIntent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // remove the old notification first
        if (newMessage) {
            notificationManager.cancel(1101);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.record_remote_view);

        // A null time leaves the layout's text as it is. In state 0 the text is overwritten below
        // anyway.
        if (time != null) {
            remoteView.setTextViewText(R.id.tv_time, time);
        }
        if (recordState == 1) {
            remoteView.setTextViewText(R.id.tv_recording, "正在录音");
            remoteView.setImageViewResource(R.id.iv_pause_continue, R.drawable.record_pause_normal);
            remoteView.setViewVisibility(R.id.iv_stop_record, View.VISIBLE);
            remoteView.setViewVisibility(R.id.iv_pause_continue, View.VISIBLE);
        } else if (recordState == 2) {
            remoteView.setTextViewText(R.id.tv_recording, "录音暂停");
            remoteView.setImageViewResource(R.id.iv_pause_continue, R.drawable.record_continue_normal);
            remoteView.setViewVisibility(R.id.iv_stop_record, View.VISIBLE);
            remoteView.setViewVisibility(R.id.iv_pause_continue, View.VISIBLE);
        } else {
            remoteView.setTextViewText(R.id.tv_recording, "录音已完成");
            remoteView.setTextViewText(R.id.tv_time, "点击可查看录音文件");
            remoteView.setViewVisibility(R.id.iv_stop_record, View.GONE);
            remoteView.setViewVisibility(R.id.iv_pause_continue, View.GONE);
        }

        //添加工具条中的点击事件
        Intent actionIntent = new Intent("com.zalvadex.magicstick.intent.action.ButtonClick");
        // Limits the broadcast to this app's own package.
        actionIntent.setPackage(context.getPackageName());
        actionIntent.putExtra("Token", BUTTON_TOKEN);
        actionIntent.putExtra("ButtonId", 2); //stopButtonId 2
        // The two buttons use request codes 2 and 1. PendingIntent matching ignores extras, so
        // with one shared code both buttons would resolve to a single PendingIntent whose ButtonId
        // is whichever was set last.
        remoteView.setOnClickPendingIntent(R.id.iv_stop_record, PendingIntent.getBroadcast(context, 2, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        // getBroadcast above has already captured the intent, so changing ButtonId now affects
        // only the pause button.
        actionIntent.putExtra("ButtonId", 1); //pauseButtonId 1
        remoteView.setOnClickPendingIntent(R.id.iv_pause_continue, PendingIntent.getBroadcast(context, 1, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        Notification noti = builder.
                setContent(remoteView)
                .setSmallIcon(R.drawable.record_icon_white)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.record_icon))
                .setOngoing(true).build();

        if (intent != null) {
            noti.contentIntent = intent;
            // Auto-cancel is added to the flags the builder set, so tapping the finished
            // notification removes it.
            noti.flags |= Notification.FLAG_AUTO_CANCEL;
        } else {
            // Plain assignment replaces every builder flag with FLAG_ONGOING_EVENT alone.
            noti.flags = Notification.FLAG_ONGOING_EVENT;
        }
        notificationManager.notify(1101, noti);

    }

    /**
     * Delete results are ignored. The list is cleared even if some deletes fail.
     */
    private static void deleteFiles(ArrayList<File> files) {
        for (File file : files) {
            file.delete();
        }

        files.clear();
    }

    /**
     * Concatenates the segments into the record file path. The first segment is copied whole; each
     * later one drops its first 6 bytes. Example: segments of 1006 and 2006 bytes give 1006 + 2000
     * = 3006 bytes. dest is returned even if opening or writing failed.
     */
    private static File mergeFiles(ArrayList<File> files) {
        File dest = new File(MagicStickUtils.getRecordFilePath());
        if (!dest.exists()) {
            try {
                dest.createNewFile();
            } catch (IOException e) {
            }
        }

        FileOutputStream fos = null;
        try {
            // FileOutputStream truncates any existing file at dest.
            fos = new FileOutputStream(dest);
        } catch (IOException e) {
        }

        // An index loop instead of for-each, because i == 0 picks the header-keeping branch.
        int i = 0;
        while (i < files.size()) {
            File file = files.get(i);
            try {
                FileInputStream fis = new FileInputStream(file);
                // The buffer is sized from available(), so one read is expected to cover the whole
                // segment and the next read to return -1. An empty segment reads 0 bytes, which also
                // ends the loop.
                byte[] data = new byte[fis.available()];
                int size = data.length;

                // later segments skip their 6-byte AMR header
                if (i == 0) {
                    while (fis.read(data) > 0) {
                        fos.write(data, 0, size);
                    }
                } else {
                    while (fis.read(data) > 0) {
                        fos.write(data, 6, size - 6);
                    }
                }
                fos.flush();
                fis.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            ++i;
        }

        try {
            fos.close();
        } catch (IOException e) {
        }
        return dest;
    }


    /**
     * Registers on the application context, so the receiver does not depend on the lifetime of the
     * context passed in.
     */
    public static void registerReceiver2(Context context) {
        // register the broadcast receiver
        if (!receiverRegistered) {
            receiver = new ButtonBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.zalvadex.magicstick.intent.action.ButtonClick");
            MoApplication.getInstance().registerReceiver(receiver, filter);
            receiverRegistered = true;
        }
    }


    /**
     * Sets state 2 first so any redraw shows the paused layout. It then cancels the timer and
     * stops and releases the recorder, which finishes the current segment file. The recorder is
     * set to null so startRecording builds a new MediaRecorder for the next segment. saveRecording
     * passes needCacle false because it draws its own notification.
     */
    public static void pauseRecording(Context context, boolean needCacle) {
        RecordUtils.recordState = 2;

        if (needCacle) {
            showNotification(context, null, false, null);
        }

        if (timer != null)
            timer.cancel();

        timer = null;

        if (recorder != null) {
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid data was captured,
                // for example right after start. release still runs afterwards.
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.release();
        }

        recorder = null;
    }


    /**
     * Does nothing unless the SD card is mounted. Each call records into a new segment added to
     * recordedFiles. needAdd true means a new recording: the old segments are deleted and elapsed
     * time is reset. The receiver is registered first so the notification buttons work.
     */
    public static void startRecording(Context context, boolean needAdd) {
        boolean isMounted = AndroidUtils.isSdCardMounted();

        try {
            if (isMounted) {
                registerReceiver2(context);

                // a new recording drops the old segments
                if (needAdd) {
                    deleteFiles(recordedFiles);
                    elapsedTime = 0;
                }

                // Set before prepare so the ticks and notification see the recording state. The
                // catch puts it back to 0 on failure.
                RecordUtils.recordState = 1;
                String path = MagicStickUtils.getRecordFilePath();
                File file = new File(path);
                if (recorder == null)
                    recorder = new MediaRecorder();
                // MediaRecorder requires this order: source, output format, output file, encoder,
                // then prepare and start.
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setOutputFile(file.getAbsolutePath());
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.prepare();
                recorder.start();

                if (file != null)
                    recordedFiles.add(file);

                // KitKat and later scan the single file. Older releases are sent a media-mounted
                // broadcast for the whole external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent intent1 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(new File(path));
                    intent1.setData(uri);
                    context.sendBroadcast(intent1);//这个广播的目的就是更新图库
                } else {
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                }

                if (!AppPrefs.isShowRecordDialog(context))
                    MagicStickUtils.showTip(context, "开始录音，可通过通知栏停止");

                timer = new Timer();
                recordStartOffset = System.currentTimeMillis() - elapsedTime;
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        elapsedTime = System.currentTimeMillis() - recordStartOffset;
                        // Example: 754321 ms is 754 s, so sec = 34 and min = 12, giving "12:34".
                        // Minutes are not wrapped, so 3725000 ms shows "62:05".
                        long sec = elapsedTime / 1000 % 60;
                        long min = (elapsedTime / 1000) / 60;

                        String time = "" + (min >= 10 ? min : ("0" + min)) + ":"
                                + (sec >= 10 ? sec : ("0" + sec));
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("time", time);
                        msg.setData(data);
                        timeHandler.sendMessage(msg);
                    }
                }, 0, 1000);

                if (!RecordDialog.getInstance(context).isShowing() && AppPrefs.isShowRecordDialog(context))
                    RecordDialog.getInstance(context).show();
            }
        } catch (Exception ex) {
            // State goes back to 0 only when a recorder exists. The timer is cancelled so no ticks
            // follow a failed start.
            if (recorder != null) {
                recorder.reset();
                RecordUtils.recordState = 0;
            }

            recordStartOffset = 0;
            if (timer != null)
                timer.cancel();

            timer = null;

            MagicStickUtils.showTip(context, "请打开录音权限后重启APP");
        }
    }
}
