/*
 * Deprecated wrapper that keeps a service and returns a new VideoWallpaperEngine on each call;
 * onServiceDestroy does nothing.
 */
package com.zenbedor.ui.wallpaper.engine;

import android.service.wallpaper.WallpaperService;

@Deprecated
public final class WallpaperEngineManager {

    private WallpaperService mService;


    public WallpaperEngineManager(WallpaperService service) {
        mService = service;
    }






    public void onServiceDestroy() {

    }


    public WallpaperService.Engine getWallpaperEngine() {
        return new VideoWallpaperEngine(mService);
    }
}
