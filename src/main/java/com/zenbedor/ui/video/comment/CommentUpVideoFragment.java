/*
 * Loads videos for the fragment's key page by page through a RequestDispatcher, drops items
 * ReportMgr marks as reported, and shows the rest in a two-column grid whose checkboxes go through
 * the shared control. The first page replaces the grid's contents and later pages are appended,
 * with load-more enabled only while the dispatcher reports more pages. Tapping an item opens
 * PlayAnimActivity.
 */
package com.zenbedor.ui.video.comment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.VideoResponse;
import com.zenbedor.ui.user.MyFragment;
import com.zenbedor.ui.user.adapter.OnItemClickListener;
import com.zenbedor.ui.video.PlayAnimActivity;

public class CommentUpVideoFragment extends MyFragment implements GaoINet.Delegate, OnItemClickListener{
    RequestDispatcher m_dispatcher;
    CommentVideoRecyclerAdapter  recyclerAdapter;
    VideoResponse totalresponse = new VideoResponse();
    public OtherCommentControl control;
    public CommentUpVideoFragment() {
        this.setmTitle("我发布的");
        spanCount=2;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootview = super.onCreateView(inflater, container, savedInstanceState);
        recyclerAdapter = new CommentVideoRecyclerAdapter(getActivity(),control);
        recyclerView.setAdapter(recyclerAdapter);
        recyclerAdapter.setOnItemClick(this);
        setRefreshEnable(false);

        // Created only after recyclerAdapter exists, because onGaoNetResponseComplete writes into
        // the adapter.
        m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.ANIM_VIDEO,key,this);
        m_dispatcher.refresh(true);
        return rootview;
    }

    @Override
    public void refresh() {
        recyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void loadmore() {
        // The next page's result arrives through onGaoNetResponseComplete like the first.
        m_dispatcher.requestNextPage();
    }

    @Override
    public void onGaoNetResponseComplete(String json) {
        // Responses are ignored until a dispatcher has been created.
        if(m_dispatcher==null)
            return;
        // Both indicators are stopped whichever request finished, including an empty response.
        smartRefreshLayout.finishRefresh();
        smartRefreshLayout.finishLoadMore();
        // An empty response leaves the grid as it was.
        if (TextUtils.isEmpty(json)) {

        } else {
            VideoResponse response = (VideoResponse) RequestUtils.parseAnimJson(json);
            // Only an empty first page clears the grid and shows the empty view; an empty later
            // page takes the else branch and appends nothing.
            if(response.videoList.isEmpty() && m_dispatcher.curIsFirstPage())
            {
                recyclerAdapter.clearAll();
                recyclerAdapter.notifyDataSetChanged();
                showEmptyView("");
            }else {
                // A reported total of 0 is treated as one page.
                if(response.iTotalPage==0)
                    response.iTotalPage=1;
                m_dispatcher.setTotalPage(response.iTotalPage);

                // Walking backwards keeps removal from skipping items: in a, b, c, removing b at
                // index 1 shifts c to index 1, which has already been visited.
                for(int i=response.videoList.size()-1;i>=0;i--)
                {
                    VideoItem tempitem=response.videoList.get(i);
                    if(ReportMgr.getInst().isAnimReport(tempitem))
                        response.videoList.remove(i);
                }


                // The first page replaces the grid and totalresponse; later pages are appended to
                // both.
                if(m_dispatcher.curIsFirstPage()) {
                    recyclerAdapter.addItemTop(response.videoList);
                    totalresponse=response;
                }
                else{
                    recyclerAdapter.addItemLast(response.videoList);
                    totalresponse.videoList.addAll(response.videoList);
                }
                recyclerAdapter.notifyDataSetChanged();
                smartRefreshLayout.setEnableLoadMore(m_dispatcher.hasMorePage());
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {

        VideoItem item =(VideoItem) recyclerAdapter.getItemAtPosition(position);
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
