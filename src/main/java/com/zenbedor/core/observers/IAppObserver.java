/*
 * Callbacks for app-wide events: storage and network changes, low memory, foreground and
 * background switches, now-playing visibility, exit preparation, finished initialization, database
 * updates and the welcome page closing.
 */
package com.zenbedor.core.observers;

import com.zenbedor.core.messagemgr.IObserverBase;

public interface IAppObserver extends IObserverBase{
    void IAppObserver_SDCardStateChanged(boolean mounted);

    void IAppObserver_NetworkStateChanged(boolean connected, boolean isWifi);

    void IAppObserver_OnLowMemory();

    void IAppObserver_OnForground();

    void IAppObserver_OnBackground();

    void IAppObserver_OnNowplayingShow(boolean isShowing);

    // 准备退出应用程序
    void IAppObserver_PrepareExitApp();

    void IAppObserver_InitFinished();

    void IAppObserver_OnUpdateDatabase();
    
    void IAppObserver_WelcomePageDisappear();
}
