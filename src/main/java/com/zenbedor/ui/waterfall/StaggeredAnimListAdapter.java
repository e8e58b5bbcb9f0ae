/*
 * Binds a two-column staggered list of anime series cards whose first row is always a fixed "add
 * new" entry, so every later position maps to m_listInfo at position-1. Each row is one of four
 * view types: a plain series card, one of two kinds of feed ad, or the add-new row.
 * getItemViewType picks the type, and getView inflates or reuses a row for it. Series cards are
 * sized from pwidth and the item's thumbnail size, while ad rows are sized from LocalADMgr's ad
 * image ratio and the screen width. Clicks on the avatar and follow views go through the shared
 * listener l.
 */
package com.zenbedor.ui.waterfall;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.AnimListItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.JuHeFeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.user.AdminMgr;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.video.AnimLikeMgr;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.R;

import java.util.LinkedList;
import java.util.List;

/**
 * ImageWorker loads each thumbnail asynchronously and shows the loading drawable until the image
 * arrives.
 */
public class StaggeredAnimListAdapter extends BaseAdapter {

	private LinkedList<AnimListItem> m_listInfo;
	ImageWorker m_imgWorker;
	static final double COMIC_WH_RADIO = 0.85;
	static final int COMIC_INTER = 4;
	private int NumInRow = 2;
	Activity mContext;
	public StaggeredAnimListAdapter(Activity activity) {
		mContext =activity;
		m_listInfo = new LinkedList<AnimListItem>();
		m_imgWorker = new ImageWorker(activity, 200, 200);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
	}

	/**
	 * Width used to size the series cards; it starts as the screen width until setParentWidth
	 * supplies a measured one.
	 */
	public int pwidth = DeviceInfo.WIDTH;
	public void setParentWidth(int pwidth){
		// Zero or negative widths are ignored, so the last good width (or the screen width) stays
		// in use.
		if(pwidth > 0){
			this.pwidth = pwidth;
		}
	}
	/**
	 * The four type constants run from 0 to 3, which is why getViewTypeCount returns 4; ListView
	 * expects every type to be below that count.
	 */
	private static final int TYPE_DATA = 0;
	private static final int TYPE_AD_GDT = 1;
	private static final int TYPE_AD_JH = 2;
	private static final int TYPE_ADD_NEW = 3;
	@Override
	public int getViewTypeCount() {
		return 4;
	}
	@Override
	public int getItemViewType(int position) {
		// Position 0 is the add-new row, so every data lookup below subtracts one.
		if(position ==0)
		{
			return TYPE_ADD_NEW;
		}
		AnimListItem bf = (AnimListItem) m_listInfo.get(position-1);
		if (bf.feedad == null) {
			return TYPE_DATA;
		} else {
			// An ad whose getADType() is 1 gets the separate userpic_ad layout; any other ad type
			// reuses the series card layout.
			if (((FeedAD) bf.feedad).getADType() == 1) {
				return TYPE_AD_GDT;
			}else{
				return TYPE_AD_JH;
			}
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The first row is the fixed "add new" entry
		if(position ==0)
		{
			View sview = null;
			if (convertView == null) {
				sview = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.addnewanims, null);
			}
			else
			{
				sview = convertView;
			}
			
			 return sview;
		}
		// convertView arrives only from a row of this same type, so the holder read from its tag
		// always matches the layout inflated for that type.
		int type = getItemViewType(position);
		AnimListItem bf = m_listInfo.get(position - 1);

		View view = null;
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			// Series cards and the second ad type share animlist_list_item and a filled holder;
			// the first ad type's holder stays empty because renderAd looks its views up by id.
			if (type == TYPE_DATA || type == TYPE_AD_JH) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.animlist_list_item, null);

				holder.imageView = (ImageView) convertView
						.findViewById(R.id.picview);
				holder.channelname = (TextView) convertView
						.findViewById(R.id.channelname);

				holder.userImage = (ImageView) convertView
						.findViewById(R.id.userface);
				holder.userName = (TextView) convertView
						.findViewById(R.id.username);

				holder.userContent = (TextView) convertView
						.findViewById(R.id.contentview);

				holder.uploadTime = (TextView) convertView
						.findViewById(R.id.uploadtime);
				holder.likeView = (TextView) convertView
						.findViewById(R.id.likeview);
				holder.commentView = (TextView) convertView
						.findViewById(R.id.followview);
				// Both click views share listener l, which reads its item from the view tag set
				// further down.
				holder.commentView.setOnClickListener(l);
				holder.userImage.setOnClickListener(l);

