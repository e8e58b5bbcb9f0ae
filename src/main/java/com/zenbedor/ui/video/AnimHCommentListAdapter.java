/*
 * A RecyclerView adapter that shows comments as an avatar image and a line of text, backed by a
 * Vector of CommentInfo. addItem appends at the end and notifies that one position, clearall
 * empties the list, and onBindViewHolder loads the avatar through the ImageWorker passed in and
 * sets the text. update appends a generated comment whose text is the new count.
 */
package com.zenbedor.ui.video;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.R;

import java.util.List;
import java.util.Vector;

public class AnimHCommentListAdapter extends RecyclerView.Adapter<AnimHCommentListAdapter.ViewHolder> {
    Vector<CommentInfo> vecComment = new Vector<>();
    ImageWorker m_imgWorker;
    public AnimHCommentListAdapter(ImageWorker iw) {
        m_imgWorker = iw;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View rootview;
        ImageView userpic;
        TextView contentview;

        public ViewHolder(View v) {
            super(v);
            rootview = v;
            userpic = v.findViewById(R.id.userpic);
            contentview = v.findViewById(R.id.contentview);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.animhotcomment_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    public void addItem(CommentInfo item) {
        vecComment.add(item);
        // Notifies the new last index; in an empty list the first item gives index 0.
        notifyItemInserted(vecComment.size() - 1);
    }

    public void update() {
        CommentInfo item = new CommentInfo();
        item.userface = "http://avatar.example/face/100";
        // With three comments in the list, the new one reads 4.
        item.content = vecComment.size()+1 + "";
        addItem(item);
    }

    public void clearall() {
        vecComment.clear();
        this.notifyDataSetChanged();
    }

    void renderItem(VideoItem item, ViewHolder vh, int position) {
    }

    @Override
    public void onBindViewHolder(ViewHolder ViewHolder, int position) {
        // A position past the end of the list leaves the holder unchanged.
        if (position >= vecComment.size())
            return;
        CommentInfo item = vecComment.get(position);
        // Avatars load through the caller's ImageWorker rather than one this adapter creates.
        m_imgWorker.loadImage("", item.userface, ViewHolder.userpic);
        ViewHolder.contentview.setText(item.content);
    }

    @Override
    public int getItemCount() {
        return vecComment.size();
    }

    public void addItemLast(List<CommentInfo> data) {
    }
}
