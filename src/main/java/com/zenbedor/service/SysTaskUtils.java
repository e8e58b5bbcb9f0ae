/*
 * downloadAndInstallApk saves an APK through HttpSession and, when the download completes, passes
 * the file to installApk. installApk builds an ACTION_VIEW intent for the package installer and
 * starts it from the application context.
 */
package com.zenbedor.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.http.IHttpNotify;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.yourking.App;

import java.io.File;

/**
 * Downloads APKs into the ad/APK directory and hands them to the system installer.
 */
public class SysTaskUtils {

    /**
     * Downloads url to "title.apk" in the ad/APK directory, then starts the installer; a failed
     * download is toasted. Call on the main thread: the download reports back to it.
     */
    public static void downloadAndInstallApk(Context context, String appName, String url, String title,
                                             long size) {
        // For example, title game saves to the ADDIR directory path followed by game.apk; the same
        // title always maps to the same path.
        final String localpath = KwDirs.getDir(KwDirs.ADDIR) + title + ".apk";
        // Only finish and failure are acted on; the start and progress callbacks are empty.
        new HttpSession().asyncDownload(url, localpath, new IHttpNotify() {
            @Override
            public void IHttpNotifyStart(HttpSession conn, int iTotalLength, HttpResult result) {
            }

            @Override
            public void IHttpNotifyFinish(HttpSession conn, HttpResult err) {
                // The installer is opened only after a complete download.
                installApk(new File(localpath));
            }

            @Override
            public void IHttpNotifyFailed(HttpSession conn, HttpResult err) {
                BaseToast.show("下载失败，请稍后再试");
            }

            @Override
            public void IHttpNotifyProgress(HttpSession conn, int iCurrentLength, int iTotalLength,
                                            byte[] pData, int iDataLen) {
            }
        });
    }

    /**
     * Opens the system installer on the APK: a content Uri from the app's FileProvider on Android 7
     * and later, a file Uri before.
     */
    public static void installApk(File file) {
        Context context = App.getInstance();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the activity is started from the application context rather than from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus .fileprovider, so com.example becomes
            // com.example.fileprovider; it must match a FileProvider declared in the manifest, or
            // getUriForFile fails.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            // The installer can read the content Uri only with this grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Before Android 7 a plain file Uri is accepted.
            uri = Uri.fromFile(file);
        }
        // This MIME type is what routes the intent to the package installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
