/*
 * A Date that reads many text forms and writes a few fixed ones, and moves or compares itself in
 * units of seconds. The String constructor goes through parseMillis: it tries epoch numbers first,
 * then the PARSE_FORMATS in order, and falls back to time 0. The to*String methods and the hour
 * and minute getters all use the default time zone, so text written and read back on the same
 * device gives the same instant. increase and decrease change this object and return it, so calls
 * can be chained.
 */
package com.zenbedor.base.utils;

import android.util.Log;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A java.util.Date (local time zone) with the formats the app stores and shows, and arithmetic in
 * units of seconds. Every text form uses ASCII digits and fixed widths, so the day keys (today(),
 * toDateString()) and toDateTimeString() sort lexicographically in time order.
 */
public class KwDate extends Date {
    private static final long serialVersionUID = 1L;
    private static final String TAG = "KwDate";

    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String DATE_TIME_SMALL_FORMAT = "yyyyMMddHHmmss";

    /** Forms KwDate(String) accepts, besides epoch seconds (10 digits) and milliseconds (13 digits). */
    private static final String[] PARSE_FORMATS = {
            "yyyy-MM-dd HH:mm:ss.SSS", DATE_TIME_FORMAT, "yyyy-MM-dd HH:mm", "yyyy-MM-dd'T'HH:mm:ss",
            DATE_FORMAT, "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd",
            DATE_TIME_SMALL_FORMAT, "yyyyMMddHHmm", "yyyyMMdd",
    };

    /** Now. */
    public KwDate() {
        super();
    }

    public KwDate(long millis) {
        super(millis);
    }

    /**
     * Parses toDateTimeString() output ("yyyy-MM-dd HH:mm:ss") and the other forms the app meets:
     * "yyyy-MM-dd HH:mm", "yyyy-MM-dd", '/' instead of '-', compact "yyyyMMddHHmmss" / "yyyyMMdd",
     * and epoch seconds or milliseconds. Text that none fits (also null or empty) gives the epoch
     * (time 0), i.e. a date long past, and is logged.
     */
    public KwDate(String text) {
        // The placeholder 0 is replaced at once by whatever parseMillis returns, so failed input
        // also ends at time 0.
        super(0L);
        setTime(parseMillis(text));
    }

    private static long parseMillis(String text) {
        if (text == null) {
            return 0L;
        }
        String s = text.trim();
        if (s.isEmpty()) {
            return 0L;
        }
        // Exactly 10 digits are read as epoch seconds, e.g. "1234567890" gives 1234567890000 ms.
        // These checks run before the patterns, so 10- and 13-digit text never reaches the compact
        // forms, which take 8, 12 or 14 digits.
        if (s.matches("\\d{10}")) {
            return Long.parseLong(s) * 1000L;
        }
        if (s.matches("\\d{13}")) {
            return Long.parseLong(s);
        }
        // The order matters: the longer "…ss.SSS" form is tried before "…ss", and each time form
        // is tried before its date-only form.
        for (String pattern : PARSE_FORMATS) {
            // A new formatter for each attempt, because a SimpleDateFormat keeps parse state and
            // none is shared here.
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            // Non-lenient, so an out-of-range field such as month 13 fails this pattern instead of
            // rolling into the next year.
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(s, pos);
            // The whole trimmed text must be used, so "yyyy-MM-dd" cannot match only the day part
            // of a text that also has a time.
            if (d != null && pos.getIndex() == s.length()) {
                return d.getTime();
            }
        }
        // Logs the untrimmed input as it was given.
        Log.w(TAG, "unparseable date: " + text);
        return 0L;
    }

    /** This date in the given SimpleDateFormat pattern (e.g. "MM-dd HH:mm"). */
    public String toFormatString(String pattern) {
        // Locale.US keeps the digits ASCII whatever the device language, which the sortable day
        // keys need.
        return new SimpleDateFormat(pattern, Locale.US).format(this);
    }

    /** "yyyy-MM-dd HH:mm:ss"; KwDate(String) reads it back. */
    public String toDateTimeString() {
        return toFormatString(DATE_TIME_FORMAT);
    }

    /** "yyyy-MM-dd". */
    public String toDateString() {
        return toFormatString(DATE_FORMAT);
    }

    /** "yyyyMMddHHmmss". */
    public String toDateTimeStringSmall() {
        return toFormatString(DATE_TIME_SMALL_FORMAT);
    }

    /** The day of this date as a key, "yyyy-MM-dd" (the day of today for new KwDate()). */
    public String today() {
        return toDateString();
    }

    /** Hour of day of this date, 0..23. */
    public int getCurHour() {
        return calendar().get(Calendar.HOUR_OF_DAY);
    }

    /** Minute of this date, 0..59. */
    public int getCurMinute() {
        return calendar().get(Calendar.MINUTE);
    }

    /** Moves this date count units of unitSeconds forward (e.g. increase(86400, 3) = 3 days); returns this. */
    public KwDate increase(int unitSeconds, int count) {
        // The factor is made long before it is multiplied, so large spans fit: 86400 * 1000L * 30
        // = 2,592,000,000 ms would overflow an int.
        setTime(getTime() + unitSeconds * 1000L * count);
        return this;
    }

    /** Moves this date count units of unitSeconds back (e.g. decrease(60, 30) = 30 minutes); returns this. */
    public KwDate decrease(int unitSeconds, int count) {
        setTime(getTime() - unitSeconds * 1000L * count);
        return this;
    }

    /**
     * (this - other) in whole units of unitSeconds, truncated toward zero (e.g. sub(earlier, 1) =
     * seconds since earlier). A null other or a unit below 1 is asserted and gives 0.
     */
    public long sub(KwDate other, int unitSeconds) {
        if (other == null || unitSeconds < 1) {
            // The assert only logs, so the caller gets 0 and carries on.
            KwDebug.classicAssert(false, "KwDate.sub(" + other + ", " + unitSeconds + ")");
            return 0L;
        }
        // Long division truncates toward zero: 90 s with unit 60 gives 1, and -90 s gives -1.
        return (getTime() - other.getTime()) / (unitSeconds * 1000L);
    }

    /**
     * A fresh Calendar in the default zone for each call, set to this date's instant.
     */
    private Calendar calendar() {
        Calendar c = Calendar.getInstance();
        c.setTime(this);
        return c;
    }
}
