/*
 * A process-wide SQLiteOpenHelper singleton opens the app database once, while the class loads.
 * Every later caller of getWritableDatabase or getReadableDatabase gets that same SQLiteDatabase.
 * The static blocks run in order: first they pick the Context, a DatabaseContext or the plain
 * application context, and then they build the instance with it. If the first open fails, the
 * constructor records diagnostics, switches DatabaseContext to the SD card and tries again. If
 * that also fails, it rethrows the error. Callers share the single db field and are expected to
 * wrap their work in lock and unLock.
 */
package com.zenbedor.base.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwExceptionHandler;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.IAppObserver;
import com.zenbedor.yourking.App;

import java.io.File;
import java.io.IOException;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DatabaseCenter extends SQLiteOpenHelper {

    /**
     * The comic table's column list is repeated in DatabaseUpdateManager.updateLevel3, so a column
     * change has to be made in both places.
     */
    public static final String COMIC_TABLE = "v3_comic";

    static final String CREATE_COMIC = "CREATE TABLE IF NOT EXISTS [" + COMIC_TABLE + "] ([id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [comicid] TEXT NOT NULL, [listid] INTEGER,"
            + " [name] TEXT NOT NULL," + " [thumbnail] TEXT NOT NULL," + " [cartoonist] TEXT NOT NULL," + " [updatetime] TEXT NOT NULL, [nextupdatetime] TEXT NOT NULL, [intro] TEXT NOT NULL,"
            + " [end] INTEGER," + " [restore] INTEGER," + " [area] INTEGER," + " [type] INTEGER," + " [favoritenum] INTEGER," + " [watchnum] INTEGER," + " [ranking] INTEGER," + " [score] INTEGER,"
            + " [source] TEXT NOT NULL," + " [recentpart] TEXT NOT NULL," + " [lastreadpart] TEXT NOT NULL," + " [version]INTEGER," + " [needupdate]INTEGER," + " [partinfo] TEXT NOT NULL)";

    public static final String ANIM_TABLE = "anim";

    static final String CREATE_ANIM = "CREATE TABLE IF NOT EXISTS [" + ANIM_TABLE + "] ([id]  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [listid] INTEGER, [animid] INTEGER NOT NULL,"
            + " [thumb] TEXT NOT NULL," + " [url] TEXT NOT NULL," + " [localtag] TEXT NOT NULL)";

    public static final String MUSIC_TABLE = "music";

    static final String CREATE_MUSIC = "CREATE TABLE IF NOT EXISTS [" + MUSIC_TABLE + "] ([id]  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [listid] INTEGER, [musicid] INTEGER NOT NULL,"
            + " [thumb] TEXT NOT NULL," + " [url] TEXT NOT NULL," + " [artist] TEXT NOT NULL" + ", [name] TEXT NOT NULL, [des] TEXT NOT NULL, [h] INTEGER, [w] INTEGER" + ",[dur] INTEGER" + ",[uname] TEXT "
            + ", [upic] TEXT " + ", [uid] INTEGER)";

    public static final String PIC_TABLE = "fupic";

    static final String CREATE_PIC = "CREATE TABLE IF NOT EXISTS [" + PIC_TABLE + "] ([id]  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [picid] INTEGER NOT NULL, [listid] INTEGER,"
            + " [thumb] TEXT NOT NULL)";

    public static final String TV_TABLE = "tvtable";

    static final String CREATE_TV = "CREATE TABLE IF NOT EXISTS [" + TV_TABLE + "] ([id]  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [listid] INTEGER, [playtime] INTEGER, [tvid] INTEGER NOT NULL,"
            + " [title] TEXT NOT NULL," + " [des] TEXT NOT NULL," + " [thumb] TEXT NOT NULL" + ")";

    public static final String PART_TABLE = "v3_part";

    static final String CREATE_PART = "CREATE TABLE IF NOT EXISTS [" + PART_TABLE + "] ([id]  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [partid] TEXT NOT NULL," + " [comicid] TEXT NOT NULL,"
            + " [name] TEXT NOT NULL," + " [pagesum] INTEGER," + " [sectionurl] TEXT NOT NULL," + " [new] INTEGER," + " [type] INTEGER," + " [path] TEXT NOT NULL," + " [status] INTEGER," + " [pos] INTEGER"
            + ")";

    public static final String NOVEL_TABLE = "v3_novel";

    static final String CREATE_NOVEL = "CREATE TABLE IF NOT EXISTS [" + NOVEL_TABLE + "] ([id]  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [novelid] TEXT NOT NULL," + " [listid] INTEGER,"
            + " [title] TEXT NOT NULL," + " [author] TEXT NOT NULL," + " [url] TEXT NOT NULL" + ", [uid] INTEGER" + ", [uname] TEXT NOT NULL" + ", [filesize] INTEGER" + ", [readpos] INTEGER" + ", [des] TEXT NOT NULL"
            + ", [para] TEXT NOT NULL" + ")";

    /**
     * The name is read while the class loads, by the DatabaseContext constructor and the helper
     * constructor, so changing it later does not move the open database.
     */
    public static String DB_FILE_NAME = "funvcomic.db";

    /**
     * onUpgrade runs its per-version steps only when newVersion is 9, so raising this value also
     * needs a new branch there.
     */
    private static final int CURRENT_VERSION = 9;

    private static Context dbContext = null;

    static {
        // This block must stay above the one that builds the instance, because static blocks run
        // in textual order and the constructor passes dbContext to super.
        try {
            // 没有可写的SDCard，自动是fasle
            dbContext = new DatabaseContext(App.getInstance().getApplicationContext(), DB_FILE_NAME);
        } catch (Throwable e) {
            // If DatabaseContext cannot be built, the database falls back to the default internal
            // path.
            dbContext = App.getInstance().getApplicationContext();
        }
    }

    private static DatabaseCenter instance = null;

    public static DatabaseCenter getInstance() {
        return instance;
    }

    static {
        instance = new DatabaseCenter();
    }

    /**
     * The lock is reentrant, so a thread that locks twice must call unLock twice; lock ignores its
     * seq argument.
     */
    private Lock lock = new ReentrantLock();

    public void lock(String seq) {
        lock.lock();
    }

    public void unLock() {
        lock.unlock();
    }

    // 以下为非线程安全，不能多线程使用，外面需加进程锁
    private SQLiteDatabase db;

    private DatabaseCenter() {
        // Passing dbContext lets SQLiteOpenHelper resolve the file path through DatabaseContext,
        // which may point at the SD card.
        super(dbContext, DB_FILE_NAME, null, CURRENT_VERSION);
        Random rand = new Random(System.currentTimeMillis());
        StringBuilder builder = new StringBuilder();

        try {
            // This calls super directly because the overridden getWritableDatabase only returns
            // this field, which is still null here.
            db = super.getWritableDatabase();
        } catch (SQLException ex) {
            builder.append(KwDebug.throwable2String(ex));

            // The probe uses the application context's default path, not dbContext, so it tests
            // the internal database directory.
            File dbFile = App.getInstance().getApplicationContext().getDatabasePath(DB_FILE_NAME);
            if (dbFile.exists()) {
                builder.append("\ndbfile exist:");
                builder.append(dbFile.getPath());
                builder.append(" size:");
                builder.append(dbFile.length());
            } else {
                try {
                    // Creating and deleting an empty file checks whether the directory is writable
                    // at all.
                    dbFile.createNewFile();
                    dbFile.delete();
                    builder.append("\ncreate new file success");
                } catch (IOException cfex) {
                    builder.append("\ncreate new file fail:");
                    builder.append(KwDebug.throwable2String(cfex));

                    // A random name from test0.db to test9999.db shows whether the failure is tied
                    // to this one file name or to the whole directory.
                    File dbFile2 = App.getInstance().getApplicationContext().getDatabasePath(String.format("test%d.db", rand.nextInt(10000)));
                    try {
                        dbFile2.createNewFile();
                        dbFile2.delete();
                        builder.append("\ncreate new rand file success");
                    } catch (IOException cfex2) {
                        builder.append("\ncreate new rand file fail:");
                        builder.append(KwDebug.throwable2String(cfex2));
                    }
                }
            }

            boolean suc = false;
            try {
                // This switches storage only if the SD card is available; otherwise the retry
                // opens the same path again.
                DatabaseContext.useSDCard();
                db = super.getWritableDatabase();
                suc = true;
                builder.append("\nuse sdcard success");
            } catch (SQLException ex1) {
                suc = false;
                builder.append("\nretry failed:");
                builder.append(ex1);
            }

            // On failure the code waits five seconds, hands the collected text to the exception
            // handler and rethrows the first exception. Because this runs during class
            // initialization, callers then see a class-initialization error.
            if (!suc) {
                try {
                    Thread.sleep(5 * 1000);
                } catch (InterruptedException ex2) {
                    // do nothing
                }

                // 没办法了，只好挂出记错信息提交上来了。
                KwExceptionHandler.setAdditionalInfo(builder.toString());
                throw ex;
            }
        }

        // In debug builds the internal database file is copied to a public directory. When the
        // database is on the SD card, that internal file may not exist, and then nothing is
        // copied.
        if (AppInfo.IS_DEBUG) {
            // 复制一份到公开的testdir,于测试方便
            File dbFile = App.getInstance().getApplicationContext().getDatabasePath(DB_FILE_NAME);
            if (dbFile.exists()) {
                File newDbFile = new File(KwDirs.getDir(0), DB_FILE_NAME);
                KwFileUtils.deleteFile(newDbFile.getPath());
                KwFileUtils.fileCopy(dbFile, newDbFile);
            }
        }
    }

    /**
     * SQL errors go to KwDebug.classicAssert instead of being thrown, so onCreate still tries each
     * remaining table after one fails.
     */
    private void execSQL(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (SQLException ex) {
            KwDebug.classicAssert(false, ex);
        }
    }

    /**
     * The database opened in the constructor is returned as is, and it is never reopened. Both
     * getters synchronize on this instance but return the same object.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        // 透传
        return db;
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        execSQL(db, CREATE_COMIC);
        execSQL(db, CREATE_ANIM);
        execSQL(db, CREATE_MUSIC);
        execSQL(db, CREATE_PIC);
        execSQL(db, CREATE_TV);
        execSQL(db, CREATE_PART);
        execSQL(db, CREATE_NOVEL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Running onCreate first makes sure every current table exists before observers are told
        // and the level steps run.
        onCreate(db);
        LogMgr.i("升级", "升级oldVersion:" + oldVersion + "  newVersion:" + newVersion);
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_APP, new MessageManager.Caller<IAppObserver>() {
            @Override
            public void call() {
                ob.IAppObserver_OnUpdateDatabase();
            }
        });

        // Level steps run by old version: below 6 runs steps 1 to 4, 6 runs 2 to 4, 7 runs 3 and
        // 4, and 8 runs only 4. For example, 7 to 9 calls updateLevel3 and then updateLevel4.
        if (newVersion == 9) {
            if (oldVersion < 6) {
                DatabaseUpdateManager.getInstance().updateLevel1(db); // 升级音乐表
                DatabaseUpdateManager.getInstance().updateLevel2(db); // 升级图片表
                DatabaseUpdateManager.getInstance().updateLevel3(db); // 升级漫画表
                DatabaseUpdateManager.getInstance().updateLevel4(db); // 升级电视表
            } else if (oldVersion == 6) {
                DatabaseUpdateManager.getInstance().updateLevel2(db); // 升级图片表
                DatabaseUpdateManager.getInstance().updateLevel3(db); // 升级漫画表
                DatabaseUpdateManager.getInstance().updateLevel4(db); // 升级电视表
            } else if (oldVersion == 7) {
                DatabaseUpdateManager.getInstance().updateLevel3(db); // 升级漫画表
                DatabaseUpdateManager.getInstance().updateLevel4(db); // 升级电视表
            } else if (oldVersion == 8) {
                DatabaseUpdateManager.getInstance().updateLevel4(db); // 升级电视表
            }
        }
    }

    /**
     * The source is always the default path for DB_FILE_NAME, whatever the argument is; the
     * argument only names the copy. A null or empty argument reuses DB_FILE_NAME. Any existing
     * target is deleted first, and the result is fileCopy's return value, or false when the source
     * is missing.
     */
    public boolean copyDatabaseToSdcard(String dbFileName) {
        String newDbFileName = dbFileName;
        if (TextUtils.isEmpty(dbFileName)) {
            newDbFileName = DB_FILE_NAME;
        }
        File dbFile = App.getInstance().getApplicationContext().getDatabasePath(DB_FILE_NAME);
        if (dbFile.exists()) {
            File newDbFile = new File(KwDirs.getDir(0), newDbFileName);
            KwFileUtils.deleteFile(newDbFile.getPath());
            return KwFileUtils.fileCopy(dbFile, newDbFile);
        } else {
            return false;
        }
    }
}
