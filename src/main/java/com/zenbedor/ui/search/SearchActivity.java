/*
 * Hosts a single SearchOtherFragment built from the "para" bundle of the launching intent, which
 * supplies the search key, the starting tab and a return flag. Key presses go to that fragment
 * first, and page and session timing is reported to MobclickAgent from the lifecycle callbacks.
 */
package com.zenbedor.ui.search;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zenbedor.yourking.BaseFragmentActivity;
import com.zenbedor.yourking.R;
import com.umeng.analytics.MobclickAgent;

public class SearchActivity extends BaseFragmentActivity {
	public static final String Tag  = "SearchActivity";
	SearchOtherFragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picpreview_activity);
		
		Bundle bundle = this.getIntent().getBundleExtra("para");
		String keyString = bundle.getString("key");
		int tab = bundle.getInt("tab");
		// Only a value of 1 under "return" calls setReturnForce(true); any other value, including
		// a missing key read as 0, leaves it unset.
		int returnForce = bundle.getInt("return");
		
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		fragment = SearchOtherFragment.newInstance(keyString, tab);
		if (returnForce == 1) {
			fragment.setReturnForce(true);
		}
		ft.add(R.id.container, fragment);
		ft.commit();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent makes later getIntent calls see its extras; onCreate does not run
		// again, so the existing fragment is not rebuilt.
		setIntent(intent);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	private void getIntentData(Intent intent)
	{
	}
	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The fragment gets the first chance to consume the key, and only keys it does not handle
		// reach the default activity handling.
		if (fragment.onKeyDown(keyCode, event)) {
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	

///////////////////////////////////////////////////
// UM统计
	
	@Override
	protected void onStart() {
		/** 设置页面名称，方便统计*/
		MobclickAgent.onPageStart(Tag);
		super.onStart();
	}

	@Override
	protected void onStop() {
		MobclickAgent.onPageEnd(Tag);
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
