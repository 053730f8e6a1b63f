package com.zalvadex.magicstick.Zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.Zxing.camera.CameraManager2;
import com.zalvadex.magicstick.activity.CaptureActivity;

import java.util.Vector;

/**
 * Runs the scan loop on the main thread: asks the camera for a frame, lets the DecodeThread read
 * it, and asks for the next frame until one decodes; that result goes to
 * CaptureActivity.handleDecode and the loop stops until restart_preview.
 */
public final class CaptureActivityHandler extends Handler {

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final CaptureActivity activity;
    private final DecodeThread decodeThread;
    private State state;

    public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
                                  String characterSet) {
        this.activity = activity;
        decodeThread = new DecodeThread(activity, decodeFormats, characterSet);
        decodeThread.start();
        state = State.SUCCESS;
        // 开始预览并解码
        CameraManager2.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case R.id.auto_focus:
                // Focus again and again while scanning.
                if (state == State.PREVIEW) {
                    CameraManager2.get().requestAutoFocus(this, R.id.auto_focus);
                }
                break;
            case R.id.restart_preview:
                restartPreviewAndDecode();
                break;
            case R.id.decode_succeeded:
                state = State.SUCCESS;
                Bundle bundle = message.getData();
                Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable(DecodeThread.BARCODE_BITMAP);
                activity.handleDecode((Result) message.obj, barcode);
                break;
            case R.id.decode_failed:
                // 没有识别到，继续取下一帧
                state = State.PREVIEW;
                CameraManager2.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
                break;
            default:
                break;
        }
    }

    /**
     * Stops the preview and the decode thread; waits up to half a second for the thread to end.
     */
    public void quitSynchronously() {
        state = State.DONE;
        CameraManager2.get().stopPreview();
        Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
        quit.sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // 继续退出
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager2.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            CameraManager2.get().requestAutoFocus(this, R.id.auto_focus);
            activity.resetInactivityTimer();
        }
    }
}
