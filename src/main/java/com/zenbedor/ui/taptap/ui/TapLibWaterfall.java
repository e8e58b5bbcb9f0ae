/*
 * Drives a pull-to-refresh, load-more staggered list of TaptapItem entries that a
 * RequestDispatcher fetches page by page for the key in strkey. createView must run first: it
 * builds the dispatcher with this object as delegate and wires the list, adapter, item clicks,
 * scroll tracking and the return-to-top button. Pull gestures arrive in onRefresh and onLoadMore,
 * which ask the dispatcher to refresh or fetch the next page. The dispatcher hands the JSON back
 * to onGaoNetResponseComplete, which parses it and sends first-page results to addItemTop and
 * later pages to addItemLast. setKey swaps in a new dispatcher and clears the rows, and destroy
 * detaches the dispatcher and drops the view references.
 */
package com.zenbedor.ui.taptap.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.TextView;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.image.Utils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.RequestorFactory.RequestType;
import com.zenbedor.ui.taptap.data.TaptapItem;
import com.zenbedor.ui.taptap.mod.request.TapTapResponse;
import com.zenbedor.yourking.R;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.huewu.pla.lib.internal.PLA_AdapterView.OnItemClickListener;

import java.util.List;

import me.maxwin.view.XListView;

public class TapLibWaterfall implements XListView.IXListViewListener,
        GaoINet.Delegate {

    Activity mActivity;
    /**
     * Set only when a first page arrives; getRefreshTime formats it for the pull header's "last
     * refreshed" label.
     */
    KwDate m_refreshDate;
    XListView m_xListView;
    StaggeredTapAdapter m_catAdapter;
    protected int status = 0;
    String strkey;
    String strSource;
    View mReturnTop;
    TextView tipview;
    protected int lvIndext;
    RequestDispatcher m_dispatcher;
    /**
     * Mirrors the current visibility of mReturnTop so showReturnTip can skip repeated
     * setVisibility calls on every scroll event.
     */
    boolean bshowreturntop = false;

    public TapLibWaterfall(String key) {
        strkey = key;
    }

    public void createView(View root, String source, Activity activity) {
        mActivity = activity;
        strSource = source;
        // Passing this as the delegate routes every response for this key to
        // onGaoNetResponseComplete.
        m_dispatcher = RequestorFactory.createRequest(
                RequestType.TAPTAP_LIB, strkey, this);
        m_xListView = (XListView) root
                .findViewById(R.id.waterfall_list);
        // The list's measured width is only known after layout, so the adapter gets it from a
        // one-shot global layout callback. The callback runs on a later layout pass, by which time
        // m_catAdapter has been assigned further down in this method.
        m_xListView.getViewTreeObserver().addOnGlobalLayoutListener(
                new OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // removeOnGlobalLayoutListener exists from Jelly Bean on; older platforms
                        // only have the deprecated removeGlobalOnLayoutListener. Removing the
                        // listener keeps setParentWidth from running on every later layout.
                        if (Utils.hasJellyBean()) {
                            m_xListView.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        } else {
                            m_xListView.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        }
                        int width = m_xListView.getMeasuredWidth();
                        m_catAdapter.setParentWidth(width);
                    }
                });
        tipview = (TextView) root.findViewById(R.id.returntoptip);
        m_xListView.setPullLoadEnable(true);
        OnItemClickListener listener = new OnItemClickListener() {

            @Override
            public void onItemClick(PLA_AdapterView<?> adapterView, View view,
                    int i, long l) {

                TaptapItem item = (TaptapItem) m_xListView
                        .getItemAtPosition(i);
                // A position with no item behind it ends the click without action.
                if (item == null)
                    return;
                // If the ad manager reports that it handled the click, the reader screen is not
                // opened.
                if (LocalADMgr.getInstance().doADClick(item, view)) {
                    return;
                }
                Intent intent = new Intent(view.getContext(),
                        TapReadActivity.class);
                // The item travels serialized inside a Bundle stored under "tap", and that Bundle
                // is itself stored under the extra "tap", so the receiving screen must unwrap both
                // levels.
                Bundle bundle = new Bundle();
                bundle.putSerializable("tap", item);
                intent.putExtra("tap", bundle);
                mActivity.startActivity(intent);
            }
        };

        m_xListView.setOnItemClickListener(listener);
        m_xListView.setXListViewListener(this);

        m_catAdapter = new StaggeredTapAdapter(mActivity);
        m_xListView.setAdapter(m_catAdapter);


        mReturnTop = root.findViewById(R.id.returntop);
        if(mReturnTop!=null)
        {
            mReturnTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping return-to-top stores -1 under the returntoptip key of the appconfig
                    // settings before scrolling back to the first row.
                    ConfMgr.setIntValue("appconfig","returntoptip",-1,false );
                    m_xListView.smoothScrollToPosition(0);
                }
            });
        }

        m_xListView.setCustomOnScrollListener(new PLA_AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(PLA_AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // For example, firstVisibleItem 4 shows the button and 3 hides it. This fires on
                // every scroll event, and showReturnTip ignores calls that would not change the
                // state.
                if (firstVisibleItem > 3) // 大于3行出提示
                    showReturnTip(true);
                else
                    showReturnTip(false);
            }
        });

    }

    /**
     * Does nothing if the layout has no return-top view or the requested state is already shown.
     * Hiding uses INVISIBLE, so the button keeps its layout space.
     */
    public void showReturnTip(boolean bshow) {
        if(mReturnTop==null)
            return;
        if (bshowreturntop == bshow)
            return;
        if (bshow)
            mReturnTop.setVisibility(View.VISIBLE);
        else
            mReturnTop.setVisibility(View.INVISIBLE);
        bshowreturntop = bshow;
    }


    public void setKey(String key) {
        // TextUtils.equals treats two nulls as equal, so re-setting the same key, null included,
        // keeps the current rows and request. The method needs createView to have run, because it
        // uses m_catAdapter.
        if (TextUtils.equals(key, strkey))
            return;
        strkey = key;
        // 并且应该清掉所有的数据
        m_catAdapter.clearAll();
        m_catAdapter.notifyDataSetChanged();

        // A new dispatcher bound to the new key replaces the old one, then refresh(true) starts
        // loading the new list.
        m_dispatcher = RequestorFactory.createRequest(
                RequestType.TAPTAP_LIB, strkey, this);
        m_dispatcher.refresh(true);
    }

    public void destroy() {

        m_xListView = null;
        m_catAdapter = null;
        // Clearing the delegate keeps the old dispatcher from calling back into this object after
        // teardown.
        if (m_dispatcher != null)
            m_dispatcher.setDelegate(null);
        m_dispatcher = null;
    }

    @Override
    public void onHeaderViewGlobalLayout() {

        // Called once the header has been laid out, and starts the first refresh automatically.
        m_xListView.startRefresh(true);
    }

    @Override
    public void onRefresh(boolean isHeader) {
        // After destroy the dispatcher is null and pull-to-refresh does nothing.
        if (m_dispatcher == null)
            return;
        // Shows the time of the last successful first-page load, or a placeholder face before any
        // load has happened.
        m_xListView.setRefreshTime(getRefreshTime());
        m_dispatcher.refresh(false);
    }

    @Override
    public void onLoadMore() {

        // A load-more gesture is ignored while a request is still running. With no rows yet there
        // is no page to continue, so a full refresh runs instead of requestNextPage.
        if (m_dispatcher == null || m_dispatcher.isRequesting())
            return;
        int n = m_catAdapter.getCount();
        if (n == 0) {
            m_xListView.startRefresh(true);
        } else {
            m_dispatcher.requestNextPage();
        }
    }

    public void executeScrollTop() {
        m_xListView.smoothScrollToPosition(0);
    }


    @Override
    public void onGaoNetResponseComplete(String strJson) {
        // Both spinners stop first, whatever the outcome of the response.
        m_xListView.stopRefresh();
        m_xListView.stopLoadMore();
        // A destroyed controller or an empty body clears the footer and shows a "search failed,
        // please try again later" toast.
        if (m_dispatcher == null || TextUtils.isEmpty(strJson)) {
            m_xListView.setFootViewNull();
            BaseToast.show("搜索失败，请稍后再试");
            return;
        }

        TapTapResponse repositemlist = RequestUtils
                .parseTapJson(strJson);
        List<TaptapItem> resiterraySize = repositemlist.videoList;
        // An empty result only clears the footer; the total page count and the rows stay as they
        // were.
        if (resiterraySize.isEmpty()) {
            m_xListView.setFootViewNull();
            return;
        }

        // The total must be stored before hasMorePage is read further down, since that decides
        // whether load-more stays enabled.
        m_dispatcher.setTotalPage(repositemlist.iTotalPage);

        // A first-page response records the refresh time, sets the list selection to position 1
        // and goes to addItemTop. Any later page is appended through addItemLast.
        if (m_dispatcher.curIsFirstPage()) {
            rememberRefreshTime();
            m_xListView.setSelection(1);
            m_catAdapter.addItemTop(repositemlist.videoList);

        } else {
            m_catAdapter.addItemLast(repositemlist.videoList);
        }
        m_catAdapter.notifyDataSetChanged();
        // Load-more stays enabled only while the dispatcher reports that pages remain.
        m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());

    }

    private void rememberRefreshTime() {
        m_refreshDate = new KwDate();
    }

    /**
     * Formats the stored time as month-day hour:minute; the placeholder face is returned until a
     * first page has loaded.
     */
    private String getRefreshTime() {
        String strTime = "╮(╯▽╰)╭";
        if (m_refreshDate != null) {
            strTime = m_refreshDate.toFormatString("MM-dd HH:mm");
        }
        return strTime;
    }
}
