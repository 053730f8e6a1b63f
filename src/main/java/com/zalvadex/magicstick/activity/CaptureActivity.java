/*
 * Camera screen that decodes one barcode and then takes one of two paths, chosen by the intent's
 * "type" extra. With type 1, the decoded text is checked for payment codes and payment links;
 * anything else is opened in WebActivity. With any other type, the last "/"-separated part of the
 * text is sent as a serial number in an activation request. A successful activation queues a
 * device-config request, and both the success and the failure of that request end in HomeActivity.
 * The camera opens only once onResume has run and a live surface exists; onPause tears down the
 * decode handler and the camera driver, so the next onResume rebuilds them.
 */
package com.zalvadex.magicstick.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.Zxing.camera.CameraManager2;
import com.zalvadex.magicstick.Zxing.decoding.CaptureActivityHandler;
import com.zalvadex.magicstick.Zxing.decoding.InactivityTimer;
import com.zalvadex.magicstick.Zxing.view.ViewfinderView;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dao.ActionDao;
import com.zalvadex.magicstick.dto.bean.MobileBean;
import com.zalvadex.magicstick.dto.bean.NoActionBean;
import com.zalvadex.magicstick.dto.bean.TResultBean;
import com.zalvadex.magicstick.dto.result.ActivateSerialResult;
import com.zalvadex.magicstick.dto.result.TParasJson;
import com.zalvadex.magicstick.utils.AndroidUtils;
import com.zalvadex.magicstick.utils.AppPrefs;
import com.zalvadex.magicstick.utils.DateUtils;
import com.zalvadex.magicstick.utils.LoadingDialogHelper;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.NetworkDialogHelper;
import com.zalvadex.magicstick.utils.ShortcutHelper;
import com.zalvadex.magicstick.volley.ApiRequestFactory;
import com.zalvadex.magicstick.volley.ErrorMessages;
import com.zalvadex.magicstick.volley.RequestManager;
import com.tendcloud.tenddata.TCAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

