/*
 * Maps integer directory ids to absolute directory paths and creates each directory on disk the
 * first time it is asked for, caching the path in a static array. Most paths sit under the app's
 * internal file-stream area or its external files directory. Some ids use a dot-prefixed, hidden
 * variant of the external base unless a marker file exists. The external card root is read from
 * the system vold.fstab file. Every non-empty result ends with a separator, so callers can append
 * a file name directly, and deleteCache clears one entry so the next getDir rebuilds it.
 */
package com.zenbedor.base.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.zenbedor.yourking.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 项目的规范目录保存工具类 这里的路径缓存了， 如果是当前线程多次用， 你应该先用这里的结果去构建你
 * 的字符串，但是不要用这里的结果当做一个非final非private变量，不要强引用这个变量
 */
public final class KwDirs {
    /**
     * Each id is also an index into dirs. Ids 11 and 12 are unassigned.
     */
    public static final int SD_ROOT = 0;
    public static final int EXT_ROOT = 1;// 外置sdcard的根路径，可能为空

    public static final int HOME = 2;
    public static final int DOWNLOAD = 3;
    public static final int CACHE = 4;
    public static final int CRASH = 5;
    public static final int TEMP = 6;
    public static final int LOG = 7;
    public static final int BACKUP = 8;
    public static final int SETTING = 9;
    public static final int PICTURE = 10;
    public static final int LIBS = 13;
    public static final int CRASHBAK = 14;
    public static final int THUMBCOVER = 15;
    public static final int DATABASE = 16;
    public static final int COMIC_CACHE = 17;
    public static final int RESTORE = 18;
    public static final int RESTORE_COVER = 19;
    public static final int NOVEL_CACHE = 20;
    public static final int ADDIR = 21;
    public static final int VIDEO = 22;
    public static final int VIDEOCACHE = 23;
    public static final int MUSIC = 24;
    public static final int TAPTAP = 25;

    /**
     * Size of the cache array. Every id passed to getDir or deleteCache must be below this value,
     * or the array access throws ArrayIndexOutOfBoundsException.
     */
    public static final int MAX_ID = 26;


    /**
     * A null slot means the path has not been built yet. Once filled, a slot is reused until
     * deleteCache clears it.
     */
    private static String[] dirs = new String[MAX_ID];//缓存
    /**
     * Evaluated once when the class loads, so every path built from it is fixed for the life of
     * the process.
     */
    public static final String SD_ROOTPATH = App.getInstance().getExternalFilesDir(null).getAbsolutePath();

    private static final String HOME_PATH = SD_ROOTPATH+File.separator;
    // 存在标记文件时目录不隐藏，否则加"."前缀
    private static final String HOME_PATH_FOR_HIDE = HOME_PATH + (new File(SD_ROOTPATH + File.separator + "funv.face").exists() ? "" : ".");

