// Stand-in for the Tencent GDT ad SDK (not served by any registry): serves a placeholder ad.
package com.qq.e.comm.util;

/** Reported when there is no ad (Placeholder.NO_AD). */
public interface AdError {
    int getErrorCode();

    String getErrorMsg();
}
