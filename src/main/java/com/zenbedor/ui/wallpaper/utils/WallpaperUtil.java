/*
 * Keeps the app's live wallpaper service in step with the system wallpaper, opens the system live
 * wallpaper preview for a given component, and reads and writes wallpaper settings through a
 * content provider. isWallpaperServiceRunning combines the WallpaperManager check with a scan of
 * running services, and starts or stops LiveWallpaperService when the two disagree. Both
 * startWallpaperPreview overloads, one for an Activity and one for a support Fragment, try three
 * intent actions in a fixed order and stop at the first one that some installed activity can
 * handle. Settings are strings keyed by setting_name: writes update the row or insert it, and
 * reads get defaults in isWallpaperMute and getVideoMode.
 */
package com.zenbedor.ui.wallpaper.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.zenbedor.ui.wallpaper.LiveWallpaperService;
import com.zenbedor.ui.wallpaper.WallpaperConstants;

import java.util.List;

public class WallpaperUtil {
    private static final String TAG = "WallpaperUtil";

    //动态壁纸预览
    public static final int REQUEST_SET_LIVE_WALLPAPER = 101;

    /**
     * Holds only static members and cannot be instantiated.
     */
    private WallpaperUtil() {
    }

    /**
     * 动态壁纸服务检查，使服务的运行状态与壁纸设置保持一致
     *
     * @return 是否正在运行
     */
    public static boolean isWallpaperServiceRunning(final Context context, String targetName) {
        if (context == null) {
            return false;
        }

        // Two independent sources of truth: the wallpaper the system reports as active, and
        // whether a service with that class name is running in this package.
        boolean isWallpaperSet = isWallpaperSet(context, targetName);
        boolean isServiceRunning = isServiceRunning(context, targetName);

        // When both agree, nothing changes and the shared value is returned: both true gives true,
        // both false gives false.
        if (isWallpaperSet == isServiceRunning) {
            return isWallpaperSet;
        }

        // If the wallpaper is set but no service runs, LiveWallpaperService is started and true is
        // returned. Otherwise the service runs while not being the active wallpaper, so it is
        // stopped and false is returned.
        if (isWallpaperSet) {
            WallpaperUtil.startWallpaperService(context);
            return true;
        }

        WallpaperUtil.stopWallpaperService(context);
        return false;
    }

