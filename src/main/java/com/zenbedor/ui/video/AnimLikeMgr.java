/*
 * Manages the user's liked videos and liked video series, saves videos to the gallery and deletes
 * uploads on the server. Likes live in the shared lists from ModMgr's list manager. A separate id
 * log records which likes the server has accepted, so each is sent only once. postLike records a
 * like locally and remembers the video in loganim. The server request goes out in closeanim when
 * that same video closes, unless removelike cleared loganim in between. Network work runs on the
 * NET thread pool, and results come back through MessageManager.syncRun.
 */
package com.zenbedor.ui.video;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenbedor.base.bean.AnimListItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.http.IHttpNotify;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.mod.list.AnimList;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.App;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AnimLikeMgr implements IHttpNotify {

    /**
     * Created eagerly, so the constructor's file loading runs when the class is first used.
     */
    private static AnimLikeMgr instance = new AnimLikeMgr();
    /**
     * Ids the server has accepted as likes, oldest first. addAnimLikedLog caps the list at 1000,
     * and it is stored as comma-separated text in LogFileName.
     */
    private ArrayList<Integer> loglikeidarr = new ArrayList<Integer> (); 

    /**
     * The video liked most recently and not yet reported. closeanim reports it; removelike and
     * removeAnimArrlike clear it.
     */
    VideoItem loganim;
    String FileName = "animlike.bat";
    String LogFileName = "loganimlike.jpg";
    private AnimLikeMgr() {
        loadAnimLikeArr();
    }

    public static AnimLikeMgr getInst() {
        return instance;
    }

    public boolean isAnimLiked(VideoItem video) {
        return ModMgr.getListMgr().getAnimList().indexOfEx(video) != -1;
    }
    
    public boolean isLogLiked(VideoItem video) {
        return loglikeidarr.indexOf(video.id) != -1;
    }

    /**
     * Runs once, from the constructor. It reads the JSON like file, turns each entry into a local
     * VideoItem and moves the items into the anim list, then loads the accepted-id log. Any
     * throwable ends the loading with only a log line.
     */
    void loadAnimLikeArr() {
        LogMgr.d("AnimLikeMgr", "start load anim like");
        try {
            ArrayList<VideoItem> tmplist = new ArrayList<VideoItem>();
            String path = KwDirs.getDir(9) + FileName;
            if (KwFileUtils.isExist(path) == true) {
                LogMgr.d("AnimLikeMgr", "file exist");
                String content = KwFileUtils.fileRead(path);
                if (TextUtils.isEmpty(content) == true) {
                    LogMgr.d("AnimLikeMgr", "content is null");
                }
                ArrayList<String> arrjson = JsonUtils.jsonToList(content);
                if (arrjson == null) {
                    LogMgr.d("AnimLikeMgr", "json decode fail");
                }
                if (arrjson != null) {
                    for (String json : arrjson) {
                        Map<String, String> map = JsonUtils.jsonToMap(json);
                        if (map != null) {
                            VideoItem item = new VideoItem();
                            item.id = StringUtils.String2Int(map.get("i"), 0);
                            LogMgr.d("AnimLikeMgr", "item id:" + item.id);
                            // Entries whose "i" gives 0 are skipped, as are repeated ids and
                            // entries without a "u" url.
                            if (item.id == 0)
                                continue;
                            if (isExistVideo(tmplist, item.id)) {
                                continue;
                            }
                            item.url = map.get("u");
                            if (TextUtils.isEmpty(item.url)) {
                                continue;
                            }
                            // The thumbnail path is the url with "/thumb" inserted before the file
                            // name and the extension replaced by jpg. For "a/b/v1.mp4", prex is
                            // "a/b", subfix is "/v1.mp4" and thumb becomes "a/b/thumb/v1.jpg".
                            int index = item.url.lastIndexOf('/');
                            if (index != -1) {
                                String prex = item.url.substring(0, index);
                                String subfix = item.url.substring(index, item.url.length());
                                int index2 = subfix.lastIndexOf('.');
                                String thumpathe = "/thumb" + subfix.substring(0, index2) + ".jpg";
                                item.thumb = prex + thumpathe;
                            }
                            item.localvideo = true;
                            tmplist.add(item);
                        }
                    }
                    AnimList curlist = (AnimList)ModMgr.getListMgr().getAnimList();
                    // Items move only into an empty list. The old file is deleted after the merge;
                    // otherwise it stays on disk.
                    if (tmplist.size() > 0 && curlist.size() == 0) {
                        curlist.addall(tmplist);
                        KwFileUtils.deleteFile(path);
                    }
                }
            }
            
            
            path = KwDirs.getDir(9) + LogFileName;
            if (KwFileUtils.isExist(path) == true) {
                String content = KwFileUtils.fileRead(path);
                // Pieces that parse to 0 are not added to the log.
                String[] arr = StringUtils.split(content, ',');
                for (String idstr : arr) {
                    int id = StringUtils.String2Int(idstr, 0);
                    if (id != 0)
                        loglikeidarr.add(id);
                }
            }
        } catch (Throwable e) {
            LogMgr.d("AnimLikeMgr", "exception:" + e.getMessage());
        }
    }
    
    /**
     * Writes the log as ",id1,id2" with a comma before every id. An empty log writes nothing, so
     * the previous file stays unchanged.
     */
    public void savePicLikeArr() {
        String path = KwDirs.getDir(9) + LogFileName;
        if (loglikeidarr.size() > 0) {
            StringBuilder jsonStr = new StringBuilder();
            for(int id : loglikeidarr) {
                jsonStr.append(",");
                jsonStr.append(id);
            }
            KwFileUtils.writeFile(path, jsonStr.toString().getBytes());
        }
    }

    public boolean isExistVideo(ArrayList<VideoItem> arrlist, int id) {
        for (VideoItem item : arrlist) {
            if (item.id == id)
                return true;
        }
        return false;
    }

    /**
     * Once the list holds 2000 or more, its last entry is dropped before the duplicate check, so
     * even a repeated like on a full list removes one entry. Example: 2000 entries plus a new
     * video gives 1999, then 2000 again.
     */
    public void addAnimLiked(VideoItem anim) {
        AnimList list = ModMgr.getListMgr().getAnimList();
        if (list.size() > 1999)
            list.remove(list.size() - 1);
        if (isAnimLiked(anim)) {
            return;
        }
        list.add(anim);
    }
    
    /**
     * Keeps at most 1000 ids. With 1000 stored, the oldest at index 0 is dropped before the new id
     * is appended.
     */
    public void addAnimLikedLog(VideoItem anim) {
        if (loglikeidarr.size() > 999) {
            loglikeidarr.remove(0);
        }
        loglikeidarr.add(anim.id);
    }

    /**
     * Always returns true, whether or not the video was in the list. Clearing loganim stops a
     * pending like from being sent on close.
     */
    public boolean removelike(VideoItem anim) {
        loganim = null;
        AnimList list = ModMgr.getListMgr().getAnimList();
        int index = -1;
        if ((index = list.indexOfEx(anim)) != -1) {
            list.remove(index);
        }
        return true;
    }

    public void closeanim(VideoItem anim) {
        // Only the video last passed to postLike is reported, and only when that video is the one
        // being closed. loganim is cleared in every case.
        if (loganim != null && anim.id == loganim.id) {
            postServerLike(anim);
        }
        loganim = null;
    }
    protected void postServerLike(final VideoItem info) {
        if (isLogLiked(info)) {
            return;
        }
        MessageManager.Runner o = new MessageManager.Runner() {
            @Override
            public void call() {
                String ret = HttpSession.getString("http://app.example/php/server.php?act=likeanim&rid=" + info.id + "&" + UrlManagerUtils.getUrlSuffix());

                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        // Only the exact reply "success" records the id and fires the analytics
                        // event. Any other reply leaves the video able to be sent again later.
                        if ("success".equals(ret)){
                            UmengEventTracker.trackLikeAnim(info);
                            AnimLikeMgr.getInst().addAnimLikedLog(info);
                        }
                    }
                });
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.NET, o);
    }
    
    VideoItem curdownanim = null;
    /**
     * Updates only the local list and the caller's view. The server is told later, in closeanim.
     */
    public void postLike(VideoItem anim, LikeRefreshDelegate refreshfunc) {
        loganim = anim;
        getInst().addAnimLiked(loganim);
        if (refreshfunc != null)
            refreshfunc.refresh();
    }

    public void deleteAnim(final VideoItem anim) {
        // Allowed only for admin type 2 or the uploader's own account; anyone else returns without
        // a request.
        if (ModMgr.getUserMgr().getAdminType() != 2
                && ModMgr.getUserMgr().getUserID() != anim.uid) {
            return;
        } 
        MessageManager.Runner o = new MessageManager.Runner() {
            @Override
            public void call() {
                String url = "";
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("uid", "" + anim.uid);
                map.put("rid", "" + anim.id);
                try {
                    // The uid and rid are sent as JSON, encrypted with EasyAES and URL-encoded. If
                    // the encoding is unsupported, the data parameter stays empty.
                    url = URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(map)), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                final String ret = HttpSession.getString("http://app.example/php/server.php?act=" + "delanim1&data=" + url + "&" + UrlManagerUtils.getUrlSuffix());
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if (TextUtils.isEmpty(ret) == false && "ok".equals(ret)) {
                            BaseToast.show("删除成功,刷新列表即可消失");
                        }
                        else {
                            BaseToast.show("删除失败,请稍后再试");
                        }
                    }
                });
            }
        };
        
        KwThreadPool.runThread(KwThreadPool.JobType.NET, o);
    }

    public static interface LikeRefreshDelegate {
        public void refresh();
    }
    public static interface DeleteAnimDelegate {
        public void DeleteSuccess(PicItem pic);
    }

    
    /**
     * Builds DCIM/youciyuan/<id>.<extension of url>, creating the youciyuan folder if it is
     * absent. For id 42 and an mp4 url, the result ends in youciyuan/42.mp4.
     */
    public String getAnimRestorePath(int id, String url) {
        String dirPath = null;
        dirPath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).getAbsolutePath();

        StringBuilder fileName = new StringBuilder();
        fileName.append(dirPath);
        fileName.append(File.separator).append("youciyuan");
        if (!KwFileUtils.isExist(fileName.toString())) {
            KwFileUtils.mkdir(fileName.toString());
        }
        return fileName
                .append(File.separator).append(id)
                .append('.').append(KwFileUtils.getFileExtension(url))
                .toString();
    }

    /**
     * Only one download runs at a time. curdownanim marks the busy state, and the finish or
     * failure callback clears it; this object receives both as the session's IHttpNotify.
     */
    public void saveAnim(VideoItem anim, Activity curact) {
        if (AppInfo.hasStoragePermissions(curact) == false) {
            AppInfo.requestStoragePermissions(curact);
            return;
        }
        if (curdownanim != null) {
            BaseToast.show("正在下载上一个视频,稍后");
            return;
        }
        String path = getAnimRestorePath(anim.id, anim.url);
        HttpSession session = new HttpSession();
        curdownanim = anim;
        BaseToast.show("开始下载");
        session.asyncDownload(anim.url, path, this);
    }
    
    @Override
    public void IHttpNotifyFailed(HttpSession cur, HttpResult result) {
        if (curdownanim != null) {
            BaseToast.show("视频保存失败,请稍后再试");
            curdownanim = null;
        }
    }

    @Override
    public void IHttpNotifyFinish(HttpSession cur, HttpResult result) {
        if (curdownanim != null) {
            // The path is rebuilt from the same id and url, so it matches the target passed to
            // asyncDownload.
            String file = getAnimRestorePath(curdownanim.id, curdownanim.url);
            BaseToast.show("视频成功保存在“相册/youciyuan”中");
            // Users whose vipStatus is not 1 lose 5 points per saved video.
            if (ModMgr.getUserMgr().vipStatus() != 1) {
                SocialMgr.getInstance().changeScore(-5);
            }
            AnimLikeMgr.notifySystemMedia(file, "" + curdownanim.id);
            curdownanim = null;
        }
    }

    public static void notifySystemMedia(String path, String picname) {
        if (TextUtils.isEmpty(path))
            return;
        ContentValues values = new ContentValues(6);
        values.put(MediaStore.Video.VideoColumns.TITLE, picname);
        values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, picname);
        values.put(MediaStore.Video.VideoColumns.DATA, path);
        values.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, System.currentTimeMillis() /1000);
        
        String mimeType = KwFileUtils.getFileExtension(path);
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/" + (TextUtils.isEmpty(mimeType) ? "*" : mimeType));
        try {
            Uri contentUri = App.getInstance().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
            App.getInstance().sendBroadcast(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public void IHttpNotifyStart(HttpSession cur, int totalLen, HttpResult result) {
    }

    @Override
    public void IHttpNotifyProgress(HttpSession cur, int totalLen, int curLen,
            byte[] data, int datalen) {
    }

    /**
     * The series list holds VideoItem entries, so a probe item carrying only the series id is used
     * for the lookup.
     */
    public boolean isAnimArrLiked(AnimListItem anim) {
        AnimList list = ModMgr.getListMgr().getAnimArrList();
        VideoItem item = new VideoItem();
        item.id = anim.id;
        return list.indexOfEx(item) != -1;
    }
    
    public void addAnimArrLiked(AnimListItem anim) {
        AnimList list = ModMgr.getListMgr().getAnimArrList();
        // Trims the series list the same way addAnimLiked does, dropping the last entry once it
        // holds more than 500, before the duplicate check.
        if (list.size() > 500)
            list.remove(list.size() - 1);
        if (isAnimArrLiked(anim)) {
            return;
        }
        VideoItem item = new VideoItem();
        item.id = anim.id;
        // The series is stored as a VideoItem with its update time in url and its title in
        // localtag.
        item.url = anim.updatetime;
        item.thumb = anim.thumb;
        item.localtag = anim.title;
        list.add(item);
    }
    
    public boolean removeAnimArrlike(AnimListItem anim) {
        loganim = null;
        AnimList list = ModMgr.getListMgr().getAnimArrList();
        VideoItem item = new VideoItem();
        item.id = anim.id;
        int index = -1;
        if ((index = list.indexOfEx(item)) != -1) {
            list.remove(index);
        }
        return true;
    }
    

};
