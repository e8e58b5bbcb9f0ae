/*
 * Static helpers that each report one floating-window or notification interaction as a Umeng
 * MobclickAgent event, sometimes with a small map of string attributes. Every method first returns
 * silently when the context is null, so callers need no check of their own. No state is kept
 * between calls, and the methods can be called in any order.
 */
package com.zenbedor.umengkit;

import android.content.Context;

import com.zenbedor.yourking.MainActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class FloatTracker {

    /**
     * 浮窗按钮点击率
     */
    public static void trackFloatBtnClicked(Context context) {
        if (context == null) {
            return;
        }
        MobclickAgent.onEvent(context, "floatBtnClicked");
    }

    /**
     * 搜索方式里用户输入的关键词统计
     */
    public static void trackUserSearch(Context context, String key) {
        if (context == null) {
            return;
        }
        // The keyword is stored exactly as given, and a null key still goes into the HashMap as a
        // null value.
        Map<String, String> map = new HashMap<String, String>();
        map.put("key", key);
        MobclickAgent.onEvent(context, "floatUserSearch", map);
    }

    /**
     * 搜索方式里搜索历史的点击率
     */
    public static void trackSearchHistoryClicked(Context context, String key) {
        if (context == null) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("key", key);
        // The event is sent with MainActivity.getInstance() rather than the passed context, which
        // here only serves the null check above.
        MobclickAgent.onEvent(MainActivity.getInstance(), "floatSearchHistoryClick", map);
    }

    /**
     * 分享方法的点击率
     */
    public static void trackShare(Context context, String panel, String platform) {
        if (context == null) {
            return;
        }
        // As in trackSearchHistoryClicked, the context only gates the call, and panel and platform
        // are sent as two attributes of one event.
        Map<String, String> map = new HashMap<String, String>();
        map.put("panel", panel);
        map.put("platform", platform);
        MobclickAgent.onEvent(MainActivity.getInstance(), "floatShare", map);
    }

    /**
     * 设置中有开关，统计配置开关拨开和关闭时的次数
     */
    public static void trackFloatWindowConfigShow(Context context, boolean show) {
        if (context == null) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        // The boolean is sent as text: "1" for true and "0" for false.
        map.put("confShow", show ? "1" : "0");
        MobclickAgent.onEvent(context, "FloatWinConfShow", map);
    }

    /**
     * 通知栏中统计显示或隐藏的次数
     */
    public static void trackNotificationFloatShow(Context context, boolean show) {
        if (context == null) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        // The key here is "show", while the settings toggle above uses "confShow".
        map.put("show", show ? "1" : "0");
        MobclickAgent.onEvent(context, "NotifyShow", map);
    }

}
