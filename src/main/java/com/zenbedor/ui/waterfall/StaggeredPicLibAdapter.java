/*
 * Shows a three-column grid of PicItems, some of which carry a feed ad in feedad. Ordinary items
 * get a channel label and their thumbnail through ImageWorker. Ad items are cast to
 * NativeResponse, show its title and image with the ad indicator, and record an impression for the
 * bound view. The list changes only through addItemLast, addItemTop and clearAll, none of which
 * notify.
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

import com.baidu.mobads.sdk.api.NativeResponse;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.yourking.R;

import java.util.LinkedList;
import java.util.List;

	public class StaggeredPicLibAdapter extends BaseAdapter {


		private LinkedList<PicItem> m_listInfo = new LinkedList<PicItem>();
		ImageWorker m_imgWorker;
		private int NumInRow = 3;
		static final int COMIC_INTER = 1;
		static final double COMIC_WH_RADIO = 0.7;
		public StaggeredPicLibAdapter(Context context) {
			super();
			m_imgWorker = new ImageWorker(context, 200, 200);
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

		class ViewHolder {
			ImageView imageView;
			TextView channelname;
			View adIndicator;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder hold;
			PicItem picitem = m_listInfo.get(position);
	
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				convertView = inflater.inflate(R.layout.pic_list_item, null);
				hold = new ViewHolder();
				hold.imageView = (ImageView) convertView.findViewById(R.id.picview);
				hold.channelname = (TextView) convertView.findViewById(R.id.channelname);
	
				convertView.setTag(hold);
	
				// Three columns with four gaps of COMIC_INTER dp; e.g. width 1080 with dip2px(1)
				// returning 3 gives 356 wide and 356 / 0.7 cast to 508 high. Done only on
				// inflation, since recycled views keep these params.
				int itemWidthS = (int) ((DeviceInfo.WIDTH - (NumInRow + 1) * ScreenUtility.dip2px(COMIC_INTER)) / NumInRow);
	
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(itemWidthS,
						(int) ((itemWidthS / COMIC_WH_RADIO)));
	
				hold.imageView.setLayoutParams(lp);
				hold.adIndicator = convertView.findViewById(R.id.ad_indicator);
			} else {
				hold = (ViewHolder) convertView.getTag();
			}
			
			// Both branches set the label and indicator, since a recycled view may last have shown
			// the other kind of item.
			if(picitem.feedad==null) {
				// A null channelname hides the label, "其他" is shown as "#未知", and any other name
				// gets a "#" prefix.
				if(picitem.channelname==null) {
					hold.channelname.setVisibility(View.INVISIBLE);
				}else if(picitem.channelname.equals("其他")) {
					hold.channelname.setVisibility(View.VISIBLE);
					hold.channelname.setText("#未知");
				}else {
					hold.channelname.setVisibility(View.VISIBLE);
					hold.channelname.setText("#" + picitem.channelname);
				}
				
				hold.adIndicator.setVisibility(View.GONE);
				m_imgWorker.loadImage("", picitem.thumb, hold.imageView);
			}else {
				NativeResponse ad = (NativeResponse)picitem.feedad;
				hold.channelname.setVisibility(View.VISIBLE);
				hold.channelname.setText(ad.getTitle());
				hold.adIndicator.setVisibility(View.VISIBLE);

				m_imgWorker.loadImage(null, ad.getImageUrl(), hold.imageView);
				// Runs on each bind of an ad row, including rebinding after scrolling back.
				ad.recordImpression(convertView);
			}
	
	
			return convertView;
		}
	
		public void addItemLast(List<PicItem> datas) {
			
			m_listInfo.addAll(datas);
		}
	
		/**
		 * 刷新时，添加到头部
		 * 
		 * @param datas
		 */
		public void addItemTop(List<PicItem> datas) {
			// Despite the name, replaces the whole list with datas.
			clearAll();
			addItemLast(datas);
		}
	
		public void clearAll() {
			m_listInfo.clear();
		}
	}
