// Sharing is a service that is not rebuilt (the com.umeng.socialize stand-in offers no share):
// every share call only tells the user that sharing is not available.
package com.zenbedor.umengkit;

import android.app.Activity;
import android.graphics.Bitmap;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.uilib.BaseToast;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class UmengShare {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static UmengShare instance;

    /**
     * Synchronized so that two threads calling at once cannot create two instances.
     */
    public static synchronized UmengShare getInstance() {
        if (instance == null) {
            instance = new UmengShare();
        }
        return instance;
    }

    /**
     * The picture, bitmap and activity are ignored, as are the arguments of every share method
     * below; each one only shows the toast.
     */
    public void sharePic(PicItem pic, Bitmap thumb, Activity activity) {
        showUnavailable();
    }

    public void shareComic(ComicInfoBase comic, String text, Bitmap thumb, Activity activity) {
        showUnavailable();
    }

    public void shareAnim(VideoItem anim, Activity activity) {
        showUnavailable();
    }

    public void shareLinkToWX(Bitmap thumb, String title, String url) {
        showUnavailable();
    }

    public void sendRec(SHARE_MEDIA media) {
        showUnavailable();
    }

    /**
     * Shows a fixed message through BaseToast; every public method ends here.
     */
    private void showUnavailable() {
        BaseToast.show("分享功能暂不可用");
    }
}
