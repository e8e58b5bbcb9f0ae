/*
 * Shows short comics in a three-column grid from one PicItem list. When short-comic feed ads are
 * enabled, the list is passed to LocalADMgr after each append, and items whose feedad is set are
 * drawn as ads. Ordinary rows show tags, a child count, the thumbnail and a like count; ad rows
 * hide those and fill the ad panel instead. clickListener opens a user's picture page from the
 * face view or sends a like. postLike receives this adapter as its LikeRefreshDelegate, so the
 * manager can call refresh() to redraw the grid.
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

import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.cp.PicLikeMgr;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.setting.MyPicFragment;
import com.zenbedor.yourking.R;

import java.util.LinkedList;
import java.util.List;

public class StaggeredShortComicAdapter extends BaseAdapter implements PicLikeMgr.LikeRefreshDelegate{

	private LinkedList<PicItem> m_listInfo = new LinkedList<PicItem>();
	ImageWorker m_imgWorker;

	private int NumInRow = 3;
	static final int COMIC_INTER = 5;
	static final double COMIC_WH_RADIO = 0.7;

	public StaggeredShortComicAdapter(Context context) {
		super();
		m_imgWorker = new ImageWorker(context, 200, 200);
		m_imgWorker.mTopBitmap = true;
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

	/**
	 * With short-comic feed ads off, pos is returned unchanged; otherwise LocalADMgr maps it over
	 * the current list.
	 */
	public int getRealPos(int pos) {
		if(LocalADMgr.getInstance().showShortcomicFeedAd()) {
			return LocalADMgr.getInstance().getRealPos(m_listInfo, pos);
		}
		return pos;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
		ImageView imageView;
		TextView channelname;
		ImageView userImage;
		TextView userName;
		// 用户简介
		TextView userContent;
		TextView likeView;
		TextView uploadTime;
		TextView childView;
		
		View adview;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.userface) {
				PicItem item =(PicItem) v.getTag();
				FragmentControl.getInstance().showMainFrag(
						MyPicFragment.newInstance(item.userid+"", item.username),"MyPicFragment");
			} else  if(v.getId()==R.id.likeview) {
				PicItem item =(PicItem) v.getTag();
				// A like on one's own picture, or on a picture PicLikeMgr already reports as
				// liked, only shows a toast; any other is posted.
				if(ModMgr.getUserMgr().getUserID()==item.userid) {
					BaseToast.show("自己不能给自己送花哦");
					
				}else {
					if(!PicLikeMgr.getInst().isPicLiked(item.id)) {
						PicLikeMgr.getInst().postLike(item, StaggeredShortComicAdapter.this);
					}else {
						BaseToast.show("您已送过花了");
					}
				
					
				}
			}
	
		}
	};

	public void selectpage(PicItem item) {

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hold;
		PicItem picitem = m_listInfo.get(position);

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.shortcomic_item, null);
			hold = new ViewHolder();
			hold.imageView = (ImageView) convertView.findViewById(R.id.picview);
			hold.channelname = (TextView) convertView
					.findViewById(R.id.channelname);
			hold.userContent = (TextView) convertView
					.findViewById(R.id.contentview);

			hold.likeView = (TextView) convertView.findViewById(R.id.likeview);

			hold.childView = (TextView) convertView.findViewById(R.id.list_tag);
			hold.adview = convertView.findViewById(R.id.adpanel);

			// Four gaps of COMIC_INTER dp across three columns; e.g. width 1080 with dip2px(5)
			// returning 15 gives (1080 - 60) / 3 = 340, and height 340 / 0.7 cast to 485.
			int itemWidthS = (int) ((DeviceInfo.WIDTH - (NumInRow + 1)
					* ScreenUtility.dip2px(COMIC_INTER)) / NumInRow);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(itemWidthS,
					(int) ((itemWidthS / COMIC_WH_RADIO)));

			hold.imageView.setLayoutParams(lp);

			// The ad panel shares the image's params so both take up the same area.
			hold.adview.setLayoutParams(lp);
			convertView.setTag(hold);

		} else {
			hold = (ViewHolder) convertView.getTag();
		}
		// Each branch sets visibility, text color and tags of the shared views, as a recycled view
		// may have shown the other kind of item last.
		if (picitem.feedad == null) {
			if(picitem.tags==null) {
				hold.channelname.setVisibility(View.INVISIBLE);
			}else {
				hold.channelname.setVisibility(View.VISIBLE);
				hold.channelname.setText(picitem.tags);
			}
			hold.channelname.setTextColor(convertView.getResources().getColor(
					R.color.comiclibtext2));
			// Shows childnum + 1, e.g. childnum 2 shows "3"; zero hides the tag.
			if (picitem.childnum != 0) {
				hold.childView.setVisibility(View.VISIBLE);
				hold.childView.setText(""+(picitem.childnum+1));
			} else {
				hold.childView.setVisibility(View.GONE);
			}
			
			m_imgWorker.loadImage("", picitem.thumb, hold.imageView);
			

			hold.imageView.setTag(picitem.thumb);
			// The like view carries its PicItem so clickListener can read it.
			hold.likeView.setTag(picitem);
			hold.likeView.setText(" " + picitem.prefer);

			hold.likeView.setVisibility(View.VISIBLE);
			hold.imageView.setVisibility(View.VISIBLE);
			hold.adview.setVisibility(View.INVISIBLE);
		} else {

			FeedAD ad = (FeedAD) picitem.feedad;
			hold.channelname.setVisibility(View.VISIBLE);
			hold.channelname.setText(ad.getTitle());
			hold.likeView.setVisibility(View.INVISIBLE);
			hold.adview.setVisibility(View.VISIBLE);
			hold.childView.setVisibility(View.INVISIBLE);
			hold.imageView.setVisibility(View.INVISIBLE);
			hold.channelname.setTextColor(convertView.getResources().getColor(
					R.color.default_text_color));

			ImageView adimage = (ImageView) hold.adview
					.findViewById(R.id.adimg);
			TextView addesview = (TextView) hold.adview
					.findViewById(R.id.addes);
			// onShow runs on every bind of an ad row.
			ad.onShow(convertView);

			String url = ad.getImgUrl();
			// An ad with an empty image URL falls back to its icon URL.
			if(TextUtils.isEmpty(url)) {
				url = ad.getIconUrl();
			}
			m_imgWorker.loadImage("", url, adimage);
			adimage.setTag(url);

			hold.imageView.setTag(ad.getImgUrl());
		}

		return convertView;
	}

	public void addItemLast(List<PicItem> datas) {
		m_listInfo.addAll(datas);
		// Runs over the whole list after each append, with the interval from getPicFeedAdInter.
		if(LocalADMgr.getInstance().showShortcomicFeedAd()) {
			LocalADMgr.getInstance().addAdToShortcomicList(m_listInfo, PicItem.class, LocalADMgr.getInstance().getPicFeedAdInter());
		}
	}

	/**
	 * 刷新时，添加到头部
	 * 
	 * @param datas
	 */
	public void addItemTop(List<PicItem> datas) {
		clearAll();
		addItemLast(datas);
	}

	public void clearAll() {
		m_listInfo.clear();
	}

	/**
	 * Called back by PicLikeMgr after postLike; redraws all rows.
	 */
	@Override
	public void refresh() {
		notifyDataSetChanged();
	}

}
