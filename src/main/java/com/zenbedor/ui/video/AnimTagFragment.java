/*
 * Shows the tag list beside a waterfall of videos for the selected tag. One AnimLibWaterfall is
 * reused, and its key is swapped whenever the selection changes. When the view is created, the
 * first tag from AnimTagMgr is chosen automatically. A tap updates both the waterfall key and the
 * adapter highlight. The waterfall is torn down when the view is rebuilt and when the fragment is
 * destroyed.
 */
package com.zenbedor.ui.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.waterfall.AnimLibWaterfall;
import com.zenbedor.yourking.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 动画tag的fragment
 */
public class AnimTagFragment extends BaseFragment {
	public static final String Tag = "AnimTagFragment";

	AnimTagAdapter tagAdapter;

	View rootview;
	AnimTagMgr.TagItem seltag;
	private AnimLibWaterfall mWaterfall;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View tempview = inflater.inflate(R.layout.animtag_fragment, container, false);
		this.rootview = tempview;
		// A recreated view needs a waterfall built on the new root view, so any waterfall left
		// from an earlier view is destroyed first.
		if (mWaterfall != null) {
			mWaterfall.destroy();
			mWaterfall = null;
		}
		ListView taglist = (ListView) tempview.findViewById(R.id.taglist);
		tagAdapter = new AnimTagAdapter();
		taglist.setAdapter(tagAdapter);
		taglist.setOnItemClickListener(onItemClick);
		ArrayList<AnimTagMgr.TagItem> arrTag = AnimTagMgr.getInstance().getTagarr();
		// With an empty tag list, no waterfall is created at all.
		if(arrTag.size()>0){
			seltag = arrTag.get(0);
			selectTag(seltag);
		}
		tagAdapter.addItemTop(arrTag);
		return tempview;
	}


	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			AnimTagMgr.TagItem tag = (AnimTagMgr.TagItem) tagAdapter.getItem(position);
			seltag = tag;
			selectTag(seltag);
			tagAdapter.setSelPos(position);
		}
	};

	public void selectTag(AnimTagMgr.TagItem tag){
		// The key has the form "tag_<id>", so id 3 gives "tag_3". It is built from the seltag
		// field, which is why both callers set seltag before calling.
		String strkey =  "tag_"+seltag.id;
		if(mWaterfall==null){
			mWaterfall = new AnimLibWaterfall(strkey);
			mWaterfall.createView(rootview,strkey, getActivity());
		}else {
			mWaterfall.setKey(strkey);
		}
	}

	boolean bload =false;

	@Override
	public void loadData() {
	}

	private String strKey ="";
	public void setKey(String strKey){
		this.strKey = strKey;
	}

	@Override
	public void Resume() {
		super.Resume();
		MobclickAgent.onPageStart(Tag); // 手动统计页面
	}
	@Override
	public void Pause() {
		super.Pause();
		MobclickAgent.onPageEnd(Tag);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mWaterfall != null) {
			mWaterfall.destroy();
			mWaterfall =null;
		}
	}
}
