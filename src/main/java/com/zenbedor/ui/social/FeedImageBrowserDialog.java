/*
 * A full-screen dialog that pages through a list of feed pictures and can save the one on screen
 * to local storage. setImageList fills the ImagePagerAdapter and jumps to the starting page. The
 * adapter reports page changes back through selectpage, which keeps curPicItem and the "n/total"
 * label in step, and reports taps through onClose. The save button copies the current picture out
 * of Fresco's main disk cache rather than downloading it again.
 */
package com.zenbedor.ui.social;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.zenbedor.base.bean.FeedPic;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.ApplicationUtils;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.yourking.R;

import java.io.File;
import java.util.List;

public class FeedImageBrowserDialog extends Dialog implements ImagePagerAdapter.selectPageDelegate {

    private List<FeedPic> mImageList;

    private TextView mImagePosTextView;
    private ImagePagerAdapter mAdapter;
    private ViewPager mViewPager;

    public FeedImageBrowserDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar);

        initContentView();

        mLoadingDialog = new ProgressDialog(context, R.style.dialog_wrap_content);

        getWindow().setWindowAnimations(R.style.image_browser);
    }


    private void initContentView() {
        setContentView(R.layout.imagebrowser_fragment);

        mImagePosTextView = (TextView) findViewById(R.id.titletext);

        initImageViewPager();
    }

    private void initImageViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mAdapter = new ImagePagerAdapter(this, getContext());
        mViewPager.setAdapter(mAdapter);
        // The adapter also acts as the page-change listener, so swipes reach selectpage through
        // it.
        mViewPager.addOnPageChangeListener(mAdapter);
        findViewById(R.id.savebtn).setOnClickListener(listener);
    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            if (arg0.getId() == R.id.savebtn) {
                savePic(curPicItem);

            }

        }
    };

    private String getPicRestorePath(String picUrl) {

        // Builds a time-based file name in the KwDirs.getDir(18) directory that keeps the source
        // extension. For example, a ".jpg" url saved at millisecond 123456 gives that directory
        // plus "f123456.jpg".
        return KwDirs.getDir(18) + "f" + System.currentTimeMillis() + "."
                + KwFileUtils.getFileExtension(picUrl);
    }

    /**
     * Needs a non-null fp, and curPicItem is only set by setImageList and selectpage. The copy
     * happens only when the encoded image for fp.url is already in the main disk cache; otherwise
     * a failure toast is shown. A successful copy is registered through notifySystemImage and its
     * path is shown. The method returns true whatever the outcome.
     */
    public boolean savePic(FeedPic fp) {
        ImageRequest imageRequest = ImageRequest.fromUri(fp.url);
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, null);
        String fileRestorePath = getPicRestorePath(fp.url);
        if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {

            BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
            Boolean bSuc = KwFileUtils.fileCopy(((FileBinaryResource) resource).getFile(), new File(fileRestorePath));
            if (bSuc) {
                ApplicationUtils.notifySystemImage(fileRestorePath, fp.id + "");
                BaseToast.show("图片保存到" + fileRestorePath);
            } else
                BaseToast.show("图片保存失败");
        } else {
            BaseToast.show("图片保存失败");
        }
        return true;
    }

    ProgressDialog mLoadingDialog;

    /**
     * Replaces the adapter contents, and setCurrentItem(position, false) jumps there without
     * animation. curPicItem is only updated when position lies inside the list. The label is
     * one-based, so position 0 of 5 shows "1/5".
     */
    public void setImageList(List<FeedPic> list, int position) {
        mImageList = list;
        mAdapter.addItemTop(list);
        mAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(position, false);

        if (position < mImageList.size()) {
            curPicItem = mImageList.get(position);
        }

        mImagePosTextView.setText((position + 1) + "/" + mImageList.size());

        mAdapter.notifyDataSetChanged();
    }

    private static final String DIVIDER = "/";

    FeedPic curPicItem;

    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void selectpage(FeedPic fp, int index, int size) {
        this.curPicItem = fp;
        // The pager's index is zero-based, so the label adds one. The total comes from mImageList,
        // not from size.
        mImagePosTextView.setText((index + 1) + "/" + mImageList.size());

    }

    @Override
    public void onClose() {
        dismiss();
    }
}
