/*
 * Feeds a ViewPager with comic pages taken from a ComicPicRequest. It reuses three inflated page
 * layouts in rotation (position % 3), and returns one shared ad page for any position outside the
 * list. piclist holds clones of the request's items. Each page's image comes from the in-memory
 * ImageCache, or is decoded from its file on a pool thread, with view and list changes made in a
 * runner passed to MessageManager.syncRun. Wide pages can be split into two halves, which inserts
 * a second item into piclist. Download callbacks find the pooled view whose tagged item has the
 * matching page number and update its progress ring or image. getItemPosition returns
 * POSITION_NONE, so each notifyDataSetChanged rebuilds the visible pages.
 */
package com.zenbedor.ui.comic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.ComicPicItem;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.RoundProgressBar;
import com.zenbedor.base.uilib.photoview.PhotoView;
import com.zenbedor.base.uilib.photoview.PhotoViewAttacher;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;

import java.util.ArrayList;

public class VertPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, ComicPicRequest.ComicPicDelegate, PhotoViewAttacher.OnViewTapListener, BaseAdapterDelegate {

    public static final String Tag = "ImagePagerAdapter";
    /**
     * Size of the view pool. Positions that are PageNum apart share a view, e.g. positions 1 and 4
     * both use arrPageViews[1].
     */
    private static final int PageNum = 3;
    /**
     * Clones of the request's items. It is rebuilt in OnGetPicListFinish and grows by one item
     * each time a page is split; getCount is its size.
     */
    ArrayList<ComicPicItem> piclist = new ArrayList<ComicPicItem>();
    /**
     * Page number waiting on a reload started by RefreshPage, or -1 when none. OnGetPicFinish for
     * that page sets bneedrefresh and resets this to -1.
     */
    public int refreshpage = -1;
    /**
     * Set after a refreshed page finishes. The next loaded split half that was already split then
     * calls notifyDataSetChanged instead of setting its own view.
     */
    boolean bneedrefresh = false;
    private ReadDelegate readDelegate;
    private ComicPicRequest picRequest;
    /**
     * Pooled page layouts. A view's tag is the ComicPicItem it shows. After setPageBitmap, its
     * image view's tag is the bitmap shown, and null means the image is still loading.
     */
    private ViewGroup[] arrPageViews;

    boolean m_bShouldAddFeed; //是否加广告
    boolean m_bNotCutPage;    //是否分半屏
    ViewPager rootpage;
    /**
     * Shown on a pooled page whose download reports failure.
     */
    Bitmap failimage;
    /**
     * 500 ms fade-in, applied only when a loaded image belongs to the current page.
     */
    AlphaAnimation alphaAnimation;

    /**
     * Inflates the three pooled pages and the ad page once, and they are reused for the adapter's
     * whole life. Taps on each photo view are routed to onViewTap.
     */
    public VertPagerAdapter(boolean bShouldAddFeed, boolean m_bNotCutPage) {
        this.m_bShouldAddFeed = bShouldAddFeed;
        this.m_bNotCutPage = m_bNotCutPage;
        this.failimage = ImageManager.getBitmapFromResources(MainActivity.getInstance(), R.drawable.failpic);
        arrPageViews = new ViewGroup[PageNum];
        boolean loginflag = ModMgr.getUserMgr().isLogin();
        for (int i = 0; i < PageNum; i++) {
            RelativeLayout rl = (RelativeLayout) View.inflate(MainActivity.getInstance(), R.layout.comicpage_h, null);
            arrPageViews[i] = rl;
            PhotoView photoView = (PhotoView) rl.findViewById(R.id.comicimage);
            photoView.setOnViewTapListener(this);
            photoView.setAllowParentInterceptOnEdge(true);
            // Logged-in users see a different report tip text on every pooled page.
            if (loginflag) {
                TextView reporttip = (TextView) rl.findViewById(R.id.reporttip);
                reporttip.setText("海量耽美漫画就在腐次元");
            }
        }

        adPageView = (RelativeLayout) View.inflate(MainActivity.getInstance(), R.layout.native_ad_row_vert, null);
        PhotoView photoView = (PhotoView) adPageView.findViewById(R.id.fake_comic_img);
        if (photoView != null) {
            photoView.setOnViewTapListener(this);
            photoView.setAllowParentInterceptOnEdge(true);
        }

        alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(500);
    }

    @Override
    public int getCount() {
        return piclist.size();
    }

