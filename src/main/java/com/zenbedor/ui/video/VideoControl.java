/*
 * A single shared controller plays the video of one list item at a time inside that item's
 * MediaVideoView, and also acts as the player's completion, info and error listener. A caller
 * binds an item with setVideo, which stops any previous item, pauses background music and
 * registers the listeners. It then calls startplay to load the proxied URL. The pause, resume,
 * seek and query methods act on whichever view is bound, and do nothing or return zero when none
 * is. Playback loops on completion, the item's cover is hidden once the first frame renders and
 * shown again on stop, and a failed load of one kind is retried once straight against the item's
 * URL.
 */
package com.zenbedor.ui.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.IVideoObserver;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.App;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

// 视频控制类
public class VideoControl extends MediaPlayerListener {
    boolean mUseProxy = true;
    boolean mHasRequestPlay = false;
    boolean mlogover = false;
    int retrytime = 0;
    int mErrorCnt;

    MediaVideoView mVideoView;
    VideoItem animitem;
    String source;
    AnimPageAdapter.ViewHolder animholder;
    boolean berrortip = false;
    boolean bstopmusic = false;  // 看时暂停音乐

    boolean bhighres = false;  // 是否高清

    private static VideoControl g_instance;
    private int mCurPosition = -1;
    /**
     * Read from the "appconfig" store once, when the singleton is built; setPlayBackgroud writes
     * it back only when the value actually changes.
     */
    boolean bPlayBackgroud = ConfMgr.getBoolValue("appconfig", "playanimbackgroud", false);

    /**
     * Created on the first call and reused after that, so every caller shares the bound item, view
     * and flags below.
     */
    public static VideoControl getInstance() {
        if (g_instance == null)
            g_instance = new VideoControl();
        return g_instance;
    }

    VideoControl() {
    }

    public AnimPageAdapter.ViewHolder getHolder() {
        return animholder;
    }

    public boolean isPlayBackgroud() {
        return bPlayBackgroud;
    }

    // 是否启动后台播放
    public void setPlayBackgroud(boolean b) {
        if (bPlayBackgroud == b)
            return;

        bPlayBackgroud = b;
        ConfMgr.setBoolValue("appconfig", "playanimbackgroud", bPlayBackgroud, false);
    }

    public void setVideo(AnimPageAdapter.ViewHolder holder, String source) {
        // Binding the same holder with the same item again does nothing, so repeated calls do not
        // restart the video or pause music a second time.
        if (animitem != null && animitem == holder.animitem && holder == animholder)
            return;

        // 重新开始播放了
        if (animitem != null && animholder != null) {
            // Restores the old item's cover and stops its playback before the fields below are
            // overwritten.
            stop();
        }

        this.animholder = holder;
        this.mVideoView = holder.mVideoView;
        this.animitem = holder.animitem;
        this.source = source;
        // Per-video state starts fresh: the completion event may be logged again, startplay may
        // run again and quality goes back to the default.
        mlogover = false;
        mErrorCnt = 0;
        mHasRequestPlay = false;
        bhighres = false;
        bstopmusic = false;
        // Music is paused only if it was playing; bstopmusic records this, so isStopMusic tells
        // callers whether this controller paused it.
        if (MusicControl.getInstance().isPlaying()) {
            MusicControl.getInstance().Pause();
            bstopmusic = true;
        }
        initVideo();
    }

    // 是否高清
    public boolean isHighres() {
        return bhighres;
    }

    // 切换分辨率
    public void changeresolution(boolean b) {
        if (bhighres == b)
            return;
        bhighres = b;

        // Reloads from the item's own URL, not from the proxy URL that startplay uses.
        String url = animitem.url;
        // 如果URL包含V字符结尾的话
        if (bhighres) {
            // For high quality, a "V" just before the last extension is removed, so
            // ".../clipV.mp4" becomes ".../clip.mp4". A URL without that V, or whose last dot is
            // at index 0, loads unchanged. Switching back to low quality reloads the stored URL as
            // it is.
            int pos = url.lastIndexOf(".");
            if (pos > 0) {
                String  post = url.substring(pos + 1);
                String head = url.substring(0, pos);
                if (head.endsWith("V"))
                    url = head.substring(0, head.length()-1) + "." + post;
            }
            BaseToast.show("切换原画画质");
        }

        // The position is read before the new source replaces it and applied after start, so
        // playback continues where it was; at position 0 no seek is made.
        int curpos = mVideoView.getCurrentPosition();
        mVideoView.setVideoURI(Uri.parse(url));
        mVideoView.start();

        if (curpos > 0)
            mVideoView.seekTo(curpos); // 接着刚才的位置继续播放
    }


    // 是否因播放视频暂停了音乐
    public boolean isStopMusic() {
        return bstopmusic;
    }

    public void clearAnim() {
        animholder = null;
        animitem = null;
    }

