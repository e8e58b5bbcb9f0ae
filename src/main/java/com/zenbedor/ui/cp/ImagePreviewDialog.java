/*
 * Shows one image in a full-screen dialog with a photo view, loaded through the ImageWorker the
 * caller passes in. Tapping the image dismisses the dialog. With a null or empty path, nothing is
 * loaded and no tap listener is set, so the dialog closes only by the usual Dialog means such as
 * the back key.
 */
package com.zenbedor.ui.cp;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.uilib.photoview.MyPhotoView;
import com.zenbedor.base.uilib.photoview.PhotoViewAttacher;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.R;

public class ImagePreviewDialog extends Dialog {

    private String imagepath;
    ImageWorker m_imgWorker;

    public ImagePreviewDialog(Context context, String path, ImageWorker imgWorker) {
        // A black, full-screen theme with no title bar.
        super(context, android.R.style.Theme_Black_NoTitleBar);
        setContentView(R.layout.imagepreviewdialog);
        m_imgWorker = imgWorker;
        imagepath = path;
        if (!TextUtils.isEmpty(path)) {
            MyPhotoView imgview = findViewById(com.dl7.player.R.id.image);

            m_imgWorker.loadImage(imagepath, imagepath, imgview);
            imgview.setOnViewTapListener(tablistener);
        }

        // Applies the image_browser animation style when the window opens and closes.
        getWindow().setWindowAnimations(R.style.image_browser);
    }

    /**
     * Field initializers run before the constructor body, so this listener is already set when the
     * constructor attaches it.
     */
    PhotoViewAttacher.OnViewTapListener tablistener = new PhotoViewAttacher.OnViewTapListener() {
        @Override
        public void onViewTap(View view, float x, float y) {
            dismiss();
        }
    };

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public interface OnDismissListener {
        public void onDismiss();
    }

}
