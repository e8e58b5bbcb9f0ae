/*
 * Holds the string keys and section names for settings entries, plus a few fixed numeric limits,
 * as compile-time constants with no behavior. The KEY_ strings fit the key parameter of ConfMgr's
 * typed getters and setters, and an entry is found only by its exact string. Lookups match the
 * string value, not the constant's name, so a constant can be renamed freely but editing a value
 * points code at a different entry. Because these are compile-time constants, Java copies them
 * into calling classes, so changed values reach callers only when those are recompiled. Every
 * string value here differs from the others, so no two constants share one entry.
 */
package com.zenbedor.base.config;

public class ConfDef {
	/**
	 * A literal address, not a key; KEY_SERVER_IP further down is the key string, which is a
	 * separate thing.
	 */
	public final static String Default_Server_IP = "203.0.113.10";

	public final static String KEY_ACTIVETIME = "acttime";
	public final static String KEY_APP_USER_ID = "user_id";
	public final static String KEY_APP_DEVICE_ID = "device_id";
	public final static String KEY_APP_FORBIDTAG = "forbidtag";
	public final static String KEY_APP_USER_CLAIMED = "app_user_claimed";

	/**
	 * Not the same entry as KEY_STARTTIMES further down, whose value is starttimes; the two
	 * strings differ, so they are stored and read independently.
	 */
	public final static String KEY_APP_START_TIMES = "app_start_times";
	/**
	 * Differs from KEY_ANIM_TIP_TIMES (animtiptimes) only in underscores, which is enough to make
	 * them two separate entries.
	 */
	public final static String KEY_APP_ANIM_TIP_TIMES = "anim_tip_times";
	public final static String KEY_APP_SHARE_TIME = "app_share_times";
	public final static String KEY_APP_CLAIM_STORE_STAR_TIME = "app_claim_store_star_times";
	public final static String KEY_ADNEWUSER = "adnewuser";

	public final static String KEY_APP_ERROR_LOG_NUM = "error_log_num";
	public final static String KEY_APP_ERROR_LOG_LAST_TIME = "error_log_last_time";
	/**
	 * The key string is upper case, unlike most values here, and lookups depend on it exactly as
	 * written.
	 */
	public final static String KEY_APP_ERROR_LOG_LIMIT = "ERROR_LOG_COUNT";
	/**
	 * A long value, not a key; its type fits the long defVal parameter of ConfMgr.getLongValue.
	 */
	public final static long VAL_APP_ERROR_LOG_LIMIT = 30;

	// 程序安装的第一个版本
	public final static String KEY_APP_FIRST_INST_VER = "first_inst_ver";
	// 程序当前最新安装的版本
	public final static String KEY_APP_LATEST_INST_VER = "latest_inst_ver";

	/**
	 * Separate from KEY_APP_DEVICE_ID, whose value is device_id; the two strings name different
	 * entries.
	 */
	public final static String KEY_LOCAL_DEVICE_ID = "localdeviceid";
	public final static String KEY_SERVER_IP = "serverip";
	public final static String KEY_APP_CHECKVIPDATE = "checkvipdate";
	public final static String KEY_APP_VIPSTATUS = "vipstatus";
	public final static String KEY_APP_VIPDEADLINE = "vipdeadline";
	public static final String KEY_SHOWPRIVATEPOLICY = "showprivate";

	public final static String KEY_SERVER_UPDATE_FORCE = "server_update_force";
	public final static String KEY_SERVER_FORBID_SEARCH = "server_forbid_search";
	public final static String KEY_SERVER_MAX_SCAN_SIZE = "server_max_scan_size" ;
	public final static String KEY_SERVER_RECENT_VERSION = "server_recent_version";
	public final static String KEY_SERVER_COMIC_TAB = "server_comic_tab" ;
	public final static String KEY_SERVER_PIC_TAB = "server_pic_tab" ;
	public final static String KEY_UPDATEADDR = "server_updateaddr";
	/**
	 * The value is the bare word default, without the server_ prefix that KEY_SERVER_DEAULT_BAR on
	 * the next line carries, so the two never collide.
	 */
	public final static String KEY_DEAULT_BAR = "default";
	public final static String KEY_SERVER_DEAULT_BAR = "server_default_bar";

	public final static String KEY_UPDATEAPK = "updateapk";
	public final static String KEY_SERVER_TVCHATURL = "tvchaturl";
	public final static String KEY_SERVER_TVCHATPORT = "tvchatport";
	public final static String KEY_UPTVRIGHT = "uptvright" ;
	public final static String KEY_SERVER_WEIXIN = "server_weixin";

