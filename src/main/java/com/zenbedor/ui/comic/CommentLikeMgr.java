/*
 * Keeps track of which comments the user has liked or deleted, and sends comment likes, new
 * comments and deletions to the server. Every network call runs on a NET job from KwThreadPool,
 * and its result is handled in a runner passed to MessageManager.syncRun. Only that runner changes
 * the shared lists and flags. The pic, anim and music like lists are loaded from a JSON file when
 * the singleton is built, and written back by saveCommentLikeArr only after they change. All
 * comment posts share the in-progress flag, the last posted text in sPreComment, and the rate
 * limit kept by checkPostTime and reportPostTime.
 */
package com.zenbedor.ui.comic;

import android.text.TextUtils;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.common.ResultDelegate;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CommentLikeMgr {	
	/**
	 * Built eagerly, so the constructor's file read runs the first time the class is used.
	 */
	private static CommentLikeMgr instance = new CommentLikeMgr();
	/**
	 * Joined to KwDirs.getDir(2) to form the path that both loadCommentLikeArr and
	 * saveCommentLikeArr use.
	 */
	String FileName = "commentlike.jpg";
	/**
	 * Held only in memory and never saved, with no size cap and no duplicate check.
	 */
	private ArrayList<String> commentidarr = new ArrayList<String>();
	/**
	 * The pic, anim and music lists are the only ones saved, each under its own key, and their add
	 * methods keep each one to at most 501 ids.
	 */
	private ArrayList<String> piccommentidarr = new ArrayList<String>();
	private ArrayList<String> animcommentidarr = new ArrayList<String>();
	/**
	 * Held only in memory, like commentidarr.
	 */
	private ArrayList<String> feedcommentidarr = new ArrayList<String>();
	private ArrayList<String> musiccommentidarr = new ArrayList<String>();
	/**
	 * Filled by deleteComment with keys made of the type string followed by the comment rid.
	 */
	private ArrayList<String> deletecommentidarr = new ArrayList<String>();
	/**
	 * Counts changes to the saved lists since the last save; zero means saveCommentLikeArr has
	 * nothing to write.
	 */
	int modifynum = 0;
	/**
	 * 提示 上次发送的消息。判断重复
	 */
	public static String sPreComment;
	public static CommentLikeMgr getInst(){
		return instance;
	}
	private CommentLikeMgr(){
		loadCommentLikeArr();
	}
	
	/**
	 * The file holds a JSON map whose pic, anim and music values are JSON list strings. A missing
	 * file, an empty key or any exception leaves the matching list empty.
	 */
	void loadCommentLikeArr() {
		try {
			String path = KwDirs.getDir(2) + FileName;
			if(KwFileUtils.isExist(path)){
				Map<String,String> map = JsonUtils.jsonToMap(KwFileUtils.fileRead(path));
				String str = map.get("pic");
				if(!TextUtils.isEmpty(str)){
					// A list that parses to null keeps the existing empty list rather than
					// replacing it.
					ArrayList<String> arr = (ArrayList<String>) JsonUtils.jsonToList(str);
					if(arr!=null)
						piccommentidarr = arr;
				}
				str = map.get("anim");
				if(!TextUtils.isEmpty(str)){
					ArrayList<String> arr = (ArrayList<String>) JsonUtils.jsonToList(str);
					if(arr!=null)
						animcommentidarr = arr;
				}
				str = map.get("music");
				if(!TextUtils.isEmpty(str)){
					ArrayList<String> arr = (ArrayList<String>) JsonUtils.jsonToList(str);
					if(arr!=null)
						musiccommentidarr = arr;
				}
			}
			
		} catch (Throwable e) {
		}
	}
	
	/**
	 * Writes the same map layout that loadCommentLikeArr reads back, with each list turned into a
	 * JSON string first.
	 */
	public void saveCommentLikeArr(){
		if(modifynum==0)return;
		// Reset before the write, so if the write fails the changes are not saved until another
		// like changes the count again.
		modifynum = 0;
		Map<String,String> map = new HashMap<String,String>();
		String path = KwDirs.getDir(2) + FileName;
		map.put("pic", JsonUtils.listToJson(piccommentidarr));
		map.put("anim", JsonUtils.listToJson(animcommentidarr));
		map.put("music", JsonUtils.listToJson(musiccommentidarr));
		KwFileUtils.writeFile(path, JsonUtils.mapToJson(map).getBytes());
	}
	
	public boolean isCommentLiked(String commentid){
		return commentidarr.indexOf(commentid)!=-1;
	}
	public void addCommentLiked(String commentid){
		// No duplicate check, so the same id can be added more than once.
		commentidarr.add(commentid);
	}
	
	public boolean isPicCommentLiked(String commentid){
		return piccommentidarr.indexOf(commentid)!=-1;
	}
	public void addPicCommentLiked(String commentid){
		// A repeat like returns early, so modifynum does not change and nothing is marked for
		// saving.
		if(isPicCommentLiked(commentid))
			return;
		// Drops the oldest id once the list is past 500. For example, a size of 501 drops to 500
		// and the add brings it back to 501.
		if(piccommentidarr.size()>500)
			piccommentidarr.remove(0);
		modifynum++;
		piccommentidarr.add(commentid);
	}
	//发送点赞信号。
	public void postPicCommentLike(final CommentInfo info,final int picid){
		MessageManager.Runner runner = new MessageManager.Runner() {
			public void call() {
				// A GET request carrying the comment rid, the picture id and the comment's uid as
				// query parameters.
				String url = "http://web.example/php/server.php?act=likepiccomment&rid="+info.rid+"&picid="+picid+"&userid="+info.uid+"&"+UrlManagerUtils.getUrlSuffix();
				final String ret = HttpSession.getString(url);
				// The reply is handled in a syncRun runner, so the like list only changes there
				// and not on the network thread.
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					public void call() {
						if(TextUtils.isEmpty(ret)){
							BaseToast.show("网络出问题了，待会再赞吧");
							return;
						}
						// Only a body of exactly "success" records the like; any other non-empty
						// reply is ignored without a message.
						if("success".equals(ret))
							addPicCommentLiked(info.rid);
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
	}

	
	public boolean isAnimCommentLiked(String commentid){
		return animcommentidarr.indexOf(commentid)!=-1;
	}
	public boolean isMusicCommentLiked(String commentid){
		return musiccommentidarr.indexOf(commentid)!=-1;
	}
	public void addAnimCommentLiked(String commentid){
		if(isAnimCommentLiked(commentid))
			return;
		if(animcommentidarr.size()>500)
			animcommentidarr.remove(0);
		modifynum++;
		animcommentidarr.add(commentid);
	}
	//发送点赞信号。
	public void postAnimCommentLike(final CommentInfo info,final int animid){
		MessageManager.Runner runner = new MessageManager.Runner() {
			public void call() {
				// Same flow as postPicCommentLike, with the anim id and the anim like list.
				String url = "http://web.example/php/server.php?act=likeanimcomment&rid="+info.rid+"&animid="+animid+"&userid="+info.uid+"&"+UrlManagerUtils.getUrlSuffix();
				final String ret = HttpSession.getString(url);
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					public void call() {
						if(TextUtils.isEmpty(ret)){
							BaseToast.show("网络出问题了，待会再赞吧");
							return;
						}
						if("success".equals(ret))
							addAnimCommentLiked(info.rid);
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
	}
	
	
	public boolean isFeedCommentLiked(String commentid){
		return feedcommentidarr.indexOf(commentid)!=-1;
	}
	public void addFeedCommentLiked(String commentid){
		// No duplicate check and no cap, unlike the saved lists.
		feedcommentidarr.add(commentid);
	}
	//发送点赞信号。
	public void postFeedCommentLike(final CommentInfo info,final int feedid){
		MessageManager.Runner runner = new MessageManager.Runner() {
			public void call() {
				// Sends the feed id under the animid parameter and sends no userid.
				String url = "http://web.example/php/server.php?act=likefeedcomment&rid="+info.rid+"&animid="+feedid+"&"+UrlManagerUtils.getUrlSuffix();
				final String ret = HttpSession.getString(url);
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					public void call() {
						if(TextUtils.isEmpty(ret)){
							BaseToast.show("网络出问题了，待会再赞吧");
							return;
						}
						if("success".equals(ret))
							addFeedCommentLiked(info.rid);
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
	}
	/**
	 * Shared by all the comment post methods, so only one post can be in flight at a time. It is
	 * set on the calling thread and cleared when the request finishes.
	 */
	boolean bPostingComment = false;
	public void postPicComment(final String text,final String replyInfo,final PicItem picitem,final ResultDelegate delegate){
		// Checks run in this order: post in flight, empty text, exact repeat of the last posted
		// text, more than 140 characters, null item, then the rate limit.
		if(bPostingComment){
			BaseToast.show("正在发送评论，请稍后");
			return;
		}
		if(TextUtils.isEmpty(text)){
			return ;
		}
		// sPreComment is static and shared across all post types, so posting the same text on a
		// different item is rejected too.
		if(text.equals(sPreComment)){
			BaseToast.show("重复的内容");
			return ;
		}
		if(text.length() > 140){
			BaseToast.show("字数不能超过140");
			return;
		}
		if(picitem == null)return ;
		// Rate-limit keys are a type digit followed by the item id: "3" for pictures, "2" for
		// anims and music, and "1" for comics.
		if(checkPostTime("3"+picitem.id)){
			return ;
		}
		bPostingComment = true;
		// The user id is read on the calling thread before the job starts.
		final String uid = ""+ModMgr.getUserMgr().getUserID();
		MessageManager.Runner runner = new MessageManager.Runner() {
			public void call() {
				
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("uid", ""+uid);
				map.put("pic", ""+picitem.id);
				map.put("content", text);
				map.put("reply", replyInfo);
				String contentdetail = JsonUtils.mapObjToJson(map);
				String url = "http://web.example/php/community/comment.php?act="+"postpiccomment&"+ UrlManagerUtils.getUrlSuffix();
				HttpSession hs = new HttpSession();
				// The request body is encrypted here with EasyAES and sent as the single data
				// parameter, so the session's own encryption is turned off.
				hs.setUseEncrypt(false);
				String datastr = EasyAES.encryptString(contentdetail);
				// If encryption yields nothing, the flag is cleared right here on the worker
				// thread and no request is sent, and the caller gets no toast or delegate call.
				if(TextUtils.isEmpty(datastr)){
					bPostingComment = false;
					return ;
				}
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("data", datastr);
				final HttpResult rt = hs.post(url,params);
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					public void call() {
						// Cleared before any result check, so a failed post also allows the next
						// attempt.
						bPostingComment = false;
						if(!rt.isOk()){
							BaseToast.show("发送评论失败，请稍后再试");
							return;
						}
						
						String data = rt.dataToString();
						if(TextUtils.isEmpty(data)){
							BaseToast.show("发送评论失败，请稍后再试");
							return;
						}
						HashMap<String, String> resultmap = (HashMap<String, String>)JsonUtils.jsonToMap(data);
						if(resultmap == null){
							BaseToast.show("发送评论失败，请稍后再试");
							return;
						}
						if("ok".equals(resultmap.get("success"))){
							// Only a success updates sPreComment and the rate-limit state, so a
							// failed post can be retried with the same text.
							sPreComment = text;
							if(delegate!=null)
								delegate.onResult(true);
							reportPostTime("3"+picitem.id);
							BaseToast.show("发送评论成功");
						}
						else{
							BaseToast.show("发送评论失败，请稍后再试");
						}
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
		
	}
	
	public void postAnimComment(final String text,final String replyInfo,final VideoItem animitem,final VideoItem otheranim,final ResultDelegate delegate){
		if(bPostingComment){
			BaseToast.show("正在发送评论，请稍后");
			return;
		}
		if(TextUtils.isEmpty(text)){
			return ;
		}
		if(text.equals(sPreComment)){
			BaseToast.show("重复的内容");
			return ;
		}
		if(animitem == null)return ;
		
		if(text.length() > 140){
			BaseToast.show("字数不能超过140");
			return;
		}
		if(checkPostTime("2"+animitem.id)){
			return ;
		}
		bPostingComment = true;
		final String uid = ""+ModMgr.getUserMgr().getUserID();
		MessageManager.Runner runner = new MessageManager.Runner() {
			public void call() {
				String url = "http://mobile.example/animcommentpublish";
				HashMap<String, String> map =UrlManagerUtils.getUrlSuffixMap();
				map.put("author", uid);
				map.put("anim", ""+animitem.id);
				map.put("content", text);
				map.put("reply", replyInfo);
				// When otheranim is given, the type is set to 2 and its id is put in front of the
				// content. For example, id 77 and text "hi" send "77_hi".
				if(otheranim!=null){
					map.put("type", "2");
					map.put("content", otheranim.id+"_"+text);
				}
				final String ret = HttpSession.getStringByPost(url,map, true);
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					public void call() {
						bPostingComment = false;
						if(TextUtils.isEmpty(ret)){
							BaseToast.show("发送评论失败，请稍后再试");
							return;
						}
						
						HashMap<String, String> resultmap = (HashMap<String, String>)JsonUtils.jsonToMap(ret);
						if(resultmap == null){
							BaseToast.show("发送评论失败，请稍后再试");
							return;
						}
						if("ok".equals(resultmap.get("success"))){
							sPreComment = text;
							if(delegate!=null)
								delegate.onResult(true);
							reportPostTime("2"+animitem.id);
							BaseToast.show("发送评论成功");
						}
						else{
							BaseToast.show("发送评论失败，请稍后再试");
						}
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
		
	}
	
	public void postMusicComment(final String text,final String replyInfo,final MusicItem musicitem,final ResultDelegate delegate){
		if(bPostingComment){
			BaseToast.show("正在发送评论，请稍后");
			return;
		}
		if(TextUtils.isEmpty(text)){
			return ;
		}
		if(text.equals(sPreComment)){
			BaseToast.show("重复的内容");
			return ;
		}
		if(musicitem == null)return ;
		
		if(text.length() > 140){
			BaseToast.show("字数不能超过140");
			return;
		}
		// Uses the same "2" prefix as anims, so an anim and a music item with the same id share
		// one rate-limit key.
		if(checkPostTime("2"+musicitem.id)){
			return ;
		}
		bPostingComment = true;
		final String uid = ""+ModMgr.getUserMgr().getUserID();
		MessageManager.Runner runner = new MessageManager.Runner() {
			public void call() {
				String url = "http://mobile.example/musiccommentpublish";
				HashMap<String, String> map =UrlManagerUtils.getUrlSuffixMap();
				map.put("author", uid);
				map.put("music", ""+musicitem.id);
				map.put("content", text);
				map.put("reply", replyInfo);
				
				final String ret = HttpSession.getStringByPost(url,map, true);
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					public void call() {
						bPostingComment = false;
						if(TextUtils.isEmpty(ret)){
							BaseToast.show("发送评论失败，请稍后再试");
							return;
						}
						
						HashMap<String, String> resultmap = (HashMap<String, String>)JsonUtils.jsonToMap(ret);
						if(resultmap == null){
							BaseToast.show("发送评论失败，请稍后再试");
							return;
						}
						if("ok".equals(resultmap.get("success"))){
							sPreComment = text;
							if(delegate!=null)
								delegate.onResult(true);
							reportPostTime("2"+musicitem.id);
							BaseToast.show("发送评论成功");
						}
						else{
							BaseToast.show("发送评论失败，请稍后再试");
						}
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
		
	}
	void postComicComment(final String text,final ComicInfoBase comicInfo,final String replyInfo,final ResultDelegate delegate){
		// Returns without a toast while a post is in flight, unlike the other post methods.
		if(bPostingComment)return ;
		if(TextUtils.isEmpty(text)){
			return ;
		}
		// Only texts longer than 20 characters are compared, and a text is rejected if either one
		// contains the other. For example, a 25-character last post followed by the same text plus
		// "!!" is refused. This method has no 140-character limit.
		if(!TextUtils.isEmpty(sPreComment) && sPreComment.length() > 20 && text.length() > 20){
			if(text.contains(sPreComment)||sPreComment.contains(text)){
				BaseToast.show("连续发表一样的评论，你是机器人吗？");
				return ;
			}
		}
		if(checkPostTime("1"+comicInfo.rid)){
			return ;
		}
		bPostingComment = true;
		final String uid = ""+ModMgr.getUserMgr().getUserID();
		MessageManager.Runner runner = new MessageManager.Runner() {
			@Override
			public void call() {
				String url = "http://mobile.example/commentpublish";
				HashMap<String, String> map = UrlManagerUtils.getUrlSuffixMap();
				map.put("author", uid);
				map.put("work", comicInfo.rid);
				map.put("section", ""+"0");
				map.put("pic", "0");
				map.put("content", text);
				// The reply parameter is left out when empty, while the other post methods always
				// send it.
				if(!TextUtils.isEmpty(replyInfo))
					map.put("reply", replyInfo);

				final String ret = HttpSession.getStringByPost(url,map, true);
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					public void call() {
						bPostingComment = false;
						if(TextUtils.isEmpty(ret)){
							BaseToast.show("发送评论失败，请稍后再试");
							return;
						}
						
						HashMap<String, String> resultmap = (HashMap<String, String>)JsonUtils.jsonToMap(ret);
						if(resultmap == null){
							BaseToast.show("发送评论失败，请稍后再试");
							return;
						}
						if("ok".equals(resultmap.get("success"))){
							sPreComment = text;
							if(delegate!=null)
								delegate.onResult(true);
							reportPostTime("1"+comicInfo.rid);
							BaseToast.show("发送评论成功");
						}
						else{
							BaseToast.show("发送评论失败，请稍后再试");
						}
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
	}
	private long prePostTime =0;
	private String preMarkid;
	private int posttime = 0;
	/**
	 * Returns true when the post must be blocked. Limits apply only when getFuDay is 1 or 2, and
	 * only when the target differs from the last target posted to, so posting again on the same
	 * item is never delayed.
	 */
	protected boolean checkPostTime(String markid){

		UserItem userItem = ModMgr.getUserMgr().getUserItem();
		if(userItem.getFuDay()>0&&userItem.getFuDay()<3){
			if(!TextUtils.isEmpty(preMarkid)){
				if(!markid.equals(preMarkid)){
					long nowtime = new Date().getTime();
					long deltime = nowtime -prePostTime;
					// The wait grows by 30 seconds for each recent post, up to 4. With posttime at
					// 2, the wait is 60000 ms, so a post to a new item 40 seconds after the last
					// one is blocked and the message shows 60.
					int len = Math.min(posttime,4)*30000;
					if(deltime<len){
						BaseToast.show("您的评论时间间隔是"+len/1000+"秒");
						return true;
					}				
				}
			} 
		}
		
		return false;
	}
	/**
	 * Called only after a successful post. It records the time and target and counts the post that
	 * checkPostTime uses, and does nothing once getFuDay is 3 or more.
	 */
	protected void reportPostTime(String markid) {
		int fuday = ModMgr.getUserMgr().getUserItem().getFuDay();
		if(fuday>=3){
			return;
		}
		long nowtime = new Date().getTime();
		if(prePostTime !=0){
			// A gap of more than 10 minutes resets the count. For example, a post 12 minutes after
			// the last one sets the count to 0 and then 1, so the next wait is 30 seconds.
			if(nowtime - prePostTime > 10*60*1000){
				posttime = 0;
			}
		}
		prePostTime = nowtime;
		preMarkid = markid;		
		posttime ++;
	}
	/**
	 * Blocks a second deleteComment while one is in flight; later calls return with no delegate
	 * call.
	 */
	boolean bDeleting = false;
	public boolean isCommentDel(String rid){
		// Entries are type plus rid, so callers must pass that same combined string for a match.
		return deletecommentidarr.indexOf(rid)>=0;
	}
	public void deleteComment(final CommentInfo commentInfo,final String type,final int contentid,final ResultDelegate delegate){
		if(bDeleting){
			return ;
		}
		bDeleting = true;
		MessageManager.Runner runner = new MessageManager.Runner() {
			public void call() {
				String url = "http://web.example/php/server.php?act="+"delcomment&data=";
				HashMap<String,String> params = new HashMap<String,String>();
				params.put("rid", commentInfo.rid);
				params.put("type", type);
				params.put("cid", ""+contentid);
				String contentdetail ="";
				try {
					// The rid, type and content id are turned into JSON, encrypted and URL-encoded
					// into the data query value. If UTF-8 encoding throws, the value stays empty.
					contentdetail = URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(params)),"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				url = url+contentdetail+"&"+UrlManagerUtils.getUrlSuffix();
				final String ret = HttpSession.getString(url);
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					public void call() {
						bDeleting = false;
						Map<String,String> retmap;
						if(!TextUtils.isEmpty(ret)&&(retmap = JsonUtils.jsonToMap(ret))!=null){
							String success = retmap.get("success");
							// Any parsed reply marks the comment as deleted, whether the success
							// value is "ok", "already" or anything else.
							deletecommentidarr.add(type+commentInfo.rid);
							// When the value is "ok" and there is a delegate, it gets true and the
							// method returns. Every other outcome, including "already" after its
							// toast, falls through to onResult(false).
							if("ok".equals(success)){
								if(delegate!=null){
									delegate.onResult(true);
									return;
								}
							}else if("already".equals(success)){
								BaseToast.show("已经删除了,刷新就可以");
							}
						}
						if(delegate!=null)
							delegate.onResult(false);
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
	}
	
	/**
	 * Private, unlike the pic and anim versions, so music likes are added only through
	 * postMusicCommentLike.
	 */
	private void addMusicCommentLiked(String commentid){
		if(isMusicCommentLiked(commentid))
			return;
		// Same cap as the other saved lists: the oldest id is dropped once the list is past 500.
		if(musiccommentidarr.size()>500)
			musiccommentidarr.remove(0);
		modifynum++;
		musiccommentidarr.add(commentid);
	}
	//发送点赞信号。
	public void postMusicCommentLike(final CommentInfo info,final int musicid){
		MessageManager.Runner runner = new MessageManager.Runner() {
			public void call() {
				String url = "http://web.example/php/server.php?act=likemusiccomment&rid="+info.rid+"&musicid="+musicid+"&userid="+info.uid+"&"+UrlManagerUtils.getUrlSuffix();
				final String ret = HttpSession.getString(url);
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					public void call() {
						if(TextUtils.isEmpty(ret)){
							BaseToast.show("网络出问题了，待会再赞吧");
							return;
						}
						// Like the other like posts, only an exact "success" body records the
						// like, and that marks the music list for the next save.
						if("success".equals(ret))
							addMusicCommentLiked(info.rid);
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
	}
}
