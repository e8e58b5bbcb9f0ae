/*
 * Shows one chapter of a comic as a sequence of pages, either in a ViewPager turned one page at a
 * time in portrait, or in a ListView that scrolls continuously in landscape or in portrait.
 * onCreateView reads the comic and chapter from the arguments, builds a ComicPicRequest, picks the
 * layout with setVertRead and asks for the picture list. OnGetPicListFinish then restores the
 * saved page. The active adapter is kept in adapterDelegate and reports back through ReadDelegate
 * (setCurPage, showLastTip, clickPanel), which updates progress, the saved position, the feed ad
 * and the end-of-trial dialog. Touches pass through a GestureDetector so that confirmed single
 * taps reach clickPanel, and a KwTimer hides the floating panels three seconds after they appear.
 */
package com.zenbedor.ui.comic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.ComicPart;
import com.zenbedor.base.bean.ComicPicItem;
import com.zenbedor.base.bean.LocalPartTask;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.KwTimer;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.IUserMgrObserver;
import com.zenbedor.mod.comiclib.FavoriteMgr;
import com.zenbedor.mod.list.ComicList;
import com.zenbedor.mod.list.ListType;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.setting.VipInfoFragment;
import com.zenbedor.ui.user.AdminMgr;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.App;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Acts as the picture-list callback for ComicPicRequest, as the ReadDelegate for both adapters, as
 * the touch and tap listener for the pager and the list, and as a user-manager observer so it can
 * react after a login that the trial dialog started.
 */
public class ReadComicFragment extends BaseSwipeFragment implements ComicPicRequest.ComicPicListDelegate, ReadDelegate, GestureDetector.OnDoubleTapListener, View.OnTouchListener, IUserMgrObserver {

    public final static String Tag = "ReadComicFragment";
    private ComicInfoBase comicInfo;
    private ComicPart partInfo;
    private ComicPicRequest picRequest;
    /**
     * True means portrait orientation. Combined with bSlidePage false it selects the ViewPager;
     * every other combination uses the ListView.
     */
    private boolean bVert = false;
    /**
     * In portrait, selects continuous list scrolling instead of page-by-page paging. It is saved
     * as slide_read_comic unless the comic is a strip comic (bLine).
     */
    private boolean bSlidePage = false;
    /**
     * Whichever of vertPagerAdapter or horzListAdapter is attached at the moment; setVertRead
     * swaps it. Its getPageArr list is what progress, share and report index with curPage.
     */
    private BaseAdapterDelegate adapterDelegate;
    private View rootView;
    /**
     * Refreshed from getPageArr in setCurPage and OnGetPicListFinish, and raised by resumeread
     * after the trial ends.
     */
    private int totalPage = 0;
    /**
     * Zero-based index into adapterDelegate.getPageArr(), carried over when the layout mode is
     * switched.
     */
    private int curPage = 0;
    /**
     * Static, so it is shared by all instances: the strip-comic toast appears at most once while
     * the process lives.
     */
    static boolean bvertreadtip = false;
    private HorzListAdapter horzListAdapter;
    /**
     * List footer that holds the previous/next chapter and back controls used in list mode,
     * mirroring the end panel used in pager mode.
     */
    private View horzFooterView;
    private VertPagerAdapter vertPagerAdapter;
    KwTimer timer;
    /**
     * Rotates the bottom feed ad. It is created only in initVertAD and stopped either from its own
     * tick or in onDestroy.
     */
    KwTimer m_adChangeTimer;
    /**
     * Set for downloaded parts (LocalPartTask); for these the report button stays hidden.
     */
    private boolean blocal = false;
    /**
     * Turned on only when a comic came from the arguments, and turned off by the feed ad's delete
     * button or by Resume when the ad config forbids ads. It gates changeAD, the rotation timer
     * and the ad flag given to a new HorzListAdapter.
     */
    private boolean m_showAD = false;
    /**
     * -1 until the picture list first loads, then the page reading started on, then -2 once the
     * feed ad has been set up. For example, if reading starts on page 4, moving to page 5 triggers
     * initVertAD once.
     */
    private int firstpage = -1;

    /**
     * Arguments are attached only when a comic is given. onCreateView restores them only when both
     * the comic and the part are present.
     */
    public static final ReadComicFragment newInstance(ComicInfoBase comicInfoBase, ComicPart part) {
        ReadComicFragment f = new ReadComicFragment();
        if (comicInfoBase != null) {
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("comicInfo", comicInfoBase);
            bundle.putSerializable("comicPart", part);
            f.setArguments(bundle);
        }
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            Serializable info = (Serializable) bundle.getSerializable("comicInfo");
            Serializable part = (Serializable) bundle.getSerializable("comicPart");
            // Both values must be present; with either missing, comicInfo and partInfo stay null
            // and setup stops early below.
            if (info != null && part != null) {
                SetComicPart((ComicInfoBase) info, (ComicPart) part);
            }
        }
        // Feed ads are possible only when a comic was supplied.
        if (comicInfo != null) m_showAD = true;
        View view = inflater.inflate(R.layout.read_fragment, container, false);
        rootView = view;
        // Each firing hides the floating header, bottom and left panels; showFloatView restarts it
        // on every call.
        timer = new KwTimer(new KwTimer.Listener() {
            @Override
            public void onTimer(KwTimer timer) {
                showFloatView(false);
            }
        });
        // The back button is wired before the early return, so a fragment opened without a chapter
        // can still be closed.
        view.findViewById(R.id.btnback).setOnClickListener(clicklistener);
        // With no chapter, no request, adapter or listener is set up and only the back button
        // works.
        if (partInfo == null) return view;
        // The report button stays hidden unless the admin type is 2.
        View reportView = view.findViewById(R.id.reportbtn);
        reportView.setVisibility(View.INVISIBLE);
        if (ModMgr.getUserMgr().isLogin())
            reportView.setVisibility(View.INVISIBLE);
        if (ModMgr.getUserMgr().getAdminType() == 2)
            reportView.setVisibility(View.VISIBLE);

