/*
 * Shows the picture channel and hot search list by inflating channellib_fragment and letting a
 * ChannelLibWaterfall build into it. The waterfall lives as long as the fragment and is destroyed
 * with it.
 */
package com.zenbedor.ui.cp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.search.SearchDelegate;
import com.zenbedor.ui.waterfall.ChannelLibWaterfall;
import com.zenbedor.yourking.R;

/**
 * The picture channels and hot searches shown under the search bar; tapping one searches for it
 * through the delegate.
 */
public class ChannelLibFragment extends BaseFragment {
	public static final String Tag = "ChannelLibFragment";
	/**
	 * Created together with the fragment, so setDelegate may be called before the view exists.
	 */
	private ChannelLibWaterfall mWaterfall = new ChannelLibWaterfall();

	public void setDelegate(SearchDelegate delegate) {
		mWaterfall.setDelegate(delegate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.channellib_fragment, container, false);
		mWaterfall.createView(rootview);
		return rootview;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mWaterfall.destroy();
	}
}
