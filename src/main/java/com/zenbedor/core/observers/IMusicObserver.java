/*
 * Playback callbacks for music: start, real start, completion, pause toggling, seek completion,
 * progress ticks and track changes.
 */
package com.zenbedor.core.observers;

import com.zenbedor.core.messagemgr.IObserverBase;

public interface IMusicObserver extends IObserverBase{
    void IMusicObserver_PlayStart();

    void IMusicObserver_PlayRealStart();

    void IMusicObserver_PlayComplete();

    void IMusicObserver_PlayPause(boolean isPause);

    void IMusicObserver_SeekComplete();

    void IMusicObserver_PlayProgress(int progress);

    void IMusicObserver_ChangeMusic();
}