        reportView.setOnClickListener(clicklistener);
        // Reports do not apply to downloaded parts, so the button is hidden whatever the admin
        // type.
        if (partInfo instanceof LocalPartTask) {
            blocal = true;
            reportView.setVisibility(View.INVISIBLE);
        }
        TextView title = (TextView) view.findViewById(R.id.headTitle);
        title.setText(partInfo.name);

        // One request per chapter; readPart replaces it when the chapter changes.
        picRequest = new ComicPicRequest(partInfo);
        picRequest.setPicListDelegate(this);

        SeekBar bra = (SeekBar) view.findViewById(R.id.readprogress);
        bra.setOnSeekBarChangeListener(seekbarlistener);

        bra = (SeekBar) view.findViewById(R.id.lightprogress);
        bra.setOnSeekBarChangeListener(lightseekbarlistener);
        // The last brightness is kept as a fraction from 0 to 1, or -1 for the system default. For
        // example, 0.5 gives a slider value of (int)(0.5*255) = 127, which is applied to the
        // window again.
        float preBright = CurrentReadPartMgr.getInst().flight;
        if (preBright != -1) {
            int b = (int) (preBright * 255);
            bra.setProgress(b);
            changeAppBrightness(getActivity(), b);
        } else {
            // With no saved value, any override is cleared and the slider is placed at 100 without
            // changing the brightness.
            Activity act = (Activity) getActivity();
            changeAppBrightness(act, -1);
            bra.setProgress(100);
        }
        // Strip comics always open in portrait continuous scrolling, and setVertRead does not save
        // that mode over the user's preference.
        if(comicInfo.bLine){
            setVertRead(true,true);
            if(bvertreadtip == false){
                BaseToast.show("该漫画为条漫，已帮您切换到纵向滑动观看");
                bvertreadtip = true;
            }
        }else {
            // Other comics restore the last saved mode; the defaults give portrait page-by-page
            // reading.
            bSlidePage = ConfMgr.getBoolValue("appconfig", "slide_read_comic", false);
            setVertRead(ConfMgr.getBoolValue("appconfig", "vert_read_comic", true), bSlidePage);
        }
        // The night-mode button label names the mode a tap would switch to.
        TextView tv = (TextView) view.findViewById(R.id.nightMode);
        if (App.isNightMode)
            tv.setText("白天");
        else
            tv.setText("夜晚");
        tv.setOnClickListener(clicklistener);

        tv = (TextView) rootView.findViewById(R.id.vertMode);
        tv.setOnClickListener(clicklistener);

        tv = (TextView) rootView.findViewById(R.id.turnMode);
        tv.setOnClickListener(clicklistener);

        TextView textView = (TextView) rootView.findViewById(R.id.btnshare);
        textView.setOnClickListener(clicklistener);

        // Adapters are already attached by setVertRead, so the result can go straight to
        // adapterDelegate in OnGetPicListFinish.
        picRequest.requestPicList();

