/*
 * Shows the items of the module manager's AnimList in a two-column grid with no paging or
 * pull-to-refresh. Checkbox selection goes through the shared control passed in before the view is
 * created, and tapping an item opens PlayAnimActivity.
 */
package com.zenbedor.ui.video.comment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.mod.list.AnimList;
import com.zenbedor.ui.user.MyFragment;
import com.zenbedor.ui.user.adapter.OnItemClickListener;
import com.zenbedor.ui.video.PlayAnimActivity;

import java.util.ArrayList;

public class CommentLikeVideoFragment extends MyFragment implements OnItemClickListener {
    CommentVideoRecyclerAdapter recyclerAdapter;
    public OtherCommentControl control;

    public CommentLikeVideoFragment() {
        this.setmTitle("我喜欢的");
        spanCount=2;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootview = super.onCreateView(inflater, container, savedInstanceState);
        // control must already be assigned by the host at this point, because the adapter keeps
        // the reference it gets here; with null, the adapter ignores checkbox changes.
        recyclerAdapter = new CommentVideoRecyclerAdapter(getActivity(),control);
        recyclerView.setAdapter(recyclerAdapter);
        recyclerAdapter.setOnItemClick(this);
        setRefreshEnable(false);
        AnimList animList= ModMgr.getListMgr().getAnimList();
        ArrayList<VideoItem> templist=new ArrayList<VideoItem>();
        // Copies in reverse, so for an AnimList of a, b, c the grid shows c, b, a.
        for(int i=animList.size()-1;i>=0;--i) {
        	templist.add(animList.get(i));
        }
        recyclerAdapter.addItemTop(templist);
        return rootview;
    }

    @Override
    public void refresh() {
        // Only redraws rows, so checkboxes and order badges follow the control's current
        // selection; AnimList is not read again.
        recyclerAdapter.notifyDataSetChanged();
    }
    /**
     * The whole list is loaded in onCreateView, so there is nothing further to fetch.
     */
    @Override
    public void loadmore() {
    }

    @Override
    public void onItemClick(View view, int position) {

        VideoItem item =(VideoItem) recyclerAdapter.getItemAtPosition(position);
        // getItemAtPosition returns null for a position outside the adapter's list.
        if(item!=null) {
            Intent intent = new Intent(view.getContext(), PlayAnimActivity.class);
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("anim", item);
            bundle.putSerializable("source", "other");
            intent.putExtra("anim", bundle);
            startActivity(intent);
        }
    }
}
