/*
 * Uploads a local music file and then its thumbnail to object storage, then posts the track's
 * metadata to an HTTP endpoint, reporting progress and the result to an UploadDelegate. One shared
 * instance holds the job state: upstatus moves from UPFILE to UPTHUMB to UPDATA as each storage
 * upload completes, and the completion callback chains the next step. Failure paths and the server
 * reply end in notifySuccess or notifyFail, which set UPFINISH so uploadMusic will accept a new
 * job. Both object keys are built from the token that uploadMusic stores on the item.
 */
package com.zenbedor.ui.music;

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
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.video.upload.UploadDelegate;
import com.zenbedor.yourking.App;
import com.zenbedor.yourking.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class UploadMusicMgr {
	/**
	 * Created lazily by getInstance with no synchronization, so callers are expected to use it
	 * from one thread.
	 */
	private static UploadMusicMgr g_instance;
	private int uid;
	/**
	 * Upload stages kept in upstatus; only UPINIT and UPFINISH let a new upload start.
	 */
	public static final int UPINIT=0;
	public static final int UPFILE=1;
	public static final int UPTHUMB=2;
	public static final int UPDATA=3;
	public static final int UPFINISH=4;
	
	private UploadDelegate delegate;
	private int upstatus=UPINIT;
	/**
	 * Last percent sent to the delegate, used to limit how often progress is posted.
	 */
	int lastpercent=0;
	
	private String bucket=Bucket;
	private OSS oss=App.getInstance().getOssClient();
    public static final String Bucket="csootuploadpic";
	public static UploadMusicMgr getInstance()
	{
		if(g_instance==null)
		{
			g_instance=new UploadMusicMgr();
		}
		return g_instance;
	}
    /**
     * The music object and its thumbnail share the token, and the thumbnail key differs only by
     * the "_thumb" suffix.
     */
    public String getpathfromtoken(String token)
    {
        return "tmp/music/"+token;
    }
    public String getthumbfromtoken(String token)
    {
        return "tmp/music/"+token+"_thumb";
    }
	UploadMusicMgr()
	{

	}
	MusicItem musicItem;
	/**
	 * Starts an upload unless the user is forbidden or a job is already past UPINIT and before
	 * UPFINISH; in both cases it only shows a toast and the delegate is not called.
	 */
	public void uploadMusic(MusicItem aitem,UploadDelegate deleg)
	{
		if(ModMgr.getUserMgr().isforbiduser())
		{
			BaseToast.show(R.string.forbidtip);
			return;
		}
		if(upstatus!=UPINIT&&upstatus!=UPFINISH)
		{
			BaseToast.show("正在上传文件,请稍后再试");
			return;
		}
		this.delegate=deleg;
		lastpercent=0;
		// uid is captured here because UploadData reads it later on a network thread.
		uid=ModMgr.getUserMgr().getUserID();

		if(delegate!=null)
			delegate.onUploadStart();
		KwDate date=new KwDate();
		// Token is date, then (hour*minute)%100, then a random number below one million, user id
		// and file size, joined with no separators; e.g. at 13:47, 611%100 gives 11 for the second
		// part.
		aitem.osstoken=date.today()+"_"+date.getCurHour()*date.getCurMinute()%100+"_"
                +new Random().nextInt(1000000)+""+ModMgr.getUserMgr().getUserID()+""+aitem.filesize;
		musicItem=aitem;
		
		upstatus=UPFILE;
		// Only the music file is sent here; the thumbnail and metadata steps are started from the
		// completion callback below.
		asyncPutObj(getpathfromtoken(aitem.osstoken),aitem.filepath);		
	}		
    /**
     * Runs on the NET thread pool; the blocking POST happens there, and the reply is handled
     * through MessageManager.syncRun.
     */
    private void UploadData()
    {
        MessageManager.Runner run=new MessageManager.Runner() {
            @Override
            public void call() {
                // Thumbnail size is read from the local image; if it cannot be decoded, 0x0 is
                // sent.
                Bitmap bm=ImageManager.getBitmap(musicItem.thumbpath,false);
                int thumbx=0,thumby=0;
                if(bm!=null)
                {
                    thumbx=bm.getWidth();
                    thumby=bm.getHeight();
                }

                HttpSession session=new HttpSession();
                session.setUseEncrypt(false);
                Map<String,String> params=new HashMap<String,String>();
                params.put("des",musicItem.description);
                params.put("uid",uid+"");
                params.put("token",musicItem.osstoken);
                params.put("filesize",""+musicItem.filesize);
                params.put("thumbx",""+thumbx);
                params.put("thumby",""+thumby);
                params.put("format",""+musicItem.format);
                params.put("bitrate",""+musicItem.bitrate);
                params.put("artist",""+musicItem.artist);
                params.put("title",""+musicItem.name);
                params.put("dur",""+musicItem.duration);
                params.put("tag",musicItem.tag);
                // Thumbnail type falls back to jpg when the path has no extension.
                String ext= KwFileUtils.getFileExtension(musicItem.thumbpath);
                if(TextUtils.isEmpty(ext))
                    ext="jpg";
                params.put("thumbtype",ext);
                final HttpResult rt=session.post("http://api.example/fuciyuanphp/uploaddata.php?act=uploadmusic&app=FuCiYuan",params);
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        String code=rt.dataToString();
                        if(!TextUtils.isEmpty(code))
                        {
                            Map<String,String> resultmap= JsonUtils.jsonToMap(code);
                            // Success only when the reply is JSON whose "success" field equals
                            // "ok"; an empty body, unparsable JSON or any other value counts as
                            // failure.
                            if(resultmap!=null&&"ok".equals(resultmap.get("success")))
                            {
                                notifySuccess();
                                return;
                            }
                        }
                        notifyFail();
                    }
                });

            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.NET,run);
    }

	/**
	 * Shared by both storage uploads; which stage it serves is decided by upstatus, not by its
	 * arguments.
	 */
	public void asyncPutObj(String objectKey,String path){
        if(objectKey.equals("")){
            Log.w("AsyncPutImage","ObjectNull");
            notifyFail();
            return;
        }


        File file = new File(path);
        if (!file.exists()) {
            Log.w("AsyncPutImage","FileNotExist");
            Log.w("LocalFile",path);
            notifyFail();
            return;
        }

        // 构造上传请求。
        PutObjectRequest put = new PutObjectRequest(bucket, objectKey, path);

        // 异步上传时可以设置进度回调。
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Percent of this object's bytes sent so far.
                int progress=(int) (currentSize*100/totalSize);
                if(delegate!=null)
                {
                    int percent=0;
                    if(upstatus==UPFILE)
                    {
                        // The music file fills 0 to 80 percent of the overall bar and the
                        // thumbnail fills 80 to 100; e.g. 50 percent of the file shows 40, and 50
                        // percent of the thumbnail shows 90.
                        percent=(int) (progress*0.8);
                    }
                    else if(upstatus==UPTHUMB)
                    {
                        percent=(int) (progress*0.2)+80;
                    }
                    // Progress is posted only when it jumps by more than 5 points; from 0, a value
                    // of 6 is posted but 5 is not.
                    if((percent-lastpercent)>5)
                    {
                        lastpercent=percent;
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
                // The file upload finishing starts the thumbnail upload; the thumbnail finishing
                // starts the metadata post.
                if(upstatus==UPFILE)
                {
                    asyncPutObj(getthumbfromtoken(musicItem.osstoken),musicItem.thumbpath);
                    upstatus=UPTHUMB;
                }
                else if(upstatus==UPTHUMB)
                {
                    upstatus=UPDATA;
                    UploadData();
                }
            }

            // A client or service error at either storage stage ends the job as failed, and no
            // later step runs.
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                notifyFail();
            }
        });
	}
	/**
	 * Both notify methods set upstatus through MessageManager.asyncRun, so the state stays busy
	 * until that runner executes.
	 */
	protected void notifySuccess()
	{
		MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
			
			@Override
			public void call() {
				upstatus=UPFINISH;
				if(delegate!=null)
				delegate.onUploadFinish(true);
			}
		});
	}
	protected void notifyFail()
	{
		MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
			
			@Override
			public void call() {
				upstatus=UPFINISH;
				if(delegate!=null)
					delegate.onUploadFinish(false);
			}
		});
	}
}
