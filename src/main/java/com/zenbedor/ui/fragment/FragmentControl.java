/*
 * Keeps a stack of fragments and their tags, added to and removed from the main activity's
 * container in step. Pushing pauses the old top before adding the new fragment; popping removes
 * the top and resumes the new one. Key presses go to the top fragment first, and Back pops it.
 * init must run before any fragment is shown.
 */
package com.zenbedor.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import java.util.ArrayList;

/**
 * The stack of full-screen fragments shown over the main activity's tabs. Only the top fragment is
 * active: showing a fragment pauses the one it covers, closing it resumes the one below.
 */
public class FragmentControl {
	private static FragmentControl instance = new FragmentControl();
	private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private final ArrayList<String> names = new ArrayList<String>();
	private FragmentActivity activity;
	private int containerId;

	public static FragmentControl getInstance() {
		return instance;
	}

	/** The main activity hands over the container the fragments are shown in. */
	public void init(FragmentActivity activity, int containerId) {
		this.activity = activity;
		this.containerId = containerId;
		// Clearing the lists starts a new stack for the new activity.
		fragments.clear();
		names.clear();
	}

	public void showMainFrag(Fragment fragment, String tag) {
		setActive(getTopFragment(), false);
		fragments.add(fragment);
		names.add(tag);
		// commitAllowingStateLoss lets the change go through even after the activity has saved its
		// state.
		activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment, tag)
				.commitAllowingStateLoss();
	}

	public void closeFragment() {
		if (fragments.isEmpty())
			return;
		Fragment top = fragments.remove(fragments.size() - 1);
		names.remove(names.size() - 1);
		activity.getSupportFragmentManager().beginTransaction().remove(top).commitAllowingStateLoss();
		setActive(getTopFragment(), true);
	}

	public Fragment getTopFragment() {
		return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
	}

	public String getTopFragmentName() {
		return names.isEmpty() ? null : names.get(names.size() - 1);
	}

	/** The top fragment handles the key first; Back closes it. */
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		Fragment top = getTopFragment();
		if (top == null)
			return false;
		if (top instanceof BaseFragment && ((BaseFragment) top).onKeyDown(keyCode, e))
			return true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeFragment();
			return true;
		}
		return false;
	}

	private void setActive(Fragment fragment, boolean active) {
		if (!(fragment instanceof BaseFragment))
			return;
		BaseFragment f = (BaseFragment) fragment;
		// Only fragments that are on this stack and resumed are switched, and only when the state
		// really changes, so Pause or Resume is never called twice in a row.
		if (f.bInFragmentControl && f.bActive != active && f.isResumed()) {
			f.bActive = active;
			if (active)
				f.Resume();
			else
				f.Pause();
		}
	}
}
