/*
 * Turns JSON text from the server into the app's bean and response objects, with one static parser
 * per kind of list, detail or push message. Most list parsers work the same way.
 * JsonUtils.jsonToMap reads the envelope and the "success" value is checked. The "result" string
 * is then parsed again as a map, and page counts and URL bases are read from it. jsonToList splits
 * "list" into item strings, and a parseOne... method fills each item field by field. Nested
 * objects arrive as strings and are parsed again at each level, and the item fillers are public so
 * push, follow and message parsers can reuse them on maps they have already unwrapped.
 */
package com.zenbedor.ui.emojinet;

import android.text.TextUtils;

import com.zenbedor.base.bean.AnimListItem;
import com.zenbedor.base.bean.ComicDef;
import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.ComicPart;
import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.FeedItem;
import com.zenbedor.base.bean.FeedPic;
import com.zenbedor.base.bean.FollowItem;
import com.zenbedor.base.bean.LyricItem;
import com.zenbedor.base.bean.MessageInfo;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.NovelInfoItem;
import com.zenbedor.base.bean.PicChannelItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.TvData;
import com.zenbedor.base.bean.TvItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.ui.emojinet.base.AnimlistResponse;
import com.zenbedor.ui.emojinet.base.ChannelLibResponse;
import com.zenbedor.ui.emojinet.base.ComicLibResponse;
import com.zenbedor.ui.emojinet.base.CommentResponse;
import com.zenbedor.ui.emojinet.base.FeedResponse;
import com.zenbedor.ui.emojinet.base.HomePageResponse;
import com.zenbedor.ui.emojinet.base.MessageResponse;
import com.zenbedor.ui.emojinet.base.MusicResponse;
import com.zenbedor.ui.emojinet.base.NovelLibResponse;
import com.zenbedor.ui.emojinet.base.PicLibResponse;
import com.zenbedor.ui.emojinet.base.UserResponse;
import com.zenbedor.ui.emojinet.base.VideoResponse;
import com.zenbedor.ui.emojinet.base.urlrequest.FollowResponse;
import com.zenbedor.ui.taptap.data.RoleItem;
import com.zenbedor.ui.taptap.data.TapPartItem;
import com.zenbedor.ui.taptap.data.TaptapItem;
import com.zenbedor.ui.taptap.data.TextItem;
import com.zenbedor.ui.taptap.mod.request.TapTapResponse;
import com.zenbedor.ui.tv.TvLibResponse;
import com.zenbedor.ui.tv.TvVideoResponse;
import com.zenbedor.ui.tv.chat.ChatMessageInfo;
import com.zenbedor.ui.weixin.WebItem;
import com.zenbedor.yourking.CdnCheckMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields. Each method builds new objects or fills the one the caller passes in. Any URL
 * it stores is first passed through CdnCheckMgr's reseturlcdn where the code says so.
 */
public class RequestUtils {

	// 解析一条漫画的推送
	public static ComicInfoBase parsePushComic(String data) {
		// Only "i" and "t" are read here. The id stays a string in rid, and an absent key leaves
		// the field at its default.
		ComicInfoBase base = new ComicInfoBase();
		Map<String, String> mapdata = JsonUtils.jsonToMap(data);

		String id = mapdata.get("i");
		if (id != null) {
			base.rid = id;
		}

		String name = mapdata.get("t");
		if (name != null) {
			base.name = name;
		}
		return base;
	}

	public static VideoItem parsePushVideo(String data) {
		// A video push is the bare item map with no success envelope, so it goes straight to
		// parseOneAnimInfo. An unparseable payload gives an empty VideoItem rather than null.
		VideoItem base = new VideoItem();
		Map<String, String> mapdata = JsonUtils.jsonToMap(data);
		if (mapdata != null) {
			parseOneAnimInfo(mapdata, base);
		}

		return base;
	}

	public static WebItem parsePushArtical(String data) {
		// An article push supplies only a title under "t" and a "url". Any other key in the
		// payload is ignored.
		WebItem base = new WebItem();
		Map<String, String> mapdata = JsonUtils.jsonToMap(data);
		String name = mapdata.get("t");
		if (name != null) {
			base.title = name;
		}

		String url = mapdata.get("url");
		if (url != null) {
			base.url = url;
		}

		return base;
	}

	// 解析动态显示枢纽
	public static FeedResponse parseFeedJson(String data) {
		FeedResponse response = new FeedResponse();

		Map<String, String> mapdata = JsonUtils.jsonToMap(data);
		if (mapdata == null) {
			return response;
		}

		String success = mapdata.get("success");
		// Here result must also be present. If it is missing, the empty response is returned
		// before any further parsing.
		String result = mapdata.get("result");
		if (success == null || !success.equals("ok") || result == null) {
			return response;
		}

		// Unlike the earlier exits, a result that does not parse as an object yields null instead
		// of the empty response, so callers must handle both.
		Map<String, String> mapdata1 = JsonUtils.jsonToMap(result);
		if (mapdata1 == null) {
			return null;
		}
		// 1 is String2Int's second argument for pages. picbase and thumb are list-level values
		// that parseOneFeedInfo uses to prefix and suffix every picture URL in the list.
		response.iTotalPage = StringUtils.String2Int(mapdata1.get("pages"), 1);
		String picurl_base = mapdata1.get("picbase");
		String thumb = mapdata1.get("thumb");

		String strlist = mapdata1.get("list");

		if (strlist != null) {
			response.feedlist = parseFeedList(strlist, picurl_base, thumb);
		}

		return response;
	}

	/**
	 * Builds FeedItem entries and keeps only those whose parsed "type" is 0, so entries of any
	 * other type are dropped. Unparseable input gives an empty list, not null.
	 */
	private static ArrayList<FollowItem> parseFeedList(String strdata,
			String picurl_base, String thumb) {
		ArrayList<String> list = JsonUtils.jsonToList(strdata);
		ArrayList<FollowItem> reslist = new ArrayList<FollowItem>();
		if (list == null) {
			return reslist;
		}

		for (int i = 0; i < list.size(); i++) {
			Map<String, String> mapdata = JsonUtils.jsonToMap(list.get(i));
			if (mapdata == null) {
				continue;
			}
			FeedItem base = new FeedItem();
			parseOneFeedInfo(mapdata, base, picurl_base, thumb);
			if (base.type == 0)
				reslist.add(base);
		}

		return reslist;
	}

