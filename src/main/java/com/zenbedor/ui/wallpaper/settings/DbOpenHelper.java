/*
 * Creates the single wp_settings table in a SQLite file when that file is first opened, so the
 * settings provider can read and write it.
 */
package com.zenbedor.ui.wallpaper.settings;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbOpenHelper extends SQLiteOpenHelper {
	
	/**
	 * Each setting_name may appear only once, so inserting an existing name fails; setting_id is
	 * assigned automatically.
	 */
	private final String CREATE_CONFIG_TABLE = "CREATE TABLE IF NOT EXISTS " + "wp_settings" + "("
			+ "setting_name" + " TEXT NOT NULL UNIQUE," 
			+ "setting_value" + " TEXT,"
			+ "setting_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "setting_ext" + " TEXT)";

	public DbOpenHelper(Context context) {
		super(context, "duoshow.db", null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_CONFIG_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
