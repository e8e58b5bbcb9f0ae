/*
 * Base list fragment. It inflates a layout where a SmartRefreshLayout wraps a RecyclerView
 * arranged as a vertical staggered grid, and forwards pull-to-refresh and load-more gestures to
 * refresh() and loadmore(), which are empty here so subclasses can override them. Fields are
 * protected so subclasses can reach the views once onCreateView has set them. showEmptyView and
 * setRefreshEnable need onCreateView to have run first.
 */
package com.zenbedor.ui.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.yourking.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class MyFragment extends Fragment {

    protected String mTitle;
    protected RecyclerView recyclerView;
    /**
     * Starts as an empty string rather than null, until setKey replaces it.
     */
    protected String key = "";
    protected SmartRefreshLayout smartRefreshLayout;
    /**
     * Read only once in onCreateView, so a subclass must change it before the view is created; the
     * default 2 gives two columns.
     */
    protected int spanCount = 2;
    protected View rootView;

    public MyFragment() {
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myfragment, container, false);
        rootView = view;
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        smartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smart_refresh_layout);
        // Load-more starts enabled; showEmptyView is what turns it off.
        smartRefreshLayout.setEnableLoadMore(true);
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                loadmore();
            }
        });

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refresh();
            }
        });
        // With VERTICAL orientation, spanCount counts columns and items flow downward.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        return view;
    }

    public void loadmore() {

    }

    public void refresh() {

    }

    public void loadData() {

    }


    /**
     * Shows the empty view and replaces the tip text only when tip is non-empty, so null or ""
     * keeps the layout's text. It also disables load-more so an empty list cannot ask for further
     * pages. Nothing here hides the empty view again.
     */
    public void showEmptyView(String tip) {
        View view = rootView.findViewById(R.id.emptyview);
        view.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(tip)) {
            TextView textview = (TextView) rootView.findViewById(R.id.emptytip);
            textview.setText(tip);
        }
        smartRefreshLayout.setEnableLoadMore(false);
    }

    /**
     * Toggles only pull-to-refresh; load-more keeps its own setting.
     */
    public void setRefreshEnable(boolean brefresh) {
        smartRefreshLayout.setEnableRefresh(brefresh);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
