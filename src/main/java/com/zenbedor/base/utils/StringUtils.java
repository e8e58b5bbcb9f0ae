/*
 * Static string helpers: number parsing with a default, null-to-empty, a split on one character
 * that keeps empty parts, a check for ASCII digits, and a list-to-text round trip. listToString
 * and stringToList both delegate to JsonUtils, and stringToList appends to a list the caller
 * passes in instead of returning a new one.
 */
package com.zenbedor.base.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 字符串工具类
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * def when the text is null or not an integer.
     */
    public static int String2Int(String s, int def) {
        try {
            // Integer.parseInt throws NumberFormatException for null too, so one catch covers both
            // cases; text like " 5" or "1.5" gives def.
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * def when the text is null or not a number.
     */
    public static float String2Float(String s, float def) {
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException | NullPointerException e) {
            return def;
        }
    }

    public static String getNotNullString(String s) {
        return s == null ? "" : s;
    }

    /**
     * Splits at every sep and keeps empty parts, e.g. ",1,,2" gives "", "1", "", "2".
     */
    public static String[] split(String s, char sep) {
        ArrayList<String> parts = new ArrayList<String>();
        int start = 0;
        int pos;
        // Every separator ends a part, so "" gives one empty part and "a," gives "a" and "".
        while ((pos = s.indexOf(sep, start)) >= 0) {
            parts.add(s.substring(start, pos));
            start = pos + 1;
        }
        parts.add(s.substring(start));
        return parts.toArray(new String[0]);
    }

    /**
     * True for a non-empty run of digits 0-9.
     */
    public static boolean isNumeric(String s) {
        // A null string throws here instead of giving false.
        if (s.isEmpty()) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Only ASCII digits count, so "-1", "+1" and "1.0" give false.
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * Stored as a JSON array, read back by stringToList.
     */
    public static String listToString(List<String> list) {
        return JsonUtils.listToJson(list);
    }

    /**
     * Appends the items of a listToString text to list; null or unreadable text adds nothing.
     */
    public static void stringToList(String s, List<String> list) {
        // The list is added to, not cleared, so calling this twice adds the items twice.
        List<String> items = JsonUtils.jsonToList(s);
        if (items != null) {
            list.addAll(items);
        }
    }
}
