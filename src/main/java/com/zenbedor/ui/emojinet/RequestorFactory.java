/*
 * Builds a RequestDispatcher for a RequestType. The switch picks the matching Request subclass,
 * constructs it from the para string, and wraps it together with the caller's delegate. Callers
 * then drive paging through the dispatcher and call destroyDispather to stop receiving results.
 * The static cache helpers clear or measure a set of directories that includes GaoINet's response
 * directory 4. cleanCache also recreates each directory after deleting it.
 */
package com.zenbedor.ui.emojinet;

import com.zenbedor.base.cache.CacheMgr;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.ui.emojinet.base.urlrequest.AnimCommentRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.AnimListRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.AnimRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.AnimSearchRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.AnimTagRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.ComicCommentRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.ComicInfoRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.ComicLibRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.ComicSearchRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.ComicUpdateRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.FansRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.FeedCommentRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.FeedlibRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.FollowsRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.MessageRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.MusicCommentRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.MusicLibRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.MusicLyricRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.MusicSearchRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.MyCommentRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.NovelLibRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.NovelSearchRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.PicChannelRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.PicCommentRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.PicLibRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.PicSearchRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.Request;
import com.zenbedor.ui.emojinet.base.urlrequest.SearchTipRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.TapCommentRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.TvVideoRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.TvlibRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.UserPicRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.VideoRelativeRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.VideoRequest;
import com.zenbedor.ui.emojinet.base.urlrequest.VipRankRequest;
import com.zenbedor.ui.taptap.mod.request.TapInfoRequest;
import com.zenbedor.ui.taptap.mod.request.TapLibRequest;
import com.zenbedor.ui.taptap.mod.request.TapPartLibRequest;
import com.zenbedor.ui.taptap.mod.request.TapPartRequest;

import java.io.Serializable;

public class RequestorFactory {

	/**
	 * RequestPara stores values of this enum. Java serializes enum constants by name, so renaming
	 * a constant stops stored RequestPara objects from being read back, while reordering constants
	 * does not.
	 */
	public enum RequestType {
		TYPE_NULL,
		COMIC_LIB, 			//	动漫首屏列表
		COMIC_INFO, 			//	动漫详细信息
		COMIC_SEARCH,		//	动漫搜索
		PIC_SEARCH, 			//	壁纸搜索
		PIC_LIB,			    //	壁纸列表
		PIC_CHANNEL_LIB,	    //	壁纸 Channel
		YOUKU_VIDEO,		    //	Youku动漫视频列表
		YOUKU_VIDEO_RELATIVE,//	Youku相关视频
		COMIC_COMMENT,		//	动漫评论
		PIC_COMMENT,		//  图片评论
		ANIM_VIDEO,		    //  动漫视频
		COMIC_UPDATE,		//  漫画更新
		USER_PIC,			//  用户自定义图片
		SEARCH_TIP,		    //  搜索提示词
		NOVEL_LIB,			//  小说首屏
		NOVEL_SEARCH,		//  小说搜索
		ANIM_COMMENT,		//  动漫评论
		MUSIC_COMMENT,		//  音乐评论
		MESSAGE_REMIND,	//  消息提醒
		FANS_USER,			//  粉丝
		FOLLOW_USER,		//  关注
		FEED_LIB,		//  自娱乐/投稿
		FEED_COMMENT,
		FEED_FOLLOW,		//  关注的用户发的自娱乐
		MY_COMMENT, 		//	我的评论
		VIP_RANK, 		//	综合排行
		FEED_PARENT, //	动态详情
		ANIM_TAG, //	动画影视tag
		ANIM_SEARCH, //	动画影视搜索
		MUSIC_SEARCH, //	音乐搜索
		MUSIC_LIB,//	音乐首页
		TAPTAP_LIB, //	tap列表
		TAPTAP_INFO, //	tap详情
		TAPPART_COMMENT, //	tap段评
		TAPPART_INFO, //	tap段详情
		TAPTAP_PART, //	tap段库
		ANIM_LIST, //	动画影视列表
		MUSIC_LYRIC, //	音乐歌词
		TV_LIB, //	tv频道
		TV_VIDEO; //	tv频道视频
	}
	
	/**
	 * The fixed serialVersionUID keeps previously written instances readable after compatible
	 * field changes.
	 */
	public static class RequestPara implements Serializable {
		private static final long serialVersionUID = 1L;

		public RequestType ntype;
		public String strPara;
		public int npage;
		public int ntotalpage;
		
	}

