// Stand-in for WeChat open SDK (sign-in/billing/share service, not rebuilt): WeChat is reported not installed and every request is refused.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelpay.PayReq;

public interface IWXAPI {
    boolean isWXAppInstalled();

    /**
     * The SDK's sendReq takes any BaseReq, not only a PayReq.
     */
    boolean sendReq(PayReq req);
}
