/*
 * Adapter for a list of TvData episodes, each row showing its 1-based position and description.
 * The row whose id matches the value from setcurrentid shows a play icon instead of its number.
 * setEditMode(true) snapshots the list, and cancelEdit puts the snapshot back as the live list.
 * getArrList returns the live list itself, so callers can change it while editing.
 */
package com.zenbedor.ui.tv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.TvData;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.R;

import java.util.LinkedList;
import java.util.List;

public class StaggeredTVVideoAdapter extends BaseAdapter {
	
	private LinkedList<TvData> m_listInfo;
	private LinkedList<TvData> m_editlistInfo;
	boolean bediting;
	
	 ImageWorker m_imgWorker;
	
	public StaggeredTVVideoAdapter(Context ctx) {
		m_listInfo = new LinkedList<TvData>();
	}
	/**
	 * Holds 0 until setcurrentid is called.
	 */
	int mtvvideoid;
	public void	setcurrentid(int id){
		mtvvideoid = id;
	}
	
	public boolean isEdit(){
		return bediting;
	}
	
	public void setEditMode(boolean b) {
		bediting = b;
		if(b){
			// The new list holds the same TvData objects, so cancelEdit undoes adds, removes and
			// reorders but not changes made to the items themselves.
			m_editlistInfo = new LinkedList<TvData>();
			for(TvData aa:m_listInfo){
				m_editlistInfo.add(aa);
			}
		}
		this.notifyDataSetChanged();
	}
	public void cancelEdit() {
		// Swaps in the snapshot list itself, so it relies on setEditMode(true) having created
		// m_editlistInfo.
		m_listInfo = m_editlistInfo;
		bediting = false;
		this.notifyDataSetChanged();
	}
	public LinkedList<TvData> getArrList() {
		return m_listInfo;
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
		// 在给我们定制的视图上显示需要的内容
		
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.tvvideo_item, null);
			ViewHolder holder = new ViewHolder();
			holder.indexview = (TextView) convertView.findViewById(R.id.index);
			holder.desview = (TextView) convertView.findViewById(R.id.desview);
			holder.playview = (ImageView) convertView.findViewById(R.id.playtip);
			convertView.setTag(holder); //绑定ViewHolder对象
		}
		
		TvData data = m_listInfo.get(position);
		
		
		ViewHolder holders = (ViewHolder) convertView.getTag();
		
		// Position 0 shows "1".
		holders.indexview.setText((position+1)+"");
		holders.desview.setText(data.des);
		if(data.id == mtvvideoid){
			holders.indexview.setVisibility(View.INVISIBLE);
			holders.playview.setVisibility(View.VISIBLE);
		}else{
			holders.indexview.setVisibility(View.VISIBLE);
			holders.playview.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}
	

	//清空列表后添加
	public void addItemTop(List<TvData> datas) {
		clearAll();
		addItemLast(datas);
	}

	public void clearAll() {
		m_listInfo.clear();
	}
	
	//在列表最后添加
	public void addItemLast(List<TvData> datas) {
		m_listInfo.addAll(datas);
	}

	class ViewHolder {
		TextView indexview;
		TextView desview;
		ImageView playview;
	}
}
