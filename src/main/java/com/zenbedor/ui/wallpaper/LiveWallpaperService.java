/*
 * Hands the system a video wallpaper engine from WallpaperEngineFactory each time it asks for one.
 */
package com.zenbedor.ui.wallpaper;

import android.service.wallpaper.WallpaperService;

import com.zenbedor.ui.wallpaper.engine.WallpaperEngineFactory;

/**
 * The app's live wallpaper: every engine plays the video chosen in the wallpaper settings.
 */
public class LiveWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return WallpaperEngineFactory.getVideoWallpaperEngine(this);
    }
}
