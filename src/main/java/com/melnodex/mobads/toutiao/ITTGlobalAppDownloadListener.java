package com.melnodex.mobads.toutiao;

/**
 * Listens to the downloads of apps that the ads start; TTAdConfig only keeps it.
 */
public interface ITTGlobalAppDownloadListener {
}
