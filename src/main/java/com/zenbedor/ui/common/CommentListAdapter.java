/*
 * Backs a comment list for one picture, video or music item: it holds the regular comments, with
 * feed-ad entries mixed in by LocalADMgr, and a separate hot list, and maps list positions onto
 * them. Regular rows show m_listInfo in reverse stored order, then the hot comments follow in
 * stored order, and ad entries get their own row type drawn by getAdView. Shared click listeners
 * find their CommentInfo in the tag of the tapped view, so each bind must retag the recycled row's
 * views. setPic, setVideo or setMusic must run before rows are drawn, and setTotalNum before
 * addItemLast or addItemTop, because binding and floor numbering read those fields.
 */
package com.zenbedor.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.CommonItem;
import com.zenbedor.base.bean.FeedPic;
import com.zenbedor.base.bean.FollowItem;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.comic.CommentLikeMgr;
import com.zenbedor.ui.cp.ConfigConstants;
import com.zenbedor.ui.cp.InstrumentedDraweeView;
import com.zenbedor.ui.cp.PerfListener;
import com.zenbedor.ui.social.CommentMoreDialog;
import com.zenbedor.ui.social.FeedImageBrowserDialog;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.video.PlayAnimActivity;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.App;
import com.zenbedor.yourking.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {
    /**
     * View id given to the drawee view added to each comment row in getView, so a recycled row can
     * find it again with findViewById.
     */
    final int TAG_DRAWEE_V = 1000;
    /**
     * Regular comments in stored order, plus ad entries (those with a non-null feedad). Rows show
     * this list reversed.
     */
    private LinkedList<CommentInfo> m_listInfo;
    /**
     * Hot comments, shown after every regular row in stored order, each labelled as a top floor.
     */
    private LinkedList<CommentInfo> m_hotlistInfo;
    Activity mContext;
    CommentMoreDialog.commentdelegate delegate;
    /**
     * Item whose comments are shown; its type field picks the cast used everywhere: 1 PicItem, 2
     * VideoItem, 3 MusicItem.
     */
    FollowItem contentitem;
    /**
     * Total comment count. setCommentIndex numbers floors down from it, and getView sets no floor
     * label while it is 0.
     */
    int totalnum;
    /**
     * True while a delete request is outstanding, so a second delete is refused until the result
     * callback clears it.
     */
    boolean bdeleting;
    ImageWorker m_imgWorker;
    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }


    /**
     * Hands the container back unchanged, so type 6 ads keep the ad layout with nothing bound
     * here.
     */
    View renderJuheAd(final FeedAD ad, ViewGroup view) {

        return view;

    }

    /**
     * Long press on a comment's content panel opens the more dialog. Returning false leaves the
     * long press unconsumed.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            CommentInfo commentInfo = (CommentInfo) v.getTag();
            showCommentMoreDialog(commentInfo);
            return false;
        }
    };

    /**
     * One listener shared by every row. It branches on the view id and reads the CommentInfo that
     * getView or getAdView stored as that view's tag.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.userpic) {
                // 用户头像点击事件
                CommentInfo commentInfo = (CommentInfo) v.getTag();
                // Ad entries have no author, so a tap on their avatar does nothing.
                if (commentInfo.feedad != null) {
                    return;
                }
                UserItem user = new UserItem();
                // A uid that does not parse becomes 0.
                user.id = StringUtils.String2Int(commentInfo.uid, 0);
                user.upic = commentInfo.userface;
                user.name = commentInfo.username;
                SocialMgr.getInstance().showUserActivity(user);

            } else if (v.getId() == R.id.replyview) {
                CommentInfo commentInfo = (CommentInfo) v.getTag();
                if (delegate != null)
                    delegate.replyComment(commentInfo);
            } else if (v.getId() == R.id.likeview) {
                CommentInfo comment = (CommentInfo) v.getTag();
                // A tap on your own comment's like button is ignored without any message.
                if (ModMgr.getUserMgr().getUserID() == StringUtils.String2Int(
                        comment.uid, 0))
                    return;
                else {
                    // Each content type has its own liked check and like call. After the call the
                    // count is raised locally and the list redraws, so the row switches to the
                    // liked style at once.
                    if (contentitem.type == 1) {
                        if (CommentLikeMgr.getInst().isPicCommentLiked(
                                comment.rid)) {
                            BaseToast.show("您已点过赞");
                            return;
                        }
                        CommentLikeMgr.getInst().postPicCommentLike(comment,
                                ((PicItem) contentitem).id);
                        comment.favnum++;
                        notifyDataSetChanged();
                    } else if (contentitem.type == 2) {
                        if (CommentLikeMgr.getInst().isAnimCommentLiked(
                                comment.rid)) {
                            BaseToast.show("您已点过赞");
                            return;
                        }
                        CommentLikeMgr.getInst().postAnimCommentLike(comment,
                                ((VideoItem) contentitem).id);
                        comment.favnum++;
                        notifyDataSetChanged();
                    } else if (contentitem.type == 3) {
                        if (CommentLikeMgr.getInst().isMusicCommentLiked(
                                comment.rid)) {
                            BaseToast.show("您已点过赞");
                            return;
                        }
                        CommentLikeMgr.getInst().postMusicCommentLike(comment,
                                ((MusicItem) contentitem).id);
                        comment.favnum++;
                        notifyDataSetChanged();
                    }
                }
            } else if (v.getId() == R.id.videocomment) {

                CommentInfo comment = (CommentInfo) v.getTag();
                // A video attachment opens the player. The video goes under key "anim" inside a
                // bundle that is itself stored under "anim".
                if (comment != null && comment.othervideo != null) {
                    Intent intent = new Intent(v.getContext(),
                            PlayAnimActivity.class);
                    Bundle bundle = new Bundle(1);
                    bundle.putSerializable("anim", comment.othervideo);
                    bundle.putSerializable("source", "");
                    intent.putExtra("anim", bundle);
                    mContext.startActivity(intent);
                }
                // A picture attachment opens the image browser with a one-item list built from the
                // comment's picture, starting at index 0.
                if (comment != null && comment.otherpic != null) {
                    ArrayList<FeedPic> list = new ArrayList<FeedPic>();
                    FeedPic pic = new FeedPic();
                    pic.id = comment.otherpic.id;
                    pic.thumb = comment.otherpic.thumb;
                    pic.url = comment.otherpic.url;
                    list.add(pic);
                    FeedImageBrowserDialog dialog = new FeedImageBrowserDialog(
                            v.getContext());
                    dialog.setImageList(list, 0);
                    dialog.show();
                }
            } else if (v.getId() == R.id.closead) {
                // Close button on an ad row: getAdView tagged it with the ad entry, which is
                // removed from the list.
                CommentInfo comemntInfo = (CommentInfo) v.getTag();
                m_listInfo.remove(comemntInfo);
                notifyDataSetChanged();
            }
        }

    };

    /**
     * Callbacks given to CommentMoreDialog. Reply is passed on to the outer delegate; delete asks
     * CommentLikeMgr to remove the comment and drops the row once the result is true.
     */
    CommentMoreDialog.commentdelegate commdelegate = new CommentMoreDialog.commentdelegate() {

        @Override
        public void replyComment(CommentInfo commentInfo) {
            if (delegate != null)
                delegate.replyComment(commentInfo);

        }

        @Override
        public void deleteComment(final CommentInfo commentInfo) {
            // Only one delete at a time. Each result callback clears bdeleting, on success or
            // failure, before it removes the row.
            if (bdeleting) {
                BaseToast.show("正在删除,请稍后");
                return;
            }
            bdeleting = true;
            if (contentitem.type == 1) {
                // The category string "pic", "anim" or "music" goes with the content id, chosen by
                // contentitem.type as elsewhere.
                CommentLikeMgr.getInst()
                        .deleteComment(commentInfo, "pic",
                                ((PicItem) contentitem).id,
                                new ResultDelegate() {

                                    @Override
                                    public void onResult(boolean result) {
                                        bdeleting = false;
                                        if (result)
                                            RemoveItem(commentInfo);
                                    }

                                });
            } else if (contentitem.type == 2) {
                CommentLikeMgr.getInst()
                        .deleteComment(commentInfo, "anim",
                                ((VideoItem) contentitem).id,
                                new ResultDelegate() {

                                    @Override
                                    public void onResult(boolean result) {
                                        bdeleting = false;
                                        if (result)
                                            RemoveItem(commentInfo);
                                    }

                                });
            } else if (contentitem.type == 3) {
                CommentLikeMgr.getInst()
                        .deleteComment(commentInfo, "music",
                                ((MusicItem) contentitem).id,
                                new ResultDelegate() {

                                    @Override
                                    public void onResult(boolean result) {
                                        bdeleting = false;
                                        if (result)
                                            RemoveItem(commentInfo);
                                    }

                                });
            }
        }

    };

    /**
     * One of these three setters must run before rows are drawn or the dialog opens, since those
     * paths read contentitem.type and cast to match.
     */
    public void setPic(PicItem item) {
        contentitem = item;
    }

    public void setVideo(VideoItem item) {
        contentitem = item;
    }

    public void setMusic(MusicItem item) {
        contentitem = item;
    }

    /**
     * Call before addItemLast or addItemTop, because setCommentIndex reads this count when it
     * numbers floors.
     */
    public void setTotalNum(int num) {
        totalnum = num;
    }

    /**
     * One listener shared by the instrumentation of every attachment drawee view.
     */
    private final PerfListener mPerfListener = new PerfListener();

    /**
     * Builds the attachment drawee view from the shared hierarchy. If the constructor throws
     * NullPointerException, it initializes Fresco with the app's pipeline config and builds once
     * more outside the try, so a second failure propagates.
     */
    protected InstrumentedDraweeView createView() {
        GenericDraweeHierarchy hierarchy = ConfigConstants.getGenericDraweeHierarchy(mContext);
        InstrumentedDraweeView view = null;
        try {
            view = new InstrumentedDraweeView(mContext, hierarchy);
        } catch (NullPointerException e) {
            Fresco.initialize(App.getInstance(), ConfigConstants.getImagePipelineConfig(App.getInstance()));
            view = null;
        }
        if (view == null) {
            view = new InstrumentedDraweeView(mContext, hierarchy);
        }
        return view;
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {
        // Ad entries go to their own layout and binding.
        if (getItemViewType(arg0) == 1) {
            return getAdView(arg0, arg1, arg2);
        }

        View view = arg1;
        // Only a newly inflated row caches its children in a ViewHolder, attaches the shared
        // listeners and adds the drawee view to photopanel. A recycled row reuses all of that.
        if (view == null) {
            LayoutInflater inflate = LayoutInflater.from(arg2.getContext());
            view = inflate.inflate(R.layout.piccomment_list_item, null);

            ViewHolder holder = new ViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.userpic);
            holder.imageView.setOnClickListener(clickListener);
            holder.contentView = (TextView) view.findViewById(R.id.contentview);
            holder.userView = (TextView) view.findViewById(R.id.username);
            holder.likeView = (TextView) view.findViewById(R.id.likeview);
            holder.likeView.setOnClickListener(clickListener);
            holder.replyView = (View) view.findViewById(R.id.replyview);
            holder.replyView.setOnClickListener(clickListener);
            holder.replycontent = (TextView) view.findViewById(R.id.replycontent);
            holder.indexView = (TextView) view.findViewById(R.id.indextip);
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.photopanel);
            InstrumentedDraweeView view1 = createView();
            view1.setId(TAG_DRAWEE_V);
            layout.addView(view1);
            view.setTag(holder);

        }
        TextView emptyview = (TextView) view.findViewById(R.id.empty_text);
        View commentlayer = (View) view.findViewById(R.id.comment_layer);
        // getCount returns 1 when there are no regular comments, so this one placeholder row
        // stands for the empty list even when hot comments exist.
        if (m_listInfo.size() == 0) {
            emptyview.setVisibility(View.VISIBLE);
            commentlayer.setVisibility(View.GONE);
        } else {
            CommentInfo commentinfo = null;
            boolean bhot = false;
            boolean bfirst = false;
            // Positions at or past n fall in the hot list. Index 0 is flagged so the separator
            // appears above the first hot row.
            if (m_listInfo.size() <= arg0) {
                int index = arg0 - m_listInfo.size();
                commentinfo = m_hotlistInfo.get(index);
                bhot = true;
                if (index == 0)
                    bfirst = true;
            } else {
                // Reverse index into m_listInfo, whatever the variable's name.
                int hotindex = m_listInfo.size() - arg0 - 1;
                commentinfo = m_listInfo.get(hotindex);
            }

            // INVISIBLE hides the empty text but keeps its space in the layout.
            emptyview.setVisibility(View.INVISIBLE);
            commentlayer.setVisibility(View.VISIBLE);
            ViewHolder holder = (ViewHolder) view.getTag();

            holder.userView.setText(commentinfo.username);

            holder.contentView.setTag(commentinfo);
            TextView userlz = (TextView) view.findViewById(R.id.userlz);

            // Owner of the content, read per type. The userlz view shows only when the commenter's
            // uid equals it.
            int contentUserid = 0;
            if (contentitem.type == 1) {
                PicItem pic = (PicItem) contentitem;
                contentUserid = pic.userid;
            } else if (contentitem.type == 2) {
                VideoItem pic = (VideoItem) contentitem;
                contentUserid = pic.uid;
            } else if (contentitem.type == 3) {
                MusicItem music = (MusicItem) contentitem;
                contentUserid = music.uid;
            }
            if (contentitem != null
                    && StringUtils.String2Int(commentinfo.uid, 0) == contentUserid)
                userlz.setVisibility(View.VISIBLE);
            else
                userlz.setVisibility(View.GONE);

            // A non-zero replyid marks an answer to another comment, quoted as "name 说：text".
            if (commentinfo.replyid != 0) {
                holder.replycontent.setVisibility(View.VISIBLE);
                String replyRole = commentinfo.replyusername;
                String replyText = commentinfo.replycontent;
                String replyStr = replyRole + " 说：" + replyText;
                holder.replycontent.setText(replyStr);
            } else {
                holder.replycontent.setVisibility(View.GONE);
            }
            // Every bind tags the attachment view again because rows are recycled and the click
            // listener reads the tag.
            View videoView = view.findViewById(R.id.videocomment);
            videoView.setOnClickListener(clickListener);
            videoView.setTag(commentinfo);
            // A picture attachment wins when both are set. Both cases load a 100dp square
            // thumbnail; the play tip is hidden for pictures and shown for videos.
            if (commentinfo.otherpic != null) {
                videoView.setVisibility(View.VISIBLE);
                InstrumentedDraweeView userpiv = (InstrumentedDraweeView) view
                        .findViewById(TAG_DRAWEE_V);
                String library_pic = commentinfo.otherpic.thumb;
                userpiv.initInstrumentation(library_pic, mPerfListener);
                ViewGroup.LayoutParams layout = userpiv.getLayoutParams();
                int height = ScreenUtility.dip2px(100);
                // Layout params are replaced only when missing or not already 100dp square, so
                // rebinding a recycled row does not set them again each time.
                if (layout == null || layout.height != height || layout.width != height) {
                    userpiv.setLayoutParams(new RelativeLayout.LayoutParams(height, height));
                }
                userpiv.setController(ConfigConstants.getDraweeController(ConfigConstants.getImageRequest(userpiv, library_pic), userpiv));
                videoView.findViewById(R.id.playtip).setVisibility(View.INVISIBLE);
            } else if (commentinfo.othervideo != null) {
                videoView.setVisibility(View.VISIBLE);
                InstrumentedDraweeView userpiv = (InstrumentedDraweeView) view
                        .findViewById(TAG_DRAWEE_V);
                String library_pic = commentinfo.othervideo.thumb;
                userpiv.initInstrumentation(library_pic, mPerfListener);
                ViewGroup.LayoutParams layout = userpiv.getLayoutParams();
                int height = ScreenUtility.dip2px(100);
                if (layout == null || layout.height != height || layout.width != height) {
                    userpiv.setLayoutParams(new RelativeLayout.LayoutParams(height, height));
                }
                userpiv.setController(ConfigConstants.getDraweeController(ConfigConstants.getImageRequest(userpiv, library_pic), userpiv));
                videoView.findViewById(R.id.playtip).setVisibility(
                        View.VISIBLE);
            } else
                videoView.setVisibility(View.GONE);
            // Admin users see the uid after the name, such as "name_42".
            if (ModMgr.getUserMgr().getAdminType() > 0) {
                holder.userView.setText(commentinfo.username + "_"
                        + commentinfo.uid);
            }
            holder.contentView.setText(commentinfo.content);

            View contentview = view.findViewById(R.id.contentpanel);
            contentview.setOnLongClickListener(longClickListener);
            contentview.setTag(commentinfo);

            // Liked state is checked per content type. Liked comments get the like_select icon and
            // red text; the rest get the like icon and dark grey text.
            if ((contentitem.type == 1 && CommentLikeMgr
                    .getInst().isPicCommentLiked(commentinfo.rid))
                    || (contentitem.type == 2 && CommentLikeMgr
                    .getInst().isAnimCommentLiked(commentinfo.rid))
                    || (contentitem.type == 3 && CommentLikeMgr
                    .getInst().isMusicCommentLiked(commentinfo.rid))) {
                Drawable drawable = arg2.getContext().getResources()
                        .getDrawable(R.drawable.like_select);
                // setCompoundDrawables draws nothing without bounds, so they are set to the
                // drawable's minimum size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                holder.likeView.setTextColor(0xffb70000);
                holder.likeView.setCompoundDrawables(drawable, null, null, null);
            } else {
                Drawable drawable = arg2.getContext().getResources()
                        .getDrawable(R.drawable.like);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                holder.likeView.setTextColor(0xff212121);
                holder.likeView.setCompoundDrawables(drawable, null, null, null);
            }
            holder.imageView.setTag(commentinfo);
            // Zero likes show no number; otherwise a leading space keeps it off the icon, so 12
            // shows as " 12".
            if (commentinfo.favnum == 0)
                holder.likeView.setText("");
            else
                holder.likeView.setText(" " + commentinfo.favnum);
            holder.likeView.setTag(commentinfo);
            holder.replyView.setTag(commentinfo);

            // The separator is hidden on every bind and shown only above the first hot row,
            // because rows are recycled.
            View sepline = view.findViewById(R.id.sepline);
            sepline.setVisibility(View.GONE);
            if (bhot) {
                holder.indexView.setText("顶楼");
                holder.indexView.setTextColor(0xff4ba7f6);
                if (bfirst)
                    sepline.setVisibility(View.VISIBLE);
            } else {
                // Floor labels come from setCommentIndex, for example "49楼".
                if (totalnum != 0) {
                    holder.indexView.setText(commentinfo.index + "楼");
                }
                holder.indexView.setTextColor(0xff666666);
            }

            // The avatar loads through the image worker set up in the constructor.
            m_imgWorker
                    .loadImage("", commentinfo.userface, holder.imageView);

        }

        return view;
    }

    @Override
    public int getItemViewType(int i) {
        if (m_listInfo.size() <= i)
            return 0;
        // m_listInfo is shown in reverse order
        int hotindex = m_listInfo.size() - i - 1;
        CommentInfo commentInfo = m_listInfo.get(hotindex);
        if (commentInfo.feedad != null)
            return 1;
        else
            return 0;
    }

    /**
     * Child views looked up once and stored as the row's tag, so a rebind skips findViewById for
     * them.
     */
    class ViewHolder {
        ImageView imageView;
        TextView contentView;
        TextView userView;
        TextView replycontent;
        TextView likeView;
        TextView indexView;
        View replyView;
        ImageView picView;
    }

    /**
     * Both lists start empty. Avatars and ad images load through a 100x100 image worker with a
     * loading placeholder. dlg may be null, and every use checks it.
     */
    public CommentListAdapter(Activity context,
                              CommentMoreDialog.commentdelegate dlg) {
        mContext = context;
        m_listInfo = new LinkedList<CommentInfo>();
        m_hotlistInfo = new LinkedList<CommentInfo>();
        m_imgWorker = new ImageWorker(context, 100, 100);
        m_imgWorker.setLoadingImage(R.drawable.imageloading);
        delegate = dlg;
    }

    /**
     * The dialog always opens, with a category string picked by contentitem.type. Its delete
     * button stays only when the logged-in user owns the content or the comment, or when the admin
     * type is 2.
     */
    void showCommentMoreDialog(CommentInfo comment) {
        CommentMoreDialog dialog = new CommentMoreDialog(mContext);
        int userid = ModMgr.getUserMgr().getUserID();
        int contentUserid = 0;
        if (contentitem.type == 1) {
            PicItem pic = (PicItem) contentitem;
            contentUserid = pic.userid;
            dialog.setComment("pic", comment, commdelegate);
        } else if (contentitem.type == 2) {
            VideoItem pic = (VideoItem) contentitem;
            contentUserid = pic.uid;
            dialog.setComment("anim", comment, commdelegate);
        } else if (contentitem.type == 3) {
            MusicItem music = (MusicItem) contentitem;
            contentUserid = music.uid;
            dialog.setComment("music", comment, commdelegate);
        }

        if (ModMgr.getUserMgr().isLogin()
                && (contentUserid == userid || StringUtils.String2Int(
                comment.uid, 0) == userid)) {
            dialog.show();
        } else if (ModMgr.getUserMgr().getAdminType() == 2) {
            dialog.show();
        } else {
            dialog.hidedeletebtn();
            dialog.show();
        }
    }

    /**
     * With comment ads on, it strips every ad entry, removes the comment, and then inserts ads
     * again at the configured interval, so their spacing is worked out over the shorter list.
     * Iterator.remove deletes during the loop without a ConcurrentModificationException.
     */
    void RemoveItem(CommentInfo comment) {
        if (LocalADMgr.getInstance().shouldShowCommentAD()) {
            for (Iterator<CommentInfo> it = m_listInfo.iterator(); it.hasNext(); ) {
                CommentInfo info = it.next();
                if (info.feedad != null)
                    it.remove();
            }
            m_listInfo.remove(comment);

            // Checked a second time before ads are inserted again.
            if (LocalADMgr.getInstance().shouldShowCommentAD())
                LocalADMgr.getInstance().addFeedToCommentList(m_listInfo,
                        CommentInfo.class,
                        LocalADMgr.getInstance().getCommentAdInter());
            notifyDataSetChanged();
        } else {
            m_listInfo.remove(comment);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // One row for the empty message when there are no regular comments.
        if (m_listInfo.size() == 0)
            return 1;
        return m_listInfo.size() + m_hotlistInfo.size();
    }

    @Override
    public Object getItem(int index) {
        // Indexes m_listInfo directly, not through the reversed mapping getView uses.
        return m_listInfo.get(index);
    }

    /**
     * Appends the page, inserts ads if enabled, then renumbers floors. It does not call
     * notifyDataSetChanged itself.
     */
    public void addItemLast(List<CommentInfo> listInfo) {
        m_listInfo.addAll(listInfo);
        if (LocalADMgr.getInstance().shouldShowCommentAD())
            LocalADMgr.getInstance().addFeedToCommentList(m_listInfo,
                    CommentInfo.class,
                    LocalADMgr.getInstance().getCommentAdInter());
        setCommentIndex();
    }

    /**
     * Numbers regular entries down from totalnum, with ads taking no number. Example: totalnum 50
     * and list [c, ad, c, c] give 50, then no number, then 50-2+1=49, then 50-3+1=48.
     */
    void setCommentIndex() {
        int adnum = 0;
        for (int i = 0; i < m_listInfo.size(); i++) {
            CommentInfo info = m_listInfo.get(i);
            if (info.feedad != null) {
                adnum++;
            } else
                info.index = totalnum - i + adnum;

        }
    }

    /**
     * Replaces all regular entries, ads included, with the new page and the ads LocalADMgr inserts
     * into it.
     */
    public void addItemTop(List<CommentInfo> listInfo) {
        m_listInfo.clear();
        addItemLast(listInfo);
    }

    /**
     * Replaces the hot list without notifying the view.
     */
    public void addItemHot(List<CommentInfo> listInfo) {
        m_hotlistInfo.clear();
        m_hotlistInfo.addAll(listInfo);
    }

    public void clearItem() {
        m_listInfo.clear();
        m_hotlistInfo.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live list itself, ad entries included, so changes to it change the rows.
     */
    public List<CommentInfo> getList() {
        return m_listInfo;
    }

    /**
     * The view type keeps convertView here always of the ad layout. The piclist height is set only
     * when a row is first inflated and the screen width is known.
     */
    View getAdView(int arg0, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflate = LayoutInflater.from(parent.getContext());
            convertView = inflate.inflate(R.layout.comment_ad_list_item, null);
            if (DeviceInfo.WIDTH != 0) {

                View view = convertView.findViewById(R.id.piclist);
                // Worked example at density 3, with WIDTH 1080, 75dp = 225px and 10dp = 30px:
                // 855/3=285, 285*2=570, 570/3=190, 190+30=220. Integer division truncates at each
                // step.
                int height = (DeviceInfo.WIDTH - ScreenUtility.dip2px(75))
                        / 3 * 2 / 3 + ScreenUtility.dip2px(10);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
                        .getLayoutParams();
                params.height = height;
                view.setLayoutParams(params);
            }

        }
        // Same reversed index as getView.
        int hotindex = m_listInfo.size() - arg0 - 1;
        CommentInfo commentInfo = m_listInfo.get(hotindex);
        // A non-ad entry gets the row back unbound.
        if (commentInfo.feedad == null)
            return convertView;
        final FeedAD item = (FeedAD) commentInfo.feedad;

        if (item.getADType() == 6) {
            return renderJuheAd(item, (ViewGroup) convertView);
        }

        // The close button is tagged with the entry so clickListener can remove it.
        View closeview = convertView.findViewById(R.id.closead);

        closeview.setOnClickListener(clickListener);
        closeview.setTag(commentInfo);

        // The icon and title ids come from another library's R class, not this app's.
        ImageView imageview = (ImageView) convertView
                .findViewById(com.alipay.sdk.R.id.icon);
        TextView titleText = (TextView) convertView
                .findViewById(com.alipay.sdk.R.id.title);
        TextView descText = (TextView) convertView
                .findViewById(R.id.contentview);
        imageview.setTag(item.getIconUrl());

        m_imgWorker.loadImage("", item.getIconUrl(), imageview);

        titleText.setText(item.getTitle());
        descText.setText(item.getDesc());
        final ViewGroup adcontatiner = (ViewGroup) convertView;
        View clickview = convertView.findViewById(R.id.clickview);
        // The ad is marked as shown from the comment feed before onShow gets the container and
        // click view.
        item.source = UmengEventTracker.FEEDCOMMENT;
        item.onShow(adcontatiner, clickview);
        // Types 1 and 2 use one large image, and a tap on the container goes through onadclick
        // with the entry as its tag. For type 3 the image mode picks the layout: 2 or 3 single, 4
        // three-image group, 5 video, others single.
        if (item.getADType() == 1 || item.getADType() == 2) {
            setSingleImageAdView(item, adcontatiner);
            adcontatiner.setOnClickListener(onadclick);
            adcontatiner.setTag(commentInfo);
        } else if (item.getADType() == 3) {
            int mode = item.getImageMode();
            if (mode == 2 || mode == 3)
                setSingleImageAdView(item, adcontatiner);
            else if (mode == 4) {
                setImageGroupAdView(item, adcontatiner);
            } else if (mode == 5) {
                setVideoAdView(item, adcontatiner);
            } else
                setSingleImageAdView(item, adcontatiner);
        }
        return convertView;
    }

    /**
     * Forwards a tap to LocalADMgr only when the tag is a CommonItem that carries a feedad.
     */
    View.OnClickListener onadclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object item = v.getTag();
            if (item != null && item instanceof CommonItem) {
                CommonItem commitem = (CommonItem) v.getTag();
                if (commitem.feedad != null)
                    LocalADMgr.getInstance().doADClick(commitem, v);
            }
        }
    };

    /**
     * Each of these three layout helpers shows one of picview, piclist and videopanel, hides the
     * others, and empties videopanel so a recycled row drops an earlier ad's video view.
     */
    void setSingleImageAdView(FeedAD info, ViewGroup parent) {
        View picView = parent.findViewById(R.id.picview);
        View pictureList = parent.findViewById(R.id.piclist);
        ViewGroup videoPanel = (ViewGroup) parent
                .findViewById(R.id.videopanel);
        picView.setVisibility(View.VISIBLE);
        pictureList.setVisibility(View.GONE);
        videoPanel.setVisibility(View.GONE);
        videoPanel.removeAllViews();
        picView.setTag(info.getImgUrl());
        m_imgWorker.loadImage("", info.getImgUrl(), (ImageView) picView);
        return;
    }

    void setImageGroupAdView(FeedAD info, ViewGroup parent) {
        View picView = parent.findViewById(R.id.picview);
        ViewGroup pictureList = (ViewGroup) parent.findViewById(R.id.piclist);
        ViewGroup videoPanel = (ViewGroup) parent
                .findViewById(R.id.videopanel);
        picView.setVisibility(View.GONE);
        pictureList.setVisibility(View.VISIBLE);
        videoPanel.setVisibility(View.GONE);
        videoPanel.removeAllViews();

        ImageView pic1 = (ImageView) pictureList.findViewById(R.id.picview1);
        ImageView pic2 = (ImageView) pictureList.findViewById(R.id.picview2);
        ImageView pic3 = (ImageView) pictureList.findViewById(R.id.picview3);

        ArrayList<String> imglist = info.getImgUrls();
        // With fewer than three URLs the group shows without any new images.
        if (imglist.size() < 3)
            return;
        pic1.setTag(imglist.get(0));
        m_imgWorker.loadImage("", imglist.get(0), pic1);
        pic2.setTag(imglist.get(1));
        m_imgWorker.loadImage("", imglist.get(1), pic2);
        pic3.setTag(imglist.get(2));
        m_imgWorker.loadImage("", imglist.get(2), pic3);
        return;
    }

    /**
     * Video ads get a 16:9 box as wide as the screen minus 75dp, or 200dp while the width is
     * unknown. Example: WIDTH 1080 at density 3 gives 855 wide and 855*9/16 = 480 high.
     */
    void setVideoAdView(FeedAD info, ViewGroup parent) {
        View picView = parent.findViewById(R.id.picview);
        View picList = parent.findViewById(R.id.piclist);
        ViewGroup videoPanel = (ViewGroup) parent
                .findViewById(R.id.videopanel);
        picView.setVisibility(View.GONE);
        picList.setVisibility(View.GONE);
        videoPanel.setVisibility(View.VISIBLE);
        videoPanel.removeAllViews();

        View videoView = info.getAdView();
        // With no ad view the panel stays visible but empty.
        if (videoView != null) {
            int width = ScreenUtility.dip2px(200);
            if (DeviceInfo.WIDTH > 0) {
                width = DeviceInfo.WIDTH - ScreenUtility.dip2px(75);
            }
            int height = width * 9 / 16;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    width, height);
            videoView.setLayoutParams(params);
            videoPanel.addView(videoView);
        }
        return;
    }
}
