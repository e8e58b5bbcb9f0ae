/*
 * Runs the back camera's preview on the wallpaper surface while the wallpaper is visible.
 * Visibility changes start or stop the preview, and losing the surface or destroying the engine
 * also stops it. Between startPreview and stopPreview, mCamera holds the one open camera.
 */
package com.zenbedor.ui.wallpaper.engine;

import android.hardware.Camera;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.zenbedor.ui.wallpaper.utils.LogUtil;

import java.io.IOException;

/**
 * Camera wallpaper: shows the back camera's preview while the wallpaper is visible and gives the
 * camera back when it is hidden. Needs the CAMERA permission; without a camera the surface stays
 * empty.
 */
class CameraWallpaperEngine extends BaseWallpaperEngine {
    private static final String TAG = "CameraWallpaperEngine";
    /**
     * Non-null only while the camera is open; both preview methods check it, so a repeated call
     * does nothing.
     */
    private Camera mCamera;

    CameraWallpaperEngine(WallpaperService service) {
        super(service);
    }

    @Override
    public void onCreate(SurfaceHolder surfaceHolder) {
        super.onCreate(surfaceHolder);
        setTouchEventsEnabled(false);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            startPreview();
        } else {
            stopPreview();
        }
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
        // Stops the camera before the framework tears down the surface it draws into.
        stopPreview();
        super.onSurfaceDestroyed(holder);
    }

    @Override
    public void onDestroy() {
        stopPreview();
        super.onDestroy();
    }

    private void startPreview() {
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
            // Camera.open returns null on a device without a back camera, and the surface is then
            // left empty.
            if (mCamera == null) {
                return;
            }
            // Wallpapers are shown in portrait; the back camera's sensor is landscape.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(getSurfaceHolder());
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            LogUtil.e(TAG, "startPreview: " + e.getMessage());
            // Releases a camera that opened but failed at a later step, so it is not left held and
            // a later visibility change can try again.
            stopPreview();
        }
    }

    private void stopPreview() {
        if (mCamera == null) {
            return;
        }
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }
}