        view.findViewById(R.id.lasttop).setOnClickListener(clicklistener);
        view.findViewById(R.id.lastbottomleft).setOnClickListener(clicklistener);
        view.findViewById(R.id.lastbottomright).setOnClickListener(clicklistener);
        view.findViewById(R.id.lastbottom).setOnClickListener(clicklistener);
        // The listener does nothing itself; the detector exists to deliver onSingleTapConfirmed
        // through setOnDoubleTapListener.
        mGestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
            }
        });
        mGestureDetector.setOnDoubleTapListener(this);

        // Both the pager and the list send touches to onTouch, so taps and the last-page swipe
        // work in every mode.
        ViewPager pager = (ViewPager) rootView.findViewById(R.id.comic_viewpager);
        pager.setOnTouchListener(this);
        ListView picList = (ListView) rootView.findViewById(R.id.comic_piclist);
        picList.setOnTouchListener(this);

        // Inflated with the list as parent only for layout params, then added as a footer so it
        // appears after the last page in list mode.
        horzFooterView = inflater.inflate(R.layout.horz_footer, picList, false);
        picList.addFooterView(horzFooterView);
        horzFooterView.findViewById(R.id.horzmidbottom).setOnClickListener(clicklistener);
        horzFooterView.findViewById(R.id.horzlastbottomleft).setOnClickListener(clicklistener);
        horzFooterView.findViewById(R.id.horzlastbottomright).setOnClickListener(clicklistener);
        // Panels start visible and hide on their own after three seconds.
        showFloatView(true);
        // Once the recent list holds more than 100 entries, the entry at index 0 is removed before
        // this comic is added.
        ComicList list = (ComicList) ModMgr.getListMgr().getList(ListType.LIST_RECENT);
        if (list.size() > 100) {
            list.remove(0);
        }
        ModMgr.getListMgr().addComic(ListType.LIST_RECENT, comicInfo);
        // Reapplies night mode to the activity while this screen opens.
        if (App.isNightMode)
            MainActivity.getInstance().ChangeToNight();

        // The feed ad stays hidden until initVertAD runs after the first page turn.
        View viewADLayout = (View) rootView.findViewById(R.id.bottom_feed_ad);
        viewADLayout.setVisibility(View.GONE);
        // The bottom banner is a separate ad from the feed ad and is set up only when LocalADMgr
        // allows it.
        if (LocalADMgr.getInstance().showReadComicBanner()) {
            initAd();
        }

        // Detached in onDestroy. Needed so IUserMgrObserver_LoginSuccess can open the VIP page
        // after a login started from the trial dialog.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USERMGR, this);

        return view;
    }

    // 底部横幅广告
    private boolean bshowad = false;
    /**
     * Puts the banner view from LocalADMgr into the ad panel, or hides the panel when none is
     * available. The delete button hides it for the rest of this screen.
     */
    private void initAd() {
        RelativeLayout adpanel = (RelativeLayout) rootView.findViewById(R.id.adpanel);
        RelativeLayout adcontent = (RelativeLayout) rootView.findViewById(R.id.adcontent);
        adpanel.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adpanel.setVisibility(View.GONE);
                bshowad = false;
            }
        });

        View v = LocalADMgr.getInstance().getBanner();
        if (v == null) {
            bshowad = false;
            adpanel.setVisibility(View.GONE);
        } else {
            adpanel.setVisibility(View.VISIBLE);
            bshowad = true;
            adcontent.addView(v);
        }
    }

    /**
     * Sets the fullscreen flag on MainActivity's window; any exception is ignored.
     */
    private void setFullScreen() {
        try {
            MainActivity.getInstance().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
        }

    }

    /**
     * Clears both the fullscreen and layout-no-limits flags on MainActivity's window; any
     * exception is ignored.
     */
    private void quitFullScreen() {
        try {
            final WindowManager.LayoutParams attr = MainActivity.getInstance().getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            MainActivity.getInstance().getWindow().setAttributes(attr);
            MainActivity.getInstance().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } catch (Exception e) {
        }
    }

    @Override
    public void close() {
        super.close();
        Activity act = (Activity) getActivity();
        changeAppBrightness(act, -1);

        ImageCache.getInst().clearCache();
        CurrentReadPartMgr.getInst().save();
        // blogread is set in setCurPage once the reader passes 70% of the pages.
        if (blogread){ // 看了大于70%页才算阅读
            UmengEventTracker.trackComicRead(comicInfo);
            blogread = true;
        }
    }

    /**
     * Fills the previous/next chapter names in both the end panel and the list footer, using
     * partInfo.index as the position in comicInfo.arrComicParts. For example, with index 0 of 3
     * chapters, next shows chapter 1 and previous shows the no-more text.
     */
    private void setLastTipStatus() {
        TextView prev = (TextView) rootView.findViewById(R.id.prepartname);
        TextView next = (TextView) rootView.findViewById(R.id.nextpartname);
        TextView ll = (TextView) rootView.findViewById(R.id.lasttoptip);
        TextView horzPrev = (TextView) horzFooterView.findViewById(R.id.horzprepartname);
        TextView horzNext = (TextView) horzFooterView.findViewById(R.id.horznextpartname);
        View bottom = rootView.findViewById(R.id.lastbottom);
        // The bookmarks shortcut is shown only on the last chapter or when no chapter list exists.
        bottom.setVisibility(View.GONE);
        ll.setText(partInfo.name + "阅读完毕,点击此处返回");
        if (comicInfo != null && comicInfo.arrComicParts != null) {
            if (partInfo.index < comicInfo.arrComicParts.size() - 1) {
                ComicPart part = comicInfo.arrComicParts.get(partInfo.index + 1);
                next.setText(part.name);
                horzNext.setText(part.name);
            } else {
                next.setText("没有了");
                horzNext.setText("没有了");
                bottom.setVisibility(View.VISIBLE);
            }

            if (partInfo.index > 0) {
                ComicPart part = comicInfo.arrComicParts.get(partInfo.index - 1);
                prev.setText(part.name);
                horzPrev.setText(part.name);
            } else {
                prev.setText("没有了");
                horzPrev.setText("没有了");
            }
        } else {
            next.setText("没有了");
            prev.setText("没有了");
            horzNext.setText("没有了");
            horzPrev.setText("没有了");
            bottom.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void OnGetPicListFinish(boolean b) {
        if (b) {
            adapterDelegate.OnGetPicListFinish();

            int page = CurrentReadPartMgr.getInst().getCurReadPage(comicInfo.rid);
            // Recorded only on the first load, because initVertAD later sets -2, so chapters
            // opened with readPart do not reset it.
            if (firstpage == -1) firstpage = page; //开始看得第几页
            totalPage = adapterDelegate.getPageArr().size();
            if (totalPage <= page + 1) {
                page = 0;
            }
            jumpPage(page);
            // Asks for the images of the page being shown first.
            picRequest.requestPicPage(page);
            setLastTipStatus();
        } else
            BaseToast.show("网络有问题，取图片列表失败，请返回重新进入");

    }

    /**
     * Fills the feed ad layout from LocalADMgr.getFeedRes. nShow stays 0, and the layout is
     * hidden, when ads are off, not due, or no ad is available. It is called again on each
     * rotation tick.
     */
    public void changeAD(final View viewADLayout) {
        if(viewADLayout == null) return;
        int nShow = 0;
        if(m_showAD && LocalADMgr.getInstance().shouldShowReadComicAD()){
            final FeedAD nrAD = LocalADMgr.getInstance().getFeedRes();
            if (nrAD != null) {
                AQuery mQuery = new AQuery(viewADLayout);
                mQuery.id(R.id.native_icon_image).image(nrAD.getIconUrl(), false, true);
                mQuery.id(R.id.native_text).text(nrAD.getDesc());
                mQuery.id(R.id.native_title).text(nrAD.getTitle());
                nrAD.isApp();
                View tipview = viewADLayout.findViewById(R.id.gdt_tip);
                // The tip view is visible only for ad type 1.
                if (nrAD.getADType() == 1) tipview.setVisibility(View.VISIBLE);
                else tipview.setVisibility(View.INVISIBLE);
                // Registers the impression for the view that has just been filled.
                nrAD.onShow(viewADLayout);
                nShow = 1;
                viewADLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        UmengEventTracker.trackFeedAction("vertComicAd_click");
                        nrAD.onClick(v);
                    }
                });
                View vipTip = viewADLayout.findViewById(R.id.viptip);

                vipTip.setVisibility(View.INVISIBLE);

                View deleteBtn = viewADLayout.findViewById(R.id.delete_btn);
                deleteBtn.setVisibility(View.VISIBLE);
                // Dismissing hides the ad and clears m_showAD, so the next rotation tick stops the
                // timer.
                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewADLayout.setVisibility(View.GONE);
                        m_showAD = false;
                    }
                });
            }
        }
        viewADLayout.setVisibility((nShow == 0) ? View.GONE : View.VISIBLE);
    }

    /**
     * Runs once, from setCurPage, one page after reading started. It shows an ad right away and
     * then refreshes it at the interval from LocalADMgr until m_showAD turns false.
     */
    private void initVertAD() {
        if(rootView == null)
            return;
        final View viewADLayout = (View) rootView.findViewById(R.id.bottom_feed_ad);
        if(viewADLayout == null)
            return;
        if (m_showAD == false)
            viewADLayout.setVisibility(View.GONE);
        else {

            changeAD(viewADLayout);
            m_adChangeTimer = new KwTimer(new KwTimer.Listener() {
                @Override
                public void onTimer(KwTimer timer) {
                    if(m_showAD)
                        changeAD(viewADLayout);
                    else
                        m_adChangeTimer.stop();
                }
            });
            m_adChangeTimer.start(LocalADMgr.getInstance().getFeedChangeIntervalTimeMilisecond());
        }
    }

    /**
     * Switches between the pager and the list, attaches the matching adapter to picRequest and
     * keeps curPage across the switch. Adapters are created lazily and reused. The inactive
     * adapter gets a null request so that only one adapter receives picture callbacks.
     */
    private void setVertRead(boolean bNewVert, boolean bNewSlidePage) {
        bVert = bNewVert;
        bSlidePage = bNewSlidePage;
        ViewPager pager = (ViewPager) rootView.findViewById(R.id.comic_viewpager);
        View outerpager = (View) rootView.findViewById(R.id.comic_viewpager_outer);
        ListView listview = (ListView) rootView.findViewById(R.id.comic_piclist);
        TextView tv = (TextView) rootView.findViewById(R.id.vertMode);
        TextView turnMode = (TextView) rootView.findViewById(R.id.turnMode);
        // Portrait page-by-page mode with the ViewPager.
        if (bVert && !bSlidePage) {// 纵横切换
            // One-time tip: it is shown on first use only, while the control panel is resized to a
            // third of the screen and centred; the flag is then saved as false.
            if (ConfMgr.getBoolValue("appconfig", "vert_read_new_tip", true)) {
                View tipview = rootView.findViewById(R.id.newtipPanel);
                tipview.setVisibility(View.VISIBLE);
                View controlPanel = rootView.findViewById(R.id.controlpanel);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        DeviceInfo.WIDTH / 3, DeviceInfo.HEIGHT / 3);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                controlPanel.setLayoutParams(params);
                ConfMgr.setBoolValue("appconfig", "vert_read_new_tip", false, false);
                tipview.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        tipview.setVisibility(View.INVISIBLE);
                        return false;
                    }
                });
                BaseToast.show("音量键可以翻页哦");
            }
            tv.setText("横屏");
            turnMode.setText("纵向翻页");
            turnMode.setVisibility(View.VISIBLE);
            outerpager.setVisibility(View.VISIBLE);
            pager.setVisibility(View.VISIBLE);
            listview.setVisibility(View.INVISIBLE);
            // Created once, with the strip-comic flag of the comic open at that time.
            if (vertPagerAdapter == null)
                vertPagerAdapter = new VertPagerAdapter(false, comicInfo.bLine);

            pager.setAdapter(vertPagerAdapter);
            pager.setOnPageChangeListener(vertPagerAdapter);
            vertPagerAdapter.setPicRequest(picRequest);
            picRequest.setComicDelegate(vertPagerAdapter);
            pager.setCurrentItem(curPage, false);
            vertPagerAdapter.setReadDelegate(this);
            adapterDelegate = vertPagerAdapter;
            if (horzListAdapter != null)
                horzListAdapter.setPicRequest(null);

            // Portrait is forced here before setScreenVert runs as well, so the pager never shows
            // in landscape.
            if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

        } else {
            // One-time tip for landscape list reading; it is skipped in portrait continuous mode.
            if (!bSlidePage
                    && ConfMgr.getBoolValue("appconfig", "horz_read_new_tip", true)) {
                ConfMgr.setBoolValue("appconfig", "horz_read_new_tip", false, false);
                View tipview = rootView.findViewById(R.id.horztipPanel);
                tipview.setVisibility(View.VISIBLE);
                tipview.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        tipview.setVisibility(View.INVISIBLE);
                        return false;
                    }
                });
            }
            if (bVert && bSlidePage) {
                tv.setText("横屏");
                turnMode.setText("横向翻页");
                turnMode.setVisibility(View.VISIBLE);
            } else {
                tv.setText("竖屏");
                turnMode.setVisibility(View.INVISIBLE);
            }
            outerpager.setVisibility(View.INVISIBLE);
            pager.setVisibility(View.INVISIBLE);
            listview.setVisibility(View.VISIBLE);

            // The ad flag is fixed when the adapter is created; later changes to m_showAD do not
            // reach it.
            if (horzListAdapter == null) {
                horzListAdapter = new HorzListAdapter(m_showAD
                        && LocalADMgr.getInstance().shouldShowReadComicAD(),
                        comicInfo.bLine);
            }

            horzListAdapter.setVert(bVert);
            listview.setAdapter(horzListAdapter);
            listview.setOnScrollListener(horzListAdapter);
            horzListAdapter.setPicRequest(picRequest);
            picRequest.setComicDelegate(horzListAdapter);
            // Scrolls the list to the page that was current in the previous mode.
            listview.setSelection(curPage);
            horzListAdapter.setReadDelegate(this);

            adapterDelegate = horzListAdapter;
            if (vertPagerAdapter != null)
                vertPagerAdapter.setPicRequest(null);

        }
        setScreenVert(bVert);
        // The mode is saved only for non-strip comics, so a strip comic's forced mode does not
        // overwrite the user's preference.
        if(!comicInfo.bLine){
            ConfMgr.setBoolValue("appconfig", "vert_read_comic", bVert, false);
            ConfMgr.setBoolValue("appconfig", "slide_read_comic", bSlidePage, false);
        }
    }

    /**
     * Requests portrait only when the current request is landscape, leaving other values
     * unchanged, and requests landscape only when it is not already requested.
     */
    private void setScreenVert(boolean bVertScreen) {
        Activity activity = (Activity) getActivity();
        if (bVertScreen) {
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    /**
     * Dispatches every button and panel click by view id. The end panel and the list footer share
     * the same handlers.
     */
    private View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnback:
                    close();
                    break;
                // Goes to the previous chapter if there is one; the end panel is hidden either
                // way.
                case R.id.lastbottomleft:
                case R.id.horzlastbottomleft:
                    if (comicInfo != null && comicInfo.arrComicParts != null) {
                        if (partInfo.index > 0) {
                            ComicPart part = comicInfo.arrComicParts
                                    .get(partInfo.index - 1);
                            readPart(part);
                        }
                    }
                    showLastTip(false);
                    break;
                // Goes to the next chapter if there is one; the end panel is hidden either way.
                case R.id.lastbottomright:
                case R.id.horzlastbottomright:
                    if (comicInfo != null && comicInfo.arrComicParts != null) {
                        if (partInfo.index < comicInfo.arrComicParts.size() - 1) {
                            ComicPart part = comicInfo.arrComicParts
                                    .get(partInfo.index + 1);
                            readPart(part);
                        }
                    }
                    showLastTip(false);
                    break;
                case R.id.horzmidbottom:
                case R.id.lasttop:
                    close();
                    break;
                // Closes the reader and opens MarkFragment for this comic.
                case R.id.lastbottom:
                    close();
                    FragmentControl.getInstance().showMainFrag(MarkFragment.newInstance(comicInfo), "MarkFragment");
                    break;
                case R.id.nightMode: {
                    TextView tv2 = (TextView) v;
                    if (App.isNightMode == false) {
                        tv2.setText("白天");
                        MainActivity.getInstance().ChangeToNight();
                    } else {
                        tv2.setText("夜晚");
                        MainActivity.getInstance().ChangeToDay();
                    }
                }
                break;
                // Reloads the image of the current page through RefreshPage, guarded against
                // curPage past the page list.
                case R.id.btnshare: {
                    if (curPage < adapterDelegate.getPageArr().size()) {
                        ComicPicItem picItem = adapterDelegate.getPageArr().get(curPage);
                        if (picItem != null)
                            adapterDelegate.RefreshPage(picItem.page);
                    }
                }
                break;
                // Toggles orientation and keeps the scrolling style; the next case toggles the
                // style and keeps the orientation.
                case R.id.vertMode:
                    setVertRead(!bVert, bSlidePage);
                    MobclickAgent.onEvent(MainActivity.getInstance(), "vertread");
                    break;
                case R.id.turnMode:
                    setVertRead(bVert, !bSlidePage);
                    MobclickAgent.onEvent(MainActivity.getInstance(), "slideread");
                    break;
                // Admin type 2 marks the page through AdminMgr; other users send a report event
                // and see a toast.
                case R.id.reportbtn:
                    if (picRequest != null && curPage < adapterDelegate.getPageArr().size()) {
                        ComicPicItem picItem = adapterDelegate.getPageArr().get(curPage);
                        if (picItem != null) {
                            if (ModMgr.getUserMgr().getAdminType() == 2) {
                                AdminMgr.getInstance().setSexPage(picItem, partInfo);
                            } else {
                                UmengEventTracker.trackPicReport(picItem.id, picItem.url, partInfo.id);
                                BaseToast.show("已标记");
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Opens another chapter of the same comic in place. Nothing changes for a null part or when
     * FavoriteMgr.CheckVipSec returns true for its id. setVertRead must come before setCurPage so
     * the adapters are bound to the new request when setCurPage reads them.
     */
    public void readPart(ComicPart part) {
        if (part == null)
            return;
        if (FavoriteMgr.getInstance().CheckVipSec(part.id))
            return;
        // Saves the new chapter as the current one before its pages load.
        CurrentReadPartMgr.getInst().readPart(comicInfo.rid, part.index);
        SetComicPart(comicInfo, part);
        TextView title = (TextView) rootView.findViewById(R.id.headTitle);
        title.setText(partInfo.name);

        picRequest = new ComicPicRequest(partInfo);
        picRequest.setPicListDelegate(this);
        curPage = 0;
        setVertRead(bVert, this.bSlidePage);
        setCurPage(0);
        picRequest.requestPicList();
        setLastTipStatus();
    }

    /**
     * 设置窗口亮度，取值 0-255；-1 表示恢复系统默认亮度。
     **/
    public void changeAppBrightness(Context context, int brightness) {
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (brightness == -1) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            if (brightness <= 0) {
                brightness = 1;
            }
            lp.screenBrightness = brightness / 255f;
            CurrentReadPartMgr.getInst().flight = lp.screenBrightness;
        }
        window.setAttributes(lp);
    }

    @Override
    public void Resume() {
        super.Resume();
        MobclickAgent.onPageStart("ReadComicFragment");
        if (adapterDelegate != null)
            adapterDelegate.Refresh();
        if (!bVert) {
            if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        if (!LocalADMgr.getInstance().shouldShowReadComicAD()) {
            View viewADLayout = (View) rootView.findViewById(R.id.bottom_feed_ad);
            viewADLayout.setVisibility(View.GONE);
            m_showAD = false;
        }
    }

    @Override
    public void Pause() {
        super.Pause();
        MobclickAgent.onPageEnd("ReadComicFragment");
        Activity a = getActivity();
        if (a.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (picRequest != null) {
            picRequest.release();
        }
        if (timer != null) {
            timer.stop();
            timer.setListener(null);
            timer = null;
        }
        if (m_adChangeTimer != null) {
            m_adChangeTimer.stop();
            m_adChangeTimer.setListener(null);
            m_adChangeTimer = null;
        }
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USERMGR, this);
    }

    private void SetComicPart(ComicInfoBase comicInfo, ComicPart part) {
        this.comicInfo = comicInfo;
        this.partInfo = part;
    }

    /**
     * Each call restarts the hide timer, so the panels stay up for three seconds after the last
     * interaction. Showing is instant. Hiding slides the left panel left by its width, the header
     * up and the bottom down over 250 ms, and animGone makes them invisible when each animation
     * ends.
     */
    public void showFloatView(boolean isShow) {
        // timer is created at the start of onCreateView, so it exists before the first call here.
        if (timer.isRunnig()) {
            timer.stop();
        }

        if (isShow) {
            timer.start(3000);
        }

        View header = rootView.findViewById(R.id.header);
        View bottom = rootView.findViewById(R.id.bottom);
        View left = rootView.findViewById(R.id.left);

        // Updated at once, not when the animation ends, so a quick second tap toggles against the
        // intended state.
        bshowFloatView = isShow;

        if (isShow) {
            header.setVisibility(View.VISIBLE);
            bottom.setVisibility(View.VISIBLE);
            left.setVisibility(View.VISIBLE);
        } else {
            TranslateAnimation animation = new TranslateAnimation(0, -left.getWidth(), 0, 0);
            animation.setDuration(250);
            // Without fill-after the views would snap back, so the listener below sets them
            // invisible.
            animation.setFillAfter(false);
            left.startAnimation(animation);
            left.getAnimation().setAnimationListener(animGone);

            animation = new TranslateAnimation(0, 0, 0, -header.getHeight());
            animation.setDuration(250);
            animation.setFillAfter(false);
            header.startAnimation(animation);
            header.getAnimation().setAnimationListener(animGone);

            animation = new TranslateAnimation(0, 0, 0, bottom.getHeight());
            animation.setDuration(250);
            animation.setFillAfter(false);
            bottom.startAnimation(animation);
            bottom.getAnimation().setAnimationListener(animGone);
        }
    }

    /**
     * Shared by all three hide animations, so it can run up to three times per hide; each run
     * hides all three panels.
     */
    Animation.AnimationListener animGone = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            View header = rootView.findViewById(R.id.header);
            View bottom = rootView.findViewById(R.id.bottom);
            View left = rootView.findViewById(R.id.left);
            if (header != null && bottom != null) {
                header.setVisibility(View.INVISIBLE);
                bottom.setVisibility(View.INVISIBLE);
                left.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * The seek bar is a percentage of the chapter. Dragging only updates the label and keeps the
     * panels up; the jump happens on release. For example, 40 pages at 25% gives page 10.
     */
    private SeekBar.OnSeekBarChangeListener seekbarlistener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                int page = totalPage * progress / 100;
                TextView textProgress = (TextView) rootView.findViewById(R.id.textprogress);
                textProgress.setText((page) + " | " + totalPage);
                showFloatView(true);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar != null) {
                int page = totalPage * seekBar.getProgress() / 100;
                setCurPage(page);
                jumpPage(page);
                showFloatView(true);
            }
        }
    };

    /**
     * The slider value is used directly as the brightness level, with changeAppBrightness raising
     * it to at least 1.
     */
    private SeekBar.OnSeekBarChangeListener lightseekbarlistener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (fromUser) {
                changeAppBrightness(getActivity(), progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar != null) {
                showFloatView(true);
            }
        }
    };

    /**
     * Mirrors whether the floating panels are showing; tap handlers toggle against it.
     */
    private boolean bshowFloatView = true;

    @Override
    public void setCurPage(int page) {
        if (picRequest == null || page < 0)
            return;
        ArrayList<ComicPicItem> arr = adapterDelegate.getPageArr();
        totalPage = arr.size();
        curPage = page;
        // Crossing 70% marks the chapter as read: with 20 pages, curPage 15 or more sets blogread.
        if(curPage > totalPage * 0.7) { // 看了大于70%页才算阅读
            blogread = true;
        }
        // The one page after the starting page triggers the feed ad; -2 stops this from happening
        // again.
        if (firstpage != -1 && curPage == firstpage + 1) {
            initVertAD();
            firstpage = -2;
        }
        if (arr.size() > page) {
            ComicPicItem item = adapterDelegate.getPageArr().get(page);
            // Saves the item's own page field, not the list index.
            CurrentReadPartMgr.getInst().readPage(comicInfo.rid, item.page);
        }
        TextView textProgress = (TextView) rootView.findViewById(R.id.textprogress);
        textProgress.setText((page + 1) + " | " + totalPage);
        SeekBar bar = (SeekBar) rootView.findViewById(R.id.readprogress);
        if (totalPage == 0) {
            bar.setProgress(0);
        } else
            bar.setProgress((page + 1) * 100 / totalPage);

        // Non-VIP readers (vipStatus not 1) who reach the last loaded page of an incomplete
        // chapter get the trial-end dialog, which names the full page count from getrealsize. The
        // dialog is not dismissed by an outside touch, and it can appear again on each return to
        // that page.
        if (ModMgr.getUserMgr().vipStatus() != 1 && !picRequest.isAllComplete() && curPage >= arr.size()-1){
            int total = picRequest.getrealsize();
            new AlertDialog.Builder(getContext()).setTitle("试看结束")
                    .setMessage("本章节共有"+total+"页,章节其他内容需要开通会员才能观看，或者看完一个广告视频也可继续")
                    .setPositiveButton("开通会员", mLsn1)
                    .setNeutralButton("观看视频", mLsn2)
                    .setNegativeButton("下次再说", null).show().setCanceledOnTouchOutside(false);
        }
    }

    /**
     * If the user is not logged in, login starts and bshowviptip is set so
     * IUserMgrObserver_LoginSuccess opens the VIP page afterwards; otherwise the VIP page opens
     * now.
     */
    DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (ModMgr.getUserMgr().isLogin() == false) {
                ModMgr.getUserMgr().Login(getActivity());
                bshowviptip = true ;
            } else {
                FragmentControl.getInstance().showMainFrag(new VipInfoFragment(), "VipInfoFragment");
            }
        }
    };

    /**
     * Plays a reward video and continues the chapter through resumeread when the video finishes.
     */
    DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            SocialMgr.getInstance().showRewardVideoNoScore("comic", getActivity(), new SocialMgr.RewardADDelegate() {
                @Override
                public void OnAdFinish() {
                    resumeread();
                }
            });
        }
    };

    DialogInterface.OnClickListener mLsn3 = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    };

    /**
     * Adds the count returned by completepics to totalPage and has the adapter reload its page
     * list.
     */
    void resumeread(){
        int begin = picRequest.completepics();
        totalPage += begin;
        adapterDelegate.OnGetPicListFinish();
    }

    @Override
    public void jumpPage(final int page) {
        if (bVert && !bSlidePage) {
            ViewPager pager = (ViewPager) rootView
                    .findViewById(R.id.comic_viewpager);
            pager.setCurrentItem(page, false);
        } else {
            MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
                @Override
                public void call() {
                    ListView listview = (ListView) rootView
                            .findViewById(R.id.comic_piclist);
                    listview.setSelection(page);
                }
            });

        }

    }

    @Override
    public void clickPanel(float x, float y) {
        if (bVert) {
            // Portrait continuous mode. The box covers the middle half of the width and 2/5 to 3/5
            // of the height. Taps below it scroll forward and taps above scroll back by two-thirds
            // of DeviceInfo.HEIGHT (1000 if zero): with a height of 1920, that is 1280 px over 500
            // ms.
            if (bSlidePage) {
                int WIDTH = DeviceInfo.HEIGHT;
                if (WIDTH == 0) {
                    WIDTH = 1000;
                }
                if (x > DeviceInfo.WIDTH / 4 && x < DeviceInfo.WIDTH * 3 / 4 && y > DeviceInfo.HEIGHT * 2 / 5 && y
                        < DeviceInfo.HEIGHT * 3 / 5) {
                    showFloatView(!bshowFloatView);
                } else {
                    ListView listview = (ListView) rootView.findViewById(R.id.comic_piclist);
                    if (y > DeviceInfo.HEIGHT * 2 / 5) {
                        listview.smoothScrollBy(WIDTH * 2 / 3, 500);
                    } else {
                        listview.smoothScrollBy(-WIDTH * 2 / 3, 500);
                    }
                }
            } else { // 纵向翻页
                ViewPager pager = (ViewPager) rootView.findViewById(R.id.comic_viewpager);
                if (x > DeviceInfo.WIDTH / 4 && x < DeviceInfo.WIDTH * 3 / 4 && y > DeviceInfo.HEIGHT / 3 && y <
                        DeviceInfo.HEIGHT * 2 / 3) {
                    showFloatView(!bshowFloatView);
                } else {
                    int childCount = this.curPage;
                    if (childCount < totalPage - 1) {
                        pager.setCurrentItem(childCount + 1, false);
                    } else {
                        showLastTip(true);
                    }
                }
            }
        } else {
            // Landscape. y must lie between WIDTH/4 and 3*WIDTH/4, and x within a WIDTH-wide band
            // centred on HEIGHT/2. With 1080 by 1920 that is y in (270, 810) and x in (420, 1500);
            // other taps scroll forward by 720 px.
            int WIDTH = DeviceInfo.WIDTH;
            if (WIDTH == 0) {
                WIDTH = ScreenUtility.dip2px(250);
            }
            if (y > WIDTH / 4 && y < WIDTH * 3 / 4 && x > (DeviceInfo.HEIGHT - WIDTH) / 2 && x < (DeviceInfo.HEIGHT +
                    WIDTH) / 2) {
                showFloatView(!bshowFloatView);
            } else {
                ListView listview = (ListView) rootView
                        .findViewById(R.id.comic_piclist);
                listview.smoothScrollBy(WIDTH * 2 / 3, 500);
            }
        }
    }

    @Override
    public int getCurPage() {
        return curPage;
    }

    @Override
    public void showLastTip(boolean bShow) {
        View panel = rootView.findViewById(R.id.lastpanel);
        if (bShow && !bSlidePage && bVert) {
            if(picRequest != null && picRequest.getPicItem().size() > LocalADMgr.getInstance().mInterAdPageMin) {
                LocalADMgr.getInstance().showInterAd();
            }
            panel.setVisibility(View.VISIBLE);
        } else {
            panel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getTotalPage() {
        return totalPage;
    }

    private GestureDetector mGestureDetector;
    /**
     * x of the first move event on the last page; 0 means no swipe is being tracked.
     */
    private float initDownX = 0;
    /**
     * Set by setCurPage past 70% of the pages and read by close.
     */
    boolean blogread = false;
    /**
     * Set when login is started from the trial dialog so the login callback knows to open the VIP
     * page.
     */
    boolean bshowviptip = false;
    /**
     * Returning false leaves double taps unconsumed.
     */
    public boolean onDoubleTap(MotionEvent e) {

        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        clickPanel(e.getX(), e.getY());
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean detector = mGestureDetector != null ? mGestureDetector.onTouchEvent(event) : false;

        if (bVert) {
            if (curPage == totalPage - 1) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (initDownX == 0)
                        initDownX = event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (initDownX - event.getX() > 20) {
                        showLastTip(true);
                    }
                    initDownX = 0;
                }
            } else if (totalPage == 0) {
                showFloatView(!bshowFloatView);
            }
        }
        return detector;
    }

    /**
     * Back closes an open end panel first and otherwise closes the reader. The volume keys turn
     * the ViewPager one page, with the end panel after the last page and a toast on the first
     * page. Handled keys return true so the system does not act on them.
     */
    public boolean onKeyDown(int vkCode, KeyEvent event) {
        if (vkCode == KeyEvent.KEYCODE_BACK) {
            View panel = rootView.findViewById(R.id.lastpanel);
            if (panel != null && panel.getVisibility() == View.VISIBLE) {
                showLastTip(false);
            } else
                close();
            return true;
        }

        if (vkCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            ViewPager pager = (ViewPager) rootView.findViewById(R.id.comic_viewpager);
            int childCount = this.curPage;
            if (childCount < totalPage - 1) {
                pager.setCurrentItem(childCount + 1, false);
            } else {
                showLastTip(true);
            }
            return true;
        } else if (vkCode == KeyEvent.KEYCODE_VOLUME_UP) {
            ViewPager pager = (ViewPager) rootView.findViewById(R.id.comic_viewpager);
            int i = this.curPage;
            if (i == 0) {
                BaseToast.show("已经是第一页了");
                return true;
            }
            pager.setCurrentItem(i - 1, false);
            return true;
        }
        return false;
    }

    @Override
    public void IUserMgrObserver_LoginSuccess() {
        if(bshowviptip){
            FragmentControl.getInstance().showMainFrag(new VipInfoFragment(), "VipInfoFragment");
        }
    }

    @Override
    public void IUserMgrObserver_AutoLoginSuccess() {

    }

    @Override
    public void IUserMgrObserver_LoginFailed() {

    }

    @Override
    public void IUserMgrObserver_LoginOut() {

    }

    @Override
    public void IUserMgrObserver_OpenVip(int vipLevel) {

    }

    @Override
    public void IUserMgrObserver_RemoveAd(boolean bRemove) {

    }

    @Override
    public void IUserMgrObserver_RefreshInfo() {

    }
}