    @Override
    public void destroyItem(View arg0, int arg1, Object arg2) {

    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    /**
     * Detaches the pooled view before re-adding it at index 0, so one view is never attached to
     * the pager twice. A position past the list returns the view without rebinding it.
     */
    public ViewGroup instantiateComicItem(View container, int pos, ComicPicItem item) {
        ViewGroup curpage = arrPageViews[pos % PageNum];
        ViewPager pager = (ViewPager) container;
        pager.removeView(curpage);
        pager.addView(curpage, 0);
        if (pos >= piclist.size()) {
            return curpage;
        }

        PhotoView photoView = (PhotoView) curpage.findViewById(R.id.comicimage);
        photoView.setOnViewTapListener(this);
        photoView.setAllowParentInterceptOnEdge(true);
        // Medium and maximum scale are both 1.75, so zoom stops at 1.75x.
        photoView.setMediumScale(1.75f);
        photoView.setMaximumScale(1.75f);

        if (item != null) {
            curpage.setTag(item);
        }
        View pt = curpage.findViewById(R.id.comicimage);
        if (item != null) {
            pt.setTag(item);
        }
        TextView pagenum = (TextView) curpage.findViewById(R.id.pagenum);
        RoundProgressBar loading = (RoundProgressBar) curpage.findViewById(R.id.loading);
        pagenum.setVisibility(View.VISIBLE);
        // The page label is 1-based, so position 0 shows "1".
        pagenum.setText((pos + 1) + "");
        loading.setProgress(0);
        loading.setVisibility(View.VISIBLE);
        // Runs after the tags are set, because setPageBitmap reads the item from the page's tag.
        setPageBitmap(curpage);
        return curpage;
    }

    /**
     * Only hides the feed ad slot when the page layout has one.
     */
    public void initADCommon(View feedadview, int pos, boolean bFlag, String showAction, String clickAction) {
        if (feedadview != null) {
            feedadview.setVisibility(View.GONE);
        }
    }

    /**
     * An out-of-range position gets the single shared ad page. Otherwise the pooled comic page is
     * bound, and the reader feed position from LocalADMgr picks the top slot (0) or the bottom
     * slot (1) for the flag.
     */
    @Override
    public Object instantiateItem(View container, int position) {
        ViewGroup pageView;

        if (piclist == null || position < 0 || position >= piclist.size()) {
            pageView = adPageView;
        } else {
            ViewGroup curpage = instantiateComicItem(container, position, piclist.get(position));
            int fp = LocalADMgr.getInstance().getReaderFeedPosition();
            pageView = curpage;

            initADCommon(curpage.findViewById(R.id.top_feed_ad), position, (fp == 0 ? true : false), "readtopv_s", "readtopv_c");
            initADCommon(curpage.findViewById(R.id.bottom_feed_ad), position, (fp == 1 ? true : false), "readbottomv_s", "readbottomv_c");
        }

        return pageView;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Only drags of more than 20 px past the last page show the tip, so a tiny offset does not.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // 在最后一页继续滑动时显示结束提示
        if (readDelegate != null &&
                position == readDelegate.getTotalPage() - 1 && positionOffsetPixels > 20) {
            readDelegate.showLastTip(true);
        }
    }

    /**
     * Does nothing until a request is set. If the shared ad page past the list is selected, the
     * pager is sent back to the last comic page.
     */
    @Override
    public void onPageSelected(int p) {
        if (picRequest == null)
            return;
        if (p >= piclist.size()) {
            ViewPager pager = (ViewPager) MainActivity.getInstance().findViewById(R.id.comic_viewpager);
            pager.setCurrentItem(piclist.size() - 1);
            return;
        }
        ComicPicItem item = piclist.get(p);
        // Asks for the selected page's picture. It then resets zoom to 1.0 and clears animations
        // on all pooled views, so no page stays zoomed or keeps a fade.
        picRequest.requestPicPage(item.page);
        for (int i = 0; i < PageNum; i++) {
            ViewGroup curpage = arrPageViews[i];
            PhotoView photoview = (PhotoView) curpage.findViewById(R.id.comicimage);
            photoview.setScale(1.0f);
            photoview.setAnimation(null);
        }

        if (readDelegate != null)
            readDelegate.setCurPage(p);

    }

    /**
     * A null request clears the list. Otherwise the items are copied right away if the request
     * already has any, and the pages are rebuilt.
     */
    public void setPicRequest(ComicPicRequest r) {
        this.picRequest = r;
        if (r == null) {
            piclist.clear();
            notifyDataSetChanged();
            return;
        }

        if (r.getPicItem().size() > 0) {
            OnGetPicListFinish();
        }
        notifyDataSetChanged();
    }

    public void setReadDelegate(ReadDelegate readDelegate) {
        this.readDelegate = readDelegate;
    }

    public ArrayList<ComicPicItem> getPageArr() {
        return piclist;
    }

    @Override
    public void OnGetPicStart(int page) {
    }

    @Override
    public void OnGetPicProgress(int page, float progress) {
        for (int i = 0; i < PageNum; i++) {
            ViewGroup curpage = arrPageViews[i];
            if (curpage.getTag() == null)
                continue;
            if (page == ((ComicPicItem) curpage.getTag()).page) {
                RoundProgressBar loading = (RoundProgressBar) curpage.findViewById(R.id.loading);
                loading.setProgress((int) (progress * 100));
            }
        }

    }

    /**
     * A whole page is keyed by its url. A split half adds its ptype, e.g. "url_1" or "url_2",
     * which matches the keys written in loadPicFromPathThread.
     */
    String getCacheKey(ComicPicItem item) {
        String cachekey = item.url;
        if (item.ptype != 0)
            cachekey = cachekey + "_" + item.ptype;
        return cachekey;
    }

    public Bitmap getPicFromCache(ComicPicItem item) {
        String cachekey = getCacheKey(item);
        return ImageCache.getInst().getBitmapFromMemCache(cachekey);
    }

    /**
     * On a cache hit the bitmap is shown at once. On a miss the image and its tag are cleared,
     * with the null tag marking the page as waiting, and a background decode is started.
     */
    private void setPageBitmap(View curpage) {
        ImageView img = (ImageView) curpage.findViewById(R.id.comicimage);
        ComicPicItem item = (ComicPicItem) curpage.getTag();
        Bitmap bmp = getPicFromCache(item);
        if (bmp != null) {
            img.setImageBitmap(bmp);
            img.setTag(bmp);
        } else {
            img.setImageBitmap(null);
            img.setTag(null);
            loadPicFromPathThread(item);
        }
    }

    /**
     * Runs the file decode on a pool thread. If the file is missing or the decode fails, it
     * returns with no change, and the page keeps its loading state until OnGetPicFinish.
     */
    synchronized void loadPicFromPathThread(ComicPicItem _item) {
        final ComicPicItem item = _item;
        MessageManager.Runner runner = new MessageManager.Runner() {
            public void call() {
                String path;
                path = ComicPicRequest.getPicPath(item);
                if (!KwFileUtils.isExist(path)) {
                    return;
                }
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapFactory.decodeFile(path);
                } catch (Throwable e) {

                }
                if (bitmap == null)
                    return;
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                boolean iscut = false;
                // Splits landscape pages narrower than twice their height, except page 0 and when
                // m_bNotCutPage is set. For example, a 1600x1000 image splits into two 800x1000
                // halves, while a 2200x1000 image is cached whole.
                if (width > height && width < height * 2 && item.page != 0/*第一页没有分半屏显示*/ && height > width / 2/*高度大于宽度一半才分半屏*/ && !m_bNotCutPage) {
                    Bitmap halfresource1, halfresource2;
                    try {
                        halfresource1 = Bitmap.createBitmap(bitmap, 0, 0, width / 2, height);
                        halfresource2 = Bitmap.createBitmap(bitmap, width / 2, 0, width / 2, height);
                    } catch (Throwable e) {
                        return;
                    }
                    // The right half is cached as "_1" and the left half as "_2", matching
                    // getCacheKey for ptype 1 and 2.
                    ImageCache.getInst().addBitmapToMemoryCache(item.url + "_1", halfresource2);
                    ImageCache.getInst().addBitmapToMemoryCache(item.url + "_2", halfresource1);
                    iscut = true;
                    // An item already split gets its own half: ptype 1 the right, ptype 2 the left.
                    bitmap = item.ptype == 2 ? halfresource1 : halfresource2;
                } else {
                    ImageCache.getInst().addBitmapToMemoryCache(item.url, bitmap);
                }
                // Copied into locals that the inner runner can capture.
                boolean wasCut = iscut;
                Bitmap retBitmap = bitmap;

                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    public void call() {
                        if (wasCut) {
                            // On the first split the item becomes half 1 and a clone is inserted
                            // after it as half 2. If the split page lies before the current page,
                            // the reader jumps forward one so it stays on the same content. A half
                            // loaded again (its bitmap had left the cache) is set on its view below.
                            if (item.ptype == 0) {
                                item.ptype = 1;
                                ComicPicItem item2 = (ComicPicItem) item.clone();
                                item2.ptype = 2;
                                // The current page is read before the insertion, so the index <
                                // cur comparison uses positions from before the new half was
                                // added.
                                int cur = readDelegate.getCurPage();
                                int index = piclist.indexOf(item);
                                piclist.add(index + 1, item2);
                                notifyDataSetChanged();

                                if (index < cur) {
                                    readDelegate.jumpPage(cur + 1);
                                }
                                return;
                            } else {
                                if (bneedrefresh) {
                                    bneedrefresh = false;
                                    notifyDataSetChanged();
                                    return;
                                }
                            }
                        }

                        // Matches by identity (tag == item) rather than page number, so each half
                        // only updates its own view. Only a view whose image tag is still null
                        // gets the bitmap.
                        for (int i = 0; i < PageNum; i++) {
                            ViewGroup curpage = arrPageViews[i];
                            if (curpage.getTag() == null)
                                continue;
                            ComicPicItem tag = (ComicPicItem) curpage.getTag();
                            ImageView img = (ImageView) curpage.findViewById(R.id.comicimage);
                            if (tag == item) {
                                if (img.getTag() == null) {
                                    int index = piclist.indexOf(item);
                                    int cur = readDelegate.getCurPage();

                                    img.setImageBitmap(retBitmap);
                                    img.setTag(retBitmap);
                                    // The fade runs only on the page the reader is on, so
                                    // off-screen pages appear without it.
                                    if (index == cur) {
                                        img.setAnimation(alphaAnimation);
                                        alphaAnimation.startNow();
                                    }
                                }
                            }
                        }
                    }
                });
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
    }

