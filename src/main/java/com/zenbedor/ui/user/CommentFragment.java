/*
 * Shows one tab of the user's own comments as a MyCommentWaterfall created for the key given by
 * setKey. The "pic" tab builds its waterfall as soon as its view is created; any other key waits
 * until loadData is called, normally when its page is selected. The bload flag makes loading
 * happen once per instance, and page-view analytics start in onCreateView and end in onDestroy.
 */
package com.zenbedor.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.waterfall.MyCommentWaterfall;
import com.zenbedor.yourking.R;
import com.umeng.analytics.MobclickAgent;

public class CommentFragment extends BaseFragment {
	public static final String Tag = "CommentFragment";
	View rootview;
	private MyCommentWaterfall mWaterfall;
	private String strKey;
	/**
	 * Set once the waterfall exists; it is never cleared, so later loadData calls do nothing.
	 */
	boolean bload = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.comment_fragment, container, false);

		MobclickAgent.onPageStart("CommentFragment");
		// Only the "pic" key loads eagerly, since it is the first tab; other keys rely on a later
		// loadData call.
		if (!TextUtils.isEmpty(strKey)) {
			if (strKey.equals("pic")) {
				loadData();
			}
		}
		return rootview;
	}
	@Override
	public void loadData()
	{
		// Returning while rootview is null leaves bload false, so a call made before the view
		// exists can be retried later.
		if (bload || rootview == null)
			return;
		bload = true;
		mWaterfall = new MyCommentWaterfall(strKey);
		mWaterfall.createView(rootview);
	}

	public void setKey(String strKey) {
		this.strKey = strKey;
	}

	@Override
	public void Resume() {
		super.Resume();
	}

	@Override
	public void Pause() {
		super.Pause();
	}

	@Override
	public void onDestroy() {
		MobclickAgent.onPageEnd(CommentFragment.Tag);
		super.onDestroy();
	}

}
