package com.melnodex.mobads.baidu;

/**
 * Why a native ad request failed; the app only notes that it failed.
 */
public interface INativeErrorCode {
}
