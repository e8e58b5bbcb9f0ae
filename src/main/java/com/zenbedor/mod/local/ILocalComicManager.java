/*
 * Declares the download controls of the local comic module. A caller can queue chosen parts of a
 * comic, pause, resume or delete one part by index or every part of a comic, remove a downloaded
 * comic, and ask whether a comic is downloading. Each action answers with a boolean.
 */
package com.zenbedor.mod.local;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.ComicPart;
import com.zenbedor.core.modulemgr.IModuleBase;

import java.util.Collection;

public interface ILocalComicManager extends IModuleBase {

	/**
	 * 开始下载本地漫画的几个章节
	 */
	boolean startDownPart(ComicInfoBase comic, Collection<ComicPart> parts);

	/**
	 * 暂停某本本地漫画的其中一个章节
	 */
	boolean pauseDownPart(ComicInfoBase comic, int nIndex);

	/**
	 * 继续下载某本本地漫画的其中一个章节
	 */
	boolean continueDownPart(ComicInfoBase comic, int nIndex);

	/**
	 * 删除某个下载请求
	 */
	boolean deleteDownPart(ComicInfoBase comic, int nIndex);

	/**
	 * 暂停全部下载
	 */
	boolean pauseAll(ComicInfoBase comic);

	/**
	 * 开始全部下载
	 */
	boolean startAll(ComicInfoBase comic);

	/**
	 * 删除所有下载请求
	 */
	boolean deleteAll(ComicInfoBase comic);

	/**
	 * 删除某本漫画
	 */
	boolean deleteComic(int nIndex);

	/**
	 * 是否在下载
	 */
	boolean isDowning(ComicInfoBase comic);

}
