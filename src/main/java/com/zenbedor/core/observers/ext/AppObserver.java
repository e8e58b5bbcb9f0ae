/*
 * Gives every IAppObserver callback an empty body, so an event a subclass does not override
 * reaches it and has no effect.
 */
package com.zenbedor.core.observers.ext;

import com.zenbedor.core.observers.IAppObserver;

/**
 * No-op base for IAppObserver; override only the app events that are needed.
 */
public class AppObserver implements IAppObserver {

    @Override
    public void IAppObserver_SDCardStateChanged(boolean mounted) {

    }

    @Override
    public void IAppObserver_NetworkStateChanged(boolean connected, boolean isWifi) {

    }

    @Override
    public void IAppObserver_OnLowMemory() {

    }

    @Override
    public void IAppObserver_OnForground() {

    }

    @Override
    public void IAppObserver_OnBackground() {

    }

    @Override
    public void IAppObserver_OnNowplayingShow(boolean isShowing) {

    }

    @Override
    public void IAppObserver_PrepareExitApp() {

    }

    @Override
    public void IAppObserver_InitFinished() {

    }

    @Override
    public void IAppObserver_OnUpdateDatabase() {

    }

    @Override
    public void IAppObserver_WelcomePageDisappear() {

    }
}
