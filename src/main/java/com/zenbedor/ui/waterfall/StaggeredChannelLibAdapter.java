/*
 * Binds a three-column grid of channel entries, each a square thumbnail with a name below it.
 * Image size depends only on the screen width, so it is set once when a row is inflated and stays
 * with the row when it is reused. Changes to the list from addItemLast, addItemTop and clearAll
 * need a notifyDataSetChanged from the caller.
 */
package com.zenbedor.ui.waterfall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.PicChannelItem;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.yourking.R;

import java.util.LinkedList;
import java.util.List;

public class StaggeredChannelLibAdapter extends BaseAdapter {

	private int NumInRow = 3;
	private LinkedList<PicChannelItem> m_listInfo;
	ImageWorker m_imgWorker;

	public StaggeredChannelLibAdapter(Context context) {
		m_listInfo = new LinkedList<PicChannelItem>();
		m_imgWorker = new ImageWorker(context, 200, 200);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
	}
	static final double COMIC_WH_RADIO = 1.00;
	static final int COMIC_INTER = 1;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PicChannelItem bf = m_listInfo.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.channel_list_item, null);

			ViewHolder holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.picview);
			
			holder.channelname = (TextView) convertView
					.findViewById(R.id.channelname);
			convertView.setTag(holder);
			// Screen width minus four 1dp gaps, split over three columns. If WIDTH is 1080 and
			// dip2px(1) is 3: (1080 - 12)/3 = 356, and a ratio of 1.0 makes the image 356 by 356.
			int realWidthWithInterval = DeviceInfo.WIDTH
					- (NumInRow + 1) * ScreenUtility.dip2px(COMIC_INTER);
			int eachViewWidth = realWidthWithInterval / NumInRow;
			RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(eachViewWidth,
					(int) (eachViewWidth / COMIC_WH_RADIO));
			holder.imageView.setLayoutParams(ll);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		// The channel named "其他" is shown with the label "未知". The name must be non-null, because
		// equals is called on it.
		if(bf.name.equals("其他"))
		{
			holder.channelname.setText("未知");
		}
		else
		{
		holder.channelname.setText(bf.name);
		}

		m_imgWorker.loadImage("", bf.thumb, holder.imageView);
		
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		TextView channelname;
	}

	@Override
	public int getCount() {
		return m_listInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return m_listInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void addItemLast(List<PicChannelItem> list) {
		m_listInfo.addAll(list);
	}

	/**
	 * Replaces the whole list with the new items rather than adding to the front.
	 */
	public void addItemTop(List<PicChannelItem> list) {
		clearAll();
		addItemLast(list);
	}

	public void clearAll() {
		m_listInfo.clear();
	}



}
