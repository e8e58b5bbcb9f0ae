/*
 * Backs a ranked list of VIP users, filling each row with its 1-based rank, name, avatar and VIP
 * expiry. Rows come from an in-memory list that addItemLast appends to and addItemTop replaces.
 * All avatars load through one ImageWorker that shows a default image while loading. The top three
 * ranks get larger avatars and their own badge colors. None of the list methods notify the view,
 * so callers must call notifyDataSetChanged after changing the data.
 */
package com.zenbedor.ui.social;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.R;

import java.util.LinkedList;
import java.util.List;

public class UserVipListAdapter extends BaseAdapter{
	public static String Tag = "SearchListAdapter";
	private LinkedList<UserItem> m_listInfo = new LinkedList<UserItem>();
	ImageWorker m_imgWorker;

	public UserVipListAdapter(Context context) {
		// One worker serves every row, so its loading placeholder applies to all avatars.
		m_imgWorker = new ImageWorker(context, 200, 200);
		m_imgWorker.setLoadingImage(R.drawable.userdefault);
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A recycled row is reused, so every field below must be set again or it keeps the
		// previous row's values.
		View rowView = convertView; 
		if (null == rowView)
		{
			rowView = View.inflate(parent.getContext(), R.layout.vipuser_item, null);
		}	

		// A position past the end of the list returns the row untouched rather than throwing.
		if((m_listInfo.size() <=position))
			return rowView;	
		
		UserItem item = m_listInfo.get(position);
		
		TextView txtindex = (TextView)rowView.findViewById(R.id.user_index);
		// Rank is position plus one, so position 0 shows as 1.
		txtindex.setText((position + 1) + "");
		TextView txtName = (TextView)rowView.findViewById(R.id.user_name);
		txtName.setText(item.name);
		
		ImageView imageView = (ImageView)rowView.findViewById(R.id.user_header);
		  RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView
			        .getLayoutParams();
			    // Each branch sets both size and color, because recycled rows keep the last
			    // params. For example, a row first drawn at position 0 (55dp) and reused at
			    // position 5 is set back to 45dp.
			    if (position == 0) {
			      lp.width = ScreenUtility.dip2px(55);
			      lp.height = ScreenUtility.dip2px(55);
			      txtindex.setBackgroundColor(0xFFFC5853);
			    } else if (position == 1) {
			      lp.width = ScreenUtility.dip2px(52);
			      lp.height = ScreenUtility.dip2px(52);
			      txtindex.setBackgroundColor(0xFFFC8736);
			    } else if (position == 2) {
			      lp.width = ScreenUtility.dip2px(50);
			      lp.height = ScreenUtility.dip2px(50);
			      txtindex.setBackgroundColor(0xFFFDBE3C);
			    } else {
			      lp.width = ScreenUtility.dip2px(45);
			      lp.height =  ScreenUtility.dip2px(45);
			      txtindex.setBackgroundColor(0xFFC2C2C2);
			    }
		// Reassigning the params makes the size change take effect.
		imageView.setLayoutParams(lp);
		
		m_imgWorker.loadImage("", item.upic, imageView);
		
		TextView vipstatus = (TextView)rowView.findViewById(R.id.vipdeadline);
		vipstatus.setText("到期时间:"+item.vipdeadline);
		return rowView;
	}
	
	public void addItemLast(List<UserItem> data) {
		m_listInfo.addAll(data);
	}
	
	/**
	 * This replaces the whole list rather than inserting at the front.
	 */
	public void addItemTop(List<UserItem> data) {
		m_listInfo.clear();
		m_listInfo.addAll(data);	
	}
	public void clearAll(){	
		m_listInfo.clear();
	}
}