    /**
     * When an item is bound, its cover is shown again and the player stopped. The view, holder and
     * item references are cleared in every case, so the queries below return defaults until
     * setVideo binds a new item.
     */
    public void stop() {
        if (animholder != null) {
            animholder.mAnimCover.setVisibility(View.VISIBLE);
            animitem = null;
            mVideoView.stopPlayback();
        }
        mVideoView = null;
        animholder = null;
        animitem = null;
    }

    void initVideo() {
        // Needs mVideoView, which setVideo assigns just before calling this; the controller itself
        // receives the three callbacks.
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnErrorListener(this);


    }

    public void startplay() {
        // Needs an earlier setVideo. mHasRequestPlay lets this run only once per bound item, and
        // resetting retrytime allows onError one retry for this load.
        if (mHasRequestPlay)
            return;

        String url = App.getProxy().getProxyUrl(animitem.url);
        mVideoView.setVideoURI(Uri.parse(url));
        mVideoView.start();

        // The item's thumbnail size picks the aspect mode; see isFillParent.
        if (isFillParent(animitem.thumbw, animitem.thumbh))
            mVideoView.setAspectRatio(1);  // 铺满整个屏幕
        else
            mVideoView.setAspectRatio(0);  // 竖屏短点

        mHasRequestPlay = true;
        retrytime = 0;
    }

    public int getDuration() {
        if (mVideoView != null)
            return mVideoView.getDuration();

        return 0;
    }

    public int getCurrentPosition() {
        if (mVideoView != null)
            return mVideoView.getCurrentPosition();

        return 0;
    }

    public boolean isPlaying() {
        if (mVideoView != null)
            return mVideoView.isPlaying();

        return false;
    }

    public void pause() {
        if (mVideoView != null) {
            // resume acts only on the position saved here. -1 means nothing is pending, so resume
            // without an earlier pause does nothing.
            mCurPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
    }

    public void resume() {
        if (mVideoView != null && mCurPosition != -1) {
            mVideoView.seekTo(mCurPosition);
            mCurPosition = -1;
            mVideoView.start();
        }
    }

    public void seek(int pos) {
        // Seeking a player in the wrong state throws IllegalStateException; it is ignored, so the
        // call simply has no effect.
        try {
            if (mVideoView != null)
                mVideoView.seekTo(pos);
        } catch(IllegalStateException e) {
        }
    }

    // 播放完成后不是销毁，而是重新播放
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mVideoView == null)
            return;

        // Restarting here makes playback loop; observers are notified synchronously after each
        // pass.
        mVideoView.start();
        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIDEO, new MessageManager.Caller<IVideoObserver>() {
            @Override
            public void call() {
                ob.IVideoObserver_PlayComplete();
            }
        });

        // The play-over analytics event is sent at most once per bound item and never for the
        // "myanim" source; setVideo clears mlogover.
        if (!mlogover) {
            if (!"myanim".equals(source))
                UmengEventTracker.trackPlayAnimOver(animitem);
            mlogover = true;
        }

    }

    // 播放出错，必要时重试一次并上报错误
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // For what code -10000, a storage warning toast is shown at most once, since this class
        // never clears berrortip. A single retry then loads the item's URL directly, without the
        // proxy. A second failure, or any other code, shows a network error toast and logs an
        // event with the code, OS release and device model.
        if (what == -10000) {
            if (!berrortip) {
                BaseToast.show("您的存储空间满了，清理下手机sd卡吧，也可以联系官方解决问题");
                berrortip = true;
            }

            // 只重新播放一次，不经过代理
            if (retrytime == 0 && animitem != null) {
                MobclickAgent.onEvent(App.getInstance(), "playvideoretry");  // 重新尝试加载的次数
                retrytime = 1;
                mVideoView.setVideoURI(Uri.parse(animitem.url));
                mVideoView.start();
                return false;
            }
        }

        BaseToast.show("重试播放错误，请检查网络连接，也可以联系官方QQ：123456789");
        Map<String, String> map = new HashMap<String, String>();
        map.put("code", "" + what);
        map.put("osver", "" + Build.VERSION.RELEASE);
        map.put("model", "" + Build.MODEL);
        MobclickAgent.onEvent(App.getInstance(), "playvideoerror", map);  // 播放失败量
        return false;
    }

    // 开始播放了，隐藏封面
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // The cover stays up until the first video frame is rendered, so no blank surface shows
        // while the video loads.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            if (animholder != null)
                animholder.mAnimCover.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }

    // 是否全屏显示
    public boolean isFillParent(int width, int height) {
        // Returns true when height/width is at least 1.4: 720x1280 gives 1.78 and fills the
        // parent, while 1280x720 gives 0.56 and does not. A width of 0 gives Infinity or NaN,
        // neither of which is below 1.4, so the result is true.
        double wh = height * 1.0 / width;
        if (wh < 1.4)
            return false;
        return true;
    }
}
