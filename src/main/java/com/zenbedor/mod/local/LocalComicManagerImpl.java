/*
 * Runs local comic downloads one part at a time: curDownComic and curDownTask name the single
 * active part, and updateTask picks the next waiting part, first from the current comic and then
 * from the download list in order. For the chosen part, requestPicList fetches the page list,
 * OnGetPicListFinish starts at page downcount, downPage hands one page to DownloadMgr, and the
 * DownloadDelegate callbacks move on to the next page or, when the part ends, call updateTask
 * again. Each page may be tried on up to three URLs, tracked in downserver. The public actions
 * change task statuses and clear curDownTask when they touch the active part, and a timer saves
 * the part lists.
 */
package com.zenbedor.mod.local;

import android.text.TextUtils;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.ComicPart;
import com.zenbedor.base.bean.ComicPicItem;
import com.zenbedor.base.bean.LocalPartTask;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwTimer;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.ILocalMgrObserver;
import com.zenbedor.mod.list.ComicList;
import com.zenbedor.mod.list.ListType;
import com.zenbedor.mod.list.LocalPartList;
import com.zenbedor.service.DownloadDelegate;
import com.zenbedor.service.DownloadMgr;
import com.zenbedor.ui.comic.ComicPicRequest;
import com.zenbedor.yourking.App;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class LocalComicManagerImpl implements ILocalComicManager,
		ComicPicRequest.ComicPicListDelegate, DownloadDelegate {
	public static final String Tag = "LocalComicManagerImpl";
	/**
	 * The comic that owns curDownTask; observers receive it together with the task.
	 */
	private ComicInfoBase curDownComic;
	/**
	 * The one part being downloaded, or null when idle; download callbacks whose task id does not
	 * match it are ignored.
	 */
	private LocalPartTask curDownTask;
	/**
	 * The latest page-list request; replaced on every requestPicList and read by
	 * OnGetPicListFinish and the page callbacks.
	 */
	private ComicPicRequest request;
	private KwTimer saveTimer;

	/**
	 * Does nothing while a part is active. The current comic is preferred only if it is still in
	 * the download list; otherwise the first comic in list order with a waiting task wins. The
	 * chosen part is marked Downing and takes the keep-alive locks; when none is found the locks
	 * are released.
	 */
	private void updateTask() {
		if (null != curDownTask) {
			return;
		}
		ComicList listDowning = ModMgr.getListMgr().getList(
				ListType.LIST_DOWNLOAD);
		if (null != curDownComic
				&& -1 != listDowning.indexOfEx(curDownComic)
				&& null != curDownComic.localPartList) {
			LocalPartTask lt = curDownComic.localPartList.getWaitingTask();
			if (null != lt) {
				curDownTask = lt;
				lt.status = LocalPartTask.LocalStatus.Status_Downing;
				requestPicList(curDownTask);
				KeepAliveService.acquire();
				return;
			}
		}

		boolean bfind = false;
		// Reassigns curDownComic on every pass, so on a match the field holds the chosen comic.
		for (int i = 0; i < listDowning.size(); i++) {
			curDownComic = listDowning.get(i);
			if (null == curDownComic.localPartList) {
				continue;
			}
			LocalPartTask lt = curDownComic.localPartList.getWaitingTask();
			if (null == lt) {
				continue;
			}
			curDownTask = lt;
			curDownTask.status = LocalPartTask.LocalStatus.Status_Downing;
			requestPicList(curDownTask);
			KeepAliveService.acquire();
			bfind = true;
			break;
		}
		if (!bfind) {
			KeepAliveService.release();
		}
	}

	/**
	 * Replaces any previous request; OnGetPicListFinish reads only this latest one.
	 */
	private void requestPicList(LocalPartTask t) {
		request = new ComicPicRequest(t);
		request.setPicListDelegate(this);
		request.requestPicList();
	}

	private String getPartPath(String partid) {
		return KwDirs.getDir(3) + partid;
	}

	/**
	 * Creates the part folder if needed and names each page file by its page number; the folder is
	 * getDir(3) with the part id appended directly, so page 4 of part p7 ends in p7, the
	 * separator, then 4.
	 */
	public String getPicPath(String partid, int index) {
		String path = getPartPath(partid);
		if (!KwFileUtils.isExist(path)) {
			KwFileUtils.mkdir(path);
		}
		return path + File.separator + index;
	}

	/**
	 * Picks the URL from downserver and advances it before downloading. At 0 it uses downurl with
	 * referurl, at 1 downurl1 with referurl, and at 2 url with no referer, leaving downserver at
	 * 1, 2 or 3 for the line in use.
	 */
	private void downPage(ComicPicItem item) {
		if (null == curDownTask) {
			return;
		}
		String downpath = "";
		String downrefer = "";

		// 每分支持三个下载线路
		if (curDownTask.downserver == 0) {
			curDownTask.downserver = 1;
			downpath = item.downurl;
			downrefer = item.referurl;
		} else if (curDownTask.downserver == 1) {
			curDownTask.downserver = 2;
			downpath = item.downurl1;
			downrefer = item.referurl;
		} else if (curDownTask.downserver == 2) {
			curDownTask.downserver = 3;
			downpath = item.url;
			downrefer = "";
		}
		// An empty URL moves on to the next line; once all lines are used up the part is marked
		// failed.
		if (TextUtils.isEmpty(downpath)) {
			// For example, with downurl empty and downurl1 set, the first call moves 0 to 1,
			// recurses, and downloads downurl1 with downserver at 2; on entry with downserver
			// already 3 no branch runs and the part fails.
			if (curDownTask.downserver < 3) {
				downPage(item);
				return;
			}
			failCurDownTask();
			return;
		}
		// The returned id is kept so the DownloadDelegate callbacks can tell this page's events
		// from those of other tasks.
		curDownTask.curTaskId = DownloadMgr.getInstance().addTask(downpath,
				downrefer, getPicPath(curDownTask.id, item.page), item.size,
				DownloadMgr.DownType.PartPic, this, null);
	}

	@Override
	public void OnGetPicListFinish(boolean bsuc) {
		if (null == request || null == curDownTask) {
			return;
		}

		// Drops answers whose part is no longer the current one.
		if (null == request.getPart()
				|| !request.getPart().id.equals(curDownTask.id)) {
			return;
		}

		if (bsuc) {
			ArrayList<ComicPicItem> picitemlist = request.getPicItem();
			// The page count comes from the fetched list and replaces the count copied from
			// ComicPart.
			curDownTask.pageSum = picitemlist.size();
			// 开始下载图片
			int index = curDownTask.downcount;
			// Resumes after the pages already saved: with downcount 5, downloading starts at item
			// 5, and a list of 5 or fewer items marks the part finished at once.
			if (null == picitemlist || picitemlist.size() <= index) {
				curDownTask.status = LocalPartTask.LocalStatus.Status_DownFinish;
				curDownComic.localPartList.setModify(curDownTask);
				sendFinishNotify(true);
				LogMgr.d(Tag, "no need to down page");
				return;
			}
			// The first page of each run starts on the first URL line.
			curDownTask.downserver = 0;
			ComicPicItem item = null;
			item = picitemlist.get(index);
			curDownComic.localPartList.setModify(curDownTask);
			downPage(item);
		} else {
			LogMgr.d(Tag, "down piclist failed");
			failCurDownTask();
		}
	}

	@Override
	public void DownloadDelegate_Start(int taskid, String url,
			String referUrl, int size, int totalCount, DataSrc datasrc,
			HttpInfo info) {
		if (null != curDownTask && curDownTask.curTaskId == taskid) {
			curDownTask.curDownPercent = 0.00;
			curDownTask.path = getPartPath(curDownTask.id);
			curDownComic.localPartList.setModify(curDownTask);
		}
	}

	@Override
	public void DownloadDelegate_Progress(int taskid, int totaldownSize,
			int curdownSize, float speed) {
		if (null != curDownTask && curDownTask.curTaskId == taskid) {
			// Fraction of the current page, e.g. 512 of 2048 bytes gives 0.25; a total of 0 gives
			// NaN or infinity in double arithmetic rather than an exception.
			curDownTask.curDownPercent = curdownSize * 1.0 / totaldownSize;
			MessageManager.getInstance().syncNotify(MessageID.OBSERVER_LOCALMGR,
					new MessageManager.Caller<ILocalMgrObserver>() {

						@Override
						public void call() {
							ob.ILocalMgrObserver_DownPartProgress(
									curDownComic, curDownTask,
									curDownTask.curDownPercent);
						}
					});
		}
	}

	@Override
	public void DownloadDelegate_Finish(int taskId, ErrorCode errorCode,
			String errorMsg) {
		// A success counts the page and resets downserver so the next page starts on its first
		// line. Once downcount reaches pageSum the part is finished, and curDownTask is cleared
		// before updateTask so that a new part can be chosen.
		if (null != curDownTask && curDownTask.curTaskId == taskId) {
			if (errorCode == ErrorCode.SUCCESS) {
				curDownTask.downcount++;
				curDownTask.curDownPercent = 0.00;
				curDownTask.downserver = 0;
				if (curDownTask.downcount == curDownTask.pageSum) {
					// 完成分的下载
					curDownTask.status = LocalPartTask.LocalStatus.Status_DownFinish;
					curDownComic.localPartList.setModify(curDownTask);
					sendFinishNotify(true);
					curDownTask = null;
					// 开始下载下一个分
					updateTask();
				} else {// not finish
					// Reports 0 for the new page, then takes item downcount from the same request,
					// which is the page after the one just saved.
					if (null != request) {
						MessageManager.getInstance().syncNotify(
								MessageID.OBSERVER_LOCALMGR,
								new MessageManager.Caller<ILocalMgrObserver>() {

									@Override
									public void call() {
										ob.ILocalMgrObserver_DownPartProgress(
												curDownComic, curDownTask, 0.0);
									}
								});
						ComicPicItem pi = request
								.getPicItem(curDownTask.downcount);
						if (null != pi) {
							downPage(pi);
						} else {
							LogMgr.e(Tag, "down finish,down next error");
						}
					}
				}
			} else {// fail
				ComicPicItem pi = request.getPicItem(curDownTask.downcount);
				if (null == pi) {
					return;
				}

				// 尝试切换服务器
				if ((curDownTask.downserver == 1 && pi.downurl != pi.url)
						|| (curDownTask.downserver == 2 && pi.downurl1 != pi.url)) {
					curDownTask.curDownPercent = 0.00;
					downPage(pi);
					return;
				}

				if (errorCode == ErrorCode.NOSPACE) {
					BaseToast.show("手机没有空间了 ╮(╯▽╰)╭");
				}

				failCurDownTask();
			}
		}
	}

	/**
	 * Marks the current part failed, notifies, and starts the next part.
	 */
	private void failCurDownTask() {
		curDownTask.status = LocalPartTask.LocalStatus.Status_DownFailed;
		curDownComic.localPartList.setModify(curDownTask);
		sendFinishNotify(true);
		curDownTask = null;
		// 开始下载下一个分
		updateTask();
	}

	/**
	 * The callback reads curDownComic and curDownTask when it runs, not when it is created;
	 * callers invoke it before clearing curDownTask.
	 */
	private void sendFinishNotify(final boolean bsuc) {
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_LOCALMGR,
				new MessageManager.Caller<ILocalMgrObserver>() {

					@Override
					public void call() {
						ob.ILocalMgrObserver_DownPartFinish(curDownComic,
								curDownTask, bsuc);
					}
				});
	}

	@Override
	public boolean startDownPart(ComicInfoBase comic, Collection<ComicPart> parts) {
		ComicList listDowning = ModMgr.getListMgr().getList(
				ListType.LIST_DOWNLOAD);
		// Uses the instance stored in the download list, or the one addComic returns, so new tasks
		// attach to the listed object.
		int nhas = listDowning.indexOfEx(comic);
		if (-1 == nhas) {
			comic = ModMgr.getListMgr().addComic(ListType.LIST_DOWNLOAD, comic);
			if (null == comic) {
				KwDebug.classicAssert(false,
						"(startDownPart)insert local comic error!");
				return false;
			}
		} else {
			comic = listDowning.get(nhas);
		}

		// A part already in the list is skipped; later parts in the collection are still added.
		Iterator<ComicPart> it = parts.iterator();
		while (it.hasNext()) {
			ComicPart cp = it.next();
			LocalPartTask lt = new LocalPartTask();
			lt.id = cp.id;
			lt.name = cp.name;
			lt.type = cp.type;
			lt.pageSum = cp.pageSum;
			lt.bNew = cp.bNew;
			lt.index = cp.index;
			lt.sectionurl = cp.sectionurl;
			lt.status = LocalPartTask.LocalStatus.Status_Waiting;
			// The part list is created lazily and tagged with the comic's rid.
			if (null == comic.localPartList) {
				comic.localPartList = new LocalPartList();
				comic.localPartList.comicid = comic.rid;
			}
			if (-1 != comic.localPartList.indexOfEx(lt)) {
				LogMgr.e(Tag, "start down part,exist such part");
				continue;
			}
			comic.localPartList.add(lt);
		}

		// Returns true even when every part was a duplicate; updateTask starts work only if
		// nothing is active.
		updateTask();
		return true;
	}

	@Override
	public void init() {
		KeepAliveService.init(App.getInstance());
		// Saves the part lists on each timer tick, with the timer started with 1000; release saves
		// once more.
		saveTimer = new KwTimer(new KwTimer.Listener() {

			@Override
			public void onTimer(KwTimer timer) {
				save();
			}
		});
		saveTimer.start(1000);
	}

	@Override
	public void release() {
		save();
	}

	/**
	 * Persists each download-list comic's part list; comics without one are skipped.
	 */
	private void save() {
		ComicList listDowning = ModMgr.getListMgr().getList(
				ListType.LIST_DOWNLOAD);
		for (int i = 0; i < listDowning.size(); i++) {
			ComicInfoBase comic = listDowning.get(i);
			if (null == comic.localPartList) {
				continue;
			}
			comic.localPartList.save();
		}
	}

	@Override
	public boolean pauseDownPart(ComicInfoBase comic, int nIndex) {
		// Requires an active comic even when the part being paused belongs to another comic.
		if (null == comic || null == comic.localPartList
				|| null == curDownComic) {
			return false;
		}
		// Any downing or waiting part can be paused, not only the active one. Pausing the active
		// part clears curDownTask and chooses the next waiting part; a waiting part leaves it alone.
		final LocalPartTask t = comic.localPartList.get(nIndex);
		if (null == t) {
			return false;
		}

		if (t.status != LocalPartTask.LocalStatus.Status_Downing
				&& t.status != LocalPartTask.LocalStatus.Status_Waiting) {
			return false;
		}
		t.status = LocalPartTask.LocalStatus.Status_Pause;
		if (null != curDownComic.localPartList) {
			curDownComic.localPartList.setModify(t);
		}

		// Observers receive curDownComic and curDownTask as they stand before the active part is
		// cleared below, not the comic and part passed in.
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_LOCALMGR,
				new MessageManager.Caller<ILocalMgrObserver>() {

					@Override
					public void call() {
						ob.ILocalMgrObserver_PauseDownPart(curDownComic,
								curDownTask);
					}
				});
		if (t.equals(curDownTask)) {
			curDownTask = null;

			// 开始下载下一个分
			updateTask();
		}
		return true;
	}

	@Override
	public boolean continueDownPart(ComicInfoBase comic, int nIndex) {
		if (null == comic || null == comic.localPartList) {
			return false;
		}
		final LocalPartTask t = comic.localPartList.get(nIndex);
		if (null == t) {
			return false;
		}
		// Only paused or failed parts can resume; they become Waiting.
		if (t.status != LocalPartTask.LocalStatus.Status_Pause
				&& t.status != LocalPartTask.LocalStatus.Status_DownFailed) {
			return false;
		}

		t.status = LocalPartTask.LocalStatus.Status_Waiting;
		comic.localPartList.setModify(t);
		// With nothing active, the part starts now under this comic without going through
		// updateTask; otherwise it waits its turn.
		if (null == curDownTask) {
			curDownComic = comic;
			curDownTask = t;
			curDownTask.status = LocalPartTask.LocalStatus.Status_Downing;
			requestPicList(curDownTask);
		}

		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_LOCALMGR,
				new MessageManager.Caller<ILocalMgrObserver>() {

					@Override
					public void call() {
						ob.ILocalMgrObserver_ContinueDownPart(curDownComic,
								curDownTask);
					}
				});
		return true;
	}

	@Override
	public boolean deleteDownPart(ComicInfoBase comic, int nIndex) {
		if (null == comic || null == comic.localPartList) {
			return false;
		}
		if (nIndex >= comic.localPartList.size() || nIndex < 0) {
			KwDebug.classicAssert(false,
					"(deleteDownPart)part index over boundary! ");
			return false;
		}
		final LocalPartTask t = comic.localPartList.get(nIndex);
		if (null == t) {
			return false;
		}
		// Removes the part's folder before its entry, then moves on if it was the active part.
		KwFileUtils.deleteFile(getPartPath(t.id));
		comic.localPartList.remove(nIndex);
		if (t.equals(curDownTask)) {
			curDownTask = null;
			updateTask();
		}
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_LOCALMGR,
				new MessageManager.Caller<ILocalMgrObserver>() {

					@Override
					public void call() {
						ob.ILocalMgrObserver_DeleteDownPart(curDownComic,
								curDownTask);
					}
				});
		return false;
	}

	@Override
	public boolean pauseAll(ComicInfoBase comic) {
		if (null == comic || null == comic.localPartList) {
			KwDebug.classicAssert(false);
			return false;
		}

		// Downing and waiting parts become paused; finished, failed and already paused ones are
		// left as they are.
		for (LocalPartTask t : comic.localPartList) {
			if (t.status != LocalPartTask.LocalStatus.Status_Downing
					&& t.status != LocalPartTask.LocalStatus.Status_Waiting) {
				continue;
			}
			t.status = LocalPartTask.LocalStatus.Status_Pause;
			comic.localPartList.setModify(t);
		}

		// Clearing curDownComic too makes updateTask scan the whole list, where this comic's parts
		// are now paused.
		if (null != curDownComic && curDownComic.equals(comic)
				&& null != curDownTask) {
			curDownComic = null;
			curDownTask = null;
			updateTask();
		}

		return true;
	}

	@Override
	public boolean startAll(ComicInfoBase comic) {
		if (null == comic || null == comic.localPartList) {
			KwDebug.classicAssert(false);
			return false;
		}

		for (LocalPartTask t : comic.localPartList) {
			// Only paused parts are queued again; failed ones go through continueDownPart.
			// updateTask does nothing if a part is already active.
			if (t.status != LocalPartTask.LocalStatus.Status_Pause) {
				continue;
			}
			t.status = LocalPartTask.LocalStatus.Status_Waiting;
			comic.localPartList.setModify(t);
		}
		// 开始下载下一个分
		updateTask();
		return true;
	}

	@Override
	public boolean deleteAll(ComicInfoBase comic) {
		if (null == comic || null == comic.localPartList) {
			KwDebug.classicAssert(false);
			return false;
		}

		// Deletes every part's folder before clearing the list, since the ids are read from the
		// entries.
		for (int i = 0; i < comic.localPartList.size(); ++i) {
			KwFileUtils.deleteFile(getPartPath(comic.localPartList.get(i).id));
		}

		comic.localPartList.removeall();

		if (null != curDownComic && curDownComic.equals(comic)
				&& null != curDownTask) {
			curDownComic = null;
			curDownTask = null;
			updateTask();
		}
		return false;
	}

	@Override
	public boolean deleteComic(int nIndex) {
		ComicList listDowning = ModMgr.getListMgr().getList(
				ListType.LIST_DOWNLOAD);
		if (nIndex >= listDowning.size()) {
			KwDebug.classicAssert(false, "delete comic index over boundary! ");
			return false;
		}
		ComicInfoBase comic = listDowning.get(nIndex);
		// Deletes the comic's part folders while its entries are still readable, then removes it
		// from the download list.
		if (null != comic.localPartList) {
			for (int i = 0; i < comic.localPartList.size(); ++i) {
				KwFileUtils.deleteFile(getPartPath(comic.localPartList.get(i).id));
			}
		}
		ModMgr.getListMgr().deleteComic(ListType.LIST_DOWNLOAD, nIndex);

		// If it was the active comic, the next part is chosen from what remains.
		if (null != curDownComic && curDownComic.equals(comic)
				&& null != curDownTask) {
			curDownComic = null;
			curDownTask = null;
			updateTask();
		}
		return false;
	}

	@Override
	public boolean isDowning(ComicInfoBase comic) {
		// True only while this comic owns the active part; waiting parts alone do not count.
		if (null != curDownComic && curDownComic.equals(comic)
				&& null != curDownTask) {
			return true;
		}
		return false;
	}
}
