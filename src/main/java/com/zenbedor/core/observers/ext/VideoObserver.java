/*
 * Empty implementation of IVideoObserver: all five playback callbacks do nothing, so a subclass
 * overrides only the events it reacts to.
 */
package com.zenbedor.core.observers.ext;

import com.zenbedor.core.observers.IVideoObserver;

public class VideoObserver  implements IVideoObserver{

	@Override
	public void IVideoObserver_PlayStart() {
		
	}

	@Override
	public void IVideoObserver_PlayRealStart() {
		
	}

	@Override
	public void IVideoObserver_PlayComplete() {
		
	}

	@Override
	public void IVideoObserver_PlayPause(boolean isPause) {
		
	}

	@Override
	public void IVideoObserver_SeekComplete() {
		
	}

}
