/*
 * Constants for the realtime log. LogType names the action of each entry, and its toString()
 * becomes the act field that LogMgrImpl.formatRealtimeLog writes after ACT.
 */
package com.zenbedor.base.log;

/**
 * Description: 日志常量定义类
 */
public final class LogDef {
	private LogDef() {
	}

	/**
	 * 日志类型
	 */
	public enum LogType {
		// 启动
		AppStart,

		// 错误日志
		ERROR_LOG,

		// 程序崩溃
		CRASH,
		
		DB_UPDATE4,
		
		COMIC_STORE,
		COMIC_OPEN,
		COMIC_SEARCH,
		VIDEO_PLAY,
		PIC_REPORT,
		COMIC_REPORT,
		COMIC_DOWNLOAD,
		COMIC_CLEAR,
		PIC_PREVIEW,
		PIC_CHANNEL_CLICK,
		PIC_SAVE,
		USER_SEARCH,
		COMIC_READ,
		DOWN_COMICPIC_FAIL,
		LOAD_COMICPIC_ERROR,
		PIC_OPEN,
		PIC_PREFER,

		USERPIC_REPORT,

		NOVEL_SCORE,
		NOVEL_OPEN,
		NOVEL_OVER,
		
		FEED_OPEN,
		FEED_LIKE,
		
		ANIM_PLAY,
		ANIM_PLAYOVER,
		ANIM_PREFER,
		
		FEED_PREFER,
		
		WALL_PAPER,
		
		MUSIC_PREFER,
		MUSIC_PLAYV,

		TAP_CLICK,
		TAP_PREFER,
		TAP_OPEN,
		TAP_CLICKPRAT,

		ANIMLIST_PLAY,
		ANIMLIST_LIKE,

		TV_PLAY,
		TV_CHAT,
	}

	/**
	 * Field key written right after the SRC field of each formatted entry.
	 */
	public static final String ACT = "|ACT:";

}