	public final static String KEY_SERVER_TAPWORDMIN = "server_tapwordmin";

	/**
	 * The value runs past what the constant name spells; code reads whatever the string says, so
	 * leave the value unchanged even when renaming the constant.
	 */
	public final static String KEY_SERVER_AUTO_GETUID="server_autogetuidyou";
	public final static String KEY_SERVER_COMMUNITY_TAB = "server_community_tab";
	public final static String KEY_SERVER_VIP_COMIC = "server_vip_comic";
	public final static String KEY_SERVER_ONCEUPANIM = "server_onceupanim";
	/**
	 * These three constants carry the KEY_SERVER_ prefix in their names, but their values have no
	 * server_ prefix; only the value matters for lookup.
	 */
	public final static String KEY_SERVER_DRAMAAD = "dramaad";
	public final static String KEY_SERVER_DRAMAADSTARTSEP = "dramaadstartsep";
	public final static String KEY_SERVER_DRAMAADSEP = "dramaadsep";
	public final static String KEY_SERVER_COMMENTLIMIT = "server_commentlimit";
	public final static String KEY_UPANIMTIME = "upanimtime";

	public final static String KEY_SERVER_FEED_LIMIT = "server_feed_limit";
	public final static String KEY_SERVER_UPLOADPIC_LIMIT = "server_uploadpicarr_limit";
	public final static String KEY_SERVER_UPLOADPIC_MAX = "server_uploadpic_max";
	public final static String KEY_SERVER_UPLOAD_MAX = "server_upload_max";
	public final static String KEY_SERVER_COMMENTPICSOCRE = "server_compicscore" ;
	public final static String KEY_SERVER_COMMENTPICDAY = "server_commentpicday" ;
	/**
	 * Like the drama keys above, the value drops the server_ prefix that the constant name
	 * suggests.
	 */
	public final static String KEY_SERVER_VIPCHANNEL = "vipchannel";
	public final static String KEY_SERVER_VIPCOMMENTPIC = "server_vipcommentpic";
	public final static String KEY_SERVER_VIPLOCALANIM = "server_viplocalanim";
	public final static String KEY_SERVER_DOWNPICFREE = "server_downpicfree";
	public final static String KEY_DOWN_COMIC = "downcomic";
	public final static String KEY_DOWN_DATE = "downdate";

	public final static String KEY_SERVER_HIDE_FUBA = "server_hide_fuba";

    public final static String KEY_SERVER_HOTFEED_DAY = "server_hotfeed_day";
	public final static String KEY_SERVER_SHOW_VIPRANK = "server_show_viprank" ;

	/**
	 * SEC_APP, SEC_READPART and SEC_LOG hold section names rather than keys; they fit the section
	 * parameter of ConfMgr methods, while KEY_ values fit the key parameter.
	 */
	public final static String SEC_APP = "appconfig" ;
	public final static String KEY_STARTTIMES = "starttimes";
	public final static String KEY_SHOWMORETIP = "showmoretip" ;
	public final static String KEY_MUSICTIP_TIMES = "musictiptimes";
	public final static String KEY_SHORTCOMIC_TIMES = "shortcomic_times" ;
	public final static String KEY_DANMSHOW = "danmushow" ;
	public final static String KEY_ANIM_DANMSHOW = "animdanmushow";
	public final static String KEY_PLAY_ANIM_BACKGROUND = "playanimbackgroud";
	public final static String KEY_TVCHATCOUNT = "tvchatcount";
	public final static String KEY_TVTASKOKCOUNT = "tvtaskokcount" ; 
	public final static String KEY_TVTASKOKDATE = "tvtaskokdate" ;
	public final static String KEY_TVLOOKTIME = "tvlooktime";
	public final static String KEY_ANIM_TIP_TIMES = "animtiptimes";
	public final static String KEY_MORE_ANIM_TIP_TIMES = "animmoretiptimes";
	public final static String KEY_MORE_ANIM_PARA = "animmorepara";	
	public final static String KEY_FIRST_ANIM = "firstanim";
	public final static String KEY_TAPTIP = "taptip" ;
	public final static String KEY_TAPSAVETMP = "tapsavetmp" ;
	public final static String KEY_APPTIP_TIMES = "apptiptimes";
	public final static String KEY_NOVEL_TIP = "noveltip";
	public final static String KEY_ANIM_HOT_COMMENT_SHOW = "showanimhotcomment";
	/**
	 * TVUPNEEDCHAT and TVUPNEEDTIME are int thresholds, not keys, so unlike the strings around
	 * them they cannot serve as a section or key name.
	 */
	public final static int TVUPNEEDCHAT = 10;
	public final static int TVUPNEEDTIME = 600;
	/**
	 * The value's spelling differs from the constant name; entries written under this text are
	 * found only by this text, so it must stay as is.
	 */
	public final static String KEY_TAGHISTORY = "taghistroy";
	public final static String KEY_TAGTEXT = "tagtext1";
	
	
	//圈子tab
	public final static String KEY_COMIC_TAB = "comic_tab";
	/**
	 * These tab keys lack the server_ prefix and are distinct from KEY_SERVER_COMIC_TAB,
	 * KEY_SERVER_PIC_TAB and KEY_SERVER_COMMUNITY_TAB above.
	 */
	public final static String KEY_PIC_TAB = "pic_tab";
	public final static String KEY_LIFE_TAB = "life_tab";
	public final static String KEY_MAIN_TAB = "maintab";
	public final static String KEY_COMMUNITY_TAB = "community_tab";

