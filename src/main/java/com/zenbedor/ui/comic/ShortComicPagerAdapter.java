/*
 * Shows the pictures of a PicLibResponse in a ViewPager by reusing three pre-inflated page
 * layouts, picking the one for a position as position % 3. Each page shows either one zoomable
 * image or a ListView (GIFs, multi-image posts and certain sizes), plus uploader info, a flower
 * (like) toggle, share, admin delete and a banner ad; an item carrying a feed ad is drawn as an ad
 * page instead. setPicInfo must come before instantiateItem or onPageSelected, which read the
 * response directly. onPageSelected loads the full image or list data and the banner for the
 * chosen page, resets the other slots to a default URL, and can insert feed ads into the list.
 * notifyDataSetChanged, paired with getItemPosition, makes the pager rebuild every page.
 */
package com.zenbedor.ui.comic;

import android.app.Activity;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.uilib.photoview.MyPhotoView;
import com.zenbedor.base.uilib.photoview.PhotoViewAttacher;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.cp.PicLikeMgr;
import com.zenbedor.ui.cp.PicListAdapter;
import com.zenbedor.ui.cp.PicMoreDialog;
import com.zenbedor.ui.emojinet.base.PicLibResponse;
import com.zenbedor.ui.user.AdminMgr;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class ShortComicPagerAdapter extends PagerAdapter
        implements PhotoViewAttacher.OnViewTapListener, ViewPager.OnPageChangeListener {
    /**
     * Source list of pages; while null, getCount reports 0.
     */
    private PicLibResponse response;
    public static final String Tag = "ImagePagerAdapter";
    ImageWorker m_imgWorker;
    String defaulturl;
    selectPageDelegate delegate;
    /**
     * Only the page at this index loads its full image, list data and banner inside
     * instantiateItem; the rest wait for onPageSelected.
     */
    private int curpage;//当前页
    private boolean bHideComment;
    /**
     * Three layouts shared by all positions: position p uses slot p % PageNum, so positions 1, 4
     * and 7 all draw into slot 1.
     */
    private ViewGroup[] arrPageViews;
    /**
     * List adapters parallel to arrPageViews, one per slot.
     */
    PicListAdapter[] arrAdapter;
    /**
     * Three slots cover the selected page and one neighbour on each side under ViewPager's default
     * offscreen limit of one.
     */
    private static final int PageNum=3;
    /**
     * Index the pager was opened at; onPageSelected measures the distance from it to decide when
     * to insert feed ads.
     */
    int startPos=0;
    /**
     * View id given to the frame inside a banner container that holds rendered TT express ad
     * views.
     */
    final int BANNERID = 10000;

    /**
     * Callbacks to the host screen; the same delegate is also handed to every PicListAdapter.
     */
    public interface selectPageDelegate {
        void selectpage(PicItem item, int pos,int total);//选择某一页了

        void showCommentView(boolean show);

        void onclose();
    }

    /**
     * Shared by all pages; it tells buttons apart by view id and reads the PicItem (or, for share,
     * the position) that instantiateItem stored in the tag.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.userlayer) {
                PicItem item = (PicItem) v.getTag();
                // Feed-ad items have no uploader to open.
                if (item.feedad != null)
                    return;
                UserItem user = new UserItem();
                user.id = item.userid;
                user.upic = item.userpic;
                user.name = item.username;
                SocialMgr.getInstance().showUserActivity(user);
            } else if (v.getId() == R.id.flowerpanel) {
                PicItem pic = (PicItem) v.getTag();
                // Users cannot give flowers to their own pictures.
                if (ModMgr.getUserMgr().getUserID() == pic.userid) {
                    BaseToast.show("自己不能给自己送花哦");
                    return;
                }
                // Toggles the like: on a new like it turns the icon red, plays the overlay
                // animation and shows prefer + 1 right away (prefer 7 shows 8) before posting; on
                // an existing like it hides the overlay, removes the like and greys the icon.
                if (!PicLikeMgr.getInst().isPicLiked(pic.id)) {
                    ImageView flower = (ImageView) v.findViewById(R.id.flower);
                    ImageView floweranim = (ImageView) v.findViewById(R.id.floweranim);
                    flower.setImageResource(R.drawable.flower_redgray);
                    sendFlowerAnim(floweranim);
                    TextView tvFlowerNum = (TextView) v.findViewById(R.id.flowernum);
                    tvFlowerNum.setText("" + (1 + pic.prefer));
                    PicLikeMgr.getInst().postLike(pic, null);
                } else {
                    ImageView floweranim = (ImageView) v.findViewById(R.id.floweranim);
                    floweranim.setVisibility(View.INVISIBLE);

                    PicLikeMgr.getInst().removeLike(pic.id);
                    ImageView flower = (ImageView) v.findViewById(R.id.flower);

                    flower.setImageResource(R.drawable.flower_gray);
                }
            } else if (v.getId() == R.id.returnbtn) {
                delegate.onclose();
            } else if (v.getId() == R.id.sharebtn) {
                // The share button's tag holds the position, not the PicItem, so the item is
                // looked up in the live list.
                Integer index = (Integer) v.getTag();
                PicItem pic = response.funnyPicList.get(index);

                PicMoreDialog picmoreDialog = new PicMoreDialog(basecontext);
                picmoreDialog.setPic(pic);
                // For multi-image posts, the dialog also gets the images already loaded into that
                // page's list adapter, found through the same index % PageNum slot.
                if (pic.childnum > 0) {
                    picmoreDialog.setPicArrs(arrAdapter[index % PageNum].getArrItems());
                }
                picmoreDialog.show();
            } else if (v.getId() == R.id.picdel) {
                PicItem pic = (PicItem) v.getTag();
                AdminMgr.getInstance().deletePic(pic, v.getContext());
            } else if (v.getId() == R.id.adbtn) {
                PicItem item = (PicItem) v.getTag();
                // Clicks on the ad button are passed on to the feed ad, which handles them itself.
                if (item.feedad != null) {
                    FeedAD ad = (FeedAD) item.feedad;
                    ad.onClick(v);
                }

            }
        }
    };


    /**
     * Inserts feed ads if they are enabled, then rebuilds every page.
     */
    public void refresh() {
        initAdView();
        notifyDataSetChanged();
    }

    /**
     * For each of the three slots, drops the photo bitmap and destroys any banner stored in the
     * adbanner tag; a GDT banner is also taken out of its container first.
     */
    public void release() {
        for (int i = 0; i < PageNum; i++) {
            ImageView view = arrPageViews[i].findViewById(R.id.photoview);
            view.setImageBitmap(null);
            ViewGroup adpanel = arrPageViews[i].findViewById(R.id.adbanner);
            Object obj = adpanel.getTag();
            if (obj != null) {
                if (obj instanceof UnifiedBannerView) {
                    UnifiedBannerView ad = (UnifiedBannerView) obj;
                    adpanel.removeView(ad);
                    ad.destroy();
                } else if (obj instanceof TTNativeExpressAd) {
                    TTNativeExpressAd ad = (TTNativeExpressAd) obj;
                    ad.destroy();
                }
            }
        }
    }

    /**
     * Inflates all three page layouts once; each gets its own PicListAdapter, and they share one
     * ImageWorker and the delegate.
     */
    public ShortComicPagerAdapter(selectPageDelegate d, Activity context) {
        super();
        basecontext = context;
        m_imgWorker = new ImageWorker(context, 100, 100);
        delegate = d;

        arrPageViews = new ViewGroup[PageNum];
        arrAdapter = new PicListAdapter[PageNum];
        defaulturl = "http://cdn.example/default.jpg";
        for (int i = 0; i < PageNum; i++) {
            RelativeLayout title_item = (RelativeLayout) View.inflate(
                    context,
                    R.layout.infos_page_shortcomic, null);
            arrPageViews[i] = title_item;
            ListView lv = (ListView) title_item.findViewById(R.id.piclist);
            PicListAdapter adapter = new PicListAdapter(basecontext);
            lv.setAdapter(adapter);
            adapter.setImageWorker(m_imgWorker);
            arrAdapter[i] = adapter;
            adapter.setDelegate(delegate);
        }
    }

    /**
     * Sets both the current and the starting page to the opening index; it does not notify the
     * pager.
     */
    public void setPicInfo(PicLibResponse res, int curpage) {
        response = res;
        this.curpage = curpage;
        startPos=curpage;
    }

    public int getCount() {
        if (response != null) {
            return response.funnyPicList.size();
        } else {
            return 0;
        }
    }

    /**
     * Builds the ad page for an item carrying a FeedAD; an item without one leaves the panel
     * untouched.
     */
    private void initAdViewAndAction(PicItem item, ViewGroup adpanel) {
        FeedAD adCore = null;
        if (item.feedad != null){
            adCore = (FeedAD) item.feedad;
        }

        if (adCore == null) {
            return;
        }
        // Inflates video_adpanel into the panel, which instantiateItem emptied just before.
        LayoutInflater.from(adpanel.getContext()).inflate(R.layout.video_adpanel, adpanel, true);
        adCore.setActivityForDownloadApp((Activity) adpanel.getContext());
        ViewGroup w1 = (ViewGroup) adpanel.findViewById(R.id.videoad);
        w1.removeAllViews();
        View videoadview = adCore.getAdView(false, true);
        if (videoadview != null) {
            // The ad view may still sit in an earlier page; a View with a parent cannot be added
            // elsewhere, so it is detached first.
            if (videoadview.getParent() != null) {
                ((ViewGroup) videoadview.getParent()).removeView(videoadview);
            }
            w1.addView(videoadview);
        }

        // 点击图片可以进入广告页,加上对应的点击事件
        TextView ad_title = (TextView) adpanel.findViewById(R.id.adtitle);
        ad_title.setText(adCore.getTitle());
        TextView ad_action = (TextView) adpanel.findViewById(R.id.adbtn);
        ad_action.setText(adCore.getButtonText());
        TextView ad_desc = (TextView) adpanel.findViewById(R.id.addes);
        ad_desc.setText(adCore.getDesc());
        // 广告上报监测
        List<View> clickableViews = new ArrayList<View>();
        clickableViews.add(ad_title);

        clickableViews.add(ad_desc);
        List<View> creativeViews = new ArrayList<View>();
        creativeViews.add(ad_action);

        adCore.onShow((ViewGroup) w1, clickableViews, creativeViews);
    }

    /**
     * Because && binds tighter than ||, a list is used for GIFs, multi-image posts, tall images
     * under 3500 px, or any image with height under 4500 and under five times its width. Examples:
     * 1000x800 → list (5000 > 800); 800x4000 → single photo view (4000 is not below 3500, and 4000
     * is not less than 800*5).
     */
    boolean isUsePicList(PicItem item) {
        if (item.isgif() || item.childnum > 0 || item.width * 1.5 < item.height && item.height < 3500 ||//超长图
                item.width * 5 > item.height && item.height < 4500)//电子相册
            return true;
        else
            return false;
    }

    /**
     * Binds position to slot position % PageNum; the view is removed and re-added at index 0
     * because destroyItem never detaches it, and a view cannot be added while it still has a
     * parent.
     */
    public Object instantiateItem(ViewGroup view, final int position) {
        ViewGroup title_item = arrPageViews[position%PageNum];
        ((ViewPager) view).removeView(title_item);
        ((ViewPager) view).addView(title_item, 0);

        PicItem pic = response.funnyPicList.get(position);
        MyPhotoView itemimageview = title_item.findViewById(R.id.photoview);
        ListView lv = (ListView) title_item.findViewById(R.id.piclist);
        ProgressBar imgprogressbar = title_item.findViewById(R.id.progress);

        PicListAdapter adapter = arrAdapter[position % PageNum];

        ImageView userface = (ImageView) title_item.findViewById(R.id.userface);
        // Clears the previous occupant's avatar before the new one loads asynchronously.
        userface.setImageBitmap(null);

        View userlayer = (View) title_item.findViewById(R.id.userlayer);
        userlayer.setTag(pic);
        ViewGroup ad_panel = (ViewGroup) title_item.findViewById(R.id.adpanel);
        // The slot may still hold an earlier item's ad views, so the panel is emptied every time.
        ad_panel.removeAllViews();
        if (pic.feedad != null) {
            ad_panel.setVisibility(View.VISIBLE);
            initAdViewAndAction(pic, ad_panel);
            // Ad pages return early; flower, share and delete controls are hidden, and user info
            // keeps whatever state the previous occupant of this view left.
            title_item.findViewById(R.id.flowerpanel).setVisibility(View.GONE);
            title_item.findViewById(R.id.sharebtn).setVisibility(View.GONE);
            title_item.findViewById(R.id.picdel).setVisibility(View.GONE);
            return title_item;
        }
        String url = pic.url;
        ad_panel.setVisibility(View.INVISIBLE);
        ViewGroup adpanel = title_item.findViewById(R.id.adbanner);//广告

        // List mode: the photo view is emptied and hidden, the item goes into the slot's list
        // adapter, and data is requested only for the selected page; a neighbour requests it later
        // through onPageSelected.
        if (isUsePicList(pic)) {//longpic or pinpic or gif
            itemimageview.setImageBitmap(null);
            itemimageview.setVisibility(View.INVISIBLE);
            lv.setVisibility(View.VISIBLE);
            adpanel.setVisibility(View.INVISIBLE);
            adapter.addItem(pic);
            if (curpage == position) {
                adapter.requestData();
            }
            adapter.notifyDataSetChanged();
            // Scrolls a reused list back to the top.
            lv.setSelection(0);
            imgprogressbar.setVisibility(View.INVISIBLE);
        } else {
            // Single-image mode: the slot's list adapter is cleared so the hidden list drops items
            // from the slot's earlier position.
            itemimageview.setVisibility(View.VISIBLE);
            lv.setVisibility(View.INVISIBLE);
            adpanel.setVisibility(View.INVISIBLE);//通栏
            imgprogressbar.setVisibility(View.VISIBLE);
            adapter.clearAll();
            adapter.notifyDataSetChanged();

            itemimageview.SetProgressBar(imgprogressbar);
            itemimageview.setImageBitmap(null);
            int top = 0;
            if (MainActivity.getInstance() != null) {
                top = MainActivity.getInstance().getStatusHeight();
            }
            // Horizontal padding is 44 dp converted to pixels, minus 10 pixels.
            itemimageview.SetHPadding(ScreenUtility.dip2px(44) + 0 - 10);

            // Neighbour pages keep an empty image here; onPageSelected loads theirs when they
            // become current.
            if (curpage == position) {
                itemimageview.setImageUri(url, null);
                //请求广告
                loadad(adpanel);
            }
        }


        m_imgWorker.loadImage("", pic.userpic, userface);
        TextView username = (TextView) title_item.findViewById(R.id.username);
        username.setText(pic.username + " " + pic.uploadtime);
        TextView contentview = (TextView) title_item.findViewById(R.id.contentview);
        contentview.setText(pic.usercontent);

        ImageView floweranim = (ImageView) title_item.findViewById(R.id.floweranim);
        // Hides the flower overlay, which may still be visible from an animation on this slot's
        // earlier page.
        floweranim.setVisibility(View.INVISIBLE);

        View flowerpanel = title_item.findViewById(R.id.flowerpanel);
        flowerpanel.setTag(pic);
        flowerpanel.setOnClickListener(clickListener);
        flowerpanel.setVisibility(View.VISIBLE);
        ImageView flower = (ImageView) title_item.findViewById(R.id.flower);
        // The icon follows the like state held by PicLikeMgr, not the item's own fields.
        if (PicLikeMgr.getInst().isPicLiked(pic.id)) {
            flower.setImageResource(R.drawable.flower_redgray);
        } else {
            flower.setImageResource(R.drawable.flower_gray);
        }
        TextView tvFlowerNum = (TextView) title_item.findViewById(R.id.flowernum);
        tvFlowerNum.setText("" + pic.prefer);
        userlayer.setOnClickListener(clickListener);

        View returnbtn = (View) title_item.findViewById(R.id.returnbtn);
        returnbtn.setOnClickListener(clickListener);

        View sharebtn = (View) title_item.findViewById(R.id.sharebtn);

        // The position is stored, not the item, so the share handler reads the current list entry.
        sharebtn.setTag(position);
        sharebtn.setOnClickListener(clickListener);
        sharebtn.setVisibility(View.VISIBLE);
        // The delete button is shown and wired only when the user's admin type is above zero.
        if (ModMgr.getUserMgr().getAdminType() > 0) {
            View picdel = (View) title_item.findViewById(R.id.picdel);
            picdel.setVisibility(View.VISIBLE);
            picdel.setTag(pic);
            picdel.setOnClickListener(clickListener);
        }
        return title_item;
    }

    /**
     * Plays the flower overlay: it grows from 1x to 2x around its centre while fading from opaque
     * to clear over 500 ms, with both animations sharing the set's interpolator.
     */
    void sendFlowerAnim(ImageView floweranim) {
        floweranim.setVisibility(View.VISIBLE);
        AnimationSet set = new AnimationSet(true);
        ScaleAnimation scale = new ScaleAnimation(1f, 2f, 1f, 2f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        set.setDuration(500);
        set.addAnimation(alpha);
        set.addAnimation(scale);
        floweranim.startAnimation(set);
    }

    /**
     * Left empty on purpose: pages are never removed here, and instantiateItem detaches and
     * re-attaches the slot view itself.
     */
    public void destroyItem(View collection, int position, Object view) {
    }

    /**
     * instantiateItem returns the page view itself as the key, so identity comparison is enough.
     */
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Activity used to inflate pages, open dialogs and measure the screen for banners.
     */
    Activity basecontext;

    /**
     * Sets the image height to keep its aspect ratio at the page's width; e.g. page width 1080
     * with a 540x960 image gives 960*1080/540 = 1920. Layout params are replaced only when the
     * size changes, and an imageWidth of 0 throws ArithmeticException from the integer division.
     */
    private void updateImageLayout(View pageView, final View imageview,
                                   final int pageViewWidth, int pageViewHeight, final int imageWidth,
                                   final int imageHeight) {
        final int width = pageViewWidth;
        final int old_height = imageHeight * width / imageWidth;

        ViewGroup.LayoutParams lp = imageview.getLayoutParams();
        if (lp == null || lp.height != old_height || lp.width != width) {
            lp = new RelativeLayout.LayoutParams(width, old_height);
            ((RelativeLayout.LayoutParams) lp).addRule(
                    RelativeLayout.CENTER_VERTICAL);
            imageview.setLayoutParams(lp);
        }

    }

    /**
     * Asks LocalADMgr to insert feed-ad items into the picture list, passing the current and
     * starting page; response must already be set.
     */
    void initAdView() {
        if (LocalADMgr.getInstance().showPicPreviewFeedAd()) {
            LocalADMgr.getInstance().addFullToListFrompPos(response.funnyPicList,PicItem.class,curpage, startPos);
        }
    }

    @Override
    public void onViewTap(View view, float x, float y) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Positions at or past the end of the list are ignored.
     */
    @Override
    public void onPageSelected(int position) {
        if (position < response.funnyPicList.size()) {
            curpage = position;
            PicItem pic = response.funnyPicList.get(position);
            delegate.selectpage(pic, position,response.funnyPicList.size());
            int listpos= LocalADMgr.getInstance().getPicPreviewStartPos();
            // Feed ads are inserted once the user is listpos - 1 pages past the starting page:
            // with startPos 5 and listpos 3, this fires on page 7.
            if (curpage- startPos ==listpos -1) {
                //需要加广告
                initAdView();
                notifyDataSetChanged();
            }
            UmengEventTracker.trackPicPreview(pic);
            // Each non-selected slot is switched to the default URL so its full-size image is
            // released; the selected slot loads its real image and banner, or requests its list
            // data.
            for (int i = 0; i < PageNum; i++) {
                ViewGroup item_view = arrPageViews[i];
                MyPhotoView itemimageview = item_view.findViewById(R.id.photoview);
                int index = position % PageNum;
                if (i != index) {
                    itemimageview.setImageUri(defaulturl, null);
                } else {
                    //否要显示list
                    if (!isUsePicList(pic)) {
                        itemimageview.setImageUri(pic.url, null);
                        //请求广告
                        ViewGroup adpanel = item_view.findViewById(R.id.adbanner);
                        loadad(adpanel);
                    } else {
                        PicListAdapter listviewadapter = arrAdapter[i];
                        listviewadapter.requestData();
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * How many more getItemPosition calls should still report POSITION_NONE after the last notify.
     */
    private int mChildCount = 0;

    @Override
    public void notifyDataSetChanged() {
        // Set before super is called, because super makes the ViewPager call getItemPosition for
        // each live page.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    /**
     * While the counter lasts, pages report POSITION_NONE, so the pager rebuilds them through
     * instantiateItem; with 20 items, up to 20 calls return NONE and later calls fall back to the
     * default.
     */
    @Override
    public int getItemPosition(Object object) {
        if (mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    /**
     * Does nothing when short-comic banners are off; otherwise the configuration picks the TT or
     * GDT provider.
     */
    private void loadad(ViewGroup adbanner) {
        if (!LocalADMgr.getInstance().showShortComicBanner()){
            return;
        }
        if (LocalADMgr.getInstance().isTTBannner()){
            loadTTBanner(adbanner);
        } else {
            loadGDTBanner(adbanner);
        }
    }

    /**
     * Full screen width with a 6.4:1 ratio: a width of 1080 gives round(168.75) = 169 px high.
     */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        basecontext.getWindowManager().getDefaultDisplay().getSize(screenSize);
        return new FrameLayout.LayoutParams(screenSize.x,
                Math.round(screenSize.x / 6.4f));
    }
    /**
     * A non-null tag means this container already holds a banner, which is just shown again. A new
     * banner is stored in the tag before loading, and onADClosed clears the tag so the next call
     * creates a fresh one.
     */
    private void loadGDTBanner(ViewGroup adbanner){
        final ViewGroup bannerContainer = adbanner;
        String posId = LocalADMgr.GDT_MOB_BANNER_ID;
        if (bannerContainer.getTag()!=null){
            bannerContainer.setVisibility(View.VISIBLE);
            return;
        }
        UnifiedBannerView bv = new UnifiedBannerView(basecontext, LocalADMgr.GDTAD_APP_ID, posId, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                bannerContainer.setVisibility(View.GONE);
            }

            @Override
            public void onADReceive() {
                bannerContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onADExposure() {

            }

            @Override
            public void onADClosed() {
                bannerContainer.setVisibility(View.GONE);
                bannerContainer.setTag(null);
            }

            @Override
            public void onADClicked() {

            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADOpenOverlay() {

            }

            @Override
            public void onADCloseOverlay() {

            }
        });
        bannerContainer.setTag(bv);
        bannerContainer.addView(bv, getUnifiedBannerLayoutParams());
        bv.loadAD();
    }
    /**
     * Same tag guard as the GDT path. The size requested in dp comes from the screen width through
     * ScreenUtility.px2dip, with height at a 6.4 ratio; a width of 360 asks for round(56.25) = 56.
     */
    private void loadTTBanner(ViewGroup adbanner){
        final ViewGroup bannerContainer=adbanner;
        if (bannerContainer.getTag() != null) {
            bannerContainer.setVisibility(View.VISIBLE);
            return;
        }
        Point screenSize = new Point();
        basecontext.getWindowManager().getDefaultDisplay().getSize(screenSize);
        float width = ScreenUtility.px2dip(screenSize.x);
        float height = Math.round(width/6.4f);
        // The frame with BANNERID is added once and reused by later calls.
        if (bannerContainer.findViewById(BANNERID) == null) {
            FrameLayout frameLayout = new FrameLayout(basecontext);
            frameLayout.setId(BANNERID);
            bannerContainer.addView(frameLayout, getUnifiedBannerLayoutParams());
        }

        // Asks for one express banner of the computed dp size.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_TT_BANNER_CODE_ID") //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量
                .setExpressViewAcceptedSize(width, height) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 320)
                .build();

        TTAdNative ttAdNative = LocalADMgr.getInstance().getTTNative();


        ttAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                bannerContainer.setVisibility(View.GONE);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result leaves the container as it was.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                bannerContainer.setVisibility(View.VISIBLE);
                TTNativeExpressAd mTTAd = ads.get(0);
                // The banner carousel is set to 30 seconds, given in milliseconds.
                mTTAd.setSlideIntervalTime(30 * 1000);
                bindAdListener(mTTAd, bannerContainer);
                // Any TT ad already in the tag is destroyed before the new one replaces it;
                // render() then leads to onRenderSuccess or onRenderFail in bindAdListener.
                Object oldAd = bannerContainer.getTag();
                if (oldAd instanceof TTNativeExpressAd) {
                    ((TTNativeExpressAd) oldAd).destroy();
                }
                bannerContainer.setTag(mTTAd);
                mTTAd.render();
            }
        });
    }

    /**
     * On a successful render, the ad view replaces the contents of the BANNERID frame. On failure,
     * the container is emptied (frame included), untagged and hidden, so the next loadTTBanner
     * rebuilds the frame and requests again.
     */
    private void bindAdListener(TTNativeExpressAd ad, ViewGroup bannerContainer) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {

            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                bannerContainer.removeAllViews();
                bannerContainer.setTag(null);
                bannerContainer.setVisibility(View.GONE);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                ViewGroup bv = bannerContainer.findViewById(BANNERID);
                bv.removeAllViews();
                bv.addView(view);
            }
        });
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
        }

    }



}
