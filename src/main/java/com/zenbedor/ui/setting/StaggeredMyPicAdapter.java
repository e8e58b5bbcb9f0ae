/*
 * Backs a grid of picture thumbnails from a list of PicItem. On first inflation, getView sizes
 * each cell's cover so NumInRow square cells fit across the screen width. On every call it then
 * loads the item's thumbnail through ImageWorker and stores the thumb on the image view's tag.
 * addItemTop replaces the list and addItemLast appends to it.
 */
package com.zenbedor.ui.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.R;

import java.util.LinkedList;
import java.util.List;

public class StaggeredMyPicAdapter extends BaseAdapter {
	
	private LinkedList<PicItem> m_listInfo = new LinkedList<PicItem>();
	ImageWorker m_imgWorker;
	public StaggeredMyPicAdapter(Context ctx){
		m_imgWorker = new ImageWorker(ctx, 200, 200);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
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
	
	static final double COMIC_WH_RADIO = 1.0;
	static final int COMIC_INTER = 1;
	private int NumInRow = 3;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mylikepic_item, null);

			// square cells, NumInRow per row with COMIC_INTER dp gaps
			ImageView pheadView =  (ImageView) convertView.findViewById(R.id.cover);
			// Example at 1080 px wide with dip2px(1) = 3: (1080 - 4*3) / 3 = 356 px. The size is
			// set only when a cell is inflated, so recycled cells keep it.
			int width = (DeviceInfo.WIDTH - (NumInRow+1)*ScreenUtility.dip2px(COMIC_INTER)) / NumInRow;
			// The height is the width divided by a ratio of 1.0, so each cell is square.
			pheadView.setLayoutParams(new RelativeLayout.LayoutParams(width, (int) (width/COMIC_WH_RADIO)));
		}
		ImageView imgview =  (ImageView) convertView.findViewById(R.id.cover);
		
		PicItem item = m_listInfo.get(position);
		m_imgWorker.loadImage("", item.thumb, imgview);
		// The cover view's tag holds the thumb of the item it currently shows, and it is updated
		// on every bind, including for recycled cells.
		imgview.setTag(item.thumb);
		
		return convertView;
	}
	
	/**
	 * Clears the list and then appends, so the adapter ends up holding exactly the given items.
	 */
	public void addItemTop(List<PicItem> list){
		clearAll();
		addItemLast(list);		
	}
	public void clearAll() {
		m_listInfo.clear();
	}
	
	public void addItemLast(List<PicItem> list){
		m_listInfo.addAll(list);
	}
	
}