/**
 * 扫描界面
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

    /**
     * Vibration length in milliseconds, passed to Vibrator.vibrate on each decode.
     */
    private static final long VIBRATE_DURATION = 200L;
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between opening
     * the camera at once and waiting for the surface callback.
     */
    private boolean hasSurface;
    /**
     * Reset to null in every onResume, together with characterSet, and passed unchanged to each
     * new CaptureActivityHandler.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;
    /**
     * Created only after the camera driver opens, and set back to null in onPause, so
     * getCaptureHandler can return null.
     */
    private CaptureActivityHandler captureHandler;
    /**
     * Taken from the "isFinish" extra; when false, leaving the activation mode starts ScanActivity
     * before this activity finishes.
     */
    private boolean isFinish = false;
    /**
     * Taken from the "isShow" extra with a default of true, and handed on to WebActivity
     * unchanged.
     */
    private boolean isShow;
    /* 激活 */
    LoadingDialogHelper loadingDialog;

    /**
     * Holds the serial cut from the last decoded text; it is sent as the "serial" field of the
     * activation request.
     */
    String serialNumber;
    /**
     * Taken from the "type" extra with a default of 0; 1 selects the web-scan path, and any other
     * value selects activation.
     */
    int scanType;


    /**
     * 声音播放完成后回到开头
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Opens the camera driver on the given surface. An IOException or RuntimeException returns
     * early and leaves captureHandler null, so no decoding starts. An existing handler is kept
     * rather than rebuilt.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager2.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this, decodeFormats,
                    characterSet);
        }
    }

    /**
     * Mode 0 handles a failed activation request, built in handleDecode; mode 1 handles a failed
     * device-config request, built in requestMobileInfo.
     */
    private class ErrorResponseListener implements Response.ErrorListener {
        int mode;

        public ErrorResponseListener(int mode) {
            this.mode = mode;
        }

        @Override
        public void onErrorResponse(VolleyError arg0) {
            // A failed activation dismisses the loading dialog and shows the error text plus the
            // upper-cased device model; the activity does not finish.
            if (mode == 0) {
                loadingDialog.dismiss();
                AndroidUtils.showToast(CaptureActivity.this, ErrorMessages.getErrorMessage(arg0, CaptureActivity.this)
                        + "\n" + MoApplication.getInstance().getDeviceModel().toUpperCase());
            } else if (mode == 1) {
                // 进入主页面
                Intent intent = new Intent(CaptureActivity.this, HomeActivity.class);
                // A failed config request still ends activation as a success, exactly like the
                // default branch of handleMobileResult.
                intent.putExtra("Capture_result", true);
                AndroidUtils.showToastRes(CaptureActivity.this, R.string.activity_success);
                MagicStickUtils.resetActd(CaptureActivity.this);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Routes a response by the same mode numbers as ErrorResponseListener; any other mode is
     * ignored.
     */
    private class ResponseListener implements Response.Listener<JSONObject> {
        int mode;

        public ResponseListener(int mode) {
            this.mode = mode;
        }

        @Override
        public void onResponse(JSONObject arg0) {
            dispatchResult(arg0);
        }

        public void dispatchResult(JSONObject result) {

            if (mode == 0) {
                handleSerialResult(result);
            } else if (mode == 1) {
                handleMobileResult(result);
            }
        }
    }

    /**
     * Only code 200 with a non-empty floats string parses a NoActionBean and syncs its floats and
     * feature keys into ActionDao; a null parse skips the sync. Every code then shows the success
     * toast, resets, opens HomeActivity and finishes.
     */
    private void handleMobileResult(JSONObject result) {
        TResultBean tResult = TParasJson.getResult(result);
        switch (tResult.code) {
            case 200:
                MobileBean mobileBean = TParasJson.getMobileBean(tResult.data);
                if (!TextUtils.isEmpty(mobileBean.floats)) {
                    NoActionBean actionBean = (NoActionBean) TParasJson.getObjectByJson(mobileBean.floats,
                            NoActionBean.class);
                    if (null != actionBean) {
                        ActionDao.syncFloats(actionBean);
                        ActionDao.syncFeatureKeys(actionBean);
                    }

                }
                // 进入主页面
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("Capture_result", true);
                AndroidUtils.showToastRes(this, R.string.activity_success);
                MagicStickUtils.resetActd(this);

                startActivity(intent);
                finish();

                break;
            default:
                // 进入主页面
                Intent iintent = new Intent(this, HomeActivity.class);
                iintent.putExtra("Capture_result", true);
                AndroidUtils.showToastRes(this, R.string.activity_success);
                MagicStickUtils.resetActd(this);

                startActivity(iintent);
                finish();

                break;
        }
    }

    /**
     * Handles the activation reply. Code 200 queues the config request, whose reply later finishes
     * this activity, and then saves local activation state. Any other code sends the user back
     * out.
     */
    private void handleSerialResult(JSONObject result) {

        // 隐藏加载窗口
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        // 解析服务器返回的结果
        ActivateSerialResult serialResult = new ActivateSerialResult();
        serialResult.parseJsonObject(result);

        switch (serialResult.returnCode) {
            case 200:
                // 请求手机配置
                requestMobileInfo();

                // 保存第一次激活时间
                if (AppPrefs.getFirstActiveTime(this) == null) {
                    AppPrefs.setFirstActiveTime(this, DateUtils.getCurrentDateTime());
                }
                MagicStickUtils.resetActd(this);
                ActionDao.saveActionFlag(DateUtils.getCurrentDate(), 2);
                // 保存激活时返回的数据
                try {

                    // A failed save is only printed; activation still counts as done, and the
                    // config request is already queued.
                    MagicStickUtils.saveActivateDto(this, serialResult.getActivateSerialDTO());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;


            default:

                // Shows the server's message plus the device model, then leaves. ScanActivity in
                // mode 2 is opened first unless isFinish is set.
                AndroidUtils.showToast(this,
                        serialResult.message + "\n" + MoApplication.getInstance().getDeviceModel().toUpperCase());
                if (!isFinish) {
                    Intent scanInte = new Intent(this, ScanActivity.class);
                    scanInte.putExtra("mode", 2);
                    startActivity(scanInte);
                }
                finish();
                break;
        }

    }

    /**
     * 初始化播放声音
     */
    private void initBeepSound() {
        // Builds the player at most once, and only when playBeep is true.
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            // The descriptor is closed right after setDataSource, since MediaPlayer keeps its own
            // reference to the data.
            AssetFileDescriptor fileDescriptor = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
                        fileDescriptor.getLength());
                fileDescriptor.close();
                // Plays at 10% of the music stream's volume on both channels.
                mediaPlayer.setVolume(0.10f, 0.10f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // On failure the player is dropped, so playBeepAndVibrate plays no sound.
                mediaPlayer = null;
            }
        }
    }

    /**
     * 播放声音和震动
     */
    private void playBeepAndVibrate() {
        // Sound needs both the flag and a prepared player; vibration depends only on its own flag.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vb = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vb.vibrate(VIBRATE_DURATION);
        }
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Receives a decoded barcode: it registers activity with the inactivity timer, gives feedback,
     * then branches on scanType.
     */
    public void handleDecode(Result obj, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepAndVibrate();

        if (scanType == 1) {
            String resultWeb = obj.getText().toString();

            /**
             * 判断URL或 二维码类型
             */
            try {
                // "123456789012345678" parses and has 18 digits, so only a toast is shown. "12345"
                // is opened as a URL. So is eighteen zeros, because it parses to 0. Text with
                // letters, or more than 19 digits, throws and takes the catch branch.
                if (Long.parseLong(resultWeb) != 0 && resultWeb.length() == 18) {
                    AndroidUtils.showToastOnUiThread("这可能是付款码，请使用微信或支付宝扫一扫");
                } else {
                    // Opens the raw decoded text as "url" in WebActivity and finishes the scanner.
                    Intent intent = new Intent();
                    intent.setClass(CaptureActivity.this, WebActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    intent.putExtra("isShow", isShow);
                    intent.putExtra("url", resultWeb);
                    startActivity(intent);
                    finish();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                //不是数字 在进行字符串截取判断
                if (resultWeb.contains("tenpay.") || resultWeb.contains("weixin.") || resultWeb.contains("wxhb") || resultWeb.contains("wxp") || resultWeb.contains("u.wechat.")) {
                    AndroidUtils.showToastOnUiThread("这是微信网址，请使用微信扫一扫");
                } else if (resultWeb.contains("alipay.") || resultWeb.contains("ALIPAY.")) {
                    AndroidUtils.showToastOnUiThread("这是支付宝网址，请使用支付宝扫一扫");
                } else {
                    // Text that matches no payment marker is opened like a numeric URL.
                    Intent intent = new Intent();
                    intent.setClass(CaptureActivity.this, WebActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    intent.putExtra("isShow", isShow);
                    intent.putExtra("url", resultWeb);
                    startActivity(intent);
                    finish();
                }
            }

            // The analytics event is logged for every decode in this mode, whether or not a page
            // was opened.
            TCAgent.onEvent(getApplicationContext(), "扫一扫", "扫码-网页扫一扫");
        } else {
            try {
                serialNumber = obj.getText().toString();
                String result = serialNumber;
                String[] resultString = result.split("/");
                if (resultString != null) {
                    serialNumber = resultString[resultString.length - 1];
                } else {
                    serialNumber = result;
                }
            } catch (NumberFormatException e) {
                AndroidUtils.showToast(CaptureActivity.this, "NumberFormatException");
                return;
            }

            // 激活
            if (!NetworkDialogHelper.isNetworkConnected(this)) {
                NetworkDialogHelper.showNetworkDialog(this);
            } else {
                // The dialog is dismissed by the mode 0 listeners or by the back key in its key
                // listener.
                loadingDialog.show();

                // The activation body carries the serial, the id from getDeviceId2 under "imei",
                // and the device model.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("serial", serialNumber);
                map.put("imei", MoApplication.getInstance().getDeviceId2());
                map.put("model", MoApplication.getInstance().getDeviceModel());

                JsonObjectRequest request = ApiRequestFactory.getActivateRequest(map, new ResponseListener(0),
                        new ErrorResponseListener(0));

                RequestManager.getInstance(this).addToRequestQueue(request);
            }
        }
    }

    /**
     * Queues the device-config request; both of its outcomes are handled in mode 1 and end in
     * HomeActivity.
     */
    private void requestMobileInfo() {
        JsonObjectRequest request = ApiRequestFactory.getMobileConfigRequest(new ResponseListener(1),
                new ErrorResponseListener(1));
        RequestManager.getInstance(this).addToRequestQueue(request);
    }

    public Handler getCaptureHandler() {
        return captureHandler;
    }

    /**
     * Only asks the viewfinder overlay to redraw.
     */
    public void resetInactivityTimer() {
        viewfinderView.drawViewfinder();
    }

    /**
     * The web mode simply finishes. The activation mode returns to ScanActivity in mode 2 unless
     * isFinish is set.
     */
    @Override
    public void onBackPressed() {
        if (scanType == 1) {
            this.finish();
        } else {
            if (!isFinish) {
                Intent scanInte = new Intent(this, ScanActivity.class);
                scanInte.putExtra("mode", 2);
                startActivity(scanInte);
            }
            finish();
        }
    }

    /**
     * Reads the three extras, gives the loading dialog its key handling, initialises
     * CameraManager2 for onResume's later use, and sets up the title, back button and bottom bar
     * for the chosen mode. The camera itself opens in onResume or surfaceCreated.
     */
    @SuppressWarnings({"deprecation"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadingDialog = new LoadingDialogHelper(this);

        setContentView(R.layout.activity_capture);
        isFinish = getIntent().getBooleanExtra("isFinish", false);

        isShow = getIntent().getBooleanExtra("isShow", true);

        scanType = getIntent().getIntExtra("type", 0);

        // Returning true consumes every key while the dialog shows. Only the back key's release
        // acts: it dismisses the dialog, cancels queued requests tagged "ACTIVATE_SERIAL_URL_TAG",
        // and opens ScanActivity (with no "mode" extra) unless isFinish is set.
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    // 取消会话
                    RequestManager.getInstance(CaptureActivity.this).getRequestQueue()
                            .cancelAll("ACTIVATE_SERIAL_URL_TAG");
                    // 之前的地方跳来的才返回，否则返回主页面
                    if (!isFinish) {
                        Intent scanInte = new Intent(CaptureActivity.this, ScanActivity.class);
                        startActivity(scanInte);
                    }
                    finish();
                }
                return true;
            }
        };
        loadingDialog.setKeyListener(keyListener);

        // 初始化CameraManager2
        CameraManager2.init(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);

        ImageView backView = (ImageView) findViewById(R.id.iv_back);
        TextView titleView = (TextView) findViewById(R.id.tv_title);

        LinearLayout buttomLayout = (LinearLayout) findViewById(R.id.ll_buttom_view);

        LinearLayout wechatLayout = (LinearLayout) findViewById(R.id.ll_wechat_scan);
        LinearLayout alipayLayout = (LinearLayout) findViewById(R.id.ll_alipay_scan);
        // The web mode shows the bottom bar. Each of its two shortcuts launches a payment app's
        // scanner through ShortcutHelper, logs an event and finishes this activity.
        if (scanType == 1) {
            titleView.setText("扫一扫");
            buttomLayout.setVisibility(View.VISIBLE);

            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    finish();
                }
            });


            wechatLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    ShortcutHelper.openWeChatScan();
                    TCAgent.onEvent(getApplicationContext(), "扫一扫", "点击-微信扫一扫");
                    finish();

                }
            });

            alipayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    ShortcutHelper.openAlipayScan(getApplicationContext());
                    TCAgent.onEvent(getApplicationContext(), "扫一扫", "点击-支付宝扫一扫");
                    finish();

                }
            });

        } else {
            // The activation mode hides the bottom bar, and its back icon behaves like the
            // activation branch of onBackPressed.
            buttomLayout.setVisibility(View.GONE);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    if (!isFinish) {
                        Intent scanInte = new Intent(CaptureActivity.this, ScanActivity.class);
                        scanInte.putExtra("mode", 2);
                        startActivity(scanInte);
                    }
                    finish();
                }
            });

        }

    }

    @Override
    protected void onDestroy() {
        // Stops the timer created in onCreate.
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The decode handler stops before the camera driver closes. Clearing it lets initCamera
        // build a fresh one on the next resume.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager2.get().closeDriver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // The surface can survive a pause; if it did, the camera opens now, otherwise
        // surfaceCreated opens it later.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = false;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = false;
        // A handler exists here only if initCamera just succeeded; it is told to restart the
        // preview.
        if (captureHandler != null) {
            captureHandler.sendEmptyMessage(R.id.restart_preview);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard stops a repeated surfaceCreated from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next onResume will then wait for surfaceCreated again.
        hasSurface = false;
    }

}