    /**
     * 判断服务是否运行
     *
     * @param context    Context
     * @param targetName target service name
     * @return running state
     */
    public static boolean isServiceRunning(final Context context, String targetName) {
        if (context == null) {
            return false;
        }
        boolean isRunning = false;
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 200 running services are inspected. A match needs the exact class name and this
        // app's own package, so a same-named class from another package does not count.
        List<ActivityManager.RunningServiceInfo> serviceInfos = am.getRunningServices(200);
        if (serviceInfos.size() <= 0) {
            return isRunning;
        }
        for (ActivityManager.RunningServiceInfo serviceInfo : serviceInfos) {
            if (serviceInfo.service.getClassName().equals(targetName) &&
                    context.getPackageName().equals(serviceInfo.service.getPackageName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * 判断动态壁纸是否已经正确设置
     *
     * @param context    Context
     * @param targetName target service name
     * @return IsWallpaperSet
     */
    public static boolean isWallpaperSet(final Context context, String targetName) {
        if (context == null) {
            return false;
        }
        final WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        if (wallpaperManager == null) {
            return false;
        }
        // getWallpaperInfo returns null when the current wallpaper is not a live wallpaper. Each
        // null link in the chain WallpaperManager, WallpaperInfo, ServiceInfo is reported as not
        // set.
        final WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
        if (wallpaperInfo == null) {
            return false;
        }
        final ServiceInfo serviceInfo = wallpaperInfo.getServiceInfo();
        if (serviceInfo == null) {
            return false;
        }
        // The class name is compared ignoring case and the package name exactly. targetName must
        // be non-null here.
        return targetName.equalsIgnoreCase(serviceInfo.name) &&
                context.getPackageName().equals(serviceInfo.packageName);
    }

    /**
     * Start Wallpaper Service
     */
    public static void startWallpaperService(Context context) {
        try {
            // Any exception is logged and swallowed, so callers get no failure signal. The same
            // holds for stopWallpaperService.
            context.startService(new Intent(context, LiveWallpaperService.class));
        } catch (Exception e) {
            LogUtil.e(TAG, "startWallpaperService: " + e.getMessage());
        }
    }

    /**
     * Stop Wallpaper Service
     */
    public static void stopWallpaperService(Context context) {
        try {
            context.stopService(new Intent(context, LiveWallpaperService.class));
        } catch (Exception e) {
            LogUtil.e(TAG, "stopWallpaperService: " + e.getMessage());
        }
    }

    public static boolean startWallpaperPreview(final Activity activity, final String wpPkg, final String wpCls) {
        if (null == activity || null == wpPkg || null == wpCls) {
            return false;
        }

        // Fallback order: first the change-live-wallpaper action with the component preselected,
        // then the generic live wallpaper chooser, then the vendor action. The method returns
        // false only when none of them resolves.
        if (startLiveWallpaperPreview1(activity, wpPkg, wpCls)) {
            return true;
        }
        if (startLiveWallpaperPreview2(activity, wpPkg, wpCls)) {
            return true;
        }
        if (startLiveWallpaperPreview3(activity, wpPkg, wpCls)) {
            return true;
        }

        return false;
    }

    public static boolean startWallpaperPreview(final Fragment fragment, final String wpPkg, final String wpCls) {
        if (null == fragment || null == wpPkg || null == wpCls) {
            return false;
        }

        // Same three-step fallback as the Activity overload, but the result is delivered to the
        // fragment's onActivityResult.
        if (startLiveWallpaperPreview1(fragment, wpPkg, wpCls)) {
            return true;
        }
        if (startLiveWallpaperPreview2(fragment, wpPkg, wpCls)) {
            return true;
        }
        if (startLiveWallpaperPreview3(fragment, wpPkg, wpCls)) {
            return true;
        }
        return false;
    }

    /**
     * @param activity activity
     * @param wpPkg    apk pkg
     * @param wpCls    apk cls
     * @return true    if can start WallpaperPreview
     */
    private static boolean startLiveWallpaperPreview1(final Activity activity, final String wpPkg, final String wpCls) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(wpPkg, wpCls));

        // MATCH_DEFAULT_ONLY keeps only activities that accept implicit launches. An empty list
        // means a launch would fail, so returning false lets the caller try the next action.
        List<ResolveInfo> infos = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (infos.size() == 0) {
            return false;
        }

        // With a single handler, the intent is launched unchanged.
        if (infos.size() == 1) {
            activity.startActivityForResult(intent, REQUEST_SET_LIVE_WALLPAPER);
            return true;
        }

        ComponentName name = null;
        // With several handlers, this looks for the stock live picker activity by class name. If
        // found, the intent is pinned to it; otherwise it is launched unpinned and the system
        // resolves it. Entries without activityInfo are skipped.
        for (ResolveInfo info : infos) {
            if (info.activityInfo == null) {
                continue;
            }
            LogUtil.e(TAG, "startLiveWallpaperPreview1: activity = " + info.activityInfo.name);
            if ("com.android.wallpaper.livepicker.LiveWallpaperChange".equals(info.activityInfo.name)) {
                name = new ComponentName("com.android.wallpaper.livepicker", "com.android.wallpaper.livepicker.LiveWallpaperChange");
                break;
            }
        }
        if (name != null) {
            intent.setComponent(name);
        }
        activity.startActivityForResult(intent, REQUEST_SET_LIVE_WALLPAPER);
        return true;
    }

    /**
     * @param activity activity
     * @param wpPkg    apk pkg
     * @param wpCls    apk cls
     * @return true    if can start WallpaperPreview
     */
    private static boolean startLiveWallpaperPreview2(final Activity activity, final String wpPkg, final String wpCls) {
        // Second attempt: the generic chooser action with the same component extra. It is launched
        // whenever any activity handles it.
        Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(wpPkg, wpCls));
        List<ResolveInfo> infos = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (infos.size() == 0) {
            return false;
        }
        activity.startActivityForResult(intent, REQUEST_SET_LIVE_WALLPAPER);
        return true;
    }

    /**
     * @param activity activity
     * @param wpPkg    apk pkg
     * @param wpCls    apk cls
     * @return true    if can start WallpaperPreview
     */
    private static boolean startLiveWallpaperPreview3(final Activity activity, final String wpPkg, final String wpCls) {
        //Nook 设备使用的壁纸设置动作
        Intent intent = new Intent();
        // Third and last attempt. The action string only resolves where some installed app
        // declares it.
        intent.setAction("com.bn.nook.CHANGE_WALLPAPER");
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(wpPkg, wpCls));

        List<ResolveInfo> infos = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (infos.size() == 0) {
            return false;
        }
        activity.startActivityForResult(intent, REQUEST_SET_LIVE_WALLPAPER);
        return true;
    }


    private static boolean startLiveWallpaperPreview1(final Fragment fragment, final String wpPkg, final String wpCls) {
        // getContext() is null while the fragment is detached, so the package lookup cannot run.
        // Returning false moves on to the next attempt, which stops at the same check.
        if (fragment == null || fragment.getContext() == null) {
            return false;
        }
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(wpPkg, wpCls));

        List<ResolveInfo> infos = fragment.getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (infos.size() == 0) {
            return false;
        }