	// 试看延长的会员到期时间
	public final static String KEY_FREEVIP_DATE = "freevipdate" ;
	public final static String KEY_COMMENT_LIKE_ADD="commentlikeadd";
	public final static String KEY_RETURNTOPTIP="returntoptip";
	
	public final static String KEY_LAST_REWARDAD = "lastrewardad";
	
	//阅读部分
	public final static String SEC_READPART = "readpart";

	// 第一次发帖上传时间
	public final static String KEY_FIRST_POST_FEED_TIME = "FirstPostFeedTime";

	/**
	 * Unrelated in value to KEY_APP_FORBIDTAG (forbidtag); each names its own entry.
	 */
	public final static String KEY_FROB_IP = "forb_ip";

	/**
     * 第一次壁纸静音提示
	 */
	public final static String KEY_FIRST_WALLPARER_MUTE = "firstwallpapermute";
	/***
	 * 是否显示动态tab的提示
	 */
	public final static String KEY_FEED_POST_TIP = "feedposttip";

	public final static String KEY_RECENT_MSGID = "recent_msgid" ;
    /**
     * 	默认广告平台
     */
    public final static String KEY_AD_JSON = "ad_json";
	/**
	 * 版本
	 */
	public final static String KEY_AD_VERSION = "ad_version";

	public final static String SEC_LOG = "Log" ;
	public final static String KEY_SL_DEBUG_VERSION = "LOG_DBG" ;

	public static final String KEY_READ_PART_INDEX = "comic_read_part";
	public static final String KEY_SLIDE_READ_COMIC = "slide_read_comic";
	public static final String KEY_VERT_READ_COMIC = "vert_read_comic";
	//记录上次追漫更新时是否展示过new标签
	public static final String KEY_NEW_COMIC_TAG = "new_comic_tag";
	//横版新功能(双指缩小缩放)提示
	public static final String KEY_HORZ_READ_NEW_TIP = "horz_read_new_tip";
	//竖版新功能(双指缩小缩放)提示
	public static final String KEY_VERT_READ_NEW_TIP = "vert_read_new_tip";

	public final static String KEY_SHARE_TOTAL_NUM = "share_total_num";
	public final static String KEY_PREF_HAS_SHORTCUT = "has_shortcut";
	//分享信息
	public static final String KEY_SHARE_APP = "share_app";
	public final static String KEY_APP_UMENGFANS = "umeng_fans";
	//粉丝量
	public final static String KEY_APP_USERFANS = "fans_num";

	// 广告所在公司id
	public final static String KEY_ADMIN_TYPE = "admin_type";

	public final static String KEY_DRAMAPLAYCOUNT = "dramaplaycount";

	// 登录获取到的信息
	public final static String KEY_APP_LOGIN_TYPE = "login_type";    // 登录类型
	public final static String KEY_APP_LOGIN_ID = "login_uid";       // 登录id
	public final static String KEY_APP_LOGIN_UNAME = "login_uname";  // 登录用户名
	public final static String KEY_APP_LOGIN_PIC = "login_pic";      // 登录头像

	/**
	 * Not the same entry as KEY_APP_USER_ID (user_id); this one is appuid, and
	 * KEY_APP_U_ID_LAST_GET below is yet another key that shares only the prefix.
	 */
	public final static String KEY_APP_U_ID = "appuid";
	public final static String KEY_APP_U_ID_LAST_GET = "appuid_lastget";

}
