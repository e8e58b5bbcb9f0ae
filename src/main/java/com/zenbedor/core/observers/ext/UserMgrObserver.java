/*
 * Empty implementation of IUserMgrObserver: every account callback does nothing until a subclass
 * overrides it.
 */
package com.zenbedor.core.observers.ext;

import com.zenbedor.core.observers.IUserMgrObserver;

public  class UserMgrObserver implements IUserMgrObserver{

    @Override
    public void IUserMgrObserver_AutoLoginSuccess() {

    }

    @Override
    public void IUserMgrObserver_LoginSuccess() {

    }

    @Override
    public void IUserMgrObserver_LoginFailed() {

    }

    @Override
    public void IUserMgrObserver_LoginOut() {

    }

    @Override
    public void IUserMgrObserver_RefreshInfo() {

    }

	@Override
	public void IUserMgrObserver_OpenVip(int type) {
		
	}

	 /**
	  * Not declared by IUserMgrObserver, so code holding the interface type cannot call this; only
	  * this class or a subclass can.
	  */
	 public void IUserMgrObserver_UpdateUserPic() {

	 }

	 public void IUserMgrObserver_UpdateUserName() {

	 }

	@Override
	public void IUserMgrObserver_RemoveAd(boolean state) {
		
	}

}
