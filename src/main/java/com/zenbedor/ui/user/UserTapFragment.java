/*
 * Shows a user's tap items as a two-span paged list that loads the first time the tab becomes
 * visible. loadData creates a RequestDispatcher for the key. Each page arrives in
 * onGaoNetResponseComplete and is added to the adapter. A tap opens the reading screen with only
 * the tapped item. Unlike the picture and video tabs, it keeps no separate copy of loaded items
 * and filters nothing out of a page.
 */
package com.zenbedor.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.taptap.data.TaptapItem;
import com.zenbedor.ui.taptap.mod.request.TapTapResponse;
import com.zenbedor.ui.taptap.ui.TapReadActivity;
import com.zenbedor.ui.user.adapter.OnItemClickListener;
import com.zenbedor.ui.user.adapter.TapRecyclerAdapter;

public class UserTapFragment extends MyFragment implements GaoINet.Delegate, OnItemClickListener{

    TapRecyclerAdapter recyclerAdapter;
    RequestDispatcher m_dispatcher;
    boolean bloaded =false;
    public UserTapFragment() {
        super();
        setmTitle("产粮");
        // spanCount is an inherited field, set here in the constructor so it is in place before
        // onCreateView runs.
        spanCount=2;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater,container,savedInstanceState);
        recyclerAdapter = new TapRecyclerAdapter(getActivity());
        recyclerView.setAdapter(recyclerAdapter);
        recyclerAdapter.setOnItemClick(this);
        // Pull-to-refresh is on only when key is the signed-in user's ID in string form, i.e. on
        // the user's own profile.
        if(!TextUtils.isEmpty(key)&&key.equals(""+ ModMgr.getUserMgr().getUserID())){
            setRefreshEnable(true);
        }else {
            setRefreshEnable(false);
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onItemClick(View view, int position) {
        TaptapItem vitem = (TaptapItem) recyclerAdapter.getItemAtPosition(position);
        if(vitem==null) return;
        // Items the ad manager consumes stop here without opening the reader.
        boolean bconsume = LocalADMgr.getInstance().doADClick(vitem,view);
        if(bconsume) {
            return;
        }
        Intent i = new Intent(view.getContext(), TapReadActivity.class);
        Bundle b = new Bundle();
        // The item is wrapped in a bundle stored under the extra "tap", so the reader must read
        // the bundle first and then the item inside it.
        b.putSerializable("tap",vitem);
        i.putExtra("tap",b);
        getActivity().startActivity(i);
    }

    @Override
    public void loadData() {
        if(bloaded) return;
        // Set before the request so later visibility changes never create a second dispatcher.
        bloaded =true;
        m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.TAPTAP_LIB,key,this);
        m_dispatcher.refresh(true);
    }
    @Override
    public void onGaoNetResponseComplete(String response) {

        // The spinners are stopped before any other check, so an empty or failed response still
        // ends them.
        smartRefreshLayout.finishRefresh();
        smartRefreshLayout.finishLoadMore();
        if(m_dispatcher==null) return;
        if(TextUtils.isEmpty(response)) return;
        TapTapResponse tapres = RequestUtils.parseTapJson(response);
        // An empty first page clears the list and shows the empty view; an empty later page just
        // adds nothing.
        if(tapres.videoList.isEmpty()&&m_dispatcher.curIsFirstPage()){
            recyclerAdapter.clearAll();
            recyclerAdapter.notifyDataSetChanged();
            showEmptyView("");
            return;
        }
        // A page count of 0 is raised to 1, so the dispatcher never gets a total of zero pages.
        if(tapres.iTotalPage==0) tapres.iTotalPage=1;
        m_dispatcher.setTotalPage(tapres.iTotalPage);

        // The first page goes to the top; later pages are appended at the end.
        if(m_dispatcher.curIsFirstPage()){
            recyclerAdapter.addItemTop(tapres.videoList);
        }else {
            recyclerAdapter.addItemLast(tapres.videoList);
        }
        recyclerAdapter.notifyDataSetChanged();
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
