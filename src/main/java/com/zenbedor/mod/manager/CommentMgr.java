/*
 * Sends a user's comment about a picture item or a tap part to the comment server. A picture
 * comment may first upload a local image to OSS object storage. One shared instance holds a busy
 * flag, bPostingComment, that turns away new posts until the server reply or an upload failure
 * clears it. Both post methods run the same checks, run the HTTP post as a NET job on the thread
 * pool, and handle the reply through MessageManager.syncRun. That reply handler clears the flag,
 * remembers the text for the duplicate check, and records the post time for rate limiting.
 */
package com.zenbedor.mod.manager;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.http.HttpResult;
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
import com.zenbedor.ui.taptap.data.TapPartItem;
import com.zenbedor.ui.taptap.data.TaptapItem;
import com.zenbedor.yourking.App;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public class CommentMgr {

	private static CommentMgr instance=new CommentMgr();
	
	public static CommentMgr getInst(){
		return instance;
	}
	
	/**
	 * Text of the last comment the server accepted. Both post methods turn away a new comment that
	 * equals it.
	 */
	public static String sPreComment;
	
	/**
	 * Set just before any upload or network work starts. It is cleared in the reply handler or in
	 * notifyFail, so only one comment is in flight at a time.
	 */
	boolean bPostingComment=false;
	
	/**
	 * The picture-comment request is kept in these fields because postPicInfo's upload callback
	 * and postPicCommentData's background job read it later, not from parameters.
	 */
	String commtext;
	String commreplyID;
	PicItem commpicitem;
	ResultDelegate commdelegate;
	int uid;
	
	/**
	 * Describes the local image attached to a picture comment. bupsuc records a finished upload,
	 * so a retry with the same path can skip uploading again.
	 */
	class PicInfo{
		public String path;
		public long   size;
		public String format;
		public String ossToken;
		public int    w,h;
		public boolean bupsuc=false;
		public boolean bneedcompress;
		
	}
	PicInfo commpicinfo;
	
	private String preMarkid;//用来标识是否相同的段落
	private long prePostTime=0;//用于标识发表评论的时间间隔
	private int  posttime=0;
	private String bucket="example-upload-bucket";
	public CommentMgr(){
		
	}
	
	/**
	 * Returns true, after showing a toast, when the post must be held back. The limit applies only
	 * when getFuDay() is 1 or 2, a previous markid exists and the new markid differs. The wait is
	 * min(posttime, 4) × 30 seconds after prePostTime. For example, posttime 3 gives a 90 s wait,
	 * so canpost = prePostTime + 90000 ms.
	 */
	protected boolean checkPostTime(String markid){
		UserItem mainUser= ModMgr.getUserMgr().getUserItem();
		if(mainUser.getFuDay()>0&&mainUser.getFuDay()<3) {
			if (!TextUtils.isEmpty(preMarkid)) {
				if (!markid.equals(preMarkid)) {
					Date nowdate = new Date();
					long now = nowdate.getTime();

					long canpost = prePostTime + Math.min(posttime, 4) * 1000 * 30;

					if(now<canpost) {
						BaseToast.show("您的评论时间间隔是" + Math.min(posttime, 4) * 30 + "秒");
						return true;
					}

				}
			}
		}
		return false;
	}
	
	/**
	 * Called after a successful post. Users with getFuDay() of 3 or more are not tracked.
	 */
	protected void reportPostTime(String markid){
		
		UserItem mainUser= ModMgr.getUserMgr().getUserItem();
		if(mainUser.getFuDay()>=3)
			return;
		
		Date nowdate = new Date();
		long now = nowdate.getTime();
	
	    
		if(prePostTime!=0) {
			long gap=now-prePostTime;
			
			// A gap of over 10 minutes (600000 ms) resets the count. The increment below then
			// makes it 1, so the next wait is 30 s.
			if(gap>1000*60*10) {
				posttime=0;
			}
		}
		
		prePostTime=now;
		
		preMarkid=markid;
		
	    posttime++;
	}
	
	/**
	 * Checks run in order: busy, login, empty text, duplicate of sPreComment, over 200 characters,
	 * null item, then the rate limit. The rate-limit key is "3" plus the picture id; tap comments
	 * use "4", so equal ids of the two kinds never share a key.
	 */
	public void postPicComment(String text,String replyID, PicItem picitem, String picpathlocal , ResultDelegate delegate){
		if(bPostingComment){
    		BaseToast.show("正在发送评论，请稍后");
    		return ;
    	}
    	if(!ModMgr.getUserMgr().isLogin()) return ;
    	if(TextUtils.isEmpty(text)){
    		BaseToast.show("评论内容不能为空");
    		return ;
    	}else if(text.equals(sPreComment)){
    		BaseToast.show("重复的内容");
    		return ;
    	}
    	if(text.length()>200){
    		BaseToast.show("字数不能超过200");
    		return ;
    	}
    	if(picitem==null) return;
    	
	
		if(checkPostTime("3"+picitem.id))
			return ;
    	
    	uid= ModMgr.getUserMgr().getUserID();
		
		this.commtext=text;
		this.commreplyID=replyID;
		this.commpicitem=picitem;
		this.commdelegate=delegate;
		
		bPostingComment=true;
		
		if(!TextUtils.isEmpty(picpathlocal)){
			// A new upload is prepared only when there is no earlier image, the path changed, or
			// the earlier upload did not finish. Otherwise the uploaded image and its token are
			// reused and only the data is posted.
			if(commpicinfo==null||!commpicinfo.path.equals(picpathlocal)||!commpicinfo.bupsuc) {
				commpicinfo = new PicInfo();
				commpicinfo.path = picpathlocal;
				commpicinfo.format = KwFileUtils.getFileExtension(picpathlocal);
				commpicinfo.size = KwFileUtils.getFileSize(picpathlocal);
				// When the image size is zero or its bounds can't be read, the comment data is
				// posted without uploading.
				if (commpicinfo.size == 0) {
					postPicCommentData();
					return ;
				}
				commpicinfo.ossToken=getPicOssToken(commpicinfo);
				BitmapFactory.Options oo=ImageManager.getImageOption(commpicinfo.path);
				if(oo == null){
					postPicCommentData();
					return ;
				}else{
					commpicinfo.w=oo.outWidth;
					commpicinfo.h=oo.outHeight;
				}
				postPicInfo();
			}
			else postPicCommentData();
		}else {
			postPicCommentData();
		}
	}

	/**
	 * Builds the object name by joining several parts: today's date, (hour × minute) % 100, a
	 * random number from 0 to 999999, the user id, the file extension and the file size. For
	 * example, 14:30 gives 420 % 100 = 20.
	 */
	private String getPicOssToken(PicInfo info){
		KwDate kwDate=new KwDate();
		int hours=kwDate.getCurHour();
		int mins=kwDate.getCurMinute();
		
		String ossToken=kwDate.today()+"_"+(hours*mins)%100+"_";

		int r=new Random().nextInt(10000*100);
		ossToken+=(r+"");
		int uid=ModMgr.getUserMgr().getUserID();
		ossToken += uid;
		ossToken += info.format;
		ossToken += info.size;
		return ossToken;
	}
	/**
	 * The object key is a fixed folder prefix followed by the token.
	 */
	public String getpathfromtoken(String token, String def) {
		return "tmp/piccomment/" + token;
	}
	void postPicInfo(){
		// A missing file ends the post through notifyFail, which clears the busy flag.
		File ff=new File(commpicinfo.path);
		if(!ff.exists()){
			notifyFail();
			return ;
		}

		String ossPath=getpathfromtoken(commpicinfo.ossToken,commpicinfo.format);
		PutObjectRequest put = new PutObjectRequest(bucket,ossPath , commpicinfo.path);
		put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest request, long currentSize,
								   long totalSize) {
			}
		});
		App.getInstance().getOssClient().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				// Marking the upload done before posting lets a later retry with the same path
				// skip the upload.
				commpicinfo.bupsuc = true;
				postPicCommentData();
			}
	
			@Override
			public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
				notifyFail();
			}
		});
	}



	/**
	 * Clears the busy flag so the user can try again, and shows a failure toast.
	 */
	void notifyFail(){
		bPostingComment=false;
		BaseToast.show("发送评论失败，请稍后再试");
	}

	/**
	 * Runs on a NET worker thread. The JSON body is encrypted with EasyAES and sent as the single
	 * form field "data". The session's own encryption is turned off for this request.
	 */
	void postPicCommentData(){
		String uurl="http://comments.example/fcphp/community/comment.php?act=postpiccomment&"+UrlManagerUtils.getUrlSuffix();
		
		
		
		
		MessageManager.Runner runner = new MessageManager.Runner() {
			@Override
			public void call() {
	    			HashMap data=new HashMap();
	    			data.put("uid",new Integer(uid).toString());
	    			data.put("pic", "" + commpicitem.id);
	    			data.put("content", commtext);
	    			data.put("reply",commreplyID);
	    			
	    			// The picinfo object tells the server the uploaded token, the file type and
	    			// the pixel size.
	    			if(commpicinfo!=null){
	    				HashMap picinfo=new HashMap();
	    				picinfo.put("token",commpicinfo.ossToken);
	    				picinfo.put("ftype", commpicinfo.format);
	    				picinfo.put("x",new Integer(commpicinfo.w).toString());
	    				picinfo.put("y", new Integer(commpicinfo.h).toString());
	    				data.put("picinfo", JsonUtils.mapToJsonObj(picinfo));
	    			}
	    			
	    			String dd=JsonUtils.mapObjToJson(data);
	    			
	    	    	HttpSession httpSession = new HttpSession();
	    			httpSession.setUseEncrypt(false);
	    			String edata = EasyAES.encryptString(dd);
	    			if(TextUtils.isEmpty(edata))
	    				return;
					
					HashMap<String,String> pp=new HashMap<>();
					pp.put("data", edata);
					
					final HttpResult rt = httpSession.post(uurl,pp);
					
					// The reply is handled through syncRun. Every path in it clears the busy flag.
					// Only a parseable reply whose "success" value equals "ok" counts as success.
					MessageManager.getInstance().syncRun(new MessageManager.Runner(){
						public void call() {
				    		bPostingComment=false;
				    		
				    		
				    		
				    		if(!rt.isOk()) {
				    			BaseToast.show("发送评论失败，请稍后再试");
				    			return;
				    		}
				    		
				    		String json=rt.dataToString();
				    		if(TextUtils.isEmpty(json)){
				    			BaseToast.show("发送评论失败，请稍后再试");
				    			return ;
				    		}
				    		
				    		HashMap ss=(HashMap) JsonUtils.jsonToMap(json);
				    		if(ss ==null){
				    			BaseToast.show("发送评论失败，请稍后再试");
				    			return;
				    		}
				    		if("ok".equals(ss.get("success"))){
				    			// Clearing commpicinfo means the next picture comment prepares a
				    			// fresh upload.
				    			commpicinfo=null;
				    			CommentMgr.sPreComment=commtext;
				    			if(commdelegate != null){
				    				commdelegate.onResult(true);
				    			}
				    			reportPostTime("3"+commpicitem.id);
				    			BaseToast.show("发送评论成功");
				    		}else{
				    			BaseToast.show("发送评论失败，请稍后再试");
				    		}
						}
					});
				}
			};
			
		KwThreadPool.runThread(KwThreadPool.JobType.NET,runner);
	} 
	
	
	/**
	 * Runs the same checks as postPicComment but has no image step. Nothing is stored in the
	 * instance fields: the text, ids and delegate are captured by the background job directly.
	 */
	public void postTapComment(String text, String replyID, TaptapItem tapitem, TapPartItem tappart,ResultDelegate delegate) {
		if(bPostingComment){
    		BaseToast.show("正在发送评论，请稍后");
    		return ;
    	}
    	if(!ModMgr.getUserMgr().isLogin()) return ;
    	if(TextUtils.isEmpty(text)){
    		BaseToast.show("评论内容不能为空");
    		return ;
    	}else if(text.equals(sPreComment)){
    		BaseToast.show("重复的内容");
    		return ;
    	}
    	if(text.length()>200){
    		BaseToast.show("字数不能超过200");
    		return ;
    	}
    	if(tappart==null||tapitem==null) return;

		if(checkPostTime("4"+tappart.id))
			return ;
    	
    	uid= ModMgr.getUserMgr().getUserID();
		
		
		bPostingComment=true;


			
		String uurl="http://comments.example/fcphp/taptap/comment.php?act=posttappartcomment&"+UrlManagerUtils.getUrlSuffix();

		
		MessageManager.Runner runner = new MessageManager.Runner() {
			@Override
			public void call() {
    			HashMap data=new HashMap();
    			data.put("uid",new Integer(uid).toString());
    			data.put("tappart", "" + tappart.id);
    			data.put("tapid", "" + tapitem.id);
    			data.put("content", text);
    			data.put("reply",replyID);
    			
    			String dd=JsonUtils.mapObjToJson(data);
    			
    	    	HttpSession httpSession = new HttpSession();
    			httpSession.setUseEncrypt(false);
    			String edata = EasyAES.encryptString(dd);
    			if(TextUtils.isEmpty(edata))
    				return;
				
				HashMap<String,String> pp=new HashMap<>();
				pp.put("data", edata);
				
				final HttpResult rt = httpSession.post(uurl,pp);
				
				MessageManager.getInstance().syncRun(new MessageManager.Runner(){
					public void call() {
			    		bPostingComment=false;
			    		
			    		
			    		
			    		if(!rt.isOk()) {
			    			BaseToast.show("发送评论失败，请稍后再试");
			    			return;
			    		}
			    		
			    		String json=rt.dataToString();
			    		if(TextUtils.isEmpty(json)){
			    			BaseToast.show("发送评论失败，请稍后再试");
			    			return ;
			    		}
			    		
			    		HashMap ss=(HashMap) JsonUtils.jsonToMap(json);
			    		if(ss ==null){
			    			BaseToast.show("发送评论失败，请稍后再试");
			    			return;
			    		}
			    		// On success the text becomes the new duplicate guard, and the post time
			    		// is recorded under the "4" tap-part key.
			    		if("ok".equals(ss.get("success"))){
			    			sPreComment=text;
			    			if(delegate != null){
			    				delegate.onResult(true);
			    			}
			    			reportPostTime("4"+tappart.id);
			    			BaseToast.show("发送评论成功");
			    		}else{
			    			BaseToast.show("发送评论失败，请稍后再试");
			    		}
					}
				});
			}
		};
				
		KwThreadPool.runThread(KwThreadPool.JobType.NET,runner);
	}
}
