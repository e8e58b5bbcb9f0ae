/*
 * Module interface reached through ModMgr.getUserMgr(); UploadUserPicMgr in this document checks
 * isforbiduser and reads getUserID before an upload, and calls setUserPicUrl when the server
 * returns a new picture.
 */
package com.zenbedor.mod.user;

import android.app.Activity;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.core.modulemgr.IModuleBase;

/**
 * The signed-in user, their admin role, coins and VIP state.
 */
public interface IUserMgr extends IModuleBase {
    boolean Login(Activity context);

    void logout();

    boolean isLogin();

    int getUserID();

    String getUserName();

    String getUserPicUrl();

    UserItem getUserItem();

    void setUserName(String name);

    void setUserPicUrl(String upic);

    void setPhone(String phone);

    /**
     * Has the same two result methods as ILoginServerResp, with the same parameter order.
     */
    void onSuccess(int loginType, int uid, String unick, String uheader);

    void onFailed();

    void checkAdmin();

    int getAdminType();

    String getDevice();

    boolean isforbiduser();

    void changeScore(int mount);

    void buyvip(VipGood item, String channel, Activity activity);

    void checkTrade();

    void setFreeVip();

    void checkVip();

    int vipStatus();

    String getVipDeadLine();

    boolean isRemoveAd();

    void ShowRemoveadDialog(Activity context);
}
