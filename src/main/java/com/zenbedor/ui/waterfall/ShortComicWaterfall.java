/*
 * Shows a pull-to-refresh, load-more waterfall of short comic pictures for one key. It fetches
 * them through a USER_PIC RequestDispatcher that reports back through onGaoNetResponseComplete.
 * createView must run before any other call, because it creates the dispatcher, list and adapter
 * that every other method uses. Each response goes to the adapter and is also gathered into
 * totalresponse, which a tapped item passes to the preview screen with the paging state. destroy
 * drops these references and detaches the delegate from the dispatcher.
 */
package com.zenbedor.ui.waterfall;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.ui.comic.ShortComicPreviewFragment;
import com.zenbedor.ui.cp.PicPreviewActivity;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.PicLibResponse;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import me.maxwin.view.XListView;

public class ShortComicWaterfall implements XListView.IXListViewListener, GaoINet.Delegate {
    StaggeredShortComicAdapter m_catAdapter;
    XListView m_xListView;
    String strkey;
    View mReturnTop;
    KwDate m_refreshDate;
    RequestDispatcher m_dispatcher;

    /**
     * Every parsed picture since the last first-page load, kept apart from the adapter so the
     * preview gets the data list with its total page count.
     */
    PicLibResponse totalresponse = new PicLibResponse();
    /**
     * Last visibility applied to the return-to-top button, so showReturnTip only touches the view
     * when the state changes.
     */
    boolean bshowreturntop = false;

    public ShortComicWaterfall(String strkey) {
        this.strkey = strkey;
    }

    public void refreshList()
    {
        m_dispatcher.refresh(false);
    }

    public void createView(View root)
    {
        m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.USER_PIC, strkey, this);

