/*
 * Wraps Android's PackageManager and ActivityManager for quick queries about installed apps,
 * running processes, tasks and services, and registers saved images with the system media store.
 * The queries fetch the system service from the given Context on each call and keep no state of
 * their own. Image registration takes one of two paths by SDK level. From Q on, insertImage
 * creates a MediaStore row, then writeFile copies the file's bytes into it and removes the
 * original. Below Q, a row is inserted that points at the file where it already is. Both paths end
 * by broadcasting a media-scanner intent for the new row's Uri.
 */
package com.zenbedor.base.utils;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenbedor.base.log.LogMgr;
import com.zenbedor.yourking.App;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okio.BufferedSource;
import okio.Okio;
import okio.Sink;

public class ApplicationUtils {

    public static PackageManager getPkgManager(Context context) {
        return context.getPackageManager();
    }

    public static ActivityManager getActivityManager(Context context) {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static String getTopActivity(Context context) {
        String pkg;
        // Reads the package of the single most recent task; an empty task list makes get(0) throw,
        // and nothing here catches it.
        pkg = getActivityManager(context).getRunningTasks(1).get(0).topActivity.getPackageName();
        return pkg;
    }

    public static Map<String, ActivityManager.RunningAppProcessInfo> getRunningPackageMap(Context context) {
        Map<String, ActivityManager.RunningAppProcessInfo> result = new HashMap<String, ActivityManager.RunningAppProcessInfo>();
        List<ActivityManager.RunningAppProcessInfo> list = getActivityManager(context).getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo pi : list) {
            // A process can host several packages, so each one is keyed to that process; if one
            // package appears in two processes, the one listed later overwrites the earlier.
            for (String pkg : pi.pkgList) {
                result.put(pkg, pi);
            }
        }
        return result;
    }

    public static List<ApplicationInfo> getAllInstallApps(Context ctx) {
        PackageManager pm = getPkgManager(ctx);
        List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        // Sorts the returned list in place by each app's display label, resolved through the same
        // PackageManager.
        Collections.sort(apps, new ApplicationInfo.DisplayNameComparator(pm));
        return apps;
    }

    public static List<ActivityManager.RecentTaskInfo> getRecentTaskApplication(Context ctx) {
        ActivityManager am = getActivityManager(ctx);
        // Asks for up to 100 recent tasks, including those flagged to be excluded from recents.
        List<ActivityManager.RecentTaskInfo> list = am.getRecentTasks(100, ActivityManager.RECENT_WITH_EXCLUDED);
        return list;
    }

    /**
     * Non-static inner class, so an instance can only be created through an enclosing
     * ApplicationUtils object.
     */
    public class RunningAppInfo {
        public String processName;
        public String pid;
        public Drawable icon;
    }

    public static List<String> getRunningTasks(Context ctx) {
        ActivityManager am = getActivityManager(ctx);
        // 9999 asks for effectively every running task; each task adds its top package, so a
        // package with two tasks appears twice in the result.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(9999);
        List<String> result = new ArrayList<String>();
        for (ActivityManager.RunningTaskInfo rti : list) {
            String pg = rti.topActivity.getPackageName();
            if (pg.equals("system") || pg.contains("com.android.") || pg.equals(App.getInstance().getPackageName())) { //過濾系統APP
                continue;
            }
            result.add(pg);
        }
        return result;
    }


    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 30 running services are searched, so a matching service beyond that count
        // reports false.
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = am.getRunningServices(30);
        boolean ret = false;
        if (runningServiceInfos.size() <= 0) {
            return false;
        }

        int size = runningServiceInfos.size();
        for (int i = 0; i < size; i++) {
            String sn = runningServiceInfos.get(i).service.getClassName();
            // Exact, case-sensitive comparison against the full class name; the loop stops at the
            // first hit.
            if (sn.equals(className)) {
                LogMgr.d("ApplicationUtils", sn);
                ret = true;
                break;
            }
        }
        return ret;
    }


    public static void notifySystemImage(String path, String name) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // From Q on, the file's bytes are copied into MediaStore; any failure there is swallowed
        // and the method returns quietly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                insertImage(path, name);
            } catch (Exception ex) {

            }
        } else {
            ContentValues values = new ContentValues(6);
            values.put(MediaStore.Images.Media.TITLE, name);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.DATA, path);
            // MediaStore dates are in seconds, hence the division of the millisecond clock.
            values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
            String type = KwFileUtils.getFileExtension(path);
            if (TextUtils.isEmpty(type)) {
                type = "*";
            }

            values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + type);
            try {
                // On this path the row points DATA at the existing file instead of copying it, and
                // any insert or broadcast failure is ignored.
                Uri uri = App.getInstance().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                App.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            } catch (Exception ex) {

            }
        }
    }

    private static void insertImage(String path, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        String type = KwFileUtils.getFileExtension(path);

        // Only exact lowercase png, gif and webp are recognized; every other extension, such as
        // bmp or PNG, is labelled image/jpeg.
        String mime = "image/jpeg";
        if ("png".equals(type)) {
            mime = "image/png";
        } else if ("gif".equals(type)) {
            mime = "image/gif";
        } else if ("webp".equals(type)) {
            mime = "image/webp";
        }
        values.put(MediaStore.Video.Media.MIME_TYPE, mime);

        ContentResolver contentResolver = App.getInstance().getContentResolver();
        Uri external = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        Uri uri = contentResolver.insert(external, values);

        // writeFile puts IS_PENDING = 0 into this same values object, so the update that follows
        // sends the display name, MIME type and pending flag together.
        writeFile(path, values, contentResolver, uri);

        contentResolver.update(uri, values, null, null);
        App.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    /**
     * Copies the whole file at path into the row's output stream through Okio, marks the row as no
     * longer pending, then deletes the source file. If the copy throws an IOException, the delete
     * is skipped and the source stays. Other exception types are not caught here and go back to
     * the caller.
     */
    private static void writeFile(String path, ContentValues values, ContentResolver contentResolver, Uri uri) {
        try (OutputStream os = contentResolver.openOutputStream(uri, "rw")) {
            Sink sink = Okio.sink(os);
            BufferedSource bufferedSource = Okio.buffer(Okio.source(new File(path)));
            bufferedSource.readAll(sink);
            values.put(MediaStore.Video.Media.IS_PENDING, 0);
            contentResolver.update(uri, values, null, null);
            new File(path).delete();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
