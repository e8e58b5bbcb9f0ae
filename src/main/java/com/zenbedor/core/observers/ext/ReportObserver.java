/*
 * Empty implementation of IReportObserver: the comic, picture and video report callbacks all do
 * nothing until a subclass overrides them.
 */
package com.zenbedor.core.observers.ext;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.core.observers.IReportObserver;

/**
 * 举报页面回调
 */
public class ReportObserver implements IReportObserver {


    @Override
    public void IReportObserver_ComicReport(ComicInfoBase comicInfo) {

    }

    @Override
    public void IReportObserver_PicReport(PicItem comicInfo) {
        
    }

    @Override
    public void IReportObserver_AnimReport(VideoItem comicInfo) {
        
    }
    
}
