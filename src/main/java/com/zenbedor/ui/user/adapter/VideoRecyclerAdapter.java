/*
 * Shows a two-column grid of videos in a RecyclerView. An item carrying a feed ad is drawn as an
 * ad card; every other item becomes a video card with author, tags, time, description, comment and
 * like counts. Data lives in m_listInfo, filled through addItemLast or replaced by addItemTop, and
 * is redrawn only through refresh. refresh also serves as the AnimLikeMgr like-refresh callback,
 * because the adapter passes itself to postLike. A single click listener handles like, delete and
 * root clicks by view id, using items or positions kept in view tags. Deletes by non-admins are
 * confirmed by a dialog that reads delAnim.
 */
package com.zenbedor.ui.user.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.user.AdminMgr;
import com.zenbedor.ui.video.AnimLikeMgr;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.R;

import java.util.ArrayList;
import java.util.List;

public class VideoRecyclerAdapter extends RecyclerView.Adapter<VideoRecyclerAdapter.MyViewHolder> implements AnimLikeMgr.LikeRefreshDelegate {

    private ArrayList<VideoItem> m_listInfo = new ArrayList<>();

    OnItemClickListener onItemClickListener;
    private int NumInRow = 2;

    private Context mContext;
    /**
     * Height-to-width cap for video thumbnails: a thumbnail is never taller than 1.32 × the column
     * width.
     */
    final double whradio = 1.32;
    static final int COMIC_INTER = 5;

    public VideoRecyclerAdapter(Context context) {
        mContext = context;
        m_imgWorker = new ImageWorker(context, 200, 200);
        m_imgWorker.setLoadingImage(R.drawable.imageloading);
    }

    public void setOnItemClick(OnItemClickListener itemClickListener) {
        onItemClickListener = itemClickListener;
    }

    public Object getItemAtPosition(int pos) {
        if (pos >= 0 && pos < m_listInfo.size()) {
            return m_listInfo.get(pos);
        }
        return null;
    }

    /**
     * Feed-ad aware position mapping, delegated to LocalADMgr only while feed ads are enabled.
     */
    public int getRealPos(int pos) {
        int realpos = pos;
        if (LocalADMgr.getInstance().showAnimFeedAd()) {
            realpos = LocalADMgr.getInstance().getRealPos(m_listInfo, pos);

        }
        return realpos;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.anim_list_item, parent, false);
        MyViewHolder holder = new MyViewHolder(v);
        holder.likeView.setOnClickListener(clickListener);
        holder.delView.setOnClickListener(clickListener);
        holder.rootView.setOnClickListener(clickListener);
        // This layout has no update button, so only like, delete and root clicks are wired.
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        VideoItem item = m_listInfo.get(position);
        renderItem(item, holder, position);
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView imageView;
        ImageView userImage;
        TextView userName;
        TextView channelname;
        TextView userContent;
        TextView uploadTime;
        TextView likeView;
        TextView commentView;

        View adview;
        TextView delView;

        public MyViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            imageView = itemView.findViewById(R.id.picview);
            channelname = itemView.findViewById(R.id.channelname);
            userImage = itemView.findViewById(R.id.userface);
            userName = itemView.findViewById(R.id.username);
            userContent = itemView.findViewById(R.id.contentview);
            uploadTime = itemView.findViewById(R.id.uploadtime);
            likeView = itemView.findViewById(R.id.likeview);
            commentView = itemView.findViewById(R.id.commentview);

