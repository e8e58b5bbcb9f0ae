/*
 * A process-wide singleton runs a two-stage upload of a video list. First the cover image goes to
 * the app's object-storage client under a generated key. Once that succeeds, the list metadata is
 * encrypted and posted to the server on a worker thread. m_bposting blocks a second upload while
 * one is in progress, and status records the stage, so the storage callback triggers the post only
 * during the cover stage. Failures go through notifyFail and success through a runner posted the
 * same way; both clear m_bposting, set UPFINISH and report to the caller's delegate.
 */
package com.zenbedor.ui.video.list;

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
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.yourking.App;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class UpAnimListMgr {
		//上传状态
	  public static final int UPINIT = 0; //未开始
	  public static final int UPTHUMB =1; //是否在上传缩略图 
	  public static final int UPDATA  = 2;   //上传资料进度
	  public static final int UPFINISH  = 3;   //上传结束
	  int status = UPINIT;
	  
	  private static UpAnimListMgr g_instance;
	  /**
	   * Creates the shared instance lazily on the first call and returns the same one afterwards.
	   */
	  public static UpAnimListMgr getInstance(){
		  if(g_instance==null){
			  g_instance = new UpAnimListMgr();
		  }
		  return g_instance;
	  }
	  public UpAnimListMgr() {
		}
	  boolean  m_bposting;
	  int uid ;
	  String strtitle;
	  String strdes;
	  ArrayList<VideoItem>  arranim;
	  ResultDelegate delegate;
	  String strcoverpath;
	  String ossToken;
	  
	  /**
	   * Returns with no delegate callback when the user is logged out or an upload is in progress;
	   * otherwise it copies the inputs and user id into fields that the later stages read, then
	   * starts the cover upload.
	   */
	  public void uploadanimlist( String strtitle, String strdes,String strcoverpath,ArrayList<VideoItem>  arranim,ResultDelegate delegate) {
		  if( !ModMgr.getUserMgr().isLogin()) {
			  return;
		  }
		  if ( m_bposting )
				return;
		  m_bposting = true;
		  this.delegate = delegate;
		  this.uid   =ModMgr.getUserMgr().getUserID();
		  this.strtitle = strtitle;
		  this.strdes = strdes;
		  this.arranim = arranim;
		  this.strcoverpath = strcoverpath;
		  
		  status = UPTHUMB;
		  // The same token names the stored cover object and is sent later as the "token" field of
		  // the post.
		  this.ossToken = getcovertoken(strcoverpath);
		   asyncPutObj("tmp/animlist/thumb/"+ossToken, strcoverpath) ;
	 }
	 public String getcovertoken(String filePath){
		 long filesize = KwFileUtils.getFileSize(filePath);
			KwDate da = new KwDate();
			// The parts are appended as strings, so the random number, uid and file size run
			// together with no separator; for example, hour 13 and minute 20 give 260 % 100 = 60
			// for the middle part.
			String strname = da.today()+"_"+(da.getCurHour()*da.getCurMinute()%100)+"_"+new Random().nextInt(1000000)+uid+filesize;
			return strname;
	 }
	 public void asyncPutObj(String Objectkey, final String filePath) {
		    OSS  mOss = App.getInstance().getOssClient();
		    String Bucket = App.getInstance().getOssBucket();
		    // An empty key or a missing file calls notifyFail, which clears m_bposting.
		    if (Objectkey.equals("")) {
	            Log.w("AsyncPutImage", "ObjectNull");
	            notifyFail("上传封面失败");
	            return;
	        }
	        File file = new File(filePath);
	        if (!file.exists()) {
	            Log.w("AsyncPutImage", "FileNotExist");
	            Log.w("LocalFile", filePath);
	            notifyFail("上传封面失败");
	            return;
	        }
	        // 构造上传请求
	        PutObjectRequest put = new PutObjectRequest(Bucket, Objectkey, filePath);
	        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
	            @Override
	            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
	               
	            }
	        });
	        // Completion is asynchronous; onSuccess starts the metadata post only while status is
	        // still UPTHUMB.
	        mOss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
	            @Override
	            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
	                Log.d("PutObject", "UploadSuccess");
	                if( status ==  UPTHUMB) {
	            		uploaddata();
	            	}
	            }
	            @Override
	            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
	            	notifyFail("上传封面失败");
	            }
	        });
	 }
	 /**
	  * Sets UPDATA, then on an immediate pool thread builds the request from the stored fields,
	  * encrypts and URL-encodes it into a single "data" field, posts it and turns the response
	  * into success or failure.
	  */
	 void uploaddata(){
		 status = UPDATA;
		 MessageManager.Runner runner = new MessageManager.Runner() {
				@Override
				public void call() {
					String strrid = "";
					for (VideoItem videoItem : arranim) {
						 // An empty strrid marks the first element, so ids 4, 7, 9 join as "4,7,9"
						 // with no leading comma.
						 if(strrid.equals("") ){
							 strrid += videoItem.id;
						 }else{
							 strrid += ( ","+videoItem.id);
						 }
					 }
					int  tx = 0;
					int ty =0;
					 // If the cover cannot be decoded, tx and ty stay at 0.
					 Bitmap  picmap = ImageManager.getBitmap(strcoverpath, false);
					 if(picmap != null) {
							tx = picmap.getWidth();
							ty = picmap.getHeight();
					}
					
					 String thumbtype = KwFileUtils.getFileExtension(strcoverpath);
					 if(TextUtils.isEmpty(thumbtype)) {
						 // Falls back to "jpg" when the cover path has no extension.
						 thumbtype = "jpg";
					 }
					 
					 Map<String, String> postOfMap = new HashMap<String, String>();  
				  	  postOfMap.put("uid", ""+uid);
					  postOfMap.put("title", strtitle);
					  postOfMap.put("des", strdes);
					  postOfMap.put("rids", strrid);
					  postOfMap.put("token", ossToken);
					  postOfMap.put("tx", tx+"");
					  postOfMap.put("ty", ty+"");
					  postOfMap.put("thumbtype", thumbtype);
					  String strserver = JsonUtils.mapToJson(postOfMap);
					  
					  StringBuilder urlBuffer = new StringBuilder(
								"http://anim.example/api/server.php?act=" + "createanimlist" + "&");
					  urlBuffer.append(UrlManagerUtils.getUrlSuffix());
					  HttpSession session = new HttpSession(); 
					  // The body is already encrypted with EasyAES below, so the session's own
					  // encryption is switched off.
					  session.setUseEncrypt(false);
					  String strinfo = EasyAES.encryptString(strserver);
					   try {
							strinfo = URLEncoder.encode(strinfo, "utf-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
							notifyFail("");
							return;
						}
						if (TextUtils.isEmpty(strinfo) ) {
							notifyFail("");
							return;
						}
						HashMap<String, String> postOfMap1 = new HashMap<String, String>();
						postOfMap1.put("data", strinfo);
					  String strRespon = session.post(urlBuffer.toString(), postOfMap1).dataToString(); 
					  // An empty response, a response that is not a parseable map, or a failed
					  // encoding all end in notifyFail with an empty message, which shows no
					  // toast.
					  if(!TextUtils.isEmpty(strRespon)) {
						  Map<String, String> resultInfo = JsonUtils.jsonToMap(strRespon); 
						  if( resultInfo != null){
							 String success= resultInfo.get("success");
							 // Only a "success" value of "ok" counts as success; any other value
							 // passes the server's "msg" to notifyFail.
							 if("ok".equals(success)){
								 // Success is reported through asyncRun, the same way notifyFail
								 // does it, rather than directly from the pool thread.
								 MessageManager.Runner runner = new MessageManager.Runner() {
										 @Override
										 public void call() { 
											  m_bposting = false;
									    	  status = UPFINISH;
									    	  if( delegate!= null) {
									    		  delegate.onResult(true);
									    	  }
										 }
									};
								 MessageManager.getInstance().asyncRun(runner); 
							 }else{
								 String msg =  resultInfo.get("msg"); 
								 notifyFail(msg); 
							 }
						  } else{
							  notifyFail("");
						  }
 
					}else{
			        	notifyFail("");
			        }
				}
			};
			KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
	 }
	    /**
	     * Resets the posting state, so a new upload can start, and reports false to the delegate
	     * via asyncRun; the toast appears only when errormsg is non-empty.
	     */
	    protected void notifyFail(final String errormsg) {
			MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
	            @Override
	            public void call() {
	            	 m_bposting = false;
	            	 status = UPFINISH;
	            	 if( delegate!= null) {
			    		  delegate.onResult(false);
			    	  }
	            	 if(!TextUtils.isEmpty(errormsg)){
	            		 BaseToast.show( errormsg);
	            	 }
	            }
	        }); 
		}
}
