/*
 * Gives the app one process-wide, synchronized entry point to a single ConfMgrImpl, forwarding
 * typed get and set calls addressed by section and key. Every accessor goes through getConfImp,
 * which runs init on the shared instance the first time any method is called, so callers need no
 * separate setup step. Setters pass bsave through unchanged and return the implementation's
 * boolean result.
 */
package com.zenbedor.base.config;

public final class ConfMgr {
    /**
     * Created when the class loads, but not initialized until getConfImp first runs.
     */
    private static ConfMgrImpl mConf = new ConfMgrImpl();
    /**
     * Read and written only inside synchronized static methods, which all lock the ConfMgr class,
     * so init runs once even with several threads.
     */
    private static boolean mbInited = false;

    /**
     * Each getter's handling of a missing key, including whether defVal is returned, is up to
     * ConfMgrImpl; this class adds only locking and lazy init.
     */
    public static synchronized boolean getBoolValue(String section, String key,
                                                    boolean defVal) {
        return getConfImp().getBoolValue(section, key, defVal);
    }

    public static synchronized boolean setBoolValue(String section, String key,
                                                    boolean val, boolean bsave) {
        return getConfImp().setBoolValue(section, key, val, bsave);
    }

    public static synchronized String getStringValue(String section,
                                                     String key, String defVal) {
        return getConfImp().getStringValue(section, key, defVal);
    }

    public static synchronized boolean setStringValue(String section,
                                                      String key, String val, boolean bsave) {
        return getConfImp().setStringValue(section, key, val, bsave);
    }

    public static synchronized int getIntValue(String section, String key,
                                               int defVal) {
        return getConfImp().getIntValue(section, key, defVal);
    }

    public static synchronized boolean setIntValue(String section, String key,
                                                   int val, boolean bsave) {
        return getConfImp().setIntValue(section, key, val, bsave);
    }

    public static synchronized long getLongValue(String section, String key,
                                                 long defVal) {
        return getConfImp().getLongValue(section, key, defVal);
    }

    public static synchronized boolean setLongValue(String section, String key,
                                                    long val, boolean bsave) {
        return getConfImp().setLongValue(section, key, val, bsave);
    }

    public static synchronized float getFloatValue(String section, String key,
                                                   float defVal) {
        return getConfImp().getFloatValue(section, key, defVal);
    }

    public static synchronized boolean setFloatValue(String section,
                                                     String key, float val, boolean bsave) {
        return getConfImp().setFloatValue(section, key, val, bsave);
    }

    public static synchronized void updateServerConfig() {
        getConfImp().updateServerConfig();
    }

    /**
     * Called from public methods that already hold the class lock; Java locks are reentrant, so
     * this nested synchronized call does not block.
     */
    private static synchronized ConfMgrImpl getConfImp() {
        if (!mbInited) {
            // Runs before mbInited is set, so if init throws, the flag stays false and the next
            // call tries init again.
            mConf.init();
            mbInited = true;
        }

        return mConf;
    }
}
