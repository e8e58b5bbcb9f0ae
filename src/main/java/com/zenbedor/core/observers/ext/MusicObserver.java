/*
 * Empty implementation of IMusicObserver: every playback callback does nothing, letting a subclass
 * override only what it handles.
 */
package com.zenbedor.core.observers.ext;

import com.zenbedor.core.observers.IMusicObserver;

public class MusicObserver implements IMusicObserver{

    @Override
    public void IMusicObserver_PlayStart() {

    }

    @Override
    public void IMusicObserver_PlayRealStart() {

    }

    @Override
    public void IMusicObserver_PlayComplete() {

    }

    @Override
    public void IMusicObserver_PlayPause(boolean isPause) {

    }

    @Override
    public void IMusicObserver_SeekComplete() {

    }

    /**
     * Progress ticks are ignored here unless a subclass overrides this.
     */
    @Override
    public void IMusicObserver_PlayProgress(int progress) {

    }

    @Override
    public void IMusicObserver_ChangeMusic() {

    }
}
