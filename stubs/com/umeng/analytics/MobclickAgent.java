// Stand-in for Umeng analytics (the served com.umeng.umsdk:analytics 8.0.0 with its common 2.0.0 fails the JVM's bytecode verification under Robolectric): keeps the calls in memory.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    /** Every call in order, e.g. "event id", "event id label", "event id {k=v}", "pageStart Tag". */
    public static final List<String> recorded = Collections.synchronizedList(new ArrayList<String>());

    public static void onEvent(Context context, String eventId) {
        recorded.add("event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        recorded.add("event " + eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        recorded.add("event " + eventId + " " + map);
    }

    public static void onPageStart(String page) {
        recorded.add("pageStart " + page);
    }

    public static void onPageEnd(String page) {
        recorded.add("pageEnd " + page);
    }

    public static void onResume(Context context) {
        recorded.add("resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        recorded.add("pause " + context.getClass().getName());
    }

    public static void reportError(Context context, String error) {
        recorded.add("error " + error);
    }
}
