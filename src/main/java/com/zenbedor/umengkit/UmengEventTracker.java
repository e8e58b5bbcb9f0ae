/*
 * Each static method turns one user or app event into a Umeng MobclickAgent event sent with the
 * App instance. Most of them build a HashMap of string attributes, such as resource id, name and
 * source, from a data bean or plain arguments. Many also pass the same map to LogMgr.logRealMsg
 * with a matching LogType, so both sinks get identical attributes. No state is kept, and no call
 * order is needed. Beans are dereferenced without checks, so passing a null bean throws a
 * NullPointerException before anything is sent.
 */
package com.zenbedor.umengkit;

import android.text.TextUtils;

import com.zenbedor.base.bean.AnimListItem;
import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.ComicPicItem;
import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.FeedItem;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.NovelInfoItem;
import com.zenbedor.base.bean.PicChannelItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.TvItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.log.LogDef.LogType;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.yourking.App;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UmengEventTracker {

	/**
	 * The event is sent with no attributes, so nothing about the item reaches the analytics.
	 */
	public static void trackShortComicPreview(PicItem data) {
		MobclickAgent.onEvent(App.getInstance(), "ShortComicPreview");
	}

	// -----请不要修改下列事件上传方法!------
	public static void trackDuoAdLoadFail() {
		MobclickAgent.onEvent(App.getInstance(), "LoadDuoAdFail");
	}

	/**
	 * The int becomes the event's label string through concatenation, so 1 gives "1".
	 */
	public static void trackUseProxy(int useOrNot) {
		MobclickAgent.onEvent(App.getInstance(), "UseProxy", "" + useOrNot);
	}

	/**
	 * The same rid and picurl map goes to Umeng and then to LogMgr under LOAD_COMICPIC_ERROR.
	 */
	public static void trackComicPicLoadError(ComicPicItem comicPicItem) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("rid", comicPicItem.id);
		map.put("picurl", comicPicItem.url);
		MobclickAgent.onEvent(App.getInstance(), "loadpicerror", map);
		LogMgr.logRealMsg(LogType.LOAD_COMICPIC_ERROR, map);
	}

	/**
	 * Only the title is sent, and nothing is written to LogMgr.
	 */
	public static void trackShareArtical(String title) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("title", title);
		MobclickAgent.onEvent(App.getInstance(), "shareartical", map);
	}

	/**
	 * This logs to LogMgr first and then to Umeng with the same map. Null name or source values
	 * stay in the map as null entries.
	 */
	public static void trackComicStore(ComicInfoBase comic, String from) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("rid", comic.rid);
		map.put("name", comic.name);
		map.put("source", from);
		LogMgr.logRealMsg(LogType.COMIC_STORE, map);
		MobclickAgent.onEvent(App.getInstance(), "comicstore", map);
	}

	public static void trackComicOpen(ComicInfoBase comic, String from) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("rid", comic.rid);
		map.put("name", comic.name);
		map.put("source", from);
		LogMgr.logRealMsg(LogType.COMIC_OPEN, map);
		MobclickAgent.onEvent(App.getInstance(), "comicopen", map);
	}

	/**
	 * Unlike the open and store events, the third attribute here is the comic's type name, so
	 * comic.type must also be non-null.
	 */
	public static void trackComicRead(ComicInfoBase comic) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("rid", comic.rid);
		map.put("name", comic.name);
		map.put("type", comic.type.getTypeName());
		LogMgr.logRealMsg(LogType.COMIC_READ, map);
		MobclickAgent.onEvent(App.getInstance(), "comicread", map);
	}

	/**
	 * Share events go only to Umeng, with no LogMgr record.
	 */
	public static void trackComicShare(ComicInfoBase comic, String from) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("rid", comic.rid);
		map.put("name", comic.name);
		map.put("source", from);
		MobclickAgent.onEvent(App.getInstance(), "comicshare", map);
	}

	/**
	 * searchcomic is logged under COMIC_SEARCH, while trackUserSearch below sends usersearch under
	 * USER_SEARCH. Each carries only the raw key.
	 */
	public static void trackSearchComic(String key) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", key);
		LogMgr.logRealMsg(LogType.COMIC_SEARCH, map);
		MobclickAgent.onEvent(App.getInstance(), "searchcomic", map);
	}

	public static void trackUserSearch(String key) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", key);
		LogMgr.logRealMsg(LogType.USER_SEARCH, map);
		MobclickAgent.onEvent(App.getInstance(), "usersearch", map);
	}

	/**
	 * Concatenating with an empty string turns the id into text (42 becomes "42"), so it fits the
	 * String map.
	 */
	public static void trackPlayVideo(VideoItem videoItem, String from) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("rid", "" + videoItem.id);
		map.put("name", videoItem.name);
		map.put("source", from);
		LogMgr.logRealMsg(LogType.VIDEO_PLAY, map);
		MobclickAgent.onEvent(App.getInstance(), "videoplay", map);
	}

	/**
	 * All three arguments are stored as given and are logged under PIC_REPORT as well as sent.
	 */
	public static void trackPicReport(String picid, String picurl,
			String sectionId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("picid", picid);
		map.put("picurl", picurl);
		map.put("sectionid", sectionId);
		LogMgr.logRealMsg(LogType.PIC_REPORT, map);
		MobclickAgent.onEvent(App.getInstance(), "picreport", map);
	}
	
	/**
	 * This event uses the keys comicid and comicname instead of rid and name, and skips LogMgr.
	 */
	public static void trackComicDownload(ComicInfoBase base) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("comicid", base.rid);
		map.put("comicname", base.name);
		MobclickAgent.onEvent(App.getInstance(), "comicdownload", map);
	}
	
	public static void trackComicClear(ComicInfoBase base) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("rid", base.rid);
		map.put("name", base.name);
		LogMgr.logRealMsg(LogType.COMIC_CLEAR, map);
		MobclickAgent.onEvent(App.getInstance(), "comicclear", map);
	}
	
	/**
	 * The cause is sent unchanged as the fail attribute and is also logged under
	 * DOWN_COMICPIC_FAIL.
	 */
	public static void trackDownComicPicFail(String cause) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("fail", cause);
		LogMgr.logRealMsg(LogType.DOWN_COMICPIC_FAIL, map);
		MobclickAgent.onEvent(App.getInstance(), "downcomicpicfail", map);
	}
	
	
	/**
	 * The name attribute comes from the item's channel name, not from the picture itself.
	 */
	public static void trackPicOpen(PicItem item) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("rid", "" + item.id);
		map.put("name", item.channelname);
		LogMgr.logRealMsg(LogType.PIC_OPEN, map);
		MobclickAgent.onEvent(App.getInstance(), "picopen", map);
	}

	public static void trackPicPreview(PicItem item) {
		// Items with id 0 are dropped before any map is built, so neither LogMgr nor Umeng records
		// them.
		if (item.id == 0) {
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("rid", "" + item.id);
		map.put("name", item.channelname);
		LogMgr.logRealMsg(LogType.PIC_PREVIEW, map);
		MobclickAgent.onEvent(App.getInstance(), "picpreview", map);
	}

	/**
	 * Prefer events carry only the id, so id 7 yields {rid=7}.
	 */
	public static void trackPicPrefer(PicItem item) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("rid", "" + item.id);
		LogMgr.logRealMsg(LogType.PIC_PREFER, map);
		MobclickAgent.onEvent(App.getInstance(), "picprefer", map);
	}

	public static void trackPicShare(PicItem item) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("rid", "" + item.id);
		map.put("name", item.channelname);
		MobclickAgent.onEvent(App.getInstance(), "picshare", map);
	}

	/**
	 * This reports under the same picshare event id as trackPicShare, with the video's description
	 * in the name slot. The two kinds of share are therefore counted together.
	 */
	public static void trackAnimShare(VideoItem item) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("rid", "" + item.id);
		map.put("name", item.description);
		MobclickAgent.onEvent(App.getInstance(), "picshare", map);
	}

	public static void trackChannelClick(PicChannelItem item) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("rid", "" + item.id);
		map.put("name", item.name);
		LogMgr.logRealMsg(LogType.PIC_CHANNEL_CLICK, map);
		MobclickAgent.onEvent(App.getInstance(), "picchannelclick", map);
	}

	/**
	 * Saving logs under PIC_SAVE and then sends picsave, using the same rid and channel-name pair
	 * as the open event.
	 */
	public static void trackPicSave(PicItem item) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("rid", "" + item.id);
		map.put("name", item.channelname);
		LogMgr.logRealMsg(LogType.PIC_SAVE, map);
		MobclickAgent.onEvent(App.getInstance(), "picsave", map);
	}

	/**
	 * The login type is sent as source. The outcome is reported separately through
	 * trackLoginSuccess.
	 */
	public static void trackLogin(String type) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("source", type);
		MobclickAgent.onEvent(App.getInstance(), "login", map);
	}

	public static void trackLoginSuccess(boolean bSuccess, String userName) {
		// "" + bSuccess yields "true" or "false". The raw Map type lets the puts compile without
		// generic checks.
		Map map = new HashMap<String, String>();
		map.put("success", "" + bSuccess);
		map.put("username", userName);
		MobclickAgent.onEvent(App.getInstance(), "loginresult", map);
	}

	public static void trackAppMarketRecommand(String packageName) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("goMarket", packageName);
		MobclickAgent.onEvent(App.getInstance(), "marketRec", map);
	}

	/**
	 * An empty or null recommand trips the debug assertion and then returns without sending
	 * anything.
	 */
	public static void trackMineRec(String recommand) {
		if (TextUtils.isEmpty(recommand)) {
			KwDebug.classicAssert(false);
			return;
		}

		Map<String, String> map = new HashMap<String, String>();
		// Past the guard the value is non-empty, so the stored source is recommand itself.
		map.put("source",
				(TextUtils.isEmpty(recommand)) ? ("") : (recommand + ""));
		MobclickAgent.onEvent(App.getInstance(), "MineRec", map);
	}

	/**
	 * This has the same guard as trackMineRec: an empty action asserts and returns, and past the
	 * guard platform is always the action string.
	 */
	public static void trackRecommand(String action) {
		if (TextUtils.isEmpty(action)) {
			KwDebug.classicAssert(false);
			return;
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("platform", (TextUtils.isEmpty(action)) ? ("") : (action + ""));
		MobclickAgent.onEvent(App.getInstance(), "recDouDou", map);
	}

	/**
	 * An empty platform is dropped silently, with no debug assertion.
	 */
	public static void trackIndicatorClick(String platform) {
		if (TextUtils.isEmpty(platform)) {
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", (TextUtils.isEmpty(platform)) ? ("") : (platform));
		MobclickAgent.onEvent(App.getInstance(), "indicator", map);
	}

	public static void trackFeedAction(String action) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", action);
		MobclickAgent.onEvent(App.getInstance(), "feedAction", map);
	}

	/**
	 * rid, reason and the picture url are sent to Umeng only.
	 */
	public static void trackUserPicReport(PicItem item, String cause) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("rid", "" + item.id);
		map.put("reason", cause);
		map.put("url", item.url);
		MobclickAgent.onEvent(App.getInstance(), "userpicreport", map);
	}

	/**
	 * The comment text itself goes into the comment attribute, next to its rid and the reason.
	 */
	public static void trackCommentReport(CommentInfo info, String reason) {
		Map map = new HashMap<String, String>();
		map.put("rid", "" + info.rid);
		map.put("reason", reason);
		map.put("comment", info.content);
		MobclickAgent.onEvent(App.getInstance(), "commentreport", map);
	}

	/**
	 * Both comicInfoItem and its type must be non-null. The report carries rid, name, type name
	 * and reason to both LogMgr and Umeng.
	 */
	public static void trackComicReport(ComicInfoBase comicInfoItem,
			String cause) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("rid", comicInfoItem.rid);
		map.put("name", comicInfoItem.name);
		map.put("type", comicInfoItem.type.getTypeName());
		map.put("reason", cause);
		LogMgr.logRealMsg(LogType.COMIC_REPORT, map);
		MobclickAgent.onEvent(App.getInstance(), "comicreport", map);
	}

	/**
	 * A score of 5 is sent as the text "5", together with the novel's id and title.
	 */
	public static void trackNovelScore(NovelInfoItem novelItem, int score) {
		Map map = new HashMap<String, String>();
		map.put("rid", "" + novelItem.id);
		map.put("name", novelItem.title);
		map.put("score", "" + score);
		LogMgr.logRealMsg(LogType.NOVEL_SCORE, map);
		MobclickAgent.onEvent(App.getInstance(), "novelscore", map);
	}

	public static void trackNovelOpen(NovelInfoItem novelItem) {
		Map map = new HashMap<String, String>();
		map.put("rid", "" + novelItem.id);
		map.put("name", novelItem.title);
		LogMgr.logRealMsg(LogType.NOVEL_OPEN, map);
		MobclickAgent.onEvent(App.getInstance(), "novelopen", map);
	}

	public static void trackNovelOver(NovelInfoItem novelItem) {
		Map map = new HashMap<String, String>();
		map.put("rid", "" + novelItem.id);
		map.put("name", novelItem.title);
		LogMgr.logRealMsg(LogType.NOVEL_OVER, map);
		MobclickAgent.onEvent(App.getInstance(), "novelover", map);
	}

	public static void trackClickLocalSplash(String localname) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", localname);
		MobclickAgent.onEvent(App.getInstance(), "clicklocalsplash", map);
	}

	/**
	 * The anim and feed events below carry only the rid attribute, which is logged to LogMgr and
	 * sent to Umeng alike.
	 */
	public static void trackPlayAnim(VideoItem videoItem) {
		Map map = new HashMap<String, String>();
		map.put("rid", "" + videoItem.id);
		LogMgr.logRealMsg(LogType.ANIM_PLAY, map);
		MobclickAgent.onEvent(App.getInstance(), "animplay", map);
	}

	public static void trackPlayAnimOver(VideoItem videoItem) {
		Map map = new HashMap<String, String>();
		map.put("rid", "" + videoItem.id);
		LogMgr.logRealMsg(LogType.ANIM_PLAYOVER, map);
		MobclickAgent.onEvent(App.getInstance(), "animplayover", map);
	}

	public static void trackLikeAnim(VideoItem videoItem) {
		Map map = new HashMap<String, String>();
		map.put("rid", "" + videoItem.id);
		LogMgr.logRealMsg(LogType.ANIM_PREFER, map);
		MobclickAgent.onEvent(App.getInstance(), "animprefer", map);
	}

	public static void trackFeedPrefer(FeedItem item) {
		Map map = new HashMap<String, String>();
		map.put("rid", "" + item.id);
		LogMgr.logRealMsg(LogType.FEED_PREFER, map);
		MobclickAgent.onEvent(App.getInstance(), "feedprefer", map);
	}

	/**
	 * As in trackUseProxy, the error code becomes the event label, so -1 gives "-1".
	 */
	public static void trackFetchFeedAdFail(int err) {
		MobclickAgent.onEvent(App.getInstance(), "fetchfeedadfail", "" + err);
	}

	/**
	 * The feed ad, splash and reward events each send one plain string attribute, with no LogMgr
	 * record.
	 */
	public static void trackFeedAdShow(String from) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("source", from);
		MobclickAgent.onEvent(App.getInstance(), "feedadshow", map);
	}

	public static void trackSplashStatus(String status) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("status", status);
		MobclickAgent.onEvent(App.getInstance(), "splashstatus", map);
	}

	public static void trackRewardAD(String type) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("source", type);
		MobclickAgent.onEvent(App.getInstance(), "rewardad", map);
	}

	public static void trackWallPaper(VideoItem item) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("rid", "" + item.id);
		LogMgr.logRealMsg(LogType.WALL_PAPER, map);
		MobclickAgent.onEvent(App.getInstance(), "wallpaper", map);
	}

	/**
	 * Only the music item's id is sent, under MUSIC_PREFER and musicprefer.
	 */
	public static void trackLikeMusic(MusicItem musicPlayItem) {
		Map map = new HashMap<String, String>();
		map.put("rid", "" + musicPlayItem.id);
		LogMgr.logRealMsg(LogType.MUSIC_PREFER, map);
		MobclickAgent.onEvent(App.getInstance(), "musicprefer", map);
	}

	/**
	 * Every play reaches Umeng with rid and source, but only vip plays are also written to LogMgr
	 * under MUSIC_PLAYV.
	 */
	public static void trackPlayMusic(MusicItem item, boolean vip, String plat) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("rid", "" + item.id);
		map.put("source", plat);
		if (vip) {
			LogMgr.logRealMsg(LogType.MUSIC_PLAYV, map);
		}
		MobclickAgent.onEvent(App.getInstance(), "musicplay", map);
	}

	/**
	 * The tap events take a bare int id, and each is logged under its own LogType.
	 * trackTapClickPart also adds the part id as pid.
	 */
	public static void trackTapClick(int id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("rid", "" + id);
		LogMgr.logRealMsg(LogType.TAP_CLICK, map);
		MobclickAgent.onEvent(App.getInstance(), "tapclick", map);
	}

	public static void trackTapLike(int id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("rid", "" + id);
		LogMgr.logRealMsg(LogType.TAP_PREFER, map);
		MobclickAgent.onEvent(App.getInstance(), "tapprefer", map);
	}

	public static void trackTapOpen(int id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("rid", "" + id);
		LogMgr.logRealMsg(LogType.TAP_OPEN, map);
		MobclickAgent.onEvent(App.getInstance(), "tapopen", map);
	}

	public static void trackTapClickPart(int id, int pid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("rid", "" + id);
		map.put("pid", "" + pid);
		LogMgr.logRealMsg(LogType.TAP_CLICKPRAT, map);
		MobclickAgent.onEvent(App.getInstance(), "tapclickpart", map);
	}
	
	
	/**
	 * The anim list events use the list item's id as rid.
	 */
	public static void trackPlayAnimList(AnimListItem item) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("rid", "" + item.id);
		LogMgr.logRealMsg(LogType.ANIMLIST_PLAY, map);
		MobclickAgent.onEvent(App.getInstance(), "animlistplay", map);
	}

	
	public static void trackLikeAnimList(AnimListItem item) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("rid", "" + item.id);
		LogMgr.logRealMsg(LogType.ANIMLIST_LIKE, map);
		MobclickAgent.onEvent(App.getInstance(), "animlistlike", map);
	}
	
	/**
	 * New users are sent as new=1 and all others as new=0.
	 */
	public static void trackUserType(boolean bNew) {
		Map<String, String> map = new HashMap<String, String>();
		if (bNew) {
			map.put("new", "1");
		} else {
			map.put("new", "0");
		}
		MobclickAgent.onEvent(App.getInstance(), "usertype", map);
	}

	/**
	 * Chat and play on a TV item each log under their own LogType before sending the Umeng event.
	 */
	public static void tracktvchat(TvItem tvItem) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("rid", "" + tvItem.id);
		LogMgr.logRealMsg(LogType.TV_CHAT, map);
		MobclickAgent.onEvent(App.getInstance(), "tvchat", map);
	}

	public static void tracktvplay(TvItem tvItem) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("rid", "" + tvItem.id);
		LogMgr.logRealMsg(LogType.TV_PLAY, map);
		MobclickAgent.onEvent(App.getInstance(), "tvplay", map);
		
	}
	
	/**
	 * These public static strings are not read by any method in this class. They are not final, so
	 * an assignment anywhere changes them for every reader.
	 */
	public static String PICLIST = "piclist";
	public static String FEEDLIB = "feedlib";
	public static String ANIMLIB = "animlib";
	public static String PICCOMMENT = "piccomment";
	public static String FEEDCOMMENT = "feedcomment";
	public static String ANIMCOMMENT = "animcomment";
	public static String USERPIC = "userpic";
	public static String SPLASHAD = "splashad";
	public static String SPLASHMIDAD = "splashmidad";
	
	
}
