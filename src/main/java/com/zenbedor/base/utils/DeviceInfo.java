/*
 * Collects device facts into public static fields that the rest of the app reads directly: a
 * device id, the Wi-Fi MAC address, MIUI launcher presence, total RAM, a tablet flag and,
 * separately, screen metrics. init gathers everything except the screen data and is guarded by
 * isInited, so later calls do nothing. initScreenInfo needs a Context and is guarded by WIDTH
 * being zero. The device id tries the telephony id, then ANDROID_ID, then an id kept in a file
 * that is generated at random the first time; all of this runs only when READ_PHONE_STATE is
 * granted. reloadDeviceid repeats that lookup when the earlier one left the id empty.
 */
package com.zenbedor.base.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.zenbedor.base.image.Utils;
import com.zenbedor.yourking.App;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class DeviceInfo {

    /**
     * DEVICE_ID is copied from DEVICE_ID_REAL at the end of the id lookup in init; both stay empty
     * when the permission is missing or the lookup throws.
     */
    public static String DEVICE_ID = "";
    public static String DEVICE_ID_REAL = "";

    public static int WIDTH;

    public static int HEIGHT;

    public static float DENSITY;

    public static int DENSITY_DPI;

    public static float SCALED_DENSITY;

    public static boolean IS_MIUI;

    public static String MAC_ADDR;

    public static long TOTAL_MEM;

    public static boolean IS_PAD;

    public static boolean IS_EARPHONE;

    private static boolean isInited;

    private DeviceInfo() {
    }

    public static void init() {
        if (isInited) {
            return;
        }

        DEVICE_ID_REAL = "";
        Context ctx = App.getInstance().getApplicationContext();
        try {

            // Without READ_PHONE_STATE none of the fallbacks run, not even the file-backed id, so
            // the id stays empty.
            if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm.getDeviceId() != null) {
                    DEVICE_ID_REAL = tm.getDeviceId();
                } else {
                    DEVICE_ID_REAL = android.provider.Settings.Secure.getString(ctx.getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                }

                // Reached when the telephony id is null and ANDROID_ID is null or empty.
                if (TextUtils.isEmpty(DEVICE_ID_REAL)) {
                    DEVICE_ID_REAL = readDeviceId();
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            DEVICE_ID_REAL = "";
        }
        DEVICE_ID = DEVICE_ID_REAL;

        try {
            WifiManager wl = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wi = wl.getConnectionInfo();


            MAC_ADDR = wi.getMacAddress();
            // When the Wi-Fi manager reports this fixed address, wlan0 is read directly instead.
            // getMacAddr returns the same value when it finds no wlan0, so that value can still be
            // stored. A null address throws on equals and ends in the catch with an empty string.
            if (MAC_ADDR.equals("02:00:00:00:00:00")) {
                MAC_ADDR = getMacAddr();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            MAC_ADDR = "";
        }
        IS_MIUI = isMiuiInstalled(ctx);
        TOTAL_MEM = getTotalMemory();
        isInited = true;

        IS_PAD = isTabletDevice(ctx);
    }

    public static void reloadDeviceid() {
        // Runs the same lookup as init, but only while DEVICE_ID_REAL is empty; DEVICE_ID is not
        // updated here and keeps the value copied by init.
        if (TextUtils.isEmpty(DEVICE_ID_REAL)) {

            Context ctx = App.getInstance().getApplicationContext();
            try {

                if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm.getDeviceId() != null) {
                        DEVICE_ID_REAL = tm.getDeviceId();
                    } else {
                        DEVICE_ID_REAL = android.provider.Settings.Secure.getString(ctx.getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                    }

                    if (TextUtils.isEmpty(DEVICE_ID_REAL)) {
                        DEVICE_ID_REAL = readDeviceId();
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
                DEVICE_ID_REAL = "";
            }

        }

    }

    /**
     * Returns the first interface named wlan0 in any case, formatting each byte as two uppercase
     * hex digits joined by colons. A negative byte prints unsigned, e.g. bytes 0x1A and -1 give
     * 1A:FF. A wlan0 with no hardware address gives an empty string. No wlan0, or any exception,
     * gives the fixed fallback at the end.
     */
    public static String getMacAddr() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) return "";
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac)
                    buf.append(String.format("%02X:", aMac));
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception ex) {
        } // for now eat exceptions
        return "02:00:00:00:00:00";
    }

    public static String getAndroidID() {
        return android.provider.Settings.Secure.getString(App.getInstance().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    /**
     * Calls Configuration.isLayoutSizeAtLeast(SCREENLAYOUT_SIZE_XLARGE) by reflection; a
     * reflection failure, or Utils.hasHoneycomb() returning false, yields false.
     */
    private static boolean isTabletDevice(Context ctx) {
        if (Utils.hasHoneycomb()) {
            Configuration configuration = ctx.getResources().getConfiguration();
            try {
                java.lang.reflect.Method method = configuration.getClass().getMethod("isLayoutSizeAtLeast", int.class);
                return (Boolean) method.invoke(configuration, Configuration.SCREENLAYOUT_SIZE_XLARGE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static void initScreenInfo(Context ctx) {
        if (ctx == null) {
            return;
        }

        // WIDTH doubles as the done flag: once it is set, later calls keep the first values, and a
        // failure leaves it zero so the next call retries.
        if (WIDTH == 0) {
            try {
                WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                // Stores the shorter side as WIDTH and the longer as HEIGHT whatever the rotation,
                // e.g. a 2340x1080 landscape display gives WIDTH 1080 and HEIGHT 2340.
                WIDTH = Math.min(dm.widthPixels, dm.heightPixels);
                HEIGHT = Math.max(dm.widthPixels, dm.heightPixels);
                DENSITY = dm.density;
                DENSITY_DPI = dm.densityDpi;
                SCALED_DENSITY = dm.scaledDensity;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static boolean isMiuiInstalled(Context ctx) {
        PackageManager pm = ctx.getPackageManager();

        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        // Lists every activity that answers the home intent and reports true if any belongs to
        // com.miui.home, compared without regard to case.
        final List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        final int size = resolveInfoList.size();

        for (int i = 0; i < size; i++) {
            final ResolveInfo info = resolveInfoList.get(i);
            if (info.activityInfo.packageName.equalsIgnoreCase("com.miui.home")) {
                return true;
            }
        }


        return false;
    }

    /**
     * Builds a numeric string from two random parts, seeded by the clock. The first r is 1 to 4,
     * since 0 is bumped to 1, and its part is r*10000 plus a random value below r*10000, e.g. r =
     * 2 gives 20000 to 39999. The second r is 5 to 9, and its part is r*100000 plus a random value
     * below that, e.g. r = 5 gives 500000 to 999999. Joined, 23456 and 612345 make 23456612345.
     */
    private static String randDeviceId() {
        Random rand = new Random(System.currentTimeMillis());
        StringBuilder builder = new StringBuilder();
        int r = rand.nextInt(5);
        if (r == 0) {
            r = 1;
        }

        int min = r * 10000;
        int max = r * 10000;
        int mid = min + rand.nextInt(max);

        r = rand.nextInt(5) + 5;

        min = r * 100000;
        max = r * 100000;
        int egd = min + rand.nextInt(max);

        return builder.append(mid).append(egd).toString();
    }

    private static String readDeviceId() {
        // The id is stored in device.bat under KwDirs.getDir(9), so once generated it is read back
        // on later starts; a missing or empty file causes a new random id to be generated and
        // written.
        String path = KwDirs.getDir(9) + "device.bat";
        String result = "";
        if (KwFileUtils.isExist(path)) {
            result = KwFileUtils.fileRead(path);
        }

        if (TextUtils.isEmpty(result)) {
            result = randDeviceId();
            KwFileUtils.writeFile(path, result.getBytes());
        }
        return result;
    }

    private static long getTotalMemory() {
        long memsize = 0;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 1024);
            try {
                // Only the first line of /proc/meminfo is read, and its second
                // whitespace-separated field is taken as kilobytes, e.g. "MemTotal: 3882124 kB"
                // gives 3882124 * 1024 bytes. A missing line leaves 0. Any read or parse failure,
                // including a number too large for an int, is swallowed and also returns 0.
                String key = br.readLine();
                if (key != null) {
                    key = key.split("\\s+")[1];
                    memsize = Integer.valueOf(key);
                    memsize *= 1024;

                }
            } finally {
                br.close();
            }

        } catch (Throwable ex) {

        }

        return memsize;
    }


    public static int getSDKVersionNumber() {
        int sdkVersion;
        try {
            // Build.VERSION.SDK holds the API level as a string; a non-numeric value gives 0.
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            sdkVersion = 0;
        }
        return sdkVersion;
    }


}
