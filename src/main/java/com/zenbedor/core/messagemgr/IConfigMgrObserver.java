/*
 * Callbacks for one changed config key with its old value, and update completion.
 */
package com.zenbedor.core.messagemgr;

public interface IConfigMgrObserver extends IObserverBase
{    
	void IConfigMgrObserver_ItemChanged(String key, String oldValue);

    void IConfigMgrObserver_UpdateFinish( boolean resultOK);
}