	/**
	 * Fills a FeedItem from an already unwrapped map and is shared by the feed list, the follow
	 * list and the single-message parser. Absent keys leave fields untouched, so a reused FeedItem
	 * keeps values from an earlier fill.
	 */
	public static void parseOneFeedInfo(Map<String, String> mapdata,
			FeedItem base, String picurl_base, String thumb) {
		String strtmp = mapdata.get("id");
		if (strtmp != null) {
			base.id = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("uid");
		if (strtmp != null) {
			base.uid = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("uname");
		if (strtmp != null) {
			base.uname = strtmp;
		}

		strtmp = mapdata.get("upic");
		if (strtmp != null) {
			base.upic = strtmp;
		}

		strtmp = mapdata.get("brief");
		if (strtmp != null) {
			// brief is a numeric flag: any nonzero parsed value sets bbrief, and zero clears it.
			base.bbrief = StringUtils.String2Int(strtmp, 0) != 0 ? true : false;
		}

		strtmp = mapdata.get("content");
		if (strtmp != null) {
			base.content = strtmp;
		}

		strtmp = mapdata.get("pubtime");
		if (strtmp != null) {
			base.pubtime = strtmp;
		}

		strtmp = mapdata.get("tags");
		if (strtmp != null) {
			base.tags = strtmp;
		}

		strtmp = mapdata.get("prefer");
		if (strtmp != null) {
			base.prefer = StringUtils.String2Int(strtmp, 0);
		}
		strtmp = mapdata.get("commentnum");
		if (strtmp != null) {
			base.commentnum = StringUtils.String2Int(strtmp, 0);
		}

		// picnum has to be read before the picture block below, because arrpics is built only when
		// its count matches.
		strtmp = mapdata.get("picnum");
		if (strtmp != null) {
			base.picnum = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("readnum");
		if (strtmp != null) {
			base.readnum = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("type");
		if (strtmp != null) {
			base.type = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("parentid");
		if (strtmp != null) {
			base.parentid = StringUtils.String2Int(strtmp, 0);
		}
		strtmp = mapdata.get("feedtype");
		if (strtmp != null) {
			base.feedtype = StringUtils.String2Int(strtmp, 0);
		}

		// A missing pictoken becomes empty so the replace call below always has a string to work
		// on.
		String picstoken = mapdata.get("pictoken");
		if (picstoken == null)
			picstoken = "";
		// 说话内容是图片
		String picformat = mapdata.get("picformats");
		// picformats picks the layout. If the key exists, only the token-based URLs can be built
		// and picarr is ignored, even when the format string is empty. The older picarr path runs
		// only when the key is absent.
		if (picformat != null) {
			if (!TextUtils.isEmpty(picformat)) {
				// Underscores in the token become path separators. Example: picbase "B/", token
				// "a_b_", formats "jpg,png" and picnum 2 give url "B/a/b/0.jpg" and, with thumb
				// "T", thumb "B/a/b/0.jpg?T"; index 1 then uses "png".
				String  picurl=picstoken.replace('_', '/');
				String []arrformat=StringUtils.split(picformat, ',');
				// Pictures are built only when the number of comma-separated formats equals picnum
				// and picnum is positive. Any mismatch leaves arrpics unset.
				if(arrformat.length==base.picnum&&base.picnum>0){
					base.arrpics = new ArrayList<FeedPic>();
					for (int j = 0; j < base.picnum; j++) {
						FeedPic feedpic=new FeedPic();
						StringBuilder builder=new StringBuilder();
						builder.append(picurl_base);
						builder.append(picurl);
						builder.append(j);
						builder.append(".");
						builder.append(arrformat[j]);
						feedpic.url=builder.toString();
						
						// The same builder is reused, so the thumb is exactly the finished url
						// plus "?" and the list-level thumb suffix.
						builder.append("?");
						builder.append(thumb);
						feedpic.thumb=builder.toString();
						
						// reseturlcdn runs on both only after thumb has been derived from the
						// unmodified url.
						feedpic.url=CdnCheckMgr.getInstance().reseturlcdn(feedpic.url);
						feedpic.thumb=CdnCheckMgr.getInstance().reseturlcdn(feedpic.thumb);
						
						base.arrpics.add(feedpic);
					}
				}
			}
		}else {
		// 老过程
			strtmp = mapdata.get("picarr");
			// picarr is a JSON array of path strings, each prefixed with picbase and given the "?"
			// thumb suffix. As above, arrpics is built only when the array length equals a
			// positive picnum.
			if (strtmp != null) {
				ArrayList<String> list = JsonUtils.jsonToList(strtmp);
				if (list != null) {
					if (base.picnum > 0 && list.size() == base.picnum) {
						base.arrpics = new ArrayList<FeedPic>();
						for (int j = 0; j < base.picnum && j < list.size(); j++) {
							String picurl = list.get(j);
							FeedPic item = new FeedPic();
							item.url = picurl_base + picurl;
							item.thumb = picurl_base + picurl + "?" + thumb;
							item.url = CdnCheckMgr.getInstance().reseturlcdn(
									item.url);
							item.thumb = CdnCheckMgr.getInstance()
									.reseturlcdn(item.thumb);
							base.arrpics.add(item);
						}

					}

				}

			}

		}

		

	}

	// 解析关注动态
	public static FollowResponse parseFollowFeedJson(String data) {
		// Every exit returns this response object, including failure of the envelope or of the
		// result map.
		FollowResponse response = new FollowResponse();

		Map<String, String> mapdata = JsonUtils.jsonToMap(data);
		if (mapdata == null) {
			return response;
		}

		String success = mapdata.get("success");
		String result = mapdata.get("result");
		if (success == null || !success.equals("ok")) {
			return response;
		}

		Map<String, String> mapdata1 = JsonUtils.jsonToMap(result);
		if (mapdata1 == null) {
			return response;
		}

		// refresh and over become true for any nonzero parsed value, and 1 is passed as
		// String2Int's second argument for both.
		response.brefresh = StringUtils.String2Int(mapdata1.get("refresh"), 1) != 0 ? true
				: false;

		response.bover = StringUtils.String2Int(mapdata1.get("over"), 1) != 0 ? true
				: false;

		response.iTotalPage = StringUtils.String2Int(mapdata1.get("pages"), 1);
		String picurl_base = mapdata1.get("picbase");
		String thumb = mapdata1.get("thumb");

		String strlist = mapdata1.get("list");

		if (strlist != null) {
			response.feedlist = parseFollowFeedList(strlist, picurl_base, thumb);
		}

		return response;
	}

	/**
	 * Each entry is a wrapper: its "id" becomes the item's followid, "type" selects the bean and
	 * "data" carries the payload as a JSON string.
	 */
	private static ArrayList<FollowItem> parseFollowFeedList(String strdata,
			String picurl_base, String thumb) {
		ArrayList<String> list = JsonUtils.jsonToList(strdata);
		ArrayList<FollowItem> reslist = new ArrayList<FollowItem>();
		if (list == null) {
			return reslist;
		}

		for (int i = 0; i < list.size(); i++) {
			Map<String, String> mapdata = JsonUtils.jsonToMap(list.get(i));
			if (mapdata == null) {
				continue;
			}
			String strtmp = mapdata.get("id");
			int id = 0;
			if (strtmp != null) {
				id = StringUtils.String2Int(strtmp, 0);
			}

			// -1 marks a missing type. Entries with no type or with empty data are skipped before
			// any payload parsing.
			int type = -1;
			strtmp = mapdata.get("type");
			if (strtmp != null) {
				type = StringUtils.String2Int(strtmp, 0);
			}

			String strdata_info = "";
			strtmp = mapdata.get("data");
			if (strtmp != null) {
				strdata_info = strtmp;
			}

			if (type == -1 || TextUtils.isEmpty(strdata_info)) {
				continue;
			}
			Map<String, String> mapdata1 = JsonUtils.jsonToMap(strdata_info);
			if (mapdata1 == null) {
				continue;
			}

			// Types 0, 1 and 2 map to feed, picture and animation beans. Any other type leaves
			// item null, so the entry is dropped, and so is one whose payload parsed to id 0.
			FollowItem item = null;
			if (type == 0) {
				FeedItem base = new FeedItem();
				item = base;
				parseOneFeedInfo(mapdata1, base, picurl_base, thumb);
				if (base.id == 0) {
					item = null;
				}

			} else if (type == 1) {
				// 图片
				PicItem base = new PicItem();
				item = base;
				// With null as picbase, the payload's thumb and url are kept without a prefix.
				parseOnePicItem(null ,mapdata1, base);
				if (base.id == 0) {
					item = null;
				}
			} else if (type == 2) {
				// 动画
				VideoItem base = new VideoItem();
				item = base;
				parseOneAnimInfo(mapdata1, base);
				if (base.id == 0) {
					item = null;
				}
			}
			if (item != null) {
				// followid is the wrapper's id, which is separate from the payload's own id set by
				// the filler.
				item.followid = id;
				reslist.add(item);
			}
		}

		return reslist;
	}

	// 动画列表
	public static VideoResponse parseAnimJson(String data) {
		VideoResponse response = new VideoResponse();

		Map<String, String> mapdata = JsonUtils.jsonToMap(data);
		if (mapdata == null) {
			return response;
		}

		String success = mapdata.get("success");
		String result = mapdata.get("result");
		if (success == null || !success.equals("ok")) {
			return response;
		}

		Map<String, String> mapdata1 = JsonUtils.jsonToMap(result);
		if (mapdata1 == null) {
			return response;
		}
		// pages uses 1 as the second String2Int argument. total is optional, and iTotalNum keeps
		// its value when it is absent.
		response.iTotalPage = StringUtils.String2Int(mapdata1.get("pages"), 1);
		String strtmp = mapdata1.get("total");
		if (strtmp != null) {
			response.iTotalNum = StringUtils.String2Int(strtmp, 0);
		}

		String strlist = mapdata1.get("list");

		if (strlist != null) {
			response.videoList = parseAnimList(strlist);
		}

		return response;
	}

	/**
	 * Unlike parseFeedList, every entry that parses as a map is kept, whatever its fields hold.
	 */
	private static ArrayList<VideoItem> parseAnimList(String strdata) {
		ArrayList<String> list = JsonUtils.jsonToList(strdata);
		ArrayList<VideoItem> reslist = new ArrayList<VideoItem>();
		if (list == null) {
			return reslist;
		}

		for (int i = 0; i < list.size(); i++) {
			Map<String, String> mapdata = JsonUtils.jsonToMap(list.get(i));
			if (mapdata == null) {
				continue;
			}
			VideoItem base = new VideoItem();
			parseOneAnimInfo(mapdata, base);
			reslist.add(base);
		}

		return reslist;
	}

	/**
	 * Fills a VideoItem from an animation map. Callers include video pushes, follow and message
	 * payloads and series episode lists; the last presets thumb, which is replaced only when the
	 * map has its own "thumb".
	 */
	public static void parseOneAnimInfo(Map<String, String> mapdata,
			VideoItem base) {
		String strtmp = mapdata.get("id");
		if (strtmp != null) {
			base.id = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("uid");
		if (strtmp != null) {
			base.uid = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("uname");
		if (strtmp != null) {
			base.uname = strtmp;
		}

		strtmp = mapdata.get("upic");
		if (strtmp != null) {
			base.upic = strtmp;
		}

		strtmp = mapdata.get("thumb");
		if (strtmp != null) {
			base.thumb = strtmp;
			// The raw thumb is stored first and then replaced by reseturlcdn's result.
			base.thumb = CdnCheckMgr.getInstance().reseturlcdn(base.thumb);
		}

		strtmp = mapdata.get("url");
		if (strtmp != null) {
			base.url = strtmp;
			base.thumb = CdnCheckMgr.getInstance().reseturlcdn(base.thumb);
		}

		strtmp = mapdata.get("des");
		if (strtmp != null) {
			base.description = strtmp;
		}

		strtmp = mapdata.get("pubtime");
		if (strtmp != null) {
			base.pubtime = strtmp;
		}

		// tw and th are read before w and h because the full size falls back to the thumbnail
		// size. For example, tw 320 and no w gives width 320.
		strtmp = mapdata.get("tw");
		if (strtmp != null) {
			base.thumbw = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("th");
		if (strtmp != null) {
			base.thumbh = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("w");
		if (strtmp != null) {
			base.width = StringUtils.String2Int(strtmp, 0);
		} else {
			base.width = base.thumbw;
		}

		strtmp = mapdata.get("h");
		if (strtmp != null) {
			base.height = StringUtils.String2Int(strtmp, 0);
		} else {
			base.height = base.thumbh;
		}

		strtmp = mapdata.get("pcount");
		if (strtmp != null) {
			base.playcount = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("prefer");
		if (strtmp != null) {
			base.prefer = StringUtils.String2Int(strtmp, 0);
		}
		strtmp = mapdata.get("commentnum");
		if (strtmp != null) {
			base.commentnum = StringUtils.String2Int(strtmp, 0);
		}
		// tagid and trank are independent integers; trank is stored as tagrank.
		strtmp = mapdata.get("tagid");
		if (strtmp != null) {
			base.tagid = StringUtils.String2Int(strtmp, 0);
		}
		strtmp = mapdata.get("trank");
		if (strtmp != null) {
			base.tagrank = StringUtils.String2Int(strtmp, 0);
		}
		strtmp = mapdata.get("tags");
		if (strtmp != null) {
			base.tags = strtmp;
		}
		strtmp = mapdata.get("stat");
		if (strtmp != null) {
			base.stat = StringUtils.String2Int(strtmp, 0);
		}

	}

	// 视频列表
	public static VideoResponse parseVideoJson(String data) {
		// This endpoint has no success envelope: the top-level map itself carries totalpage and
		// list.
		VideoResponse response = new VideoResponse();

		Map<String, String> mapdata = JsonUtils.jsonToMap(data);
		if (mapdata == null) {
			return response;
		}

		response.iTotalPage = StringUtils
				.String2Int(mapdata.get("totalpage"), 1);

		String strlist = mapdata.get("list");

		if (strlist != null) {
			response.videoList = parseVideoList(strlist);
		}

		return response;
	}

	private static ArrayList<VideoItem> parseVideoList(String strdata) {
		ArrayList<String> list = JsonUtils.jsonToList(strdata);
		ArrayList<VideoItem> reslist = new ArrayList<VideoItem>();
		if (list == null) {
			return reslist;
		}

		for (int i = 0; i < list.size(); i++) {
			Map<String, String> mapdata = JsonUtils.jsonToMap(list.get(i));
			if (mapdata == null) {
				continue;
			}
			VideoItem base = new VideoItem();
			parseOneVideoInfo(mapdata, base);
			reslist.add(base);
		}

		return reslist;
	}

	/**
	 * Video list items use short keys. Here "w" is the play count, "d" the duration, "c" the thumb
	 * and "ui" the play id, unlike animation maps where "w" is width.
	 */
	private static void parseOneVideoInfo(Map<String, String> mapdata,
			VideoItem base) {

		String strtmp = mapdata.get("i");
		if (strtmp != null) {
			base.id = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("c");
		if (strtmp != null) {
			base.thumb = strtmp;
		}

		strtmp = mapdata.get("ui");
		if (strtmp != null) {
			base.playid = strtmp;
		}

		strtmp = mapdata.get("t");
		if (strtmp != null) {
			base.name = strtmp;
		}

		strtmp = mapdata.get("w");
		if (strtmp != null) {
			base.playcount = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("d");
		if (strtmp != null) {
			base.duration = StringUtils.String2Int(strtmp, 0);
		}
	}

	// 漫画列表
	public static ComicLibResponse parseComicJson(String data) {
		ComicLibResponse response = new ComicLibResponse();

		Map<String, String> mapdata = JsonUtils.jsonToMap(data);
		if (mapdata == null) {
			return response;
		}

		String success = mapdata.get("success");
		String result = mapdata.get("result");

		// success is compared case-insensitively here. The feed, follow, animation, music and
		// guide parsers need exact "ok", and the channel and comic detail parsers need exact "OK".
		if (success == null || !success.toLowerCase().equals("ok")) {
			return response;
		}

		Map<String, String> mapdata1 = JsonUtils.jsonToMap(result);
		if (mapdata1 == null) {
			return response;
		}

		response.iTotalPage = StringUtils.String2Int(mapdata1.get("pages"), 1);
		// sectionlisturlbase is read once and handed to parseComicList together with the list.
		String listurlbase = mapdata1.get("sectionlisturlbase");
		String strlist = mapdata1.get("list");

		if (strlist != null) {
			response.funnyPicList = parseComicList(listurlbase, strlist);
		}

		return response;
	}

	// 解析主页枢纽
	public static HomePageResponse parseHomePageJson(String data) {
		HomePageResponse response = new HomePageResponse();

		Map<String, String> mapdata = JsonUtils.jsonToMap(data);
		if (mapdata == null) {
			return response;
		}

		String success = mapdata.get("success");
		String result = mapdata.get("result");
		if (success == null || !success.toLowerCase().equals("ok")) {
			return response;
		}

		Map<String, String> mapdata1 = JsonUtils.jsonToMap(result);
		if (mapdata1 == null) {
			return response;
		}
		response.iTotalPage = StringUtils.String2Int(mapdata1.get("pages"), 1);
		String listurlbase = mapdata1.get("sectionlisturlbase");
		String strlist = mapdata1.get("list");

		if (strlist != null) {
			// The main comic list and every top section below share the same sectionlisturlbase.
			response.funnyPicList = parseComicList(listurlbase, strlist);
		}

		List<String> toplist = JsonUtils.jsonToList(mapdata1.get("toplist"));
		if (toplist != null) {

			// topSecs is created whenever toplist parses as an array, so an empty array gives an
			// empty list rather than leaving the field unset.
			response.topSecs = new ArrayList<SectionInfo>();
			for (String strItem : toplist) {
				SectionInfo info = new SectionInfo();
				Map<String, String> mapdata2 = JsonUtils.jsonToMap(strItem);
				String strsid = mapdata2.get("sid");
				// Sections without a sid are skipped, and so are those with a sid above 100; a sid
				// of exactly 100 is kept.
				if (strsid == null) {
					continue;
				}
				info.sid = StringUtils.String2Int(strsid, 0);
				if (info.sid > 100) {
					continue;
				}
				info.title = mapdata2.get("title");
				strlist = mapdata2.get("list");
				if (strlist != null) {
					info.comiclist = parseComicList(listurlbase, strlist);
				}
				response.topSecs.add(info);
			}
		}

		return response;
	}

	// 解析一条消息的具体内容
	public static FollowItem parseOneMessageContent(String data) {

		// Besides a filled item there are three outcomes. Unparseable input or payload gives null.
		// success exactly "fail" gives a FollowItem with type -1. Any other failed envelope gives
		// null.
		Map<String, String> mapdata = JsonUtils.jsonToMap(data);
		FollowItem item = null;
		if (mapdata == null) {
			return item;
		}

		String success = mapdata.get("success");
		String result = mapdata.get("result");
		if (success == null || !success.equals("ok") || result == null) {
			if ("fail".equals(success)) {
				item = new FollowItem();
				item.type = -1;
			}
			return item;
		}

		Map<String, String> mapdata1 = JsonUtils.jsonToMap(result);
		if (mapdata1 == null) {
			return null;
		}

		// picbase, thumb, type and part sit in the result object next to data, which holds the
		// payload itself.
		String picurl_base = mapdata1.get("picbase");
		String thumb = mapdata1.get("thumb");
		Map<String, String> mapdata2 = JsonUtils.jsonToMap(mapdata1.get("data"));
		if (mapdata2 == null) {
			return null;
		}

		int type = -1;
		String strTyoe = mapdata1.get("type");
		if (strTyoe != null) {
			type = StringUtils.String2Int(strTyoe, 0);
		}

		// Type 3 and any type outside 0, 1, 2 and 4 fall through with item still null.
		if (type == 0) {
			// 动态
			FeedItem base = new FeedItem();
			item = base;
			parseOneFeedInfo(mapdata2, base, picurl_base, thumb);
			if (base.id == 0) {
				item = null;
			}

		} else if (type == 1) {
			// 图片
			PicItem base = new PicItem();
			item = base;
			parseOnePicItem(null ,mapdata2, base);

			if (base.id == 0) {
				item = null;
			}
		} else if (type == 2) {
			// 动画
			VideoItem base = new VideoItem();
			item = base;
			parseOneAnimInfo(mapdata2, base);
			if (base.id == 0) {
				item = null;
			}
		} else if (type == 4) {
			// 攻略
			TaptapItem base = new TaptapItem();
			item = base;
			parseOneTapInfo(mapdata2, base);
			if (base.id == 0) {
				item = null;
			}

			// For a guide item, the part reference sits beside data in the result and becomes the
			// only entry of partarr. partarr is set even when an id of 0 has nulled the returned
			// item.
			String strpart = mapdata1.get("part");
			Map<String, String> mappart = JsonUtils.jsonToMap(strpart);

			TapPartItem partItem = new TapPartItem();
			String strtmp = mappart.get("id");
			if (strtmp != null) {
				partItem.id = StringUtils.String2Int(strtmp, 0);
			}
			strtmp = mappart.get("part");
			if (strtmp != null) {
				partItem.partindex = StringUtils.String2Int(strtmp, 0);
			}
			base.partarr = new ArrayList<TapPartItem>();
			base.partarr.add(partItem);

		}

		return item;

	}

	// 解析图片列表
	public static PicLibResponse parsePicJson(String data) {
		PicLibResponse response = new PicLibResponse();

		Map<String, String> mapdata = JsonUtils.jsonToMap(data);
		if (mapdata == null) {
			return response;
		}

		String success = mapdata.get("success");
		String result = mapdata.get("result");
		if (success == null || !success.toLowerCase().equals("ok")) {
			return response;
		}

		Map<String, String> mapdata1 = JsonUtils.jsonToMap(result);
		if (mapdata1 == null) {
			return response;
		}

		response.iTotalPage = StringUtils.String2Int(mapdata1.get("pages"), 1);
		// iTotalNum is set only when total is present, with 1 as the second String2Int argument,
		// where the animation and TV parsers use 0.
		if(mapdata1.get("total")!=null){
			response.iTotalNum = StringUtils.String2Int(mapdata1.get("total"), 1);
		}
		// The result's picbase is passed to parseOnePicItem, which prefixes it to each picture's
		// thumb and url.
		String listurlbase = mapdata1.get("picbase");
		String strlist = mapdata1.get("list");

		if (strlist != null) {
			response.funnyPicList = parsePicList(listurlbase, strlist);
		}

		return response;
	}

	private static ArrayList<PicItem> parsePicList(String linkbase, String str) {
		ArrayList<String> list = JsonUtils.jsonToList(str);
		ArrayList<PicItem> reslist = new ArrayList<PicItem>();
		if (list == null) {
			return reslist;
		}

		for (int i = 0; i < list.size(); i++) {
			Map<String, String> mapdata = JsonUtils.jsonToMap(list.get(i));
			if (mapdata == null) {
				continue;
			}
			PicItem picItem = new PicItem();
			parseOnePicItem(linkbase ,mapdata, picItem);
			reslist.add(picItem);
		}
		return reslist;
	}

	/**
	 * picbase may be null, and then thumb and url are stored as sent; follow and message payloads
	 * pass null. Example: picbase "P/" and thumb "t.jpg" give "P/t.jpg", which then goes through
	 * reseturlcdn.
	 */
	public static void parseOnePicItem(String picbase , Map<String, String> mapdata,
			PicItem item) {
		String strtmp = mapdata.get("id");
		if (strtmp != null) {
			item.id = StringUtils.String2Int(strtmp, 0);
		}
		strtmp = mapdata.get("cid");
		if (strtmp != null) {
			item.channelid = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("ctitle");
		if (strtmp != null) {
			item.channelname = strtmp;
		}
		strtmp = mapdata.get("thumb");
		if (strtmp != null) {
			if(picbase!=null){
				item.thumb = picbase + strtmp;
			}else {
				item.thumb = strtmp;
			}
			item.thumb = CdnCheckMgr.getInstance().reseturlcdn(item.thumb);
		}

		strtmp = mapdata.get("url");
		if (strtmp != null) {
			if(picbase!=null){
				item.url = picbase + strtmp;
			}else {
				item.url = strtmp;
			}
			item.url = CdnCheckMgr.getInstance().reseturlcdn(item.url);
		}

		strtmp = mapdata.get("w");
		if (strtmp != null) {
			item.width = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("h");
		if (strtmp != null) {
			item.height = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("uid");
		if (strtmp != null) {
			item.userid = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("userpic");
		if (strtmp != null) {
			item.userpic = strtmp;
		}

		strtmp = mapdata.get("user");
		if (strtmp != null) {
			item.username = strtmp;
		}
		strtmp = mapdata.get("pubtime");
		if (strtmp != null) {
			item.uploadtime = strtmp;
		}
		strtmp = mapdata.get("comments");
		if (strtmp != null) {
			item.usercontent = strtmp;
		}
		strtmp = mapdata.get("tags");
		if (strtmp != null) {
			item.tags = strtmp;
		}

		strtmp = mapdata.get("prefer");
		if (strtmp != null) {
			item.prefer = StringUtils.String2Int(strtmp, 0);
		}
		strtmp = mapdata.get("childnum");
		if (strtmp != null) {
			item.childnum = StringUtils.String2Int(strtmp, 0);
		}
		strtmp = mapdata.get("cnum");
		if (strtmp != null) {
			item.commentnum = StringUtils.String2Int(strtmp, 0);
		}

	}

	// 解析频道所有列表
	public static ChannelLibResponse parseChannelJson(String data) {
		ChannelLibResponse response = new ChannelLibResponse();

		Map<String, String> mapdata = JsonUtils.jsonToMap(data);
		if (mapdata == null) {
			return response;
		}

		String success = mapdata.get("success");
		String result = mapdata.get("result");
		// Channel lists need success to be exactly "OK" in upper case, so "ok" fails here.
		if (success == null || !success.equals("OK")) {
			return response;
		}

		Map<String, String> mapdata1 = JsonUtils.jsonToMap(result);
		if (mapdata1 == null) {
			return response;
		}

		response.iTotalPage = StringUtils.String2Int(mapdata1.get("pages"), 1);
		// picbase prefixes each channel thumb and piclisturlbase prefixes each channel's picture
		// list URL.
		String listurlbase = mapdata1.get("picbase");
		String piclisturlbase = mapdata1.get("piclisturlbase");
		String strlist = mapdata1.get("list");

		if (strlist != null) {
			response.funnyPicList = parseChanelList(piclisturlbase, listurlbase,
					strlist);
		}

		return response;
	}
	// 解析用户列表
		public static UserResponse parseUserJson(String data) {
			// The body is identical to parseVipUserJson below. Both check the envelope
			// case-insensitively and share parseUserList.
			UserResponse response = new UserResponse();

			Map<String, String> mapdata = JsonUtils.jsonToMap(data);
			if (mapdata == null) {
				return response;
			}

			String success = mapdata.get("success");
			String result = mapdata.get("result");
			if (success == null || !success.toLowerCase().equals("ok")) {
				return response;
			}

			Map<String, String> mapdata1 = JsonUtils.jsonToMap(result);
			if (mapdata1 == null) {
				return response;
			}

			response.iTotalPage = StringUtils.String2Int(mapdata1.get("pages"), 1);
			String strlist = mapdata1.get("list");

			if (strlist != null) {
				response.arrList = parseUserList(strlist);
			}

			return response;
		}
		// 解析会员用户列表
				public static UserResponse parseVipUserJson(String data) {
					UserResponse response = new UserResponse();

					Map<String, String> mapdata = JsonUtils.jsonToMap(data);
					if (mapdata == null) {
						return response;
					}

					String success = mapdata.get("success");
					String result = mapdata.get("result");
					if (success == null || !success.toLowerCase().equals("ok")) {
						return response;
					}

					Map<String, String> mapdata1 = JsonUtils.jsonToMap(result);
					if (mapdata1 == null) {
						return response;
					}

					response.iTotalPage = StringUtils.String2Int(mapdata1.get("pages"), 1);
					String strlist = mapdata1.get("list");

					if (strlist != null) {
						response.arrList = parseUserList(strlist);
					}

					return response;
				}
		/**
		 * Reads uid, name, pic and deadline for each user. The deadline stays a string in
		 * vipdeadline, and every entry that parses as a map is added.
		 */
		private static ArrayList<UserItem> parseUserList(String json){
			ArrayList<String> list = JsonUtils.jsonToList(json);
			ArrayList<UserItem> reslist = new ArrayList<UserItem>();
			if (list == null) {
				return reslist;
			}

			for (int i = 0; i < list.size(); i++) {
				Map<String, String> mapdata = JsonUtils.jsonToMap(list.get(i));
				if (mapdata == null) {
					continue;
				}
				UserItem item = new UserItem();
				String strtmp = mapdata.get("uid");
				if (strtmp != null) {
					item.id = StringUtils.String2Int(strtmp, 0);
				}

				strtmp = mapdata.get("name");
				if (strtmp != null) {
					item.name = strtmp;
				}
				
				strtmp = mapdata.get("pic");
				if (strtmp != null) {
					item.upic = strtmp;
				}

				strtmp = mapdata.get("deadline");
				if (strtmp != null) {
					item.vipdeadline = strtmp;
				}
				
				reslist.add(item);
			}
			return reslist;
		}
	private static ArrayList<PicChannelItem> parseChanelList(
			String piclisturlbase, String linkbase, String str) {
		ArrayList<String> list = JsonUtils.jsonToList(str);
		ArrayList<PicChannelItem> reslist = new ArrayList<PicChannelItem>();
		if (list == null) {
			return reslist;
		}

		for (int i = 0; i < list.size(); i++) {
			Map<String, String> mapdata = JsonUtils.jsonToMap(list.get(i));
			if (mapdata == null) {
				continue;
			}
			PicChannelItem picItem = new PicChannelItem();
			parseOneChanelItem(piclisturlbase, linkbase, mapdata, picItem);
			reslist.add(picItem);
		}
		return reslist;
	}

	/**
	 * thumb and piclisturl are appended to their bases by plain string concatenation. Both bases
	 * come from the list-level result, not from the entry.
	 */
	public static void parseOneChanelItem(String piclisturlbase,
			String linkbase, Map<String, String> mapdata, PicChannelItem item) {
		String strtmp = mapdata.get("id");
		if (strtmp != null) {
			item.id = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("thumb");
		if (strtmp != null) {
			item.thumb = linkbase + strtmp;
		}

		strtmp = mapdata.get("piclisturl");
		if (strtmp != null) {
			item.picsurl = piclisturlbase + strtmp;
		}

		strtmp = mapdata.get("title");
		if (strtmp != null) {
			item.name = strtmp;
			// One specific title literal is replaced with another before display; any other title
			// is kept as sent.
			if(item.name.equals("其他")){
				item.name="未知";
			}
		}

	}

	// 封装一个漫画的列表的显示
	private static ArrayList<ComicInfoBase> parseComicList(String listurlbase,
			String str) {
		// Each entry goes through parseOneComicInfo. Unparseable entries are skipped, so positions
		// in the result need not match the source array.
		ArrayList<String> list = JsonUtils.jsonToList(str);
		ArrayList<ComicInfoBase> reslist = new ArrayList<ComicInfoBase>();
		if (list == null) {
			return reslist;
		}

		for (int i = 0; i < list.size(); i++) {
			Map<String, String> mapdata = JsonUtils.jsonToMap(list.get(i));
			if (mapdata == null) {
				continue;
			}
			ComicInfoBase base = new ComicInfoBase();
			parseOneComicInfo(listurlbase, mapdata, base);
			reslist.add(base);
		}

		return reslist;
	}

	// 解析一个漫画的详细信息
	public static void parseComicInfo(String data, ComicInfoBase base) {
		// Fills the caller's ComicInfoBase in place and returns silently on any failure, leaving
		// base as it was. success must be exactly "OK" and result must be present.
		Map<String, String> mapdata = JsonUtils.jsonToMap(data);
		if (mapdata == null) {
			return;
		}

		String success = mapdata.get("success");
		String result = mapdata.get("result");
		if (success == null || !success.equals("OK")||result==null) {
			return;
		}
		Map<String, String> mapdata1 = JsonUtils.jsonToMap(result);
		if (mapdata1 == null) {
			return;
		}
		// An empty listurlbase is passed because the detail result carries its own piclisturlbase
		// for the sections.
		parseOneComicInfo("", mapdata1, base);
	}

	public static void parseOneComicInfo(String listurlbase,
			Map<String, String> mapdata, ComicInfoBase base) {

		String strtmp = null;
		// A missing typeid or areaid falls back to COMIC_TYPE_DANMEI or COMIC_AREA_JAPAN. Present
		// values go through each enum's valueOf with the parsed int.
		strtmp = mapdata.get("typeid");
		if (strtmp != null) {
			base.type = ComicDef.COMIC_TYPE.valueOf(StringUtils.String2Int(strtmp, 0));
		} else {
			base.type = ComicDef.COMIC_TYPE.COMIC_TYPE_DANMEI;
		}

		strtmp = mapdata.get("areaid");
		if (strtmp != null) {
			base.area = ComicDef.COMIC_AREA.valueOf(StringUtils.String2Int(strtmp, 0));
		} else {
			base.area = ComicDef.COMIC_AREA.COMIC_AREA_JAPAN;
		}

		strtmp = mapdata.get("line");
		if (strtmp != null) {
			// line and finished are flags that are true only for positive values, so 0 and
			// negative numbers both give false.
			base.bLine = (StringUtils.String2Int(strtmp, 0) > 0) ? true : false;
		}

		strtmp = mapdata.get("describe");
		if (strtmp != null) {
			base.intro = strtmp;
		}

		strtmp = mapdata.get("img");
		if (strtmp != null) {
			base.thumbnailImg = strtmp;
			base.thumbnailImg = CdnCheckMgr.getInstance().reseturlcdn(
					base.thumbnailImg);
		}

		strtmp = mapdata.get("author");
		if (strtmp != null) {
			base.cartoonist = strtmp;
		}

		strtmp = mapdata.get("title");
		if (strtmp != null) {
			base.name = strtmp;
		}

		strtmp = mapdata.get("favorite");
		if (strtmp != null) {
			base.favoriteNum = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("updatetime");
		if (strtmp != null) {
			base.updateTime = strtmp;
		}

		strtmp = mapdata.get("nextupdatetime");
		if (strtmp != null) {
			base.nextUpdateTime = strtmp;
		}

		strtmp = mapdata.get("source");
		if (strtmp != null) {
			base.source = strtmp;
		}

		strtmp = mapdata.get("finished");
		if (strtmp != null) {
			base.bEnd = (StringUtils.String2Int(strtmp, 0) > 0 ? true : false);
		}

		strtmp = mapdata.get("watchnum");
		if (strtmp != null) {
			base.watchNum = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("ranking");
		if (strtmp != null) {
			base.ranking = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("id");
		if (strtmp != null) {
			base.rid = strtmp;
		}

		strtmp = mapdata.get("recentsection");
		if (strtmp != null) {
			base.recentPart = strtmp;
		}
		strtmp = mapdata.get("ver");
		if (strtmp != null) {
			base.workVersion = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("score");
		if (strtmp != null) {
			// score is read as a float through String2Float. Every other numeric comic field is an
			// int.
			base.score = StringUtils.String2Float(strtmp, 0);
		}

		strtmp = mapdata.get("scorenum");
		if (strtmp != null) {
			base.scoreNum = StringUtils.String2Int(strtmp, 0);
		}

		// piclisturlbase defaults to empty so section URLs never start with "null" when the key is
		// missing.
		String strlistbase = "";
		strlistbase = mapdata.get("piclisturlbase");
		if (strlistbase == null) {
			strlistbase = "";
		}

		// An existing arrComicParts is reused, and parseComicPart clears it first, so re-parsing
		// replaces the parts. A missing or empty sections array leaves the old parts untouched.
		ArrayList<String> partlist = new ArrayList<String>();
		strtmp = mapdata.get("sections");
		if (strtmp != null) {
			partlist = JsonUtils.jsonToList(strtmp);
			if (partlist != null && partlist.size() > 0) {
				if (base.arrComicParts == null) {
					base.arrComicParts = new ArrayList<ComicPart>();
				}
				parseComicPart(strlistbase, partlist, base.arrComicParts);
			}
		}
	}

	private static void parseComicPart(String listurlbase,
			ArrayList<String> partlist, ArrayList<ComicPart> arrParts) {
		// Clearing comes first. The first entry that fails to parse ends the loop, so only the
		// parts before it remain.
		arrParts.clear();
		for (int i = 0; i < partlist.size(); ++i) {
			ComicPart part = new ComicPart();
			Map<String, String> mapdata1 = JsonUtils
					.jsonToMap(partlist.get(i));
			if (mapdata1 == null) {
				return;
			}

			// index is the position in the source array, starting at 0.
			part.index = i;
			String strTmp = null;
			strTmp = mapdata1.get("id");
			if (strTmp != null) {
				part.id = strTmp;
			}

			strTmp = mapdata1.get("type");
			if (strTmp != null) {
				part.type = ComicPart.COMIC_PART_TYPE.valueOf(StringUtils.String2Int(
						strTmp, 0));
			}

			strTmp = mapdata1.get("picnum");
			if (strTmp != null) {
				part.pageSum = StringUtils.String2Int(strTmp, 0);
			}

			strTmp = mapdata1.get("title");
			if (strTmp != null) {
				part.name = strTmp;
			}

			strTmp = mapdata1.get("piclisturl");
			if (strTmp != null) {
				// sectionurl is the base plus piclisturl; for example, base "S/" and "12" give
				// "S/12".
				part.sectionurl = listurlbase + strTmp;
			}

			arrParts.add(part);
		}
	}

	// 解析评论列表
	public static CommentResponse parseCommentJson(String data) {
		CommentResponse result = new CommentResponse();

		Map<String, String> mapdata = JsonUtils.jsonToMap(data);
		if (mapdata == null) {
			return result;
		}

		String success = mapdata.get("success");
		String resultdata = mapdata.get("result");

		if (success == null || !success.equals("ok")||resultdata==null) {
			return result;
		}
		
		Map<String, String> mapdata1 = JsonUtils.jsonToMap(resultdata);
		if (mapdata1 == null) {
			return result;
		}
		
		// total, pages and over all use 1 as String2Int's second argument. over is kept as an int
		// here, not turned into a boolean.
		result.iTotalNum = StringUtils.String2Int(mapdata1.get("total"), 1);

		result.iTotalPage = StringUtils.String2Int(mapdata1.get("pages"), 1);

		result.over = StringUtils.String2Int(mapdata1.get("over"), 1);

		String str = mapdata1.get("list");
		if (str != null) {
			result.commentList = parseCommentList(str);
		}

		// hotlist uses the same item parser and fills a separate list from commentList.
		str = mapdata1.get("hotlist");
		if (str != null) {
			result.hotcommentList = parseCommentList(str);
		}

		return result;
	}

	private static ArrayList<CommentInfo> parseCommentList(String str) {
		ArrayList<String> list = JsonUtils.jsonToList(str);
		ArrayList<CommentInfo> resList = new ArrayList<CommentInfo>();

		if (list == null) {
			return resList;
		}

		for (int i = 0; i < list.size(); i++) {
			Map<String, String> mapdata1 = JsonUtils
					.jsonToMap(list.get(i));
			if (mapdata1 == null) {
				continue;
			}
			CommentInfo info = new CommentInfo();
			parseOneCommentInfo(mapdata1, info);
			resList.add(info);
		}
		return resList;
	}

	/**
	 * Fills a comment from the shared comment map and is used by comment lists and message lists.
	 * Optional nested objects come in order: reply, then vinfo for a video, then pinfo for a
	 * picture, each arriving as a JSON string.
	 */
	private static void parseOneCommentInfo(Map<String, String> mapdata1,
			CommentInfo info) {
		String strtmp = mapdata1.get("id");
		if (strtmp != null) {
			info.rid = strtmp;
		}

		strtmp = mapdata1.get("uid");
		if (strtmp != null) {
			info.uid = strtmp;
		}

		strtmp = mapdata1.get("user");
		if (strtmp != null) {
			info.username = strtmp;
		}

		strtmp = mapdata1.get("userpic");
		if (strtmp != null) {
			info.userface = strtmp;
		}

		strtmp = mapdata1.get("content");
		if (strtmp != null) {
			info.content = strtmp;
		}

		strtmp = mapdata1.get("prefer");
		if (strtmp != null) {
			info.favnum = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata1.get("pubtime");
		if (strtmp != null) {
			info.commenttime = strtmp;
		}

		strtmp = mapdata1.get("cid");
		if (strtmp != null) {
			info.cid = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata1.get("reply");
		if (strtmp != null) {
			Map<String, String> mapReply = JsonUtils.jsonToMap(strtmp);
			// A reply that does not parse as an object ends the method here, so vinfo and pinfo
			// are never read for that comment.
			if (mapReply == null) {
				return;
			}

			strtmp = mapReply.get("id");
			if (strtmp != null) {
				info.replyid = StringUtils.String2Int(strtmp, 0);
			}

			strtmp = mapReply.get("uid");
			if (strtmp != null) {
				info.replyuid = StringUtils.String2Int(strtmp, 0);
			}

			strtmp = mapReply.get("user");
			if (strtmp != null) {
				info.replyusername = strtmp;
			}

			strtmp = mapReply.get("content");
			if (strtmp != null) {
				info.replycontent = strtmp;
			}
		}

		strtmp = mapdata1.get("vinfo");
		if (strtmp != null) {
			Map<String, String> mapvinfo = JsonUtils.jsonToMap(strtmp);
			if (mapvinfo != null) {
				// othervideo gets only id, url and thumb, stored as sent without reseturlcdn.
				info.othervideo = new VideoItem();
				String ss = mapvinfo.get("id");
				if (ss != null) {
					info.othervideo.id = StringUtils.String2Int(ss, 0);
				}
				ss = mapvinfo.get("url");
				if (ss != null) {
					info.othervideo.url = ss;
				}
				
				ss = mapvinfo.get("thumb");
				if (ss != null) {
					info.othervideo.thumb = ss;
				}
				
				// A vinfo text overwrites the content read earlier, and a pinfo text, read later,
				// would overwrite it again.
				ss = mapvinfo.get("text");
				if (ss != null) {
					info.content = ss;
				}
			}
		}

		
		strtmp = mapdata1.get("pinfo");
		if (strtmp != null) {
			Map<String, String> mappinfo = JsonUtils.jsonToMap(strtmp);
			if (mappinfo == null) {
				return ;
			}
			// otherpic is created as soon as pinfo parses, even when it carries no url.
			info.otherpic = new PicItem();
			String ss = mappinfo.get("id");
			if (ss != null) {
				info.otherpic.id = StringUtils.String2Int(ss, 0);
			}
			ss = mappinfo.get("url");
			if (ss != null) {
				// The full pinfo url becomes the thumb, and url drops everything from the last
				// "?"; for example, "p.jpg?w=1" gives url "p.jpg". With no "?", or one only at
				// index 0, url is the whole string.
				info.otherpic.thumb = ss;
				int index=ss.lastIndexOf("?");
				if(index>0){
					info.otherpic.url=ss.substring(0, index);
				}else {
					info.otherpic.url =ss;
				}
			}
			
			ss = mappinfo.get("text");
			if (ss != null) {
				info.content = ss;
			}
		}
		

	}

	// 解析小说列表
	public static NovelLibResponse parseNovelJson(String data) {
		NovelLibResponse result = new NovelLibResponse();

		Map<String, String> mapdata = JsonUtils.jsonToMap(data);
		if (mapdata == null) {
			return result;
		}

		String success = mapdata.get("success");
		String str = mapdata.get("result");

		if (success == null || !success.toLowerCase().equals("ok")) {
			return result;
		}

		Map<String, String> mapdata1 = JsonUtils.jsonToMap(str);
		if (mapdata1 == null) {
			// A result that does not parse as an object returns null, while an envelope failure
			// returns the empty response.
			return null;
		}

		result.iTotalPage = StringUtils.String2Int(mapdata1.get("pages"), 1);
		str = mapdata1.get("list");
		if (str != null) {
			result.dataList = parseNovelList(str);
		}

		return result;
	}

	private static ArrayList<NovelInfoItem> parseNovelList(String str) {
		ArrayList<String> list = JsonUtils.jsonToList(str);
		ArrayList<NovelInfoItem> resList = new ArrayList<NovelInfoItem>();
		if (list == null) {
			return resList;
		}

		for (int i = 0; i < list.size(); i++) {
			Map<String, String> mapdata = JsonUtils.jsonToMap(list.get(i));
			if (mapdata == null) {
				continue;
			}
			NovelInfoItem item = new NovelInfoItem();
			parseOneNovelItem(mapdata, item);
			resList.add(item);
		}
		return resList;
	}

	public static void parseOneNovelItem(Map<String, String> mapdata,
			NovelInfoItem item) {
		// Numeric id and uid go through String2Int; title, author, uname, des, url and uploadtime
		// are stored as sent.
		String strtmp = mapdata.get("id");
		if (strtmp != null) {
			item.id = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("uid");
		if (strtmp != null) {
			item.uid = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("title");
		if (strtmp != null) {
			item.title = strtmp;
		}

		strtmp = mapdata.get("author");
		if (strtmp != null) {
			item.author = strtmp;
		}

		strtmp = mapdata.get("uname");
		if (strtmp != null) {
			item.uname = strtmp;
		}

		strtmp = mapdata.get("des");
		if (strtmp != null) {
			item.des = strtmp;
		}
		strtmp = mapdata.get("url");
		if (strtmp != null) {
			item.url = strtmp;
		}

		strtmp = mapdata.get("uploadtime");
		if (strtmp != null) {
			item.uploadtime = strtmp;
		}

	}

	// 解析动态评论列表
	public static CommentResponse parseFeedCommentJson(String data) {
		CommentResponse result = new CommentResponse();

		Map<String, String> mapdata = JsonUtils.jsonToMap(data);
		if (mapdata == null) {
			return result;
		}

		String success = mapdata.get("success");
		String resultdata = mapdata.get("result");
		if (success == null || !success.equals("ok")) {
			return result;
		}

		Map<String, String> mapdata1 = JsonUtils.jsonToMap(resultdata);
		if (mapdata1 == null) {
			// As in parseFeedJson, an unparseable result yields null rather than the empty
			// response.
			return null;
		}

		result.iTotalPage = StringUtils.String2Int(mapdata1.get("pages"), 1);
		// picbase and thumb are list-level values applied to every comment's pictures, as in the
		// feed list.
		String picurl_base = mapdata1.get("picbase");
		String thumb = mapdata1.get("thumb");

		String strlist = mapdata1.get("list");

		if (strlist != null) {
			result.commentList = parseFeedCommentList(strlist, picurl_base,
					thumb);
		}

		return result;
	}

	private static ArrayList<CommentInfo> parseFeedCommentList(String strdata,
			String picurl_base, String thumb) {
		ArrayList<String> list = JsonUtils.jsonToList(strdata);
		ArrayList<CommentInfo> reslist = new ArrayList<CommentInfo>();
		if (list == null) {
			return reslist;
		}

		for (int i = 0; i < list.size(); i++) {
			Map<String, String> mapdata = JsonUtils.jsonToMap(list.get(i));
			if (mapdata == null) {
				continue;
			}
			CommentInfo info = new CommentInfo();
			parseOneFeedCommentInfo(mapdata, info, picurl_base, thumb);
			reslist.add(info);
		}

		return reslist;
	}

	/**
	 * Comment counterpart of parseOneFeedInfo. Only the picformats path exists, and the picture
	 * URLs are stored without reseturlcdn.
	 */
	public static void parseOneFeedCommentInfo(Map<String, String> mapdata1,
			CommentInfo info, String picurl_base, String thumb) {
		String strtmp = mapdata1.get("id");
		if (strtmp != null) {
			info.rid = strtmp;
		}

		strtmp = mapdata1.get("uid");
		if (strtmp != null) {
			info.uid = strtmp;
		}

		strtmp = mapdata1.get("uname");
		if (strtmp != null) {
			info.username = strtmp;
		}

		strtmp = mapdata1.get("upic");
		if (strtmp != null) {
			info.userface = strtmp;
		}

		strtmp = mapdata1.get("content");
		if (strtmp != null) {
			info.content = strtmp;
		}

		strtmp = mapdata1.get("pubtime");
		if (strtmp != null) {
			info.commenttime = strtmp;
		}

		strtmp = mapdata1.get("prefer");
		if (strtmp != null) {
			info.favnum = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata1.get("picnum");
		if (strtmp != null) {
			info.picnum = StringUtils.String2Int(strtmp, 0);
		}
		String picstoken = mapdata1.get("pictoken");
		if (picstoken == null)
			picstoken = "";
		// 说话内容是图片
		String picformat = mapdata1.get("picformats");
		// Same construction as the feed: picnum 1, token "c_", format "gif", base "B/" and thumb
		// "T" give url "B/c/0.gif" and thumb "B/c/0.gif?T".
		if (picformat != null) {
			if (!TextUtils.isEmpty(picformat)) {
				String  picurl=picstoken.replace('_', '/');
				String []arrformat=StringUtils.split(picformat, ',');
				if(arrformat.length==info.picnum&&info.picnum>0){
					info.arrpics = new ArrayList<FeedPic>();
					for (int j = 0; j < info.picnum; j++) {
						FeedPic feedpic=new FeedPic();
						StringBuilder builder=new StringBuilder();
						builder.append(picurl_base);
						builder.append(picurl);
						builder.append(j);
						builder.append(".");
						builder.append(arrformat[j]);
						feedpic.url=builder.toString();
						
						builder.append("?");
						builder.append(thumb);
						feedpic.thumb=builder.toString();
						
						info.arrpics.add(feedpic);
					}
				}
			}
		}

		// The reply here reads uid, user and content but no id. An unparseable reply just ends the
		// method, since nothing follows it.
		strtmp = mapdata1.get("reply");
		if (strtmp != null) {
			Map<String, String> mapReply = JsonUtils.jsonToMap(strtmp);
			if (mapReply == null) {
				return;
			}

			strtmp = mapReply.get("uid");
			if (strtmp != null) {
				info.replyuid = StringUtils.String2Int(strtmp, 0);
			}

			strtmp = mapReply.get("user");
			if (strtmp != null) {
				info.replyusername = strtmp;
			}

			strtmp = mapReply.get("content");
			if (strtmp != null) {
				info.replycontent = strtmp;
			}
		}

	}

	// 解析消息页面
	public static MessageResponse parseMessageJson(String data) {
		MessageResponse result = new MessageResponse();

		Map<String, String> mapdata = JsonUtils.jsonToMap(data);
		if (mapdata == null) {
			return result;
		}

		String success = mapdata.get("success");
		String resultdata = mapdata.get("result");
		if (success == null || !success.equals("ok")) {
			return result;
		}

		Map<String, String> mapdata1 = JsonUtils.jsonToMap(resultdata);
		if (mapdata1 == null) {
			return result;
		}

		// bover is true for any nonzero parsed over, with 1 as String2Int's second argument. No
		// page count is read for messages.
		result.bover = StringUtils.String2Int(mapdata1.get("over"), 1) != 0 ? true
				: false;

		String strlist = mapdata1.get("list");

		if (strlist != null) {
			result.msglist = parseMessageList(strlist);
		}

		return result;
	}

	/**
	 * Each message is a wrapper around a comment: type, msgid and cid come from the wrapper, and
	 * data holds the comment map.
	 */
	private static ArrayList<MessageInfo> parseMessageList(String strdata) {
		ArrayList<String> list = JsonUtils.jsonToList(strdata);
		ArrayList<MessageInfo> reslist = new ArrayList<MessageInfo>();
		if (list == null) {
			return reslist;
		}

		for (int i = 0; i < list.size(); i++) {
			Map<String, String> mapdata = JsonUtils.jsonToMap(list.get(i));
			if (mapdata == null) {
				continue;
			}
			CommentInfo info = new CommentInfo();

			int type = -1;
			String strTyoe = mapdata.get("type");
			if (strTyoe != null) {
				type = StringUtils.String2Int(strTyoe, 0);
			}
			String strdata1 = "";
			String temp = mapdata.get("data");
			if (temp != null) {
				strdata1 = temp;
			}

			// A missing type or empty data skips the entry, and after that only types 0, 1 and 2
			// are kept.
			if (type == -1 || TextUtils.isEmpty(strdata1)) {
				continue;
			}

			// 评论
			if (type != 2 && type != 1 && type != 0) {
				continue;
			}
			info.type = type;
			// msgid and cid are set before parseOneCommentInfo. It sets cid again when the inner
			// map has one, so the inner value wins.
			temp = mapdata.get("msgid");
			if (temp != null) {
				info.msgid = StringUtils.String2Int(temp, 0);
			}
			temp = mapdata.get("cid");
			if (temp != null) {
				info.cid = StringUtils.String2Int(temp, 0);
			}
			// An unparseable data string discards the partly filled info without adding it.
			Map<String, String> mapdata1 = JsonUtils.jsonToMap(strdata1);
			if (mapdata1 == null) {
				continue;
			}

			parseOneCommentInfo(mapdata1, info);
			reslist.add(info);
		}

		return reslist;
	}

	// 音乐列表
	public static MusicResponse parseMusicJson(String data) {
		MusicResponse response = new MusicResponse();

		Map<String, String> mapdata = JsonUtils.jsonToMap(data);
		if (mapdata == null) {
			return response;
		}

		String success = mapdata.get("success");
		String result = mapdata.get("result");
		if (success == null || !success.equals("ok")) {
			return response;
		}

		Map<String, String> mapdata1 = JsonUtils.jsonToMap(result);
		if (mapdata1 == null) {
			return response;
		}
		response.iTotalPage = StringUtils.String2Int(mapdata1.get("pages"), 1);
		String strlist = mapdata1.get("list");

		if (strlist != null) {
			response.videoList = parseMusicList(strlist);
		}

		return response;
	}

	private static ArrayList<MusicItem> parseMusicList(String strdata) {
		ArrayList<String> list = JsonUtils.jsonToList(strdata);
		ArrayList<MusicItem> reslist = new ArrayList<MusicItem>();
		if (list == null) {
			return reslist;
		}

		for (int i = 0; i < list.size(); i++) {
			Map<String, String> mapdata = JsonUtils.jsonToMap(list.get(i));
			if (mapdata == null) {
				continue;
			}
			MusicItem base = new MusicItem();
			parseOneMusicInfo(mapdata, base);
			reslist.add(base);
		}

		return reslist;
	}

	/**
	 * Follows parseOneAnimInfo, but tw and th go straight to width and height, and dur goes to
	 * duration.
	 */
	public static void parseOneMusicInfo(Map<String, String> mapdata,
			MusicItem base) {
		String strtmp = mapdata.get("id");
		if (strtmp != null) {
			base.id = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("artist");
		if (strtmp != null) {
			base.artist = strtmp;
		}

		strtmp = mapdata.get("title");
		if (strtmp != null) {
			base.name = strtmp;
		}

		strtmp = mapdata.get("uid");
		if (strtmp != null) {
			base.uid = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("uname");
		if (strtmp != null) {
			base.uname = strtmp;
		}

		strtmp = mapdata.get("upic");
		if (strtmp != null) {
			base.upic = strtmp;
		}

		strtmp = mapdata.get("thumb");
		if (strtmp != null) {
			base.thumb = strtmp;
			base.thumb = CdnCheckMgr.getInstance().reseturlcdn(base.thumb);
		}

		strtmp = mapdata.get("url");
		if (strtmp != null) {
			base.url = strtmp;
			base.thumb = CdnCheckMgr.getInstance().reseturlcdn(base.thumb);
		}

		strtmp = mapdata.get("des");
		if (strtmp != null) {
			base.description = strtmp;
		}

		strtmp = mapdata.get("pubtime");
		if (strtmp != null) {
			base.pubtime = strtmp;
		}

		strtmp = mapdata.get("tw");
		if (strtmp != null) {
			base.width = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("th");
		if (strtmp != null) {
			base.height = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("dur");
		if (strtmp != null) {
			base.duration = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("prefer");
		if (strtmp != null) {
			base.prefer = StringUtils.String2Int(strtmp, 0);
		}
		strtmp = mapdata.get("commentnum");
		if (strtmp != null) {
			base.commentnum = StringUtils.String2Int(strtmp, 0);
		}

		// Any "new" key sets bnew, whatever its value, even "0"; absence leaves bnew unchanged.
		strtmp = mapdata.get("new");
		if (strtmp != null) {
			base.bnew = true;
		}

	}

	// 攻略列表
	public static TapTapResponse parseTapJson(String data) {
		TapTapResponse response = new TapTapResponse();

		Map<String, String> mapdata = JsonUtils.jsonToMap(data);
		if (mapdata == null) {
			return response;
		}

		String success = mapdata.get("success");
		String result = mapdata.get("result");
		if (success == null || !success.equals("ok")) {
			return response;
		}

		Map<String, String> mapdata1 = JsonUtils.jsonToMap(result);
		if (mapdata1 == null) {
			return response;
		}
		// The guide list is stored in the response's videoList field, with 1 as the pages
		// fallback.
		response.iTotalPage = StringUtils.String2Int(mapdata1.get("pages"), 1);
		String strlist = mapdata1.get("list");

		if (strlist != null) {
			response.videoList = parseTapList(strlist);
		}

		return response;
	}

	private static ArrayList<TaptapItem> parseTapList(String strdata) {
		ArrayList<String> list = JsonUtils.jsonToList(strdata);
		ArrayList<TaptapItem> reslist = new ArrayList<TaptapItem>();
		if (list == null) {
			return reslist;
		}

		for (int i = 0; i < list.size(); i++) {
			Map<String, String> mapdata = JsonUtils.jsonToMap(list.get(i));
			if (mapdata == null) {
				continue;
			}
			TaptapItem base = new TaptapItem();
			parseOneTapInfo(mapdata, base);
			reslist.add(base);
		}

		return reslist;
	}

	public static void parseOneTapInfo(Map<String, String> mapdata,
			TaptapItem base) {
		String strtmp = mapdata.get("id");
		if (strtmp != null) {
			base.id = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("uid");
		if (strtmp != null) {
			base.uid = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("uname");
		if (strtmp != null) {
			base.uname = strtmp;
		}

		strtmp = mapdata.get("upic");
		if (strtmp != null) {
			base.upic = strtmp;
		}

		strtmp = mapdata.get("tags");
		if (strtmp != null) {
			base.tag = strtmp;
		}

		strtmp = mapdata.get("thumb");
		if (strtmp != null) {
			base.thumb = strtmp;
			base.thumb = CdnCheckMgr.getInstance().reseturlcdn(base.thumb);
		}

		strtmp = mapdata.get("des");
		if (strtmp != null) {
			base.des = strtmp;
		}

		strtmp = mapdata.get("title");
		if (strtmp != null) {
			base.title = strtmp;
		}

		strtmp = mapdata.get("pubtime");
		if (strtmp != null) {
			base.pubtime = strtmp;
		}

		strtmp = mapdata.get("tw");
		if (strtmp != null) {
			base.tw = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("th");
		if (strtmp != null) {
			base.th = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("prefer");
		if (strtmp != null) {
			base.prefer = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("tapnum");
		if (strtmp != null) {
			base.tapnum = StringUtils.String2Int(strtmp, 0);
		}

		// The presence rule for "new" in music applies to "hot": any value sets it.
		strtmp = mapdata.get("hot");
		if (strtmp != null) {
			base.hot = true;
		}
		
		strtmp = mapdata.get("pnum");
		if (strtmp != null) {
			base.partnum = StringUtils.String2Int(strtmp, 0);
		}
	}
	
	/**
	 * Fills one guide part in place with counts, roles and text lines. It returns without change
	 * on any envelope failure.
	 */
	public static void parseTapPartJson(String data,TapPartItem base){
		Map<String, String> mapdata = JsonUtils.jsonToMap(data);
		if (mapdata == null) {
			return;
		}

		String success = mapdata.get("success");
		String result = mapdata.get("result");
		if (success == null || !success.equals("ok")) {
			return;
		}
		Map<String, String> mapdata1 = JsonUtils.jsonToMap(result);
		if (mapdata1 == null) {
			return;
		}
		
		String strtmp=mapdata1.get("total");
		if (strtmp != null) {
			// textnum starts from total, with 1 as String2Int's second argument, and the list
			// handling below may overwrite it.
			base.textnum = StringUtils.String2Int(strtmp, 1);
		}
		
		strtmp=mapdata1.get("part");
		if (strtmp != null) {
			base.partindex = StringUtils.String2Int(strtmp, 0);
		}
		
		strtmp=mapdata1.get("pid");
		if (strtmp != null) {
			base.id = StringUtils.String2Int(strtmp, 0);
		}
		
		strtmp = mapdata1.get("cnum");
		if (strtmp != null) {
			base.commentnum = StringUtils.String2Int(strtmp, 0);
		}
		
		strtmp=mapdata1.get("role");
		// TextUtils.isEmpty covers both a null and an empty role string. rolearr is replaced with
		// a new list whenever roles arrive, so roles do not accumulate across calls.
		if(!TextUtils.isEmpty(strtmp)){
			ArrayList<String> arr=JsonUtils.jsonToList(strtmp);
			if(arr!=null&&arr.size()>0){
				base.rolearr=new ArrayList<RoleItem>();
				for (int i = 0; i < arr.size(); i++) {
					String str=arr.get(i);
					Map<String, String> map1=JsonUtils.jsonToMap(str);
					if(map1==null)
						continue;
					RoleItem item=new RoleItem();
					String id=map1.get("id");
					if(id!=null){
						item.id=StringUtils.String2Int(id, 0);
					}
					id=map1.get("name");
					if(id!=null){
						item.name=id;
					}
					id=map1.get("thumb");
					if(id!=null){
						item.faceurl = id;
					}
					id=map1.get("token");
					if(id!=null){
						item.ossToken=id;
					}
					base.rolearr.add(item);
				}
				
			}
		}
		
		strtmp=mapdata1.get("list");
		if(strtmp!=null){
			ArrayList<String> arr=JsonUtils.jsonToList(strtmp);
			if(arr!=null){
				// textarr is created only once and then appended to, so repeated calls on the same
				// part collect text lines page after page.
				if (base.textarr == null) {
					base.textarr = new ArrayList<TextItem>();
				}
				// An empty page sets textnum to the number of lines collected so far. For example,
				// 40 lines from earlier calls against a total of 100 makes textnum 40.
				if(arr.size()==0){
					base.textnum=base.textarr.size();
				}
                for (int i = 0; i < arr.size(); i++) {
					String str=arr.get(i);
					Map<String, String> map1=JsonUtils.jsonToMap(str);
					if(map1==null)
						continue;
					TextItem item=new TextItem();
					// Each text line carries an integer "r" stored as roleid and the text under
					// "t".
					String rid=map1.get("r");
					if(rid!=null){
						item.roleid=StringUtils.String2Int(rid, 0);
					}
					rid=map1.get("t");
					if(rid!=null){
						item.text=rid;
					}
					base.textarr.add(item);
				}
				
			}
		}
		
	}
	
	/**
	 * Unlike the other envelopes, list sits at the top level next to success, not inside result.
	 * The returned list is empty on any failure, never null.
	 */
	public static ArrayList<TapPartItem> parseTapPartID(String data){
		ArrayList<TapPartItem> partarr=new ArrayList<TapPartItem>();
		Map<String, String> map=JsonUtils.jsonToMap(data);
		if(map==null)
			return partarr;
		String success = map.get("success");
		if (success == null || !success.equals("ok")) {
			return partarr;
		}
		
		String listdata=map.get("list");
		if(listdata!=null){
			ArrayList<String> list=JsonUtils.jsonToList(listdata);
			if(list!=null){
				for (int i = 0; i < list.size(); i++) {
					// map and listdata are reused as loop variables once the top-level values have
					// been read.
					map=JsonUtils.jsonToMap(list.get(i));
					if(map==null)
						continue;
					TapPartItem item=new TapPartItem();
					 listdata=map.get("id");
					if(listdata!=null){
						item.id=StringUtils.String2Int(listdata, 0);
					}
					listdata=map.get("part");
					if(listdata!=null){
						item.partindex = StringUtils.String2Int(listdata, 0);
					}
					partarr.add(item);
				}
			}
		}
		
		
		return partarr;
	}

	// 动画连载列表
	public static AnimlistResponse parseAnimListJson(String data) {
		AnimlistResponse response = new AnimlistResponse();

		Map<String, String> mapdata = JsonUtils.jsonToMap(data);
		if (mapdata == null) {
			return response;
		}

		String success = mapdata.get("success");
		String result = mapdata.get("result");
		if (success == null || !success.equals("ok")) {
			return response;
		}

		Map<String, String> mapdata1 = JsonUtils.jsonToMap(result);
		if (mapdata1 == null) {
			return response;
		}
		// Same envelope path as parseAnimJson; iTotalNum is set only when total is present.
		response.iTotalPage = StringUtils.String2Int(mapdata1.get("pages"), 1);
		String strtmp = mapdata1.get("total");
		if (strtmp != null) {
			response.iTotalNum = StringUtils.String2Int(strtmp, 0);
		}

		String strlist = mapdata1.get("list");

		if (strlist != null) {
			response.videoList = parseAnimListItem(strlist);
		}

		return response;
	}

	private static ArrayList<AnimListItem> parseAnimListItem(String strdata) {
		ArrayList<String> list = JsonUtils.jsonToList(strdata);
		ArrayList<AnimListItem> reslist = new ArrayList<AnimListItem>();
		if (list == null) {
			return reslist;
		}

		for (int i = 0; i < list.size(); i++) {
			Map<String, String> mapdata = JsonUtils.jsonToMap(list.get(i));
			if (mapdata == null) {
				continue;
			}
			AnimListItem base = new AnimListItem();
			parseOneAnimListInfo(mapdata, base);
			reslist.add(base);
		}

		return reslist;
	}

	/**
	 * Series entries use tx and ty for the thumbnail size. prefer is read twice from the same key,
	 * so the second read gives the same value.
	 */
	public static void parseOneAnimListInfo(Map<String, String> mapdata,
			AnimListItem base) {
		String strtmp = mapdata.get("id");
		if (strtmp != null) {
			base.id = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("uid");
		if (strtmp != null) {
			base.uid = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("prefer");
		if (strtmp != null) {
			base.prefer = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("uname");
		if (strtmp != null) {
			base.uname = strtmp;
		}

		strtmp = mapdata.get("thumb");
		if (strtmp != null) {
			base.thumb = strtmp;
			base.thumb = CdnCheckMgr.getInstance().reseturlcdn(base.thumb);
		}

		strtmp = mapdata.get("title");
		if (strtmp != null) {
			base.title = strtmp;
		}

		strtmp = mapdata.get("des");
		if (strtmp != null) {
			base.des = strtmp;
		}
		strtmp = mapdata.get("updatetime");
		if (strtmp != null) {
			base.updatetime = strtmp;
		}

		strtmp = mapdata.get("tx");
		if (strtmp != null) {
			base.tw = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("ty");
		if (strtmp != null) {
			base.th = StringUtils.String2Int(strtmp, 0);
		}
		strtmp = mapdata.get("listnum");
		if (strtmp != null) {
			base.listnum = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata.get("prefer");
		if (strtmp != null) {
			base.prefer = StringUtils.String2Int(strtmp, 0);
		}

	}

	/**
	 * Appends the episodes of one series to base.arranims. It returns true when the result has a
	 * list, even one that is not an array, and false on envelope failure or a missing list.
	 */
	public static boolean parseAnimlistDetailJson(String data, AnimListItem base) {

		Map<String, String> mapdata = JsonUtils.jsonToMap(data);
		if (mapdata == null) {
			return false;
		}

		String success = mapdata.get("success");
		String result = mapdata.get("result");
		if (success == null || !success.equals("ok")) {
			return false;
		}

		Map<String, String> mapdata1 = JsonUtils.jsonToMap(result);
		if (mapdata1 == null) {
			return false;
		}
		int iTotalpage = StringUtils.String2Int(mapdata1.get("pages"), 1);
		String strlist = mapdata1.get("list");

		if (strlist != null) {
			ArrayList<String> list = JsonUtils.jsonToList(strlist);
			if (list == null)
				return true;
			// arranims is reused when present, so a second call appends, and numbering restarts at
			// 1 for each call.
			if (base.arranims == null)
				base.arranims = new ArrayList<VideoItem>();
			for (int i = 0; i < list.size(); i++) {
				mapdata1 = JsonUtils.jsonToMap(list.get(i));
				if (mapdata1 == null)
					continue;
				VideoItem oneItem = new VideoItem();
				// The description is built from the position and the series title, so index 0
				// gives number 1. The series thumb is copied before parseOneAnimInfo, which
				// replaces it only when the episode map has its own thumb.
				oneItem.description = "第" + (i + 1) + "集" + " " + base.title;
				base.arranims.add(oneItem);
				oneItem.thumb = base.thumb;
				parseOneAnimInfo(mapdata1, oneItem);
			}

			return true;

		}
		return false;

	}

	// 解析歌词内容
	public static LyricItem parseLyricItem(String data) {
		Map<String, String> mapdata = JsonUtils.jsonToMap(data);
		LyricItem base = new LyricItem();
		if (mapdata == null) {
			return base;
		}

		String success = mapdata.get("success");
		String result = mapdata.get("result");
		if (success == null || !success.equals("ok")) {
			return base;
		}
		// A missing result gives an empty LyricItem, while a result that is not an object gives
		// null below.
		if (result == null) {
			return base;
		}

		Map<String, String> mapdata1 = JsonUtils.jsonToMap(result);
		if (mapdata1 == null) {
			return null;
		}
		String strtmp = mapdata1.get("id");
		if (strtmp != null) {
			base.id = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata1.get("uid");
		if (strtmp != null) {
			base.uid = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata1.get("sid");
		if (strtmp != null) {
			base.sid = StringUtils.String2Int(strtmp, 0);
		}

		strtmp = mapdata1.get("uname");
		if (strtmp != null) {
			base.uname = strtmp;
		}

		strtmp = mapdata1.get("content");
		if (strtmp != null) {
			base.strcontent = strtmp;
		}

		return base;
	}
	
	
	/**
	 * Fills a chat message in place from one event map. client_name is read after
	 * from_client_name, so when both are present strname holds client_name.
	 */
	public static void parseOneChatMessage(String data,ChatMessageInfo base){
		Map<String, String> mapdata = JsonUtils.jsonToMap(data);
		if(mapdata==null)
			return ;
		
		String strtmp = mapdata.get("type");
		if (strtmp != null) {
			base.strtype=strtmp;
		}
		strtmp = mapdata.get("content");
		if (strtmp != null) {
			base.strcontent=strtmp;
		}
		strtmp = mapdata.get("time");
		if (strtmp != null) {
			base.strtime=strtmp;
		}
		strtmp = mapdata.get("from_client_name");
		if (strtmp != null) {
			base.strname=strtmp;
		}
		strtmp = mapdata.get("from_client_id");
		if (strtmp != null) {
			base.strclientid=strtmp;
		}
		
		strtmp = mapdata.get("client_name");
		if (strtmp != null) {
			base.strname=strtmp;
		}
		
		strtmp = mapdata.get("client_list");
		if(strtmp!=null){
			List<String> list=JsonUtils.jsonToList(strtmp);
			if(list!=null){
				for (int i = 0; i < list.size(); i++) {
					String str =list.get(i);
					List<String> listInfo=JsonUtils.jsonToList(str);
					// Each client_list entry is itself a JSON array that must have exactly four
					// items: client id, name, numeric id and picture. Other sizes are skipped, and
					// arrusers is created on the first valid entry and then appended to.
					if(listInfo!=null&&listInfo.size()==4){
						if(base.arrusers==null){
							base.arrusers=new ArrayList<UserItem>();
						}
						UserItem item=new UserItem();
						item.chatclientid=listInfo.get(0);
						item.name=listInfo.get(1);
						item.id=StringUtils.String2Int(listInfo.get(2), 0);
						item.upic=listInfo.get(3);
						base.arrusers.add(item);
					}
				}
				
			}
		}
		
	}
	
	
	public static ArrayList<ChatMessageInfo> parseChatMessageList(String json){
		ArrayList<String> list = JsonUtils.jsonToList(json);
		ArrayList<ChatMessageInfo> reslist = new ArrayList<ChatMessageInfo>();
		if (list == null) {
			return reslist;
		}
		
		// Every array element produces a ChatMessageInfo. One that is not an object stays empty,
		// because parseOneChatMessage returns early.
		for (int i = 0; i < list.size(); i++) {
			String str=list.get(i);
			ChatMessageInfo base = new ChatMessageInfo();
			parseOneChatMessage(str, base);
			reslist.add(base);
		}
		
		
		return reslist;
	}
	
	
	// 电视频道列表
    public static TvLibResponse parseTVJson(String data){
        TvLibResponse response=new TvLibResponse();

        Map<String,String> mapdata=JsonUtils.jsonToMap(data);
        if(mapdata==null){
        	return response;
        }

        String success=mapdata.get("success");
        String result=mapdata.get("result");
        if(success==null||!success.equals("ok")){
        	return response;
        }

        Map<String,String> mapdata1=JsonUtils.jsonToMap(result);
        if(mapdata1==null){
        	return response;
        }
        // Same envelope path as the animation list: pages uses 1 as the fallback, and total is
        // read only when present.
        response.iTotalPage=StringUtils.String2Int(mapdata1.get("pages"),1);
        String strtmp=mapdata1.get("total");
        if(strtmp!=null){
        	response.iTotalNum=StringUtils.String2Int(strtmp, 0);
        }

        String strlist=mapdata1.get("list");

        if(strlist!=null){
        	response.dataList=parseTVList(strlist);
        }
        
        return response;
    }
    
    
    private static ArrayList<TvItem> parseTVList(String strdata){
        ArrayList<String> list=JsonUtils.jsonToList(strdata);
        ArrayList<TvItem> reslist=new ArrayList<TvItem>();
        if(list==null){
            return reslist;
        }

        for(int i=0;i<list.size();i++){
            Map<String,String> mapdata=JsonUtils.jsonToMap(list.get(i));
            if(mapdata==null){
                continue;
            }
            TvItem base=new TvItem();
            parseOneTVInfo(mapdata, base);
            reslist.add(base);
        }

        return reslist;
    }
    
    /**
     * Copies channel fields as sent, except thumb, which goes through reseturlcdn.
     */
    public static void parseOneTVInfo(Map<String,String> mapdata,TvItem base){
    	String strtmp=mapdata.get("id");
		if(strtmp!=null){
			base.id=StringUtils.String2Int(strtmp, 0);
		}
		
		strtmp=mapdata.get("uid");
		if(strtmp!=null){
			base.uid=StringUtils.String2Int(strtmp, 0);
		}
		
		strtmp=mapdata.get("des");
		if(strtmp!=null){
			base.des=strtmp;
		}
		
		strtmp=mapdata.get("uname");
		if(strtmp!=null){
			base.uname=strtmp;
		}
		
		strtmp=mapdata.get("upic");
		if(strtmp!=null){
			base.upic=strtmp;
		}
		strtmp=mapdata.get("title");
		if(strtmp!=null){
			base.title=strtmp;
		}
		
		strtmp=mapdata.get("rank");
		if(strtmp!=null){
			base.rank=StringUtils.String2Int(strtmp, 0);
		}
		
		strtmp=mapdata.get("thumb");
		if(strtmp!=null){
			base.thumb=strtmp;
			base.thumb = CdnCheckMgr.getInstance().reseturlcdn(base.thumb);
		}
		
    }
    
    
public static TvVideoResponse parseTVDataJson(String data){
        
    	TvVideoResponse response=new TvVideoResponse();
		
		Map<String, String> mapdata=JsonUtils.jsonToMap(data);
		if(mapdata==null){
			return response;
		}
				
		String success=mapdata.get("success");
		String result=mapdata.get("result");
				
		if(success==null||!success.equals("ok")){
			return response;
		}
						
		Map<String, String> mapdata1=JsonUtils.jsonToMap(result);
		if(mapdata1==null){
	        return response;
	    }
		// Unlike the other list parsers, iTotalPage is assigned only when pages is present.
		String str=mapdata1.get("pages");
		if(str!=null){
			response.iTotalPage=StringUtils.String2Int(str, 1);
		}
		String strlist = mapdata1.get("list");
		if(strlist!=null){
			response.dataList=parseTVDataList(strlist);
		}
		
					
		return response;
   }
    
    private static ArrayList<TvData> parseTVDataList(String strdata){
        ArrayList<String> list=JsonUtils.jsonToList(strdata);
        ArrayList<TvData> reslist=new ArrayList<TvData>();
        if(list==null){
            return reslist;
        }

        for(int i=0;i<list.size();i++){
            Map<String,String> mapdata=JsonUtils.jsonToMap(list.get(i));
            if(mapdata==null){
                continue;
            }
            TvData base=new TvData();
            parseOneTVData(mapdata, base);
            reslist.add(base);
        }

        return reslist;
    }
    
    /**
     * dur and stat are parsed as integers, and url and des are kept as sent.
     */
    public static void parseOneTVData(Map<String,String> mapdata,TvData base){
    	String strtmp=mapdata.get("id");
		if(strtmp!=null){
			base.id=StringUtils.String2Int(strtmp, 0);
		}
		
		strtmp=mapdata.get("des");
		if(strtmp!=null){
			base.des=strtmp;
		}
		
		strtmp=mapdata.get("url");
		if(strtmp!=null){
			base.url=strtmp;
		}
		strtmp=mapdata.get("dur");
		if(strtmp!=null){
			base.dur=StringUtils.String2Int(strtmp, 0);
		}
		
		strtmp=mapdata.get("stat");
		if(strtmp!=null){
			base.stat=StringUtils.String2Int(strtmp, 0);
		}
		
		
    }
    
    /**
     * Reads client_list from a top-level map with no success envelope. It uses the same four-item
     * entry format as parseOneChatMessage and returns a new list that is empty on any failure.
     */
    public static ArrayList<UserItem> parseTvClientList(String json){
    	ArrayList<UserItem> reslist=new ArrayList<UserItem>();
    	
    	Map<String, String> map=JsonUtils.jsonToMap(json);
    	if(map==null)
    		return reslist;
    	
    	String strtmp = map.get("client_list");
		if(strtmp!=null){
			List<String> list=JsonUtils.jsonToList(strtmp);
			if(list!=null){
				for (int i = 0; i < list.size(); i++) {
					String str =list.get(i);
					List<String> listInfo=JsonUtils.jsonToList(str);
					if(listInfo!=null&&listInfo.size()==4){
						UserItem item=new UserItem();
						item.chatclientid=listInfo.get(0);
						item.name=listInfo.get(1);
						item.id=StringUtils.String2Int(listInfo.get(2), 0);
						item.upic=listInfo.get(3);
						reslist.add(item);
					}
				}
				
			}
		}
    	
    	return reslist;
    }
    	
}
