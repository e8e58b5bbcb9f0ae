/*
 * Shows a user's videos as a paged list that loads the first time the tab becomes visible.
 * loadData creates one RequestDispatcher for the key, and each page arrives in
 * onGaoNetResponseComplete. There, reported videos are removed, the adapter is filled and
 * totalresponse is kept in step. A tap sends the player the tapped video and every loaded one
 * after it, together with the paging parameters so the player can load further pages.
 */
package com.zenbedor.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.VideoResponse;
import com.zenbedor.ui.user.adapter.OnItemClickListener;
import com.zenbedor.ui.user.adapter.VideoRecyclerAdapter;
import com.zenbedor.ui.video.PlayAnimActivity;

import java.util.ArrayList;

public class UserVideoFragment extends MyFragment implements GaoINet.Delegate, OnItemClickListener {

    VideoRecyclerAdapter recyclerAdapter;
    RequestDispatcher m_dispatcher;
    /**
     * Copy of the loaded videos and the page count; onItemClick slices it to build the player's
     * list.
     */
    VideoResponse totalresponse=new VideoResponse();
    boolean bloaded =false;
    /**
     * True when key is the signed-in user's ID; set in onCreateView together with the refresh
     * switch.
     */
    boolean bmine =false;
    public UserVideoFragment() {
        super();
        setmTitle("视频");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater,container,savedInstanceState);
        recyclerAdapter = new VideoRecyclerAdapter(getActivity());
        recyclerView.setAdapter(recyclerAdapter);
        recyclerAdapter.setOnItemClick(this);
        if(!TextUtils.isEmpty(key)&&key.equals(""+ModMgr.getUserMgr().getUserID())){
            setRefreshEnable(true);
            bmine=true;
        }else {
            setRefreshEnable(false);
            bmine=false;
        }
        return v;
    }

    @Override
    public void loadData() {
        if(bloaded) return;
        bloaded =true;
        m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.ANIM_VIDEO,key,this);
        m_dispatcher.refresh(true);
    }

    @Override
    public void onItemClick(View view, int position) {
        VideoItem vitem = (VideoItem) recyclerAdapter.getItemAtPosition(position);
        if(vitem==null) return;
        boolean bconsume = LocalADMgr.getInstance().doADClick(vitem,view);
        if(bconsume) {
            return;
        }
        Intent i = new Intent(view.getContext(), PlayAnimActivity.class);

        Bundle b = new Bundle();
        int pos = recyclerAdapter.getRealPos(position);
        ArrayList<VideoItem> animitems=new ArrayList<VideoItem>();
        int nsize = totalresponse.videoList.size();
        // A position outside the loaded list, e.g. 10 when 10 videos are loaded, returns without
        // opening the player.
        if(pos<0||pos>=nsize) return;
        // pass the clicked video and everything after it
        animitems.addAll(totalresponse.videoList.subList(pos,nsize));
        b.putSerializable("animarr",animitems);
        b.putSerializable("source","mine");
        RequestorFactory.RequestPara para =new RequestorFactory.RequestPara();
        para.ntype= RequestorFactory.RequestType.ANIM_VIDEO;
        para.strPara =key;
        // Current page and total pages let the player request further pages with the same type and
        // key.
        para.npage=m_dispatcher.getCurpage();
        para.ntotalpage =totalresponse.iTotalPage;
        b.putSerializable("requestpara",para);
        i.putExtra("anim",b);
        startActivity(i);
    }

    @Override
    public void onGaoNetResponseComplete(String response) {
        if(m_dispatcher==null) return;
        smartRefreshLayout.finishRefresh();
        smartRefreshLayout.finishLoadMore();
        // Runs after the spinners stop, so an empty response still ends them.
        if(TextUtils.isEmpty(response)) return;
        VideoResponse videores = RequestUtils.parseAnimJson(response);
        if(videores.videoList.isEmpty()&&m_dispatcher.curIsFirstPage()){
            recyclerAdapter.clearAll();
            recyclerAdapter.notifyDataSetChanged();
            showEmptyView("");
            return;
        }
        // A page count of 0 is raised to 1, so the dispatcher is never given a total of zero
        // pages.
        if(videores.iTotalPage==0) videores.iTotalPage=1;
        m_dispatcher.setTotalPage(videores.iTotalPage);
        // drop videos the user has reported
        for(int i= videores.videoList.size()-1;i>=0;i--){
            VideoItem vitem = videores.videoList.get(i);
            boolean breportvideo = ReportMgr.getInst().isAnimReport(vitem);
            if(breportvideo){
                videores.videoList.remove(i);
            }
        }
        if(m_dispatcher.curIsFirstPage()){
            recyclerAdapter.addItemTop(videores.videoList);
            // On the first page the parsed response replaces totalresponse, page count included;
            // later pages only append videos, so iTotalPage stays at the first page's value.
            totalresponse=videores;
        }else {
            recyclerAdapter.addItemLast(videores.videoList);
            totalresponse.videoList.addAll(videores.videoList);
        }
        recyclerAdapter.notifyDataSetChanged();
        // Load-more stays on only while the dispatcher reports further pages.
        smartRefreshLayout.setEnableLoadMore(m_dispatcher.hasMorePage());

    }

    @Override
    public void refresh() {
        // refresh and loadmore rely on loadData having already created m_dispatcher.
        m_dispatcher.refresh(false);
    }

    @Override
    public void loadmore() {
        m_dispatcher.requestNextPage();
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            loadData();
        }
    }
}
