/*
 * Holds process-wide app state in static fields and fills it once through init(): the version and
 * install channel from the package manager and the APK, launch counts and the first-installed
 * version from ConfMgr, a device id from a file on external storage, a cached server user id, and
 * a client IP and IP-block flag fetched on a network thread. init() needs App to exist already,
 * and its steps run in a fixed order because later values are built from VERSION_CODE and
 * VERSION_NAME. A network-change observer refreshes the IP later on. Other methods check and
 * request storage and phone permissions, and show the privacy-policy dialog whose acceptance
 * starts app pre-initialization.
 */
package com.zenbedor.base.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.crypt.Base64Coder;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.ext.AppObserver;
import com.zenbedor.ui.social.BrowserActivity;
import com.zenbedor.yourking.App;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class AppInfo {

    private static String TAG = "AppInfo";

    /**
     * Set when the class is first loaded, not when init() runs.
     */
    public static long START_TIME = System.currentTimeMillis();
    public static String PACK_TIME = "";
    public static KwDate PACK_TIME_O;
    public final static String APP_NAME = "FuCiYuan";
    /**
     * Filled by init() from getStartTimes(), so it counts launches of the current version only.
     */
    public static int START_TIMES;//启动次数
    /**
     * Written only by UserIdFetcher after a nonzero id comes back; the network observer in init()
     * treats it being empty as "server id not fetched yet".
     */
    static String netServerIDString;

    //安装渠道
    public static String CHANNEL;

    //版本信息
    public static String VERSION_CODE;
    public static String VERSION_NAME;

    /**
     * 客户端ip
     */
    public static String CLIENT_IP;
    /**
     * Starts as the cached "user_id" config value (getLocalSID) and is replaced by UserIdFetcher
     * once a nonzero id arrives.
     */
    public static String SERVER_ID = "";
    /**
     * Holds the string "1" when the server reported this client's IP as blocked, otherwise "0"; it
     * is kept in step with the persisted "forb_ip" config value.
     */
    public static String ISFORTIP = "0";

    /**
     * Empty until loadLocalDevice or setLocalDevice fills it; once set, setLocalDevice will not
     * overwrite it.
     */
    public static String LOCALDEVICEID = "";

    /**
     * True when the version stored on first launch differs from the running version, i.e. the app
     * was updated over an earlier install.
     */
    public static boolean COVER_INSTALL;

    public static String INSTALL_SOURCE;

    /**
     * Set by readMetaData from the debuggable flag or a marker file.
     */
    public static boolean IS_DEBUG;//测试版
    public static boolean IS_FORGROUND;

    private AppInfo() {

    }

    private static void getNetSID() {

        return;
    }

    /**
     * Must run before any reader of these fields. VERSION_CODE is computed first because
     * VERSION_NAME, readMetaData's INSTALL_SOURCE, isCoverInstall and getStartTimes all build on
     * it.
     */
    public static void init() {
        VERSION_CODE = getVersionCode();
        VERSION_NAME = "youciyuan_ar_" + VERSION_CODE;
        readMetaData();

        COVER_INSTALL = isCoverInstall();
        START_TIMES = getStartTimes();

        SDCardUtils.init();

        // Reset before the background requests start, so a failed IP fetch leaves an empty string
        // rather than a stale value.
        CLIENT_IP = "";
        SERVER_ID = "";


        getLocalSID();
        if (NetworkStateUtil.isAvaliable()) {
            getClientIP();
            getNetSID();

        }
        loadLocalDevice();
        //当前设置是不是被屏蔽了ip
        int forp = ConfMgr.getIntValue("appconfig", "forb_ip", -1);
        if (forp == -1) {
            getIsForbIp();
        } else {
            if (forp == 1) {
                ISFORTIP = "1";
                getIsForbIp();
            }
        }
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_APP, new AppObserver() {

            //当然网络变化时的触发Observer
            public void IAppObserver_NetworkStateChanged(boolean conn, boolean wifi) {
                // Only refreshes when the connection comes up; disconnects are ignored.
                if (conn) {
                    getClientIP();
                    if (TextUtils.isEmpty(netServerIDString))
                        getNetSID();
                }
            }
        });
        IS_FORGROUND = true;
    }

    /**
     * The first id written wins: once LOCALDEVICEID is non-empty, later calls return without
     * writing. The id goes both to the "sys.bat" file on external storage and to the config store,
     * so it can still be recovered if one of them is lost. Any exception, such as missing storage
     * access, is swallowed.
     */
    public static void setLocalDevice(int id) {
        try {
            if (!TextUtils.isEmpty(LOCALDEVICEID)) {
                return;
            }
            LOCALDEVICEID = "" + id;
            KwFileUtils.writeFile(KwDirs.SD_ROOTPATH + "sys.bat", LOCALDEVICEID.getBytes());

            ConfMgr.setStringValue("appconfig", "localdeviceid", LOCALDEVICEID, false);
        } catch (Exception e) {

        }

    }

    /**
     * The file on external storage takes priority, and the config value is used only when the file
     * is missing or empty. Both failing leaves the id empty.
     */
    private static void loadLocalDevice() {
        try {
            String filename = KwDirs.SD_ROOTPATH + "sys.bat";
            if (KwFileUtils.isExist(filename)) {
                String tmpid = KwFileUtils.fileRead(filename);
                if (!TextUtils.isEmpty(tmpid))
                    LOCALDEVICEID = tmpid;
            }
            if (TextUtils.isEmpty(LOCALDEVICEID)) {
                String confid = ConfMgr.getStringValue("appconfig", "localdeviceid", "");
                if (!TextUtils.isEmpty(confid))
                    LOCALDEVICEID = confid;
            }
        } catch (Exception e) {

        }
    }

    static DialogInterface.OnClickListener mLsn = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            return;
        }
    };
    public static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE",};

    /**
     * If any of the three permissions is missing, all three are requested together under
     * REQUEST_EXTERNAL_STORAGE. The toast is shown only when read-storage access is the one
     * missing.
     */
    public static void verifyStoragePermissions(final Activity activity) {
// Check storage and phone-state permissions
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permission1 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permission2 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
        if (permission != PackageManager.PERMISSION_GRANTED
                || permission1 != PackageManager.PERMISSION_GRANTED
                || permission2 != PackageManager.PERMISSION_GRANTED) {
// We don't have permission so prompt the user
            if (permission != PackageManager.PERMISSION_GRANTED)
                BaseToast.show("请选择允许否则精彩内容无法展示哦");
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);

        }
    }

    /**
     * Both read and write storage access must be granted for this to return true.
     */
    public static boolean hasStoragePermissions(final Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permission1 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED
                || permission1 != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * When the permission is granted, this also has a side effect: DeviceInfo reloads its device
     * id, so the result does more than answer a query.
     */
    public static boolean hasPhonePermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            DeviceInfo.reloadDeviceid();
            return true;
        }
    }

    /**
     * Explains the request before making it. The system prompt uses request code 2 and appears
     * only after the user taps the button. Tapping outside the dialog cannot dismiss it.
     */
    public static void requestStoragePermissions(final Activity activity) {
        AlertDialog d = new AlertDialog.Builder(activity).setMessage("柚次元需要访问您的存储空间才能进行下一步的操作（请选择允许哦）")
                .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] PERMISSIONS_STORAGE1 = {
                                "android.permission.READ_EXTERNAL_STORAGE",
                                "android.permission.WRITE_EXTERNAL_STORAGE",};
                        ActivityCompat.requestPermissions(
                                activity,
                                PERMISSIONS_STORAGE1, 2);
                    }
                }).show();
        if (d != null)
            d.setCanceledOnTouchOutside(false);
    }

    /**
     * On API 29 and above, phone-state access is left out of the request. Both branches use
     * request code 3, the same code as requestPhonePermissions, so a result handler cannot tell
     * the two requests apart by code.
     */
    private static void getpermisssionstorage(Activity act) {
        if (Build.VERSION.SDK_INT >= 29) {
            String[] PERMISSIONS_STORAGE1 = {
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"};
            ActivityCompat.requestPermissions(
                    act,
                    PERMISSIONS_STORAGE1, 3);
        } else {
            String[] PERMISSIONS_STORAGE1 = {
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_PHONE_STATE",};
            ActivityCompat.requestPermissions(
                    act,
                    PERMISSIONS_STORAGE1, 3);
        }
    }

    public static void requestPhonePermissions(final Activity activity) {
        AlertDialog d = new AlertDialog.Builder(activity).setMessage("为保证您的账号安全，柚次元需要获取手机信息才能登录（请选择允许哦）")
                .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] PERMISSIONS_STORAGE1 = {
                                "android.permission.READ_PHONE_STATE",};
                        ActivityCompat.requestPermissions(
                                activity,
                                PERMISSIONS_STORAGE1, 3);
                    }
                }).show();
        if (d != null)
            d.setCanceledOnTouchOutside(false);
    }

    /**
     * Clears the block flag and persists 0, so the next init() skips the server query.
     */
    public static void changeforb() {
        ISFORTIP = "0";
        UrlManagerUtils.tag_added = "";
        ConfMgr.setIntValue("appconfig", "forb_ip", 0, false);
    }

    private static String getVersionCode() {
        Context context = App.getInstance().getApplicationContext();
        ApplicationInfo app;
        String fakever = null;
        try {
            app = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (NameNotFoundException e) {
            KwDebug.classicAssert(false);
            app = null;
        }

        if (app != null) {
            Object ver = app.metaData.get("fakever");
            if (ver != null)
                fakever = ver.toString();
        }
        if (!TextUtils.isEmpty(fakever))
            return fakever;

        try {
            return context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (NameNotFoundException e) {
            KwDebug.classicAssert(false, e);
            return "0.0.0.0";
        }
    }

    public static boolean isForbIP() {
        return ISFORTIP == "1";
    }

    /**
     * On the very first launch, the current version is stored and the method returns false. On
     * later launches it compares against that stored value; for example, a stored "1.2" with a
     * running "1.3" returns true. It depends on VERSION_CODE already being set.
     */
    private static boolean isCoverInstall() {
        String firstInstVer = ConfMgr.getStringValue(
                "appconfig", "first_inst_ver", null);
        if (TextUtils.isEmpty(firstInstVer)) {
            ConfMgr.setStringValue(
                    "appconfig", "first_inst_ver", VERSION_CODE,
                    false);
            return false;
        }
        return !firstInstVer.equals(VERSION_CODE);
    }

    public static boolean isPriavateInfo() {
        return ConfMgr.getBoolValue(
                "appconfig", "showprivate", false);
    }

    /**
     * Does nothing once the user has agreed. The span offsets below are character indices into the
     * fixed message text, so any change to the wording means recomputing them. The first span
     * covers the bracketed privacy-policy title, starting at index 19, and the color span
     * stretches over both titles.
     */
    public static void showPrivatePolicy(Context act) {
        if (ConfMgr.getBoolValue(
                "appconfig", "showprivate", false)) {
            return;
        }
        RelativeLayout Views;
        LayoutInflater inflater = LayoutInflater.from(act);
        Views = (RelativeLayout) inflater.inflate(R.layout.policyview, null);
        TextView text = (TextView) Views.findViewById(com.alipay.sdk.R.id.text);

        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append("隐私信息很重要，请您务必仔细阅读柚次元《隐私政策》和《用户协议》，点击确定表明您同意该隐私政策");
        // Each clickable span opens BrowserActivity through MainActivity's instance rather than
        // through act, passing the page address and title as "url" and "title" extras.
        ClickableSpan span1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent bocesIntent = new Intent(
                        MainActivity.getInstance(), BrowserActivity.class);
                bocesIntent.putExtra("url", "http://policy.example/share_files/private_policy_you.html");

                bocesIntent.putExtra("title", "隐私政策");
                MainActivity.getInstance().startActivity(bocesIntent);
            }
        };
        spannableString.setSpan(span1, 19, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(spannableString);

        ClickableSpan span2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent bocesIntent = new Intent(
                        MainActivity.getInstance(), BrowserActivity.class);
                bocesIntent.putExtra("url", "http://policy.example/share_files/user_protocol_you.html");

                bocesIntent.putExtra("title", "用户协议");
                MainActivity.getInstance().startActivity(bocesIntent);
            }
        };

        spannableString.setSpan(span2, 27, 32, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(spannableString);

        ForegroundColorSpan s = new ForegroundColorSpan(Color.parseColor("#2bb5fc"));
        spannableString.setSpan(s, 19, 32, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what makes the ClickableSpans respond to taps. setText is called
        // again afterwards so the final text carries all three spans.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setText(spannableString);


        // On agreement, app and activity pre-initialization runs before the flag is persisted. On
        // refusal, MainActivity finishes without storing anything, so the dialog appears again on
        // the next launch. Tapping outside cannot dismiss it.
        AlertDialog d = new AlertDialog.Builder(act)
                .setTitle("柚次元权限使用说明")
                .setView(Views)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        App.getInstance().preInit();
                        MainActivity.getInstance().preInit();
                        ConfMgr.setBoolValue(
                                "appconfig", "showprivate", true, false);
                    }
                })
                .setNegativeButton("不同意并退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.getInstance().finish();
                    }
                }).show();
        if (d != null)
            d.setCanceledOnTouchOutside(false);
    }

    private static int startTimes = 0;

    /**
     * Increments the stored count only on the first call in a process, because the cached
     * startTimes is non-zero afterwards. The key includes the version, so the count restarts at
     * each new version. For example, a stored 4 is rewritten as 5, and 5 is returned on every
     * later call.
     */
    private static int getStartTimes() {
        if (startTimes == 0) {
            String key = "start_times" + VERSION_CODE;
            long times = ConfMgr.getLongValue(
                    "appconfig", key, 0);
            ConfMgr.setLongValue(
                    "appconfig", key, ++times, false);
            startTimes = (int) times;
        }
        return startTimes;
    }

    private static void getClientIP() {
        // Runs on a network thread, so CLIENT_IP may still be empty right after init() returns.
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
            public void run() {
                String url = "http://ip.appserver.example/clientip?" + UrlManagerUtils.getUrlSuffix();
                String data = HttpSession.getString(url);
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                // The reply is expected to be at least two lines: a status line starting with
                // "ok", followed by the IP. Anything else leaves CLIENT_IP unchanged.
                String[] values = data.split("\\n|\\r\\n");
                if (values.length < 2) {
                    return;
                }
                if (!values[0].startsWith("ok")) {
                    return;
                }
                CLIENT_IP = values[1];
            }
        });
    }

    private static void readMetaData() {
        Context context = App.getInstance().getApplicationContext();
        ApplicationInfo app;
        try {
            app = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (NameNotFoundException e) {
            KwDebug.classicAssert(false);
            return;
        }
        // Debug mode is on for debuggable builds, or when a "debug.zhp" marker file exists in
        // KwDirs directory 0.
        IS_DEBUG = (app.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (!IS_DEBUG) {
            String flag = KwDirs.getDir(0) + "debug.zhp";
            if (KwFileUtils.isExist(flag)) {

                IS_DEBUG = true;
            }
        }
        CHANNEL = getInstallChannel(context, app);
        // Built from VERSION_NAME, so it must run after init() sets that field. For example,
        // VERSION_NAME "youciyuan_ar_1.0" with channel "abc" gives "youciyuan_ar_1.0_abc.apk".
        INSTALL_SOURCE = VERSION_NAME + "_" + CHANNEL + ".apk";
        PACK_TIME = app.metaData.getString("packtime");
        PACK_TIME_O = new KwDate(PACK_TIME);
    }

    private static final String KEY_SRC = "src";
    private static final String KEY_FIRST_INSTALL_CHANNEL = "first_install_channel";
    private static final String KEY_FIRST_INSTALL_VER_CODE = "first_install_ver_code";

    /**
     * The first channel ever found is persisted in the private "AppInfo" preferences and returned
     * on every later launch, even after an update. Because any non-empty result is saved, fallback
     * strings such as "readsrcerr" are saved too and never looked up again.
     */
    private static String getInstallChannel(Context context, ApplicationInfo app) {
        String cn = getInstallChannelFromConf(context);
        if (TextUtils.isEmpty(cn)) {
            cn = getInstallChannelFromAPK(app);
            saveInstallChannel2Conf(context, cn);
        }

        LogMgr.i(TAG, "channel:" + cn);
        return cn;
    }

    private static String getInstallChannelFromConf(Context context) {
        return getAppinfoConf(context).getString(KEY_FIRST_INSTALL_CHANNEL, null);
    }

    private static void saveInstallChannel2Conf(Context context, String channel) {
        getAppinfoConf(context).edit()
                .putString(KEY_FIRST_INSTALL_CHANNEL, channel)
                .apply();
    }

    private static SharedPreferences getAppinfoConf(Context context) {
        String fileName = "AppInfo";
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Lookup order: first the channel meta-data key, then a name hidden in an APK entry, then the
     * "src" meta-data value. "readsrcerr" is returned when all three fail, and "noappinfo" when
     * there is no ApplicationInfo.
     */
    private static String getInstallChannelFromAPK(ApplicationInfo app) {
        if (app != null) {
            Bundle metaData = app.metaData;

            Object val = metaData.get("UMENG_CHANNEL");
            if (val != null) {
                String channel = val.toString();
                if (!TextUtils.isEmpty(channel))
                    return channel;
            }

            // The channel may be encoded in the name of an ".emoji" entry inside the APK
            String encrypted = "";
            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(app.sourceDir);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Only the first entry whose name contains ".emoji" is used, with any directory path
            // stripped. The zip file is closed whether or not the scan succeeded.
            if (zipFile != null) {
                try {
                    Enumeration<?> entries = zipFile.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = (ZipEntry) entries.nextElement();
                        String entryName = entry.getName();
                        if (entryName.contains(".emoji")) {
                            int sep = entryName.lastIndexOf('/');
                            if (sep != -1) {
                                encrypted = entryName.substring(sep + 1);
                            } else {
                                encrypted = entryName;
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        zipFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (!TextUtils.isEmpty(encrypted)) {
                    StringBuilder sb = new StringBuilder(8);
                    // Reads the name in groups of three characters and stops at the first '.'.
                    // Each group becomes one character: the parity of the first character, plus
                    // twice the two-digit number formed by the next two. For example, the group
                    // "a12" gives 1 + 12 × 2 = 25. The resulting string is then Base64-decoded.
                    for (int i = 0; i < encrypted.length(); i += 3) {
                        char ch = encrypted.charAt(i);
                        if (ch == '.') {
                            break;
                        }
                        char tmpCh = (char) ((ch % 2) +
                                ((encrypted.charAt(i + 1) - '0') * 10 +
                                (encrypted.charAt(i + 2) - '0')) * 2);
                        sb.append(tmpCh);
                    }
                    encrypted = sb.toString();
                    if (!TextUtils.isEmpty(encrypted)) {
                        byte[] bytes = null;
                        try {
                            // A decode failure is swallowed, leaving bytes null, so the lookup
                            // falls through to the "src" meta-data.
                            bytes = Base64Coder.decode(encrypted);
                        } catch (Exception e) {
                        }

                        if (bytes != null) {
                            String channel = new String(bytes);
                            if (!TextUtils.isEmpty(channel))
                                return channel;
                        }


                    }
                }
            }

            val = metaData.get(KEY_SRC);
            if (null != val) {
                return val.toString();
            }
            return "readsrcerr";
        }
        return "noappinfo";
    }


    /**
     * 获取服务端id
     */
    private static void getLocalSID() {
        SERVER_ID = ConfMgr.getStringValue("appconfig",
                "user_id", "");
    }

    //当前设置是不是被屏蔽了ip
    private static void getIsForbIp() {
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
            public void run() {
                String actstr = "isforbip";
                String url = "http://api.appserver.example/apiphp/server.php?act=" + actstr + "&" + UrlManagerUtils.getUrlSuffix();
                String data = HttpSession.getString(url);
                // Retries the request once if the first reply is empty.
                if (TextUtils.isEmpty(data)) {
                    data = HttpSession.getString(url);
                }
                // Only a reply of exactly "1" or "0" changes state, persisting the flag and
                // clearing UrlManagerUtils.tag_added. Any other reply leaves the previous flag as
                // it was.
                if ("1".equals(data)) {
                    ISFORTIP = "1";
                    UrlManagerUtils.tag_added = "";
                    ConfMgr.setIntValue("appconfig", "forb_ip", 1, false);
                } else if ("0".equals(data)) {
                    ISFORTIP = "0";
                    ConfMgr.setIntValue("appconfig", "forb_ip", 0, false);
                    UrlManagerUtils.tag_added = "";
                }
            }
        });
    }

}
