/*
 * Backs a two-column staggered list of user-uploaded pictures with feed ads mixed in. It keeps a
 * single LinkedList of PicItem, and an item whose feedad is non-null is treated as an ad.
 * getItemViewType maps each item to one of four view types; getView uses that type to inflate
 * either the picture-card layout or the ad layout, then fills it itself or hands off to renderAd
 * or renderJuheAd. addItemLast appends items and may let LocalADMgr insert ads, while addItemTop
 * replaces the whole list. One shared click listener reads the PicItem stored as each view's tag;
 * the delete path puts its item in delpic for the confirm dialog's listener.
 */
package com.zenbedor.ui.waterfall;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.JuHeFeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.cp.PicLikeMgr;
import com.zenbedor.ui.user.AdminMgr;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Implements PicLikeMgr's refresh delegate so that a like posted through postLike can redraw the
 * list when it finishes.
 */
public class StaggeredUserPicAdapter extends BaseAdapter implements PicLikeMgr.LikeRefreshDelegate {
	Activity mContext;
	private LinkedList<PicItem> m_listInfo;
	/**
	 * Column count used in every width calculation: maxW = (screen width - (NumInRow + 1) gaps of
	 * 5dp) / NumInRow.
	 */
	private int NumInRow = 2;

	/**
	 * These values must stay in the range 0 to getViewTypeCount() - 1, because ListView indexes
	 * its recycled views by type.
	 */
	private static final int TYPE_DATA = 0;
	private static final int TYPE_AD_GDT = 1;
	private static final int TYPE_AD_JH = 2;
	private static final int TYPE_AD_BD = 3;

	/**
	 * When true, taps on a user's avatar are ignored.
	 */
	protected boolean bzone = false;

	ImageWorker m_imgWorker = null;

	public StaggeredUserPicAdapter(Activity c) {
		this.mContext = c;
		m_listInfo = new LinkedList<PicItem>();
		m_imgWorker = new ImageWorker(c, 200, 200);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
	}

	public void setzone(boolean b) {
		bzone = b;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the four TYPE_ constants, so recycled views are only handed back for items of
		// the same type.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		PicItem item = m_listInfo.get(position);
		if (item.feedad == null) {
			return TYPE_DATA;
		} else {
			// ad SDK type 1 and 2 use the dedicated ad layout, anything else the aggregated one
			FeedAD ad = (FeedAD) item.feedad;
			if (ad.getADType() == 1)
				return TYPE_AD_GDT;
			else if (ad.getADType() == 2)
				return TYPE_AD_BD;
			else
				return TYPE_AD_JH;
		}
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
		// Every item reports id 0, so nothing here depends on stable ids.
		return 0;
	}

