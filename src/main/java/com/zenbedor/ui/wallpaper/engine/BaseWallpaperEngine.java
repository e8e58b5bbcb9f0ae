/*
 * Base for the app's wallpaper engines, holding the service every subclass is built with.
 */
package com.zenbedor.ui.wallpaper.engine;

import android.service.wallpaper.WallpaperService;

/**
 * Base of the app's wallpaper engines: keeps the service that made the engine.
 */
abstract class BaseWallpaperEngine extends WallpaperService.Engine {

    protected final WallpaperService mService;

    BaseWallpaperEngine(WallpaperService service) {
        // Engine is an inner class of WallpaperService, so the qualified super call binds it to
        // this service.
        service.super();
        mService = service;
    }

    /**
     * Gives the wallpaper surface this size in pixels; the system scales it to the screen.
     */
    protected void setFixedSize(int width, int height) {
        getSurfaceHolder().setFixedSize(width, height);
    }
}
