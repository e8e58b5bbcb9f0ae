/*
 * Adapter for a two-column card list of TvItem entries, each showing a title, description,
 * optional rank badge and a cover loaded by ImageWorker. addItemTop replaces the data and
 * addItemLast appends to it. Neither calls notifyDataSetChanged, so the caller refreshes the view
 * after changing data. Each cover is sized from the device width so that two cards fit in a row.
 */
package com.zenbedor.ui.tv;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.TvItem;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.R;

import java.util.LinkedList;
import java.util.List;

public class StaggeredTVAdapter extends BaseAdapter {
	
	/**
	 * Column count used in the cover width formula.
	 */
	private int NumInRow = 2;
	
	private LinkedList<TvItem> m_listInfo;
	 ImageWorker m_imgWorker;
	/**
	 * Starts at the device width; setParentWidth ignores values of 0 or below.
	 */
	public int pwidth = DeviceInfo.WIDTH;
	public void setParentWidth(int nw){
		if(nw > 0){
			pwidth = nw;
		}
	}
	public StaggeredTVAdapter(Context ctx) {
		m_listInfo = new LinkedList<TvItem>();
		m_imgWorker = new ImageWorker(ctx, 200, 200);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
	}
	
	public int getRealPos(int pos) {
        return pos;
    }

	//图片和宽度的比例
	static final double COMIC_WH_RADIO = 0.60;
	//两张图片的间隔
	static final int COMIC_INTER = 4;

	//图片和宽度的比例
	final double whradio = 1.32;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 在给我们定制的视图上显示需要的内容
		
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.tvlib_item, null);
			ViewHolder holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.cover);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.desView = (TextView) convertView.findViewById(R.id.des);
			convertView.setTag(holder); //绑定ViewHolder对象
		}
		
		// The holder is either the one just created or the one stored on a recycled row.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		
		TvItem item = m_listInfo.get(position);

		holder.titleView.setText(item.title);
		holder.desView.setText(item.des);
		//total panel浏览
		View totalpanel = convertView.findViewById(R.id.totalpanel);
		if(item.rank > 0){
			totalpanel.setVisibility(View.VISIBLE);
			{
				TextView totalview = (TextView)totalpanel.findViewById(R.id.totalview);
				String strshow = item.rank+"";
				// Ranks above 10000 are shown in units of 10000 with integer division, so 25000
				// shows "2w"; exactly 10000 still shows "10000".
				if(item.rank > 10000)
					strshow =  (item.rank/10000)+"w";
				
				totalview.setText(strshow);
			}
		}else{
			totalpanel.setVisibility(View.INVISIBLE);
		}
		
		// Resetting to the placeholder first stops a recycled row from showing the previous item's
		// cover. An empty thumb keeps the placeholder.
		holder.imageView.setImageResource(R.drawable.listdefault);
		
		if (!TextUtils.isEmpty(item.thumb)) {
			m_imgWorker.loadImage("", item.thumb, holder.imageView);
		}

		//图片尺寸
		int imgwidth = (DeviceInfo.WIDTH - (NumInRow + 1)* ScreenUtility.dip2px(4))/NumInRow;
		int imgheight = (int) (imgwidth * COMIC_WH_RADIO);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imgwidth, imgheight);
		holder.imageView.setLayoutParams(layoutParams);
		
		return convertView;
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
	//在列表最后添加
	public void addItemLast(List<TvItem> datas) {
		m_listInfo.addAll(datas);
	}

	//清空列表后添加
	public void addItemTop(List<TvItem> datas) {
		clearAll();
		addItemLast(datas);
	}

	public void clearAll() {
		m_listInfo.clear();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	class ViewHolder {
		TextView titleView;
		TextView desView;
		ImageView imageView;
		ImageView userImage;
	}

}
