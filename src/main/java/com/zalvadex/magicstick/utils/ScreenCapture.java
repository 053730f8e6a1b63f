/*
 * Takes screenshots through MediaProjection. A virtual display mirrors the screen into an
 * ImageReader; one second later the latest frame is shown in a share dialog and written to a
 * timestamped PNG under Pictures on a background task. One instance is kept through getInstance,
 * and its projection, display, reader, file path and dialogs persist between captures.
 * takeScreenshot drives each capture: startProjection gets a projection from ShotApplication when
 * needed, rebuilds the virtual display, picks a new file name, flashes a short overlay and plays a
 * shutter sound. If any step throws, the capture is handed to ScreenShotActivity.
 */
package com.zalvadex.magicstick.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.SoundPool;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.activity.ScreenShotActivity;
import com.zalvadex.magicstick.activity.ShotApplication;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.cache.AppConfig;
import com.zalvadex.magicstick.event.RedPointEvent;
import com.zalvadex.magicstick.view.CaptureShareDialog;
import com.zalvadex.magicstick.view.ShareGuideDialog;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ScreenCapture {
    private static ScreenCapture instance;
    /**
     * Copied from ShotApplication by obtainMediaProjection and passed to getMediaProjection.
     */
    public static int resultCode = 0;
    public static Intent projectionIntent = null;
    public static MediaProjectionManager projectionManager = null;
    private SimpleDateFormat dateFormat = null;
    private String timeStamp = null;
    private String directory = null;
    private String filePath = null;
    private Context appContext;
    private CaptureShareDialog previewDialog;
    private MediaProjection mediaProjection = null;
    private VirtualDisplay virtualDisplay = null;
    private WindowManager overlayWindowManager;
    private WindowManager defaultWindowManager = null;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private ImageReader imageReader = null;
    private DisplayMetrics metrics = null;
    private SoundPool shutterSound;
    private int screenDensity = 0;
    private Bitmap bitmap;
    private ShareGuideDialog protectEyesDialog;
    private boolean protectEyesMode;
    View overlayView;
    WindowManager.LayoutParams overlayParams;
    boolean overlayShown = false;
    Timer timer;
    private boolean captureInProgress = false;
    private String buttonIdExtraKey = "buttonId";
    private int pauseButtonId = 1;
    private int stopButtonId = 2;
    Handler captureHandler = new Handler();
    Handler dismissHandler = new Handler();

    /**
     * Reads the screen size and creates the ImageReader at once, so capture dimensions are fixed
     * when the instance is built.
     */
    public ScreenCapture(Context appContext) {
        this.appContext = appContext;
        initialize(appContext);
    }

    /**
     * Synchronized lazy creation. The context from the first call is kept for all later captures,
     * and later contexts are ignored.
     */
    public static synchronized ScreenCapture getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenCapture(context);
        }
        return instance;
    }

    /**
     * Loads the shutter sound into a SoundPool and plays it from the load-complete callback, since
     * playing before loading finishes would be silent. startVirtualDisplay releases the previous
     * pool before calling this, so each capture gets a fresh pool.
     */
    private void loadShutterSound(Context context) {

        try {
            if (shutterSound == null)
                shutterSound = new SoundPool(10, AudioManager.STREAM_SYSTEM, 1);
            shutterSound.load(context, R.raw.shut, 1);
            shutterSound.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId,
                                           int status) {
                    soundPool.play(1, 1, 1, 0, 0, 1);
                }
            });
        } catch (Exception ex) {
            AppConfig.screenshotEnabled = true;
            ex.printStackTrace();
        }
    }

    /**
     * Builds the Pictures directory if it is missing and measures the screen. Width and density
     * come from the default display metrics, height from AndroidUtils.getScreenHeight. The
     * ImageReader uses RGBA_8888 at that size and holds at most 2 images.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initialize(Context context) {

        timer = new Timer();
        this.dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        this.timeStamp = dateFormat.format(new Date());
        this.directory = Environment.getExternalStorageDirectory().getPath() + "/Pictures/";
        File storeDirectory = new File(directory);
        if (!storeDirectory.exists()) {
            storeDirectory.mkdirs();
        }
        this.filePath = directory + this.timeStamp + ".png";
        projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        defaultWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        defaultWindowManager.getDefaultDisplay().getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;

        this.screenHeight = AndroidUtils.getScreenHeight(context);

        this.screenDensity = metrics.densityDpi;
        this.imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);
    }

    /**
     * Runs one second after takeScreenshot. It closes any earlier preview and takes the newest
     * frame. A null frame restarts the whole capture. Otherwise it shows the preview, shows the
     * share guide on the first capture, schedules the preview to close after 4 s, and saves the
     * frame in the background.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void onImageAvailable() {
        if (previewDialog != null && previewDialog.isShowing()) {
            previewDialog.dismiss();
            previewDialog = null;
        }

        Image image = imageReader.acquireLatestImage();
        if (image == null) {
            // failed to capture the screen. try again
            takeScreenshot();
        } else {
            SaveImageTask mSaveTask = new SaveImageTask();
            // True only on the first capture. That case sets the red point, posts RedPointEvent(1)
            // and shows the share guide.
            protectEyesMode = AppPrefs.isFirstCapture(appContext);
            if (protectEyesMode) {
                AppPrefs.setFirstCapture(appContext, false);
                AppPrefs.setRedPointCapture(appContext, true);
                EventBus.getDefault().post(new RedPointEvent(1));
            }
            if (previewDialog != null && previewDialog.isShowing()) {
                previewDialog.dismiss();
                previewDialog = null;
            }

            previewDialog = new CaptureShareDialog(appContext);
            // TYPE_SYSTEM_ALERT lets the dialog appear over other apps from a non-activity
            // context.
            previewDialog.getWindow().setType((WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
            previewDialog.show();
            // The save task queued at the end closes the Image, so the dialog is handed it before
            // that task starts.
            previewDialog.captureImage(image, filePath);

            //显示分享引导
            if (protectEyesMode) {
                protectEyesDialog = new ShareGuideDialog(appContext);
                protectEyesDialog.getWindow().setType((WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
                protectEyesDialog.show();
                protectEyesDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        // On the first capture the 4 s timer starts only when the guide is
                        // cancelled, so the preview stays visible behind the guide.
                        dismissHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (previewDialog != null && previewDialog.isShowing()) {
                                    previewDialog.dismiss();
                                    previewDialog = null;
                                }
                            }
                        }, 4000);

                    }
                });
            } else {
                dismissHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (previewDialog != null && previewDialog.isShowing()) {
                            previewDialog.dismiss();
                            previewDialog = null;
                        }
                    }
                }, 4000);

            }

            // THREAD_POOL_EXECUTOR runs the save alongside other AsyncTasks instead of queueing it
            // on the serial default executor.
            mSaveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, image);
        }

    }

    /**
     * Adds a full-screen, non-focusable view using the screenshot animation style and removes it
     * 500 ms later on the Timer thread. overlayShown stops a second overlay from stacking while
     * one is visible.
     */
    private void showOverlay() {
        if (overlayWindowManager == null)
            overlayWindowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        overlayParams = new WindowManager.LayoutParams();
        overlayParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        overlayParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        overlayParams.format = PixelFormat.TRANSLUCENT;
        overlayParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        overlayParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        overlayParams.windowAnimations = R.style.anim_screen_shoot;
        if (!overlayShown) {
            overlayView = ((LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                    inflate(R.layout.view_screen_shoot, null);
            overlayWindowManager.addView(overlayView, overlayParams);
            overlayShown = true;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    overlayWindowManager.removeView(overlayView);
                    overlayShown = false;
                }
            }, 500);
        }
    }

    /**
     * Needs mediaProjection to be set, which startProjection ensures. A new display of screen size
     * is mirrored into the reader's surface, and the previous one is released first. Each call
     * also frees the old sound pool, picks a fresh file path, shows the overlay and plays the
     * shutter.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startVirtualDisplay() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        virtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror", screenWidth, screenHeight, screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
        // 释放资源
        if (shutterSound != null) {
            shutterSound.release();
            shutterSound = null;
        }
        // A new timestamp for each capture gives a new file name, at one-second resolution.
        this.timeStamp = dateFormat.format(new Date());
        this.filePath = directory + this.timeStamp + ".png";    //图片存储路径

        //截屏时显示截屏动画
        showOverlay();
        //截屏时加载截屏音效
        loadShutterSound(appContext);
    }

    /**
     * The frame is read 1000 ms after the projection starts, which gives the virtual display time
     * to deliver images. Only exceptions from startProjection reach the catch. Failures inside the
     * delayed runnable happen later on the handler.
     */
    public void takeScreenshot() {
        try {
            startProjection();
            captureHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onImageAvailable();
                }
            }, 1000);
        } catch (Exception ex) {

            // When eye protection is on, its filter is taken off with protect_eyes_capture set
            // before the activity starts, and ScreenShotActivity puts it back.
            if (EyeProtectManager.getInstance(MoApplication.getInstance()).isRunning()) {
                // Eye protection is turned off around removing its view and on again afterwards,
                // with the protect_eyes_capture marker stored in between.
                AppPrefs.setFloatProtectEyes(appContext, false);
                EyeProtectManager.getInstance(MoApplication.getInstance()).removeEyeProtectView(appContext);
                PrefsHelper.putBoolean(appContext, "moConfig", "protect_eyes_capture", true);
                AppPrefs.setFloatProtectEyes(appContext, true);
            }
            // 截屏失败时改由 ScreenShotActivity 处理
            Intent intent = new Intent(appContext, ScreenShotActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }
    }

    /**
     * An existing projection is reused. Otherwise one is built from the data saved in
     * ShotApplication first.
     */
    public void startProjection() {
        if(mediaProjection != null)
            startVirtualDisplay();
        else {
            obtainMediaProjection();
            startVirtualDisplay();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void obtainMediaProjection() {
        projectionIntent = ShotApplication.getInstance().getProjectionData();
        resultCode = ShotApplication.getInstance().getResultCode();
        projectionManager = ShotApplication.getInstance().getProjectionManager();
        // Throws or returns null if ShotApplication holds no valid grant; in either case
        // takeScreenshot falls back to ScreenShotActivity.
        mediaProjection = projectionManager.getMediaProjection(resultCode, projectionIntent);
    }

    /**
     * Converts the Image to a Bitmap, closes the Image, writes a PNG to filePath and asks the
     * media scanner to index it. It always returns null, so no result reaches onPostExecute.
     */
    public class SaveImageTask extends AsyncTask<Image, Void, Bitmap> {//<图片格式类型 、进行中单位、返回格式>

        @TargetApi(Build.VERSION_CODES.KITKAT)
        protected Bitmap saveImage(Image... img) {
            Image image = img[0];
            Bitmap bitmap = null;
            if (image != null) {
                final int width = image.getWidth();
                final int height = image.getHeight();
                final Image.Plane[] planes = image.getPlanes();
                final ByteBuffer buffer = planes[0].getBuffer();
                int pixelStride = planes[0].getPixelStride();
                int rowStride = planes[0].getRowStride();
                // Rows may be padded beyond width * pixelStride. Example: width 1080, pixelStride
                // 4, rowStride 4352 gives 32 padding bytes, which is 8 extra pixels. The bitmap is
                // made 1088 wide so the buffer copies row by row, then cropped back to 1080.
                int rowPadding = rowStride - pixelStride * width;
                bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                buffer.rewind();
                bitmap.copyPixelsFromBuffer(buffer);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
            }
            image.close();
            if (bitmap != null) {
                FileOutputStream out = null;
                try {
                    // filePath is read here on the worker thread, at the moment the save runs.
                    File capturedFile = new File(filePath);
                    if (!capturedFile.exists())
                        capturedFile.createNewFile();
                    out = new FileOutputStream(capturedFile);
                    if (null != out) {
                        // 压缩文件
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        //刷新系统图库
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri2 = Uri.fromFile(capturedFile);
                        intent.setData(uri2);
                        appContext.sendBroadcast(intent);
                    }
                } catch (FileNotFoundException e) {
                    AppConfig.screenshotEnabled = true;
                    e.printStackTrace();
                } catch (Exception e) {
                    AppConfig.screenshotEnabled = true;
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // screenshotEnabled ends up true whether or not the save succeeded.
                AppConfig.screenshotEnabled = true;

            }

            // The bitmap is only written to disk, not returned.
            return null;
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected Bitmap doInBackground(Image... image) {
            return saveImage(image);
        }
    }


}
