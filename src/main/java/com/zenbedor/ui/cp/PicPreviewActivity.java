/*
 * Passes the launching intent's "pic" bundle unchanged to ShortComicPreviewFragment, which the
 * base activity then hosts full screen.
 */
package com.zenbedor.ui.cp;

import com.zenbedor.ui.comic.ShortComicPreviewFragment;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.fragment.FragmentHostActivity;

/**
 * Shows the pictures of the "pic" bundle (picarr with pos and requestpara, or a single pic) in a
 * ShortComicPreviewFragment; its close finishes this activity.
 */
public class PicPreviewActivity extends FragmentHostActivity {
	@Override
	protected BaseFragment createFragment() {
		return ShortComicPreviewFragment.newInstance(getIntent().getBundleExtra("pic"));
	}
}
