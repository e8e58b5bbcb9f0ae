/*
 * Keeps the signed-in user's profile and VIP state, storing the profile in the "appconfig" ConfMgr
 * section and refreshing it from HTTP endpoints. init loads the stored profile and, if a user id
 * is stored, posts an auto-login that updates picture and name and then runs checkVip; onSuccess
 * and logout change the profile and broadcast IUserMgrObserver events. A purchase runs buyvip,
 * then the server order, then a WeChat PayReq or an Alipay PayTask, then checkTrade, then
 * checkVip. The fields tradeID and goodItem and the brequesttrade and bchecktrade flags carry
 * state between those steps. Network work runs on KwThreadPool, and results are applied back
 * through MessageManager.syncRun.
 */
package com.zenbedor.mod.user;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.KwThreadPool.JobType;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.messagemgr.MessageManager.Caller;
import com.zenbedor.core.messagemgr.MessageManager.Runner;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.INewTagObserver;
import com.zenbedor.core.observers.IUserMgrObserver;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.yourking.App;
import com.zenbedor.yourking.LoginActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserMgr implements IUserMgr {

    /**
     * Values held in nvipstatus. checkVip sets YES, OUTTIME or NO from server codes 200, 199 and
     * 198/197. NOCHECK is the fallback when nothing is stored, and FREE is set only by setFreeVip.
     */
    public static final int VIP_NOCHECK = 0;
    public static final int VIP_YES = 1;
    public static final int VIP_OUTTIME = 2;
    public static final int VIP_NO = 3;
    public static final int VIP_CHECKERR = 4;
    public static final int VIP_FREE = 5;
    /**
     * Channel names sent in the order payload and compared in buyvip to choose between the WeChat
     * and Alipay paths.
     */
    public static final String PAY_WX = "wx";
    public static final String PAY_ALI = "ali";

    /**
     * Current profile; logout replaces it with a new UserItem and saves that, which overwrites the
     * stored login keys.
     */
    UserItem useritem = new UserItem();

    /**
     * brequesttrade is set while an order request is in flight and cleared when its reply is
     * handled, so buyvip turns away a second purchase meanwhile; bchecktrade is tested first in
     * the same way.
     */
    private boolean brequesttrade = false;
    private boolean bchecktrade = false;
    /**
     * Order id from the last server order reply. checkTrade acts only when it is non-empty and
     * clears it, so one payment is credited once; any checkVip reply also clears it.
     */
    private String tradeID;
    /**
     * goodItem is the good being bought, read by checkTrade for its score bonus. removeadItem
     * caches the remove-ad good so the dialog needs one fetch.
     */
    private VipGood goodItem;
    private VipGood removeadItem;

    /**
     * Starts at 0 (VIP_NOCHECK) until checkVip or checkTrade sets it; strVipDeadLine holds the
     * server's deadline text, mirrored to the "vipdeadline" key.
     */
    private int nvipstatus = 0;
    private String strVipDeadLine;

    private int level;

    /**
     * Admin type from checkAdmin, read by getAdminType; logout resets it to 0.
     */
    private int usertype;
    /**
     * isRemoveAd returns true only when this equals 1; it starts at -1.
     */
    private int removeaduser = -1;
    String strUserDevice;


    /**
     * Order matters: loadData must fill useritem first, because doAutoLogin only proceeds when the
     * loaded id counts as signed in.
     */
    public void init() {
        loadData();
        doAutoLogin();
    }


    /**
     * Writes the profile back so the next loadData restores it.
     */
    public void release() {
        saveData();
    }

    /**
     * Only opens LoginActivity and always returns true; the outcome arrives later through
     * onSuccess or onFailed.
     */
    public boolean Login(Activity context) {
        Intent it = new Intent(context, LoginActivity.class);
        context.startActivity(it);
        return true;
    }

    /**
     * Does nothing when already signed out. Otherwise it drops the profile and saves the empty
     * one, resets the admin type to 0 and the status to VIP_NO, and tells observers
     * asynchronously.
     */
    public void logout() {
        if (!this.isLogin()) {
            return;
        }

        clearData();
        UrlManagerUtils.clearLoginUid();
        saveData();
        usertype = 0;
        nvipstatus = VIP_NO;

        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_USERMGR,
                new Caller<IUserMgrObserver>() {
                    @Override
                    public void call() {
                        ob.IUserMgrObserver_LoginOut();
                    }
                });
    }

    /**
     * Signed in means a positive user id; both the id restored by loadData and the one passed to
     * onSuccess feed this.
     */
    public boolean isLogin() {
        return useritem.id > 0;
    }

    public int getLoginType() {
        return useritem.loginType;
    }

    public int getUserID() {
        return useritem.id;
    }

    public String getUserPicUrl() {
        return useritem.upic;
    }

    public String getUserName() {
        return useritem.name;
    }

    /**
     * Unlike the name and picture setters, the phone is kept in memory only; saveData has no key
     * for it.
     */
    public void setPhone(String phone) {
        useritem.phone = phone;
    }

    /**
     * Returns the live object, so changes made by callers alter this manager's state directly.
     */
    public UserItem getUserItem() {
        return useritem;
    }

    /**
     * Saved right away so the new name survives a restart; setUserPicUrl does the same for the
     * picture.
     */
    public void setUserName(String name) {
        useritem.name = name;
        saveData();
    }

    public void setUserPicUrl(String upic) {
        useritem.upic = upic;
        saveData();
    }

    /**
     * Queries the admin endpoint on a pool thread. A non-empty reply is parsed with String2Int
     * using 0 as the fallback, stored under "admin_type", and when non-zero turns on LocalADMgr
     * admin mode. An empty reply leaves usertype unchanged.
     */
    public void checkAdmin() {
        Runner adminTask = new Runner() {
            @Override
            public void call() {

                final String urlAdmin = "http://api.example/fuciyuanphp/getlist.php?act=admintype&"
                        + UrlManagerUtils.getUrlSuffix();
                final String ret = HttpSession.getString(urlAdmin);
                if (!TextUtils.isEmpty(ret)) {
                    MessageManager.getInstance().syncRun(new Runner() {

                        @Override
                        public void call() {
                            usertype = StringUtils.String2Int(ret, 0);
                            ConfMgr.setIntValue("appconfig", "admin_type", usertype, false);
                            if (usertype != 0) {
                                LocalADMgr.getInstance().setAdmin(true);
                            }
                        }
                    });
                }
            }
        };
        KwThreadPool.runThread(JobType.IMMEDIATELY,
                adminTask);

    }

    public int getAdminType() {
        return usertype;
    }

    /**
     * Applies a completed login. For login types 1 and 2 it also asks the server whether a
     * first-login score should be granted.
     */
    public void onSuccess(int loginType, int uid, String unick, String uheader) {
        useritem.id = uid;
        useritem.upic = uheader;
        useritem.name = unick;
        useritem.loginType = loginType;

        if (useritem.loginType == 1 || useritem.loginType == 2) {
            checkneedaddScore();
        }

        AppInfo.setLocalDevice(uid);
        UrlManagerUtils.clearLoginUid();

        // The profile is saved and the stored "checkvipdate" is blanked before the VIP query for
        // the newly signed-in user starts; observers hear LoginSuccess afterwards.
        saveData();
        ConfMgr.setStringValue("appconfig", "checkvipdate", "", false);
        ModMgr.getUserMgr().checkVip();

        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_USERMGR,
                new Caller<IUserMgrObserver>() {
                    @Override
                    public void call() {
                        ob.IUserMgrObserver_LoginSuccess();
                    }
                });
    }

    /**
     * Builds the URL on the pool thread from useritem.id at that moment. A reply of exactly 1 adds
     * 50 through SocialMgr.changeScore, not this class's changeScore, and shows a welcome toast;
     * any other or empty reply does nothing.
     */
    void checkneedaddScore() {
        Runner scoreTask = new Runner() {

            @Override
            public void call() {
                String url = "http://api.example/fuciyuanphp/login.php?act=isaddscore&userid=" + useritem.id + "&" + UrlManagerUtils.getUrlSuffix();
                final String ret = HttpSession.getString(url);
                MessageManager.getInstance().syncRun(new Runner() {

                    @Override
                    public void call() {
                        if (!TextUtils.isEmpty(ret)) {
                            int result = StringUtils.String2Int(ret, 0);
                            if (result == 1) {
                                SocialMgr.getInstance().changeScore(50);
                                BaseToast.show("欢迎来到柚次元，获得一张换名卡，希望你在柚次元玩的开心");
                            }
                        }
                    }
                });
            }
        };

        KwThreadPool.runThread(JobType.IMMEDIATELY,
                scoreTask);
    }

    /**
     * Only notifies observers; the stored profile is left untouched.
     */
    public void onFailed() {
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_USERMGR,
                new Caller<IUserMgrObserver>() {
                    @Override
                    public void call() {
                        ob.IUserMgrObserver_LoginFailed();
                    }
                });
    }

    /**
     * Reads the four keys written by saveData, falling back to id 0 and empty strings, so with
     * nothing stored isLogin is false. It also resets UrlManagerUtils.tag_added to null.
     */
    private void loadData() {
        useritem.id = ConfMgr.getIntValue("appconfig", "login_uid", 0);
        useritem.upic = ConfMgr.getStringValue("appconfig", "login_pic", "");
        useritem.name = ConfMgr.getStringValue("appconfig", "login_uname", "");
        useritem.loginType = ConfMgr.getIntValue("appconfig", "login_type", 0);

        UrlManagerUtils.tag_added = null;
    }

    /**
     * Stores only id, picture, name and login type; phone, score and stat are not saved here.
     */
    private void saveData() {
        ConfMgr.setIntValue("appconfig", "login_uid", useritem.id, false);
        ConfMgr.setStringValue("appconfig", "login_pic", useritem.upic, false);
        ConfMgr.setStringValue("appconfig", "login_uname", useritem.name, false);
        ConfMgr.setIntValue("appconfig", "login_type", useritem.loginType, false);
    }

    private void clearData() {
        useritem = new UserItem();
    }

    /**
     * Re-checks a stored login with the auth endpoint, posting the URL suffix parameters plus
     * type=auto and the MAC address as did. An empty, unparsable or non-"ok" response, or an empty
     * result, makes it stop without a word and keep the cached profile.
     */
    private void doAutoLogin() {
        if (!this.isLogin()) {
            return;
        }

        KwThreadPool.runThread(JobType.IMMEDIATELY,
                new Runnable() {

                    @Override
                    public void run() {
                        final String strAutoLogin = "http://auth.example/login";
                        HashMap<String, String> sufmap = UrlManagerUtils.getUrlSuffixMap();
                        sufmap.put("type", "auto");
                        String strDid = DeviceInfo.MAC_ADDR;
                        sufmap.put("did", strDid);
                        String strResult = HttpSession.getStringByPost(strAutoLogin, sufmap, true);
                        if (TextUtils.isEmpty(strResult)) {
                            return;
                        }
                        Map<String, String> resultMap = JsonUtils.jsonToMap(strResult);
                        if (resultMap == null || resultMap.size() == 0) {
                            return;
                        }
                        if (!"ok".equals(resultMap.get("success"))) {
                            return;
                        }
                        String resultJson = resultMap.get("result");
                        if (TextUtils.isEmpty(resultJson)) {
                            return;
                        }
                        ArrayList<String> resultList = JsonUtils.jsonToList(resultJson);

                        if (resultList == null || resultList.size() == 0)
                            return;
                        // Only the first entry of the result array is used. Its pic and name
                        // replace the cached values only when they are non-empty and differ.
                        resultMap = JsonUtils.jsonToMap(resultList.get(0));
                        if (resultMap == null || resultMap.size() == 0) {
                            return;
                        }

                        boolean bChanged = false;
                        String v = resultMap.get("pic");
                        if (!TextUtils.isEmpty(v) && !v.equals(useritem.upic)) {
                            bChanged = true;
                            useritem.upic = v;
                        }
                        v = resultMap.get("name");
                        if (!TextUtils.isEmpty(v) && !v.equals(useritem.name)) {
                            bChanged = true;
                            useritem.name = v;
                        }

                        // Reached only after a valid response. It re-runs checkVip and announces
                        // LoginSuccess whether or not the profile changed.
                        checkVip();
                        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_USERMGR,
                                new Caller<IUserMgrObserver>() {
                                    @Override
                                    public void call() {
                                        ob.IUserMgrObserver_LoginSuccess();
                                    }
                                });

                        // Saving and the RefreshInfo event happen only when pic or name was
                        // replaced. For example, a new name with the same picture sets bChanged
                        // and triggers both.
                        if (bChanged) {
                            saveData();
                            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_USERMGR,
                                    new Caller<IUserMgrObserver>() {
                                        @Override
                                        public void call() {
                                            ob.IUserMgrObserver_RefreshInfo();
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * 检测是否可以打开自己的支付宝
     */
    public static boolean checkAliPayInstalled(Context context) {

        // Builds a VIEW intent for the alipays scheme and asks the package manager to resolve it;
        // a null component means no installed app handles it, so the result is false.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = it.resolveActivity(context.getPackageManager());
        boolean bret = componentName != null;
        return bret;
    }

    /**
     * The guards run in order: a pending verification, a pending order, no usable device id while
     * signed out, or WeChat missing for the wx channel. Each stops with a toast before any state
     * changes.
     */
    public void buyvip(final VipGood item, final String channel, final Activity activity) {
        if (bchecktrade) {
            BaseToast.show("正在验证订单，请稍后");
            return;
        }
        if (brequesttrade) {
            BaseToast.show("正在生成订单");
            return;
        }
        if (TextUtils.isEmpty(getDevice()) && !ModMgr.getUserMgr().isLogin()) {
            BaseToast.show("您需要登录才能开通vip哦");
            return;
        }
        // check installed
        if (PAY_WX.equals(channel) && !App.getInstance().getWXAPI().isWXAppInstalled()) {
            BaseToast.show("您未安装微信客户端或当前微信版本太低");
            return;
        }
        BaseToast.show("正在生成订单,请稍后");
        // From here the purchase is under way. The stored check date is blanked, brequesttrade
        // blocks re-entry, and goodItem is kept for checkTrade.
        ConfMgr.setStringValue("appconfig", "checkvipdate", "", false);
        brequesttrade = true;
        this.goodItem = item;
        // The payload is the JSON of uid (only when signed in), gid and channel, AES-encrypted
        // with EasyAES and URL-encoded. If encoding throws, an empty data parameter is sent.
        Map<String, String> parmas = new HashMap<String, String>();
        if (isLogin()) {
            parmas.put("uid", useritem.id + "");
        }
        parmas.put("gid", item.gid + "");
        parmas.put("channel", channel);
        String strpara = "";
        try {
            strpara = URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(parmas)), "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        final String strpara2 = strpara;
        KwThreadPool.runThread(JobType.IMMEDIATELY,
                new Runnable() {
                    @Override
                    public void run() {
                        String s1 = "http://api.example/fuciyuanphp/pay.php?act=";
                        final String url = s1 + "order&data=" + strpara2 + "&" + UrlManagerUtils.getUrlSuffix();
                        String ret = null;
                        int i = 0;
                        // At most three attempts, stopping at the first non-null reply; an empty
                        // string counts as a reply and ends the loop.
                        while (i < 3) {
                            ret = HttpSession.getString(url);
                            if (ret != null)
                                break;
                            i++;
                        }
                        final String result = ret;
                        MessageManager.getInstance().syncRun(new Runner() {

                            @Override
                            public void call() {
                                // Cleared before any outcome is examined, so every path, errors
                                // included, allows a new order.
                                brequesttrade = false;
                                IWXAPI wxapi = App.getInstance().getWXAPI();
                                if (result == null) {
                                    BaseToast.show("网络发生错误，请稍后再试！");
                                    return;
                                }
                                // The reply is AES-encrypted; a null decrypt means it could not be
                                // read, and the order is dropped with a toast.
                                String dec = EasyAES.decryptString(result);
                                if (dec == null) {
                                    BaseToast.show("数据发生错误，请联系VIP客服");
                                    return;
                                }
                                // WeChat path: parsePrePayID builds the request and records
                                // tradeID. A null result means the map did not parse or the code
                                // was not 200.
                                if (PAY_WX.equals(channel)) {
                                    PayReq req = parsePrePayID(dec);
                                    if (req != null) {
                                        wxapi.sendReq(req);
                                    } else {
                                        BaseToast.show("服务器发生错误，请联系vip客服");
                                    }
                                } else if (PAY_ALI.equals(channel)) {
                                    // Alipay path: it needs retCode 200 and an orderstr. The tid
                                    // is stored as tradeID so checkTrade will credit the payment.
                                    // A non-200 code is shown in a toast, while a null map, or a
                                    // 200 without orderstr, does nothing.
                                    Map<String, String> retMap = JsonUtils.jsonToMap(dec);
                                    if (retMap != null) {
                                        String strCode = retMap.get("retCode");
                                        int retCode = StringUtils.String2Int(strCode, 0);
                                        if (retCode == 200) {
                                            String orderstr = retMap.get("orderstr");
                                            if (orderstr != null) {
                                                final String order = orderstr;
                                                if (retMap.get("tid") != null) {
                                                    tradeID = retMap.get("tid");
                                                }

                                                Runnable payRunnable = new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        // payV2 blocks this dedicated thread until the
                                                        // payment screen returns. The result map is then
                                                        // wrapped in PayResult back inside syncRun.
                                                        PayTask alipay = new PayTask(activity);
                                                        final Map<String, String> results =
                                                                alipay.payV2(order, true);
                                                        MessageManager.getInstance().syncRun(new Runner() {

                                                            @Override
                                                            public void call() {
                                                                PayResult resultg = new PayResult(results);
                                                                String resultInfo = resultg.getResult();// 同步返回需要验证的信息
                                                                String resultStatus = resultg.getResultStatus();
                                                                // 判断resultStatus 为9000则代表支付成功
                                                                if (TextUtils.equals(resultStatus, "9000")) {
                                                                    checkTrade();
                                                                } else {
                                                                    BaseToast.show("支付失败");
                                                                }
                                                            }
                                                        });
                                                    }
                                                };

                                                // 必须异步调用
                                                Thread payThread = new Thread(payRunnable);
                                                payThread.start();
                                            }
                                        } else {
                                            BaseToast.show("生成订单失败，错误代码：" + strCode);
                                        }
                                    }
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Maps the decrypted order JSON onto a PayReq with a fixed appId. Each of partnerid, prepayid,
     * package, noncestr, timestamp and sign is copied only when present, and tid is stored in
     * tradeID. A code other than 200 shows the code and returns null; a null map returns null
     * without a toast.
     */
    private PayReq parsePrePayID(String jsonData) {
        Map<String, String> retMap = JsonUtils.jsonToMap(jsonData);
        if (retMap != null) {
            String strCode = retMap.get("retCode");
            int retCode = StringUtils.String2Int(strCode, 0);
            String s;
            String orderid;
            if (retCode == 200) {
                PayReq req = new PayReq();
                req.appId = "YOUR_WX_APP_ID";
                s = retMap.get("partnerid");
                if (s != null) {
                    req.partnerId = s;
                }
                s = retMap.get("prepayid");
                if (s != null) {
                    req.prepayId = s;
                }
                s = retMap.get("package");
                if (s != null) {
                    req.packageValue = s;
                }
                s = retMap.get("noncestr");
                if (s != null) {
                    req.nonceStr = s;
                }
                s = retMap.get("timestamp");
                if (s != null) {
                    req.timeStamp = s;
                }
                s = retMap.get("sign");
                if (s != null) {
                    req.sign = s;
                }
                orderid = retMap.get("tid");
                if (orderid != null) {
                    tradeID = orderid;
                }

                return req;
            } else {
                BaseToast.show("生成订单失败，错误代码：" + strCode);
                return null;
            }
        }
        return null;
    }

    /**
     * Credits a finished payment once: an empty tradeID returns at once, and clearing it first
     * makes a repeat call do nothing. The toast depends on whether the user was already VIP. A
     * renewal also blanks the deadline until checkVip fills it again.
     */
    @Override
    public void checkTrade() {
        if (TextUtils.isEmpty(tradeID)) {
            return;
        }
        tradeID = null;
        if (nvipstatus == VIP_YES) {// continue pay
            BaseToast.show("续费成功！");
            strVipDeadLine = "";
        } else {
            BaseToast.show("开通vip成功！");
        }
        // checkVip starts in the background. Meanwhile nvipstatus and the stored "vipstatus" are
        // set to VIP_YES at once, and they stay that way unless checkVip's reply replaces them.
        ConfMgr.setStringValue("appconfig", "checkvipdate", "", false);
        checkVip();
        nvipstatus = VIP_YES;
        ConfMgr.setIntValue("appconfig", "vipstatus", VIP_YES, false);
        setVipRight();

        // A bought good with a positive score adds it to the local profile and tells
        // INewTagObserver synchronously. OpenVip observers are told asynchronously afterwards.
        if (goodItem != null && goodItem.score > 0) {
            changeScore(goodItem.score);
            MessageManager.getInstance().syncNotify(MessageID.OBSERVER_NEWTAG,
                    new Caller<INewTagObserver>() {
                        @Override
                        public void call() {
                            ob.INewTagObserver_ScoreChange(goodItem.score);
                        }
                    });
        }

        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_USERMGR,
                new Caller<IUserMgrObserver>() {
                    @Override
                    public void call() {
                        ob.IUserMgrObserver_OpenVip(nvipstatus);
                    }
                });
    }

    /**
     * Sets VIP_FREE in memory only, without writing "vipstatus", and closes all ads; a later
     * checkVip can replace the status.
     */
    @Override
    public void setFreeVip() {
        nvipstatus = VIP_FREE;
        LocalADMgr.getInstance().closeAllAd();
    }

    /**
     * The only VIP benefit applied here is closing all LocalADMgr ads; checkVip resets them before
     * asking the server.
     */
    private void setVipRight() {
        LocalADMgr.getInstance().closeAllAd();
    }

    /**
     * Returns the MAC address, or an empty string when it equals either of the two fixed values
     * tested. buyvip and ShowRemoveadDialog treat empty as having no device identity.
     */
    public String getDevice() {
        if ("02:00:00:00:00:00".equals(DeviceInfo.MAC_ADDR)) {
            return "";
        }
        if ("00:00:00:00:00:00".equals(DeviceInfo.MAC_ADDR)) {
            return "";
        }
        return DeviceInfo.MAC_ADDR;
    }

    /**
     * Needs a signed-in user. Ads are reset first, so they stay on unless the reply, or the cached
     * status on failure, confirms VIP and setVipRight closes them again.
     */
    @Override
    public void checkVip() {
        if (!isLogin())
            return;
        LocalADMgr.getInstance().resetAllAd();
        if (TextUtils.isEmpty(getDevice()) && useritem.id == 0)
            return;
        Map<String, String> parmas = new HashMap<String, String>();
        if (isLogin()) {
            parmas.put("uid", useritem.id + "");
        }
        String strpara = "";
        try {
            strpara = URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(parmas)), "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        final String strpara2 = strpara;
        // Same request pattern as buyvip: an encrypted uid payload and up to three attempts
        // against the isvip action.
        KwThreadPool.runThread(JobType.IMMEDIATELY,
                new Runnable() {
                    public void run() {
                        String s1 = "http://api.example/fuciyuanphp/server.php?act=";
                        final String url = s1 + "isvip&data=" + strpara2 + "&" + UrlManagerUtils.getUrlSuffix();
                        String ret = null;
                        int i = 0;
                        while (i < 3) {
                            ret = HttpSession.getString(url);
                            if (ret != null)
                                break;
                            i++;
                        }
                        final String result = ret;
                        MessageManager.getInstance().syncRun(new Runner() {

                            @Override
                            public void call() {
                                // Any reply, even a failed one, clears tradeID, so a checkTrade
                                // after this point does nothing.
                                tradeID = null;
                                // No reply: fall back to the stored status and deadline, and
                                // reapply VIP rights and notify only when the stored status is
                                // VIP_YES.
                                if (result == null) {
                                    nvipstatus = ConfMgr.getIntValue("appconfig", "vipstatus", VIP_NOCHECK);
                                    strVipDeadLine = ConfMgr.getStringValue("appconfig", "vipdeadline", "");
                                    if (nvipstatus == VIP_YES) {
                                        setVipRight();
                                        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_USERMGR,
                                                new Caller<IUserMgrObserver>() {
                                                    @Override
                                                    public void call() {
                                                        ob.IUserMgrObserver_OpenVip(nvipstatus);
                                                    }
                                                });
                                    }
                                    return;
                                }
                                String dec = EasyAES.decryptString(result);
                                // Unreadable reply: the same fallback as for no reply, plus an
                                // error toast.
                                if (dec == null) {
                                    nvipstatus = ConfMgr.getIntValue("appconfig", "vipstatus", VIP_NOCHECK);
                                    strVipDeadLine = ConfMgr.getStringValue("appconfig", "vipdeadline", "");
                                    if (nvipstatus == VIP_YES) {
                                        setVipRight();
                                        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_USERMGR,
                                                new Caller<IUserMgrObserver>() {
                                                    @Override
                                                    public void call() {
                                                        ob.IUserMgrObserver_OpenVip(nvipstatus);
                                                    }
                                                });
                                    }
                                    BaseToast.show("数据发生错误，请联系qq：12345678");
                                    return;
                                }
                                Map<String, String> retMap = JsonUtils.jsonToMap(dec);
                                if (retMap != null) {
                                    String strCode = retMap.get("retCode");
                                    int retCode = StringUtils.String2Int(strCode, 0);
                                    // Code mapping: 200 gives VIP_YES with the reply's deadline,
                                    // 199 gives VIP_OUTTIME, and 198 or 197 give VIP_NO. Any other
                                    // code leaves nvipstatus as it was, but it is still saved and
                                    // announced.
                                    if (retCode == 200) {
                                        nvipstatus = VIP_YES;
                                        strVipDeadLine = retMap.get("deadline");
                                        setVipRight();
                                    } else if (retCode == 199) {
                                        nvipstatus = VIP_OUTTIME;
                                    }
                                    else if (retCode == 198 || retCode == 197) {
                                        nvipstatus = VIP_NO;
                                    }
                                    ConfMgr.setIntValue("appconfig", "vipstatus", nvipstatus, false);
                                    ConfMgr.setStringValue("appconfig", "vipdeadline", strVipDeadLine, false);
                                    MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_USERMGR,
                                            new Caller<IUserMgrObserver>() {
                                                @Override
                                                public void call() {
                                                    ob.IUserMgrObserver_OpenVip(nvipstatus);
                                                }
                                            });
                                }
                            }
                        });
                    }
                });
    }


    /**
     * Makes one request for the remove-ad good. An empty or failed reply shows a toast saying the
     * offer's time has not come.
     */
    void requestRemoveadGood(final Activity context) {

        Runnable removeadRunner = new Runnable() {

            @Override
            public void run() {
                String url = "";
                String s1 = "http://api.example/fuciyuanphp/getlist.php?act=";
                url = s1 + "getremoveadgoods&" + UrlManagerUtils.getUrlSuffix();
                String ret = null;
                int i = 0;
                while (i < 1) {
                    ret = HttpSession.getString(url);
                    if (ret != null)
                        break;
                    i++;
                }
                final String result = ret;
                MessageManager.getInstance().syncRun(new Runner() {

                    @Override
                    public void call() {
                        if (TextUtils.isEmpty(result)) {
                            BaseToast.show("未到活动时间");
                            return;
                        }
                        Map<String, String> retMap = JsonUtils.jsonToMap(result);
                        if (retMap != null) {
                            String success = retMap.get("success");
                            String listJson = retMap.get("list");
                            if ("ok".equals(success) && listJson != null) {
                                ArrayList<String> lstVipGoods = JsonUtils.jsonToList(listJson);
                                // Each list entry replaces removeadItem and opens a dialog. With
                                // several goods, the last one stays cached and one dialog is shown
                                // per entry.
                                for (int i = 0; i < lstVipGoods.size(); i++) {
                                    String itemstrJ = lstVipGoods.get(i);
                                    Map<String, String> goodMap = JsonUtils.jsonToMap(itemstrJ);
                                    removeadItem = VipGood.parseGood(goodMap);
                                    initRemoveadDialog(context);
                                }

                            }

                        }

                    }
                });
            }
        };
        KwThreadPool.runThread(JobType.IMMEDIATELY,
                removeadRunner);
    }

    /**
     * With no device id and no login it opens login instead, and users already marked remove-ad
     * get a toast. Otherwise it uses the cached good, or fetches it first, and the fetch then
     * opens the dialog itself.
     */
    public void ShowRemoveadDialog(Activity context) {
        if (TextUtils.isEmpty(getDevice()) && !isLogin()) {
            Login(context);
            return;
        }
        if (isRemoveAd()) {
            BaseToast.show("您已经购买了去广告包,重启下腐次元试试吧");
            return;
        }
        if (removeadItem == null) {
            requestRemoveadGood(context);
        } else {
            initRemoveadDialog(context);
        }
    }

    /** Offers the remove-ad pack and pays for it through the channel the VIP screen picks first. */
    private void initRemoveadDialog(final Activity context) {
        final VipGood good = removeadItem;
        // A stored "vipchannel" of 2, also the value when unset, selects Alipay; any other value
        // selects WeChat. The price is stored in hundredths, so 1800 shows as ￥18.00.
        final String channel = ConfMgr.getIntValue("appconfig", "vipchannel", 2) == 2 ? PAY_ALI : PAY_WX;
        new AlertDialog.Builder(context).setTitle(good.gname)
                .setMessage(String.format("￥%.2f", good.price / 100.0))
                .setPositiveButton("购买", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buyvip(good, channel, context);
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * Any non-zero stat counts as forbidden.
     */
    public boolean isforbiduser() {
        return useritem.stat != 0;
    }
    /**
     * Adjusts the score in memory only; saveData does not store it.
     */
    public void changeScore(int mount){
        useritem.score += mount;
    }

    @Override
    public boolean isRemoveAd() {
        return removeaduser == 1;
    }

    @Override
    public int vipStatus() {
        return nvipstatus;
    }

    /**
     * May be empty or null: checkTrade blanks it on renewal, and a 200 reply without a "deadline"
     * key leaves it null.
     */
    @Override
    public String getVipDeadLine() {
        return strVipDeadLine;
    }

}
