package com.zenbedor.yourking;

import android.app.Application;

import com.zenbedor.base.utils.DeviceInfo;

public class App extends Application {
	private static App instance;
	public static boolean isNightMode;

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		instance = this;
		super.onCreate();
		DeviceInfo.init();
	}
}
