/*
 * Shows a two-column grid of tap entries in a RecyclerView, binding each TaptapItem to a card with
 * author, time, description, thumbnail and like count. The list lives in m_listInfo. Callers fill
 * it with addItemLast or replace it with addItemTop, then call refresh, because neither add method
 * notifies the view. One shared click listener is attached to each holder's like, delete, update
 * and root views and dispatches on view id, reading the item or position that renderItem stored in
 * that view's tag. Deleting goes through a confirmation dialog that reads the chosen item from
 * delTap. Updating fetches the newest part and opens MakeTapActivity with it.
 */
package com.zenbedor.ui.user.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.taptap.data.TapPartItem;
import com.zenbedor.ui.taptap.data.TaptapItem;
import com.zenbedor.ui.taptap.mod.TapLikeMgr;
import com.zenbedor.ui.taptap.ui.MakeTapActivity;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.R;

import java.util.ArrayList;
import java.util.List;

public class TapRecyclerAdapter extends RecyclerView.Adapter<TapRecyclerAdapter.MyViewHolder> {

    /**
     * Backing list. Positions given to onBindViewHolder and stored in root view tags index
     * straight into it.
     */
    private ArrayList<TaptapItem> m_listInfo = new ArrayList<>();

    OnItemClickListener onItemClickListener;
    /**
     * Column count, used only in the width calculation in renderItem.
     */
    private int NumInRow = 2;

    private Context mContext;
    /**
     * Gap in dp between and around columns, so two columns leave three gaps across the screen.
     */
    static final int COMIC_INTER = 5;

    public TapRecyclerAdapter(Context context) {
        mContext = context;
        m_imgWorker = new ImageWorker(context, 200, 200);
        m_imgWorker.setLoadingImage(R.drawable.imageloading);
    }

    public void setOnItemClick(OnItemClickListener itemClickListener) {
        onItemClickListener = itemClickListener;
    }

    /**
     * Returns null for any position outside the list instead of throwing.
     */
    public Object getItemAtPosition(int pos) {
        if (pos >= 0 && pos < m_listInfo.size()) {
            return m_listInfo.get(pos);
        }
        return null;
    }

