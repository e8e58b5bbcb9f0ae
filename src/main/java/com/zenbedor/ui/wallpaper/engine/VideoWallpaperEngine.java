/*
 * Plays a video as a live wallpaper, looping the file whose path is stored in the wallpaper
 * settings and reacting to settings changes and phone calls. onCreate reads the path and mute
 * flag. Each surface creation registers a settings observer and a call-state listener, builds a
 * WallpaperPlayer if needed, attaches it to the surface and starts playback, and surface
 * destruction undoes all of this. Visibility pauses and resumes the player, and completion reloads
 * the same path. mCurrentPath and mMute are shared by the lifecycle, observer and call callbacks.
 */
package com.zenbedor.ui.wallpaper.engine;

import android.content.Context;
import android.database.ContentObserver;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.zenbedor.ui.wallpaper.WallpaperConstants;
import com.zenbedor.ui.wallpaper.utils.LogUtil;
import com.zenbedor.ui.wallpaper.utils.WallpaperUtil;

import java.lang.ref.WeakReference;

class VideoWallpaperEngine extends BaseWallpaperEngine implements WallpaperPlayer.PlayListener {
    private static final String TAG = "VideoWallpaperEngine";
    /**
     * Path handed to the player on every load; the observer only replaces it with a non-empty
     * value.
     */
    private String mCurrentPath;
    private WallpaperPlayer mPlayer;
    /**
     * The user's saved mute setting; call handling mutes the player without changing this flag.
     */
    private boolean mMute;
    private WallpaperPhoneStateListener mPhoneStateListener;


    VideoWallpaperEngine(WallpaperService service) {
        super(service);
        mMute = false;

    }

    @Override
    public void onCreate(SurfaceHolder surfaceHolder) {
        super.onCreate(surfaceHolder);
        LogUtil.d(TAG, "onCreate: do some thing init !");
        // 该接口的做用未知
        setOffsetNotificationsEnabled(false);
        //设置是否监听用户触摸事件 默认false
        setTouchEventsEnabled(false);

        // Read here so onSurfaceCreated has a path and mute state before the first surface exists.
        mCurrentPath = getCurrentVideoPath();
        mMute = getMute();
    }

    @Override
    public void onSurfaceCreated(SurfaceHolder holder) {
        super.onSurfaceCreated(holder);
        LogUtil.d(TAG, "onSurfaceCreated: ");
        // Registered once per surface and removed in onSurfaceDestroyed; false means only
        // notifications for this exact URI arrive.
        mService.getContentResolver().registerContentObserver(WallpaperConstants.WP_SETTINGS_URI, false, mContentObsver);
        //使用MediaPlayer 播放
        if (mPlayer == null) {
            mPlayer = new WallpaperPlayer();
            mPlayer.setPlayListener(this);
        }
        // setSurface creates the MediaPlayer when missing, so it must run before startWithData,
        // which does nothing without one.
        mPlayer.setSurface(holder.getSurface());
        // The player starts muted by default, so the saved setting is applied before loading.
        mPlayer.setMute(mMute);
        mPlayer.startWithData(mCurrentPath, getPlayMode());
        changeVideoRatio();

        registerPhoneStateListener();
    }

    private void registerPhoneStateListener() {
        TelephonyManager telephonyManager = (TelephonyManager) mService.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            if (mPhoneStateListener == null) {
                mPhoneStateListener = new WallpaperPhoneStateListener(this);
            }
            // Only call-state changes are delivered, and they arrive at onCallStateChanged below.
            telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }


    private String getCurrentVideoPath() {
        return WallpaperUtil.getWallpaperSetting(mService, "wp_data");
    }

    private boolean getMute() {
        return WallpaperUtil.isWallpaperMute(mService);
    }

    private String getPlayMode() {
        return WallpaperUtil.getVideoMode(mService);
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
        super.onSurfaceDestroyed(holder);
        LogUtil.d(TAG, "onSurfaceDestroyed: ");
        mService.getContentResolver().unregisterContentObserver(mContentObsver);
        if (mPlayer != null) {
            mPlayer.release();
        }
        // Nulling the player makes the callbacks below no-ops and lets the next surface build a
        // new one.
        mPlayer = null;
        unregisterPhoneStateListener();
    }

