/*
 * Keeps the user's picture likes and saves pictures to device storage. There are two records: the
 * shared PicList from ModMgr holds pictures liked locally, and commentidarr holds ids the server
 * has confirmed. commentidarr is loaded once from a comma-separated file when the singleton is
 * built, and savePicLikeArr writes it back. postLike and deletePic build an AES-encrypted,
 * URL-encoded request inside a NET thread-pool job. They hand the reply to a runner via
 * MessageManager.syncRun, where toasts and delegate callbacks fire. Saving copies images out of
 * the Fresco main disk cache and can charge one score point per save.
 */
package com.zenbedor.ui.cp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.ApplicationUtils;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.mod.list.PicList;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.umengkit.UmengEventTracker;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class PicLikeMgr {
	private static PicLikeMgr instance = new PicLikeMgr();
	
	String FileName = "piclike.jpg";
	String FileName1 = "piclike.bat";
	
	/**
	 * Ids the server has confirmed as liked, oldest first. addLogPicLiked caps the list.
	 */
	private ArrayList<Integer> commentidarr = new ArrayList<Integer>();

	private PicLikeMgr() {
		loadPicLikeArr();
	}

	public static PicLikeMgr getInst() {
		return instance;
	}
	/**
	 * Change counter. Both add methods raise it, and a non-zero value tells savePicLikeArr there
	 * is something to write.
	 */
	int modifynum = 0;
	public void addPicLiked(PicItem item) {
		//加入记录
		PicList list = ModMgr.getListMgr().getPicList();
		// Drops the oldest entry once the size is over 500, so the list tops out at 501 items.
		// Duplicates are not checked.
		if (list.size() > 500) {
			list.remove(0);
		}
		list.add(item);
		modifynum++;
	}
	
	public boolean isPicLiked(int id) {
		// Checks only the local liked list. isLogLiked checks the server-confirmed ids instead.
		PicList list = ModMgr.getListMgr().getPicList();
		int index = list.indexOfEx(id);
		if (index != -1)
			return true;
		return false;
	}
	
	public boolean isLogLiked(int id) {
		int index = commentidarr.indexOf(id);
		if (index != -1)
			return true;
		return false;
	}

	//移除点赞记录
	public boolean removeLike(int id) {
		PicList list = ModMgr.getListMgr().getPicList();
		// Removes the id from the local liked list only. commentidarr is left unchanged.
		int index = list.indexOfEx(id);
		if (index != -1)
			list.remove(index);
		return false;
	}
	
	void loadPicLikeArr() {
		try {
			String strfile = KwDirs.getDir(2) + FileName;
			String strfile1 = KwDirs.getDir(2) + FileName1;
			// If a .bat copy exists it is read instead of the main file. It is then copied over
			// the main file and deleted, so it is used only once.
			boolean bbat = KwFileUtils.isExist(strfile1);
			String strpath = bbat ? strfile1 : strfile;
			if (KwFileUtils.isExist(strpath)) { // 文件存在
				String file = KwFileUtils.fileRead(strpath); // 获取文件全部内容
				String arr[] = StringUtils.split(file, ',');
				for (String life : arr) {
					// Empty or unparsable tokens become 0 and are dropped. This also skips the
					// empty token made by the leading comma that savePicLikeArr writes.
					int t = StringUtils.String2Int(life, 0);
					if (t != 0)
						commentidarr.add(t);
				}
			}
			if (bbat) {
				if (KwFileUtils.fileCopy(strpath, strfile)) {
					KwFileUtils.deleteFile(strpath);
				}
			}
		} catch (Throwable e) {

		}
	}

	public void savePicLikeArr() {
		// The counter is reset before writing. An empty commentidarr writes nothing, so the
		// previous file stays as it is.
		if (modifynum == 0) return;
		modifynum = 0;
		String strfile = KwDirs.getDir(2) + FileName;
		if (commentidarr.size() > 0) {
			StringBuilder sb = new StringBuilder();
			// Each id is prefixed by a comma, e.g. ids 7 and 12 give ",7,12".
			for (Integer integer : commentidarr) {
				sb.append(",");
				sb.append(integer);
			}
			KwFileUtils.writeFile(strfile, sb.toString().getBytes());
		}
	}
	
	public void addLogPicLiked(Integer id) {
		// Keeps at most 901 ids by dropping the oldest first.
		if (commentidarr.size() > 900) {
			commentidarr.remove(0);
		}
		commentidarr.add(id);
		modifynum++;
	}
	
	//点赞
	public void postLike(final PicItem info, final LikeRefreshDelegate delegate) {
		// The picture enters the local liked list at once. No request is sent when its id is
		// already confirmed.
		addPicLiked(info);
		if(isLogLiked(info.id)) return;
		MessageManager.Runner run = new MessageManager.Runner() {
			
			@Override
			public void call() {
				StringBuilder sb = new StringBuilder(
						"http://api.server.example/app/server.php?act=");
				sb.append("likepic&data=");
				HashMap<String, String> datas = new HashMap<String, String>();
				datas.put("uid", "" + info.userid);
				datas.put("rid", "" + info.id);
				String encodeString = "";
				try {
					// The uid/rid map becomes JSON, is encrypted with EasyAES, then URL-encoded.
					// If encoding fails, the data parameter is left empty.
					encodeString = URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(datas)), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				sb.append(encodeString);
				sb.append("&"); 
				sb.append(UrlManagerUtils.getUrlSuffix()); 
				final String strurl = sb.toString();
				// Blocking request made inside the NET job. The reply is handled in the runner
				// passed to syncRun.
				final String ret = HttpSession.getString(strurl);
				MessageManager.Runner runner = new MessageManager.Runner() {				
					public void call() {
						@SuppressWarnings("unchecked")
						HashMap<String, String> result = (HashMap<String, String>)JsonUtils.jsonToMap(
								ret);
						// A null map and any success value other than "ok" both show the same
						// retry toast.
						if (result == null) {
							BaseToast.show("等会再送花哦");
							return;
						}
						if ("ok".equals(result.get("success"))) {
							UmengEventTracker.trackPicPrefer(info);
							// Only a confirmed like raises the local prefer count and records the
							// id for saving to file.
							info.prefer++;
							PicLikeMgr.getInst().addLogPicLiked(info.id);
							if (delegate != null)
								delegate.refresh();
						} else {
							BaseToast.show("等会再送花哦");
						}
					}
				};
				MessageManager.getInstance().syncRun(runner);
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, run);
	}
	
	//只能删除自己的图片
	public void deletePic(final PicItem item, final DeletePicDelegate delegate) {
		// Returns silently for pictures whose userid differs from the logged-in user id.
		if(item.userid != ModMgr.getUserMgr().getUserID())
			return;
		MessageManager.Runner run = new MessageManager.Runner() {
			
			@Override
			public void call() {
				StringBuilder sb = new StringBuilder(
						"http://api.server.example/app/server.php?act=");
				sb.append("delpic&data=");
				HashMap<String, String> datas = new HashMap<String, String>();
				datas.put("uid", "" + item.userid);
				datas.put("rid", "" + item.id);
				String encodeString = "";
				try {
					encodeString = URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(datas)), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				sb.append(encodeString);
				sb.append("&"); 
				sb.append(UrlManagerUtils.getUrlSuffix()); 
				final String strurl = sb.toString();
				final String ret = HttpSession.getString(strurl);
				MessageManager.Runner runner = new MessageManager.Runner() {
					public void call() {
						// Unlike postLike, this reply must be the literal text "ok", not JSON.
						if(TextUtils.isEmpty(ret) || !"ok".equals(ret)) {
							BaseToast.show("服务器忙等会再删");
							return;
						}
						if(delegate != null)
							delegate.DeleteSuccess(item);
						BaseToast.show("删除成功");
					}
				};
				MessageManager.getInstance().syncRun(runner);
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, run);
	}
	
	private String getPicRestorePath(int id,String url) {
		String ext = KwFileUtils.getFileExtension(url);
		// The name is the picture id plus the URL's extension, e.g. id 42 with extension png gives
		// 42.png in KwDirs directory 18.
		return KwDirs.getDir(18) + id + "." + ext;
	}
	
	private boolean savePic(final PicItem item,final Context context){
		//保存图片
		String strpath = getPicRestorePath(item.id,item.url);
	    ImageRequest imagerequest = ImageRequest.fromUri(item.url);
	    // Fresco indexes downloaded bytes by this encoded cache key. Only images already in the
	    // main disk cache can be saved; nothing is downloaded here.
	    CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imagerequest, null);
		if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(key)){
			Boolean ret = KwFileUtils.fileCopy(
					((FileBinaryResource)ImagePipelineFactory.getInstance().getMainFileCache().getResource(key)).getFile()
						, new File(strpath));
			if (ret) {
				item.path = strpath;
				ApplicationUtils.notifySystemImage(item.path, "" + item.id);
			} else {
				BaseToast.show("图片保存失败");
				return true;
			}
		}
		else {
			BaseToast.show("图片保存失败");
			return true;
		}
		// When server_downpicfree is false (it defaults to true), a successful save costs one
		// score point.
		if (!ConfMgr.getBoolValue("appconfig", "server_downpicfree", true))
			SocialMgr.getInstance().changeScore(-1);
		BaseToast.show("图片保存到" + strpath);
		return true;
	}
	
	public String prepicpath;
	
	public void savePicFunc(ArrayList<PicItem> arrpic, Activity context) {	
		if (!AppInfo.hasStoragePermissions(context)) {
			AppInfo.requestStoragePermissions(context);
			return;
		}
		
		// Stored in fields so savePic1 and the ad dialog listener can reach them after this call
		// returns.
		savepics = arrpic;
		savecontext = context;
		// The score check applies only when saves are not free. Logged-out users are checked
		// against SocialMgr's score and logged-in users against their user item's score. A score
		// of zero or less offers a reward ad and stops.
		if (!ConfMgr.getBoolValue("appconfig", "server_downpicfree", true)) {
			if (!ModMgr.getUserMgr().isLogin()) {
				if (SocialMgr.getInstance().mOwnScore <= 0) {
					new AlertDialog.Builder(context)
					.setMessage("保存图片需消耗一个金币，您的金币不足，观看一个广告视频可以获得5个金币，是否观看立即广告视频")
					.setPositiveButton("立即观看", mLsn1)
					.setNegativeButton("取消", null)
					.show();
					return;
				}
			} else {
				if (ModMgr.getUserMgr().getUserItem().score <= 0) {
					new AlertDialog.Builder(context)
					.setMessage("保存图片需消耗一个金币，您的金币不足，观看一个广告视频可以获得5个金币，是否观看立即广告视频")
					.setPositiveButton("立即观看", mLsn1)
					.setNegativeButton("取消", null)
					.show();
					return;
				}
			}
		}
		
		savePic1();
	}
	ArrayList<PicItem> savepics;
	Activity savecontext;
	
	/**
	 * Opens the reward ad using the Activity stored by savePicFunc.
	 */
	DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			LocalADMgr.getInstance().
				showRewardAdActivity(savecontext);
		}
	};		

	private void savePic1(){
		// An empty list does nothing. Otherwise the first item decides the mode: a childnum above
		// 0 saves the whole list as a set.
		if (savepics.size() == 0) return;
		PicItem item = savepics.get(0);
		if (item.childnum > 0)
			getInst().savePicArrs(savepics,savecontext);
		else
			getInst().savePic(item,savecontext);
		UmengEventTracker.trackPicSave(item);
	}
	
	private boolean savePicArrs(ArrayList<PicItem> arr,Context context){
		//保存图片
		boolean bsureone = false;
		for (PicItem item : arr) {
			// Items carrying a feed ad are skipped. The set counts as saved if any single copy
			// succeeds, and it costs one point in total.
			if (item.feedad != null) continue;
			String strpath = getPicRestorePath(item.id,item.url);
			ImageRequest imagerequest = ImageRequest.fromUri(item.url);
			CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imagerequest, null);
			if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(key)){
				Boolean ret = KwFileUtils.fileCopy(
						((FileBinaryResource)ImagePipelineFactory.getInstance().getMainFileCache().getResource(key)).getFile()
						, new File(strpath));
				if (ret) {
					item.path = strpath;
					bsureone = true;
					ApplicationUtils.notifySystemImage(item.path, "" + item.id);
				}
			}
		}
		if (!bsureone)
			BaseToast.show("图片保存失败");
		else {
			if (!ConfMgr.getBoolValue("appconfig", "server_downpicfree", true))
				SocialMgr.getInstance().changeScore(-1);
			BaseToast.show("图集成功保存在" + KwDirs.getDir(18) + "目录下");
		}
		return true;
	}
	
	public interface LikeRefreshDelegate {
		void refresh();
	}
	
	public interface DeletePicDelegate {
		void DeleteSuccess(PicItem item);
	}

}
