/*
 * Hosts MusicPlayFragment and passes it the launching intent's extras, which are null when callers
 * pass none.
 */
package com.zenbedor.ui.music;

import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.fragment.FragmentHostActivity;

/**
 * The player screen for what MusicControl plays; callers start playback first and pass no extras.
 * MusicPlayFragment's close finishes this activity.
 */
public class MusicPlayActivity extends FragmentHostActivity {
	@Override
	protected BaseFragment createFragment() {
		return MusicPlayFragment.newInstance(getIntent().getExtras());
	}
}
