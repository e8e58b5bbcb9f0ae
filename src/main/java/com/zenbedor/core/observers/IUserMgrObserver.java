/*
 * Callbacks for account events: automatic and manual login results, logout, profile refresh,
 * opening VIP with an int type, and the ad-removal state.
 */
package com.zenbedor.core.observers;

import com.zenbedor.core.messagemgr.IObserverBase;

public interface IUserMgrObserver  extends IObserverBase {
    void IUserMgrObserver_AutoLoginSuccess();

    void IUserMgrObserver_LoginSuccess();

    void IUserMgrObserver_LoginFailed();
    
    void IUserMgrObserver_LoginOut();

    void IUserMgrObserver_RefreshInfo();
    
    void IUserMgrObserver_OpenVip(int type);
    void IUserMgrObserver_RemoveAd(boolean state);
}
