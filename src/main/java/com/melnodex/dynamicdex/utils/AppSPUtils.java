/*
 * Static helpers that read and write string, int, long and boolean values in one named
 * SharedPreferences file, and remove keys from it. Every method looks the preferences up again
 * through getSharedPreferences, and every write uses its own editor and a synchronous commit whose
 * result is returned to the caller.
 */
package com.melnodex.dynamicdex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.melnodex.dynamicdex.DuoMobApp;

public class AppSPUtils {


    private static final String PREFS = "_dexmob";
    /**
     * Captured once when the class is first loaded, so DuoMobApp.Ins.getApp() must already return
     * a usable Context before any method here is first called.
     */
    private static Context mContext = DuoMobApp.Ins.getApp();

    /**
     * Passes null as the default, so an absent key yields null rather than an empty string.
     */
    public static String loadPrefString(String key) {
        return loadPrefString(key, null);
    }

    /**
     * Chooses the open mode by API level: multi-process mode from Honeycomb onward, private mode
     * below it; both open the same file named by PREFS.
     */
    private static SharedPreferences getSharedPreferences() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return mContext.getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
        } else {
            return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }
    }

    /**
     * 获取保存在sharedpreferece的String数据
     */
    public static String loadPrefString(String key, String defVal) {
        return getSharedPreferences().getString(key, defVal);
    }

    /**
     * 保存String 类型 数据 到sharedprefer中
     */
    public static boolean savePrefString(String key, String val) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, val);
        // commit writes before returning, so the caller gets true or false for this very write;
        // the other save methods and deletePref follow the same edit-put-commit pattern.
        return editor.commit();
    }

    /**
     * 获取保存在sharedpreferece的Int数据
     */
    public static int loadPrefInt(String key, int defVal) {
        return getSharedPreferences().getInt(key, defVal);
    }

    /**
     * 保存Int 类型 到sharedprefer中
     */
    public static boolean savePrefInt(String key, int val) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(key, val);
        return editor.commit();
    }

    /**
     * 获取保存在sharedpreferece的long数据
     */
    public static long loadPrefLong(String key, long defVal) {
        return getSharedPreferences().getLong(key, defVal);
    }

    /**
     * 保存Long 类型 到sharedprefer中
     */
    public static boolean savePrefLong(String key, long val) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putLong(key, val);
        return editor.commit();
    }

    /**
     * 获取保存在sharedpreferece的boolean数据
     */
    public static boolean loadPrefBoolean(String key, boolean defVal) {
        return getSharedPreferences().getBoolean(key, defVal);
    }

    /**
     * 保存Boolean 类型 到sharedprefer中
     */
    public static boolean savePrefBoolean(String key, boolean val) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(key, val);
        return editor.commit();
    }

    /**
     * 删除sharedprefer中 当前key值的数值
     */
    public static boolean deletePref(String key) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.remove(key);
        return editor.commit();
    }
}
