/*
 * Static factory with a private constructor; each call returns a new video or camera engine for
 * the given service.
 */
package com.zenbedor.ui.wallpaper.engine;

import android.service.wallpaper.WallpaperService;

public class WallpaperEngineFactory {


    private WallpaperEngineFactory() {

    }


    /**
     * 视频壁纸
     */
    public static WallpaperService.Engine getVideoWallpaperEngine(WallpaperService service) {
        return new VideoWallpaperEngine(service);
    }


    /**
     * 相机壁纸
     */
    public static WallpaperService.Engine getCameraWallpaperEngine(WallpaperService service) {
        // CameraWallpaperEngine is built the same way as the video engine, with no shared state.
        return new CameraWallpaperEngine(service);
    }

}
