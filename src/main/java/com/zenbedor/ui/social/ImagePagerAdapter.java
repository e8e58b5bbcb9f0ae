/*
 * A pager adapter that shows feed pictures by reusing three page layouts built up front. The
 * constructor inflates the three pages and adds a Fresco drawee view to each for GIFs.
 * instantiateItem picks a page by position modulo three, moves it into the pager, and fills it
 * with either the drawee (GIF) or the zoomable photo view (any other type). The adapter also
 * listens for page changes and taps, passing the selected picture and close requests to its
 * selectPageDelegate.
 */
package com.zenbedor.ui.social;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zenbedor.base.bean.FeedPic;
import com.zenbedor.base.uilib.photoview.MyPhotoView;
import com.zenbedor.base.uilib.photoview.PhotoViewAttacher;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.ui.cp.ConfigConstants;
import com.zenbedor.ui.cp.InstrumentedDraweeView;
import com.zenbedor.ui.cp.PerfListener;
import com.zenbedor.yourking.App;
import com.zenbedor.yourking.R;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener,
        PhotoViewAttacher.OnViewTapListener {
    public static final String Tag = "ImagePagerAdapter";
    private static final int PageNum = 3;
    ArrayList<FeedPic> m_listInfo = new ArrayList<FeedPic>();

    public void addItemLast(List<FeedPic> list) {
        m_listInfo.addAll(list);
    }

    /**
     * Replaces the whole list, whereas addItemLast appends without clearing.
     */
    public void addItemTop(List<FeedPic> list) {
        m_listInfo.clear();
        addItemLast(list);
    }

    @Override
    public int getCount() {
        return m_listInfo.size();
    }

    /**
     * Pages are never removed here; instantiateItem instead detaches a reused layout and adds it
     * again.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
    }

    public void release() {
    }

    /**
     * Returning POSITION_NONE makes notifyDataSetChanged rebuild every page, so a new list
     * replaces what is on screen.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // Three layouts serve every position; position 4 reuses slot 1, the same layout as
        // position 1. Removing and then adding at index 0 moves the layout into the pager whether
        // or not it was already attached.
        ViewGroup pageLayout = arrPageViews[position % 3];
        ViewPager vp = ((ViewPager) container);
        vp.removeView(pageLayout);
        vp.addView(pageLayout, 0);

        FeedPic fp = m_listInfo.get(position);

        String ftype = KwFileUtils.getFileExtension(fp.url);


        MyPhotoView mPhotoView = (MyPhotoView) pageLayout.findViewById(R.id.photoview);
        View panel = pageLayout.findViewById(R.id.photopanel);
        ScrollView gifscroll = (ScrollView) pageLayout.findViewById(R.id.scrolllayout);
        InstrumentedDraweeView gifimageview = (InstrumentedDraweeView) pageLayout.findViewById(TAG_DRAWEE_VERT);

        // The GIF test uses the url's extension in lower case, so "GIF" and "gif" both match. An
        // empty extension falls through to the photo view branch.
        if (!TextUtils.isEmpty(ftype) && ftype.toLowerCase().equals("gif")) {

            panel.setVisibility(View.INVISIBLE);
            gifscroll.setVisibility(View.VISIBLE);
            String url = fp.url;
            gifimageview.initInstrumentation(url, mPerfListener);
            RelativeLayout imagecontent = (RelativeLayout) pageLayout.findViewById(R.id.image_content);
            updateImageLayout(imagecontent, gifimageview, DeviceInfo.WIDTH, DeviceInfo.HEIGHT);

            // FULL_FETCH allows the request to go all the way to the network when the caches miss.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                    .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                    .build();
            DraweeController draweecontroller = ConfigConstants.getDraweeController(request, gifimageview);
            gifimageview.setController(draweecontroller);
        } else {
            // Tapping the zoomable photo closes the browser through the delegate.
            mPhotoView.setOnViewTapListener(mListener);
            mPhotoView.SetProgressBar((ProgressBar) pageLayout.findViewById(R.id.photoprogress));

            panel.setVisibility(View.VISIBLE);
            gifscroll.setVisibility(View.INVISIBLE);

            mPhotoView.setImageUri(fp.url, null);
        }

        return pageLayout;
    }

    PhotoViewAttacher.OnViewTapListener mListener = new PhotoViewAttacher.OnViewTapListener() {

        @Override
        public void onViewTap(View arg0, float arg1, float arg2) {
            delegate.onClose();
        }

    };

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private boolean bVert;
    private boolean bkeyscroll;
    private boolean bkeydown;
    private int curpage;

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {

        // Checks that the index is inside the list before asking the delegate.
        if (arg0 < m_listInfo.size()) {
            FeedPic fp = m_listInfo.get(arg0);

            delegate.selectpage(fp, arg0, m_listInfo.size());
        }

    }

    selectPageDelegate delegate;

    public ImagePagerAdapter(selectPageDelegate dg, Context context) {

        this.delegate = dg;
        arrPageViews = new ViewGroup[PageNum];

        for (int i = 0; i < PageNum; i++) {
            InstrumentedDraweeView gifimageview = null;
            ViewGroup pageLayout = (RelativeLayout) View.inflate(context, R.layout.imagepreviewitem, null);
            RelativeLayout imagecontent = (RelativeLayout) pageLayout.findViewById(R.id.image_content);
            GenericDraweeHierarchy hierarchy = ConfigConstants.getGenericDraweeHierarchy(context);
            // If building the drawee view throws NullPointerException, Fresco is initialised with
            // the app's pipeline config and the view is built again below. A second failure is not
            // caught.
            try {
                gifimageview = new InstrumentedDraweeView(context, hierarchy);
            } catch (NullPointerException e) {
                Fresco.initialize(
                        App.getInstance(),
                        ConfigConstants.getImagePipelineConfig(App.getInstance()));
            }
            if (gifimageview == null) {
                gifimageview = new InstrumentedDraweeView(context, hierarchy);
            }

            imagecontent.addView(gifimageview);
            gifimageview.setId(TAG_DRAWEE_VERT);
            // The listener only acts on image_content, so of these two registrations only taps on
            // the GIF area close the browser.
            imagecontent.setOnClickListener(listener);
            pageLayout.findViewById(R.id.photopanel).setOnClickListener(listener);

            arrPageViews[i] = pageLayout;
        }

        mPerfListener = new PerfListener();
    }

    // Gif部分的View ID,搞一个与众不同的数字
    static final int TAG_DRAWEE_VERT = 100000;
    private final PerfListener mPerfListener;
    private ViewGroup[] arrPageViews;

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            if (arg0.getId() == R.id.image_content) {
                delegate.onClose();
            }

        }
    };

    private void updateImageLayout(View container, View imageview, int width, int height) {

        imageview.getLayoutParams();

        // The view is made a square whose side is the width passed in, centred in its parent; a
        // width of 1080 gives 1080 by 1080.
        RelativeLayout.LayoutParams imageparam = new RelativeLayout.LayoutParams(width, width);
        imageparam.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageview.setLayoutParams(imageparam);
    }

    public interface selectPageDelegate {
        void selectpage(FeedPic fp, int index, int size);

        void onClose();
    }

    @Override
    public void onViewTap(View arg0, float arg1, float arg2) {
    }
}
