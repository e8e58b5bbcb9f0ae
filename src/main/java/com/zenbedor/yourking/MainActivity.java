package com.zenbedor.yourking;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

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
