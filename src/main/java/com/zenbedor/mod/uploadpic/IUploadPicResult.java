/*
 * Outcome callbacks for an upload; UploadPicMgr delivers them through MessageManager.syncRun.
 */
package com.zenbedor.mod.uploadpic;

public interface IUploadPicResult {
    public void IUploadPicResult_onSuccess();

    public void IUploadPicResult_onFailed();
}
