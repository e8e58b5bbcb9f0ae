/*
 * Holds the shared wallpaper constants; the private constructor keeps the class from being
 * instantiated.
 */
package com.zenbedor.ui.wallpaper;

import android.net.Uri;

/**
 * Constants shared by the wallpaper service, its engines and the settings helpers.
 */
public final class WallpaperConstants {

    /**
     * The wallpaper settings table of WPSettingsProvider (same authority and path as its
     * UriMatcher).
     */
    public static final Uri WP_SETTINGS_URI =
            Uri.parse("content://com.zenbedor.ui.wallpaper.provider/wp_settings");

    private WallpaperConstants() {
    }
}
