/*
 * Video playback callbacks: start, real start, completion, pause toggling and seek completion,
 * without the progress and track-change callbacks of the music set.
 */
package com.zenbedor.core.observers;

import com.zenbedor.core.messagemgr.IObserverBase;

public interface IVideoObserver extends IObserverBase{
    void IVideoObserver_PlayStart();

    void IVideoObserver_PlayRealStart();

    void IVideoObserver_PlayComplete();

    void IVideoObserver_PlayPause(boolean isPause);

    void IVideoObserver_SeekComplete();
}
