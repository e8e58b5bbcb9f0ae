/*
 * Keeps the user's liked-music state and related server actions. Liking is read from and written
 * to the list module's music list, while a separate in-memory id log records only items the server
 * accepted as liked, which is used to skip repeat posts. Network calls run on a NET pool thread
 * and hand their result back through MessageManager.syncRun. Saving a track downloads one file at
 * a time: curdownitem is set before the download and cleared by this object's finish or failure
 * callback. Deletion is limited to admins or the item's owner.
 */
package com.zenbedor.ui.music;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenbedor.base.bean.CloneUtils;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.http.IHttpNotify;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.mod.list.MusicList;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.App;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class MusicLikeMgr  implements IHttpNotify {
	
	
	    /**
	     * Created eagerly and returned by getInst, so every caller shares the same curdownitem and
	     * id log.
	     */
	    private static MusicLikeMgr instance = new MusicLikeMgr();
	    public static MusicLikeMgr getInst(){return instance;}
	
	    //日志--喜爱过的声音的id
	    private ArrayList<Integer> loglikeidarr = new ArrayList<>();

		
	    
	    /**
	     * Liked state means the item is found by indexOfEx in the shared music list; the id log
	     * plays no part here.
	     */
	    public boolean isMusicLiked(MusicItem info){
	    	MusicList musicList =  ModMgr.getListMgr().getMusicList();
	    	if (musicList.indexOfEx(info) == -1)return false;
	    	else return true;
	    }
	    //日志--喜爱过的声音，单向的，日志喜爱过，不表示当前喜爱着
	    public boolean isLogLiked(MusicItem info){
	    	// info.id is boxed to an Integer, so this is indexOf(Object) and matches ids by value.
	    	if (loglikeidarr.indexOf(info.id)==-1)return false;
	    	else return true;
	    }


	    /**
	     * Duplicates are skipped. Once the list holds more than 500 entries, the entry at the last
	     * index is removed before adding. With 501 entries, one is removed and one is added, so
	     * the size stays at 501.
	     */
	    public void addMusicLiked(MusicItem info){
	    	MusicList musicList =  ModMgr.getListMgr().getMusicList();
	    	if (isMusicLiked(info)) return;
	    	//限制一下，最多500首
	    	if (musicList.size()>500){
	    		musicList.remove(musicList.size()-1);
			}
	    	// Stores the result of CloneUtils.clone rather than the caller's object.
	    	musicList.add(CloneUtils.clone(info));
		}

	    /**
	     * Removes the matching entry if there is one, but returns false either way, so callers
	     * cannot learn from the result whether anything was removed.
	     */
	    public boolean removeLike(MusicItem info){
	    	MusicList musicList =  ModMgr.getListMgr().getMusicList();
	    	int idx = musicList.indexOfEx(info);
	    	if (idx != -1) musicList.remove(idx);
	    	return false;
		}

	    //加入某个声音到偏爱日志中
		public void addMusicLikedLog(MusicItem info){
				
			// remove(0) takes the int overload and drops the oldest id. At 1000 ids, one is
			// dropped and one is added, so the log never grows past 1000.
			if (loglikeidarr.size() > 999)loglikeidarr.remove(0);
			loglikeidarr.add(info.id);

		}

		//标记服务器上声音为偏爱
		protected void postServerLike( final MusicItem info ){
			// Items already in the log are not posted again. An item enters the log only after a
			// successful post, so a failed post can be retried.
			if (isLogLiked(info)) return;
			MessageManager.Runner runner= new MessageManager.Runner() {

				@Override
				public void call() {
					String rurl = "http://app-server.example/api/server.php?act=likemusic&rid=" + info.id + "&"+ UrlManagerUtils.getUrlSuffix();
					final String ret = HttpSession.getString(rurl);
					MessageManager.getInstance().syncRun(new MessageManager.Runner() {
						@Override
						public void call() {
							// Only the exact body "success" counts. Any other body, including a
							// null one, leaves the log unchanged.
							if("success".equals(ret)){
							    //友盟统计
								UmengEventTracker.trackLikeMusic(info);
								
								addMusicLikedLog(info);
							}
						}
					});
					
				}
				
			};
			
			KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
		}
		
	
    MusicItem curdownitem = null;	
	/**
	 * The name is the id plus the URL's extension inside directory 24. For id 42 and an extension
	 * of mp3, the name is "42.mp3". IHttpNotifyFinish recomputes this same path, so both calls
	 * must stay in step.
	 */
	public String  getRestorePath(int id,String url){
		return KwDirs.getDir(24) + id +"."+ KwFileUtils.getFileExtension(url) ; //支持所有音乐格式
	}
	public void saveMusic(MusicItem info,Activity act) {
		// Without permission, this only requests it and returns, so the user has to start the save
		// again.
		if (!AppInfo.hasStoragePermissions(act)) {
			AppInfo.requestStoragePermissions(act);
			return;
		}
		if(curdownitem!=null){
			BaseToast.show("正在下载上一个轻音,稍后");
			return;
		}
		
		String restorepath = getRestorePath(info.id , info.url);
		HttpSession ss = new HttpSession();
		// Must be set before asyncDownload, because the callbacks on this object read it to know
		// which item finished.
		curdownitem = info;
		ss.asyncDownload(info.url, restorepath, this);
	}
	@Override
	public void IHttpNotifyFinish(HttpSession session, HttpResult result) {
		// The path is rebuilt from curdownitem, not taken from the session. Clearing the field
		// afterwards lets the next save start.
		if (curdownitem != null) {
			String path = getRestorePath(curdownitem.id , curdownitem.url);
			BaseToast.show("轻音成功保存在“" + path + "”中");
			MusicLikeMgr.notifySystemMedia(path, curdownitem.id + "");
			curdownitem = null;
		}
	}
	/**
	 * Adds an audio row to MediaStore, with the title and display name both set to name and the
	 * file path as data. It then broadcasts a scan request for the returned Uri. Any exception is
	 * swallowed, so a failure here leaves no trace.
	 */
	public static void notifySystemMedia(String sPath, String name) {
		if (TextUtils.isEmpty(sPath)) {
			return;
		}

		ContentValues values = new ContentValues(6);
		values.put(MediaStore.Audio.Media.TITLE, name);
		values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Audio.Media.DATA, sPath);
		long t = System.currentTimeMillis();
		// DATE_MODIFIED is stored in seconds, so 5,999 ms becomes 5.
		t /= 1000L;
		values.put(MediaStore.Audio.Media.DATE_MODIFIED, (Long) t);
		String fileExtension = KwFileUtils.getFileExtension(sPath);
		if(TextUtils.isEmpty(fileExtension)) fileExtension = "*";
		values.put(MediaStore.Audio.Media.MIME_TYPE, "music/" + fileExtension);
		try {
			Uri uri = App.getInstance().getContentResolver()
					.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

			App.getInstance().sendBroadcast(
					new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
		} catch (Exception e) {
		}
	}
	@Override
	public void IHttpNotifyStart(HttpSession session, int sessionid,
			HttpResult result) {
		
	}
	@Override
	public void IHttpNotifyProgress(HttpSession session, int sessionid,
			int progress, byte[] buff, int buffLen) {
		
	}
	@Override
	public void IHttpNotifyFailed(HttpSession session, HttpResult result) {
		// Clearing the field is what lets saveMusic accept a later download. Without it, every
		// later save would be refused as busy.
		if (curdownitem != null) {

			BaseToast.show("视频保存失败,请稍后再试");

			curdownitem = null;
		}
	}
	
	/**
	 * Only admin type 2, or a user whose id equals info.uid, goes on. Anyone else returns at once
	 * and the delegate is never called.
	 */
	public void deleteMusic(final MusicItem info,final ResultDelegate delegate){
		 
		 boolean needdel = false;
		 if(ModMgr.getUserMgr().getAdminType()==2){
			 needdel = true;
		 }else if(ModMgr.getUserMgr().getUserID()==info.uid) {
			 needdel=true;
		 }else {
			 needdel = false;
		 }
		 if(!needdel)return;
		MessageManager.Runner runner = new MessageManager.Runner() {
			@Override
			public void call() {
				String puturl = "http://app-server.example/api/server.php?act=";
				puturl += "delmusic" + "&data=";

				// The uid and rid are put into JSON, AES-encrypted and URL-encoded to form the
				// data parameter. If URL encoding throws, data stays empty and the request is
				// still sent.
				HashMap<String, String> hashmap = new HashMap<String, String>();

				hashmap.put("uid", "" + info.uid);

				hashmap.put("rid", info.id + "");

				// 加密数据
				String jsonstr = JsonUtils.mapToJson(hashmap);
				try {
					String enjsonstr = EasyAES.encryptString(jsonstr);
					enjsonstr = URLEncoder.encode(enjsonstr, "utf-8");

					puturl += enjsonstr;

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					puturl += "";
				}

				puturl += "&" + UrlManagerUtils.getUrlSuffix();

				// This blocks the pool thread until the server answers.
				final String s = HttpSession.getString(puturl);
				
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					@Override
					public void call() {

						if (delegate != null) {

							// Only the body "ok" reports true. A null delegate simply drops the
							// result.
							if (!TextUtils.isEmpty(s) && "ok".equals(s)) {
								delegate.onResult(true);
							} else {
								delegate.onResult(false);
							}

						}
						
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
		 
	}	
}
