/*
 * A lazily created singleton holds four upgrade steps. Each step builds a CREATE TABLE IF NOT
 * EXISTS statement for one table (music, picture, comic, tv) with the same columns as
 * DatabaseCenter's definitions. DatabaseCenter.onUpgrade calls a suffix of these steps, chosen by
 * the old schema version, after it has run onCreate. SQL errors are routed to
 * KwDebug.classicAssert instead of being thrown.
 */
package com.zenbedor.base.database;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenbedor.base.utils.KwDebug;

public class DatabaseUpdateManager {

    private static DatabaseUpdateManager mDBUpdateManager;

    private DatabaseUpdateManager() {
    }

    /**
     * Synchronizing makes concurrent first calls create only one instance.
     */
    public synchronized static DatabaseUpdateManager getInstance() {
        if (mDBUpdateManager == null) {
            mDBUpdateManager = new DatabaseUpdateManager();
        }
        return mDBUpdateManager;
    }

    /**
     * IF NOT EXISTS leaves an existing music table with its old columns; this statement only
     * creates the table when it is absent.
     */
    public void updateLevel1(SQLiteDatabase db) {
        StringBuffer strSql = new StringBuffer();
        strSql.append("CREATE TABLE IF NOT EXISTS [" + DatabaseCenter.MUSIC_TABLE + "] ([id]  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [listid] INTEGER, [musicid] INTEGER NOT NULL,")
                .append(" [thumb] TEXT NOT NULL").append(", [url] TEXT NOT NULL").append(", [artist] TEXT NOT NULL").append(", [name] TEXT NOT NULL, [des] TEXT NOT NULL, [h] INTEGER, [w] INTEGER")
                .append(",[dur] INTEGER").append(",[uname] TEXT ").append(", [upic] TEXT ").append(", [uid] INTEGER").append(")");
        execSQL(db, strSql.toString());
    }

    public void updateLevel2(SQLiteDatabase db) {
        StringBuffer strSql = new StringBuffer();
        strSql.append("CREATE TABLE IF NOT EXISTS [" + DatabaseCenter.PIC_TABLE + "] ([id]  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [picid] INTEGER NOT NULL, [listid] INTEGER,").append(
                " [thumb] TEXT NOT NULL").append(")");
        execSQL(db, strSql.toString());
    }

    public void updateLevel3(SQLiteDatabase db) {
        StringBuffer strSql = new StringBuffer();
        strSql.append("CREATE TABLE IF NOT EXISTS [" + DatabaseCenter.COMIC_TABLE + "] ([id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [comicid] TEXT NOT NULL, [listid] INTEGER,")
                .append(" [name] TEXT NOT NULL,").append(" [thumbnail] TEXT NOT NULL,").append(" [cartoonist] TEXT NOT NULL,").append(" [updatetime] TEXT NOT NULL, [nextupdatetime] TEXT NOT NULL, [intro] TEXT NOT NULL,")
                .append(" [end] INTEGER,").append(" [restore] INTEGER,").append(" [area] INTEGER,").append(" [type] INTEGER,").append(" [favoritenum] INTEGER,").append(" [watchnum] INTEGER,")
                .append(" [ranking] INTEGER,").append(" [score] INTEGER,").append(" [source] TEXT NOT NULL,").append(" [recentpart] TEXT NOT NULL,").append(" [lastreadpart] TEXT NOT NULL,")
                .append(" [version]INTEGER,").append(" [needupdate]INTEGER,").append(" [partinfo] TEXT NOT NULL)");
        execSQL(db, strSql.toString());
    }

    public void updateLevel4(SQLiteDatabase db) {
        StringBuffer strSql = new StringBuffer();
        strSql.append("CREATE TABLE IF NOT EXISTS [" + DatabaseCenter.TV_TABLE + "] ([id]  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [listid] INTEGER, [playtime] INTEGER, [tvid] INTEGER NOT NULL,").append(
                " [title] TEXT NOT NULL,").append(" [des] TEXT NOT NULL,").append(" [thumb] TEXT NOT NULL").append(")");
        execSQL(db, strSql.toString());
    }

    /**
     * A failing statement is reported, not thrown, so the caller goes on to its next level step.
     */
    private void execSQL(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (SQLException ex) {
            KwDebug.classicAssert(false, ex);
        }
    }

    /**
     * First the column is dropped, with any error ignored, for example when the column is absent.
     * Then it is added back with the given type. If the drop succeeds, the old values in that
     * column are lost. A failed add is also ignored, and table and field names are pasted straight
     * into the SQL.
     */
    private void addColumn(SQLiteDatabase db, String tableName, String field, String data_type) {
        try {
            db.execSQL("ALTER TABLE " + tableName + " DROP COLUMN " + field + ";");
        } catch (Exception e) {
        }
        try {
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + field + " " + data_type + ";");
        } catch (SQLException ex) {
        }
    }
}
