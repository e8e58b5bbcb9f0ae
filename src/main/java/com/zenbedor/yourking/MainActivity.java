package com.zenbedor.yourking;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.ui.fragment.FragmentControl;

public class MainActivity extends FragmentActivity {
	private static MainActivity instance;

	public static MainActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		DeviceInfo.initScreenInfo(this);
		setContentView(R.layout.activity_main);
		FragmentControl.getInstance().init(this, R.id.fragment_container);
	}

	/** What the activity starts once the user has agreed to the privacy policy. */
	public void preInit() {
	}

	/** Night mode dims the screen. */
	public void ChangeToNight() {
		App.isNightMode = true;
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
		return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (FragmentControl.getInstance().onKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}
}
