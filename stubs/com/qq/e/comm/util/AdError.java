// Stand-in for the Tencent GDT ad SDK (not served by any registry): serves a placeholder ad.
package com.qq.e.comm.util;

/** The placeholder never fails, so nothing makes one. */
public interface AdError {
    int getErrorCode();

    String getErrorMsg();
}