            adview = itemView.findViewById(R.id.ad_indicator);
            delView = itemView.findViewById(R.id.deleteview);
        }
    }

    ImageWorker m_imgWorker;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.userface) {
                // clicks on the avatar are ignored
            }
            else if (v.getId() == R.id.likeview) {
                // The adapter passes itself as the refresh delegate, so AnimLikeMgr can call back
                // into refresh.
                AnimLikeMgr.getInst().postLike((VideoItem) v.getTag(), VideoRecyclerAdapter.this);
            }
            else if (v.getId() == R.id.deleteview) {
                VideoItem p = (VideoItem) v.getTag();
                // Admin type 2 deletes at once through AdminMgr, with no dialog. Everyone else
                // confirms first.
                if (ModMgr.getUserMgr().getAdminType() == 2) {
                    AdminMgr.getInstance().deleteAnim(p, v.getContext());
                    return;
                }
                // Remembered for deleteListener. A later delete tap before confirming overwrites
                // it.
                delAnim = p;
                AlertDialog dlg = new AlertDialog.Builder(v.getContext()).setTitle("删除视频").setMessage("您确定要删除自己上传的视频？")
                        .setPositiveButton("删除", deleteListener).setNegativeButton("算了", null).show();
                dlg.setCancelable(true);
                dlg.setCanceledOnTouchOutside(true);
            } else if (v.getId() == R.id.rootview) {
                int pos =   (int) v.getTag();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, pos);
                }
            }
        }
    };

    VideoItem delAnim;
    DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            AnimLikeMgr.getInst().deleteAnim(delAnim);
        }
    };

    void renderItem(VideoItem item, MyViewHolder holder, int position) {
        holder.rootView.setTag(position);
        // Ad rows take their own path and return early, so none of the video fields below are
        // bound for them.
        if (item.feedad != null) {
            FeedAD ad = (FeedAD) item.feedad;
            holder.adview.setVisibility(View.VISIBLE);
            // The source is set before onShow, which runs on every bind of this row.
            ad.source = UmengEventTracker.ANIMLIB;
            ad.onShow(holder.rootView);
            holder.userContent.setText(ad.getDesc());
            holder.userContent.setVisibility(View.VISIBLE);
            holder.userName.setText(ad.getTitle());

            // The ad image height keeps the configured ad aspect, capped at twice the column
            // width. With sw 517 and a 1280×720 ad, 720 × 517 / 1280 = 290, which is under the cap
            // of 1034.
            int w = LocalADMgr.getInstance().listadimgx;
            int h = LocalADMgr.getInstance().listadimgy;
            RelativeLayout.LayoutParams params;
            int sw = (int)(DeviceInfo.WIDTH - ScreenUtility.dip2px(5) * (NumInRow + 1)) / NumInRow;
            int sh = Math.min(sw * 2, h * sw / w);
            params = new RelativeLayout.LayoutParams(sw, sh);
            holder.imageView.setLayoutParams(params);
            // The stats bar is hidden for ads. The video path turns it back on, which matters when
            // a holder is reused.
            holder.rootView.findViewById(R.id.bottomview).setVisibility(View.GONE);

            String imgurl = ad.getImgUrl();
            // An ad without a main image shows its icon instead.
            if (TextUtils.isEmpty(imgurl)) {
                imgurl = ad.getIconUrl();
            }
            m_imgWorker.loadImage("", imgurl, holder.imageView);
            holder.imageView.setTag(imgurl);

            m_imgWorker.loadImage("", ad.getIconUrl(), holder.userImage);
            // The ad avatar cannot be clicked. The video path turns clicking back on.
            holder.userImage.setClickable(false);
            return;
        }
        // Undoes the ad path's indicator, so a recycled holder loses it.
        holder.adview.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams params;
        holder.channelname.setVisibility(View.INVISIBLE);
        // Tags must be longer than one character to show; "ab" becomes "# ab".
        if (!TextUtils.isEmpty(item.tags) && item.tags.length() > 1) {
            holder.channelname.setVisibility(View.VISIBLE);
            StringBuilder strb = new StringBuilder("# ");
            strb.append(item.tags);
            holder.channelname.setText(strb.toString());

        }
        holder.userName.setText(item.uname);
        if (ModMgr.getUserMgr().getAdminType() == 2) {
            holder.userName.setText(item.id + "_" + item.uname);
        }
        if (item.pubtime.length() > 17) {
            String datetime = item.pubtime.substring(5, 16);
            holder.uploadTime.setVisibility(View.VISIBLE);
            holder.uploadTime.setText(datetime);
        }

        // Only the owner or admin type 2 sees delete, and the item tag is set only then.
        if (ModMgr.getUserMgr().getAdminType() == 2 || ModMgr.getUserMgr().getUserID() == item.uid) {
            holder.delView.setVisibility(View.VISIBLE);
            holder.delView.setTag(item);
        } else {
            holder.delView.setVisibility(View.INVISIBLE);
        }
        if (TextUtils.isEmpty(item.description)) {
            holder.userContent.setVisibility(View.GONE);
        } else {
            holder.userContent.setText(item.description);
            holder.userContent.setVisibility(View.VISIBLE);
        }
        m_imgWorker.loadImage("", item.thumb, holder.imageView);
        holder.imageView.setTag(item.thumb);

        m_imgWorker.loadImage("", item.upic, holder.userImage);
        holder.userImage.setTag(item);
        holder.userImage.setClickable(true);

        holder.likeView.setText(" " + item.prefer);
        holder.likeView.setTag(item);

        int sw = holder.rootView.getWidth();

        // The width read from the root view is replaced by the screen-based column width, the same
        // formula the ad path uses.
        sw = (int)(DeviceInfo.WIDTH - ScreenUtility.dip2px(COMIC_INTER) * (NumInRow + 1)) / NumInRow;
        {
            // Fills a zero height on the item itself with half the screen width. The thumbnail
            // size below relies on thumbw and thumbh instead.
            if (item.height == 0) {
                item.height = DeviceInfo.WIDTH / 2;
            }
            View bottomview = holder.rootView.findViewById(R.id.bottomview);
            bottomview.setVisibility(View.VISIBLE);
            // Comment count shows only when nonzero.
            if (item.commentnum == 0) {
                holder.commentView.setVisibility(View.INVISIBLE);
            } else {
                holder.commentView.setText("" + item.commentnum);
                holder.commentView.setVisibility(View.VISIBLE);
            }
            int h;
            // With sw 517 the cap is (int)(517 × 1.32) = 682. A 640×360 thumbnail gives 360 × 517
            // / 640 = 290, which is used.
            if (item.thumbw == 0 || item.thumbh == 0) {
                h = (int) (sw * whradio);
            } else {
                h = Math.min((int) (sw * whradio), item.thumbh * sw / item.thumbw);
            }
             params = new RelativeLayout.LayoutParams(sw, h);
            holder.imageView.setLayoutParams(params);
        }


    }

    /**
     * Appends without notifying; refresh must follow.
     */
    public void addItemLast(List<VideoItem> datas) {
        m_listInfo.addAll(datas);
    }

    /**
     * Replaces the whole list with newDatas and sends no notification.
     */
    public void addItemTop(List<VideoItem> newDatas) {
        clearAll();
        addItemLast(newDatas);
    }

    public void clearAll() {
        m_listInfo.clear();
    }

    @Override
    public int getItemCount() {
        return m_listInfo.size();
    }

    /**
     * Rebinds every row. It is also the like-refresh callback that AnimLikeMgr uses after
     * postLike.
     */
    @Override
    public void refresh() {
        notifyDataSetChanged();
    }


}
