/*
 * Backs a two-column staggered list of posts held as TaptapItem entries, with feed ads mixed into
 * the same list. Callers append or replace data through addItemLast or addItemTop, which may
 * splice ad items in, so list positions count ads too and getRealPos maps them back. getView sorts
 * each entry by its ad type and fills either the post layout or the ad layout. The avatar and
 * delete buttons share one click listener that reads the item from the view tag, and a delete is
 * confirmed by a dialog whose listener reads the shared delTap field.
 */
package com.zenbedor.ui.taptap.ui;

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

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.JuHeFeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.taptap.data.TaptapItem;
import com.zenbedor.ui.taptap.mod.TapLikeMgr;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StaggeredTapAdapter extends BaseAdapter {
	private static final int TYPE_DATA = 0;
	private static final int TYPE_AD_GDT = 1;
	static final int COMIC_INTER = 4;
	private static final int TYPE_AD_JH = 2;
	private static final int TYPE_AD_BD = 3;
	/**
	 * Holds both post items and ad items (those with a non-null feedad); every position-based
	 * method indexes this one list.
	 */
	private LinkedList<TaptapItem> m_listInfo;    
	private int NumInRow = 2;
	ImageWorker m_imgWorker;
	/**
	 * When true, avatar taps are ignored instead of opening the user page.
	 */
	boolean bzone;
	/**
	 * Column layout width, starting at the device width; getView derives each cell width from it.
	 */
	public int pwidth = DeviceInfo.WIDTH;
	Activity mActivity;
	public void setParentWidth(int width)
	{
		// Non-positive widths are ignored, so the previous width is kept.
		if(width>0)
		pwidth = width;
	}
	public StaggeredTapAdapter(Activity activity) {  
		mActivity = activity;
		m_listInfo = new LinkedList<TaptapItem>();
        m_imgWorker = new ImageWorker(activity,200,200);
        m_imgWorker.setLoadingImage(R.drawable.imageloading);
    }
	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns (0 to 3) so the ListView recycles views
		// per type.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		// A null feedad marks a normal post; ad type 1 maps to TYPE_AD_GDT, 2 to TYPE_AD_BD, and
		// any other type falls through to TYPE_AD_JH.
		TaptapItem taptapItem = m_listInfo.get(position);
		if(taptapItem.feedad==null)
			return TYPE_DATA;
		FeedAD ad = (FeedAD) taptapItem.feedad;
		if (ad.getADType() == 1) {
			return TYPE_AD_GDT;
		}
		else if (ad.getADType() == 2) {
			return TYPE_AD_BD;
		}
		//是聚合
		return TYPE_AD_JH;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		TaptapItem taptapItem = m_listInfo.get(position);
		// A recycled view with no tag is re-inflated, because the later holder cast needs a tag.
		if (convertView == null || convertView.getTag()==null) {
			// Posts and JH ads share the post layout and full holder; the other ad types use the
			// ad layout with an empty holder, since renderAd looks its views up directly.
			if (type == TYPE_DATA || type==TYPE_AD_JH) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tap_list_item, null);
				ViewHolder holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.picview);
				holder.userImage = (ImageView) convertView.findViewById(R.id.userface);
				holder.userName = (TextView) convertView.findViewById(R.id.username);
				holder.userContent = (TextView) convertView.findViewById(R.id.contentview);
				holder.uploadTime = (TextView) convertView.findViewById(R.id.uploadtime);
				holder.likeView = (TextView) convertView.findViewById(R.id.likeview);
				holder.commentView = (TextView) convertView.findViewById(R.id.commentview);
				holder.delView = (TextView) convertView.findViewById(R.id.deleteview);
				holder.delView.setOnClickListener(itemClickListener);
				holder.userImage.setOnClickListener(itemClickListener);
				holder.adview = convertView.findViewById(R.id.ad_indicator);
				holder.recentpart = (TextView) convertView.findViewById(R.id.recentpart);
				holder.hottip = convertView.findViewById(R.id.hottip);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				ViewHolder holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.userpic_ad, null);
				convertView.setTag(holder);
			}
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (type == TYPE_AD_GDT || type==TYPE_AD_BD) {
			FeedAD ad = (FeedAD) taptapItem.feedad;
			renderAd(ad, (ViewGroup) convertView);
			return convertView;
		} else if (type ==TYPE_AD_JH) {
			FeedAD ad = (FeedAD) taptapItem.feedad;
			ViewGroup rootPanel = (ViewGroup)convertView.findViewById(R.id.rootpanel);
			// The view returned by bindview is what the list shows, so it replaces convertView
			// here.
			return renderJuheAd(ad, (ViewGroup) convertView,rootPanel,holder);
		}
		final ViewGroup rootPanel = (ViewGroup)convertView.findViewById(R.id.rootpanel);
		rootPanel.setVisibility(View.VISIBLE);
		holder.userName.setText(taptapItem.uname);
		if(ModMgr.getUserMgr().getAdminType()==2)
			holder.userName.setText(taptapItem.id+"_"+taptapItem.uname);
		// Only strings longer than 17 characters are cut, keeping indices 5 through 15 (11
		// characters).
		if (taptapItem.pubtime.length() > 17) {
			String stime = taptapItem.pubtime.substring(5, 16);
			holder.uploadTime.setVisibility(View.VISIBLE);
			holder.uploadTime.setText(stime);
		}
		// The delete button is shown to admin type 2 or the item's owner, and the item is stored
		// in its tag for the click listener.
		if (ModMgr.getUserMgr().getAdminType()==2||ModMgr.getUserMgr().getUserID()==taptapItem.uid) {
			holder.delView.setVisibility(View.VISIBLE);
			holder.delView.setTag(taptapItem);
		} else {
			holder.delView.setVisibility(View.INVISIBLE);
		}
		if(TextUtils.isEmpty(taptapItem.des))
		{
			holder.userContent.setVisibility(View.GONE);
		}
		else {
			holder.userContent.setText(taptapItem.des);
			if(!TextUtils.isEmpty(taptapItem.tag))
			{
				// A non-empty tag is prefixed in brackets, e.g. tag "x" and des "y" show "[x]y".
				holder.userContent.setText("["+taptapItem.tag+"]"+taptapItem.des);
			}
			holder.userContent.setVisibility(View.VISIBLE);
		}
		
		m_imgWorker.loadImage("", taptapItem.thumb, holder.imageView);
		holder.imageView.setTag(taptapItem.thumb);
		m_imgWorker.loadImage("", taptapItem.upic, holder.userImage);
		holder.userImage.setTag(taptapItem);
		holder.userImage.setClickable(true);
		holder.likeView.setText(" " + taptapItem.prefer);
		// Cell width is the parent width minus three 4dp gaps, split in two; e.g. 1080px with 4dp
		// = 12px gives (1080 - 36) / 2 = 522.
		int w = (pwidth - (NumInRow + 1) * ScreenUtility.dip2px(4)) / NumInRow;
		if(taptapItem.th==0)
			taptapItem.th = pwidth>>1;
		convertView.findViewById(R.id.bottomview);
		holder.commentView.setVisibility(View.INVISIBLE);
		if(taptapItem.partnum>0)
		{
			holder.recentpart.setText("第"+taptapItem.partnum+"话");
			holder.recentpart.setVisibility(View.VISIBLE);
		}
		else {
			holder.recentpart.setVisibility(View.GONE);
		}
		if(TextUtils.isEmpty(taptapItem.title))
		{
			holder.title.setVisibility(View.GONE);
		}
		else {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(taptapItem.title);
		}
		int h;
		// After the fix above th is never 0 here, so only a zero tw falls back to 1.3 times the
		// width.
		if(taptapItem.tw==0||taptapItem.th==0)
			h = (int) (w * 1.3);
		else 
			h = Math.min((int) (w * 1.5),taptapItem.th*w/taptapItem.tw);
		//Android会自动按比例缩放图片，但上拉下载图片时需要给出宽高
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w,h);
		holder.imageView.setLayoutParams(lp);
		if(taptapItem.hot)
			holder.hottip.setVisibility(View.VISIBLE);
		else holder.hottip.setVisibility(View.INVISIBLE);
		return convertView;
	}

	View.OnClickListener itemClickListener =  new View.OnClickListener() {  
		@Override
		public void onClick(View v) {
			// Both buttons carry their TaptapItem in the tag, set in getView.
			if(v.getId()==R.id.userface)
			{
				if(bzone)
					return;
				TaptapItem taptap = (TaptapItem) v.getTag();
				UserItem user = new UserItem();
				user.id = taptap.uid;
				user.upic = taptap.upic;
				user.name = taptap.uname;
				SocialMgr.getInstance().showUserActivity(user, 3);
			}else if(v.getId()==R.id.deleteview)
			{
				TaptapItem taptap = (TaptapItem) v.getTag();
				// Only one pending delete is kept; tapping another delete before confirming
				// replaces it.
				delTap = taptap;
				 AlertDialog dlg = new AlertDialog.Builder(v.getContext())
			        .setTitle("删除产粮")
			        .setMessage("您确定要删除自己上传的产粮？")
			        .setPositiveButton("删除",mLsn4)
			        .setNegativeButton("算了",null)
			        .show();
				 dlg.setCancelable(true);
				 dlg.setCanceledOnTouchOutside(true);
			}
		}
	}; 
    TaptapItem delTap;
	DialogInterface.OnClickListener mLsn4 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
        	// Deletes whichever item the last delete tap stored.
        	TapLikeMgr.getInst().deleteTap(delTap);
        }};
 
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
 
	public void addItemLast(List<TaptapItem> datas) {
		//插入广告数据
		m_listInfo.addAll(datas);
		// Ads are inserted into the whole list after the new data is appended, spaced by the
		// configured interval.
		if(LocalADMgr.getInstance().showFutuFeedAd())
		{
			LocalADMgr.getInstance().addFeedToListV(m_listInfo, TaptapItem.class, LocalADMgr.getInstance().getPicFeedAdInter());
		}
	}
	/**
	 * Returns a new list with the same items, ad entries included.
	 */
	public ArrayList<TaptapItem> getMusicArr() {
		ArrayList<TaptapItem> marr = new  ArrayList<TaptapItem>();
		marr.addAll(m_listInfo);
		return marr;
	}
	public int getRealPos(int pos)
	{
		return LocalADMgr.getInstance().getRealPos(m_listInfo, pos);
	}

	/**
	 * Replaces the content instead of prepending; neither method calls notifyDataSetChanged.
	 */
	public void addItemTop(List<TaptapItem> datas) {
		clearAll();
    	addItemLast(datas);
    }

	public void clearAll() {
		m_listInfo.clear();    
	}
	static final double COMIC_WH_RADIO = 0.85;
	View renderJuheAd(FeedAD ad,ViewGroup view,ViewGroup rootPanel,ViewHolder holder)
	{
		holder.recentpart.setVisibility(View.VISIBLE);
		holder.recentpart.setText("# 广告");
		view.findViewById(R.id.bottomview).setVisibility(View.GONE);
		holder.userName.setText(ad.getTitle());
		holder.userContent.setText(ad.getDesc());
		holder.userContent.setVisibility(View.VISIBLE);
		holder.userImage.setClickable(false);
		// Uses the device width, not pwidth, so the ad cell can differ from post cells when a
		// parent width was set.
		int w = (DeviceInfo.WIDTH - (NumInRow + 1) * ScreenUtility.dip2px(4)) / NumInRow;
	    // For any positive w the second term is smaller, so h is w * 100 / 128; e.g. w 522 gives
	    // 407.
	    int h = Math.min(w*2, w*100/128);
	    //Android会自动按比例缩放图片，但上拉下载图片时需要给出宽高
	    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w,h);
		holder.imageView.setLayoutParams(lp);
		m_imgWorker.loadImage("", ad.getImgUrl(), holder.imageView);
		holder.imageView.setTag(ad.getImgUrl());
		m_imgWorker.loadImage("", ad.getIconUrl(), holder.userImage);
		View adView = ((JuHeFeedAD)ad).bindview(view, holder.imageView, mActivity);
		// The holder is put on the bound view so that a recycled view still passes the tag check
		// in getView.
		adView.setTag(holder);
		return adView;
	}
	void renderAd(FeedAD ad,ViewGroup view)
	{
		View clickView = view.findViewById(R.id.clickview);
		// The source is set before onShow so the show event carries it.
		ad.source = UmengEventTracker.USERPIC;
		ad.onShow(view, clickView);
		String title = ad.getTitle();
		String desc = ad.getDesc();
		title = "[广告]"+title;
		((TextView)view.findViewById(R.id.adusername)).setText(title);
		((TextView)view.findViewById(R.id.adcontentview)).setText(desc);
		ImageView adpicView = (ImageView)view.findViewById(R.id.adpicview);
		int w = (DeviceInfo.WIDTH - (NumInRow + 1) * ScreenUtility.dip2px(4)) / NumInRow;
		int h = 0;
		int maxh = w*2;
		// Height follows the configured ad aspect ratio, capped at twice the width; type 2 ads use
		// the BD ratio instead.
		h = Math.min(maxh, (int)((float)w/LocalADMgr.getInstance().gdtfeedadraido));
		if(ad.getADType()==2)
		{
			h = Math.min(maxh, (int)((float)w/LocalADMgr.getInstance().bdfeedadradio));
		}
	    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w,h);
		adpicView.setLayoutParams(lp);
		ImageView aduserface = (ImageView)view.findViewById(R.id.aduserface);
		String picpath = ad.getImgUrl();
		// Falls back to the icon when the ad has no image URL.
		if(TextUtils.isEmpty(picpath))
			picpath = ad.getIconUrl();
		m_imgWorker.loadImage("", picpath, adpicView);
		adpicView.setTag(picpath);
		m_imgWorker.loadImage("", ad.getIconUrl(), aduserface);
	}
	/**
	 * Caches child views of the post layout so recycled rows skip the lookups; for GDT and BD ad
	 * rows it stays empty.
	 */
	class ViewHolder {
		ImageView imageView;
		TextView userName;
		TextView userContent;
		ImageView userImage;
		TextView uploadTime;
		TextView likeView;
		TextView commentView;
		TextView delView;
		TextView recentpart;
		TextView title;
		View adview;
		View hottip;
		View adIndicator;
	}
	
}
