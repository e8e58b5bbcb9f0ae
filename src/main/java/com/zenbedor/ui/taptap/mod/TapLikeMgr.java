/*
 * Tracks which taps this device has liked and sends like and delete requests for taps and parts.
 * The single instance loads the saved id list when the class initializes; postServerLike checks
 * that list and, on a success reply, adds the id and rewrites the file. Each request puts its ids
 * into a map, turns it into JSON, AES-encrypts and URL-encodes it, then appends it and the app
 * suffix to the query. It fetches on a NET pool thread and handles the reply through
 * MessageManager.syncRun.
 */
package com.zenbedor.ui.taptap.mod;

import android.text.TextUtils;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.KwThreadPool.JobType;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.messagemgr.MessageManager.Runner;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.taptap.data.TapPartItem;
import com.zenbedor.ui.taptap.data.TaptapItem;
import com.zenbedor.umengkit.UmengEventTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class TapLikeMgr {
	String LogFileName = "logtaplike.jpg";

	public interface LikeRefreshDelegate{
		public void refresh();
	}
	
	private static TapLikeMgr instance  = new TapLikeMgr();
	public static TapLikeMgr getInst(){
		return instance;
	}
	/**
	 * Liked tap ids in insertion order, oldest first; addLikedLog caps the list at 1000.
	 */
	private ArrayList<Integer> loglikeidarr = new ArrayList<>();
	private TapLikeMgr(){
		loadLikeArr();
	}
	
	public boolean isLogLiked(TaptapItem item) //判断是否点赞过
	{
		// item.id is boxed to Integer, so indexOf compares by value.
		return loglikeidarr.indexOf(item.id)!=-1;
	}
	
	void loadLikeArr()    //加载点赞数组
	{
		LogMgr.d("AnimLikeMgr", "start load anim like");
		try {
			String logpath = KwDirs.getDir(9) +LogFileName;
			if(KwFileUtils.isExist(logpath)){
				String data = KwFileUtils.fileRead(logpath);
				// saveLikeArr writes a leading comma, e.g. ",12,34", so the first piece is empty;
				// any piece that converts to 0 is skipped, leaving [12, 34].
				String []arr = StringUtils.split(data, ',');
				for (String item : arr) {
					int itemid = StringUtils.String2Int(item, 0);
					if(itemid!=0){
						loglikeidarr.add(itemid);
					}
				}
			}
		} catch (Throwable e) {
			// Read or parse failures are logged and keep whatever ids were already added.
			LogMgr.d("AnimLikeMgr", "exception:"+e.getMessage());
		}

	}
	public void saveLikeArr(){

		String logpath = KwDirs.getDir(9) +LogFileName;
		int len = loglikeidarr.size();
		// An empty list writes nothing, so an older file on disk stays as it is.
		if(len>0){
			StringBuilder sb = new StringBuilder();
			for (Integer i: loglikeidarr) {
				sb.append(',');
				sb.append(i);
			}
			KwFileUtils.writeFile(logpath, sb.toString().getBytes());
		}
	}
	 public boolean isExistVideo(ArrayList<VideoItem> arr,int vid){
			for (VideoItem item : arr) {
				if(item.id==vid){
					return true;
				}
			}
			return false;
	}
	
	
	public void addLikedLog(TaptapItem item){         //添加点赞日志
		// At 1000 entries the oldest is dropped before adding, so the list stays at 1000.
		if(loglikeidarr.size()>999){
			loglikeidarr.remove(0);
		}
		loglikeidarr.add(item.id);
	}
	
	public void postServerLike(final TaptapItem info, final ResultDelegate delegate){
		// A tap already in the local list is not sent again; the toast says it was already liked
		// and the delegate is not called.
		if(isLogLiked(info))
		{
			BaseToast.show("已点赞");
			return;
		}
		Runner r = new Runner() {
			@Override
			public void call() {
				String url = "http://tapserver.example/tapphp/taptap/uploadtap.php?act="+"liketap&data=";
					HashMap<String,String> params = new HashMap<String, String>();
					params.put("rid", info.id+"");
					String postBody = "";
					try {
						// If encoding fails, postBody stays empty and the request goes out without
						// data.
						postBody = URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(params)),"utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					String AppParams = UrlManagerUtils.getUrlSuffix();
					url = url + postBody + "&"+AppParams;
					final String ret =  HttpSession.getString(url);
					
					MessageManager.getInstance().syncRun(new Runner() {
						
						@Override
						public void call() {
							// Only the exact reply "success" records the like. Any other reply,
							// including a failed fetch, leaves the list unchanged and never calls
							// the delegate.
							if("success".equals(ret) ){
								UmengEventTracker.trackTapLike(info.id);
								getInst().addLikedLog(info);
								saveLikeArr();
								delegate.onResult(true);
							}
						}
					});
			}
		};
		KwThreadPool.runThread(JobType.NET, r);
	}

	public void deleteTap(final TaptapItem item){
		// Only admin type 2 or the tap's owner may delete; others return silently with no request
		// and no toast.
		if(ModMgr.getUserMgr().getAdminType()!=2 && ModMgr.getUserMgr().getUserID() != item.uid){
			return;
		}

		Runner r = new Runner() {
			@Override
			public void call() {
				String url = "http://tapserver.example/tapphp/taptap/uploadtap.php?act="+"delTap&data=";

				HashMap<String,String> params = new HashMap<String, String>();
				params.put("uid", item.uid+"");
				params.put("rid", item.id+"");
				String postBody = "";
				try {
					postBody = URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(params)),"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String AppParams = UrlManagerUtils.getUrlSuffix();
				url = url + postBody + "&"+AppParams;
				final String ret =  HttpSession.getString(url);

				MessageManager.getInstance().syncRun(new Runner() {
					
					@Override
					public void call() {
						// Only the exact reply "ok" counts as deleted; the success toast says the
						// item disappears after the list is refreshed.
						if(!TextUtils.isEmpty(ret) && "ok".equals(ret)){

							BaseToast.show("删除成功,刷新列表即可消失");
						}else{

							BaseToast.show("删除失败,请稍后再试");
						}
					}
				});
			}
		};
		KwThreadPool.runThread(JobType.NET, r);
	}


	// 删除章节
	public void deleteTapPart(final TaptapItem item, final TapPartItem partitem){
		if(ModMgr.getUserMgr().getAdminType()!=2 && ModMgr.getUserMgr().getUserID() != item.uid){
			return;
		}

		Runner r = new Runner() {
			@Override
			public void call() {
				String url = "http://tapserver.example/tapphp/taptap/uploadtap.php?act="+"delTapPart&data=";

				HashMap<String,String> params = new HashMap<String, String>();
				params.put("uid", item.uid+"");
				params.put("tid", item.id+"");
				// The part is addressed by the tap id as tid and the part's own id as pid.
				params.put("pid", partitem.id+"");
				String postBody = "";
				try {
					postBody = URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(params)),"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String AppParams = UrlManagerUtils.getUrlSuffix();
				url = url + postBody + "&"+AppParams;
				final String ret =  HttpSession.getString(url);

				MessageManager.getInstance().syncRun(new Runner() {

					@Override
					public void call() {
						if(!TextUtils.isEmpty(ret) && "ok".equals(ret)){

							BaseToast.show("删除成功");
						}else{

							BaseToast.show("该章节已被删除删除失败,请稍后再试");
						}
					}
				});
			}
		};
		KwThreadPool.runThread(JobType.NET, r);
	}



	
}
