/*
 * Shows a full-screen waterfall of short comics for one key string, which also serves as the
 * header title. onCreateView resolves the key, inflates the layout, wires the return button to
 * close(), and builds the waterfall on that view. Resume and Pause send analytics page start and
 * end events named after the same key. onDestroy releases the waterfall.
 */
package com.zenbedor.ui.comic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.waterfall.ShortComicWaterfall;
import com.zenbedor.yourking.R;
import com.umeng.analytics.MobclickAgent;

public class UserSubFragment extends BaseSwipeFragment {
	public final static String Tag = "UserSubFragment";
	private ShortComicWaterfall mWaterfall;
	private String strKey;
	View rootview;
	boolean bload = false;

	public static final UserSubFragment newInstance(String key) {
		UserSubFragment f = new UserSubFragment();
		// An empty or null key leaves the fragment without arguments, so onCreateView keeps
		// whatever setKey stored.
		if (!TextUtils.isEmpty(key)) {
			Bundle bundle = new Bundle(1);
			bundle.putString("key", key);
			f.setArguments(bundle);
		}
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			strKey = args.getString("key");
		}

		rootview = inflater.inflate(R.layout.comicsub_fragment, container,
				false);

		BaseImageView btnreturn = rootview.findViewById(R.id.returnbtn);

		btnreturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});
		TextView title=rootview.findViewById(R.id.headtitle);
		title.setText(strKey);
		// The waterfall gets the key with a "tag_" prefix, e.g. key "cat" gives "tag_cat".
		mWaterfall = new ShortComicWaterfall("tag_"+strKey);
		mWaterfall.createView(rootview);
		return rootview;
	}

	/**
	 * This only has an effect if called before onCreateView and when no key argument was supplied.
	 */
	public void setKey(String key) {
		strKey = key;
	}

	@Override
	public void Resume() {
		super.Resume();
		// The page name is Tag plus the key, e.g. "UserSubFragmentcat", and Pause must end the
		// same name.
		MobclickAgent.onPageStart(Tag + strKey);
	}

	@Override
	public void Pause() {
		super.Pause();
		MobclickAgent.onPageEnd(Tag + strKey);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mWaterfall.destroy();
		mWaterfall = null;
	}

}
