// WeChat sign-in is a sign-in service that is not rebuilt: this plain stand-in refuses every sign-in
// and reports the failure through the caller's ILoginServerResp.
package com.zenbedor.yourking.wxapi;

import android.app.Activity;

import com.zenbedor.mod.user.ILoginServerResp;

public class WXEntryActivity extends Activity {

    /**
     * WeChat sign-in is not available: answers onFailed at once and returns false.
     */
    public static boolean login(Activity activity, ILoginServerResp resp) {
        // The failure is reported on the caller's thread before false is returned; a null resp
        // throws here.
        resp.onFailed();
        return false;
    }
}
