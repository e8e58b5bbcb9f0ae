/*
 * Reads a video file's shape as shown and the screen's size in pixels, which callers combine to
 * fit the video to the screen. getVideoAspect opens its own retriever and always releases it,
 * whether the read works or fails.
 */
package com.zenbedor.ui.wallpaper.engine;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.zenbedor.ui.wallpaper.utils.LogUtil;

import java.io.IOException;

/**
 * Sizes used to fit the wallpaper video to the screen.
 */
final class UiUtil {
    private static final String TAG = "UiUtil";

    private UiUtil() {
    }

    /**
     * Height over width of the video as it is shown (a 90 or 270 degree rotation swaps them), or 0
     * when the file cannot be read.
     */
    static float getVideoAspect(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // A missing or non-numeric value makes parseInt throw a NumberFormatException, which
            // the catch below turns into 0. A path that setDataSource cannot read ends the same
            // way.
            int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // Example: a 1920 by 1080 recording tagged 90 becomes 1080 wide and 1920 high, which
            // gives 1920 / 1080, about 1.78.
            if ("90".equals(rotation) || "270".equals(rotation)) {
                int swap = width;
                width = height;
                height = swap;
            }
            // Float division by a zero width would give infinity rather than throw, so that case
            // returns 0, the same as a read failure.
            return width == 0 ? 0 : (float) height / width;
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "getVideoAspect: " + e.getMessage());
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                LogUtil.e(TAG, "getVideoAspect: " + e.getMessage());
            }
        }
    }

    static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
