package com.zalvadex.magicstick.service;

import android.hardware.Camera;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.zalvadex.magicstick.utils.LogUtils;

/**
 * 透明壁纸：壁纸可见时在它的 Surface 上显示后置相机的预览，不可见时释放相机。
 */
public class CameraLiveWallpaper2 extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new CameraEngine();
    }

    class CameraEngine extends Engine {
        private Camera camera;

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                startPreview(getSurfaceHolder());
            } else {
                stopPreview();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            stopPreview();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            stopPreview();
        }

        private void startPreview(SurfaceHolder holder) {
            if (camera != null) {
                return;
            }
            try {
                camera = Camera.open();
                if (camera == null) {
                    return;
                }
                // 竖屏桌面：预览转 90 度
                camera.setDisplayOrientation(90);
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception e) {
                LogUtils.debug("CameraLiveWallpaper2", "camera failed: " + e);
                stopPreview();
            }
        }

        private void stopPreview() {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
    }
}
