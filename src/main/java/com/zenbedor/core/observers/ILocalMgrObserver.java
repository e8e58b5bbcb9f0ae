/*
 * Callbacks tracking the download of single comic parts: start, pause, resume, delete, progress
 * and finish. Each carries both the comic and the part it concerns, and the finish callback adds
 * whether the part completed successfully.
 */
package com.zenbedor.core.observers;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.ComicPart;
import com.zenbedor.core.messagemgr.IObserverBase;

public interface ILocalMgrObserver extends IObserverBase{
	void ILocalMgrObserver_StartDownPart(ComicInfoBase comicInfo, ComicPart part);
	void ILocalMgrObserver_PauseDownPart(ComicInfoBase comicInfo, ComicPart part);
	void ILocalMgrObserver_ContinueDownPart(ComicInfoBase comicInfo, ComicPart part);
	void ILocalMgrObserver_DeleteDownPart(ComicInfoBase comicInfo, ComicPart part);
    void ILocalMgrObserver_DownPartProgress(ComicInfoBase comicInfo, ComicPart part, double persent);
    void ILocalMgrObserver_DownPartFinish(ComicInfoBase comicInfo, ComicPart part, boolean isOk);    	
}
