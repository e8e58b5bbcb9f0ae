/*
 * Subclasses supply only createFragment; this class adds the fragment once and passes key presses
 * to it.
 */
package com.zenbedor.ui.fragment;

import android.os.Bundle;
import android.view.KeyEvent;

import com.zenbedor.yourking.BaseFragmentActivity;
import com.zenbedor.yourking.R;

/**
 * An activity that shows one full-screen fragment, as SearchActivity does: the fragment fills
 * R.id.container of picpreview_activity and sees key presses first. The fragment is not on
 * FragmentControl's stack, so it gets its Resume/Pause straight from the activity.
 */
public abstract class FragmentHostActivity extends BaseFragmentActivity {
	BaseFragment fragment;

	/** Builds the hosted fragment from the launching intent. */
	protected abstract BaseFragment createFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picpreview_activity);
		// After recreation the fragment manager has already restored the fragment, so it is reused
		// instead of a second one being added.
		fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		if (fragment == null) {
			fragment = createFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		}
		// Set on every create, for a restored fragment as well as a new one.
		fragment.bInFragmentControl = false;
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// The fragment consumes a key by returning true; otherwise Back finishes the activity.
		if (fragment.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