	/**
	 * Returns null only for TYPE_NULL. Every other type yields a new dispatcher owning a new
	 * GaoINet, with caching enabled until a refresh adjusts it. A null type throws
	 * NullPointerException at the switch.
	 */
	public static RequestDispatcher createRequest(
			RequestType type, String para, GaoINet.Delegate delegate) {
		Request request = null;
		switch(type) {
		case TYPE_NULL:
			return null;
		case COMIC_LIB:
			request = new ComicLibRequest(para);
			break;
		case COMIC_SEARCH:
			request = new ComicSearchRequest(para);
			break;
		case COMIC_INFO:
			request = new ComicInfoRequest(para);
			break;
		case YOUKU_VIDEO:
			request = new VideoRequest(para);
			break;
		case YOUKU_VIDEO_RELATIVE:
			request = new VideoRelativeRequest(para);
			break;
		case PIC_LIB:
			request = new PicLibRequest(para);
			break;
		case PIC_CHANNEL_LIB:
			// PIC_CHANNEL_LIB, SEARCH_TIP, NOVEL_LIB, ANIM_TAG and ANIM_LIST build requests
			// without arguments, so para is ignored for them.
			request = new PicChannelRequest();
			break;
		case PIC_SEARCH:
			request = new PicSearchRequest(para);
			break;
		case NOVEL_SEARCH:
			request = new NovelSearchRequest(para);
			break;
		case COMIC_COMMENT:
			request = new ComicCommentRequest(para);
			break;
		case ANIM_VIDEO:
			request = new AnimRequest(para);
			break;
		case COMIC_UPDATE:
			request = new ComicUpdateRequest(para);
			break;
		case USER_PIC:
			request = new UserPicRequest(para);
			break;
		case SEARCH_TIP:
			request = new SearchTipRequest();
			break;
		case NOVEL_LIB:
			request = new NovelLibRequest();
			break;
		case PIC_COMMENT:
			request = new PicCommentRequest(para);
			break;
		case ANIM_COMMENT:
			request = new AnimCommentRequest(para);
			break;
		case MUSIC_COMMENT:
			request = new MusicCommentRequest(para);
			break;
		case FANS_USER:
			request = new FansRequest(para);
			break;
		case FOLLOW_USER:
			request = new FollowsRequest(para);
			break;
		case FEED_LIB:
			request = new FeedlibRequest(para);
			break;
		case FEED_COMMENT:
			request = new FeedCommentRequest(para);
			break;
		case MESSAGE_REMIND:
			request = new MessageRequest(para);
			break;
		case MY_COMMENT:
			request = new MyCommentRequest(para);
			break;
		case VIP_RANK:
			request = new VipRankRequest(para);
			break;
		case ANIM_TAG:
			request = new AnimTagRequest();
			break;
		case ANIM_SEARCH:
			request = new AnimSearchRequest(para);
			break;
		case MUSIC_SEARCH:
			request = new MusicSearchRequest(para);
			break;
		case MUSIC_LIB:
			request = new MusicLibRequest(para);
			break;
		case TAPTAP_LIB:
			request = new TapLibRequest(para);
			break;
		case TAPTAP_INFO:
			request = new TapInfoRequest(para);
			break;
		case TAPPART_INFO:
			request = new TapPartRequest(para);
			break;
		case TAPPART_COMMENT:
			request = new TapCommentRequest(para);
			break;
		case TAPTAP_PART:
			request = new TapPartLibRequest(para);
			break;
		case ANIM_LIST:
			request = new AnimListRequest();
			break;
			case MUSIC_LYRIC:
				request = new MusicLyricRequest(para);
				break;
			case TV_LIB:
				request = new TvlibRequest(para);
				break;
			case TV_VIDEO:
				request = new TvVideoRequest(para);
				break;
		// FEED_FOLLOW and FEED_PARENT have no case and reach this branch. After the debug
		// assertion, a ComicLibRequest is built from para, so a dispatcher is still returned.
		default:
			KwDebug.classicAssert(false);
			request = new ComicLibRequest(para);
			break;
		}
		// The delegate passed here receives every response until destroyDispather or setDelegate
		// replaces it.
		return new RequestDispatcher(request, delegate);
	}

	/**
	 * Only detaches the delegate. A request already in flight still completes, resets the busy
	 * flag and updates the Request, but its text is no longer forwarded to anyone.
	 */
	public static void destroyDispather(RequestDispatcher dispather) {
		dispather.setDelegate(null);
	}
	/**
	 * Calls CacheMgr.cleanCategory with null. It then deletes and recreates directories 17, 4, 10,
	 * 21 and 23, so each directory exists again, empty, for later writes. Directory 4 holds
	 * GaoINet's cached responses, so clearing it forces the next requests to hit the network.
	 */
	public static void cleanCache(){
		CacheMgr.getInstance().cleanCategory(null);
		String imageDir = KwDirs.getDir(17);
		KwFileUtils.deleteFile(imageDir);
		KwFileUtils.mkdir(imageDir);
		String httpDir = KwDirs.getDir(4);
		KwFileUtils.deleteFile(httpDir);
		KwFileUtils.mkdir(httpDir);
		String commentDir = KwDirs.getDir(10);
		KwFileUtils.deleteFile(commentDir);
		KwFileUtils.mkdir(commentDir);
		String feedDir = KwDirs.getDir(21);
		KwFileUtils.deleteFile(feedDir);
		KwFileUtils.mkdir(feedDir);
		String tapTapDir=KwDirs.getDir(23);
		KwFileUtils.deleteFile(tapTapDir);
		KwFileUtils.mkdir(tapTapDir);
	}
	/**
	 * Sums getFileOrFilesSize over directories 17, 4, 10 and 20, passing 3 unchanged as the second
	 * argument, so the result is in whatever unit that call returns for 3. This set differs from
	 * cleanCache, which clears 21 and 23 but not 20.
	 */
	public static double getCacheSize(){
		double size=0;
		String imageDir = KwDirs.getDir(17);
		size+=KwFileUtils.getFileOrFilesSize(imageDir, 3);
		String httpDir = KwDirs.getDir(4);
		size+=KwFileUtils.getFileOrFilesSize(httpDir, 3);
		String commentDir = KwDirs.getDir(10);
		size+=KwFileUtils.getFileOrFilesSize(commentDir, 3);
		String otherDir = KwDirs.getDir(20);
		size+=KwFileUtils.getFileOrFilesSize(otherDir, 3);
		return size;
	}
}
