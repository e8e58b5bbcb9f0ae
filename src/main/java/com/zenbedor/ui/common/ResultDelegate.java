/*
 * A callback that carries only whether an asynchronous operation succeeded.
 */
package com.zenbedor.ui.common;

/**
 * Tells the caller whether an asynchronous operation (post, delete, follow, report...) succeeded.
 */
public interface ResultDelegate {
    void onResult(boolean success);
}