    /**
     * On success, a matching view that is still empty loads from the cache. On failure, it shows
     * failimage. Only the first match is handled unless this page is being refreshed. In that case
     * the loop goes on, so both halves of a split page, which share one page number, are updated.
     */
    @Override
    public void OnGetPicFinish(int page, boolean success) {
        for (int i = 0; i < PageNum; i++) {
            ViewGroup curpage = arrPageViews[i];
            if (curpage.getTag() == null)
                continue;
            if (page == ((ComicPicItem) curpage.getTag()).page) {
                if (success){
                    ImageView img = (ImageView) curpage.findViewById(R.id.comicimage);
                    if ( img.getTag() == null ){
                        setPageBitmap(curpage);
                    }
                }else{
                    ImageView img = (ImageView) curpage.findViewById(R.id.comicimage);
                    if ( img.getTag() == null ) {
                        img.setImageBitmap(failimage);
                        img.setTag(failimage);
                    }
                }
                if (refreshpage != page )
                    break;
            }
        }
        // Flags the refresh so the next re-split half rebuilds the pager, then clears the pending
        // page.
        if (refreshpage == page) {
            bneedrefresh = true;
            refreshpage = -1;
        }
    }

    /**
     * Replaces the list with clones of the request's items, so ptype changes made by splitting are
     * set on the clones.
     */
    @Override
    public void OnGetPicListFinish() {
        piclist.clear();
        for (ComicPicItem item : picRequest.getPicItem()) {
            ComicPicItem itemclone = (ComicPicItem) item.clone();
            piclist.add(itemclone);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onViewTap(View view, float x, float y) {

        if (readDelegate != null)
            readDelegate.clickPanel(x, y);
    }

    @Override
    public void Refresh() {
        notifyDataSetChanged();
    }

    /**
     * Each pooled view showing page p is cleared and its progress reset, and its cache entry is
     * removed so the reload cannot reuse the old bitmap. picRequest.refreshPage is called once for
     * each matching view.
     */
    @Override
    public void RefreshPage(int p) {
        refreshpage = p;
        for (int i = 0; i < PageNum; i++) {
            ViewGroup curpage = arrPageViews[i];
            if (curpage.getTag() == null)
                continue;
            ComicPicItem tag = (ComicPicItem) curpage.getTag();
            if (p == tag.page) {
                ImageView img = (ImageView) curpage.findViewById(R.id.comicimage);
                img.setTag(null);
                RoundProgressBar loading = (RoundProgressBar) curpage.findViewById(R.id.loading);
                loading.setProgress(0);
                loading.setVisibility(View.VISIBLE);
                img.setImageBitmap(null);
                String cacheKey = getCacheKey(tag);
                ImageCache.getInst().removeBitmapFromMemCache(cacheKey);
                picRequest.refreshPage(p);
            }
        }
    }

    /**
     * Every page is treated as changed, so notifyDataSetChanged rebinds all pages after a split or
     * a refresh.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * The one ad layout returned for every position outside piclist.
     */
    private ViewGroup adPageView;


}
