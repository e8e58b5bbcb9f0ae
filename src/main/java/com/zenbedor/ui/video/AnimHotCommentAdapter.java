/*
 * A RecyclerView adapter that shows comments as an avatar and text, newest first, backed by a
 * Vector of CommentInfo. addItem inserts at index 0 and notifies that position, clearall empties
 * the list, and onBindViewHolder loads the avatar through an ImageWorker it builds from the
 * context and sets the text. update inserts a generated comment whose text is the new count.
 */
package com.zenbedor.ui.video;

import android.content.Context;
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

public class AnimHotCommentAdapter extends RecyclerView.Adapter<AnimHotCommentAdapter.ViewHolder> {
    Vector<CommentInfo> vecComment = new Vector<>();
    ImageWorker m_imgWorker;
    public AnimHotCommentAdapter(Context context) {
        // Builds its own ImageWorker from the context, unlike the list adapter, which takes one
        // from its caller.
        m_imgWorker = new ImageWorker(context, 0, 0);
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
        // Inserting at 0 shifts every earlier item down by one, so notifying only position 0 is
        // enough for RecyclerView to place it.
        vecComment.add(0, item);
        notifyItemInserted(0);
    }

    public void update() {
        CommentInfo item = new CommentInfo();
        item.userface = "http://avatar.example/face/100";
        // With two comments in the list, the new first item reads 3.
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
