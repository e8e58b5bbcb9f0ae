/*
 * Holds the app's key-value settings grouped by section, answering each typed read from a
 * server-supplied FileConfig first and from Android shared preferences otherwise, while every
 * write goes only to preferences and can post an item-changed message to config observers. init()
 * loads the server config from its cache file and a default config from a fixed directory;
 * release() cancels any download, flushes both configs back to their files and leaves the object
 * unusable. updateServerConfig() starts an HTTP download only when none is running and the cached
 * copy is missing or expired; the HTTP callbacks parse the reply on a worker thread, swap it in,
 * re-cache it, clear the session and post an update-finished message.
 */
package com.zenbedor.base.config;

import android.text.TextUtils;

import com.zenbedor.base.cache.CacheMgr;
import com.zenbedor.base.config.basic.FileConfig;
import com.zenbedor.base.config.basic.PrefsUtils;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.http.IHttpNotify;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.IConfigMgrObserver;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.yourking.App;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public final class ConfMgrImpl implements IHttpNotify {
    private static final String TAG = "ConfigMgrImpl";

    public static final String CACHE_CAT_CONFIG = "CONFIG_CACHE";
    private static final String CACHE_KEY_CONFIG = "app_config_server";

    private FileConfig mDefConf ; // 默认配置
    /**
     * Replaced as a whole object by analysisUpdateResult once a downloaded config parses.
     */
    private FileConfig mSvrConf ; // 服务器配置

    /**
     * Non-null only while a download is in flight; isNeedUpdateServerConfig refuses a second
     * download while it is set, and the HTTP callbacks compare against it to ignore replies from
     * any other session.
     */
    private HttpSession mUpdateSession;

    public ConfMgrImpl() {
    }

    public void init(){
        mSvrConf = new FileConfig();
        mDefConf = new FileConfig();

        // A missing or unreadable file is not fatal: the config stays empty and each getter then
        // falls back to preferences.
        if(!loadSetting(mSvrConf, getServerConfFile())){
            LogMgr.w(TAG, "[init] load server config failed");
        }
        LogMgr.d(TAG, String.format("[init] server config group num = %d", mSvrConf.getGroupNum()));

        if(!loadSetting(mDefConf, getUserConfFile())){
            LogMgr.w(TAG, "[init] load default config failed");
        }
        LogMgr.d(TAG, String.format("[init] default config group num = %d", mDefConf.getGroupNum()));
    }

    public void release(){
        if(mUpdateSession != null){
            mUpdateSession.cancel();
            mUpdateSession = null;
        }

        // Flushes both configs to the same paths init read them from, so a config swapped in by a
        // download is written to the server cache file.
        mSvrConf.flush(getServerConfFile());
        mDefConf.flush(getUserConfFile());

        /** 注意, release后就不能再使用了 */
        mSvrConf = null;
        mDefConf = null;
    }

    /**
     * Server config wins: a present value is lower-cased and counts as true only when it is "true"
     * or "1", so "TRUE" gives true while "yes" or "0" give false; the preference under
     * makeKey(sect, key) is read only when the server has no such key.
     */
    public boolean getBoolValue(String sect, String key, boolean def){
        String ret = mSvrConf.readString(sect, key, null);
        if(ret != null){
            ret = ret.toLowerCase();
            return "true".equals(ret) || "1".equals(ret);
        }
        return PrefsUtils.loadPrefBoolean(App.getInstance().getApplicationContext(), makeKey(sect, key), def);
    }
    
    /**
     * Writes only to preferences, so if the server config holds the same section and key,
     * getBoolValue keeps returning the server value rather than val. Always returns true; isNotify
     * posts an asynchronous item-changed message after the write.
     */
    public boolean setBoolValue(String sect, String key, boolean val, boolean isNotify){
        PrefsUtils.savePrefBoolean(App.getInstance().getApplicationContext(), makeKey(sect, key), val);
        if(isNotify){
            notifyConfItemChanged(sect, key);
        }
        return true;
    }

    public String getStringValue(String sect, String key, String def){
        String ret = mSvrConf.readString(sect, key, null);
        if(ret != null){
            return ret;
        }
        return PrefsUtils.loadPrefString(App.getInstance().getApplicationContext(), makeKey(sect, key), def);
    }
    
    /**
     * Same write path as setBoolValue: preferences only, optional change message, always true.
     */
    public boolean setStringValue(String sect, String key, String val, boolean isNotify){
        PrefsUtils.savePrefString(App.getInstance().getApplicationContext(), makeKey(sect, key), val);
        if(isNotify){
            notifyConfItemChanged(sect, key);
        }
        return true;
    }

    /**
     * A server string is converted by StringUtils.String2Int with def passed as its fallback; the
     * preference is consulted only when the server has no such key.
     */
    public int getIntValue(String sect, String key, int def){
        String ret = mSvrConf.readString(sect, key, null);
        if(ret != null){
            return StringUtils.String2Int(ret, def);
        }
        return PrefsUtils.loadPrefInt(App.getInstance().getApplicationContext(), makeKey(sect, key), def);
    }
    
    public boolean setIntValue(String sect, String key, int val, boolean isNotify){
        PrefsUtils.savePrefInt(App.getInstance().getApplicationContext(), makeKey(sect, key), val);
        if(isNotify){
            notifyConfItemChanged(sect, key);
        }
        return true;
    }
    
    public long getLongValue(String sect, String key, long def){
        String ret = mSvrConf.readString(sect, key, null);
        if(ret != null){
            try{
                return Long.parseLong(ret);
            }catch(Exception e) {}
            // An unparseable server value such as "12a" yields def directly, without falling back
            // to the stored preference.
            return def;
        }
        return PrefsUtils.loadPrefLong(App.getInstance().getApplicationContext(), makeKey(sect, key), def);
    }

    public boolean setLongValue(String sect, String key, long val, boolean isNotify){
        PrefsUtils.savePrefLong(App.getInstance().getApplicationContext(), makeKey(sect, key), val);
        if(isNotify){
            notifyConfItemChanged(sect, key);
        }
        return true;
    }

    public float getFloatValue(String sect, String key, float def){
        String ret = mSvrConf.readString(sect, key, null);
        if(ret != null){
            try{
                return Float.parseFloat(ret);
            }catch(Exception e) {}
            // As with longs, a bad server string returns def rather than the stored preference.
            return def;
        }
        return PrefsUtils.loadPrefFloat(App.getInstance().getApplicationContext(), makeKey(sect, key), def);
    }

    public boolean setFloatValue(String sect, String key, float val, boolean isNotify){
        PrefsUtils.savePrefFloat(App.getInstance().getApplicationContext(), makeKey(sect, key), val);
        if(isNotify){
            notifyConfItemChanged(sect, key);
        }
        return true;
    }

    @Override
    public void IHttpNotifyStart(HttpSession session, int code, HttpResult result) {

    }

    @Override
    public void IHttpNotifyProgress(HttpSession session, int total, int cur, byte[] buffer, int size) {

    }

    @Override
    public void IHttpNotifyFinish(HttpSession session, final HttpResult result) {
        // Replies from any session other than the current update are ignored.
        if (session == mUpdateSession) {
            // 启动线程解析数据
            KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, new Runnable() {
                @Override
                public void run() {
                    boolean ok = false;
                    if (result.isOk()) {
                        ok = analysisUpdateResult(result.dataToString());
                    } else {
                        LogMgr.e(TAG, String.format("[IHttpNotifyFinish] update finish but failed:  %s", result.errorDescribe));
                    }
                    // Cleared before notifying so a listener reacting to the finish message can
                    // start a new update; ok reflects both parsing and saving, so it can be false
                    // while mSvrConf was already replaced.
                    mUpdateSession = null;
                    notifyUpdateFinish(ok);
                }
            });
        }
    }

    @Override
    public void IHttpNotifyFailed(HttpSession session, HttpResult result) {
        if (session == mUpdateSession) {
            LogMgr.e(TAG, String.format("[IHttpNotifyFailed] update failed:  %s", result.errorDescribe));
            // Failure path: nothing is parsed, the session is cleared and observers are told the
            // update failed.
            mUpdateSession = null;
            notifyUpdateFinish(false);
        }
    }

    /**
     * Builds the preference key from the lower-cased section and key joined by a fixed separator,
     * e.g. ("Net", "Timeout") gives "net@biaoqingdou@timeout", so lookups ignore case. An empty
     * section returns key unchanged with its case kept; a non-empty section with an empty key
     * returns the empty string.
     */
    protected String makeKey(String sect, String key){
        if(TextUtils.isEmpty(sect)){
            return key;
        }
        if(TextUtils.isEmpty(key)){
            return "";
        }
        return sect.toLowerCase() + "@biaoqingdou@" + key.toLowerCase();
    }

    /**
     * Returns false for an empty path, a missing file or any exception while loading, otherwise
     * FileConfig.load's own result; the stream is closed in finally on every path.
     */
    protected boolean loadSetting(FileConfig conf, String file){
        if(TextUtils.isEmpty(file)){
            return false;
        }

        File f = new File(file);
        if(!f.exists()){
            return false;
        }

        FileInputStream fis = null;
        try{
            fis = new FileInputStream(f);
            return conf.load(fis);
        }catch(Exception e){
            LogMgr.printStackTrace(e);
        }finally{
            if(fis != null){
                try {
                    fis.close();
                } catch (Exception ignored) {
                }
            }
        }
        return false;
    }

    /**
     * Synchronized so two callers cannot both pass the in-flight check and create two sessions.
     * When no update is needed, observers still get a success message so waiters proceed. If
     * asyncGet cannot start, the session is cleared but no finish message is posted.
     */
    public synchronized void updateServerConfig() {
        if (!isNeedUpdateServerConfig()) {
            LogMgr.d(TAG, "[updateServerConfig] not need update server config");
            notifyUpdateFinish(true);
            return;
        }

        String serverConfigFile = "serverconfig_";
        serverConfigFile += "you";
        serverConfigFile += ".conf";
        
        String svrConfigURL = "https://appconfig.example/config/";

        mUpdateSession = new HttpSession();
        // The request URL is the fixed base followed by the file name assembled above.
        if (!mUpdateSession.asyncGet(svrConfigURL + serverConfigFile, this)) {
            LogMgr.e(TAG, "[updateServerConfig] call asyncGet failed");
            mUpdateSession = null;
            return;
        }
    }

    // 解析更新服务器配置的数据
    private boolean analysisUpdateResult(String data) {
        if (TextUtils.isEmpty(data)) {
            LogMgr.e(TAG, "[analysisUpdateResult] emtpy param");
            return false;
        }

        ByteArrayInputStream tempDataIn = null;
        ByteArrayOutputStream configDataOut = null;
        // ret becomes the save result, not the load result: a config that loads but fails to save
        // is already active yet reported as false.
        boolean ret = false;

        try {
            if (TextUtils.isEmpty(data)) {
                LogMgr.e(TAG, "[analysisUpdateResult] emtpy string after decode");
                return false;
            }

            // 创建输入流
            tempDataIn = new ByteArrayInputStream(data.getBytes("utf-8"));

            // 先加载到临时配置文件
            FileConfig tempConfig = new FileConfig();
            // Parsing into a separate FileConfig first means a malformed reply leaves the current
            // mSvrConf untouched.
            if (!tempConfig.load(tempDataIn)) {
                LogMgr.e(TAG, "[analysisUpdateResult] load config failed");
                return false;
            }

            // 复制配置
            mSvrConf = tempConfig;

            LogMgr.d(TAG, String.format("[analysisUpdateResult] load config success, group num = %d", tempConfig.getGroupNum()));

            // 创建输出流, 并尝试保存到存储当中
            configDataOut = new ByteArrayOutputStream();
            ret = tempConfig.save(configDataOut);
            if(ret) {
                // Stored under the same category and key that getServerConfFile and
                // isNeedUpdateServerConfig use, so the next init loads this copy and its cache
                // expiry decides when the next download happens.
                CacheMgr.getInstance().cache(CACHE_CAT_CONFIG,
                        3600, 2, CACHE_KEY_CONFIG, configDataOut.toString());
            }

            LogMgr.d(TAG, "[analysisUpdateResult] save config ret = " + ret);
        } catch(Exception e) {
            LogMgr.e(TAG, e);
        } finally {
            if(configDataOut != null) {
                try {
                    configDataOut.close();
                } catch(Exception ignored) {
                }
            }

            if(tempDataIn != null) {
                try {
                    tempDataIn.close();
                } catch(Exception ignored) {
                }
            }

            if(configDataOut != null) {
                try {
                    configDataOut.close();
                } catch(Exception ignored) {
                }
            }
        }

        return ret;
    }

    /**
     * 判断是否需要更新服务器配置
     */
    protected boolean isNeedUpdateServerConfig() {
        // 如果当前更新已经开始，则不允许同时更新, 同一时间只能存在一个更新
        if(mUpdateSession != null) {
            return false;
        }

        // 只有在缓存过期后才会去更新
        if(CacheMgr.getInstance().isExist(CACHE_CAT_CONFIG, CACHE_KEY_CONFIG)) {
            return CacheMgr.getInstance().isOutOfTime(CACHE_CAT_CONFIG, CACHE_KEY_CONFIG);
        }

        // No cached copy exists at all, so a download is needed.
        return true;
    }

    /**
     * Path of the cached server config entry; init reads it and release flushes to it, tying the
     * downloaded copy to startup loading.
     */
    protected String getServerConfFile(){
        return CacheMgr.getInstance().getFile(CACHE_CAT_CONFIG, CACHE_KEY_CONFIG);
    }

    /**
     * The default config is default.config under the directory from KwDirs.getDir(9); init loads
     * it and release flushes it.
     */
    protected String getUserConfFile(){
        return KwDirs.getDir(9) + File.separator + "default.config";
    }

    /**
     * Posted asynchronously, so observers run after the setter has already returned; ob is the
     * observer supplied by MessageManager.Caller.
     */
    private void notifyConfItemChanged(final String sect, final String key) {
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_CONF, new MessageManager.Caller<IConfigMgrObserver>() {
            @Override
            public void call() {
                ob.IConfigMgrObserver_ItemChanged(sect, key);
            }
        });
    }

    private void notifyUpdateFinish(final boolean success) {
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_CONF, new MessageManager.Caller<IConfigMgrObserver>() {
            @Override
            public void call() {
                ob.IConfigMgrObserver_UpdateFinish(success);
            }
        });
    }
}