        if (infos.size() == 1) {
            // fragment.startActivityForResult routes the result back to this fragment, not to its
            // host activity.
            fragment.startActivityForResult(intent, REQUEST_SET_LIVE_WALLPAPER);
            return true;
        }

        ComponentName name = null;
        for (ResolveInfo info : infos) {
            if (info.activityInfo == null) {
                continue;
            }
            LogUtil.e(TAG, "startLiveWallpaperPreview1: activity = " + info.activityInfo.name);
            if ("com.android.wallpaper.livepicker.LiveWallpaperChange".equals(info.activityInfo.name)) {
                name = new ComponentName("com.android.wallpaper.livepicker", "com.android.wallpaper.livepicker.LiveWallpaperChange");
                break;
            }
        }
        if (name != null) {
            intent.setComponent(name);
        }
        fragment.startActivityForResult(intent, REQUEST_SET_LIVE_WALLPAPER);
        return true;
    }

    private static boolean startLiveWallpaperPreview2(final Fragment fragment, final String wpPkg, final String wpCls) {
        if (fragment == null || fragment.getContext() == null) {
            return false;
        }
        Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(wpPkg, wpCls));
        List<ResolveInfo> infos = fragment.getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (infos.size() == 0) {
            return false;
        }
        fragment.startActivityForResult(intent, REQUEST_SET_LIVE_WALLPAPER);
        return true;
    }

    private static boolean startLiveWallpaperPreview3(final Fragment fragment, final String wpPkg, final String wpCls) {
        if (fragment == null || fragment.getContext() == null) {
            return false;
        }
        //Nook 设备使用的壁纸设置动作
        Intent intent = new Intent();
        intent.setAction("com.bn.nook.CHANGE_WALLPAPER");
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(wpPkg, wpCls));

        List<ResolveInfo> infos = fragment.getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (infos.size() == 0) {
            return false;
        }
        fragment.startActivityForResult(intent, REQUEST_SET_LIVE_WALLPAPER);
        return true;
    }

    public static String getWallpaperSetting(final Context context, final String name) {
        // Selects rows whose setting_name equals name. Only the first matching row is read.
        Cursor cursor = context.getContentResolver().query(WallpaperConstants.WP_SETTINGS_URI, null,
                "setting_name=?", new String[] { name }, null);

        try {
            String value = null;
            // Returns null when the query gives no cursor or no row matches. The finally block
            // closes the cursor on every path, including when getString throws.
            if (cursor != null && cursor.moveToNext()) {
                int index = cursor.getColumnIndex("setting_value");
                value = cursor.getString(index);
                LogUtil.d(TAG, "getWallpaperSetting: " + name + " - " + value);
            }

            return value;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static boolean updateWallpaperSetting(final Context context, final String name, final String value) {
        ContentValues values = new ContentValues();
        // Column names the provider's rows are keyed and read by. Both setting overloads and
        // getWallpaperSetting depend on them.
        values.put("setting_name", name);
        values.put("setting_value", value);
        return updateWallpaperSetting(context, values);
    }

    public static boolean updateWallpaperSetting(final Context context, final ContentValues values) {
        ContentResolver resolver = context.getContentResolver();
        int result = 0;
        // Update first, keyed by setting_name. If the update throws or changes no rows, result
        // stays at or below 0 and an insert is tried instead.
        try {
            result = resolver.update(WallpaperConstants.WP_SETTINGS_URI, values,
                    "setting_name=?",
                    new String[] { values.getAsString("setting_name") });
        } catch (Exception e) {
            LogUtil.e(TAG, "updateWallpaperSetting: " + e.getMessage());
        }

        if (result <= 0) {
            try {
                Uri result1 = resolver.insert(WallpaperConstants.WP_SETTINGS_URI, values);
                // Success after an insert means the provider returned a row URI. If insert throws,
                // control falls through to the check below, which returns false.
                return result1 != null;
            } catch (Exception e) {
                LogUtil.e(TAG, "updateWallpaperSetting: " + e.getMessage());
            }
        }

        // Only reached with result <= 0 when the insert threw. For example, an update that changes
        // 1 row skips the insert and returns true.
        if (result <= 0) {
            return false;
        }

        return true;
    }

    public static boolean isWallpaperMute(Context context) {
        String wp_mute = WallpaperUtil.getWallpaperSetting(context, "wp_mute");
        // A missing or empty value counts as muted. Only an explicit value other than "true"
        // unmutes: "false" gives false, null gives true.
        return TextUtils.isEmpty(wp_mute) || "true".equals(wp_mute);
    }

    public static String getVideoMode(Context context) {
        String video_mode = WallpaperUtil.getWallpaperSetting(context, "wp_video_mode");
        // An empty or missing value falls back to auto mode. Any stored value is otherwise
        // returned as is, without checking it.
        if (TextUtils.isEmpty(video_mode)) {
            video_mode = "wp_video_mode_auto";
        }
        return video_mode;
    }
}
