/*
 * Backs a list of music items. A linked list of MusicItem is filled by addItemTop or addItemLast,
 * and getView builds or reuses a row from it. Each row shows a 1-based index, "name-artist", the
 * description, a cover loaded through ImageWorker and a mm:ss duration. The row whose item is the
 * same object MusicControl reports as playing shows the play icon instead of the index, and its
 * description turns red.
 */
package com.zenbedor.ui.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.R;

import java.util.LinkedList;
import java.util.List;

public class StaggeredMyMusicAdapter extends BaseAdapter {
	
	/**
	 * Rows map to list positions directly; getItem and getView fetch by index, and on a LinkedList
	 * that walks the list from the nearer end.
	 */
	private LinkedList<MusicItem> m_listInfo = new LinkedList<MusicItem>();
	ImageWorker m_imgWorker;
	public StaggeredMyMusicAdapter(Context ctx){
		// A single image loader serves every row; it shows the loading drawable in a cover until
		// that row's thumbnail arrives.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is created only when a row is first inflated; recycled rows already carry it
		// in their tag, so the getTag call below works on both paths.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mylikemusic_item, null);
			ViewHolder holder = new ViewHolder();
			holder.indexview = (TextView)convertView.findViewById(R.id.index);
			holder.nameview = (TextView)convertView.findViewById(R.id.name);
			holder.coverview = (ImageView)convertView.findViewById(R.id.cover);
			holder.playview = (ImageView)convertView.findViewById(R.id.play);
			holder.desview = (TextView) convertView.findViewById(R.id.des);
			holder.durview = (TextView) convertView.findViewById(R.id.durview);
			
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder)convertView.getTag();
		MusicItem item = m_listInfo.get(position);
		// Positions start at 0, so the first row shows "1".
		holder.indexview.setText(""+(position+1));
		holder.desview.setText(item.description);
		
		StringBuilder sb = new StringBuilder();
		// The name view is written only when the name is non-empty, and the artist is appended
		// only after a name, for example "Song-Singer"; an empty name leaves the view's existing
		// text.
		if (! TextUtils.isEmpty(item.name)) {
			sb.append(item.name);
			if (!TextUtils.isEmpty(item.artist)) {
				sb.append("-");
				sb.append(item.artist);
			}
			holder.nameview.setText(sb.toString());
		}
		m_imgWorker.loadImage("", item.thumb, holder.coverview);	

		// This is an identity check, so only the exact MusicItem object held by MusicControl is
		// marked, not an equal copy. Both branches set all three properties, so a recycled row
		// never keeps another row's playing state.
		if (MusicControl.getInstance().getPlayMusic() == item) {
			holder.playview.setVisibility(View.VISIBLE);
			holder.indexview.setVisibility(View.INVISIBLE);
			holder.desview.setTextColor(0xFFD81E06);
		} else {
			holder.playview.setVisibility(View.INVISIBLE);
			holder.indexview.setVisibility(View.VISIBLE);
			holder.desview.setTextColor(0xFF333333);
		}
		if (item.duration >0) {
			holder.durview.setVisibility(View.VISIBLE);
			// A duration of 125 gives "02" and "05", shown as "02:05"; minutes never roll into
			// hours, so 3600 shows "60:00".
			String min =String.format("%02d", item.duration / 60) ;
			String sec = String.format("%02d", item.duration % 60);
			holder.durview.setText(min +":"+sec);
		} else {
			holder.durview.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	/**
	 * Replaces the whole contents: the list is cleared, then the new items are appended.
	 */
	public void addItemTop(List<MusicItem> list){
		clearAll();
		addItemLast(list);		
	}
	public void clearAll() {
		m_listInfo.clear();
	}
	
	public void addItemLast(List<MusicItem> list){
		m_listInfo.addAll(list);
	}
	
	class ViewHolder{
		TextView indexview;
		TextView nameview;
		ImageView coverview;
		ImageView playview;
		TextView durview;
		TextView desview;
	}


}
