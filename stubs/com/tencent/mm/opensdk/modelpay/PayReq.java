// Stand-in for WeChat open SDK (sign-in/billing/share service, not rebuilt): the pay request the app fills in; nothing ever pays it.
package com.tencent.mm.opensdk.modelpay;

/**
 * Only the fields here; the SDK's PayReq extends BaseReq and also checks its arguments.
 */
public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
