/*
 * Callbacks raised when an item is reported, one each for a comic, a picture item and a video
 * item.
 */
package com.zenbedor.core.observers;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.core.messagemgr.IObserverBase;

/**
 * 举报页面回调
 */
public interface IReportObserver extends IObserverBase {
    void IReportObserver_ComicReport(ComicInfoBase comicInfo);
    void IReportObserver_PicReport(PicItem comicInfo);
    void IReportObserver_AnimReport(VideoItem comicInfo);
}
