/*
 * A tab listing one user's music items, loaded page by page through a MUSIC_LIB RequestDispatcher
 * keyed by the fragment's key. Loading starts the first time the tab becomes visible, and bloaded
 * stops it from starting again. Pull refresh is on only for the logged-in user's own list, while
 * load-more follows the remaining pages. Replies arrive in onGaoNetResponseComplete, which fills
 * or extends the adapter. While resumed, the fragment observes playback messages and redraws the
 * rows on play start or pause; tapping a row hands the whole list to MusicControl and opens the
 * player.
 */
package com.zenbedor.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.IMusicObserver;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.MusicResponse;
import com.zenbedor.ui.music.MusicPlayActivity;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.user.adapter.MusicRecyclerAdapter;
import com.zenbedor.ui.user.adapter.OnItemClickListener;

import java.util.ArrayList;

public class UserMusicFragment extends MyFragment implements GaoINet.Delegate, OnItemClickListener, IMusicObserver {
    boolean bloaded = false;
    MusicRecyclerAdapter recyclerAdapter;
    RequestDispatcher m_dispatcher;

    public UserMusicFragment() {
        setmTitle("轻音");
        // Sets the inherited spanCount to 1 in the constructor, before the base class builds its
        // view.
        spanCount = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class creates recyclerView and smartRefreshLayout, so super must run before
        // they are used here.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        recyclerAdapter = new MusicRecyclerAdapter(getActivity());
        recyclerView.setAdapter(recyclerAdapter);
        recyclerAdapter.setOnItemClick(this);

        // For example, key "42" with logged-in id 42 turns refresh on; an empty key turns it off.
        if (!TextUtils.isEmpty(key) && key.equals("" + ModMgr.getUserMgr().getUserID())) {
            setRefreshEnable(true);
        }else{
            setRefreshEnable(false);
        }
        return view;
    }

    @Override
    public void onResume() {
        // Attached on resume and detached on pause, so playback callbacks arrive only between the
        // two.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MUSIC, this);
        super.onResume();
    }

    @Override
    public void onPause() {
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_MUSIC, this);
        super.onPause();
    }

    @Override
    public void onItemClick(View v, int position) {
        MusicItem item = (MusicItem) recyclerAdapter.getItemAtPosition(position);
        if (null == item) return;

        // Ad items are handled by LocalADMgr; when it consumes the click, nothing plays.
        if (LocalADMgr.getInstance().doADClick(item, v)) {
            return;
        }

        ArrayList<MusicItem> playlist = recyclerAdapter.getItems();
        // The whole current list, the tapped position and the key are passed together, so playback
        // starts at that row within this user's list.
        MusicControl.getInstance().playList(playlist, position, key);

        Intent intent = new Intent(v.getContext(), MusicPlayActivity.class);
        getActivity().startActivity(intent);
    }


    @Override
    public void loadData() {
        // Only the first call creates the dispatcher and fetches; refresh and loadmore need it to
        // exist.
        if (bloaded) return;
        bloaded = true;
        m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.MUSIC_LIB, key, this);
        m_dispatcher.refresh(true);
    }

    @Override
    public void onGaoNetResponseComplete(String jsonStr) {
        // Replies that arrive before loadData has created a dispatcher are ignored.
        if (null == m_dispatcher) return;

        smartRefreshLayout.finishRefresh();
        smartRefreshLayout.finishLoadMore();
        // The spinners stop first, so an empty response (a failed request) still ends them.
        if (TextUtils.isEmpty(jsonStr)) return;

        MusicResponse response = RequestUtils.parseMusicJson(jsonStr);

        // An empty first page clears the adapter and shows the empty view; an empty later page
        // falls through and appends nothing.
        if (response.videoList.isEmpty() && m_dispatcher.curIsFirstPage()) {
            recyclerAdapter.clearAll();
            recyclerAdapter.notifyDataSetChanged();
            showEmptyView("");
            return;
        }

        // A total of 0 is raised to 1, so the dispatcher always gets at least one page.
        if (response.iTotalPage == 0) {
            response.iTotalPage = 1;
        }

        m_dispatcher.setTotalPage(response.iTotalPage);

        // The first page replaces the adapter's items, and later pages are appended.
        if (m_dispatcher.curIsFirstPage()) {
            recyclerAdapter.addItemTop(response.videoList);
        } else {
            recyclerAdapter.addItemLast(response.videoList);
        }

        recyclerAdapter.notifyDataSetChanged();

        // Load-more stays on only while the dispatcher reports more pages.
        smartRefreshLayout.setEnableLoadMore(m_dispatcher.hasMorePage());
    }

    @Override
    public void refresh() {
        // Passes false where loadData passes true, and uses the dispatcher that loadData created.
        m_dispatcher.refresh(false);
    }

    @Override
    public void loadmore() {
        m_dispatcher.requestNextPage();
    }

    @Override
    public void IMusicObserver_SeekComplete() {

    }

    @Override
    public void IMusicObserver_PlayRealStart() {

    }

    @Override
    public void IMusicObserver_PlayStart() {
        // Play start and pause redraw every row.
        recyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void IMusicObserver_PlayComplete() {

    }

    @Override
    public void IMusicObserver_PlayPause(boolean pause) {
        recyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void IMusicObserver_ChangeMusic() {

    }
    @Override
    public void IMusicObserver_PlayProgress(int currentLength) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the tab becomes visible loadData is called, but its bloaded guard means only
        // the first call fetches.
        if (isVisibleToUser) {
            loadData();
        }
    }

}
