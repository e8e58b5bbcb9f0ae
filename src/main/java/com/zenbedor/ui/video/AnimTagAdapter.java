/*
 * Feeds a ListView with tag names from the adapter's own copy of the tag list, and draws the
 * selected row's title in a different colour from the others. The owner fills the adapter with
 * addItemTop and moves the highlight with setSelPos, which redraws the list.
 */
package com.zenbedor.ui.video;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbedor.yourking.R;

import java.util.ArrayList;
import java.util.List;

public class AnimTagAdapter extends BaseAdapter {

	ArrayList<AnimTagMgr.TagItem> tagarr = new ArrayList<>();

	/**
	 * Index of the highlighted row. It starts at the first row, which matches the tag the fragment
	 * selects automatically.
	 */
	int selpos=0;
	public void setSelPos(int selpos) {
		this.selpos = selpos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return tagarr.size();
	}

	@Override
	public Object getItem(int position) {
		return tagarr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView= View.inflate(parent.getContext(), R.layout.tagtip1, null);
		}
		if(tagarr.size()<=position){//防止越界访问
			return convertView;
		}
		AnimTagMgr.TagItem tagItem = tagarr.get(position);
		TextView title =(TextView) convertView.findViewById(R.id.tagtitle);
		title.setText(tagItem.name);

		if(position==selpos){
			title.setTextColor(Color.parseColor("#fab20d"));
		}else {
			title.setTextColor(Color.parseColor("#333333"));
		}
		return convertView;
	}

	/**
	 * Replaces the whole contents instead of adding to the top, and does not refresh the list
	 * itself.
	 */
	public void addItemTop(List<AnimTagMgr.TagItem> data) {
		tagarr.clear();
		tagarr.addAll(data);
	}
}
