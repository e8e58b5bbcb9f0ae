/*
 * Uploads a user picture in two stages: the OSS client puts the file at tmp/userpic/ plus a token
 * in the app's bucket, and on success postPic sends uid, token and file type to the server from a
 * NET pool thread. Both an OSS failure and the server's answer end in notifyFinish, which clears
 * the busy flag, stores the new URL and updates coins on success, and always informs the delegate.
 * buploading, delegate and lastpercent are shared by every stage, so only one upload can be in
 * flight.
 */
package com.zenbedor.mod.user;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.messagemgr.MessageManager.Caller;
import com.zenbedor.core.messagemgr.MessageManager.Runner;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.IUserMgrObserver;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.video.upload.UploadDelegate;
import com.zenbedor.yourking.App;
import com.zenbedor.yourking.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Uploads the user's cropped face picture: puts the file to OSS under a token, then posts the
 * token to the server, which answers the new picture URL. One upload at a time; the delegate hears
 * start, progress and finish on the main thread. Success costs SocialMgr.FACE_SCORE coins.
 */
public class UploadUserPicMgr {
    private static UploadUserPicMgr g_instance;
    /**
     * True from an accepted uploadUserPic until notifyFinish; while set, new requests are refused
     * with a toast.
     */
    private boolean buploading;
    /**
     * Kept from the accepted request so that the later callbacks reach the caller that started
     * this upload.
     */
    private UploadDelegate delegate;
    /**
     * Last percentage forwarded to the delegate; reset to 0 for each upload.
     */
    private int lastpercent;

    public static UploadUserPicMgr getInstance() {
        if (g_instance == null) {
            g_instance = new UploadUserPicMgr();
        }
        return g_instance;
    }

    public void uploadUserPic(String path, UploadDelegate dg) {
        // A forbidden user is refused before the busy flag is checked or changed.
        if (ModMgr.getUserMgr().isforbiduser()) {
            BaseToast.show(R.string.forbidtip);
            return;
        }
        if (buploading) {
            BaseToast.show("正在上传文件,请稍后再试");
            return;
        }
        // Set before any asynchronous work begins, so a second call made meanwhile is refused.
        buploading = true;
        delegate = dg;
        lastpercent = 0;
        delegate.onUploadStart();
        // uid and file type are captured now because the server post happens later on another
        // thread.
        final int uid = ModMgr.getUserMgr().getUserID();
        final String fileType = KwFileUtils.getFileExtension(path);
        KwDate kd = new KwDate();
        // The token joins today's date, hour times minute mod 100, a random number below 1000000,
        // the uid and the extension; at 14:37 the middle part is 14*37=518, giving 18.
        final String token = kd.today() + "_" + (kd.getCurHour() * kd.getCurMinute()) % 100 + "_"
                + new Random().nextInt(1000000) + uid + fileType;

        PutObjectRequest put = new PutObjectRequest(App.getInstance().getOssBucket(),
                "tmp/userpic/" + token, path);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Integer percent of bytes sent, e.g. 300 of 1200 gives 25.
                final int percent = (int) (currentSize * 100 / totalSize);
                // Only a rise of more than 5 points is forwarded: from 0, 6 is sent and 5 is not,
                // so the last few percent may never be shown.
                if (percent - lastpercent > 5) {
                    lastpercent = percent;
                    MessageManager.getInstance().asyncRun(new Runner() {
                        @Override
                        public void call() {
                            delegate.onUploadProgress(percent);
                        }
                    });
                }
            }
        });
        App.getInstance().getOssClient().asyncPutObject(put,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // Runs in the OSS callback; postPic moves the server request onto a NET
                        // pool thread.
                        postPic(uid, token, fileType);
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion,
                                          ServiceException serviceException) {
                        // An OSS failure ends the upload with a null picture, which the delegate
                        // hears as a failure.
                        notifyFinish(null);
                    }
                });
    }

    private void postPic(final int uid, final String token, final String fileType) {
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runner() {
            @Override
            public void call() {
                HttpSession sess = new HttpSession();
                sess.setUseEncrypt(false);
                HashMap<String, String> parms = new HashMap<String, String>();
                parms.put("uid", "" + uid);
                parms.put("token", token);
                parms.put("filetype", fileType);
                HttpResult rt = sess.post("http://api.example/fuciyuanphp/uploaddata.php?act=uploaduserpic&"
                        + UrlManagerUtils.getUrlSuffix(), parms);
                // A null map or a success field other than "ok" gives a null picture, so the
                // upload counts as failed.
                Map<String, String> map = JsonUtils.jsonToMap(rt.dataToString());
                notifyFinish(map != null && "ok".equals(map.get("success")) ? map.get("pic") : null);
            }
        });
    }

    /**
     * pic is the new picture URL, or null (or empty) when the upload failed.
     */
    private void notifyFinish(final String pic) {
        // syncRun hands the work to MessageManager, whichever thread called notifyFinish, the OSS
        // callback or the pool thread.
        MessageManager.getInstance().syncRun(new Runner() {
            @Override
            public void call() {
                // Cleared first and on both outcomes, so the next upload is accepted.
                buploading = false;
                boolean success = !TextUtils.isEmpty(pic);
                if (success) {
                    ModMgr.getUserMgr().setUserPicUrl(pic);
                    // Coins change only after the server has returned a picture URL.
                    SocialMgr.getInstance().changeScore(-SocialMgr.FACE_SCORE);
                    // Observers are told to refresh the user info after the new URL is stored.
                    MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_USERMGR,
                            new Caller<IUserMgrObserver>() {
                                @Override
                                public void call() {
                                    ob.IUserMgrObserver_RefreshInfo();
                                }
                            });
                }
                // Called on success and failure alike, after any user state has been updated.
                delegate.onUploadFinish(success);
            }
        });
    }
}
