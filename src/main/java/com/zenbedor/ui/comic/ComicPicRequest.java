/*
 * Loads the page list for one comic chapter and downloads its page images one at a time into a
 * disk cache, reporting each page's progress to a page delegate. requestPicList fills arrPicItem
 * in one of two ways. For a finished local download, it builds one entry per page from the chapter
 * folder. Otherwise it fetches a JSON list on a worker thread and parses it into items.
 * requestPicPage and refreshPage start the download for the page being viewed, and prefetchPage
 * queues the next pages that are not yet on disk. curDownInfo holds the single active task, and
 * the download callbacks ignore every task id but its own. A finished task triggers
 * schedulePrefetch, which starts the next queued page.
 */
package com.zenbedor.ui.comic;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.zenbedor.base.bean.ComicPart;
import com.zenbedor.base.bean.ComicPicItem;
import com.zenbedor.base.bean.LocalPartTask;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.service.DownloadDelegate;
import com.zenbedor.service.DownloadMgr;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.CdnCheckMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class ComicPicRequest implements DownloadDelegate {

    public static final String Tag = "ComicPicRequest";
    private static final String PIC_EXT = ".pic";
    /**
     * Number of pages after the requested one that are checked for prefetch; for page 3 in a
     * 20-item list, pages 4 and 5 are checked.
     */
    private static final int Prefetch_Num = 2;

    /**
     * Describes the one download in flight; taskid -1 means nothing is running, and every
     * scheduling decision in this class tests that value.
     */
    public class DownInfo {
        int     taskid;
        int     page;
        String  picid;
        ComicPicItem picItem;
        DownInfo()
        {
            taskid = -1;
            page = -1;
        }
    }


    public interface ComicPicListDelegate
    {
        void OnGetPicListFinish(boolean bSuccess);
    }

    public interface ComicPicDelegate
    {
        void OnGetPicStart(int page);
        void OnGetPicProgress(int page, float lengthrate);
        void OnGetPicFinish(int page,boolean bSuccess);
    }


    private ComicPart comicPart;
    private ArrayList<ComicPicItem> arrPicItem = new ArrayList<>();
    /**
     * Reused for every task rather than replaced; request, refresh, prefetch and finish all
     * overwrite its fields.
     */
    private DownInfo curDownInfo = new DownInfo();

    /**
     * Pages still waiting to be prefetched, taken from the front by schedulePrefetch and rebuilt
     * from scratch on each prefetchPage call.
     */
    private ArrayList<ComicPicItem> arrPrefetchItem = new ArrayList<>();

    /**
     * Last page passed to requestPicPage or refreshPage; a repeat requestPicPage for that same
     * page returns without doing anything.
     */
    private int curRequestPage = -1;

    private ComicPicDelegate    comicDelegate;
    private ComicPicListDelegate    picListDelegate;

    /**
     * True only for a LocalPartTask whose folder exists and whose status is DownFinish; then pages
     * come from that folder and every download and prefetch method returns early.
     */
    private boolean bLocalPart = false;

    public ComicPicRequest(ComicPart part)
    {
        comicPart = part;

        if(comicPart instanceof LocalPartTask)
        {
            if(KwFileUtils.isExist(((LocalPartTask)comicPart).path) &&
                    ((LocalPartTask)comicPart).status == LocalPartTask.LocalStatus.Status_DownFinish)
            {
                bLocalPart = true;
            }
        }

    }

    /**
     * Deletes the directory that getPicPath uses as its cache root, so every cached page image
     * goes with it.
     */
    public static void cleanCache()
    {
        KwFileUtils.deleteFile(KwDirs.getDir(10));
    }

    public void setComicDelegate(ComicPicDelegate delegate)
    {
        comicDelegate = delegate;
    }

    public void setPicListDelegate(ComicPicListDelegate delegate)
    {
        picListDelegate = delegate;
    }

    public ComicPart getPart()
    {
        return comicPart;
    }

    public ArrayList<ComicPicItem> getPicItem()
    {
        return arrPicItem;
    }

    public ComicPicItem getPicItem(int page)
    {
        if(page < arrPicItem.size() && page >=0 )
        {
            return arrPicItem.get(page);
        }
        return null;
    }

    /**
     * Removes the active task and drops the delegates and part, so callbacks that arrive later
     * reach no UI; requestPicList needs comicPart and must not be called afterwards.
     */
    public void release()
    {
        if(curDownInfo != null && curDownInfo.taskid != -1)
        {
            DownloadMgr.removeTask(curDownInfo.taskid);
        }

        comicDelegate = null;
        picListDelegate = null;
        comicPart = null;
    }

    /**
     * An item with an empty id uses its url as the path. Otherwise the path is the cache dir, then
     * the last two characters of the id as a subfolder, then id plus ".pic", and the subfolder is
     * created if needed. For example, id "a1b2c3" gives <cache>/c3/a1b2c3.pic.
     */
    static public String  getPicPath(ComicPicItem pItem)
    {
        if(TextUtils.isEmpty(pItem.id))
        {
            return pItem.url;
        }

        String path = KwDirs.getDir(10);
        path += pItem.id.substring(pItem.id.length()-2);
        path += File.separator;
        File dir = new File(path);
        if(!dir.exists())
        {
            try{
                dir.mkdirs();
            }catch (Exception e)
            {
                Log.d(Tag, "getPicPath create dir error");
            }
        }
        path += pItem.id;
        path += PIC_EXT;
        return path;
    }

    /**
     * Pages outside the list count as missing.
     */
    public boolean isComicPathExist(int page)
    {
        if(page >= arrPicItem.size() || page <0)
            return false;

        ComicPicItem pItem = arrPicItem.get(page);
        if (KwFileUtils.isExist(getPicPath(pItem)))
                return true;
        return false;
    }
    /**
     * The memory-cache key is the url, with "_" and ptype appended when ptype is non-zero, so
     * ptype 2 looks up url + "_2".
     */
    public Bitmap getPicFromCache(int page)
    {
        if(page >= arrPicItem.size() || page <0)
            return null;

        ComicPicItem pItem = arrPicItem.get(page);
        String path = pItem.url;
        if(pItem.ptype != 0)
        {
            path += "_";
            path += pItem.ptype;
        }
        return ImageCache.getInst().getBitmapFromMemCache(path);
    }

    /**
     * Shows a page: a cached file is reported at once, a page already downloading is left running,
     * and anything else cancels the current task and downloads this page; all three paths then
     * refresh the prefetch queue.
     */
    public void  requestPicPage(int page)
    {
        if(bLocalPart)  //已下载完成的本地数据，直接返回
            return;

        if(page >= arrPicItem.size() || page <0)
            return;

        ComicPicItem pItem = arrPicItem.get(page);
        // Compares the item's page field, not the index argument, with the last requested page.
        if(pItem.page == curRequestPage)
        {//已经再下对应页
            return;
        }
        int pg = pItem.page;

        // Set before the file check so that a cached page also counts as the current request.
        curRequestPage = pItem.page;  //requestPicPage一定要触发到一次
        String sPath = getPicPath(pItem);
        // A cached file needs no download, so success is reported immediately.
        if(KwFileUtils.isExist(sPath))//文件已经存在，直接预取后面图片
        {
            if(comicDelegate != null)
            {
                comicDelegate.OnGetPicFinish(pg, true);
            }
            prefetchPage(pg);
            return;
        }
        else   //文件不存在
        {
            //不存在，但正在下对应页
            if (curDownInfo.taskid != -1 && curDownInfo.page == pg)
            {
                //预取后面图片
                prefetchPage(pg);
                return;
            }
            else    //不存在，也没有正在对应下载
            {
                // Only one download runs at a time, so the page the reader asked for replaces
                // whatever was running, including a prefetch.
                if( curDownInfo.taskid != -1 )  //撤销之前下载，执行本次下载
                {
                    DownloadMgr.removeTask(curDownInfo.taskid);
                    curDownInfo.taskid = -1;
                }
                // 0 allows DownloadDelegate_Finish one retry with url1 if this download fails.
                retrytimes = 0;
                //没有正在下载,发起下载，并且预取后面图片
                curDownInfo.picid = pItem.id;
                curDownInfo.page = pItem.page;
                curDownInfo.picItem = pItem;

                curDownInfo.taskid = DownloadMgr.getInstance().addTask(pItem.url, pItem.referurl, sPath,0,
                        DownloadMgr.DownType.Picture, this, null);

                // The queue is rebuilt here but nothing starts yet, because taskid is now set;
                // DownloadDelegate_Finish calls schedulePrefetch once this page is done.
                prefetchPage(pg);
                return;
            }
        }
    }

    /**
     * 0 means one retry with url1 is still allowed and 1 means it is used up; a single counter is
     * enough because only one task is active.
     */
    int retrytimes = 0;
    /**
     * Downloads the page again from url1 even if a file already exists. It does nothing when url1
     * is empty, and it queues no prefetch.
     */
    public void  refreshPage(int page)
    {
        if(bLocalPart)  //已下载完成的本地数据，直接返回
            return;

        if(page >= arrPicItem.size() || page <0)
            return;

        ComicPicItem pItem = arrPicItem.get(page);
        if(TextUtils.isEmpty(pItem.url1))
        {
            return;
        }

        if (curDownInfo.taskid != -1 )  //撤销之前下载，执行本次下载
        {
            DownloadMgr.removeTask(curDownInfo.taskid);
            curDownInfo.taskid = -1;
        }

        curRequestPage = pItem.page;  //requestPicPage一定要触发到一次
        String sPath = getPicPath(pItem);

        // This download already uses the fallback url, so a failure is reported without a retry.
        retrytimes = 1;//失败后不重试
        curDownInfo.picid = pItem.id;
        curDownInfo.page = pItem.page;
        curDownInfo.picItem = pItem;
        curDownInfo.taskid = DownloadMgr.getInstance().addTask(pItem.url1, pItem.referurl, sPath,0,
                DownloadMgr.DownType.Picture, this, null);

    }

    /**
     * Rebuilds the prefetch queue with up to Prefetch_Num following pages whose files are missing,
     * then tries to start the first one.
     */
    private void prefetchPage(int page)
    {
        if(bLocalPart)  //已下载完成的本地数据，不需要预取
            return;

        // Clears the previous queue so that pages near an earlier position are no longer fetched.
        arrPrefetchItem.clear();
        for(int i=1; i<=Prefetch_Num; i++)
        {
            if(page+i <arrPicItem.size())
            {
                ComicPicItem ppItem = arrPicItem.get(page + i);
                if( !KwFileUtils.isExist(getPicPath(ppItem)) )
                {
                    arrPrefetchItem.add(ppItem);
                }
            }
        }
        schedulePrefetch();
    }

    /**
     * Starts at most one prefetch, and only when no task is active; the started item is taken off
     * the queue.
     */
    private void schedulePrefetch()
    {
        if(bLocalPart)  //已下载完成的本地数据，不需要预取
            return;

        if( curDownInfo.taskid != -1)
        {//正在更高优先级的任务

            return;
        }
        if(arrPrefetchItem.size() <= 0)
            return;

        ComicPicItem   ppItem = arrPrefetchItem.get(0);

        LogMgr.d(Tag, "(schedulePrefetch)Prefetch page" + ppItem.page +" url:" + ppItem.url);

        retrytimes = 0;
        curDownInfo.picid = ppItem.id;
        curDownInfo.page = ppItem.page;
        curDownInfo.picItem = ppItem;
        curDownInfo.taskid = DownloadMgr.getInstance().addTask(ppItem.url, ppItem.referurl, getPicPath(ppItem),0,
                DownloadMgr.DownType.Picture, this, null);

        // Removed once started, so a failed prefetch is not queued again.
        arrPrefetchItem.remove(0);

    }

    /**
     * Builds url + "?" and adds "special=1&" when vipStatus is 1 or 5 and the server_vip_comic
     * config flag is on (true by default), then the common suffix.
     */
    private String  getPicListUrl(String url)
    {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(url);
        stringBuilder.append("?");

        if( (ModMgr.getUserMgr().vipStatus() == 1 || ModMgr.getUserMgr().vipStatus()== 5)
                &&  ConfMgr.getBoolValue("appconfig", "server_vip_comic", true) )
        {
            stringBuilder.append("special=1&");
        }
        stringBuilder.append(UrlManagerUtils.getUrlSuffix());

        return stringBuilder.toString();
    }
    /**
     * Pages held back from arrPicItem for users whose vipStatus is not 1; completepics moves them
     * in later.
     */
    private ArrayList<ComicPicItem> arrCompletePicItem = new ArrayList<>();
    /**
     * Fills the page list and always reports through picListDelegate, except when the delegate has
     * been released or a local part is not DownFinish.
     */
    public void requestPicList()
    {
        if(bLocalPart)
        {
            // Local parts need no network: each page's url is the folder path plus its index, and
            // only url and page are set.
            MessageManager.Runner runner = new MessageManager.Runner() {
                @Override
                public void call() {

                    if (picListDelegate == null)
                        return;
                    LocalPartTask partTask = (LocalPartTask) comicPart;

                    if(partTask.status != LocalPartTask.LocalStatus.Status_DownFinish)
                        return ;

                    arrPicItem.clear();
                    String prefixpath = partTask.path + File.separator;
                    for(int i=0; i< partTask.pageSum; i++){
                        ComicPicItem pItem = new ComicPicItem();
                        pItem.url = prefixpath + i;
                        pItem.page = i;
                        arrPicItem.add(pItem);
                    }
                    picListDelegate.OnGetPicListFinish(true);

                }
            };
            MessageManager.getInstance().asyncRun(runner);
            return ;
        }
        else
        {
            final  String  urltemp = getPicListUrl( comicPart.sectionurl );

            MessageManager.Runner   runner = new MessageManager.Runner() {
                @Override
                public void call() {

                    final String strData = urltemp;
                    // If the first request returns null, the same URL is tried once more with its
                    // domain replaced by the configured server address.
                    String sContent = HttpSession.getString(strData);
                    if(sContent == null)
                    {
                        sContent = HttpSession.getString(UrlManagerUtils.replayDomain(urltemp,"http://"+  ConfMgr.getStringValue("appconfig", "serverip","203.0.113.128")));
                        if(sContent == null)
                        {
                            onRequestPicListError();
                            return ;
                        }
                    }
                    Map<String,String> jsonmap;
                    jsonmap = JsonUtils.jsonToMap(sContent);
                    if(jsonmap == null)
                    {
                        LogMgr.e(Tag, "return data not json,data = " + sContent);
                        onRequestPicListError();
                        return ;
                    }

                    String  success = jsonmap.get("success");
                    String result = jsonmap.get("result");
                    // When success is not "OK" or result is missing, an error is reported to the
                    // list delegate.
                    if(success != null && success.equals("OK") && result != null )
                    {
                        final    ArrayList<String> data = JsonUtils.jsonToList(result);
                        if(data == null )
                        {
                            onRequestPicListError();
                            return ;
                        }
                        // Parsing and list updates run through syncRun; the null-delegate check
                        // skips the update if release already ran.
                        MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                            @Override
                            public void call() {
                                if(picListDelegate == null  )
                                    return;
                                arrPicItem.clear();
                                arrCompletePicItem.clear();
                                // The total entry count, fixed before the loop and used for the
                                // hold-back threshold below.
                                int realsize = data.size();
                                for(int i=0; i< data.size(); i++)
                                {
                                    Map<String,String> map = JsonUtils.jsonToMap(data.get(i));
                                    // Parsing stops at the first entry that is not a JSON object,
                                    // so later entries are dropped.
                                    if(map == null)
                                        break;

                                    ComicPicItem pItem = new ComicPicItem();

                                    String sTmp = map.get("id");
                                    if(sTmp != null)
                                    {
                                        pItem.id = sTmp;
                                    }
                                    sTmp = map.get("url");
                                    if( sTmp != null)
                                    {
                                        pItem.url = sTmp;
                                    }
                                    sTmp = map.get("refer");
                                    // A refer value of "None" is treated as absent.
                                    if( sTmp != null && !"None".equals(sTmp))
                                    {
                                        pItem.referurl = sTmp;
                                    }

                                    sTmp = map.get("downurl");
                                    if( sTmp != null)
                                    {
                                        pItem.downurl = sTmp;
                                    }
                                    sTmp = map.get("downurl1");
                                    if( sTmp != null)
                                    {
                                        pItem.downurl1 = sTmp;
                                    }

                                    sTmp = map.get("size");
                                    if( sTmp != null)
                                    {
                                        pItem.size = StringUtils.String2Int(sTmp,0);
                                    }
                                    sTmp = map.get("url1");
                                    if( sTmp != null)
                                    {
                                        pItem.url1 = sTmp;
                                    }

                                    // downurl falls back to url; downurl1 falls back to url1 only
                                    // when downurl was present.
                                    if(TextUtils.isEmpty(pItem.downurl))
                                    {
                                        pItem.downurl = pItem.url;
                                    }else if(TextUtils.isEmpty(pItem.downurl1)){
                                        pItem.downurl1 = pItem.url1;
                                    }
                                    pItem.url = CdnCheckMgr.getInstance().reseturlcdn(pItem.url);
                                    pItem.downurl = CdnCheckMgr.getInstance().reseturlcdn(pItem.downurl);

                                    pItem.page = i;
                                    // For users whose vipStatus is not 1, items go to the
                                    // held-back list once arrPicItem is larger than 70% of the
                                    // total. With 10 entries the limit is 7.0, so pages 0–7 stay
                                    // visible and pages 8–9 are held back.
                                    if(ModMgr.getUserMgr().vipStatus() != 1
                                            && arrPicItem.size() > realsize * 0.7){
                                        arrCompletePicItem.add(pItem);
                                    }else{
                                        arrPicItem.add(pItem);
                                    }
                                }
                                picListDelegate.OnGetPicListFinish(true);

                            }
                        });

                    }
                    else
                    {
                        onRequestPicListError();
                    }
                }
            };
            //异步开子线程请求数据，保证界面不卡顿
            KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
        }
    }

    /**
     * Appends the held-back items, whose page fields already continue from the visible ones, and
     * returns how many were moved.
     */
    public int completepics(){
        int realsize = arrCompletePicItem.size();
        arrPicItem.addAll(arrCompletePicItem);
        if(arrCompletePicItem.size()>0)
            arrCompletePicItem.clear();
        return realsize;
    }

    public boolean isAllComplete(){
        return arrCompletePicItem.size() <= 0;
    }

    /**
     * Total page count, held-back pages included.
     */
    public int getrealsize(){
        return arrPicItem.size() + arrCompletePicItem.size();
    }

    /**
     * Reports failure through syncRun, so the delegate is called the same way as after a
     * successful parse.
     */
    private void onRequestPicListError()
    {
        MessageManager.getInstance().syncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                if(picListDelegate != null){
                    picListDelegate.OnGetPicListFinish(false);
                }
            }
        });
    }

    /**
     * Only the active task is reported; callbacks for tasks that were removed or replaced are
     * ignored.
     */
    @Override
    public void DownloadDelegate_Start(int taskid, String url, String filepath, int filesize, int startpos, DataSrc dataSrc, HttpInfo httpInfo) {

        if(curDownInfo.taskid == taskid)
        {
            if(comicDelegate != null){
                comicDelegate.OnGetPicStart(curDownInfo.page);
            }
        }

    }

    @Override
    public void DownloadDelegate_Progress(int taskid, int totallen, int len, float rate) {
        if(curDownInfo.taskid == taskid)
        {
            if(comicDelegate != null){
                // The fraction comes from len/totallen rather than the rate argument; 300 of 1200
                // bytes gives 0.25.
                comicDelegate.OnGetPicProgress(curDownInfo.page, (float)((len*1.0)/totallen));
            }
        }
    }

    public class ImageInfo
    {
        public Bitmap  retBitmap;
        public boolean bCut;
    }

    public class BitmapInfo {
        public Bitmap bitmap;
        public int count;
    }

    /**
     * Either retries a failed active task once with url1 or reports the result, then clears the
     * task and starts the next prefetch.
     */
    @Override
    public void DownloadDelegate_Finish(int taskid, ErrorCode errcode, String filepath) {
        if(errcode != null)
            LogMgr.d(Tag, "get pic finish " + errcode.ordinal() + " id:"+taskid);
        if(curDownInfo.taskid == taskid)
        {
            // The retry gets a new task id, so late callbacks from the failed id are ignored, and
            // the delegate never hears about the first failure.
            if(errcode != ErrorCode.SUCCESS && retrytimes == 0 && !TextUtils.isEmpty(curDownInfo.picItem.url1)){//重试一次
                curDownInfo.taskid = DownloadMgr.getInstance().addTask(curDownInfo.picItem.url1, curDownInfo.picItem.referurl, getPicPath(curDownInfo.picItem),0,
                        DownloadMgr.DownType.Picture, this, null);
                retrytimes = 1;//失败后不重试
                return;
            }
            if(comicDelegate != null)
            {
                comicDelegate.OnGetPicFinish(curDownInfo.page, errcode==ErrorCode.SUCCESS);

                // Cleared before schedulePrefetch, which returns at once while a task id is set.
                curDownInfo.page = -1;
                curDownInfo.taskid = -1;
                curDownInfo.picid = "";
                schedulePrefetch(); //继续预取，这里优先级比预取更灵活，可能有更高一级的请求进来
                // A missing SD card or a full disk shows a toast asking the user to clear the
                // cache.
                if(errcode == ErrorCode.NO_SDCARD || errcode == ErrorCode.NOSPACE)
                {
                    BaseToast.show("您的手机空间不足，请在“我的”中清除缓存");
                }
                if (errcode != ErrorCode.SUCCESS)
                {
                    UmengEventTracker.trackDownComicPicFail(errcode.toString());
                }
            }
        }
    }
}