    /**
     * Returns the cached path for type, or builds it, appends a trailing separator, caches it, and
     * tries to create the directory before returning it.
     */
    public static String getDir(int type) {

        if (dirs[type]!=null) {
            return dirs[type];
        } else {
            StringBuilder builder = new StringBuilder();
            switch (type) {
                case LIBS:
                    // The lib folder goes under whatever KwFileUtils.getFilePath returns for the
                    // internal files directory.
                    builder.append(KwFileUtils.getFilePath(App.getInstance().getFilesDir().getAbsolutePath()));
                    builder.append(File.separator);
                    builder.append("lib");
                    builder.append(File.separator);
                    break;
                case SD_ROOT:
                    builder.append(SD_ROOTPATH);
                    break;
                case EXT_ROOT:
                    ArrayList<String> paths;
                    // If vold.fstab cannot be read, "" is returned without caching, so every later
                    // call tries the file again.
                    try {
                        paths = initVoldFstabToCache();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        return "";
                    }
                    // Takes the second dev_mount line and its third tab-separated field. If there
                    // are fewer lines or fields, the builder stays empty and "" is cached.
                    if (paths != null && paths.size() > 1) {
                        String str = paths.get(1);
                        String[] ss = str.split("\t");
                        if (ss.length > 2) {
                            String sdCard = ss[2];
                            builder.append(sdCard);
                            builder.append(File.separator);
                        }
                    }
                    break;
                case HOME:
                    builder.append(App.getInstance().getFileStreamPath("home").getAbsolutePath());
                    break;
                case TEMP:
                    builder.append(HOME_PATH_FOR_HIDE);
                    builder.append("temp");
                    break;
                case CACHE:
                    builder.append(App.getInstance().getFileStreamPath("data").getAbsolutePath());
                    break;
                case VIDEOCACHE:
                    builder.append(App.getInstance().getFileStreamPath("videocache").getAbsolutePath());
                    break;
                case CRASH:
                    builder.append(App.getInstance().getFileStreamPath("crash").getAbsolutePath());
                    break;
                case LOG:
                    builder.append(App.getInstance().getFileStreamPath("log").getAbsolutePath());
                    break;
                case SETTING:
                    builder.append(App.getInstance().getFileStreamPath("setting").getAbsolutePath());
                    break;
                case PICTURE:
                    builder.append(App.getInstance().getFileStreamPath("picture").getAbsolutePath());
                    break;
                case DOWNLOAD:
                    // DOWNLOAD, MUSIC, TAPTAP and CRASHBAK always use the visible base, whatever
                    // the marker says.
                    builder.append(HOME_PATH);
                    builder.append("youciyuan");
                    break;
                case VIDEO:
                    builder.append(HOME_PATH_FOR_HIDE);
                    builder.append("video");
                    break;
                case MUSIC:
                    builder.append(HOME_PATH);
                    builder.append("song");
                    break;
                case BACKUP:
                    builder.append(HOME_PATH_FOR_HIDE);
                    builder.append("important");
                    break;
                case ADDIR:
                    // Uses the Downloads subfolder of the app's external files directory.
                    builder.append(App.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsoluteFile());
                    break;
                case COMIC_CACHE:
                    builder.append(App.getInstance().getFileStreamPath("comiccache").getAbsolutePath());
                    break;
                case NOVEL_CACHE:
                    builder.append(HOME_PATH_FOR_HIDE);
                    builder.append("novel");
                    break;
                case TAPTAP:
                    builder.append(HOME_PATH);
                    builder.append("taptap");
                    break;
                case CRASHBAK:
                    builder.append(HOME_PATH);
                    builder.append("crashbak");
                    break;
                case THUMBCOVER:
                    builder.append(HOME_PATH_FOR_HIDE);
                    builder.append("thumbcover");
                    break;
                case DATABASE:
                    builder.append(HOME_PATH_FOR_HIDE);
                    builder.append("database");
                    break;
                case RESTORE:
                    builder.append(SD_ROOTPATH);
                    builder.append("柚次元");
                    break;
                default:
                    // Any id that has no case here leaves the builder empty after the assert, so
                    // "" is cached for it.
                    KwDebug.classicAssert(false);
                    break;
            }
            // Adds a separator only when one is missing, so ".../files/home" becomes
            // ".../files/home/" and EXT_ROOT's value, which already ends in one, is left alone.
            if (!TextUtils.isEmpty(builder)) {//如果是非空目录
                if (!builder.toString().endsWith(File.separator)) {//如果不是以斜杠结尾
                    builder.append(File.separator);//加上
                }
            }
            dirs[type] = builder.toString();

            // The result of mkdirs is ignored, so the path is cached and returned even if the
            // directory could not be created.
            File file = new File(dirs[type]);
            if (!file.exists()) {
                try {
                    file.mkdirs();
                } catch (Exception e) {
                }
            }
        }
        return dirs[type];
    }

    /**
     * Clears only the cached string. The next getDir call rebuilds the path and recreates the
     * directory if it is missing.
     */
    public static void deleteCache(int type) {
        dirs[type] = null;
    }

    /**
     * Reads system/etc/vold.fstab line by line and keeps, in file order, only the lines starting
     * with "dev_mount". The reader is closed in the finally block even if a read fails.
     */
    private static ArrayList<String> initVoldFstabToCache() throws IOException {
        File f = new File(Environment.getRootDirectory()
                .getAbsoluteFile()
                + File.separator
                + "etc"
                + File.separator + "vold.fstab");
        BufferedReader br = new BufferedReader(new FileReader(f));
        String str;
        ArrayList<String> result = new ArrayList<String>();
        try {
            while ((str = br.readLine()) != null) {
                if (str.startsWith("dev_mount")) {
                    result.add(str);
                }
            }
        } finally {
            br.close();
        }
        result.trimToSize();
        return result;
    }

    private KwDirs() {
    }
}
