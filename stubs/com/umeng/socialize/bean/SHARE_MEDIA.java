// Stand-in for Umeng share (sign-in/billing/share service, not rebuilt): only the targets the app names; sharing itself is not available.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ
}
