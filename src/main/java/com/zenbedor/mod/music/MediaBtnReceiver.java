/*
 * Turns media-button broadcasts into playback calls on MusicControl. toggleEnable registers or
 * unregisters this receiver with AudioManager by reflection. Play, pause, previous and next keys
 * pass a 500 ms debounce. The headset hook key is timed from down to up and handed to
 * playKeyAction, which separates long presses, mid-length presses and counted quick presses.
 */
package com.zenbedor.mod.music;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.view.KeyEvent;

import com.zenbedor.base.log.LogMgr;
import com.zenbedor.ui.music.service.MusicControl;

public class MediaBtnReceiver extends BroadcastReceiver {
	private final String TAG = "MediaButtonReceiver";

	/**
	 * Longest down-to-up time that counts as a quick press; quick-press actions also wait this
	 * long, so a further press can replace them.
	 */
	private static final int QUICK_PRESS_DELAY = 250;
	private static final int CONTINUOUS_QUICK_PRESS_SPAN = 500;

	private static final int LONG_PRESS_DELAY = 1000;

	/**
	 * Static so the press state survives across broadcasts, which may each reach a new receiver
	 * instance.
	 */
	private static long mLastClickTime;
	private static boolean mIsPressDown;
	private static Handler mHandler = new Handler();
	private static long mLastQuickPressTime;
	private static int mQuickPressNum;

	/**
	 * Methods are looked up by name at run time; any failure, including a missing method, is
	 * caught and dropped, so this call never throws.
	 */
	public static void toggleEnable(Context ctx, boolean enable) {
		try {
			AudioManager audioManager = (AudioManager) ctx
					.getSystemService(Context.AUDIO_SERVICE);

			ComponentName component = new ComponentName(ctx,
					MediaBtnReceiver.class);
			if (enable) {
				AudioManager.class.getMethod("registerMediaButtonEventReceiver",
						ComponentName.class).invoke(audioManager, component);
			} else {
				AudioManager.class.getMethod(
						"unregisterMediaButtonEventReceiver",
						ComponentName.class).invoke(audioManager, component);
			}
		} catch (Throwable e) {
			e.getMessage();
		}
	}

	static long nexcutetime = 0;

	/**
	 * Accepts a call only 500 ms or more after the last accepted one; rejected calls keep the old
	 * time, so calls at 1000, 1300 and 1600 ms give true, false, true.
	 */
	boolean canExcute() {
		long curtime = System.currentTimeMillis();
		if (nexcutetime > 0) {
			if (curtime - nexcutetime < 500) {
				return false;
			}
		}
		nexcutetime = curtime;
		return true;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		KeyEvent evt = (KeyEvent) intent
				.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (null == evt) {
			return;
		}
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			int keyCode = evt.getKeyCode();
			int keyAction = evt.getAction();
			long eventtime = evt.getEventTime();

			switch (keyCode) {
			case KeyEvent.KEYCODE_HEADSETHOOK: {
				LogMgr.e(TAG, "receive msg KEYCODE_MEDIA_PLAY_PAUSE");
				// Only the first down is timed, so repeated downs while the key is held keep the
				// original start time.
				if (keyAction == 0) {
					if (!mIsPressDown) {
						mLastClickTime = eventtime;
						mIsPressDown = true;
					}
				} else if (keyAction == 1) {
					if (!mIsPressDown) {
						return;
					}
					LogMgr.e(TAG, "up+" + eventtime);
					mIsPressDown = false;
					playKeyAction(eventtime, context);
				}
			}
				break;

			case KeyEvent.KEYCODE_MEDIA_PLAY:
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
				if (canExcute()) {
					MusicControl.getInstance().PlayOrResume();
				}
				break;
			}
			// The stop key goes to the same call as play/pause and skips the debounce.
			case KeyEvent.KEYCODE_MEDIA_STOP: {
				MusicControl.getInstance().PlayOrResume();
				break;
			}
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
				if (canExcute()) {
					MusicControl.getInstance().preMusic();
				}
				break;
			}
			case KeyEvent.KEYCODE_MEDIA_NEXT: {
				if (canExcute()) {
					MusicControl.getInstance().nextMusic();
				}
				break;
			}
			default:
				break;
			}
		}
	}

	// Headset button: long press plays the previous track; one, two or three
	// quick presses toggle playback, skip to next or go to previous.
	private void playKeyAction(long eventTime, Context context) {
		long interval = eventTime - mLastClickTime;
		if (interval >= LONG_PRESS_DELAY) {
			mQuickPressNum = 0;
			LogMgr.e(TAG, "play_pre");
			MusicControl.getInstance().preMusic();
		} else if (interval <= QUICK_PRESS_DELAY) {
			// After an idle gap, quick ups at 1000, 1200 and 1400 ms count 1, 2, 3. Each press
			// cancels the pending action and posts its own 250 ms later, so only the
			// previous-track call runs, at 1650 ms.
			if ((eventTime - mLastQuickPressTime) > CONTINUOUS_QUICK_PRESS_SPAN) {
				mQuickPressNum = 0;
			}
			mQuickPressNum++;
			mLastQuickPressTime = eventTime;
			if (mQuickPressNum == 1) {
				mHandler.removeCallbacksAndMessages(null);
				mHandler.postDelayed(new Runnable() {

					public void run() {
						playOrPause();
					}
				}, QUICK_PRESS_DELAY);
			} else if (mQuickPressNum == 2) {
				mHandler.removeCallbacksAndMessages(null);
				mHandler.postDelayed(new Runnable() {

					public void run() {

						MusicControl.getInstance().nextMusic();
					}
				}, QUICK_PRESS_DELAY);
			} else if (mQuickPressNum == 3) {
				mHandler.removeCallbacksAndMessages(null);

				mHandler.postDelayed(new Runnable() {
					public void run() {
						MusicControl.getInstance().preMusic();
					}

				}, QUICK_PRESS_DELAY);
			}
		} else {
			// Presses between 250 and 1000 ms toggle playback at once and end any count.
			mQuickPressNum = 0;
			mLastQuickPressTime = eventTime;
			playOrPause();
		}
	}

	private void playOrPause() {

		MusicControl.getInstance().PlayOrResume();

	}
}
