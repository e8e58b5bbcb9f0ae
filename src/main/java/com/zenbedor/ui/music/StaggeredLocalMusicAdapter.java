/*
 * Adapter for the local music list. Each row shows a one-based index, the track name and artist,
 * and a line with the duration as mm:ss followed by the file size in megabytes. Owners replace the
 * private LinkedList with addItemTop or extend it with addItemLast, then call
 * notifyDataSetChanged. selectItem marks one item at a time, swapping that row's index for the
 * play and check icons, and redraws.
 */
package com.zenbedor.ui.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.R;

import java.util.LinkedList;
import java.util.List;

/** 
 * 本地音乐列表适配器
 *
 */ 
public class StaggeredLocalMusicAdapter extends BaseAdapter { 

	ImageWorker m_imgWorker;
	
	private LinkedList<MusicItem> m_listInfo = new LinkedList<MusicItem>();
	
	static class ViewHolder
	{
		public ImageView playview;
		public TextView indexview;
		public ImageView selcheck;
		public TextView nameview;
		public TextView artistview;
		public TextView durview;
	}
	
	public StaggeredLocalMusicAdapter(Context context) { 
		m_imgWorker = new ImageWorker(context, 
				200, 200); 
	} 
	
	/**
	 * Compared by reference in getView; null marks no row.
	 */
	MusicItem selItem;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder  holder = null;
		if(convertView == null)
		{
			convertView =  LayoutInflater.from(parent.getContext()).inflate(R.layout.localmusic_item, null);
			holder = new ViewHolder();
			holder.indexview = (TextView) convertView.findViewById(R.id.index);
			holder.nameview = (TextView) convertView.findViewById(R.id.name);
			holder.artistview = (TextView) convertView.findViewById(R.id.artist);
			holder.durview = (TextView) convertView.findViewById(R.id.duration);
			holder.selcheck = (ImageView) convertView.findViewById(R.id.checktip);
			holder.playview = (ImageView) convertView.findViewById(R.id.play);
			
			convertView.setTag(holder);
		}
		
		holder = (ViewHolder) convertView.getTag();
		MusicItem item =  m_listInfo.get(position);
		holder.indexview.setText("" + (position + 1));
		holder.nameview.setText(item.name);
		holder.artistview.setText(item.artist);
		StringBuilder sb = new StringBuilder();
		// Duration is whole seconds: 125 gives min 2 and sec 5, shown as "02:05". Minutes are not
		// folded into hours, so 3725 shows "62:05".
		int min = item.duration / 60;
		int sec = item.duration % 60;
		sb.append(String.format("%02d", min));
		sb.append(":");
		sb.append(String.format("%02d", sec));
		// The size is added only when positive: 3,145,728 bytes divided by 1024 twice is 3.0,
		// shown as "3.00M" after five spaces.
		if(item.filesize > 0)
		{
			double size = item.filesize * 1.0 / 1024 / 1024;
			sb.append("     ");
			sb.append(String.format("%.2f", size));
			sb.append("M");
		}
		holder.durview.setText(sb.toString());
		// Both branches set all three views, because a recycled row keeps the visibility of
		// whatever item it showed before.
		if(selItem == item)
		{
			holder.selcheck.setVisibility(View.VISIBLE);
			holder.playview.setVisibility(View.VISIBLE);
			holder.indexview.setVisibility(View.INVISIBLE);
		}else
		{
			holder.selcheck.setVisibility(View.INVISIBLE);
			holder.playview.setVisibility(View.INVISIBLE);
			holder.indexview.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	public void selectItem(MusicItem item)
	{
		selItem = item;
		// Redraws every visible row, so the old selection is cleared in the same pass that draws
		// the new one.
		notifyDataSetChanged();
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			v.getId();
		}
	};
	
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
	
	public void addItemLast(List<MusicItem> datas) 
	{ 
		
		m_listInfo.addAll(datas);
	} 

	public void addItemTop(List<MusicItem> datas) { 
		clearAll();
		addItemLast(datas);
	} 
	
	public void clearAll() { 
		m_listInfo.clear();
	} 
	
}
