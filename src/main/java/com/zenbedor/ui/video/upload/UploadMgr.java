/*
 * Singleton that uploads a video in three stages. The video file and then its thumbnail go to an
 * OSS bucket under keys built from a per-upload token, and then the description and metadata are
 * posted to an HTTP endpoint. upstatus tracks the stage (UPFILE, UPTHUMB, UPDATA, then UPFINISH)
 * and refuses a new upload until the previous one has finished or failed. The shared OSS callback
 * in asyncPutObj reads upstatus to decide what comes next and how to scale progress. Progress and
 * the final result go to a single UploadDelegate, posted through MessageManager.
 */
package com.zenbedor.ui.video.upload;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.yourking.App;
import com.zenbedor.yourking.R;

import java.io.File;
import java.util.HashMap;
import java.util.Random;

public class UploadMgr {
    private static UploadMgr g_instance = null;
    /**
     * Receives callbacks for the current upload; it is replaced by each accepted uploadAnim.
     */
    private UploadDelegate delegate;
    AnimInfo animInfo;
    private int uid;
    public static final int UPINIT = 0;
    public static final int UPFILE = 1;
    public static final int UPTHUMB = 2;
    public static final int UPDATA = 3;
    public static final int UPFINISH = 4;
    /**
     * Stage of the current upload. Only UPINIT and UPFINISH accept a new uploadAnim.
     */
    private int upstatus =  UPINIT;

    /**
     * Last progress value sent, so that updates go out only in steps of more than 5 points.
     */
    int lastpercent = 0;
    public static final String Bucket = "example-upload-bucket";
    private String bucket = Bucket;
    private OSS oss;
    /**
     * Created lazily on the first call. Every caller shares the same delegate, status and OSS
     * client.
     */
    public static UploadMgr getInstance() {
        if (g_instance == null) {
            g_instance = new UploadMgr();
        }
        return g_instance;
    }

    UploadMgr()
    {
        oss = App.getInstance().getOssClient();
    }

    /**
     * Object keys: the video goes to tmp/<token> and its thumbnail to tmp/<token>_thumb.
     */
    public String getpathfromtoken(String token)
    {
        return "tmp/"+token;
    }
    public String getthumbfromtoken(String token)
    {
        return "tmp/"+token+"_thumb";
    }

    public void uploadAnim(AnimInfo animInfo, UploadDelegate dg)
    {
        // A blocked user gets a toast and no delegate callback at all.
        if(ModMgr.getUserMgr().isforbiduser())
        {
            BaseToast.show(R.string.forbidtip);
            return;
        }
        // The delegate is replaced only after the busy check below accepts the call.
        if (upstatus != UPINIT&&upstatus!=UPFINISH) {
            BaseToast.show("正在上传文件,请稍后再试");
            return;
        }
        delegate = dg;
        // Reset so that the new upload's first progress step is reported.
        lastpercent = 0;
        uid = ModMgr.getUserMgr().getUserID();
        if (delegate != null) {
            delegate.onUploadStart();
        }
        // Sources with either of two fixed labels are marked "flv" when ScanMgr detects an FLV
        // file. That format then ends up in the token and in the posted "type".
        if(("微博".equals(animInfo.source)||"b站".equals(animInfo.source))&&ScanMgr.getInstance().isFlvVideo(animInfo.filepath))
        {
            animInfo.format = "flv";
        }
        KwDate kd = new KwDate();
        // The token is today's date, then (hour*minute)%100, then a random 0-999999 with the user
        // ID, format and size appended without separators. For example, at 14:30 the middle part
        // is 420%100 = 20.
        animInfo.osstoken =  kd.today()+"_"+(kd.getCurHour()*kd.getCurMinute())%100+"_"+new Random().nextInt(1000000)+ ModMgr.getUserMgr().getUserID()+animInfo.format+animInfo.size;
        this.animInfo = animInfo;
        // The file stage starts here; the completion callback moves on to the thumbnail.
        upstatus = UPFILE;
        asyncPutObj(getpathfromtoken(animInfo.osstoken),animInfo.filepath);
    }

