/*
 * Exposes the wp_settings table through a content provider so settings rows can be queried,
 * inserted, updated and deleted by URI. onCreate opens one writable database that every later call
 * shares. Each operation first matches the URI against the one registered path, and any other URI
 * is ignored. Successful writes notify observers of that same URI.
 */
package com.zenbedor.ui.wallpaper.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class WPSettingsProvider extends ContentProvider {

	private static final String TAG = "WPSettingsProvider";
	
	public static final int WP_SETTINGS_CODE = 0;
	
	/**
	 * Only the wp_settings path on this authority maps to WP_SETTINGS_CODE; every other URI
	 * matches NO_MATCH (-1).
	 */
	private static UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		matcher.addURI("com.zenbedor.ui.wallpaper.provider", "wp_settings", WP_SETTINGS_CODE);
	}
	
	private Context mContext;
	private SQLiteDatabase mDb;
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int result = 0;
		// Selection and arguments pass straight to SQLite, so a null selection deletes every row.
		if(getUriCode(uri) == WP_SETTINGS_CODE) {
			result = mDb.delete("wp_settings", selection, selectionArgs);
			if(result > 0) {
				if(mContext != null) {
					mContext.getContentResolver().notifyChange(uri, null);
				}
			}
		}
		return result;
	}

	@Override
	public String getType(Uri uri) {
		String type = null;
		int uriCode = getUriCode(uri);
		switch (uriCode) {
		case WP_SETTINGS_CODE:
			type = "type/key-value";
			break;
		}
		return type;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri resultUri = null;
		int uriCode = getUriCode(uri);
		if(uriCode == WP_SETTINGS_CODE) {
			long result = -1;
			try {
				result = mDb.insert("wp_settings", null, values);
			} catch (Exception e) {
			}
			// A failed insert, for example a duplicate setting_name, leaves result at -1, so null
			// is returned and no change is notified; success returns the given URI, not a row URI.
			if(result != -1) {
				if(mContext != null) {
					mContext.getContentResolver().notifyChange(uri, null);
					resultUri = uri;
				}
			}
		}
		return resultUri;
	}

	@Override
	public boolean onCreate() {
		mContext = getContext();
		DbOpenHelper helper = new DbOpenHelper(mContext);
		mDb = helper.getWritableDatabase();
		return false;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		int uriCode = getUriCode(uri);
		if(uriCode == WP_SETTINGS_CODE) {
			cursor = mDb.query("wp_settings", projection, selection, selectionArgs, 
					null, null, sortOrder, null);
		}
		// An unmatched URI returns a null cursor rather than throwing.
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int result = 0;
		if(getUriCode(uri) == WP_SETTINGS_CODE) {
			result = mDb.update("wp_settings", values, selection, selectionArgs);
			if(result > 0) {
				if(mContext != null) {
					mContext.getContentResolver().notifyChange(uri, null);
				}
			}
		}
		return result;
	}

	private int getUriCode(Uri uri) {
		return matcher.match(uri);
	}
}
