/*
 * Callbacks that UploadMgr sends as an upload starts, progresses and ends.
 */
package com.zenbedor.ui.video.upload;

public interface UploadDelegate {
    public void onUploadStart();
    public void onUploadFinish(boolean success);
    public void onUploadProgress(int percent);
}
