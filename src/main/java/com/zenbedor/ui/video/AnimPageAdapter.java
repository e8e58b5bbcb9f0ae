/*
 * Adapts a paged video feed for a RecyclerView. Rows are VideoItems, and a row whose feedad is
 * non-null is an inline ad. addItemLast appends to vecAnim and records in adstartpos where the
 * batch began; when the user reaches the page just after that index, selectPage splices full-video
 * ads into the list. selectPage and clearPreAd also remove ad rows two or more pages behind the
 * current page. Each bind goes through renderItem, which fills either the ad panel
 * (initAdViewAndAction) or the video cover, user, like, comment and tag views. The first bind of
 * row 0 also gives that holder to VideoControl and starts playback.
 */
package com.zenbedor.ui.video;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class AnimPageAdapter extends RecyclerView.Adapter<AnimPageAdapter.ViewHolder> {
    Activity activity;
    ImageWorker m_imgWorker;
    /**
     * Backing list; a row position equals its index here, and ad rows are stored inline as
     * VideoItems with feedad set.
     */
    Vector<VideoItem> vecAnim = new Vector<VideoItem>();
    /**
     * Set once row 0 has started playback; resetInit clears it so the next bind of row 0 starts
     * playback again.
     */
    boolean binit = false;
    String source;
    boolean bStartScroll = false;
    /**
     * Index where the latest appended batch begins, or -1 once ads have been spliced for that
     * batch. Example: 10 items plus a new batch of 10 gives 10.
     */
    private int adstartpos = -1;

    View.OnClickListener onclick;

    public AnimPageAdapter(Activity activity1, String s, View.OnClickListener listen) {
        activity = activity1;
        m_imgWorker = new ImageWorker(activity1, 0, 0);
        source = s;
        onclick = listen;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.anim_page_item, parent, false);
        ViewHolder vholder = new ViewHolder(v);

        // All child views share the listener passed in. The holder is set as tag on the user
        // layer, video view, like, return, comment-show and double views so the listener can find
        // the row; the more, share, download, float and tag-button views get the listener without
        // a tag.
        vholder.userlayer.setOnClickListener(onclick);
        vholder.userlayer.setTag(vholder);
        vholder.mVideoView.setOnClickListener(onclick);
        vholder.mVideoView.setTag(vholder);
        vholder.morebtn.setOnClickListener(onclick);
        v.findViewById(R.id.sharebtn).setOnClickListener(onclick);
        vholder.downloadbtn.setOnClickListener(onclick);
        vholder.likebtn.setOnClickListener(onclick);
        vholder.likebtn.setTag(vholder);
        vholder.returnbtn.setOnClickListener(onclick);
        vholder.returnbtn.setTag(vholder);
        vholder.commentshowbtn.setOnClickListener(onclick);
        vholder.commentshowbtn.setTag(vholder);
        vholder.floatpanel.setOnClickListener(onclick);

        vholder.doubleview.setOnClickListener(onclick);
        vholder.tagbtnpanel.setOnClickListener(onclick);
        vholder.doubleview.setTag(vholder);

        return vholder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View rootview;
        MediaVideoView mVideoView;
        ImageView mAnimCover;

        ImageView returnbtn;
        View morebtn;
        View likebtn;
        View downloadbtn;
        View commentshowbtn;
        ImageView userpic;

        TextView username;
        TextView usercontent;
        View userlayer;
        VideoItem animitem;
        View adview;
        View doubleview;
        View floatpanel;
        HotCommentController controller;
        View tagbtnpanel;
        View tagpanel;
        TextView tagtv;
        View socialPanel;

        public ViewHolder(View v) {
            super(v);
            rootview = v;
            mVideoView = (MediaVideoView) rootview.findViewById(R.id.player_view);
            mAnimCover = (ImageView) rootview.findViewById(R.id.animcover);
            returnbtn = (ImageView) rootview.findViewById(R.id.returnbtn);
            morebtn = rootview.findViewById(R.id.morebtn);
            likebtn = rootview.findViewById(R.id.likebtn);
            downloadbtn = rootview.findViewById(R.id.downbtn);
            commentshowbtn = rootview.findViewById(R.id.commentshowbtn);
            userpic = (ImageView) rootview.findViewById(R.id.userface);

            userlayer = rootview.findViewById(R.id.userlayer);
            username = (TextView) rootview.findViewById(R.id.username);
            usercontent = (TextView) rootview.findViewById(R.id.usercontent);
            adview = rootview.findViewById(R.id.adpanel);
            doubleview = rootview.findViewById(R.id.doublepanel);
            floatpanel = rootview.findViewById(R.id.floatpanel);
            // Each row owns a HotCommentController over its float panel, built with the adapter's
            // image worker, which the inner class can reach.
            controller = new HotCommentController(floatpanel, m_imgWorker);
            tagbtnpanel = rootview.findViewById(R.id.tagbtnpanel);

            tagpanel = rootview.findViewById(R.id.tagpanel);
            tagtv = (TextView) rootview.findViewById(R.id.tagtext);

            socialPanel = rootview.findViewById(R.id.socialpanel);
        }
    }

    /**
     * Linear scan that treats two items as the same when their ids are equal.
     */
    public boolean isExistAnim(VideoItem animitem) {
        for (int i = 0; i < vecAnim.size(); ++i) {
            VideoItem item = vecAnim.get(i);
            if (item.id == animitem.id) {
                return true;
            }
        }

        return false;
    }

    /**
     * Records the first new index before appending. Example: size 20 plus 10 items gives
     * adstartpos 20. An empty list still moves adstartpos to the current size. No notify call is
     * made here.
     */
    public void addItemLast(List<VideoItem> newAnimitem) {
        adstartpos = vecAnim.size();
        vecAnim.addAll(newAnimitem);
    }

    /**
     * Replaces the content instead of prepending: the list is cleared and refilled, so adstartpos
     * becomes 0.
     */
    public void addItemTop(List<VideoItem> newAnimitem) {
        clearAll();
        addItemLast(newAnimitem);
    }

    public void updateTime() {

    }

    public void resetInit() {
        binit = false;
    }

    public void showProgress(boolean bshow) {
    }

    /**
     * Call when page `position` becomes current. It does nothing when LocalADMgr disables page
     * feed ads or when position is below 2.
     */
    public void selectPage(int position) {
        if (LocalADMgr.getInstance().showAnimPageFeedAd() == false) {
            return;
        }
        if (position < 2) {
            return;
        }
        // Starting at position-2 keeps the page just before the current one. Example: position 5
        // scans indices 3 down to 0 and removes each ad row found.
        int pos = position - 2;
        if (pos >= vecAnim.size()) {
            return;
        }
        // 清理前面广告
        for (int i = pos; i >= 0; i--) {
            VideoItem oldItem = vecAnim.get(i);
            if (oldItem.feedad != null) {
                vecAnim.remove(i);
                notifyItemRangeRemoved(i, 1);
            }
        }
        // Ads are spliced once per batch, only when the current page is the one right after
        // adstartpos. Example: adstartpos 20 triggers at position 21. Resetting to -1 stops a
        // repeat.
        if (adstartpos != -1 && adstartpos + 1 == position) {
            // Size taken before insertion; the later difference with getItemCount is the number of
            // ad rows added.
            int count = getItemCount();
            LocalADMgr.getInstance().addFullVideoAdToList(vecAnim, VideoItem.class,
                    LocalADMgr.getInstance().getAnimPageAdInter(), adstartpos);
            adstartpos = -1;
            // Items after the current page are rebound because the inserted ads shift them, and
            // the list grows by the ads.
            notifyItemRangeChanged(position + 1, count - position - 1);
            notifyItemRangeInserted(count, getItemCount() - count);
        }
    }

    /**
     * The same trailing-ad cleanup as selectPage, without the feature check or ad insertion.
     */
    public void clearPreAd(int position) {
        if (position < 2) {
            return;
        }
        int pos = position - 2;
        if (pos >= vecAnim.size()) {
            return;
        }
        // 清理前面广告
        for (int i = pos; i >= 0; i--) {
            VideoItem oldItem = vecAnim.get(i);
            if (oldItem.feedad != null) {
                vecAnim.remove(i);
                notifyItemRangeRemoved(i, 1);
            }
        }
    }

    public void clearAll() {
        vecAnim.clear();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Skips binding a position with no backing item.
        if (position >= vecAnim.size()) {
            return;
        }
        VideoItem item = vecAnim.get(position);
        renderItem(item, holder, position);
        // Only the first bind of row 0 after construction or resetInit starts playback and
        // attaches the hot-comment controller.
        if (position == 0 && !binit) {
            VideoControl.getInstance().setVideo(holder, source);
            VideoControl.getInstance().startplay();
            binit = true;
            // 显示当前的评论
            AnimHotCommentMgr.getInstance().setCurController(holder.controller, item);
        }
    }

    @Override
    public int getItemCount() {
        return vecAnim.size();
    }

    /**
     * Reads the ad from holderA.animitem, so renderItem sets that field first. It also clears the
     * videoad container, so views appended here do not pile up on a recycled holder.
     */
    private void initAdViewAndAction(ViewHolder holderA) {
        FeedAD ad = null;
        if (holderA.animitem.feedad != null) {
            ad = (FeedAD) holderA.animitem.feedad;
        }
        if (ad == null) {
            return;
        }
        ad.setActivityForDownloadApp(activity);
        ViewGroup adviewgroup = (ViewGroup) holderA.adview.findViewById(R.id.videoad);

        View adviewTmp = ad.getAdView();
        if (adviewTmp != null) {
            adviewgroup.addView(adviewTmp);
        }

        // 设置广告数据
        holderA.username.setText(ad.getTitle());
        holderA.usercontent.setText(ad.getDesc());

        m_imgWorker.loadImage("", ad.getIconUrl(), holderA.userpic);

        TextView btntext = (TextView) holderA.adview.findViewById(R.id.adbtn);
        btntext.setText(ad.getButtonText());
        btntext.setBackgroundResource(R.drawable.adbtnbk);

        TextView addes = (TextView) holderA.adview.findViewById(R.id.addes);
        addes.setText(ad.getDesc() + "  ");

        View clickpanel = holderA.adview.findViewById(R.id.clickpanel);
        // The click panel and description go in one list and the button in another; both are
        // handed to ad.onShow with the container.
        List<View> viewList = new ArrayList<View>();
        viewList.add(clickpanel);
        viewList.add(addes);

        List<View> listbtn = new ArrayList<View>();
        listbtn.add(btntext);
        ad.onShow(adviewgroup, viewList, listbtn);
    }

    void renderItem(VideoItem item, ViewHolder h, int position) {
        h.animitem = item;
        h.rootview.setTag(h);
        ViewGroup adviewgroup = (ViewGroup) h.adview.findViewById(R.id.videoad);

        // Cleared on every bind, because a holder can be recycled between ad and video rows.
        adviewgroup.removeAllViews();
        // Ad rows show the ad panel, hide download, make the tag button invisible and return
        // early. Cover, like and comment views keep whatever a previous bind set.
        if (item.feedad != null) {
            h.adview.setVisibility(View.VISIBLE);
            h.downloadbtn.setVisibility(View.GONE);
            h.tagbtnpanel.setVisibility(View.INVISIBLE);
            initAdViewAndAction(h);
            return;
        }
        // Video rows restore the visibility the ad branch may have changed.
        h.adview.setVisibility(View.INVISIBLE);
        h.likebtn.setVisibility(View.VISIBLE);
        h.downloadbtn.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(item.upic)) {
            m_imgWorker.loadImage("", item.upic, h.userpic);
        }
        if (!TextUtils.isEmpty(item.uname)) {
            h.username.setText(item.uname);
            // When the admin type is 2, the item id is appended to the user name.
            if (ModMgr.getUserMgr().getAdminType() == 2) {
                h.username.setText(item.uname + "(" + item.id + ")");
            }
        }
        h.usercontent.setText(item.description);
        m_imgWorker.loadImage("", item.thumb, h.mAnimCover);
        h.mAnimCover.setBackgroundColor(0xff00ff);
        h.mAnimCover.setVisibility(View.VISIBLE);

        ImageView ivlike = (ImageView) h.likebtn.findViewById(R.id.likestatus);
        TextView ltext = (TextView) h.likebtn.findViewById(R.id.likenum);

        // Shows prefer, or a placeholder when it is zero. If the user liked the item locally, it
        // shows prefer+1: prefer 7 shows "8", and prefer 0 shows "1".
        if (item.prefer > 0) {
            ltext.setText("" + item.prefer);
        } else {
            ltext.setText("喜欢");
        }

        if (AnimLikeMgr.getInst().isAnimLiked(item)) {
            ivlike.setImageResource(R.drawable.fav_mark_sel);
            ltext.setText("" + (item.prefer + 1));
        } else {
            ivlike.setImageResource(R.drawable.fav_markdark);
        }

        TextView commenttext = (TextView) h.commentshowbtn.findViewById(R.id.showcomment);
        if (item.commentnum == 0) {
            commenttext.setText("评论");
        } else {
            commenttext.setText("" + item.commentnum);
        }

        // A nonzero tagid shows "#title" when AnimTagMgr knows the tag, and otherwise leaves tagtv
        // as it was. Zero shows the tag button and hides the tag panel. The nonzero branch does
        // not touch tagbtnpanel visibility.
        if (item.tagid != 0) {
            h.tagpanel.setVisibility(View.VISIBLE);
            AnimTagMgr.TagItem tagitem = AnimTagMgr.getInstance().getTagItem(item.tagid);
            if (tagitem != null) {
                h.tagtv.setText("#" + tagitem.title);
            }
        } else {
            h.tagbtnpanel.setVisibility(View.VISIBLE);
            h.tagpanel.setVisibility(View.INVISIBLE);
        }
    }
}
