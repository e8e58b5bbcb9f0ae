/*
 * Uploads either a cover image or a video file to an OSS bucket, then registers the upload with a
 * server over HTTP, and reports start, progress and result to a caller's UploadDelegate. The
 * single upstatus field drives the flow. uploadtv or uploadvideo is accepted only in UPINIT or
 * UPFINISH; it sets UPTHUMB or UPFILE and calls asyncPutObj. When the put succeeds, uploaddata or
 * uploadvideodata posts the metadata and upstatus moves to UPDATA. The server reply then reaches a
 * notify method, which sets UPFINISH through MessageManager. Cover uploads report to delegate and
 * video uploads to vdelegate, and both flows share the instance returned by getInstance.
 */
package com.zenbedor.ui.tv.up;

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
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.KwThreadPool.JobType;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.messagemgr.MessageManager.Runner;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.video.upload.AnimInfo;
import com.zenbedor.ui.video.upload.UploadDelegate;
import com.zenbedor.yourking.App;
import com.zenbedor.yourking.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class UploadTvMgr {
    /**
     * Values of upstatus; the field starts at 0, which is UPINIT.
     */
    public static final int UPINIT      = 0;
    public static final int UPFILE       = 1;
    public static final int UPTHUMB     = 2;
    public static final int UPDATA   = 3;
    public static final int UPFINISH		   = 4;
	private final String bucket="csootuploadpic";
	int uid;
	private OSS oss;
	
	AnimInfo maniminfo; 
	String   mvideodes = "";
	int      mtvid;
	/**
	 * Last progress percent sent to vdelegate; asyncPutObj resets it to 0 for each put.
	 */
	int      lastpercent=0;
	
	
	/**
	 * Cover object name, used under tmp/tvcover/ and later sent to the server as the "thumb"
	 * parameter.
	 */
	String  mthumbtoken;
    String   mtitle;
    String   mdes;
    
    int     upstatus;
	UploadDelegate delegate;
	UploadDelegate vdelegate;
    
    private static UploadTvMgr g_instance;
	/**
	 * Created on the first call; every caller then shares this instance and its upload state.
	 */
	public static UploadTvMgr getInstance() {
		if (g_instance == null)
			g_instance = new UploadTvMgr();
		return g_instance;
	}
    UploadTvMgr()
    {
    	 oss = App.getInstance().getOssClient();
    }
    
   	String getThumbToken(String filepath)
	{
	  KwDate kwd = new KwDate();
	  // For 14:35, nt is 490 % 100 = 90; with rd 4821, the token is today's string, then 904821,
	  // an underscore and the extension.
	  int  nt = (kwd.getCurHour()*kwd.getCurMinute())%100;
	  int  rd = new Random().nextInt(10000);
	  String ext = KwFileUtils.getFileExtension(filepath);
	  return kwd.today()+nt+rd+"_"+ext;
	}
	String getVideoToken(int tvid,AnimInfo animinfo)
	{
	  KwDate kwd = new KwDate();
      String ndt = kwd.toDateTimeStringSmall();
      // Joins the tvid, an underscore, the date-time, the format and a random number from 0 to
      // 9999, with no separator between the last two.
      return tvid+"_"+ndt+animinfo.format+new Random().nextInt(10000);
	}
    String getVideoOsspath(String filename,String format)
	{
        // For example, filename "7_abc" with format "mp4" gives tmp/tvfile/7_abc.mp4.
        return "tmp/tvfile/"+filename+"."+format;
	}  
   
    //上传开通放映厅的封面
    public void uploadtv(String title,String des,String filepath,UploadDelegate delegate)
    {
    	// A forbidden user gets a toast only; the delegate is not called.
    	if(ModMgr.getUserMgr().isforbiduser())
		{
			BaseToast.show(R.string.forbidtip);
			return;
		}
    	// Refuses while an upload is in UPTHUMB, UPFILE or UPDATA, without calling the new
    	// delegate.
    	if(this.upstatus != UPINIT && this.upstatus != UPFINISH)
    	{
    		BaseToast.show("正在上传文件,请稍后再试");
    		return ;
    	}
    	this.delegate = delegate; 
    	uid = ModMgr.getUserMgr().getUserID();
    	// Start is reported before the put, so even an immediate failure in asyncPutObj yields
    	// onUploadStart and then onUploadFinish(false).
    	if(delegate!=null)
		   delegate.onUploadStart();
		
    	mthumbtoken =  getThumbToken(filepath);
    	mtitle = title;
    	mdes   = des;
    	// Must be set before asyncPutObj, whose failure and completion branches read upstatus to
    	// choose the cover or video path.
    	upstatus = UPTHUMB;
    	String objkey = "tmp/tvcover/"+mthumbtoken;
    	asyncPutObj(objkey, filepath);
    }

     //上传保存视频
    public void uploadvideo(int tvid,String des,AnimInfo animinfo,UploadDelegate delegate)
    {
    	if(this.upstatus != UPINIT && this.upstatus != UPFINISH)
    	{
    		BaseToast.show("正在上传文件,请稍后再试");
    		return ;
    	}
		this.vdelegate = delegate; 
		uid = ModMgr.getUserMgr().getUserID();
    	if(delegate!=null)
		   delegate.onUploadStart();
    	mtvid = tvid;
    	mvideodes = des;
    	maniminfo = animinfo;
    	upstatus  = UPFILE;
    	// The token is stored on the AnimInfo so that uploadvideodata can later send it as
    	// "token"; the object key adds the format as its extension.
    	animinfo.osstoken = getVideoToken(tvid, animinfo);
    	asyncPutObj(getVideoOsspath(animinfo.osstoken, animinfo.format) , animinfo.filepath);
    }
    
    /**
     * Posts the cover metadata on a NET pool thread, then handles the reply through
     * MessageManager.syncRun. Only "success" equal to "ok" counts as success. A missing map or key
     * fails without a toast, and any other value shows "msg" when present.
     */
    void uploaddata()
	{
		Runner run = new Runner()
		{
			@Override
			public void call() {
				String burl = "http://api.tvhost.example/apiphp/tv/tvserver.php?act=createtv&"+UrlManagerUtils.getUrlSuffix();
				HttpSession session = new HttpSession();
				session.setUseEncrypt(false);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("des",mdes );
				params.put("title", mtitle);
				params.put("uid", ""+uid);
				params.put("thumb",  mthumbtoken);
				
				final HttpResult rt = session.post(burl, params);
				MessageManager.getInstance().syncRun( new Runner() {
					@Override
					public void call() {
						 Map<String, String> map= JsonUtils.jsonToMap(rt.dataToString());
						 if(map==null || map.get("success")==null)
						 {
							notifyFail();
							 return;
						 }	
						 if("ok".equals(map.get("success")) )
						 {
							 notifySuccess();
						 }
						 else
						 {
							 if(map.get("msg") != null)
								 BaseToast.show(map.get("msg"));
							 notifyFail();
						 }							 
					}
					  
				  });
			}
		};
		KwThreadPool.runThread(JobType.NET, run);
	}
    
    /**
     * Same pattern as uploaddata, but it sends the video's token, size, width, height, format and
     * duration and reports through the video notify methods.
     */
    void uploadvideodata()
	{
		Runner run = new Runner()
		{
			@Override
			public void call() {
				String burl = "http://api.tvhost.example/apiphp/tv/tvserver.php?act=uploadtvdata&"+UrlManagerUtils.getUrlSuffix();
				HttpSession session = new HttpSession();
				session.setUseEncrypt(false);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("tvid", ""+mtvid );  
				params.put("des", mvideodes);
				params.put("uid", ""+uid);
				params.put("token",  maniminfo.osstoken);
				params.put("filesize", ""+maniminfo.size);
				params.put("tx",     ""+maniminfo.width);
				params.put("ty",     ""+maniminfo.height);
				params.put("filetype",  maniminfo.format);
				params.put("duration",   ""+maniminfo.dur);
				final HttpResult rt = session.post(burl, params);
				MessageManager.getInstance().syncRun( new Runner() {
					@Override
					public void call() {
						 Map<String, String> map= JsonUtils.jsonToMap(rt.dataToString());
						 if(map==null || map.get("success")==null)
						 {
							 videoNotifyFail();
							 return;
						 }	
						 if("ok".equals(map.get("success")) )
						 {
							 videoNotifySuccess();
						 }
						 else
						 {
							 if(map.get("msg") != null)
								 BaseToast.show(map.get("msg"));
							 videoNotifyFail();
						 }							 
					}
					  
				  });
			}
		};
		KwThreadPool.runThread(JobType.NET, run);
	}
  

    
	/**
	 * An empty key or a missing local file fails at once through the notify method that matches
	 * upstatus. In any other state, nothing is reported.
	 */
	public void asyncPutObj(String objectKey,String localFile){
		if(objectKey.equals("")){
			Log.w("AsyncPutImage", "ObjectNull");
			if(upstatus ==UPTHUMB) notifyFail();
			else if(upstatus ==UPFILE) videoNotifyFail();
			return;
		}
		
		if (!new File(localFile).exists())
		{
			Log.w("AsyncPutImage", "FileNotExist");
			Log.w("LocalFile", localFile); 
			if(upstatus ==UPTHUMB) notifyFail();
			else if(upstatus ==UPFILE) videoNotifyFail();
			return;
		}
		// Reset so that the progress threshold counts from zero for this put.
		lastpercent=0;
		PutObjectRequest put = new PutObjectRequest(bucket, objectKey, localFile);
		put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
			  if(upstatus ==UPFILE)
			  {
				 // For example, 3,000,000 of 10,000,000 bytes gives 30. A report is sent only when
				 // the percent exceeds the last one by more than 2, so from 0 the first report is
				 // at 3. Cover uploads report no progress.
				 int percent = (int)(currentSize*100/totalSize);
				 if(vdelegate!=null && (percent-lastpercent >2))
				 {
					lastpercent = percent;
					MessageManager.getInstance().asyncRun( new Runner() {
						@Override
						public void call() {
							vdelegate.onUploadProgress(lastpercent);
						}
						}
					);
				 }
			   }

			}
		});
		oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				
				// uploaddata only queues the request, and upstatus becomes UPDATA right after, so
				// new uploads are still refused while the server call runs.
				if(upstatus ==UPTHUMB)	
				{
					uploaddata();
					upstatus =UPDATA;	
				}
				else if(upstatus ==UPFILE)
				{
					uploadvideodata();
					upstatus =UPDATA;
				}
			}
			@Override
			public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
				// Client and service exceptions are handled alike, and only the UPTHUMB and UPFILE
				// states report.
				if(upstatus ==UPTHUMB)
					notifyFail();
				else if(upstatus ==UPFILE)
					videoNotifyFail();
			}
		}); 

	}
	/**
	 * Each of the four notify methods sets UPFINISH inside a Runner posted with asyncRun, which
	 * lets the next upload start, and then calls its delegate. The cover pair calls delegate.
	 */
	protected void notifySuccess()
	{
		MessageManager.getInstance().asyncRun(new Runner(){
			@Override
			public void call() {
				upstatus = UPFINISH;
				if(delegate!=null)
				   delegate.onUploadFinish(true);
				}
		});
	}
	protected void notifyFail()
	{
		MessageManager.getInstance().asyncRun( new Runner(){
			@Override
			public void call() {
				upstatus = UPFINISH;
				if(delegate!=null)
				   delegate.onUploadFinish(false);
			}
		});
	}
	/**
	 * The video pair reports to vdelegate, the delegate that uploadvideo stored.
	 */
	protected void videoNotifyFail()
	{
		MessageManager.getInstance().asyncRun( new Runner(){
			@Override
			public void call() {
				upstatus = UPFINISH;
				if(vdelegate!=null)
				   vdelegate.onUploadFinish(false);
			}
		});
	}
	protected void videoNotifySuccess()
	{
		MessageManager.getInstance().asyncRun(new Runner(){
			@Override
			public void call() {
				upstatus = UPFINISH;
				if(vdelegate!=null)
				   vdelegate.onUploadFinish(true);
				}
		});
	}
}