    private void unregisterPhoneStateListener() {
        if (mPhoneStateListener != null) {
            mPhoneStateListener.release();
        }
        mPhoneStateListener = null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy: ");
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        LogUtil.d(TAG, "onVisibilityChanged: " + visible);
        // No player exists before the first surface or after the surface is destroyed.
        if (mPlayer == null) {
            return;
        }
        if (visible) {
            // start clears the pause flag; if preparation is still running, onPrepared starts
            // playback instead.
            mPlayer.start();
        } else {
            mPlayer.pause();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LogUtil.d(TAG, "onCompletion: ");
        if (mPlayer != null) {
            // Reloading the same path on every completion is what makes the video loop.
            mPlayer.startWithData(mCurrentPath, getPlayMode());
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.d(TAG, "onError: what - " + what + " extra - " + extra);
        // Returning false leaves the error unhandled, so MediaPlayer goes on to call onCompletion,
        // which reloads the video.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        LogUtil.d(TAG, "onPrepared: ");
    }


    /**
     * The main-looper Handler delivers settings changes on the main thread.
     */
    private ContentObserver mContentObsver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public boolean deliverSelfNotifications() {
            LogUtil.d(TAG, "deliverSelfNotifications: ");
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            LogUtil.d(TAG, "onChange: ");
            if (mService == null) {
                return;
            }
            String path = getCurrentVideoPath();
            //当壁纸视频更换时 需要重新设置播放路径
            if (!TextUtils.isEmpty(path)) {
                mCurrentPath = path;
                if (mPlayer != null) {
                    mPlayer.startWithData(mCurrentPath, getPlayMode());
                    changeVideoRatio();
                }
            }
            boolean mute = getMute();
            // The player volume is touched only when the saved mute flag actually changed.
            if (mMute != mute) {
                mMute = mute;
                if (mPlayer != null) {
                    mPlayer.setMute(mMute);
                }
            }
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // The default super implementation forwards to the one-argument onChange, so the
            // reload logic runs on this path as well.
            super.onChange(selfChange, uri);
            LogUtil.d(TAG, "onChange: ");
        }
    };


    /**
     * Sizes the surface from the video aspect, which is passed through as the height-to-width
     * factor. In auto mode with aspect 0.5625 on a 1080-wide screen, the height is (int)(1080 ×
     * 0.5625) = 607, giving 1080 × 607; every other case uses the full screen size.
     */
    private void changeVideoRatio() {
        LogUtil.d(TAG, "requestChangeVideoRatio: keepVideoRatio = " + mCurrentPath);
        if (TextUtils.isEmpty(mCurrentPath)) {
            LogUtil.e(TAG, "requestChangeVideoRatio: path = null");
            return;
        }
        float aspect = UiUtil.getVideoAspect(mCurrentPath);
        int screenWidth = UiUtil.getScreenWidth(mService);
        int screenHeight = UiUtil.getScreenHeight(mService);
        // A zero aspect or screen size leaves the surface size untouched.
        if (aspect == 0 || screenHeight == 0 || screenWidth == 0) {
            return;
        }
        //设置适应宽度模式
        if (!(aspect <= 1f) || !"wp_video_mode_auto".equals(getPlayMode())) {
            setFixedSize(screenWidth, screenHeight);
            return;
        }
        final int height = (int) (screenWidth * aspect);
        setFixedSize(screenWidth, height);
    }


    /**
     * quiet is true when the call is idle. This only acts if the user has not muted: it mutes
     * while ringing or off-hook and restores sound when the call goes idle, so a user-muted
     * wallpaper stays silent throughout.
     */
    void onPhoneStateChanged(boolean quiet) {
        if (mPlayer != null) {
            if (!mMute) {
                if (quiet) {
                    mPlayer.setMute(false);
                } else {
                    mPlayer.setMute(true);
                }
            }
        }
    }


    /**
     * Static, and it holds the engine only through a weak reference, so a registered listener does
     * not keep the engine reachable.
     */
    private static class WallpaperPhoneStateListener extends PhoneStateListener {
        private WeakReference<VideoWallpaperEngine> reference;


        public WallpaperPhoneStateListener(VideoWallpaperEngine engine) {
            this.reference = new WeakReference<>(engine);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // After release the reference is null and callbacks are ignored.
            if (reference == null) {
                return;
            }
            final VideoWallpaperEngine engine = this.reference.get();
            if (engine == null) {
                return;
            }
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    LogUtil.d(TAG, "onCallStateChanged: idle");
                    engine.onPhoneStateChanged(true);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    LogUtil.d(TAG, "onCallStateChanged: ring or offhook");
                    engine.onPhoneStateChanged(false);
                    break;
                default:
                    // do nothing
                    break;
            }
        }

        /**
         * Clears and drops the engine reference so later call-state callbacks return early.
         */
        public void release() {
            if (this.reference != null) {
                this.reference.clear();
            }
            this.reference = null;
        }
    }
}
