/*
 * Empty implementation of ILocalMgrObserver: all six download-part callbacks do nothing, so a
 * subclass overrides only the events it needs while the rest are ignored.
 */
package com.zenbedor.core.observers.ext;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.ComicPart;
import com.zenbedor.core.observers.ILocalMgrObserver;

/**
 * 本地信息回调
 */
public class LocalMgrObserver implements ILocalMgrObserver {

	@Override
	public void ILocalMgrObserver_StartDownPart(ComicInfoBase comicInfo,
			ComicPart part) {

	}

	@Override
	public void ILocalMgrObserver_PauseDownPart(ComicInfoBase comicInfo,
			ComicPart part) {

	}

	@Override
	public void ILocalMgrObserver_ContinueDownPart(ComicInfoBase comicInfo,
			ComicPart part) {

	}

	@Override
	public void ILocalMgrObserver_DeleteDownPart(ComicInfoBase comicInfo,
			ComicPart part) {

	}

	/**
	 * Empty, so progress updates are dropped unless a subclass overrides this.
	 */
	@Override
	public void ILocalMgrObserver_DownPartProgress(ComicInfoBase comicInfo,
			ComicPart part, double persent) {

	}

	/**
	 * Both successful and failed finishes arrive here; without an override neither is acted on.
	 */
	@Override
	public void ILocalMgrObserver_DownPartFinish(ComicInfoBase comicInfo,
			ComicPart part, boolean isOk) {

	}

}
