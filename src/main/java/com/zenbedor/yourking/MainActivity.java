/*
 * Main screen of the app. It builds the fragment container, then either runs the setup that needs
 * privacy consent (App.preInit and its own preInit) or shows the privacy policy. mainController
 * exists only after that setup, and the resume, pause and destroy steps skip it until then. The
 * static instance lets App.exitApp finish this screen.
 */
package com.zenbedor.yourking;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.ui.fragment.FragmentControl;

public class MainActivity extends FragmentActivity {
	/**
	 * Cleared in onDestroy only while it still points at this activity, so a newer main screen is
	 * not forgotten.
	 */
	private static MainActivity instance;
	private MainController mainController;
	private long resumedAt;

	public static MainActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		DeviceInfo.initScreenInfo(this);
		setContentView(R.layout.activity_main);
		// night mode is the process's (App.isNightMode): a new main screen keeps it
		if (App.isNightMode) {
			ChangeToNight();
		}
		FragmentControl.getInstance().init(this, R.id.fragment_container);
		if (AppInfo.isPriavateInfo()) {
			App.getInstance().preInit();
			preInit();
		} else {
			AppInfo.showPrivatePolicy(this);
		}
	}

	/**
	 * What the activity starts once the user has agreed to the privacy policy: the server config, the ads
	 * (which the tab set and the splash depend on), the splash over this activity, the tabs and the update
	 * offer.
	 */
	public void preInit() {
		ConfMgr.updateServerConfig();
		LocalADMgr.getInstance().onCreate(this);
		startActivity(new Intent(this, SplashActivity.class));
		mainController = new MainController(this);
		mainController.onCreate();
		UpdateAppManager.getInstance().init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mainController != null) {
			mainController.onResume();
			// the feed pools fill once the TT SDK is up (initAds waits for it)
			LocalADMgr.getInstance().initAds();
		}
		// Recorded on every resume, so the pause below measures only this visible stretch.
		// Example: resumed at 10,000 ms and paused at 75,500 ms adds 65 seconds to LocalADMgr,
		// because integer division drops the remainder.
		resumedAt = System.currentTimeMillis();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mainController != null) {
			mainController.onPause();
			// the time in use ends the "new user" ad rule
			LocalADMgr.getInstance().addtime((int) ((System.currentTimeMillis() - resumedAt) / 1000));
		}
	}

	/** Night mode dims the screen. */
	public void ChangeToNight() {
		App.isNightMode = true;
		// A window brightness of 0.1 overrides the system level for this window only;
		// BRIGHTNESS_OVERRIDE_NONE in ChangeToDay hands control back.
		setBrightness(0.1f);
	}

	public void ChangeToDay() {
		App.isNightMode = false;
		setBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
	}

	private void setBrightness(float brightness) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = brightness;
		getWindow().setAttributes(lp);
	}

	public int getStatusHeight() {
		int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the platform has no such dimension, and the height is then
		// reported as 0.
		return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The fragments see each key first; when they consume it, the activity's default handling,
		// such as back, does not run.
		if (FragmentControl.getInstance().onKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mainController != null) {
			mainController.onDestroy();
		}
		// A finish that exitApp did not start, such as the user leaving, still quits the app. A
		// destroy for a configuration change is not finishing, so the app stays alive.
		if (isFinishing() && !App.isExiting()) {
			App.exitApp();
		}
		if (instance == this) {
			instance = null;
		}
	}
}
