/*
 * Drives the back camera's flash in torch mode through camera2, as a lazily created singleton.
 * syncState copies the public torchOn into lastApplied and posts updateRunnable to a background
 * handler thread. There applyTorch moves one step per call: open the camera, create a capture
 * session on an off-screen SurfaceTexture, then send one torch capture request. onOpened and
 * onConfigured each post another apply, so the chain resumes after each asynchronous step. When
 * lastApplied is false the camera is closed and the surfaces released; errors go through
 * handleFailure, which clears lastApplied, releases everything, shows a toast and hides the
 * floating light switch.
 */
package com.zalvadex.magicstick.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Size;
import android.view.Surface;

import com.zalvadex.magicstick.R;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class FlashlightManager {

    /**
     * Built on the first getInstance call with the context passed then; later calls ignore their
     * context argument.
     */
    private static FlashlightManager instance;

    private final CameraManager cameraManager;
    /**
     * Set only by initialize and used there only to decide whether to start the handler thread;
     * openCamera looks the id up again.
     */
    private String cameraId;
    /**
     * cameraDevice, captureSession and captureRequest become non-null as each step completes;
     * applyTorch picks the next step from the first one still null, and releaseCamera nulls them
     * all.
     */
    private CameraDevice cameraDevice;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private CaptureRequest captureRequest;
    private CameraCaptureSession captureSession;

    /**
     * Torch state last taken from torchOn by syncState; true means the apply chain should drive
     * the torch on.
     */
    private boolean lastApplied;

    /**
     * Runs the camera callbacks and updateRunnable on one background looper, so apply steps run
     * one at a time there.
     */
    private Handler backgroundHandler;

    private Context context;

    /**
     * Requested torch state; it takes effect only through syncState, and updateRunnable hides the
     * floating switch when it is true and shows it when false.
     */
    public boolean torchOn = true;

    private FlashlightManager(Context context) {
        this.context = context;
        cameraManager = (CameraManager) this.context.getSystemService(Context.CAMERA_SERVICE);
        initialize();
    }

    public static synchronized FlashlightManager getInstance(Context context) {
        if (instance == null) {
            instance = new FlashlightManager(context);
        }
        return instance;
    }

    /**
     * Does at most one step and returns. With nothing open, the first call only opens the camera;
     * onOpened posts again and the next call creates the session; onConfigured posts again and the
     * third call builds and sends the request. After that, calls do nothing until a release.
     * forceNull true always takes the release path.
     */
    private void applyTorch(boolean forceNull) {
        try {
            synchronized (this) {
                boolean turnOn = (lastApplied && !forceNull);
                if (turnOn) {
                    if (cameraDevice == null) {
                        openCamera();
                        return;
                    }
                    if (captureSession == null) {
                        createSession();
                        return;
                    }
                    if (captureRequest == null) {
                        final CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                        builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                        builder.addTarget(surface);
                        captureRequest = builder.build();
                        // A single capture with FLASH_MODE_TORCH; the stored non-null
                        // captureRequest is what marks the torch as already applied.
                        captureSession.capture(captureRequest, null, backgroundHandler);
                    }
                } else {
                    releaseCamera();
                }
                // Returning here means handleFailure below runs only when one of the three caught
                // exceptions escapes the block.
                return;
            }
        } catch (CameraAccessException ex) {
        } catch (IllegalStateException ex) {
        } catch (UnsupportedOperationException ex) {
        }
        handleFailure();
    }

    /**
     * Can run on the background thread (from callbacks) or on the caller's thread; the lock covers
     * only the state reset and release.
     */
    private void handleFailure() {
        synchronized (this) {
            lastApplied = false;
            releaseCamera();
        }
        AndroidUtils.showToast(context, context.getResources().getString(R.string.open_flashlight_failed));
        FloatingLightSwitch.getInstance(context).hide();
    }

    private final CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback() {

        @Override
        public void onOpened(CameraDevice camera) {
            cameraDevice = camera;
            scheduleApply();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            // Acts only for the current device, or while none is recorded yet (an error before
            // onOpened), so an error from a device that was already replaced is ignored.
            if ((camera == cameraDevice) || (cameraDevice == null)) {
                handleFailure();
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            if (cameraDevice == camera) {
                releaseCamera();
            }
        }
    };

    private final CameraCaptureSession.StateCallback sessionStateCallback = new CameraCaptureSession.StateCallback() {

        @Override
        public void onConfigured(CameraCaptureSession session) {
            // A session whose device is no longer current is closed instead of kept; an apply is
            // posted either way so the chain continues from the current state.
            if (session.getDevice() == cameraDevice) {
                captureSession = session;
            } else {
                session.close();
            }
            scheduleApply();
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            // Same filter as the device error callback: only a failure for the current session, or
            // while none is set, counts.
            if ((captureSession == null) || (captureSession == session)) {
                handleFailure();
            }
        }
    };

    private final Runnable updateRunnable = new Runnable() {

        @Override
        public void run() {
            // Follows lastApplied, so this either advances one step toward torch on or releases
            // the camera.
            applyTorch(false);
            if (torchOn) {
                FloatingLightSwitch.getInstance(context).hide();
            } else {
                FloatingLightSwitch.getInstance(context).show();
            }
        }
    };

    /**
     * Clears the desired state and then releases through applyTorch(true).
     */
    private final Runnable resetRunnable = new Runnable() {

        @Override
        public void run() {
            synchronized (this) {
                lastApplied = false;
            }
            applyTorch(true);
        }
    };

    /**
     * Synchronized so only one HandlerThread is started; later calls reuse the existing handler.
     */
    private synchronized void ensureHandlerThread() {
        if (backgroundHandler == null) {
            HandlerThread thread = new HandlerThread("FlashlightManager",
                    Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            backgroundHandler = new Handler(thread.getLooper());
        }
    }

    /**
     * Searches for a flash camera again on each open; no match, a missing camera permission
     * (SecurityException) or an access error all end in handleFailure.
     */
    private void openCamera() {
        try {
            String id = findFlashCameraId();
            if (id == null) {
                handleFailure();
                return;
            }
            cameraManager.openCamera(id, deviceStateCallback, backgroundHandler);
        } catch (SecurityException ex) {
            handleFailure();
        } catch (CameraAccessException ex) {
            handleFailure();
        }
    }

    private void createSession() {
        try {
            // The camera needs an output surface for the session; this texture is never drawn, it
            // only receives the preview frames.
            surfaceTexture = new SurfaceTexture(0, false);
            // The output is never displayed, so the smallest supported size keeps its buffers as
            // small as possible.
            Size size = chooseSmallestSize(cameraDevice.getId());
            surfaceTexture.setDefaultBufferSize(size.getWidth(), size.getHeight());
            surface = new Surface(surfaceTexture);
            List<Surface> list = new ArrayList<>(1);
            list.add(surface);
            cameraDevice.createCaptureSession(list, sessionStateCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            handleFailure();
        }
    }

    //取最小的Size
    private Size chooseSmallestSize(String cameraId) throws CameraAccessException {
        CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] sizes = map.getOutputSizes(SurfaceTexture.class);
        if (sizes == null || sizes.length == 0) {
            throw new IllegalStateException("doesn't support any outputSize!");
        }
        Size chosenSize = sizes[0];
        for (Size size : sizes) {
            if (chosenSize.getWidth() >= size.getWidth() && chosenSize.getHeight() >= size.getHeight()) {
                chosenSize = size;
            }
        }
        return chosenSize;
    }

    /**
     * Lazily starts the thread if initialize did not, then queues the update.
     */
    private void scheduleApply() {
        ensureHandlerThread();
        backgroundHandler.post(updateRunnable);
    }

    /**
     * Returns the first id in list order whose camera reports a flash and faces back; front
     * cameras with a flash are skipped and null means none matched.
     */
    private String findFlashCameraId() throws CameraAccessException {
        for (String id : cameraManager.getCameraIdList()) {
            CameraCharacteristics characteristics =
                    cameraManager.getCameraCharacteristics(id);
            Boolean cameraAvailable =
                    characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            Integer direction =
                    characteristics.get(CameraCharacteristics.LENS_FACING);
            if (cameraAvailable != null && cameraAvailable
                    && direction != null && direction == CameraCharacteristics.LENS_FACING_BACK) {
                return id;
            }
        }
        return null;
    }

    /**
     * Any Throwable during the lookup leaves cameraId null and starts no thread; scheduleApply
     * still creates the thread on demand.
     */
    public void initialize() {
        try {
            cameraId = findFlashCameraId();
        } catch (Throwable ex) {
            return;
        }
        if (cameraId != null) {
            ensureHandlerThread();
        }
    }

    /**
     * Posts only on a change: with lastApplied false and torchOn true it sets lastApplied true and
     * posts one update, which starts by opening the camera; repeated calls with the same value do
     * nothing.
     */
    public synchronized void syncState() {
        if (lastApplied != torchOn) {
            lastApplied = torchOn;
            scheduleApply();
        }
    }

    /**
     * After this every step field is null, so the next apply starts again from openCamera. Surface
     * and texture are released together because createSession creates them together.
     */
    public void releaseCamera() {
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        cameraDevice = null;
        captureSession = null;
        captureRequest = null;
        if (surface != null) {
            surface.release();
            surfaceTexture.release();
        }
        surface = null;
        surfaceTexture = null;
    }
}
