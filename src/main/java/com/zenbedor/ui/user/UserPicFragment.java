/*
 * Shows a user's pictures as a paged list that loads the first time the tab becomes visible.
 * loadData creates one RequestDispatcher for the key, and the dispatcher hands each page to
 * onGaoNetResponseComplete. That callback drops reported pictures, fills the adapter and mirrors
 * the same items into totalresponse. A tap opens the preview with totalresponse and the paging
 * parameters, so the preview can carry on from the current page.
 */
package com.zenbedor.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.cp.PicPreviewActivity;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.PicLibResponse;
import com.zenbedor.ui.user.adapter.OnItemClickListener;
import com.zenbedor.ui.user.adapter.PicRecyclerAdapter;
import com.zenbedor.umengkit.UmengEventTracker;

public class UserPicFragment extends MyFragment implements GaoINet.Delegate, OnItemClickListener{

    PicRecyclerAdapter recyclerAdapter;
    RequestDispatcher m_dispatcher;
    /**
     * Accumulated copy of the shown pictures and the page count, handed whole to the preview
     * screen; its list is cleared on each first page.
     */
    PicLibResponse totalresponse =new PicLibResponse();
    /**
     * Guards loadData so the dispatcher is created and the first request sent only once per
     * fragment instance.
     */
    boolean bloaded =false;
    public UserPicFragment() {
        super();
        setmTitle("图片");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater,container,savedInstanceState);
        recyclerAdapter = new PicRecyclerAdapter(getActivity());
        recyclerView.setAdapter(recyclerAdapter);
        recyclerAdapter.setOnItemClick(this);
        // Pull-to-refresh is enabled only when key equals the signed-in user's ID as a string,
        // e.g. key "123" with user ID 123.
        if(!TextUtils.isEmpty(key)&&key.equals(""+ModMgr.getUserMgr().getUserID())){
            setRefreshEnable(true);
        }else {
            setRefreshEnable(false);
        }
        return v;
    }

    @Override
    public void loadData() {
        if(bloaded) return;
        bloaded =true;
        m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.USER_PIC,key,this);
        m_dispatcher.refresh(true);
    }

    @Override
    public void onItemClick(View view, int position) {
        PicItem picitem = (PicItem) recyclerAdapter.getItemAtPosition(position);
        if(picitem==null) return;
        // An item the ad manager consumes is only tracked and does not open the preview.
        boolean bconsume = LocalADMgr.getInstance().doADClick(picitem,view);
        if(bconsume) {
            UmengEventTracker.trackFeedAction("userpic");
            return;
        }
        Intent i = new Intent(view.getContext(), PicPreviewActivity.class);
        Bundle b = new Bundle();

        // getRealPos converts the adapter position, and the preview receives that value plus one,
        // so real position 0 is sent as 1.
        int pos = recyclerAdapter.getRealPos(position);
        b.putSerializable("picarr", totalresponse);
        b.putSerializable("pos", pos+1);
        b.putSerializable("source","mine");
        RequestorFactory.RequestPara para =new RequestorFactory.RequestPara();
        para.ntype= RequestorFactory.RequestType.USER_PIC;
        para.strPara =key;
        // Current page and total pages let the preview request further pages with the same type
        // and key.
        para.npage=m_dispatcher.getCurpage();
        para.ntotalpage =totalresponse.iTotalPage;
        b.putSerializable("requestpara",para);
        i.putExtra("pic",b);
        if(pos==0) UmengEventTracker.trackPicPreview(picitem);
        startActivity(i);
    }

    @Override
    public void onGaoNetResponseComplete(String response) {
        if(m_dispatcher==null) return;
        smartRefreshLayout.finishRefresh();
        smartRefreshLayout.finishLoadMore();
        // The spinners stop first, so an empty response (a failed request) still ends them.
        if(TextUtils.isEmpty(response)) return;
        PicLibResponse picres = RequestUtils.parsePicJson(response);
        // Only an empty first page shows the empty view; an empty later page falls through and
        // adds nothing to the list.
        if(picres.funnyPicList.isEmpty()&&m_dispatcher.curIsFirstPage()){
            recyclerAdapter.clearAll();
            recyclerAdapter.notifyDataSetChanged();
            showEmptyView("");
            return;
        }
        // A page count of 0 is raised to 1, so the dispatcher is never given a total of zero
        // pages.
        if(picres.iTotalPage==0) picres.iTotalPage=1;
        m_dispatcher.setTotalPage(picres.iTotalPage);
        // drop pictures the user has reported
        for(int i=picres.funnyPicList.size()-1;i>=0;i--){
            PicItem picitem = picres.funnyPicList.get(i);
            boolean breportpic = ReportMgr.getInst().isPicReport(picitem);
            if(breportpic){
                picres.funnyPicList.remove(i);
            }
        }
        if(m_dispatcher.curIsFirstPage()){
            recyclerAdapter.addItemTop(picres.funnyPicList);
            // Clearing here keeps a refresh from leaving the old pictures in front of the new
            // first page in the copy sent to the preview.
            totalresponse.funnyPicList.clear();
        }else {
            recyclerAdapter.addItemLast(picres.funnyPicList);
        }
        totalresponse.iTotalPage=picres.iTotalPage;
        totalresponse.funnyPicList.addAll(picres.funnyPicList);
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
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            loadData();
        }
    }
}
