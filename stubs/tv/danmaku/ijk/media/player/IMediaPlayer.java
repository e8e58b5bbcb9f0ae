// Small replacement for ijkplayer's IMediaPlayer (not served), written from the app's callers: only the listener interfaces the app implements.
package tv.danmaku.ijk.media.player;

/**
 * Lacks the library's buffering, video-size and timed-text listeners.
 */
public interface IMediaPlayer {
    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }
}
