/*
 * Binds a three-column grid of comic covers in which some entries are Baidu native feed ads.
 * getView fills a comic row from its ComicInfoBase fields, or, when feedad is set, from the ad's
 * title, description and image, and records an impression. Both branches reset every optional
 * view's visibility, because rows are reused across both kinds. setComicList and the add and clear
 * methods change the list without a refresh, while removeComic refreshes on its own.
 */
package com.zenbedor.ui.waterfall;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.NativeResponse;
import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.mod.list.ComicList;
import com.zenbedor.yourking.R;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class StaggeredComicLibAdapter extends BaseAdapter {

	private int NumInRow = 3;
	private LinkedList<ComicInfoBase> m_listInfo;
	ImageWorker m_imgWorker;

	public StaggeredComicLibAdapter(Context context) {
		m_listInfo = new LinkedList<ComicInfoBase>();
		m_imgWorker = new ImageWorker(context, 200, 200);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
	}
	static final double COMIC_WH_RADIO = 0.85;
	static final int COMIC_INTER = 10;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ComicInfoBase bf = m_listInfo.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.comic_list_item, null);

			ViewHolder holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.lib_comic_pic);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.lib_comic_name);
			holder.newtag = (ImageView) convertView
					.findViewById(R.id.lib_comic_finish);
			holder.recentView = (TextView) convertView
					.findViewById(R.id.recentpart);
			holder.artistView = (TextView) convertView
					.findViewById(R.id.lib_comic_artist);
			
			convertView.setTag(holder);
			// Cover width is the screen width minus four 10dp gaps, split over three columns, and
			// the height is the width divided by 0.85. If WIDTH is 1080 and dip2px(10) is 30:
			// (1080 - 120)/3 = 320 wide and 320/0.85 = 376 high.
			int realWidthWithInterval = DeviceInfo.WIDTH
					- (NumInRow + 1) * ScreenUtility.dip2px(COMIC_INTER);
			int eachViewWidth = realWidthWithInterval / NumInRow;
			RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(eachViewWidth,
					(int) (eachViewWidth / COMIC_WH_RADIO));
			holder.imageView.setLayoutParams(ll);
			holder.adIndicator = convertView
					.findViewById(R.id.ad_indicator);
			holder.updateView = convertView
					.findViewById(R.id.update_tag);
			holder.scoreView = (TextView)convertView
					.findViewById(R.id.score);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		if(bf.feedad == null)
		{
		if (TextUtils.isEmpty(bf.recentPart)) {
			holder.recentView.setVisibility(View.GONE);
		} else {
			holder.recentView.setText(bf.recentPart);
			holder.recentView.setVisibility(View.VISIBLE);
		}
		// Scores of 1 or less are hidden. Higher scores are shown with one decimal, e.g. 8.76
		// shows as "8.8" and 7 as "7.0".
		if (bf.score > 1) {
			holder.scoreView.setVisibility(View.VISIBLE);
			DecimalFormat df = new DecimalFormat("##0.0");
			String score = df.format(bf.score);
			holder.scoreView.setText(score);
		} else {
			holder.scoreView.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(bf.name)) {
			holder.contentView.setVisibility(View.GONE);
		} else {
			holder.contentView.setText(bf.name);
			holder.contentView.setVisibility(View.VISIBLE);
		}

		if (TextUtils.isEmpty(bf.cartoonist)) {
			// An empty artist is replaced by "未知" in the item itself, not only in the view.
			bf.cartoonist = "未知";
		}
		holder.artistView.setText(bf.cartoonist);
		if (bf.bEnd) {
			holder.newtag.setVisibility(View.VISIBLE);
		} else {
			holder.newtag.setVisibility(View.INVISIBLE);
		}
		
		if(bf.bUpdate)
		{
			holder.updateView.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.updateView.setVisibility(View.INVISIBLE);
		}
			// A reused row may have shown an ad before, so the ad indicator is hidden for comic
			// rows.
			holder.adIndicator.setVisibility(View.GONE);
		m_imgWorker.loadImage(bf.thumbImagePath, bf.thumbnailImg, holder.imageView);
		}
		else
		{
			// feedad is expected to be a Baidu NativeResponse; any other type would fail this
			// cast.
			NativeResponse ad = (NativeResponse)bf.feedad; 
			holder.recentView.setVisibility(View.GONE);
			holder.scoreView.setVisibility(View.GONE);
			holder.contentView.setVisibility(View.VISIBLE);
			holder.contentView.setText(ad.getTitle());
			holder.artistView.setVisibility(View.VISIBLE);
			holder.artistView.setText(ad.getDesc());
			holder.newtag.setVisibility(View.INVISIBLE);
			holder.updateView.setVisibility(View.INVISIBLE);
			m_imgWorker.loadImage(null,ad.getImageUrl(), holder.imageView);
			
			holder.adIndicator.setVisibility(View.VISIBLE);
			// An impression is recorded on every bind of the ad row, including each time it
			// scrolls back into view.
			ad.recordImpression(convertView);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		TextView contentView;
		TextView recentView;
		TextView artistView;
		ImageView newtag;
		TextView scoreView;
		View updateView;
		View adIndicator;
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

	public void addItemLast(List<ComicInfoBase> list) {
		m_listInfo.addAll(list);
	}

	public void addItemTop(List<ComicInfoBase> list) {
		clearAll();
		addItemLast(list);
	}

	public void clearAll() {
		m_listInfo.clear();
	}

	/**
	 * Copies the comics into this adapter's own list in iteration order, replacing the old
	 * contents, and does not refresh the view.
	 */
	public void setComicList(ComicList cl) {
		m_listInfo.clear();
		Iterator<ComicInfoBase> iter = cl.iterator();
		while (iter.hasNext()) {
			ComicInfoBase f = (ComicInfoBase) iter.next();
			m_listInfo.add(f);
		}
	}


	public void removeComic(ComicInfoBase ci)
	{
		for(ComicInfoBase c : m_listInfo)
		{
			// Items are matched by rid, so another instance of the same comic is still found.
			if(c.rid == ci.rid)
			{
				m_listInfo.remove(c);
				this.notifyDataSetChanged();
				// Returning right after the removal stops the for-each loop before its iterator
				// can throw ConcurrentModificationException, and only the first match is removed.
				return;
			}
		}
	}
}
