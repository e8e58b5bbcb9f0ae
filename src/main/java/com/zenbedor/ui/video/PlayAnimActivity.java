/*
 * Passes the intent's "anim" bundle to AnimPageFragment, which the shared full-screen activity
 * hosts and gives key presses to first.
 */
package com.zenbedor.ui.video;

import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.fragment.FragmentHostActivity;

/**
 * Plays the videos of the "anim" bundle (anim, animarr or animlist, with source and requestpara) in
 * an AnimPageFragment; its close finishes this activity.
 */
public class PlayAnimActivity extends FragmentHostActivity {
	@Override
	protected BaseFragment createFragment() {
		return AnimPageFragment.newInstance(getIntent().getBundleExtra("anim"));
	}
}
