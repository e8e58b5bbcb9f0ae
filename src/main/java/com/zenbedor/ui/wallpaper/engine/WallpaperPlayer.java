/*
 * Wraps one MediaPlayer that plays a path on a surface, preparing it asynchronously and forwarding
 * prepared, error and completion events to a PlayListener. The paused and prepared flags
 * coordinate start requests with asynchronous preparation: playback begins in onPrepared unless
 * pause came first, and start begins it at once only after preparation. setSurface creates the
 * MediaPlayer, startWithData loads a file into it, and release discards it until setSurface is
 * called again.
 */
package com.zenbedor.ui.wallpaper.engine;

import android.media.MediaPlayer;
import android.view.Surface;

import com.zenbedor.ui.wallpaper.utils.LogUtil;

class WallpaperPlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    private final String TAG = "WallpaperPlayer";
    private boolean mMute;
    private MediaPlayer mMediaPlayer;
    private PlayListener mListener;
    /**
     * Set by pause and cleared by start; it stops onPrepared from auto-starting hidden playback.
     */
    private boolean paused = false;
    /**
     * True only between onPrepared and the next startWithData or release.
     */
    private boolean prepared = false;


    WallpaperPlayer() {
        // Starts muted until the owner applies its own setting.
        mMute = true;
    }

    void setPlayListener(PlayListener listener) {
        this.mListener = listener;
    }

    /**
     * The flag is stored even without a player, so initMediaPlayer can apply it later as volume 0
     * or 1.
     */
    void setMute(boolean mute) {
        mMute = mute;

        if (mMediaPlayer != null) {
            if (mMute) {
                mMediaPlayer.setVolume(0, 0);
            } else {
                mMediaPlayer.setVolume(1, 1);
            }
        }
    }

    void setSurface(Surface surface) {
        if (mMediaPlayer == null) {
            initMediaPlayer();
        }
        mMediaPlayer.setSurface(surface);
    }


    private void initMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnCompletionListener(this);

        // Applies the stored mute flag to the new MediaPlayer's volume.
        setMute(this.mMute);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mListener != null) {
            mListener.onCompletion(mp);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mListener != null) {
            return mListener.onError(mp, what, extra);
        }
        // Returning true marks the error handled, so no completion follows when there is no
        // listener.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        try {
            // If pause arrived during preparation, playback waits for the next start.
            if (!paused) {
                mp.start();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "onPrepared: " + e.getMessage());
        }

        if (mListener != null) {
            mListener.onPrepared(mp);
        }
    }


    void start() {
        paused = false;
        if (mMediaPlayer != null) {
            try {
                // Starting before preparation would fail, so only the flag is set and onPrepared
                // does the start.
                if (prepared) {
                    mMediaPlayer.start();
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "start: " + e.getMessage());
            }
        }
    }


    void pause() {
        paused = true;
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.pause();
            } catch (Exception e) {
                LogUtil.e(TAG, "pause: " + e.getMessage());
            }
        }
    }


    void startWithData(String path, String playMode) {
        // Cleared first so start does not run the player while the new source prepares.
        prepared = false;

        if (mMediaPlayer == null) {
            return;
        }
        try {
            mMediaPlayer.reset();
        } catch (Exception e) {
            LogUtil.e(TAG, "startWithData: reset - " + e.getMessage());
        }
        try {
            mMediaPlayer.setDataSource(path);
            // Cropping scale is applied only in auto mode and is set after the data source.
            if ("wp_video_mode_auto".equals(playMode)) {
                mMediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            }
            // Preparation finishes later in onPrepared; any failure here is only logged, leaving
            // prepared false.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtil.e(TAG, "startWithData: setDataSource / prepareAsync - " + e.getMessage());
        }
    }


    /**
     * After this, startWithData returns early until setSurface creates a new MediaPlayer.
     */
    void release() {
        prepared = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
        }
        mMediaPlayer = null;
    }


    interface PlayListener {
        void onPrepared(MediaPlayer mp);

        boolean onError(MediaPlayer mp, int what, int extra);

        void onCompletion(MediaPlayer mp);
    }
}
