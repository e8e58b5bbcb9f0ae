// Stand-in for the Tencent GDT ad SDK (not served by any registry): serves a placeholder ad.
package com.qq.e.ads.nativ;

/** Only named by the app, never made or called. */
public class NativeAD {
}
