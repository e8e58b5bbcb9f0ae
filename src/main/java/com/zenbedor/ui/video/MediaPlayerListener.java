package com.zenbedor.ui.video;

import android.media.MediaPlayer;

/**
 * Media Player Listener 媒体播放器监听类
 */
public abstract class MediaPlayerListener implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener {
}
