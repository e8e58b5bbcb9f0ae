/*
 * Callbacks that push new counts for messages, new fans and comment likes, a changed score, and a
 * comic-over flag.
 */
package com.zenbedor.core.observers;

import com.zenbedor.core.messagemgr.IObserverBase;

public interface INewTagObserver extends IObserverBase{
	void INewTagObserver_UpdateMessage(int count);
	void INewTagObserver_UpdateNewFans(int count);
	void INewTagObserver_UpdateCommentLikeAdd(int count);
	void INewTagObserver_ScoreChange(int score);
	void INewTagObserver_UpdateComicOver(boolean isOver);
	
}
