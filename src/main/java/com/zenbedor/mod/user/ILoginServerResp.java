/*
 * Called once by a sign-in flow with either the signed-in account or a failure.
 */
package com.zenbedor.mod.user;

/**
 * Result of a sign-in (QQ, WeChat): the app's user id, name and picture, or a failure.
 */
public interface ILoginServerResp {
    void onSuccess(int loginType, int uid, String uname, String upic);

    void onFailed();
}