    /**
     * Runs on a NET pool thread because it blocks on the HTTP post, then reports the result
     * through MessageManager.syncRun.
     */
    private void UploadData() {
        MessageManager.Runner runner = new MessageManager.Runner() {
            @Override
            public void call() {
                Bitmap bitmap = ImageManager.getBitmap(animInfo.thumbpath,false);
                int x = 0;
                int y = 0;
                // An unreadable thumbnail is reported as 0x0 instead of stopping the upload.
                if(bitmap!=null)
                {
                    x = bitmap.getWidth();
                    y = bitmap.getHeight();
                }
                HttpSession sess = new HttpSession();
                sess.setUseEncrypt(false);
                HashMap<String,String> parms = new HashMap<String,String>();
                parms.put("des",animInfo.des);
                parms.put("tag",animInfo.tag);
                parms.put("uid",""+uid);
                parms.put("token",animInfo.osstoken);
                parms.put("source",animInfo.source);
                parms.put("filesize",""+animInfo.size);
                parms.put("thumbx",""+x);
                parms.put("thumby",""+y);
                parms.put("type",animInfo.format);
                parms.put("dur",""+animInfo.dur);
                // The thumbnail type defaults to jpg when the path has no extension.
                String suffix = KwFileUtils.getFileExtension(animInfo.thumbpath);
                if(TextUtils.isEmpty(suffix))
                {
                    suffix = "jpg";
                }
                parms.put("thumbtype",suffix);
                final HttpResult rt =  sess.post("http://upload.example/appphp/uploaddata.php?act=uploadanim&app=SampleApp",parms);

                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        // Only an OK response whose body is exactly "success" counts. Anything
                        // else fails the whole upload, even though both files are already stored.
                        if(rt.isOk()&&"success".equals(rt.dataToString()))
                        {
                            notifySuccess();
                        }else{
                            notifyFail();
                        }
                    }
                });

            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.NET,runner);
    }


    /**
     * Uploads one file to the bucket under objectKey and is used for both the video and the
     * thumbnail, which upstatus tells apart. An empty key only logs and returns, with no delegate
     * callback. A missing local file reports failure.
     */
    public void asyncPutObj(String objectKey,String filePath){
        // 构造上传请求
        if(objectKey.equals(""))
        {
            Log.w("AsyncPutImage", "ObjectNull");
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            Log.w("AsyncPutImage", "FileNotExist");
            Log.w("LocalFile", filePath);
            notifyFail();
            return;
        }

        PutObjectRequest put = new PutObjectRequest(bucket, objectKey, filePath);



        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
               // Worked example of the mapping: 50% of the file gives 40, and 50% of the thumbnail
               // gives 80+10 = 90.
               int percent = (int)(currentSize*100/totalSize);
                if(delegate!=null)
                {
                    // file upload covers 0-80%, thumbnail upload 80-100%
                    int realpercent = 0;
                    if(upstatus==UPFILE)
                    {
                        realpercent= (int) (percent*0.8);
                    }else if(upstatus==UPTHUMB)
                    {
                        realpercent = 80+(int) (percent*0.2);
                    }
                    // The runner reads lastpercent when it runs, so it shows the latest value
                    // sent.
                    if(realpercent - lastpercent>5)
                    {
                        lastpercent = realpercent;
                        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
                            @Override
                            public void call() {
                                delegate.onUploadProgress(lastpercent);
                            }
                        });
                    }
                }

            }
        });

        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");

                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());
                // After the video finishes, the thumbnail upload starts; after the thumbnail, the
                // metadata post.
                if(upstatus==UPFILE)
                {
                    asyncPutObj(getthumbfromtoken(animInfo.osstoken),animInfo.thumbpath);
                    upstatus = UPTHUMB;
                }else if(upstatus==UPTHUMB)
                {
                    upstatus = UPDATA;
                    UploadData();
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                notifyFail();
            }
        });

    }

    /**
     * Both notify methods set UPFINISH inside the posted runner. A new upload is therefore refused
     * until that runner has run.
     */
    protected void notifySuccess() {
        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                upstatus = UPFINISH;
                if(delegate!=null)
                {
                    delegate.onUploadFinish(true);
                }
            }
        });
    }
    protected void notifyFail() {
        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                upstatus = UPFINISH;
                if(delegate!=null)
                {
                    delegate.onUploadFinish(false);
                }
            }
        });
    }

}
