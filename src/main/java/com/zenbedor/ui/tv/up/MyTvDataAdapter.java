/*
 * Backs the ListView of a user's TV videos, one row per TvData in a LinkedList, with a delete
 * button in normal mode and up/down buttons in edit mode. Starting edit mode snapshots the list so
 * cancelEdit can restore the old order, while up/down reorder m_listInfo in place. Delete asks for
 * confirmation, then calls TvDataMgr.deletetvdata with the room id given through settvid, and
 * removes the row only when the call succeeds.
 */
package com.zenbedor.ui.tv.up;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbedor.base.bean.TvData;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.R;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MyTvDataAdapter extends BaseAdapter {
	private LinkedList<TvData> m_listInfo = new LinkedList<TvData>();
    /**
     * Shallow copy of m_listInfo taken when edit mode starts; it holds the same TvData objects in
     * their earlier order.
     */
    private LinkedList<TvData> m_editlistInfo;
    ImageWorker m_imgWorker;
    boolean bediting;
    /**
     * Item pending deletion, set by the delete click and read by the dialog's confirm button.
     */
    TvData deltvdata;
    int mtvid;
	public MyTvDataAdapter(Context context) {
	}
	
	public void settvid(int tvid){
		mtvid = tvid;
	}
	public boolean isEdit(){
		return bediting;
	}
	/**
	 * Entering edit mode copies the current order. Leaving it keeps whatever order m_listInfo
	 * holds now. Either way the rows are redrawn to swap the sort and delete controls.
	 */
	public void setEditMode(boolean bsort){
		bediting = bsort;
		if(bsort){
			m_editlistInfo = new LinkedList<TvData>();
			for(Iterator<TvData> iter = m_listInfo.iterator();iter.hasNext();){
				m_editlistInfo.add(iter.next());
			}
		}
		notifyDataSetChanged();
	}
	/**
	 * Swaps the snapshot back in, so every move made since setEditMode(true) is discarded.
	 */
	public void cancelEdit(){
		m_listInfo = m_editlistInfo;
		bediting = false;
		notifyDataSetChanged();
	}
	/**
	 * Returns the live list rather than a copy; MyTvFragment sends it as the new order.
	 */
	public LinkedList<TvData> getArrList(){
		return m_listInfo;
	}
	@Override
	public int getCount() {
		return m_listInfo.size();
	}

	@Override
	public Object getItem(int arg0) {
		return m_listInfo.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		View view = convertView;
		ViewHolder h;
		// Holder views are looked up once per inflated row. The sort panel and up/down buttons are
		// looked up again on every bind.
		if (view == null) {
			view = LayoutInflater.from(arg2.getContext()).inflate(R.layout.mytvdata_item, null);
			h = new ViewHolder();
			h.indexview = (TextView)view.findViewById(R.id.index);
			h.desview = (TextView)view.findViewById(R.id.desview);
			h.durview = (TextView)view.findViewById(R.id.durview);
			h.statview = (TextView)view.findViewById(R.id.statview);
			h.deleteview = view.findViewById(R.id.deleteview);
			h.deleteview.setOnClickListener(onclick);
			view.setTag(h);
		}
		final TvData item = m_listInfo.get(position);
		h = (ViewHolder)view.getTag();
		// The shown index is 1-based, so position 0 displays "1".
		h.indexview.setText(""+(position+1));
		h.desview.setText(item.des);
		if(item.dur>0){
			h.durview.setVisibility(View.VISIBLE);
			// dur is split into minutes and seconds, each padded to two digits; for example, 125
			// shows as 02:05.
			String minut = String.format("%02d", item.dur/60);
			String second = String.format("%02d",item.dur%60);
			h.durview.setText("时长 "+minut+":"+second);			
		}else{
			h.durview.setVisibility(View.INVISIBLE);
		}
		if(item.stat==3){
			h.statview.setVisibility(View.VISIBLE);
		}else{
			h.statview.setVisibility(View.INVISIBLE);
		}
		// Tagging controls with the bound item lets the shared click listener find the right row
		// after views are recycled.
		h.deleteview.setTag(item);
		View sortview = view.findViewById(R.id.sortpanel);
		View upbtn = view.findViewById(R.id.upbtn);
		upbtn.setOnClickListener(onclick);
		upbtn.setTag(item);
		View downbtn = view.findViewById(R.id.downbtn);
		downbtn.setOnClickListener(onclick);
		downbtn.setTag(item);
		if(bediting){
			sortview.setVisibility(View.VISIBLE);
			h.deleteview.setVisibility(View.INVISIBLE);
		}else{
			sortview.setVisibility(View.INVISIBLE);
			h.deleteview.setVisibility(View.VISIBLE);
		}
		return view;
	}
	class ViewHolder{
		TextView indexview;
		TextView desview;
		TextView durview;
		TextView statview;
		View deleteview;
	}
	/**
	 * Replaces the contents by clearing, then appending. Neither call notifies the list view, so
	 * the caller must.
	 */
	public void addItemTop(List<TvData> datainfo) {
	    clearAll();
	    addItemLast(datainfo);
	}
	public void clearAll() {
	    m_listInfo.clear();
	}
	public void addItemLast(List<TvData> datainfo) {
	    m_listInfo.addAll(datainfo);
	}
    View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.deleteview){
				TvData item = (TvData) v.getTag();
				deltvdata = item;
				new AlertDialog.Builder(v.getContext())
				 .setMessage("要删除视频\""+item.des+"\"?")
				 .setPositiveButton("确定", mLsn1)
				 .setNegativeButton("取消", null)
				 .show();
			}else if(v.getId() == R.id.upbtn){
				TvData item = (TvData) v.getTag();
				// indexOf finds the item by TvData.equals. At p=0 the item is already first and
				// nothing moves; at p=3 it is removed and reinserted at 2.
				int p = m_listInfo.indexOf(item);
				if(p>0){
					m_listInfo.remove(item);
					m_listInfo.add(p-1, item);
					notifyDataSetChanged();
				}
			}else if(v.getId() == R.id.downbtn){
				TvData item = (TvData) v.getTag();
				int p = m_listInfo.indexOf(item);
				// The last item, where p equals size-1, cannot move down.
				if(p<m_listInfo.size()-1){
					m_listInfo.remove(item);
					m_listInfo.add(p+1, item);
					notifyDataSetChanged();
				}
			}
		}
	};
    DialogInterface.OnClickListener mLsn1 = new  DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(deltvdata!=null){
				TvDataMgr.getInstance().deletetvdata(mtvid,deltvdata.id, new ResultDelegate() {
					@Override
					public void onResult(boolean bsucc) {
						// On failure the row stays and no message is shown.
						if(bsucc){
							BaseToast.show("删除成功");
							m_listInfo.remove(deltvdata);
							notifyDataSetChanged();
						}
					}
				});
			}
		}		
    };
}
