package com.zenbedor.yourking;

/**
 * ImageWorker's own LRU bitmap cache: one instance per worker, with the same budget and rules as
 * the comic reader's process-wide cache.
 */
public class ImageCache extends com.zenbedor.ui.comic.ImageCache {
}
