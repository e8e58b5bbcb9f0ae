/*
 * Empty implementation of INewTagObserver: all five count and flag callbacks do nothing, so
 * subclasses override only the updates they react to.
 */
package com.zenbedor.core.observers.ext;

import com.zenbedor.core.observers.INewTagObserver;

public class NewTagObserver  implements INewTagObserver{

	@Override
	public void INewTagObserver_UpdateMessage(int count) {
		
	}

	@Override
	public void INewTagObserver_UpdateNewFans(int count) {
		
	}

	@Override
	public void INewTagObserver_UpdateCommentLikeAdd(int count) {
		
	}

	@Override
	public void INewTagObserver_ScoreChange(int score) {
		
	}

	@Override
	public void INewTagObserver_UpdateComicOver(boolean isOver) {
		
	}

}
