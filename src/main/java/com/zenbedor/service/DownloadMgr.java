/*
 * Queues download tasks in one list per DownType and starts them one at a time through a
 * DownloadCore. Adding, removing, stopping and scheduling run on the handler given to init, which
 * must be called first because the singleton and its DownloadCore are built with it. Each
 * scheduling pass starts the head of the highest non-empty group, and each finished task is
 * removed before a new pass is queued.
 */
package com.zenbedor.service;

import android.os.Handler;

import com.zenbedor.base.log.LogMgr;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.messagemgr.ThreadMessageHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadMgr implements DownloadCore.OnTaskFinishedListener {
	// 对外接口
	public enum DownType {
		PartPic,
		Picture,
		MAX;
	};


	public static void init(ThreadMessageHandler handler) {
		threadHandler = handler;
	}

	public static DownloadMgr getInstance() {
		if (manager == null) {
			MessageManager.getInstance().syncRunTargetHandler(threadHandler.getHandler(),
					new MessageManager.Runner() {
						@Override
						public void call() {
							manager = new DownloadMgr();
						}
					});
		}
		return manager;
	}

	public int addTask(String url, String referurl, String savePath, int serverSize, DownType type, DownloadDelegate delegate, Handler handler) {
		DownloadTask task = new DownloadTask();
		task.taskID = newTaskID();
		task.type = type;
		task.delegate = delegate;
		task.url = url;
		task.referurl = referurl;
		task.savePath = savePath;
		task.targetHandler = handler;
		task.serverSize = serverSize;

		LogMgr.i(TAG, "addTask:" + url);
		add(task);
		return task.taskID;
	}

	public static void removeTask(final int taskID) {
		MessageManager.getInstance().asyncRunTargetHandler(threadHandler.getHandler(),
				new MessageManager.Runner() {
					@Override
					public void call() {
						// Runs later on the handler thread. If the task is running, the core is
						// stopped and a pass is queued for one second later, then the task is
						// dropped; an unknown ID changes nothing.
						for (LinkedList<DownloadTask> taskList : manager.taskGroups) {
							if (null == taskList) {
								continue;
							}

							Iterator<DownloadTask> iterator = taskList.iterator();
							while (iterator.hasNext()) {
								DownloadTask task = iterator.next();
								if (task.taskID == taskID) {
									if (task.running) {
										manager.downloadCore.stop();
										manager.schedule(1000);
									}
									// Returning straight after the removal means the iterator is
									// never advanced over the changed list.
									taskList.remove(task);
									return;
								}
							}
						}
					}
				});
	}

	public static void stopNow() {
		MessageManager.getInstance().syncRunTargetHandler(threadHandler.getHandler(),
				new MessageManager.Runner() {
					@Override
					public void call() {
						// Runs synchronously, so the core is stopped and every queue is empty when
						// stopNow returns; no pass is scheduled afterwards.
						manager.downloadCore.stop();
						for (int i = manager.taskGroups.size() - 1; i >= 0; --i) {
							LinkedList<DownloadTask> taskList = manager.taskGroups.get(i);
							if (null != taskList) {
								taskList.clear();
							}
						}
					}
				});
	}

	private int newTaskID() {
		// The counter starts at 1001 and is incremented before it is read, so the first ID is
		// 1002.
		return nextTaskID.addAndGet(1);
	}

	private void add(final DownloadTask task) {
		MessageManager.getInstance().asyncRunTargetHandler(threadHandler.getHandler(),
				new MessageManager.Runner() {
					@Override
					public void call() {
						getGroup(task.type).add(task);
					}
				});

		// Queued after the add runner on the same handler, so this pass sees the new task.
		schedule(0);
	}

	private void schedule(int delay) {
		LogMgr.i(TAG, "schedule in");
		MessageManager.getInstance().asyncRunTargetHandler(threadHandler.getHandler(), delay,
				new MessageManager.Runner() {
					@Override
					public void call() {
						LogMgr.i(TAG, "do schedule");
						
						// Scans from the highest ordinal down: with PartPic (0) and Picture (1)
						// both waiting, the Picture head is chosen.
						for (int i=taskGroups.size()-1; i>=0; --i) {
							LinkedList<DownloadTask> taskList = taskGroups.get(i);
							if (null != taskList && taskList.size() > 0) {
								DownloadTask task = taskList.getFirst();
								// A head that is already running ends the pass unchanged;
								// otherwise the core is stopped before it starts the new head.
								if (!task.running) {
									downloadCore.stop();
									downloadCore.start(task);
								}								
								return;
							}							
						}
						
						LogMgr.i(TAG, "no more task");
					}
				});
	}

	@Override
	public void onTaskFinished(DownloadTask task) {
		LogMgr.i(TAG, "onTaskFinished");
		taskGroups.get(task.type.ordinal()).remove(task);
		MessageManager.getInstance().asyncRunTargetHandler(
				threadHandler.getHandler(), new MessageManager.Runner() {
					@Override
					public void call() {
						schedule(0);
					}
				});
	}

	private LinkedList<DownloadTask> getGroup(DownType type) {
		int index = type.ordinal();
		LinkedList<DownloadTask> group = taskGroups.get(index);
		if (null == group) {
			group = new LinkedList<DownloadTask>();
			taskGroups.set(index, group);
		}
		return group;
	}

	private DownloadMgr() {
		// One null slot per DownType, MAX included, so an ordinal indexes its group directly;
		// getGroup creates the lists when they are first needed.
		int size = DownType.values().length;
		taskGroups = new ArrayList<LinkedList<DownloadTask>>(size);
		for (int i = 0; i < size; ++i) {
			taskGroups.add(null);
		}
	}

	private DownloadCore downloadCore = new DownloadCore(threadHandler, this);
	private ArrayList<LinkedList<DownloadTask>> taskGroups = null;

	private static ThreadMessageHandler threadHandler = null;
	private String TAG = "DownloadMgr";

	private static DownloadMgr manager = null;
	private static AtomicInteger nextTaskID = new AtomicInteger(1001);
}
