/*
 * Wraps a Context so that database path lookup and opening go to a directory on external storage
 * when a static flag is set, and to the wrapped context otherwise. The constructor sets the flag
 * to true only if storage is available and the database file already exists there, and sets it to
 * false when storage is unavailable. useSDCard() also turns it on. Because the flag is static,
 * every instance follows the latest setting.
 */
package com.zenbedor.base.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.SDCardUtils;

import java.io.File;

public final class DatabaseContext extends ContextWrapper {
    private static boolean useSDCard = false;

    private static String sdCardDBPathBase = null;

    static {
        // The base is the storage directory string followed directly by the device id, and file
        // names are appended to it without a separator.
        sdCardDBPathBase = KwDirs.getDir(16) + DeviceInfo.DEVICE_ID;
    }

    public DatabaseContext(Context base, String dbFileName) {
        super(base);
        if (!SDCardUtils.isAvaliable()) {
            // 不可写
            useSDCard = false;
        } else {
            // A file already at the SD-card path keeps the database there, so later launches open
            // the same file.
            if (KwFileUtils.isExist(sdCardDBPathBase + dbFileName)) {
                useSDCard = true;
            }
        }
    }

    public static void useSDCard() {
        if (SDCardUtils.isAvaliable()) {
            useSDCard = true;
        }
    }

    @Override
    public File getDatabasePath(String name) {
        if (useSDCard) {
            return new File(sdCardDBPathBase + name);
        } else {
            return super.getDatabasePath(name);
        }
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        if (useSDCard) {
            // On the SD-card branch the mode is not applied; the four-argument version below also
            // drops errorHandler.
            return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
        } else {
            return super.openOrCreateDatabase(name, mode, factory);
        }
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        if (useSDCard) {
            return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
        } else {
            return super.openOrCreateDatabase(name, mode, factory, errorHandler);
        }
    }
}
