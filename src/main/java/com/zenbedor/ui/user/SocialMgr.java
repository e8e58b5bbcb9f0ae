/*
 * Singleton that drives the app's social features: profile lookups, follow, report, rename, score
 * changes, reminder deletion, account deletion, the unread-message poll and reward videos. Each
 * network method captures its inputs on the calling thread, runs a blocking HttpSession GET inside
 * a KwThreadPool job, then hands the response to MessageManager.syncRun, where parsing, UserItem
 * writes, observer notifications and ResultDelegate callbacks happen. Requests that change data
 * send a JSON map passed through EasyAES.encryptString and URL-encoded into a data parameter,
 * while lookups send the user id in plain text. Shared fields link the calls: recentMsgId and
 * precheckTime gate the message poll, mLastRewardADTime throttles reward videos, and delegate
 * decides whether a finished video pays points.
 */
package com.zenbedor.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.KwThreadPool.JobType;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.messagemgr.MessageManager.Caller;
import com.zenbedor.core.messagemgr.MessageManager.Runner;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.INewTagObserver;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.App;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SocialMgr {
	public final static int FACE_SCORE = 100;
	public final static int NAME_SCORE = 50; // 修改昵称
	/**
	 * Tab indices passed to showUserActivity; any value at or above MAX_TAB is reset to 0 there.
	 */
	public static final int FUTU_TAB = 0;
	public static final int ANIM_TAB = 1;
	public static final int MUSIC_TAB = 2;
	public static final int FEED_TAB = 2;
	public static final int TAP_TAB = 3;
	public static final int MAX_TAB = 4;// 若改变tab结构，tab数量，需要修改这个
	
	/**
	 * Lazily created by the first getInstance call and reused after that.
	 */
	private static SocialMgr g_instance;
	/**
	 * User ids reported successfully in this process; reportuser refuses a second report of any id
	 * in the list. It is held only in memory, so it empties when the process restarts.
	 */
	ArrayList<Integer> reportusers = new ArrayList<Integer>();
	/**
	 * Time in ms of the last poll start or the last loadedNewMessage call; 0 means no poll yet,
	 * which lets requestRecentMsg skip its 20-minute wait.
	 */
	private long precheckTime = 0;
	/**
	 * Newest message id the server reported; it is compared with the persisted recent_msgid to
	 * decide whether unread messages exist.
	 */
	int recentMsgId = 0;
	/**
	 * Dialog button listener that starts the login flow on MainActivity's instance.
	 */
	DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface di, int which) {
			ModMgr.getUserMgr().Login(MainActivity.getInstance());
		}
	};
	/**
	 * Set after loadRewardAd is requested so that initRewardAd loads only once.
	 */
	boolean binitRewardAd;
	/**
	 * Time in ms of the last credited reward; it starts at 0, so the first video is never
	 * throttled.
	 */
	long mLastRewardADTime = 0;
	/**
	 * Changed by changeScore and by logged-out reward videos instead of by a server request.
	 */
	public int mOwnScore = 0; // 未登录时积分
	/**
	 * Caller's callback for the reward video in progress; while non-null, setRewardVideoScore
	 * hands the finish to it instead of adding points.
	 */
	RewardADDelegate delegate = null;
	/**
	 * Callback for showRewardVideoNoScore callers, invoked once by setRewardVideoScore when the
	 * video ends.
	 */
	public static interface RewardADDelegate
	{
		public void OnAdFinish();
	}

	public static SocialMgr getInstance() {
		if (g_instance == null) {
			g_instance = new SocialMgr();
		}
		return g_instance;
	}

	/**
	 * Fetches a user's like counters in the background and writes them into the given UserItem.
	 * Fields are applied only when success is ok; empty fields keep old values and unparsable ones
	 * become 0. The delegate gets true on success but is not called for an empty, non-JSON or
	 * failed response.
	 */
	public void fetchUserInfoCount(final UserItem user,final ResultDelegate delegate) {
		Runner runner = new Runner() {
			public void call() {
				StringBuilder sb1 = new StringBuilder();
				sb1.append("http://api.app.example/php/server.php?act=")
					.append("getuserinfocount&")
					.append("userid=")
					.append(user.id)
					.append("&")
					.append(UrlManagerUtils.getUrlSuffix());
				final String ret = HttpSession.getString(sb1.toString());
				MessageManager.getInstance().syncRun(new Runner(){
					@Override
					public void call() {
						if (TextUtils.isEmpty(ret)) {
							return;
						}
						Map<String, String> recordMap1 = JsonUtils.jsonToMap(ret);
						if (recordMap1 == null) {
							return;
						}
						String success = (String) recordMap1.get("success");
						if ("ok".equals(success)) 
						{
							String piclike =recordMap1.get("piclike");
							if(!TextUtils.isEmpty(piclike))
							{
								user.mPicLike = StringUtils.String2Int(piclike,0);
							}
							String comlikeadd =recordMap1.get("comlikeadd");
							if(!TextUtils.isEmpty(comlikeadd))
							{
								user.mComLikeAdd = StringUtils.String2Int(comlikeadd,0);
							}
							// The comment-like observer fires whenever the stored count is
							// positive, including a count kept from an earlier call when this
							// response omitted comlikeadd.
							if(user.mComLikeAdd > 0)
							{
								MessageManager.getInstance().syncNotify(MessageID.OBSERVER_NEWTAG, new Caller<INewTagObserver>() {
									public void call(){
										ob.INewTagObserver_UpdateCommentLikeAdd(user.mComLikeAdd);
									}
								});
							}
							if(delegate!=null)
							{
								delegate.onResult(true);
							}
						}						
					}					
				});					
			}
		};
		// The IMMEDIATELY job runs the runner off the calling thread, because the runner does a
		// blocking HTTP GET.
		KwThreadPool.runThread(JobType.IMMEDIATELY, runner);
	}
	
	/**
	 * Loads a user's profile into the UserItem, overwriting only fields the response carries as
	 * non-empty. Unlike fetchUserInfoCount, it calls the delegate with false when success is not
	 * ok; an empty or non-JSON body still leaves the delegate uncalled.
	 */
	public void fetchUserInfo(final UserItem user,final ResultDelegate delegate) {
		Runner runner = new Runner() {
			public void call() {
				StringBuilder sb1 = new StringBuilder();
				sb1.append("http://api.app.example/php/community/social.php?act=")
					.append("getuserinfo&")
					.append("userid=")
					.append(user.id)
					.append("&")
					.append(UrlManagerUtils.getUrlSuffix());
				final String ret = HttpSession.getString(sb1.toString());
				MessageManager.getInstance().syncRun(new Runner(){
					@Override
					public void call() {
						if (TextUtils.isEmpty(ret)) {
							return;
						}
						Map<String, String> recordMap1 = JsonUtils.jsonToMap(ret);
						if (recordMap1 == null) {
							return;
						}
						String success = (String) recordMap1.get("success");
						if ("ok".equals(success)) 
						{
							String result = recordMap1.get("result");
							// The result field holds a nested JSON object as a string, so it is
							// parsed again into a second map.
							Map<String, String> recordMap2 = JsonUtils.jsonToMap(result);
							String pic =recordMap2.get("pic");
							if(!TextUtils.isEmpty(pic))
							{
								user.upic = pic;
							}
							String name =recordMap2.get("name");
							if(!TextUtils.isEmpty(name))
							{
								user.name = name;
							}
							String fannum =recordMap2.get("fannum");
							if(!TextUtils.isEmpty(fannum))
							{
								user.fannum = StringUtils.String2Int(fannum, 0);
							}
							String follownum =recordMap2.get("follownum");
							if(!TextUtils.isEmpty(follownum))
							{
								user.follownum = StringUtils.String2Int(follownum, 0);
							}
							// 显示分数为服务器返回值减20
							String score =recordMap2.get("score");
							if(!TextUtils.isEmpty(score))
							{
								// For example, a server score of 120 is stored as 100; a missing
								// score leaves user.score unchanged.
								user.score =  StringUtils.String2Int(score, 0) - 20;
							}
							String stat =recordMap2.get("stat");
							if(!TextUtils.isEmpty(stat))
							{
								user.stat = StringUtils.String2Int(stat, 0);
								// forbdeadline is read only when stat is 1; otherwise any older
								// forbdeadline on the item stays as it was.
								if(user.stat  ==  1)
								{
									String deadline =recordMap2.get("forbdeadline");
									if(!TextUtils.isEmpty(deadline))
									{
										user.forbdeadline = deadline;
									}
								}
							}
							String deadline =recordMap2.get("regtime");
							if(!TextUtils.isEmpty(deadline))
							{
								user.regtime = deadline;
							}
							String vip =recordMap2.get("vip");
							if(!TextUtils.isEmpty(vip))
							{
								// Any nonzero integer counts as VIP; an unparsable value becomes 0
								// and so false.
								user.bvip = StringUtils.String2Int(vip, 0) != 0;
							}
							String admin =recordMap2.get("admin");
							if(!TextUtils.isEmpty(admin))
							{
								user.admintype = StringUtils.String2Int(admin, 0);
							}
							// Fan growth is tracked only when the fetched user is the logged-in
							// one.
							if(ModMgr.getUserMgr().getUserID() == user.id)
							{
								// fans_num stays -1 until it is first stored, so the first fetch
								// only records the count. Later fetches compare against it: stored
								// 40 and fetched 43 notifies 3 new fans. This method never
								// rewrites fans_num after the first store.
								int oldfannum = ConfMgr.getIntValue("appconfig", "fans_num", -1);
								if(oldfannum == -1)
								{
									ConfMgr.setIntValue("appconfig", "fans_num", user.fannum, false);
								}
								else
								{
									final int fans = user.fannum - oldfannum;
									if(fans > 0)
									{
										MessageManager.getInstance().syncNotify(MessageID.OBSERVER_NEWTAG, new Caller<INewTagObserver>() {
											public void call(){
												ob.INewTagObserver_UpdateNewFans(fans);
											}
										});
									}
								}
							}
							if(delegate!=null)
							{
								delegate.onResult(true);
							}
						}
						else
						{
							if(delegate!=null)
							{
								delegate.onResult(false);
							}
						}
					}					
				});					
			}
		};
		KwThreadPool.runThread(JobType.IMMEDIATELY, runner);
	}
	
	public void showUserActivity(UserItem user) {
		showUserActivity(user,0);
	}
	
	/**
	 * Returns early when MainActivity has no instance, because that instance is the Context that
	 * starts the profile screen.
	 */
	public void showUserActivity(UserItem user,int initpage) {
		if(MainActivity.getInstance() == null) {
			return;
		}
		Intent intent = new Intent(MainActivity.getInstance(), UserInfoActivity.class);  
        Bundle bundle = new Bundle();  
      //将Bundle对象放入到Intent中，并命名为user  
        bundle.putSerializable("user", user);
        // Out-of-range tabs fall back to 0, so 4 or 7 open tab 0; negative values pass through
        // unchanged.
        if(initpage>=SocialMgr.MAX_TAB){
        	initpage = 0;
        }
        bundle.putSerializable("tab", initpage);
        // The user and the tab travel inside one Bundle stored under the extra key user, so the
        // receiver reads that bundle before either value.
        intent.putExtra("user", bundle);  
        MainActivity.getInstance().startActivity(intent);  
	}

	/**
	 * Follows or unfollows useritem for the logged-in user, whose uid is read on the calling
	 * thread before the job runs. On success it moves the logged-in user's in-memory follownum by
	 * one.
	 */
	public void followuser(final boolean bfollow, final UserItem useritem, final ResultDelegate delegate) {
		final int uid = ModMgr.getUserMgr().getUserID();
		Runner runner = new Runner() {
			public void call() {
				StringBuilder builder = new StringBuilder().append("http://api.app.example/php/community/")
						   .append("social.php?act=");
				if(bfollow)
				{
					builder.append("followuser&data=");					
				}
				else
				{
					builder.append("cancelfollow&data=");
				}
				Map<String, String> ad = new HashMap<String, String>();
				ad.put("to", "" + useritem.id);
				ad.put("from", "" + uid);
				String report = "";
				try {
					// If encoding throws, report stays empty and the request is still sent with an
					// empty data value.
					report = URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(ad)),"utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				builder.append(report).append("&").append(UrlManagerUtils.getUrlSuffix());
				final String ret = HttpSession.getString(builder.toString());
				MessageManager.getInstance().syncRun(new Runner() {
					public void call() {
						// With no delegate the response is dropped entirely, so follownum changes
						// only when a delegate was passed.
						if (delegate == null) {
							return;
						}
						// This endpoint is checked for the plain body success, not the JSON
						// success=ok used elsewhere; any other body, including an empty one,
						// reports false.
						if ("success".equals(ret)) 
						{
							UserItem myuseritem = ModMgr.getUserMgr().getUserItem();
							if(bfollow)
							{
								myuseritem.follownum++;
							}
							else
							{
								myuseritem.follownum--;
							}
							delegate.onResult(true);
						}
						else {
							delegate.onResult(false);
						}
					}
				});
			}
		};
		KwThreadPool.runThread(JobType.IMMEDIATELY, runner);
	}
	
	/**
	 * Reports a user at most once per process. A logged-out call returns silently and a repeat
	 * shows a toast; neither calls the delegate.
	 */
	public void reportuser(final int userid,final int reason,final String content,final ResultDelegate delegate) {
		if (!ModMgr.getUserMgr().isLogin()) {
			return;
		}
		// indexOf on a list of Integer boxes userid, so the lookup matches by value.
		if(reportusers.indexOf(userid)!=-1)
		{
			BaseToast.show("已经举报过该用户");
			return;
		}
		final int uid = ModMgr.getUserMgr().getUserID();
		Runner runner = new Runner() {
			public void call() {
				StringBuilder builder = new StringBuilder().append("http://api.app.example/php/community/")
						.append("social.php?act=")
						.append("reportuser&data=");
				Map<String, String> ad = new HashMap<String, String>();
				ad.put("to", "" + userid);
				ad.put("from", "" + uid);
				ad.put("reason","" + reason);
				ad.put("para",content);
				String report = "";
				try {
					report = URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(ad)),"utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				builder.append(report).append("&").append(UrlManagerUtils.getUrlSuffix());
				final String ret = HttpSession.getString(builder.toString());
				MessageManager.getInstance().syncRun(new Runner() {
					public void call() {
						if (delegate == null) {
							return;
						}
						if ("success".equals(ret)) 
						{
							// The id is recorded only after a success with a delegate present, so
							// a failed report can be sent again.
							reportusers.add(userid);
							delegate.onResult(true);
						}
						else {
							delegate.onResult(false);
						}
					}
				});
			}
		};
		KwThreadPool.runThread(JobType.IMMEDIATELY, runner);
	}
	
	//有新消息时返回true
	public boolean needLoadNewMessage() {
		// Unread messages exist when the server-reported id is above the persisted one, for
		// example 57 against 52; both start at 0, so nothing counts as new before a poll.
		int cacherecentmsgid = ConfMgr.getIntValue("appconfig", "recent_msgid", 0);
		if(recentMsgId>cacherecentmsgid)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Called once messages are loaded. recentMsgId only moves forward (current 60 and argument 55
	 * keeps 60), then it is persisted and the poll timer restarts, so requestRecentMsg waits
	 * another 20 minutes.
	 */
	public void loadedNewMessage(int newrecentmsgid) {
		if(recentMsgId<newrecentmsgid)
		{
			recentMsgId = newrecentmsgid;
		}
		ConfMgr.setIntValue("appconfig", "recent_msgid", recentMsgId, false);
		precheckTime= new Date().getTime();
	}
	
	/**
	 * Resets both the in-memory and the persisted id to 0 and leaves precheckTime unchanged.
	 */
	public void clearMessageId() {
		recentMsgId = 0;
		ConfMgr.setIntValue("appconfig", "recent_msgid", recentMsgId, false);
	}
	
	/**
	 * Polls for the newest message id at most once every 20 minutes unless breset is true. No poll
	 * runs while unread messages are already known, that is, until loadedNewMessage persists an id
	 * at least as high.
	 */
	public void requestRecentMsg(boolean breset) 
	{
		if (!ModMgr.getUserMgr().isLogin()) {
			return;
		}
		final int uid = ModMgr.getUserMgr().getUserID();
		if(needLoadNewMessage())
		{
			return;
		}
		long curtime = new Date().getTime();
		if(precheckTime!=0&&!breset)
		{
			if(curtime-precheckTime<20*60*1000)//小于20分钟时间间隔不检测
			{
				return;
			}
		}
		// The timer is set before the request starts, so an empty or failed response still starts
		// the 20-minute wait.
		precheckTime = curtime;
		Runner runner = new Runner() {
			public void call() {
				StringBuilder builder = new StringBuilder().append("http://api.app.example/php/community/")
						.append("social.php?act=")
						.append("getrecentmsgidv1&userid=")
						.append(uid).append("&")
						.append(UrlManagerUtils.getUrlSuffix());
				final String ret = HttpSession.getString(builder.toString());
				MessageManager.getInstance().syncRun(new Runner() {
					public void call() {
						if (TextUtils.isEmpty(ret)) {
							return;
						}
						Map<String, String> recordMap1 = JsonUtils.jsonToMap(ret);
						if (recordMap1 == null) {
							return;
						}
						String success = (String) recordMap1.get("success");
						if ("ok".equals(success)) 
						{
							String msgidstr =  recordMap1.get("data");
							if(msgidstr!=null) 
							{
								// recentMsgId takes the server value even when it is lower or
								// unparsable (0); only a nonzero value above the persisted id
								// notifies observers, always with a count of 1.
								recentMsgId =  StringUtils.String2Int(msgidstr, 0);
								if(recentMsgId!=0)
								{
									int lastrecent = ConfMgr.getIntValue("appconfig", "recent_msgid", 0);
									if(recentMsgId>lastrecent)
									{
										MessageManager.getInstance().syncNotify(MessageID.OBSERVER_NEWTAG, new Caller<INewTagObserver>() {
												public void call(){
													ob.INewTagObserver_UpdateMessage(1);
												}
											});
									}
								}
							}
						}
					}
				});
			}
		};
		KwThreadPool.runThread(JobType.IMMEDIATELY, runner);
	}

	public void initRewardAd() {
		if(!binitRewardAd)
		{
			LocalADMgr.getInstance().loadRewardAd();
			binitRewardAd = true;
		}
	}
	
	/**
	 * Shows a reward video whose finish setRewardVideoScore pays as points. Clearing delegate
	 * stops a callback left by showRewardVideoNoScore from taking this finish.
	 */
	public void showRewardVideo(String from,Activity activity)
	{
		long curtime = new Date().getTime();
		long offtime = curtime-mLastRewardADTime;
		if(offtime<3*60*1000)//小于3分钟时间间隔不显示
		{
			// Remaining wait in whole seconds: 100000 ms since the last reward leaves 80000 ms,
			// shown as 80.
			int intofftime = (int) (3*60*1000-offtime)/1000;
			BaseToast.show("还需要" + intofftime+"秒才能继续看视频哦");
			return;
		}
		delegate = null;
		LocalADMgr.getInstance().showRewardAdActivity(activity);
		UmengEventTracker.trackRewardAD(from);
	}
	
	/**
	 * Same three-minute throttle as showRewardVideo, but the caller's delegate takes the finish,
	 * so no points are added and mLastRewardADTime is not advanced on that path.
	 */
	public void showRewardVideoNoScore(String from,Activity activity,RewardADDelegate delegate)
	{
		long curtime = new Date().getTime();
		long offtime = curtime-mLastRewardADTime;
		if(offtime<3*60*1000)//小于3分钟时间间隔不显示
		{
			int intofftime = (int) (3*60*1000-offtime)/1000;
			BaseToast.show("还需要" + intofftime+"秒才能继续看视频哦");
			return;
		}
		this.delegate = delegate;
		LocalADMgr.getInstance().showRewardAdActivity(activity);
		UmengEventTracker.trackRewardAD(from);
	}
	
	/**
	 * Handles the end of a reward video. A pending delegate takes it once and is cleared. Logged
	 * out, 5 points go to mOwnScore and the throttle restarts; logged in, an addscore request for
	 * 5 is sent and the score the server returns is applied.
	 */
	public void setRewardVideoScore()
	{
		if(delegate!=null)
		{
			delegate.OnAdFinish();
			delegate = null;
			return;
		}
		if (!ModMgr.getUserMgr().isLogin()) {
			mOwnScore += 5;
			mLastRewardADTime= new Date().getTime();
			BaseToast.show("金币+5");
			return;
		}
		final int uid = ModMgr.getUserMgr().getUserID();
		Runner runner = new Runner() {
			public void call() {
				StringBuilder builder = new StringBuilder()
						   .append("http://api.app.example/php/community/social.php?act=")
						   .append("addscore&data=");
				Map<String, String> ad = new HashMap<String, String>();
				ad.put("uid", "" + uid);
				ad.put("score", "5");
				String report = "";
				try {
					report = URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(ad)),"utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				builder.append(report).append("&").append(UrlManagerUtils.getUrlSuffix());
				final String ret = HttpSession.getString(builder.toString());
				MessageManager.getInstance().syncRun(new Runner() {
					public void call() {
						if (TextUtils.isEmpty(ret)) {
							return;
						}
						String result = ret;
						Map<String, String> recordMap1 = JsonUtils.jsonToMap(result);
						if (recordMap1 == null) {
							return;
						}
						String success = (String) recordMap1.get("success");
						if("ok".equals(success))
						{
							String scorestr =  recordMap1.get("score");
							if(!TextUtils.isEmpty(scorestr))
							{
								final int score =  StringUtils.String2Int(scorestr, 0);
								if(score>0)
								{
									BaseToast.show("金币+" + score);
									ModMgr.getUserMgr().changeScore(score);
									// The throttle restarts, and is saved as lastrewardad, only
									// when the server grants a positive score; a failed request
									// leaves the next video unthrottled.
									mLastRewardADTime= new Date().getTime();
									ConfMgr.setLongValue("appconfig", "lastrewardad", mLastRewardADTime, false);
									MessageManager.getInstance().syncNotify(MessageID.OBSERVER_NEWTAG, new Caller<INewTagObserver>() {
										public void call(){
											ob.INewTagObserver_ScoreChange(score);
										}
									});
								}
							}
						}
					}
				});
			}
		};
		KwThreadPool.runThread(JobType.IMMEDIATELY, runner);
	}
	
	/**
	 * Ids of reminder messages deleted successfully in this process, checked by isMsgdel.
	 */
	private ArrayList<Integer> delmsgarr = new ArrayList<Integer>();
	public boolean isMsgdel(int msgid)
	{
		// The empty check is a shortcut; indexOf alone would return the same answer.
		if(delmsgarr.size() == 0)
		{
			return false;
		}
		return delmsgarr.indexOf(msgid) != -1;
	}
	
	/**
	 * Deletes a reminder on the server. Only an ok response records the id and shows a toast;
	 * failures are silent.
	 */
	public void deleteRemindMsg(final int msgid) 
	{
		Runner runner = new Runner() {
			public void call() {
				StringBuilder builder = new StringBuilder()
						   .append("http://api.app.example/php/community/social.php?act=")
						   .append("delremind&data=");
				Map<String, String> ad = new HashMap<String, String>();
				ad.put("rid", "" + msgid);
				String report = "";
				try {
					report = URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(ad)),"utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				builder.append(report).append("&").append(UrlManagerUtils.getUrlSuffix());
				final String ret = HttpSession.getString(builder.toString());
				MessageManager.getInstance().syncRun(new Runner() {
					public void call() {
						if (TextUtils.isEmpty(ret)) {
							return;
						}
						String result = ret;
						Map<String, String> recordMap1 = JsonUtils.jsonToMap(result);
						if (recordMap1 == null) {
							return;
						}
						String success = (String) recordMap1.get("success");
						if("ok".equals(success))
						{
							BaseToast.show("删除成功");
							delmsgarr.add(msgid);
						}
					}
				});
			}
		};
		KwThreadPool.runThread(JobType.IMMEDIATELY, runner);
	}
	
	/**
	 * Renames the logged-in user on the server. A logged-out call returns without calling the
	 * delegate; every other outcome calls it once.
	 */
	public void changeUserName(final String newname,final ResultDelegate delegate)
	{
		if (!ModMgr.getUserMgr().isLogin()) 
		{
			return;
		}
		final int uid = ModMgr.getUserMgr().getUserID();
		Runner runner = new Runner() {
			public void call() 
			{
				StringBuilder builder = new StringBuilder()
						   .append("http://api.app.example/php/community/social.php?act=")
						   .append("changeusername&data=");
				Map<String, String> ad = new HashMap<String, String>();
				ad.put("uid", "" + uid);
				ad.put("name", newname);
				String report = "";
				try {
					report = URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(ad)),"utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				builder.append(report).append("&").append(UrlManagerUtils.getUrlSuffix());
				final String result = HttpSession.getString(builder.toString());
				MessageManager.getInstance().syncRun(new Runner() {
					public void call() 
					{
						if (TextUtils.isEmpty(result)) 
						{
							if(delegate!=null)
							{
								delegate.onResult(false);
							}
							return;
						}
						Map<String, String> recordMap1 = JsonUtils.jsonToMap(result);
						if (recordMap1 == null) {
							if(delegate!=null)
							{
								delegate.onResult(false);
							}
							return;
						}
						String success = (String) recordMap1.get("success");
						if("ok".equals(success))
						{
							MobclickAgent.onEvent(App.getInstance(), "changeUserName");
							ModMgr.getUserMgr().setUserName(newname);
							// Charges NAME_SCORE through changeScore(-50), which is a separate
							// background request; the delegate receives true without waiting for
							// it.
							SocialMgr.this.changeScore(-NAME_SCORE);
							if(delegate!=null)
							{
								delegate.onResult(true);
							}
						}
						else {
							if(delegate!=null)
							{
								delegate.onResult(false);
							}
						}
					}
				});
			}
		};
		KwThreadPool.runThread(JobType.IMMEDIATELY, runner);
	}
	
	/**
	 * Adds score, which may be negative, to the user's points. Logged out, only mOwnScore changes.
	 * Logged in, it posts to addscore and applies the score the server returns, which may differ
	 * from the amount requested.
	 */
	public void changeScore(final int score)
	{			
		if (!ModMgr.getUserMgr().isLogin()) {
			mOwnScore += score;
			return;
		}
		final int uid = ModMgr.getUserMgr().getUserID();
		Runner runner = new Runner() {
			public void call() {
				StringBuilder builder = new StringBuilder().append("http://api.app.example/php/community/social.php?act=")
						   .append("addscore&data=");
				Map<String, String> ad = new HashMap<String, String>();
				ad.put("uid", "" + uid);
				ad.put("score", "" + score);
				String report = "";
				try {
					report = URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(ad)),"utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				builder.append(report).append("&").append(UrlManagerUtils.getUrlSuffix());
				final String ret = HttpSession.getString(builder.toString());
				MessageManager.getInstance().syncRun(new Runner() {
					public void call() {
						if (TextUtils.isEmpty(ret)) {
							return;
						}
						String result = ret;
						Map<String, String> recordMap1 = JsonUtils.jsonToMap(result);
						if (recordMap1 == null) {
							return;
						}
						String success = (String) recordMap1.get("success");
						if("ok".equals(success))
						{
							String scorestr =  recordMap1.get("score");
							if(!TextUtils.isEmpty(scorestr))
							{
								// This local score hides the parameter, so the server's value, not
								// the requested amount, reaches UserMgr and the observers;
								// unparsable text applies 0.
								final int score =  StringUtils.String2Int(scorestr, 0);
								ModMgr.getUserMgr().changeScore(score);
								MessageManager.getInstance().syncNotify(MessageID.OBSERVER_NEWTAG, new Caller<INewTagObserver>() {
									public void call(){
										ob.INewTagObserver_ScoreChange(score);
									}
								});
							}
						}
					}
				});
			}
		};
		KwThreadPool.runThread(JobType.IMMEDIATELY, runner);
	}
	
	/**
	 * Asks the server to delete the logged-in account. On ok it logs out and shows a confirmation
	 * dialog built with ctx, which is held until the response arrives; an empty or failed response
	 * does nothing.
	 */
	public void deleteAccount(final Context ctx)
	{	
		if (!ModMgr.getUserMgr().isLogin()) 
		{
			return;
		}
		final int uid = ModMgr.getUserMgr().getUserID();
		Runner runner = new Runner() {
			public void call() 
			{
				StringBuilder builder = new StringBuilder()
						   .append("http://api.app.example/php/community/social.php?act=")
						   .append("deleteaccount&data=");
				Map<String, String> ad = new HashMap<String, String>();
				ad.put("uid", "" + uid);
				String report = "";
				try {
					report = URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(ad)),"utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				builder.append(report).append("&").append(UrlManagerUtils.getUrlSuffix());
				final String result = HttpSession.getString(builder.toString());
				MessageManager.getInstance().syncRun(new Runner() {
					public void call() 
					{
						if (TextUtils.isEmpty(result)) 
						{
							return;
						}
						Map<String, String> recordMap1 = JsonUtils.jsonToMap(result);
						if (recordMap1 == null) {
							return;
						}
						String success = (String) recordMap1.get("success");
						if("ok".equals(success))
						{
							ModMgr.getUserMgr().logout();
							new AlertDialog.Builder(ctx)
							.setIcon(R.drawable.ic_launcher)
							.setMessage("您的账号已注销")
							.setPositiveButton("我知道了", null).show();
						}
					}
				});
			}
		};
		KwThreadPool.runThread(JobType.IMMEDIATELY, runner);
	}
}