    /**
     * When LocalADMgr reports feed ads enabled, the mapping is delegated to LocalADMgr.getRealPos
     * with the current list; otherwise pos comes back unchanged.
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
                .inflate(R.layout.tap_list_item, parent, false);
        // Listeners are bound once per holder rather than on each bind. The per-row data they need
        // travels in view tags that renderItem refreshes.
        MyViewHolder holder = new MyViewHolder(v);
        holder.likeView.setOnClickListener(clickListener);
        holder.delView.setOnClickListener(clickListener);
        holder.rootView.setOnClickListener(clickListener);
        holder.updateView.setOnClickListener(clickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        TaptapItem item = m_listInfo.get(position);
        renderItem(item, holder, position);
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView imageView;
        ImageView userImage;
        TextView userName;
        TextView userContent;
        TextView uploadTime;
        TextView likeView;
        TextView commentView;
        TextView recentpart;

        View adview;
        View updateView;
        TextView delView;

        public MyViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            imageView = itemView.findViewById(R.id.picview);
            userImage = itemView.findViewById(R.id.userface);
            userName = itemView.findViewById(R.id.username);
            userContent = itemView.findViewById(R.id.contentview);
            uploadTime = itemView.findViewById(R.id.uploadtime);
            likeView = itemView.findViewById(R.id.likeview);
            commentView = itemView.findViewById(R.id.commentview);

            adview = itemView.findViewById(R.id.ad_indicator);
            delView = itemView.findViewById(R.id.deleteview);
            updateView = itemView.findViewById(R.id.updatebtn);
            recentpart = itemView.findViewById(R.id.recentpart);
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
                // The list shows no like state, so the answer needs no handling here.
                TapLikeMgr.getInst().postServerLike((TaptapItem) v.getTag(), new ResultDelegate() {
                    @Override
                    public void onResult(boolean success) {
                    }
                });
            }
            else if (v.getId() == R.id.deleteview) {
                TaptapItem p = (TaptapItem) v.getTag();
                // Remembered so deleteListener knows what to delete when the dialog is confirmed.
                // A second delete tap before confirming replaces it.
                delTap = p;
                AlertDialog dlg = new AlertDialog.Builder(v.getContext()).setTitle("删除产粮").setMessage("您确定要删除自己上传的产粮？")
                        .setPositiveButton("删除", deleteListener).setNegativeButton("算了", null).show();
                dlg.setCancelable(true);
                dlg.setCanceledOnTouchOutside(true);
            } else if (v.getId() == R.id.rootview) {
                // The root tag holds the Integer adapter position set in renderItem, unboxed here.
                int pos =   (int) v.getTag();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, pos);
                }
            }
            else if (v.getId() == R.id.updatebtn) {
                TaptapItem item = (TaptapItem) v.getTag();
                GaoINet net = new GaoINet();
                // Cached data is not read, so the newest part info is always requested, but the
                // response may still be cached.
                net.setCacheReadAllowed(false);
                net.setCacheWriteAllowed(true);
                net.requestAsync("http://app.example/php/taptap/gettaplist.php?act=getnewtapinfo&tid=" + item.id + "&" + UrlManagerUtils.getUrlSuffix(), new GaoINet.Delegate() {
                    @Override
                    public void onGaoNetResponseComplete(String resp) {
                        // Builds on a clone, so the item in the list keeps its own part list. The
                        // clone carries only the one freshly parsed part.
                        TaptapItem newItem = item.clone();
                        newItem.partarr = new ArrayList<>();
                        TapPartItem part = new TapPartItem();
                        RequestUtils.parseTapPartJson(resp, part);
                        newItem.partarr.add(part);
                        Intent i = new Intent(mContext, MakeTapActivity.class);
                        Bundle bundle = new Bundle();
                        // The item is serialized into a Bundle under "tap", and that Bundle is
                        // stored in the intent under the same key.
                        bundle.putSerializable("tap", newItem);
                        i.putExtra("tap", bundle);
                        mContext.startActivity(i);
                    }
                });

            }
        }
    };

    /**
     * Item waiting for delete confirmation, set just before the dialog is shown.
     */
    TaptapItem delTap;
    DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            TapLikeMgr.getInst().deleteTap(delTap);
        }
    };

    void renderItem(TaptapItem item, MyViewHolder holder, int position) {
        RelativeLayout.LayoutParams params;
        // Position tag read by the root click branch.
        holder.rootView.setTag(position);
        holder.adview.setVisibility(View.INVISIBLE);
        holder.userName.setText(item.uname);
        // Admin type 2 sees the item id as a prefix, e.g. id 42 and name "kai" give "42_kai".
        if (ModMgr.getUserMgr().getAdminType() == 2) {
            holder.userName.setText(item.id + "_" + item.uname);
        }
        // Only a pubtime longer than 17 characters is shown, cut to the 11 characters at index 5
        // through 15. A shorter value leaves the view as it was.
        if (item.pubtime.length() > 17) {
            String datetime = item.pubtime.substring(5, 16);
            holder.uploadTime.setVisibility(View.VISIBLE);
            holder.uploadTime.setText(datetime);
        }

        // Delete and update are offered only to the owner or to admin type 2. Their tags are set
        // only in that case.
        if (ModMgr.getUserMgr().getAdminType() == 2 || ModMgr.getUserMgr().getUserID() == item.uid) {
            holder.delView.setVisibility(View.VISIBLE);
            holder.delView.setTag(item);
            holder.updateView.setTag(item);
            holder.updateView.setVisibility(View.VISIBLE);
        } else {
            holder.delView.setVisibility(View.INVISIBLE);
            holder.updateView.setVisibility(View.INVISIBLE);
        }
        if (TextUtils.isEmpty(item.des)) {
            holder.userContent.setVisibility(View.GONE);
        } else {
            holder.userContent.setText(item.des);
            // With a tag, the text becomes "[tag]des"; tag "A" and des "hi" give "[A]hi".
            if (!TextUtils.isEmpty(item.tag)) {
                StringBuilder builder = new StringBuilder("[");
                builder.append(item.tag).append("]").append(item.des);
                holder.userContent.setText(builder.toString());
            }
            holder.userContent.setVisibility(View.VISIBLE);
        }
        m_imgWorker.loadImage("", item.thumb, holder.imageView);
        holder.imageView.setTag(item.thumb);

        m_imgWorker.loadImage("", item.upic, holder.userImage);
        holder.userImage.setTag(item);
        holder.userImage.setClickable(true);
        holder.likeView.setTag(item);
        if (item.partnum > 0) {
            holder.recentpart.setText("第" + item.partnum + "话");
            holder.recentpart.setVisibility(View.VISIBLE);
        } else {
            holder.recentpart.setVisibility(View.GONE);
        }

        holder.likeView.setText("  " + item.prefer);

        // Column width is the screen width minus three gaps, split in two. With WIDTH 1080 and
        // dip2px(5) = 15, this gives (1080 - 45) / 2 = 517.
        int sw = (int)(DeviceInfo.WIDTH - ScreenUtility.dip2px(COMIC_INTER) * (NumInRow + 1)) / NumInRow;
        {
            // Writes back into the shared item, so a zero th stays replaced by half the column
            // width (258 for sw 517).
            if (item.th == 0) {
                item.th = sw / 2;
            }
            View bottomview = holder.rootView.findViewById(R.id.bottomview);
            bottomview.setVisibility(View.VISIBLE);
            // A zero like count hides the like view. Otherwise this unpadded text replaces the
            // padded text set above.
            if (item.prefer == 0) {
                holder.likeView.setVisibility(View.INVISIBLE);
            } else {
                holder.likeView.setText("" + item.prefer);
                holder.likeView.setVisibility(View.VISIBLE);
            }
            holder.commentView.setVisibility(View.INVISIBLE);
            int h;
            // Height follows the thumbnail's aspect but is capped at 1.5 × sw. With sw 517 and a
            // 300×600 thumbnail, 600 × 517 / 300 = 1034, so the cap of 775 is used.
            if (item.tw == 0 || item.th == 0) {
                h = (int) (sw * 1.5);
            } else {
                h = Math.min((int) (sw * 1.5), item.th * sw / item.tw);
            }
             params = new RelativeLayout.LayoutParams(sw, h);
            holder.imageView.setLayoutParams(params);
        }


    }

    /**
     * Appends without notifying the view; call refresh afterwards.
     */
    public void addItemLast(List<TaptapItem> datas) {
        m_listInfo.addAll(datas);
    }

    /**
     * Replaces the whole list with newDatas rather than inserting at the top, and sends no
     * notification.
     */
    public void addItemTop(List<TaptapItem> newDatas) {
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
     * Rebinds every row. It is needed after any add or clear, since those methods do not notify.
     */
    public void refresh() {
        notifyDataSetChanged();
    }
}
