package com.zenbedor.yourking;

import android.app.Application;

import com.zenbedor.base.utils.DeviceInfo;

public class App extends Application {
	private static App instance;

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