	/**
	 * Holds the looked-up child views of a picture card and is stored as the view's tag; ad-layout
	 * views get an empty holder only so the tag is non-null.
	 */
	class ViewHolder {
		ImageView imageView;
		ImageView userImage;
		TextView userName;
		TextView userContent;
		TextView uploadTime;
		TextView likeView;
		TextView childView;
		TextView commentView;
		TextView channelname;
		View adview;
		ImageView moreView;
		TextView deleteView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		int type = getItemViewType(position);
		PicItem item = m_listInfo.get(position);
		// A recycled view without a tag is inflated again instead of being reused.
		if (convertView == null || convertView.getTag() == null) {
			if (type == TYPE_DATA || type == TYPE_AD_JH) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.userpic_item, null);
				ViewHolder v = new ViewHolder();
				v.imageView = (ImageView) view.findViewById(R.id.picview);
				v.channelname = (TextView) view.findViewById(R.id.channelname);
				v.userImage = (ImageView) view.findViewById(R.id.userface);
				v.userName = (TextView) view.findViewById(R.id.username);
				v.userContent = (TextView) view.findViewById(R.id.contentview);
				v.uploadTime = (TextView) view.findViewById(R.id.uploadtime);
				v.likeView = (TextView) view.findViewById(R.id.likeview);
				v.likeView.setOnClickListener(clickListener);
				v.childView = (TextView) view.findViewById(R.id.list_tag);
				v.commentView = (TextView) view.findViewById(R.id.commentview);
				v.moreView = (ImageView) view.findViewById(R.id.moreview);
				v.moreView.setOnClickListener(clickListener);
				view.setTag(v);
				// Looked up after setTag, which still works because the tag is this same holder
				// object.
				v.deleteView = ((TextView) view.findViewById(R.id.deleteview));
				v.deleteView.setOnClickListener(clickListener);
				v.adview = view.findViewById(R.id.ad_indicator);
			} else {
				ViewHolder v = new ViewHolder();
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.userpic_ad, null);
				view.setTag(v);
			}
		} else {
			view = convertView;
		}
		ViewHolder vh = (ViewHolder) view.getTag();
		// Both dedicated ad types share renderAd, which picks the image ratio from the ad's own
		// type.
		if (type == TYPE_AD_GDT) {
			renderAd((FeedAD) item.feedad, (ViewGroup) view);
			return view;
		}
		if (type == TYPE_AD_BD) {
			renderAd((FeedAD) item.feedad, (ViewGroup) view);
			return view;
		}
		if (type == TYPE_AD_JH) {
			// Returns whatever the aggregated ad binds, which need not be the inflated view
			// itself.
			return renderJuheAd((FeedAD) item.feedad, (ViewGroup) view, (ViewGroup) view.findViewById(R.id.rootpanel), vh);
		}
		// Panel and bottom bar are made visible again because a recycled card may last have shown
		// an aggregated ad, which hides the bottom bar.
		ViewGroup panel = (ViewGroup) view.findViewById(R.id.rootpanel);
		panel.setVisibility(View.VISIBLE);
		vh.channelname.setVisibility(View.INVISIBLE);
		// Single-character tags are not shown.
		if (!TextUtils.isEmpty(item.tags) && item.tags.length() > 1) {
			vh.channelname.setVisibility(View.VISIBLE);
			vh.channelname.setText("# " + item.tags);
		}
		view.findViewById(R.id.bottomview).setVisibility(View.VISIBLE);

		// Keeps characters 5 to 15, so a "yyyy-MM-dd HH:mm:ss" string is shown as "MM-dd HH:mm";
		// strings of 17 characters or fewer leave the time view unchanged.
		if (item.uploadtime.length() > 17) {
			String strDate = item.uploadtime.substring(5, 16);
			vh.uploadTime.setVisibility(View.VISIBLE);
			vh.uploadTime.setText(strDate);
		}

		vh.userName.setText(item.username);

		StringBuilder s = new StringBuilder();
		s.append(item.usercontent);
		if (TextUtils.isEmpty(s.toString())) {
			vh.userContent.setVisibility(View.GONE);
		} else {
			vh.userContent.setText(s.toString());
			vh.userContent.setVisibility(View.VISIBLE);
		}

		// Liked pictures get the selected flower in dark red, others the plain flower in grey;
		// setBounds is required because setCompoundDrawables draws using the drawable's bounds.
		if (PicLikeMgr.getInst().isPicLiked(item.id)) {
			Drawable drawable = parent.getContext().getResources().getDrawable(R.drawable.flower_select);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			vh.likeView.setTextColor(0xffb70000);
			vh.likeView.setCompoundDrawables(drawable, null, null, null);
		} else {
			Drawable drawable = parent.getContext().getResources().getDrawable(R.drawable.flower);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			vh.likeView.setTextColor(0xff757575);
			vh.likeView.setCompoundDrawables(drawable, null, null, null);
		}
		if (item.commentnum != 0) {
			vh.commentView.setVisibility(View.VISIBLE);
			vh.commentView.setText(" " + item.commentnum);
		} else {
			vh.commentView.setVisibility(View.INVISIBLE);
		}
		// Shows childnum + 1, so 2 gives "3"; zero hides the badge.
		if (item.childnum != 0) {
			vh.childView.setVisibility(View.VISIBLE);
			vh.childView.setText("" + (item.childnum + 1));
		} else {
			vh.childView.setVisibility(View.GONE);
		}

		// The item is stored in the clickable views' tags so that clickListener can find which
		// picture was tapped.
		vh.likeView.setTag(item);
		vh.likeView.setText(" " + item.prefer);
		vh.moreView.setTag(item);
		vh.deleteView.setTag(item);

		// The logged-in user's own uploads show the delete button instead of the report menu.
		if (ModMgr.getUserMgr().isLogin() && ModMgr.getUserMgr().getUserID() == item.userid) {
			vh.moreView.setVisibility(View.INVISIBLE);
			vh.deleteView.setVisibility(View.VISIBLE);
		} else {
			vh.moreView.setVisibility(View.VISIBLE);
			vh.deleteView.setVisibility(View.INVISIBLE);
		}

		m_imgWorker.loadImage("", item.userpic, vh.userImage);
		vh.userImage.setTag(item);
		vh.userImage.setOnClickListener(clickListener);

		vh.userImage.setClickable(true);

		// With a 1080 px screen and 5dp = 15 px: (1080 - 3 * 15) / 2 = 517.
		int maxW = (DeviceInfo.WIDTH - (NumInRow + 1) * ScreenUtility.dip2px(5)) / NumInRow;

		// Prevents division by zero in the aspect calculation below; this also changes the item's
		// stored width.
		if (item.width == 0)
			item.width = 200;

		// Height follows the picture's aspect but is capped at 1.4 * maxW: a 400x1000 item gives
		// 1000 * 517 / 400 = 1292, which is capped to 723.
		int h = (int) (1.4 * maxW);
		int hh = item.height * maxW / item.width;
		h = Math.min(h, hh);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(maxW, h);
		vh.imageView.setLayoutParams(params);
		m_imgWorker.loadImage("", item.thumb, vh.imageView);
		vh.imageView.setTag(item.thumb);

		View tv = view.findViewById(R.id.long_tag);
		tv.setVisibility(View.GONE);

		View gifTag = view.findViewById(R.id.gif_tag);
		// The GIF badge depends only on the file extension of the item's url.
		String filetype = KwFileUtils.getFileExtension(item.url);
		if ("gif".equals(filetype)) {
			gifTag.setVisibility(View.VISIBLE);
		} else {
			gifTag.setVisibility(View.GONE);
		}
		// Admin types above zero get the admin delete button, which is handled by AdminMgr.
		if (ModMgr.getUserMgr().getAdminType() > 0) {
			View pdelview = view.findViewById(R.id.picdel);
			pdelview.setVisibility(View.VISIBLE);
			pdelview.setTag(item);
			pdelview.setOnClickListener(clickListener);
		}
		return view;
	}

	/**
	 * Reuses the picture card for an aggregated ad: it shows the ad label, title, description,
	 * image and icon, and hides the bottom bar and child badge. The image height is min(2 * maxW,
	 * maxW * 100 / 128), which always resolves to the 128:100 ratio, so 517 gives 403. The view
	 * returned by bindview is tagged with the holder so the tag check in getView can reuse it.
	 */
	View renderJuheAd(FeedAD item2, ViewGroup parent, ViewGroup panel, ViewHolder vh) {
		vh.channelname.setVisibility(View.VISIBLE);
		vh.channelname.setText("# 广告");
		parent.findViewById(R.id.bottomview).setVisibility(View.GONE);
		vh.userName.setText(item2.getTitle());

		vh.userContent.setText(item2.getDesc());
		vh.userContent.setVisibility(View.VISIBLE);
		vh.childView.setVisibility(View.GONE);
		vh.userImage.setClickable(false);
		int maxW = (DeviceInfo.WIDTH - (NumInRow + 1) * ScreenUtility.dip2px(5)) / NumInRow;

		int h = maxW * 2;

		int hh = maxW * 100 / 128;
		h = Math.min(h, hh);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(maxW, h);
		vh.imageView.setLayoutParams(params);
		m_imgWorker.loadImage("", item2.getImgUrl(), vh.imageView);
		vh.imageView.setTag(item2.getImgUrl());
		m_imgWorker.loadImage("", item2.getIconUrl(), vh.userImage);
		vh.userImage.setTag(item2.getIconUrl());

		parent.findViewById(R.id.gif_tag).setVisibility(View.GONE);

		View adView = ((JuHeFeedAD) item2).bindview(parent, vh.imageView, this.mContext);
		adView.setTag(vh);
		return adView;
	}

	/**
	 * Fills the dedicated ad layout and sets the tracking source before onShow, which receives the
	 * whole card and its click area. The height is min(2 * maxW, maxW / ratio), where the ratio
	 * comes from LocalADMgr and type-2 ads use their own ratio; for example, a ratio of 1.5 with
	 * maxW 517 gives 344.
	 */
	void renderAd(FeedAD item2, ViewGroup parent) {
		View clickview = parent.findViewById(R.id.clickview);
		item2.source = UmengEventTracker.USERPIC;
		item2.onShow(parent, clickview);
		String username = item2.getTitle();
		String content = item2.getDesc();
		String desc = "[广告]" + username;
		((TextView) parent.findViewById(R.id.adusername)).setText(desc);
		((TextView) parent.findViewById(R.id.adcontentview)).setText(content);
		ImageView picview = (ImageView) parent.findViewById(R.id.adpicview);
		int maxW = (DeviceInfo.WIDTH - (NumInRow + 1) * ScreenUtility.dip2px(5)) / NumInRow;
		int h1 = maxW * 2;
		int h2 = (int) (maxW / LocalADMgr.getInstance().gdtfeedadraido);
		if (item2.getADType() == 2) {
			h2 = (int) (maxW / LocalADMgr.getInstance().bdfeedadradio);
		}
		int h = Math.min(h1, h2);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(maxW, h);
		picview.setLayoutParams(params);
		ImageView userface = (ImageView) parent.findViewById(R.id.aduserface);
		String picurl = item2.getImgUrl();
		// Falls back to the icon when the ad has no main image.
		if (TextUtils.isEmpty(picurl))
			picurl = item2.getIconUrl();
		m_imgWorker.loadImage("", picurl, picview);
		picview.setTag(picurl);
		m_imgWorker.loadImage("", item2.getIconUrl(), userface);
	}

	/**
	 * Skips pictures that ReportMgr marks as reported. Ads are then inserted at LocalADMgr's
	 * interval when feed ads are enabled. Neither this method nor addItemTop calls
	 * notifyDataSetChanged, so the caller has to.
	 */
	public void addItemLast(List<PicItem> list) {
		for (PicItem picItem : list) {
			if (ReportMgr.getInst().isPicReport(picItem))
				continue;
			m_listInfo.add(picItem);
		}
		if (LocalADMgr.getInstance().showFutuFeedAd()) {
			LocalADMgr.getInstance().addFeedToListV(m_listInfo, PicItem.class,
					LocalADMgr.getInstance().getPicFeedAdInter());
		}
	}

	/**
	 * Delegates to LocalADMgr with the current list, which may contain inserted ad entries.
	 */
	public int getRealPos(int pos) {
		return LocalADMgr.getInstance().getRealPos(m_listInfo, pos);
	}

	/**
	 * Replaces the whole list rather than prepending to it.
	 */
	public void addItemTop(List<PicItem> list) {
		clearAll();
		addItemLast(list);
	}

	public void clearAll() {
		m_listInfo.clear();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// An avatar tap opens that user's page, built from the picture's user fields, unless
			// bzone is set.
			if (view.getId() == R.id.userface) {
				if (bzone)
					return;
				PicItem pitem = (PicItem) view.getTag();
				UserItem item = new UserItem();
				item.id = pitem.userid;
				item.upic = pitem.userpic;
				item.name = pitem.username;
				SocialMgr.getInstance().showUserActivity(item);
			} else if (view.getId() == R.id.likeview) {
				PicItem pitem = (PicItem) view.getTag();
				// Users cannot like their own pictures; this compares IDs without checking whether
				// anyone is logged in.
				if (ModMgr.getUserMgr().getUserID() == pitem.userid) {
					BaseToast.show("自己不能给自己送花哦");
				} else {
					// A new like goes through postLike, which calls back refresh. An unlike is
					// removed locally and redrawn at once.
					if (!PicLikeMgr.getInst().isPicLiked(pitem.id)) {
						PicLikeMgr.getInst().postLike(pitem, StaggeredUserPicAdapter.this);
					} else {
						PicLikeMgr.getInst().removeLike(pitem.id);
						notifyDataSetChanged();
					}
				}
			} else if (view.getId() == R.id.moreview) {
				PicItem picitem = (PicItem) view.getTag();
				ReportMgr.getInst().forbidPic(picitem, view.getContext());
			} else if (view.getId() == R.id.deleteview) {
				PicItem picitem = (PicItem) view.getTag();
				// Only one pending deletion is kept, and mLsn4 reads it when the user confirms.
				delpic = picitem;
				AlertDialog alertDialog = new AlertDialog.Builder(view.getContext()).setTitle("删除图片")
						.setMessage("您确定要删除自己上传的图片？").setPositiveButton("删除", mLsn4)
						.setNegativeButton("算了", null).show();
				alertDialog.setCancelable(true);

				alertDialog.setCanceledOnTouchOutside(true);
			} else if (view.getId() == R.id.picdel) {
				PicItem picitem = (PicItem) view.getTag();
				AdminMgr.getInstance().deletePic(picitem, view.getContext());
			}
		}

	};
	PicItem delpic;
	DialogInterface.OnClickListener mLsn4 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// After a successful server delete, removes the item with the same id from the list.
			// The break right after remove avoids a ConcurrentModificationException from
			// continuing the iteration.
			PicLikeMgr.getInst().deletePic(delpic, new PicLikeMgr.DeletePicDelegate() {
				@Override
				public void DeleteSuccess(PicItem item) {
					for (PicItem i : m_listInfo) {
						if (i.id == item.id) {
							m_listInfo.remove(i);
							notifyDataSetChanged();
							break;
						}
					}
				}
			});
		}
	};

	final static int COMIC_INTER = 5;

	@Override
	public void refresh() {
		notifyDataSetChanged();
	}

	public void selectpage(PicItem item) {
	}
}
