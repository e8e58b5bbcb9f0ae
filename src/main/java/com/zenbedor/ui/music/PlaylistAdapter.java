/*
 * Feeds a ListView with the play queue held by MusicControl, one row per MusicItem. Owners fill
 * the private list with addItemTop (replace) or addItemLast (append) and then call
 * notifyDataSetChanged. Each row highlights the item MusicControl reports as playing. Its delete
 * button removes that item from MusicControl's queue and reloads the whole list from getPlayList.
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
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.R;

import java.util.LinkedList;
import java.util.List;

public class PlaylistAdapter extends BaseAdapter{
	
	ImageWorker m_imgWorker;
	private LinkedList<MusicItem> m_listInfo = new LinkedList<MusicItem>();;

	static class ViewHolder
	{
		public ImageView playview;
		public TextView desview;
		public TextView indexview;
		public ImageView moreview;
	}
	
	public PlaylistAdapter(Context context)
	{
		m_imgWorker = new ImageWorker(context, 200, 200);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder  holder = null;
		if(convertView == null)
		{
			convertView =  LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_item, null);
			holder = new ViewHolder();
			holder.indexview = (TextView) convertView.findViewById(R.id.index);
			holder.playview = (ImageView) convertView.findViewById(R.id.play);
			holder.desview = (TextView) convertView.findViewById(R.id.des);
			holder.moreview = (ImageView) convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
		}
		
		// The holder is read back from the tag for both new and recycled rows, so every field
		// below is set again; a field left unset would keep what the recycled row last showed.
		holder = (ViewHolder) convertView.getTag();
		MusicItem item =  m_listInfo.get(position);
		holder.indexview.setText("" + (position + 1));
		StringBuilder builder = new StringBuilder();
		// When getAdminType returns 2, the item id is put in front of the text: id 17, name A and
		// description B give 17《A》B.
		if(ModMgr.getUserMgr().getAdminType() == 2)
			builder.append(item.id);
		builder.append("《").append(item.name).append("》").append(item.description);
		holder.desview.setText(builder.toString());
		// This is a reference comparison, so only the very MusicItem object MusicControl holds is
		// marked; an equal copy stays unhighlighted.
		if(MusicControl.getInstance().getPlayMusic() == item)
		{
			holder.playview.setVisibility(View.VISIBLE);
			holder.indexview.setVisibility(View.INVISIBLE);
			holder.desview.setTextColor(0xFFD81E06);
		}else
		{
			holder.playview.setVisibility(View.INVISIBLE);
			holder.indexview.setVisibility(View.VISIBLE);
			holder.desview.setTextColor(0xFF333333);
		}
		holder.moreview.setVisibility(View.VISIBLE);
		holder.moreview.setTag(item);
		holder.moreview.setOnClickListener(onclick);
		return convertView;
	}
	
	
	View.OnClickListener onclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			MusicItem item = (MusicItem) v.getTag();
			MusicControl.getInstance().removeMusicFromList(item);
			// The list is rebuilt from MusicControl's queue instead of removing the row locally,
			// so row positions keep matching the queue.
			addItemTop(MusicControl.getInstance().getPlayList());
			notifyDataSetChanged();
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

	public void addItemTop(List<MusicItem> list)
	{
		clearAll();
		addItemLast(list);
	}
	
	public void clearAll() {
		m_listInfo.clear();
	}
	
	public void addItemLast(List<MusicItem> list)
	{
		m_listInfo.addAll(list);
	}

}
