// QQ sign-in is a sign-in service that is not rebuilt: this plain stand-in refuses every sign-in
// and reports the failure through the caller's ILoginServerResp.
package com.zenbedor.mod.user;

import android.app.Activity;
import android.content.Intent;

public class QQLogin {
    /**
     * Created eagerly, so getInstance always returns this one object.
     */
    private static final QQLogin instance = new QQLogin();

    public static QQLogin getInstance() {
        return instance;
    }

    /**
     * QQ sign-in is not available: answers onFailed at once and returns false.
     */
    public boolean login(Activity activity, ILoginServerResp resp) {
        // The failure is delivered synchronously, so the caller's onFailed has already run before
        // login returns false.
        resp.onFailed();
        return false;
    }

    /**
     * No sign-in is ever started, so there is no result to handle.
     */
    public void onMainActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
