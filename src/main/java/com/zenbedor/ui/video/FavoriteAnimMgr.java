/*
 * Keeps the local favourite-video list (AnimList) in step with the server. Adding and removing
 * update the local list, and for logged-in users they also update the server on a worker thread.
 * updateFavoriteAnim compares an MD5 of the local id string with the server's value. When the two
 * differ, it uploads the local ids plus the server-only ids, then fetches details of the
 * server-only videos in batches and appends them. Network calls run on KwThreadPool threads, and
 * list changes made from them are posted back with MessageManager.syncRun.
 */
package com.zenbedor.ui.video;

import android.text.TextUtils;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.Md5Helper;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.mod.list.AnimList;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.base.VideoResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavoriteAnimMgr {
 
	private static FavoriteAnimMgr _inst = new FavoriteAnimMgr();

	public static FavoriteAnimMgr getInstance() {
		return _inst;
	}

	public boolean addFavoriteAnim(final VideoItem info) {
		AnimList animlist = ModMgr.getListMgr().getAnimList();
		// Rejects only when more than 200 videos are already stored, so the list can reach 201
		// entries.
		if (animlist != null && animlist.size() > 200) {
			BaseToast.show("最多只能留200个视频");
			return false;
		}
		if (ModMgr.getUserMgr().isLogin()) {
			// The reply from the server add is ignored, and the video is added locally whether or
			// not the upload succeeds.
			MessageManager.Runner runner = new MessageManager.Runner() {
				@Override
				public void call() {
					addServerFavoAnim(info.id +"");
				}
			};
			KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY,runner);
			BaseToast.show("");
		} else {
            BaseToast.show("");
		}
		// Marked local and appended on the calling thread at once, before the server request
		// finishes.
		info.localvideo=true;
		animlist.add(info);
		return true;
	}
	/**
	 * 取消我的收藏视频
	 */
	public boolean deleteFavoriteAnim(final VideoItem info) {
		if (ModMgr.getUserMgr().isLogin()) {
			MessageManager.Runner runner = new MessageManager.Runner() {
				@Override
				public void call() {
					// When logged in, the local entry is removed only after the server answers
					// "ok". A failed delete keeps the entry and only shows a message.
					String ret = deleteServerFavoAnim(info.id +"");
					if("ok".equals(ret)){
						MessageManager.getInstance().syncRun(new MessageManager.Runner() {
							@Override
							public void call() {
								AnimList alist = ModMgr.getListMgr().getAnimList();
								int indx = alist.indexOfEx(info);
								if (indx != -1) {
									alist.remove(indx);
								}
							}
						});
					}else{
						BaseToast.show("取消收藏失败，请联网取消，保证服务器同步数据");
					}
				}
			};
			KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY,runner);
		} else {
			// When not logged in, removal is purely local and immediate, with the entry found
			// through indexOfEx.
			AnimList animlist = ModMgr.getListMgr().getAnimList();
			int indx = animlist.indexOfEx(info);
			if (indx != -1) {
				animlist.remove(indx);
			}
		}
		// Returns true in every case, even if the later server delete fails.
		return true;
	}

    /**
     * 为了多个客户端数据同步一致：收藏下来的id用|拼接后取md5，与后台返回的对比；
     * 不一致时用后台的id列表与本地合并。
     */
	public boolean updateFavoriteAnim(){
        AnimList animlist = ModMgr.getListMgr().getAnimList();
		// Ids are joined with "|" in list order, so ids 12, 7 and 30 give "12|7|30". The order
		// matters because the MD5 of this string is compared with the server's value.
		final StringBuilder lsb = new StringBuilder();
		for (VideoItem item : animlist) {
			String scomicid = item.id+"";
			if(lsb.toString().equals("")){
				lsb.append(item.id);
			}else{
				lsb.append("|");
				lsb.append(scomicid);
			}
		}
		MessageManager.Runner runner = new MessageManager.Runner() {
			@Override
			public void call() {
                final String smd5 = Md5Helper.toMD5(lsb.toString());
				String urladdaa = "http://api.videohub.example/phpapi/getlist.php?act="+"getcomicfavoritelist"+"&md="+smd5+"&"+ UrlManagerUtils.getUrlSuffix();
				final String ret = HttpSession.getString(urladdaa);
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						if(TextUtils.isEmpty(ret)){
							return;
						}
						HashMap<String, String> hashMap = (HashMap<String, String>)JsonUtils.jsonToMap(ret);
						if(hashMap==null||hashMap.get("success")==null){
							return;
						}
						String strsa = hashMap.get("success");
						String result = hashMap.get("result");
						if("ok".equals(strsa)){
							// A matching hash means both sides agree. Otherwise result carries the
							// server's id list as JSON, which may be empty.
							if (!TextUtils.isEmpty(result) && result.equals(smd5)){
								return;
							}
							updateAnim(result);
						}
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY,runner);
		return true;
	}



    /**
     * 把服务器返回的id列表与本地收藏合并：本地的id提交到服务器，本地没有的从服务器取回。
     */
    private void updateAnim(String alltemp){
        // Stays empty when the server sent no ids. jsonToList may return null, which is checked
        // below.
        ArrayList<String> serverani = new ArrayList<>();
        if (!TextUtils.isEmpty(alltemp)) {
			serverani = JsonUtils.jsonToList(alltemp);
		}
        final ArrayList<String> temp = new ArrayList<>();
        AnimList animlist = ModMgr.getListMgr().getAnimList();
        ArrayList<String> alocal = new ArrayList<>();
        for (VideoItem item : animlist) {
            alocal.add(item.id + "");
        }
        if (serverani != null) {
            // temp collects the server ids missing locally, so local [1,2] and server [2,5] give
            // [5].
            for (String id : serverani) {
                int index = alocal.indexOf(id);
                if (index == -1) {
                    temp.add(id);
                }
            }
        }


		final String finalAlltemp = getIdsStr(alocal);
		MessageManager.Runner runner = new MessageManager.Runner() {
			@Override
			public void call() {
				// Uploads the local ids followed by the server-only ids, for example "1|2|5", so
				// the server ends up with the union. Nothing is uploaded when the local list is
				// empty, even if the server has ids.
				if (!TextUtils.isEmpty(finalAlltemp)) {
					String properids = finalAlltemp;
					if (temp.size() > 0) {
						properids = finalAlltemp + "|" + getIdsStr(temp);
					}
					addServerFavoAnim(properids);
				}
				int size = temp.size();
				if (size == 0)
					return;
				int step = 50;
				// Ceiling division: 120 missing ids give 2 + 1 = 3 batches, covering indices 0–50,
				// 50–100 and 100–120.
				int forsize = (size / step) + (size % step == 0 ? 0 : 1);
				final ArrayList<VideoItem> newanims = new ArrayList<>();
				for (int i = 0; i < forsize; i++) {
					int startindx = Math.min(size, i * step);
					int endindx = Math.min(size, (i + 1) * step);
					List<String> stringList = temp.subList(startindx, endindx);
					String allidlist = getIdsStr(stringList);

					String json = getServerAnimInfo(allidlist);
					// An empty reply stops all fetching and drops the videos gathered from earlier
					// batches.
					if (TextUtils.isEmpty(json)) {
						return;
					}
					VideoResponse videoResponse = RequestUtils.parseAnimJson(json);
					if (videoResponse.videoList.size() == 0)
						continue;
					newanims.addAll(videoResponse.videoList);
				}
				if (newanims.size() > 0) {
					// The shared list is changed only on the main thread, and only once after all
					// batches have been fetched.
					MessageManager.getInstance().syncRun(new MessageManager.Runner() {
						@Override
						public void call() {
							ModMgr.getListMgr().getAnimList().addall(newanims);
						}
					});

				}
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY,runner);
	}


	/**
	 * Joins with "|", and an empty list gives "".
	 */
	String getIdsStr(List<String> stringList){
		StringBuilder lsb = new StringBuilder();
		for (String id : stringList) {
			String scomicid = id + "";
			if (lsb.toString().equals("")) {
				lsb.append(scomicid);
			} else {
				lsb.append("|");
				lsb.append(scomicid);
			}
		}
		return lsb.toString();
	}
	/////////////////////网络////////////////////////////////////
    /**
     * 添加收藏到服务器，多个id用|分割
     */
    private String addServerFavoAnim(String rids) {
        String strurl = "http://api.videohub.example/phpapi/getlist.php?act=" + "addcomicfavorite" + "&rids=" + rids + "&" + UrlManagerUtils.getUrlSuffix();
		final String string = HttpSession.getString(strurl);
		return string;
    }

    private String deleteServerFavoAnim(String id) {
        String strurl = "http://api.videohub.example/phpapi/getlist.php?act=" + "delcomicfavorite" + "&rids=" + id + "&" + UrlManagerUtils.getUrlSuffix();
		final String string = HttpSession.getString(strurl);
		return string;
	}

    private String getServerAnimInfo(String ids) {
        String strurl = "http://api.videohub.example/phpapi/getlist.php?act=" + "getcomicinfofromids" + "&rids=" + ids + "&" + UrlManagerUtils.getUrlSuffix();
        final String string = HttpSession.getString(strurl);
        return string;
    }
}
