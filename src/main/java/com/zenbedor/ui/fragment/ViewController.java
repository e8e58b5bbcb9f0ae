/*
 * Base for activity-bound view controllers: final onPause and onResume flip bRunning and call
 * pause or resume only on a real state change, so repeated calls are ignored.
 */
package com.zenbedor.ui.fragment;

import android.app.Activity;
import android.view.View;

public abstract  class ViewController {
	protected boolean bRunning; 
	protected Activity mainActivity;

	protected View rootView;

	public ViewController(Activity main) {
		mainActivity = main;
	}


	
	public final void onPause() {
		if (bRunning) {
			bRunning = false;
			pause();
		}
	}

	public final void onResume() {
		if (!bRunning) {
			bRunning = true;
			resume();
		}
	}

	
	
	public boolean isRunning(){
		return bRunning;
	}
	
	public void onCreate() {

	}
	
	public void onDestroy() {
		// After destroy mainActivity is null, so subclasses must not use it.
		mainActivity = null;
	}

	protected void pause() {

	}

	protected void resume() {

	}

}