				holder.adview = convertView.findViewById(R.id.ad_indicator);
				view = convertView;
				view.setTag(holder);
			} else {
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.userpic_ad, null);
				view.setTag(holder);
			}
			convertView = view;
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (type == TYPE_AD_GDT) {
			renderAd((FeedAD) bf.feedad, (ViewGroup) convertView);
		} else if(type == TYPE_AD_JH) {
			FeedAD ad = (FeedAD)bf.feedad;
			ViewGroup rootPanel = (ViewGroup)convertView.findViewById(R.id.rootpanel); 

			// This branch returns the view from bindview instead of convertView, and renderJuheAd
			// puts the holder on that view's tag so it can be reused.
			return renderJuheAd(ad, (ViewGroup) convertView ,rootPanel,holder);
			
		}
		else
		{
			ViewGroup rootPanel = (ViewGroup)convertView.findViewById(R.id.rootpanel); 
			// Rows are recycled, so visibility is set back explicitly in case a different row type
			// hid these views.
			rootPanel.setVisibility(View.VISIBLE);
			holder.channelname.setVisibility(View.VISIBLE);
			holder.channelname.setText("共"+bf.listnum+"集");
			
			
			holder.userName.setText(bf.uname);
			// Admin type 2 sees the item id in front of the name and title, e.g. id 57 gives
			// "57_name".
			if(ModMgr.getUserMgr().getAdminType() == 2)
			{
				holder.userName.setText(bf.id +"_"+bf.uname);
			}
			if (TextUtils.isEmpty(bf.title)) {
				holder.userContent.setVisibility(View.GONE);
			} else {
				holder.userContent.setText(bf.title);
				holder.userContent.setVisibility(View.VISIBLE);
				if(ModMgr.getUserMgr().getAdminType() == 2)
				{
					holder.userContent.setText(bf.id+"_"+bf.title);
				}
			}

			m_imgWorker.loadImage("", bf.thumb, holder.imageView);

			// The series item goes on the avatar and follow views so listener l can read it back
			// on click.
			holder.imageView.setTag(bf.thumb);
			holder.userImage.setTag(bf);
			holder.userImage.setClickable(true);
			holder.commentView.setTag(bf);
			// The follow label shows whether AnimLikeMgr already holds this series; a click in l
			// flips it and redraws the list.
			if(AnimLikeMgr.getInst().isAnimArrLiked(bf))
			{
				
				holder.commentView.setText("已追番");
			}
			else
			{
				
				holder.commentView.setText("追番");
			}
			if (bf.prefer > 0) {
				holder.likeView.setText("" + bf.prefer);
				holder.likeView.setVisibility(View.VISIBLE);
			} else {
				holder.likeView.setVisibility(View.INVISIBLE);
			}
			int parentWidth = convertView.getWidth();


			// Card width is the usable width split evenly between the columns, with a 4dp gap on
			// each side and between. If pwidth is 1080 and dip2px(4) is 12: 1080 - 3*12 = 1044,
			// 1044/2 = 522 per card, and the default height is 522*1.5 = 783.
			int realWidthWithInterval = pwidth-(NumInRow+1)*ScreenUtility.dip2px(4);

			int eachViewWidth = realWidthWithInterval/(NumInRow);
			int H = (int) (eachViewWidth*1.5);
			// A missing thumbnail height is filled with half of pwidth and written back into the
			// item, so later binds reuse it.
			if(bf.th == 0)
			{
				bf.th = (int)(pwidth/2);
			}
				if(bf.tw !=0 && bf.th !=0)
				{
					
					// The height follows the thumbnail's aspect ratio but never goes above 1.5
					// times the width. With tw=400 and th=300: 300*522/400 = 391, so H = 391.
					H = Math.min(H, bf.th*eachViewWidth/bf.tw);
				}
				
			
			RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(eachViewWidth, H);
			holder.imageView.setLayoutParams(ll);
			
		}

		return convertView;
	}

	/**
	 * One listener serves the avatar, delete and follow views and tells them apart by view id.
	 */
	View.OnClickListener l = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.userface) {
				AnimListItem fin = (AnimListItem) v.getTag();
				UserItem item = new UserItem();
				item.id = fin.uid;
				item.name = fin.uname;
				// The user page is built from only the item's uid and uname.
				SocialMgr.getInstance().showUserActivity(item, 1);
			}
			else if(v.getId() == R.id.deleteview)
			{
				VideoItem fin = (VideoItem) v.getTag();
				// Admin type 2 deletes right away; other users must confirm in a dialog first.
				if(ModMgr.getUserMgr().getAdminType() ==2)
				{
					AdminMgr.getInstance().deleteAnim(fin, v.getContext());
				}
				
				else
				{
					// The item is kept in delAnim so that mLsn4 can delete it after the dialog is
					// confirmed.
					delAnim = fin;
					AlertDialog ad = new AlertDialog.Builder(v.getContext())
					.setTitle("删除视频").setMessage("您确定要删除自己上传的视频？")
					.setPositiveButton("删除", mLsn4)
					.setNegativeButton("算了", null).show();
					ad.setCancelable(true);
					ad.setCanceledOnTouchOutside(true);
				}
			}
			else if(v.getId() == R.id.followview)
			{
				final AnimListItem vf = (AnimListItem)v.getTag();
					if(AnimLikeMgr.getInst().isAnimArrLiked(vf))
					{
						AnimLikeMgr.getInst().removeAnimArrlike(vf);
						BaseToast.show("已取消追番");
					}
					else
					{
						AnimLikeMgr.getInst().addAnimArrLiked(vf);
						UmengEventTracker.trackLikeAnimList(vf);
						BaseToast.show("追番可以在“我的-♡视频”中找到");
					}
					// A full refresh redraws every visible follow label with the new liked state.
					StaggeredAnimListAdapter.this.notifyDataSetChanged();
			}
		}
	};
	/**
	 * Holds the item from the last delete click; mLsn4 reads it when the dialog's positive button
	 * is pressed.
	 */
	VideoItem delAnim;
	DialogInterface.OnClickListener mLsn4 = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			AnimLikeMgr.getInst().deleteAnim(delAnim);
		}

	};
	class ViewHolder {
		ImageView imageView;
		TextView channelname;

		ImageView userImage;
		TextView userName;
		TextView userContent;

		TextView uploadTime;
		TextView likeView;
		TextView commentView;
		View adIndicator;
		View adview;
	}

	@Override
	public int getCount() {
		// The extra count is the add-new row at position 0.
		return m_listInfo.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return m_listInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void addItemLast(List<AnimListItem> list) {
		m_listInfo.addAll(list);
	}

	public int getRealPos(int posInsert) {
		return LocalADMgr.getInstance().getRealPos(m_listInfo, posInsert);
	}

	/**
	 * Replaces the whole list with the new items rather than adding to the front.
	 */
	public void addItemTop(List<AnimListItem> list) {
		clearAll();
		addItemLast(list);
	}

	/**
	 * None of the list-changing methods call notifyDataSetChanged, so the caller must refresh the
	 * list afterwards.
	 */
	public void clearAll() {
		m_listInfo.clear();
	}

	/**
	 * Fills the userpic_ad layout and reports the impression through ad.onShow before binding its
	 * text and images.
	 */
	void renderAd(FeedAD ad, ViewGroup rootView) {
		View mainView = rootView.findViewById(R.id.clickview);
		ad.source = UmengEventTracker.USERPIC;
		ad.onShow(rootView,mainView);
		TextView tsv = (TextView) rootView.findViewById(R.id.adcontentview);
		tsv.setText(ad.getDesc());

		tsv = (TextView) rootView.findViewById(R.id.adusername);
		tsv.setText(ad.getTitle());

		ImageView adi = (ImageView) rootView.findViewById(R.id.adpicview);
		int listadimgx = LocalADMgr.getInstance().listadimgx;
		int listadimgy = LocalADMgr.getInstance().listadimgy;
		
		// Ad image height follows LocalADMgr's ratio, capped at twice the column width. With a
		// width of 522 and a 16:9 ratio: 522*9/16 = 293, and min(1044, 293) = 293.
		int listolmnwidth = (DeviceInfo.WIDTH-(NumInRow+1)*ScreenUtility.dip2px(4))/NumInRow;
		int realH = Math.min(listolmnwidth*2, listolmnwidth*listadimgy/listadimgx);
		RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(listolmnwidth, realH);
		adi.setLayoutParams(ll);
		
		ImageView userimg = (ImageView) rootView.findViewById(R.id.aduserface);
 		String imgurl = ad.getImgUrl();
		// If the ad has no main image, its icon URL is used in its place.
		if(TextUtils.isEmpty(imgurl))
		{
			imgurl = ad.getIconUrl();
		}
		m_imgWorker.loadImage( "", imgurl ,adi);
		adi.setTag(imgurl);
		m_imgWorker.loadImage( "", ad.getIconUrl() ,userimg);
	}

	View renderJuheAd(FeedAD ad, ViewGroup rootView,ViewGroup rootPanel,ViewHolder vh)
	{


		// Only the holder's views are filled here; bindview then attaches the ad to the row.
		vh.channelname.setVisibility(View.VISIBLE);
		vh.channelname.setText("# 广告");
		
		
		vh.userName.setText(ad.getTitle());
		vh.userContent.setText(ad.getDesc());
		vh.userContent.setVisibility(View.VISIBLE);
		vh.userImage.setClickable(false);
		int listadimgx = LocalADMgr.getInstance().listadimgx;
		int listadimgy = LocalADMgr.getInstance().listadimgy;
		
		int listolmnwidth = (DeviceInfo.WIDTH-(NumInRow+1)*ScreenUtility.dip2px(4))/NumInRow;
		int realH = Math.min(listolmnwidth*2, listolmnwidth*listadimgy/listadimgx);
		RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(listolmnwidth, realH);
		vh.imageView.setLayoutParams(ll);
		
		LogMgr.d("dd", ad.getImgUrl());
		m_imgWorker.loadImage("", ad.getImgUrl(), vh.imageView);
		vh.imageView.setTag(ad.getImgUrl());
		JuHeFeedAD ad2 = (JuHeFeedAD)ad;
		View resultView =  ad2.bindview(rootView,rootPanel,mContext);
		resultView.setTag(vh);
		return resultView;
	}

}
