/*
 * Shows a full-width action sheet at the bottom of the screen for one video. Its actions are: save
 * the video (only when the user has coins), report it, toggle hot-comment captions, toggle
 * background playback, open the tag picker, or set a wallpaper. The constructor inflates the
 * layout, sets the two toggle labels from the current AnimHotCommentMgr and VideoControl state,
 * and routes every panel to one click listener that branches on view id. Call setAnim after
 * construction to supply the VideoItem and optional delegate, because the save, report and tag
 * branches read curAnimitem. show and dismiss reapply the window animation style before handing
 * off to Dialog.
 */
package com.zenbedor.ui.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.yourking.R;

import java.util.ArrayList;

public class AnimMoreDialog extends Dialog {
    /**
     * Callback given through setAnim; the wallpaper panel calls setWallpaper only when a delegate
     * was supplied, and dismisses either way.
     */
    public interface MoreDelegate {
        void setWallpaper();
    }

    protected Activity mContext;
    protected Window window = null;
    ArrayList<VideoItem> arrAnim = new ArrayList<VideoItem>();
    VideoItem curAnimitem;
    MoreDelegate moreDelegate;

    /**
     * One listener serves every panel. All branches except the two toggles dismiss the sheet, so
     * after a toggle the sheet stays open and shows the new label.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.savepanel) {
                // Where the coin balance comes from depends on login. Logged-out users use
                // SocialMgr's mOwnScore and logged-in users use the score on their user item. In
                // both cases a balance of zero or less shows the reward-ad prompt and skips
                // saving.
                if (ModMgr.getUserMgr().isLogin() == false) {
                    dismiss();
                    int ownScore = SocialMgr.getInstance().mOwnScore;
                    if (ownScore <= 0) {
                        // The positive button runs mLsn1, which opens the reward ad screen; the
                        // sheet is dismissed and return skips saveAnim.
                        new AlertDialog.Builder(mContext).setMessage("下载视频需消耗一个金币，您的金币不足，观看一个广告视频可以获得5个金币，是否观看立即广告视频")
                                .setPositiveButton("立即观看", mLsn1).setNegativeButton("取消", null).show();
                        dismiss();
                        return;
                    }
                    AnimLikeMgr.getInst().saveAnim(curAnimitem, mContext);
                    dismiss();
                } else {
                    int score = ModMgr.getUserMgr().getUserItem().score;
                    if (score <= 0) {
                        new AlertDialog.Builder(mContext).setMessage("下载视频需消耗一个金币，您的金币不足，观看一个广告视频可以获得5个金币，是否观看立即广告视频")
                                .setPositiveButton("立即观看", mLsn1).setNegativeButton("取消", null).show();
                        dismiss();
                        return;
                    }
                    AnimLikeMgr.getInst().saveAnim(curAnimitem, mContext);
                    dismiss();
                }
            } else if (v.getId() == R.id.cancelpanel) {
                dismiss();
            } else if (v.getId() == R.id.reportpanel) {
                ReportMgr.getInst().reportAnim(curAnimitem, mContext);
                dismiss();
            } else if (v.getId() == R.id.hotcommentpanel) {
                TextView text = (TextView) findViewById(R.id.hotcomment_tv);
                // Reads the current caption state, flips it, and writes a label that offers the
                // opposite action.
                boolean bshow = AnimHotCommentMgr.getInstance().isShowHotComment();
                if (bshow) {
                    AnimHotCommentMgr.getInstance().showHotComment(false);
                    text.setText("打开视频评论");
                } else {
                    AnimHotCommentMgr.getInstance().showHotComment(true);
                    text.setText("关闭视频评论");
                }
            } else if (v.getId() == R.id.playbackgroundpanel) {
                TextView text = (TextView) findViewById(R.id.playbackground);
                // brun is the state before the flip. For example, if brun is true, playback is now
                // off, so the label offers turning background playback back on.
                boolean brun = VideoControl.getInstance().isPlayBackgroud();
                VideoControl.getInstance().setPlayBackgroud(!brun);
                if (brun) {
                    text.setText("后台播放");
                } else {
                    text.setText("关闭后台播放");
                }
            } else if (v.getId() == R.id.tagsetpanel) {
                // The item travels as a Serializable inside a nested Bundle, and both levels use
                // the key "anim"; AnimTagActivity.onCreate reads those same two keys.
                Intent intent = new Intent(mContext, AnimTagActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("anim", curAnimitem);
                intent.putExtra("anim", bundle);
                mContext.startActivity(intent);
                dismiss();
            } else if(v.getId() == R.id.wallpaperpanel) {
                if(moreDelegate != null) {
                    moreDelegate.setWallpaper();
                }
                dismiss();
            }
        }
    };
    /**
     * Positive action of the insufficient-coin prompt; it opens the reward ad through LocalADMgr
     * using the owning activity.
     */
    DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            LocalADMgr.getInstance().showRewardAdActivity(mContext);
        }
    };

    /**
     * Stores the target video and delegate. It must run before the user taps save, report or tag,
     * or those branches get a null curAnimitem.
     */
    public void setAnim(VideoItem item, MoreDelegate delegate) {
        curAnimitem = item;
        moreDelegate = delegate;
    }

    @Override
    public void show() {
        // Sets the enter/exit animation style on the window before the base show, and dismiss does
        // the same before closing.
        window = getWindow();
        window.setWindowAnimations(com.zenbedor.yourking.R.style.dialogWindowAnim);
        super.show();
    }

    @Override
    public void dismiss() {
        window = getWindow();
        window.setWindowAnimations(com.zenbedor.yourking.R.style.dialogWindowAnim);
        super.dismiss();
    }

    public AnimMoreDialog(Activity context) {
        this(context, com.zenbedor.yourking.R.style.action_dialog_fullscreen);
    }

    public AnimMoreDialog(Activity context, int theme) {
        super(context, theme);
        this.mContext = context;
        // Runs during construction, so the toggle labels reflect state at creation time, not at
        // each show.
        initDialog();
    }

    private void initDialog() {
        setContentView(com.zenbedor.yourking.R.layout.anim_more_dialog);
        setCanceledOnTouchOutside(true);
        Window win = getWindow();

        // Full width, wrap-content height and bottom gravity together make the dialog sit as a
        // sheet along the bottom edge.
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        win.setAttributes(lp);
        TextView text = (TextView)findViewById(R.id.hotcomment_tv);
        boolean bshow = AnimHotCommentMgr.getInstance().isShowHotComment();
        if(bshow){
            text.setText("关闭评论字幕");
        }else{
            text.setText("打开评论字幕");
        }
        TextView ivBgControl = (TextView)findViewById(R.id.playbackground);
        boolean brun = VideoControl.getInstance().isPlayBackgroud();
        if(brun){
            ivBgControl.setText("关闭后台播放");
        } else {
            ivBgControl.setText("后台播放");
        }

        findViewById(R.id.cancelpanel).setOnClickListener(clickListener);
        findViewById(R.id.savepanel).setOnClickListener(clickListener);
        findViewById(R.id.reportpanel).setOnClickListener(clickListener);
        findViewById(R.id.hotcommentpanel).setOnClickListener(clickListener);
        findViewById(R.id.playbackgroundpanel).setOnClickListener(clickListener);
        // The tag panel starts hidden (GONE), though its listener is still attached.
        View tagSetPanel = findViewById(R.id.tagsetpanel);
        tagSetPanel.setVisibility(View.GONE);
        tagSetPanel.setOnClickListener(clickListener);
        findViewById(R.id.wallpaperpanel).setOnClickListener(clickListener);

    }

}
