/*
 * Finds video files in several fixed folders on external storage and in the system media store.
 * For each one it builds an AnimInfo record holding duration, size, day and a cached JPEG
 * thumbnail; it also gathers audio files into MusicItem records. scanAllVideo runs the four video
 * sources one after another on a KwThreadPool worker. Each accepted record passes through
 * scanProgress, which collects it in scantemp, raises stopscan once the count passes MAXSCAN, and
 * forwards batches to the delegate. When the sources end or stopscan is set, scanFinish sorts the
 * merged list by day and stores it as scanret with scanstatus 2. The audio side is separate:
 * scanAudio walks fixed music folders once per instance into mMusicList, while scanAudioMediaLib
 * queries the media store and filters rows through songFilter.
 */
package com.zenbedor.ui.video.upload;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.messagemgr.MessageManager.Runner;
import com.zenbedor.yourking.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ScanMgr {
      private static ScanMgr g_instance = null;

      /**
       * Creates the shared instance on the first call and returns that same instance on every
       * later call.
       */
      public static ScanMgr getInstance() {
          if (g_instance == null) {
              g_instance = new ScanMgr();
          }
          return g_instance;
      }

    /**
     * Callback for scan results. scanprogress receives the live scantemp list, newest record
     * first, and scanfinish signals that scanret is ready; both are invoked from Runners handed to
     * MessageManager.syncRun.
     */
    public interface scanDelegate {
        public void scanfinish();

        public void scanprogress(ArrayList<AnimInfo> result);
    }

    /**
     * Scan state: 0 before any scan or after rescanAllVideo resets it, 1 while the worker runs,
     * and 2 once scanFinish has stored scanret.
     */
    private int scanstatus = 0;
    /**
     * Final day-sorted result; it is replaced wholesale by the list built in the worker, not
     * appended to.
     */
    private ArrayList<AnimInfo> scanret = new ArrayList<>();
    /**
     * Records seen so far in the current scan, each inserted at index 0; this is the list passed
     * to scanprogress, and its size drives the MAXSCAN cutoff.
     */
    private ArrayList<AnimInfo> scantemp = new ArrayList<>();
    /**
     * Counts scanProgress calls since the last progress callback, running from 0 to 5.
     */
    private int addnum = 0;
    /**
     * Checked by each source loop after every accepted record, and by the worker between sources;
     * once true, the remaining sources are skipped.
     */
    private boolean stopscan = false;
    /**
     * Cap on scanned records, reread from the config key server_max_scan_size at the start of each
     * scan, with 200 as the default.
     */
    private int MAXSCAN = 200;
    scanDelegate delegate;

    public int getScanStatus() {
        return scanstatus;
    }

    public ArrayList<AnimInfo> getScanResult() {
        return scanret;
    }

    public static final String TYPE_BILI = "b站";
    public static final String TYPE_LOCAL = "本地";
    public static final String TYPE_DOUYIN = "抖音";
    public static final String TYPE_HUOSHAN = "火山";
    public static final String TYPE_KUAISHOU = "快手";
    public static final String TYPE_WEIBO = "微博";
    public static final String TYPE_ZUIYOU = "未知";

    public void rescanAllVideo(scanDelegate del) {
        // Resetting the state to 0 lets scanAllVideo pass its guard even after a finished scan, so
        // the media is walked again.
        scanstatus = 0;
        scanAllVideo(del);
    }

    public void scanAllVideo(scanDelegate del) {
        // A running or finished scan is not restarted; callers read the stored list through
        // getScanResult, or call rescanAllVideo to force a new scan.
        if (scanstatus == 2 || scanstatus == 1) {
            return;
        }
        delegate = del;
        scanstatus = 1;
        MAXSCAN = ConfMgr.getIntValue("appconfig", "server_max_scan_size", 200);
        // scantemp and stopscan are cleared before the worker starts, so a new scan does not
        // inherit the previous cutoff.
        scantemp.clear();
        stopscan = false;
        BaseToast.show("第一次扫描时间会比较长,请耐心等待");
        Runner r = new Runner() {
            @Override
            public void call() {
                // Sources run in a fixed order: the recursive .blv download folders, the
                // segment-described downloads, the DCIM/zuiyou folder, and finally the media
                // store. After each source, a raised stopscan sends the partial list straight to
                // scanFinish, so the sources later in the order are the ones left out when the cap
                // is hit.
                ArrayList<AnimInfo> arr = new ArrayList<>();
                arr.addAll(scanBiliVideo());
                if (stopscan) {
                    scanFinish(arr);
                    return;
                }
                arr.addAll(scanSinaVideos());
                if (stopscan) {
                    scanFinish(arr);
                    return;
                }
                arr.addAll(scanzuiyou());
                if (stopscan) {
                    scanFinish(arr);
                    return;
                }
                arr.addAll(scanlocalVideo());
                scanFinish(arr);
            }
        };
        // The whole scan, including thumbnail decoding and file reads, runs on the NET pool thread
        // rather than on the caller's thread.
        KwThreadPool.runThread(KwThreadPool.JobType.NET, r);
    }

    /**
     * Called from the worker thread for every accepted record. With MAXSCAN 200, the 201st record
     * makes the size 201 and sets stopscan, and the source loop breaks after keeping it. A
     * progress callback is posted on every sixth call: addnum goes from 0 to 5 over calls one to
     * five, then the sixth call finds 5, resets it and posts.
     */
    void scanProgress(AnimInfo a) {
        // Without a delegate nothing is collected, so scantemp stays empty, stopscan is never
        // raised and the cap does not apply.
        if (delegate == null)
            return;
        scantemp.add(0, a);
        if (scantemp.size() > MAXSCAN)
            stopscan = true;
        if (addnum < 5)
            addnum++;
        else {
            addnum = 0;
            // The Runner passes scantemp itself, so the receiver sees later additions made by the
            // worker.
            MessageManager.getInstance().syncRun(new Runner() {
                @Override
                public void call() {
                    if (delegate != null)
                        delegate.scanprogress(scantemp);
                }
            });
        }
    }

    /**
     * scanret, scanstatus and the finish callback are all updated inside a Runner given to
     * MessageManager.syncRun, not directly on the worker.
     */
    void scanFinish(ArrayList<AnimInfo> arr) {
        MessageManager.getInstance().syncRun(new Runner() {
            @Override
            public void call() {
                scanret = arr;
                // sort newest first by creation date
                int count = scanret.size()-1;
                // Bubble sort, newest first. The yyyy-MM-dd strings are zero-padded and ordered
                // year, month, day, so comparing them character by character matches comparing the
                // days they stand for. Items are swapped only when strictly older, so records of
                // the same day keep the order the sources produced them in. For an empty list
                // count is -1 and neither loop runs.
                for (int i = 0; i < count; i++) {
                    for (int j = 0; j < count - i; j++) {
                        AnimInfo p = scanret.get(j);
                        AnimInfo q = scanret.get(j + 1);
                        if (p.createtime.compareTo(q.createtime) < 0) {
                            scanret.set(j, q);
                            scanret.set(j + 1, p);
                        }
                    }
                }
                // Status 2 makes later scanAllVideo calls return at once until rescanAllVideo is
                // used.
                scanstatus = 2;
                if (delegate != null)
                    delegate.scanfinish();
            }
        });
    }

    /**
     * Lists the DCIM/zuiyou folder without recursion and keeps only files whose extension equals
     * mp4; these records carry TYPE_ZUIYOU.
     */
    private ArrayList<AnimInfo> scanzuiyou() {
        ArrayList<AnimInfo> arr = new ArrayList<>();

        String curVideoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                .getAbsolutePath() + File.separator + "zuiyou";

        File[] vf = KwFileUtils.getFiles(curVideoPath);
        if (vf == null) {
            return arr;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        for (File f : vf) {
            if ("mp4".equals(KwFileUtils.getFileExtension(f.getAbsolutePath()))) {
                AnimInfo a = new AnimInfo();
                a.filepath = f.getAbsolutePath();
                // createtime is the file's last-modified day, not its creation time.
                a.createtime = sdf.format(new Date(f.lastModified()));
                String dir = KwDirs.getDir(6);
                a.dur = getVideoDuration(a.filepath);
                a.size = KwFileUtils.getFileSize(a.filepath);
                // The thumbnail cache name is the cache directory plus the path's hashCode, which
                // can be negative and give a name such as -1234.jpg. An existing file is reused
                // without decoding anything, and a video whose thumbnail cannot be made is skipped
                // entirely.
                String file = dir + a.filepath.hashCode() + ".jpg";
                if (KwFileUtils.isExist(file)) {
                    a.thumbpath = file;
                } else {
                    a.thumbpath = getVideoThumbnails(a.filepath);
                    if (TextUtils.isEmpty(a.thumbpath))
                        continue;
                }
                a.source = TYPE_ZUIYOU;
                arr.add(a);
                scanProgress(a);
                if (this.stopscan)
                    break;
            }
        }
        return arr;
    }

    /**
     * Queries every external video row of the media store with no projection, so all columns come
     * back. Each row has its own try, so a failing row is dropped and the loop goes on.
     */
    private ArrayList<AnimInfo> scanlocalVideo() {
        ArrayList<AnimInfo> arr = new ArrayList<>();
        ContentResolver mContentResolver = App.getInstance().getContentResolver();
        Cursor mCursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null);
        if (mCursor != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            while (mCursor.moveToNext()) {
                try {
                    AnimInfo a = new AnimInfo();
                    a.filepath = mCursor.getString(mCursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    // Paths containing these fragments are excluded, which also keeps files
                    // already found by scanzuiyou from being listed twice.
                    if (isYouVideo(a.filepath))
                        continue;
                    // The media store duration is in milliseconds, and integer division gives
                    // whole seconds: 90500 becomes 90.
                    a.dur = mCursor
                            .getInt(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)) / 1000;
                    a.size = KwFileUtils.getFileSize(a.filepath);
                    File f = new File(a.filepath);
                    a.createtime = sdf.format(new Date(f.lastModified()));
                    // The retriever is created and given a data source but is never read, and it
                    // is released right after. If setDataSource throws, the row is dropped through
                    // the catch.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(a.filepath);
                    } finally {
                        retriever.release();
                    }
                    // format is set to mp4 whatever the real container is.
                    a.format = "mp4";
                    String file = KwDirs.getDir(6) + a.filepath.hashCode() + ".jpg";
                    if (KwFileUtils.isExist(file)) {
                        a.thumbpath = file;
                    } else {
                        a.thumbpath = getVideoThumbnails(a.filepath);
                        if (TextUtils.isEmpty(a.thumbpath))
                            continue;
                    }
                    a.source = TYPE_LOCAL;
                    scanProgress(a);
                    arr.add(a);
                    if (this.stopscan)
                        break;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Closed once the loop ends, either by running out of rows or by breaking at the cap.
            mCursor.close();
        }

        return arr;
    }

    /**
     * A case-sensitive substring match anywhere in the path, so a folder named wallpaper at any
     * depth also excludes its videos.
     */
    boolean isYouVideo(String path) {
        if (path.contains("Yourking") || path.contains("youciyuan")
                || path.contains("Funvking") || path.contains("腐次元") || path.contains("wallpaper") || path
                .contains("zuiyou")) {
            return true;
        }
        return false;
    }

    /**
     * Collects files depth-first, including the files of every subdirectory in the listing.
     */
    ArrayList<File> scanSubFiles(String path) {
        // Returns an empty list when the path cannot be listed. There is no depth limit, so the
        // recursion follows the directory tree all the way down.
        ArrayList<File> arr1 = new ArrayList<>();
        File[] files = KwFileUtils.getFiles(path);
        if (files == null) {
            return arr1;
        }
        for (File fr : files) {
            if (fr.isDirectory()) {
                arr1.addAll(scanSubFiles(fr.getAbsolutePath()));
            } else {
                arr1.add(fr);
            }
        }
        return arr1;
    }

    /**
     * Takes each subdirectory of the download folder under Android/data, flattens it with
     * scanSubFiles and keeps files whose extension is blv. The break on stopscan is repeated in
     * the outer loop so that both levels stop.
     */
    private ArrayList<AnimInfo> scanBiliVideo() {
        ArrayList<AnimInfo> arr = new ArrayList<>();
        String root = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator;
        String curMusicPath = root + "Android/data/tv.danmaku.bili/download";
        ArrayList<File> dirs = KwFileUtils.getDirs(curMusicPath);
        if (dirs == null) {
            return arr;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        for (File ff : dirs) {

            ArrayList<File> fs = scanSubFiles(ff.getAbsolutePath());
            for (File f : fs) {

                if ("blv".equals(KwFileUtils.getFileExtension(f.getAbsolutePath()))) {
                    AnimInfo a = new AnimInfo();
                    a.filepath = f.getAbsolutePath();
                    a.createtime = sdf.format(new Date(f.lastModified()));
                    String dir = KwDirs.getDir(6);
                    a.dur = getVideoDuration(a.filepath);
                    a.size = KwFileUtils.getFileSize(a.filepath);
                    String file = dir + a.filepath.hashCode() + ".jpg";
                    if (KwFileUtils.isExist(file)) {
                        a.thumbpath = file;
                    } else {
                        a.thumbpath = getVideoThumbnails(a.filepath);
                        if (TextUtils.isEmpty(a.thumbpath))
                            continue;
                    }
                    a.source = TYPE_BILI;
                    arr.add(a);
                    scanProgress(a);
                    if (this.stopscan)
                        break;
                }
            }
            if (this.stopscan)
                break;
        }

        return arr;
    }

    /**
     * Flat-folder scan that tags records with the given source. For TYPE_KUAISHOU only mp4 passes,
     * compared after lowercasing, so clip.MP4 is kept and a file with no extension is skipped.
     * Other sources accept every file, and thumbnail creation then drops those that yield no
     * frame.
     */
    private List<AnimInfo> scanOneVideoPath(String path, String source) {
        List<AnimInfo> ret = new ArrayList<>();
        File[] files = KwFileUtils.getFiles(path);
        if (files == null) {
            return ret;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        for (File f : files) {
            if (source == TYPE_KUAISHOU) {
                String format = KwFileUtils.getFileExtension(f.getAbsolutePath());
                if (TextUtils.isEmpty(format)) {
                    continue;
                }
                if (!format.toLowerCase().equals("mp4")) {
                    continue;
                }
            }
            AnimInfo a = new AnimInfo();
            a.filepath = f.getAbsolutePath();
            a.createtime = sdf.format(new Date(f.lastModified()));
            String dir = KwDirs.getDir(6);
            a.dur = getVideoDuration(a.filepath);
            a.size = KwFileUtils.getFileSize(a.filepath);
            String file = dir + a.filepath.hashCode() + ".jpg";
            if (KwFileUtils.isExist(file)) {
                a.thumbpath = file;
            } else {
                a.thumbpath = getVideoThumbnails(a.filepath);
                if (TextUtils.isEmpty(a.thumbpath))
                    continue;
            }
            a.source = source;
            ret.add(a);
            scanProgress(a);
            if (this.stopscan)
                break;
        }
        return ret;
    }

    /**
     * Returns whole seconds, or 0 when neither approach can read the file. Above API level 10 it
     * tries MediaMetadataRetriever first; if that throws or yields 0, a MediaPlayer is prepared
     * synchronously to read the length. The division truncates, so 12345 ms gives 12.
     */
    public static int getVideoDuration(String filePath) {
        long duration = 0;
        if (Build.VERSION.SDK_INT > 10) {
            try {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(App.getInstance(), Uri.fromFile(new File(filePath)));
                duration = Long.parseLong(
                        mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                mmr.release();
            } catch (Exception e) {
            }
        }

        if (duration == 0) {
            try {
                MediaPlayer mp = new MediaPlayer();
                mp.setDataSource(filePath);
                mp.prepare();
                duration = mp.getDuration();
                mp.release();
            } catch (Exception e) {

            }
        }

        return (int) duration / 1000;
    }

    /**
     * Each subdirectory of the video download folder is expected to hold a segments.json. Its
     * segments entry is itself a JSON string, which is decoded to a list of JSON strings; each of
     * those decodes to a map whose file_name names a file in the same subdirectory. Directories
     * without the file, the map or the entry are skipped.
     */
    public ArrayList<AnimInfo> scanSinaVideos() {
        ArrayList<AnimInfo> arr = new ArrayList<>();
        String root = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator;
        String rootPath = root + "sina/weibo/storage/video_download/video";
        ArrayList<File> dirs = KwFileUtils.getDirs(rootPath);
        if (dirs == null) {
            return arr;
        }

        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");

        for (File f : dirs) {
            String jsonString = KwFileUtils
                    .fileRead(f.getAbsolutePath() + File.separator + "segments.json");
            Map<String, String> map = JsonUtils.jsonToMap(jsonString);
            if (map == null) {
                continue;
            }

            String segments = map.get("segments");
            if (segments == null) {
                continue;
            }

            List<String> json_array = JsonUtils.jsonToList(segments);

            for (String string : json_array) {
                Map<String, String> dict = JsonUtils.jsonToMap(string);
                String fileName = dict.get("file_name");
                if (TextUtils.isEmpty(fileName)) {
                    continue;
                }
                String filePath = f.getAbsolutePath() + File.separator + fileName;

                // The thumbnail is resolved before the size check, so a segment that is later
                // dropped may still leave a cached thumbnail behind.
                String thumbpath = KwDirs.getDir(6) + filePath.hashCode() + ".jpg";
                if (KwFileUtils.isExist(thumbpath)) {
                } else {
                    thumbpath = getVideoThumbnails(filePath);
                    if (TextUtils.isEmpty(thumbpath)) {
                        continue;
                    }
                }

                AnimInfo a = new AnimInfo();
                a.filepath = filePath;
                a.size = KwFileUtils.getFileSize(a.filepath);
                // Segments under 100 KB, that is 102400 bytes, are skipped.
                if (a.size < 100 * 1024) {
                    continue;
                }

                // The day comes from the subdirectory, not the segment file, so every segment of
                // one download gets the same createtime.
                a.createtime = date.format(new Date(f.lastModified()));
                a.thumbpath = thumbpath;
                a.dur = getVideoDuration(a.filepath);
                a.source = TYPE_WEIBO;
                arr.add(a);
                scanProgress(a);
                if (this.stopscan)
                    break;

            }
            if (this.stopscan)
                break;

        }

        return arr;
    }

    /**
     * Returns the cache path when a JPEG for this path already exists, without inspecting it.
     * Otherwise it decodes a frame, first with extractVideoFirstFrame and falling back to
     * ThumbnailUtils (only ThumbnailUtils below API 10), and writes it as a JPEG at quality 70. A
     * null result means no frame or a write error, and callers treat it as a reason to skip the
     * video.
     */
    private String getVideoThumbnails(String filepath) {
        String bmpthumb;
        File f;
        bmpthumb = KwDirs.getDir(6) + filepath.hashCode() + ".jpg";
        f = new File(bmpthumb);
        if (!f.exists()) {
            try {
                Bitmap bmp = null;
                FileOutputStream fos = null;
                if (Build.VERSION.SDK_INT < 10) {
                    bmp = ThumbnailUtils.createVideoThumbnail(filepath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                } else {
                    bmp = extractVideoFirstFrame(filepath);
                    if (bmp == null) {
                        bmp = ThumbnailUtils.createVideoThumbnail(filepath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                    }
                }
                if (null != bmp) {
                    bmpthumb = KwDirs.getDir(6) + filepath.hashCode() + ".jpg";
                    f = new File(bmpthumb);

                    fos = new FileOutputStream(f);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                    fos.flush();
                    if (fos != null) {
                        fos.close();
                    }
                    fos = null;
                    bmp = null;
                } else {
                    bmpthumb = null;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                bmpthumb = null;
            } catch (IOException e) {
                e.printStackTrace();
                bmpthumb = null;
            } catch (Exception e) {
                e.printStackTrace();
                bmpthumb = null;
            }
        }
        return bmpthumb;
    }

    /**
     * time is in milliseconds and is multiplied by 1000 because getFrameAtTime takes microseconds.
     * The cache name includes it, so time 1500 yields hash_1500.jpg and each position is cached
     * separately from the plain thumbnail.
     */
    String getFrameAtTime(String filepath, long time) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            String cachefile = KwDirs.getDir(6) + filepath.hashCode() + "_" + time + ".jpg";
            if (KwFileUtils.isExist(cachefile)) {
                return cachefile;
            }
            media.setDataSource(filepath);
            Bitmap bmp = media.getFrameAtTime(time * 1000);
            File f = new File(cachefile);
            if (bmp != null) {
                FileOutputStream fos = new FileOutputStream(f);
                bmp.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                fos.flush();
                fos.close();
            }
            return cachefile;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Grabs the frame at time 0. Decoding errors are logged and give null, and the retriever is
     * released in every case.
     */
    private Bitmap extractVideoFirstFrame(String filepath) {
        if (Build.VERSION.SDK_INT >= 10) {
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            Bitmap bitmap = null;
            try {
                media.setDataSource(filepath);
                bitmap = media.getFrameAtTime(0);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    media.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return bitmap;
        }
        return null;
    }

    /**
     * Same two-step lookup as getVideoDuration, but the milliseconds are held in an int before the
     * division.
     */
    private static int getVideoDuration1(String srcPath) {
        int duration = 0;
        if (Build.VERSION.SDK_INT > 10) {
            try {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(App.getInstance(), Uri.fromFile(new File(srcPath)));
                duration = (int) Long.parseLong(
                        mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                mmr.release();
            } catch (Exception e) {
            }
        }

        if (duration == 0) {
            try {
                MediaPlayer mp = new MediaPlayer();
                mp.setDataSource(srcPath);
                mp.prepare();
                duration = mp.getDuration();
                mp.release();
            } catch (Exception e) {
            }
        }

        return duration / 1000;
    }

    /**
     * Reads up to 9 bytes. The result is true only when more than 7 were read and the first three
     * match; an unreadable file gives false.
     */
    public boolean isFlvVideo(String srcPath) {
        File file = new File(srcPath);
        InputStream in = null;
        try {
            byte[] buffer = new byte[9];
            in = new FileInputStream(srcPath);
            int i = in.read(buffer);
            // FLV files start with the "FLV" signature
            if (i > 7 && buffer[0] == 0x46 && buffer[1] == 0x4C && buffer[2] == 0x56)
            {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                    in = null;
                }
            } catch (IOException e) {
            }
        }
        return false;
    }

    /**
     * Makes scanAudio a one-shot per instance; it is set before any folder is scanned.
     */
    private boolean mHasScanned;

    /**
     * Chooses which file-name layout parserSongInfo applies to a folder's files.
     */
    private enum MusicFrom {
        Kugou,
        Kuwo,
        QQMusic,
        TTPod,
        BaiduMusic,
        NeteaseMusic;
    }

    /**
     * The first call fills mMusicList in the folder order below and returns false; every later
     * call returns true and leaves the list as it is. The folder names are appended to
     * KwDirs.getDir(0).
     */
    public final boolean scanAudio() {
        if (mHasScanned)
            return true;
        mHasScanned = true;

        List<MusicItem> kugou = this.scanOneFolder(MusicFrom.Kugou, "kgmusic/download");
        mMusicList.addAll(kugou);
        List<MusicItem> qq = this.scanOneFolder(MusicFrom.QQMusic, "qqmusic/song");
        mMusicList.addAll(qq);
        List<MusicItem> kuwo = this.scanOneFolder(MusicFrom.Kuwo, "KuwoMusic/music");
        mMusicList.addAll(kuwo);
        List<MusicItem> ttpod = this.scanOneFolder(MusicFrom.TTPod, "ttpod/song");
        mMusicList.addAll(ttpod);
        List<MusicItem> baidu = this.scanOneFolder(MusicFrom.BaiduMusic, "Baidu_music/download");
        mMusicList.addAll(baidu);
        List<MusicItem> netease = this.scanOneFolder(MusicFrom.NeteaseMusic, "netease/cloudmusic/Music");
        mMusicList.addAll(netease);


        return false;
    }

    /**
     * Accumulates the results of scanAudio; nothing in this class clears it.
     */
    ArrayList<MusicItem> mMusicList = new ArrayList<MusicItem>();

    /**
     * Lists one folder without recursion through the extension filter, fills in the path and size,
     * parses the artist and title from the name, and keeps only files larger than 100 KB (102400
     * bytes). The size is narrowed to int.
     */
    private List<MusicItem> scanOneFolder(MusicFrom from, String folder) {

        String path = KwDirs.getDir(0) + folder;

        List<MusicItem> ret = new ArrayList<MusicItem>();
        File[] files = KwFileUtils.getFiles(path,
                new String[] { ".dat", ".mp3", ".flac", ".m4a", ".aac", ".ape" });
        if (files == null)
            return ret;
        for (File f : files) {
            MusicItem item = new MusicItem();
            String filepath = f.getAbsolutePath();
            String name = KwFileUtils.getFileNameByPath(filepath);

            item.filepath = filepath;
            item.filesize = (int) KwFileUtils.getFileSize(filepath);
            parserSongInfo(from, name, item);
            if (item.filesize > 100 * 1024) {
                ret.add(item);
            }
        }

        return ret;
    }

    /**
     * Splits the name on every hyphen. A name made only of hyphens, such as ---, splits into zero
     * parts and leaves the item untouched; a name with no hyphen becomes the title, with a fixed
     * local source label. For Kugou, Artist - Title gives the parts 'Artist ' and ' Title',
     * trimmed into artist and name; Kuwo reads the same two parts the other way round.
     */
    private void parserSongInfo(MusicFrom from, String name, MusicItem item) {
        if (name == null) {
            return;
        }

        String[] songinfo = name.split("-");
        if (songinfo.length == 0)
            return;
        if (songinfo.length == 1) {
            item.name = name;
            item.source = "本地扫描";
            return;
        }
        switch (from) {
        case Kuwo:
            item.artist = songinfo[1].trim();
            item.name = songinfo[0].trim();
            item.source = "酷我音乐";
            break;
        case Kugou:
            item.artist = songinfo[0].trim();
            item.name = songinfo[1].trim();
            item.source = "酷狗音乐";
            break;
        case QQMusic:
            item.artist = songinfo[0].trim();
            String name2 = songinfo[1].trim();
            // Cuts the title at the first [ and keeps the text before it without trimming, so
            // Title [x] becomes 'Title '.
            int pos = name2.indexOf('[');
            if (pos != -1) {
                item.name = name2.substring(0, pos);
            } else {
                item.name = name2;
            }
            item.source = "QQ音乐";
            break;
        case TTPod:
            item.artist = songinfo[0].trim();
            item.name = songinfo[1].trim();
            item.source = "天天动听";
            break;
        case BaiduMusic:
            // This layout needs at least four parts and takes the first and third; with two or
            // three parts the whole name becomes the title and the artist stays unset.
            if (songinfo.length >= 4) {
                item.artist = songinfo[0].trim();
                item.name = songinfo[2].trim();
            } else {
                item.name = name;
            }
            item.source = "百度音乐";
            break;
        case NeteaseMusic:
            item.artist = songinfo[0].trim();
            item.name = songinfo[1].trim();
            item.source = "网易云音乐";
            break;
        }
    }

    /**
     * Queries audio rows with a six-column projection, sorted by TITLE_KEY. Each row has its own
     * try, so a null artist or title (trim on null throws) or a retriever failure drops only that
     * row.
     */
    public List<MusicItem> scanAudioMediaLib() {
        ArrayList<MusicItem> arr = new ArrayList<MusicItem>();

        String[] searchSongIndexs = new String[] {
                android.provider.BaseColumns._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.IS_MUSIC,
                MediaStore.Audio.Media.DURATION, };
        ContentResolver mContentResolver = App.getInstance().getContentResolver();
        Cursor cursor = mContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                searchSongIndexs, null, null, MediaStore.Audio.Media.TITLE_KEY);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                try {
                    MusicItem item = new MusicItem();
                    item.filepath = cursor.getString(
                            cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    item.artist = cursor.getString(
                            cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)).trim();
                    item.name = cursor.getString(
                            cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)).trim();
                    // Milliseconds are turned into whole seconds, so a row under 1000 ms gets 0
                    // and songFilter rejects it.
                    item.duration = cursor.getInt(cursor.getColumnIndexOrThrow(
                            MediaStore.Audio.Media.DURATION)) / 1000;
                    item.filesize = KwFileUtils.getFileSize(item.filepath);

                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(item.filepath);
                        item.bitrate = retriever.extractMetadata(20);
                        item.format = retriever.extractMetadata(12);
                    } finally {
                        retriever.release();
                    }
                    cursor.getInt(
                            cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_MUSIC));

                    // 150 is the size cap in megabytes.
                    if (songFilter(item, 150)) {
                        arr.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            cursor.close();
        }

        return arr;
    }

    /**
     * Rejects, in order: titles beginning with +86, one fixed artist label, tracks under one
     * second, files above mb megabytes (150 gives 157286400 bytes), and files averaging under
     * 11264 bytes per second. The duration test runs before the division, so dur is never zero
     * there. Example: 3000000 bytes over 240 s gives 12500 and is kept, while over 300 s it gives
     * 10000 and is rejected.
     */
    private boolean songFilter(MusicItem item, int mb) {
        if (item.name.startsWith("+86"))
            return false;

        if (("Meizu  Recorder").equals(item.artist))
            return false;

        if (item.duration < 1)
            return false;
        if (KwFileUtils.getFileSize(item.filepath) > mb * 1024 * 1024)
            return false;

        long size = KwFileUtils.getFileSize(item.filepath);
        int dur = item.duration;

        if (size / dur < 1024 * 11)
            return false;
        return true;
    }

}