        m_xListView = (XListView) root.findViewById(R.id.waterfall_list);
        m_xListView.setPullLoadEnable(true);
        PLA_AdapterView.OnItemClickListener l = new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
                                    long id) {
                PicItem item = (PicItem) parent.getItemAtPosition(position);
                if (item != null) {
                    // When doADClick returns true the tap was handled as an ad click, so it is
                    // only tracked and no preview opens.
                    if (LocalADMgr.getInstance().doADClick(item, view)) {
                        UmengEventTracker.trackFeedAction("shortcomic");
                        return;
                    }

                    Intent it = new Intent(view.getContext(), PicPreviewActivity.class);

                    Bundle bundle = new Bundle();
                    // The list position is converted by the adapter before it is sent, so "pos"
                    // indexes totalresponse rather than the rows on screen.
                    int rpos = m_catAdapter.getRealPos(position);
                    bundle.putSerializable("picarr", totalresponse);
                    bundle.putSerializable("pos", rpos);
                    bundle.putSerializable("source", "shortcomic");
                    // The request type, key, current page and total pages go with the pictures, so
                    // the preview knows where paging stands.
                    RequestorFactory.RequestPara pa = new RequestorFactory.RequestPara();
                    pa.ntype = RequestorFactory.RequestType.USER_PIC;
                    pa.strPara = strkey;
                    pa.npage = m_dispatcher.getCurpage();
                    pa.ntotalpage = totalresponse.iTotalPage;
                    bundle.putSerializable("requestpara", pa);
                    it.putExtra("pic", bundle);
                    if (rpos == 1)
                        UmengEventTracker.trackPicPreview(item);
                    MainActivity.getInstance().startActivity(it);
                }
            }
        };
        m_xListView.setOnItemClickListener(l);

        m_xListView.setXListViewListener(this);
        m_catAdapter = new StaggeredShortComicAdapter(root.getContext());
        m_xListView.setAdapter(m_catAdapter);
        mReturnTop = root.findViewById(R.id.returntop);
        mReturnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_xListView.smoothScrollToPosition(0);
            }
        });
        m_xListView.setCustomOnScrollListener(new PLA_AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(PLA_AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The button appears once the first visible row index reaches 4 and hides again at
                // 3 or below.
                if (firstVisibleItem > 3) {
                    showReturnTip(true);
                } else {
                    showReturnTip(false);
                }

            }
        });
    }

    public void showReturnTip(boolean bshow) {
        // Repeated scroll callbacks with an unchanged state return here, so visibility is not set
        // again on every scroll event.
        if (bshowreturntop == bshow)
            return;

        if (bshow) {
            mReturnTop.setVisibility(View.VISIBLE);
        } else {
            mReturnTop.setVisibility(View.INVISIBLE);
        }
        bshowreturntop = bshow;
    }

    public void destroy() {
        m_xListView = null;
        m_catAdapter = null;

        if (m_dispatcher != null) {
            // Detaching the delegate stops a request still in flight from calling back into this
            // object after teardown.
            m_dispatcher.setDelegate(null);
        }
        m_dispatcher = null;
    }

    @Override
    public void onHeaderViewGlobalLayout() {
        // The first refresh starts when the header has been laid out.
        m_xListView.startRefresh(true);
    }

    @Override
    public void onRefresh(boolean prd) {
        if (m_dispatcher == null)
            return;

        m_xListView.setRefreshTime(getRefreshTime());
        m_dispatcher.refresh(prd);
    }

    @Override
    public void onLoadMore() {
        if (m_dispatcher == null || m_dispatcher.isRequesting())
            return;

        // If nothing has loaded yet there is no page to continue from, so a full refresh is
        // started instead of a next-page request.
        if (m_catAdapter.getCount() == 0)
            m_xListView.startRefresh(false);
        else
            m_dispatcher.requestNextPage();
    }

    @Override
    public void onGaoNetResponseComplete(String value) {
        // Both indicators are stopped before any checks, so an empty or failed response still ends
        // the spinner.
        m_xListView.stopRefresh();
        m_xListView.stopLoadMore();
        if (m_dispatcher == null)
            return;
        if (!TextUtils.isEmpty(value)) {
            PicLibResponse response = RequestUtils.parsePicJson(value);

            // An empty picture list leaves both the adapter and totalresponse unchanged.
            if (response.funnyPicList.isEmpty()) {
                return;
            }

            // A reported total of 0 is treated as 1, so the dispatcher always holds at least one
            // page.
            if (response.iTotalPage == 0) {
                response.iTotalPage = 1;
            }

            m_dispatcher.setTotalPage(response.iTotalPage);

            if (m_dispatcher.curIsFirstPage()) {
                rememberRefreshTime();
                m_catAdapter.addItemTop(response.funnyPicList);
                // A first-page response replaces the accumulated list: it is cleared here and
                // refilled below.
                totalresponse.funnyPicList.clear();
            } else {
                m_catAdapter.addItemLast(response.funnyPicList);
            }
            totalresponse.iTotalPage = response.iTotalPage;
            totalresponse.funnyPicList.addAll(response.funnyPicList);

            // When a later page arrives while the short comic preview is the top fragment, that
            // fragment is refreshed so it can pick up the appended pictures.
            if (!m_dispatcher.curIsFirstPage() && "ShortComicPreviewFragment".equals(FragmentControl.getInstance().getTopFragmentName())) {
                ShortComicPreviewFragment p = (ShortComicPreviewFragment)FragmentControl.getInstance().getTopFragment();
                p.refresh();
            }

            m_catAdapter.notifyDataSetChanged();
            // Load-more stays enabled only while the dispatcher reports further pages.
            m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
        }
    }

    /**
     * Only called for a first-page response, so the header shows when the list was last fully
     * reloaded.
     */
    private void rememberRefreshTime() {
        m_refreshDate = new KwDate();
    }

    private String getRefreshTime() {
        if (m_refreshDate != null) {
            return m_refreshDate.toFormatString("MM-dd HH:mm");
        }

        // Until a first page has loaded, the header shows this fixed placeholder text instead of a
        // time.
        return "╮(╯▽╰)╭";
    }
}
