/*
 * Hosts a new VipInfoFragment, with no arguments, in the shared full-screen fragment activity.
 */
package com.zenbedor.ui.setting;

import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.fragment.FragmentHostActivity;

/**
 * The VIP purchase page outside the main activity; callers pass no extras.
 */
public class VipInfoActivity extends FragmentHostActivity {
	@Override
	protected BaseFragment createFragment() {
		return new VipInfoFragment();
	}
}
