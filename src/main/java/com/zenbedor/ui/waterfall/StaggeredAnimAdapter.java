/*
 * Adapts a list of VideoItem entries for a two-column staggered grid of animations, with feed ads
 * mixed in. addItemLast and addItemTop fill the backing list and then let LocalADMgr insert ad
 * entries at its interval, so ad and data rows share one list. getView picks a layout and a
 * renderer from each entry's view type: data rows and one ad kind use the animation card, the
 * other two ad kinds use a separate ad card. Clicking the avatar opens the uploader's page.
 * Clicking delete either deletes at once or asks for confirmation, keeping the chosen item in
 * delAnim until the dialog's positive button is pressed.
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

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.JuHeFeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.uilib.AlertDialog;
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

public class StaggeredAnimAdapter extends BaseAdapter {
	Activity mContext;
	private LinkedList<VideoItem> m_listInfo;
	ImageWorker m_imgWorker;
	private int NumInRow = 2;
	static final double COMIC_WH_RADIO = 0.85;
	/**
	 * Total width that card widths are computed from, defaulting to the device width;
	 * setParentWidth ignores non-positive values.
	 */
	public int pwidth = DeviceInfo.WIDTH;
	/**
	 * Cap on a data card's image height relative to its width.
	 */
	final double whradio = 1.32;
	static final int COMIC_INTER = 4;
	private final static int TYPE_DATA = 0; // 数据
	private final static int TYPE_AD_GDT = 1;
	private final static int TYPE_AD_JH = 2;
	private final static int TYPE_AD_BD = 3;

	public StaggeredAnimAdapter(Activity context) {
		mContext = context;
		m_listInfo = new LinkedList<VideoItem>();
		m_imgWorker = new ImageWorker(context, 200, 200);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
	}

	public void setParentWidth(int pwidth) {
		if (pwidth > 0)
			this.pwidth = pwidth;
	}

	class ViewHolder {
		ImageView imageView;
		ImageView userImage;
		TextView channelname;
		TextView userName;
		TextView userContent;
		TextView uploadTime;
		TextView likeView;
		TextView commentView;
		TextView delView;
		View adIndicator;
		View adview;
	}

	/**
	 * One view type per TYPE_ constant, so the list only passes a convertView back to rows of the
	 * same type and its layout and holder always match.
	 */
	public int getViewTypeCount() {
		return 4;
	}

	public int getItemViewType(int position) {
		VideoItem it = (VideoItem) m_listInfo.get(position);
		// Entries without a feedad are plain data; ads are split by getADType, with 1 and 2 given
		// their own types and any other value rendered as an aggregated ad.
		if (it.feedad == null)
			return TYPE_DATA;

		FeedAD ad = (FeedAD) it.feedad;
		if (ad.getADType() == 1)
			return TYPE_AD_GDT;

		if (ad.getADType() == 2)
			return TYPE_AD_BD;

		return TYPE_AD_JH;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		VideoItem m = (VideoItem) m_listInfo.get(position);

		if (convertView == null) {
			ViewHolder holder = new ViewHolder();

			// The value 2 is TYPE_AD_JH: aggregated ads reuse the animation card layout and its
			// holder, while the other two ad types get the separate ad layout with an empty
			// holder.
			if (viewType == TYPE_DATA || viewType == 2) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.anim_list_item, null);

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
						.findViewById(R.id.commentview);
				holder.delView = (TextView) convertView
						.findViewById(R.id.deleteview);
				holder.delView.setOnClickListener(clickListener);
				holder.userImage.setOnClickListener(clickListener);
				holder.adview = convertView.findViewById(R.id.ad_indicator);
				convertView.setTag(holder);
			} else {
				ViewGroup rootpanel = (ViewGroup) LayoutInflater.from(
						parent.getContext()).inflate(R.layout.userpic_ad, null);

				convertView = rootpanel;
				convertView.setTag(holder);
			}
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (viewType == TYPE_AD_GDT || viewType == TYPE_AD_BD) {
			renderAd((FeedAD) m.feedad, (ViewGroup) convertView);
			return convertView;
		}

		// 渲染聚合广告
		if (viewType == TYPE_AD_JH) {
			FeedAD ad = (FeedAD) m.feedad;
			ViewGroup rootpanel = (ViewGroup) convertView
					.findViewById(R.id.rootpanel);
			return renderJuheAd(ad, (ViewGroup) convertView, rootpanel, holder);
		}

		ViewGroup rootpanel = (ViewGroup) convertView
				.findViewById(R.id.rootpanel);
		rootpanel.setVisibility(View.VISIBLE);
		holder.channelname.setVisibility(View.INVISIBLE);
		// The tag label is shown only for tags longer than one character, prefixed with "# ".
		if (!TextUtils.isEmpty(m.tags) && m.tags.length() > 1) {
			holder.channelname.setVisibility(View.VISIBLE);
			holder.channelname.setText("# " + m.tags);
		}
		holder.userName.setText(m.uname);

		if (ModMgr.getUserMgr().getAdminType() == 2) {
			holder.userName.setText(m.id + "_" + m.uname);
		}

		// Only timestamps longer than 17 characters are shown, trimmed to indexes 5 to 15; a value
		// shaped like "yyyy-MM-dd HH:mm:ss" keeps just "MM-dd HH:mm".
		if (m.pubtime.length() > 17) {
			String tm = m.pubtime.substring(5, 16);
			holder.uploadTime.setVisibility(View.VISIBLE);
			holder.uploadTime.setText(tm);
		}

		// Admins of type 2 and the item's own uploader see the delete button; the item is attached
		// as its tag for clickListener.
		if (ModMgr.getUserMgr().getAdminType() == 2
				|| ModMgr.getUserMgr().getUserID() == m.uid) {
			holder.delView.setVisibility(View.VISIBLE);
			holder.delView.setTag(m);
		} else {
			holder.delView.setVisibility(View.INVISIBLE);
		}
		if (TextUtils.isEmpty(m.description)) {
			holder.userContent.setVisibility(View.GONE);
		} else {
			holder.userContent.setText(m.description);
			holder.userContent.setVisibility(View.VISIBLE);
		}
		m_imgWorker.loadImage("", m.thumb, holder.imageView);
		holder.imageView.setTag(m.thumb);
		m_imgWorker.loadImage("", m.upic, holder.userImage);
		holder.userImage.setTag(m);
		holder.userImage.setClickable(true);
		holder.likeView.setText(" " + m.prefer);

		int pad = ScreenUtility.dip2px(4);
		int w = convertView.getWidth();
		// Each column gets half the width after three gaps of 4dp, e.g. pwidth 1080 with a 12px
		// pad gives (1080 - 36) / 2 = 522.
		w = (pwidth - (NumInRow + 1) * pad) / NumInRow;
		// The item itself is changed: a missing height becomes half the parent width.
		if (m.height == 0)
			m.height = pwidth / 2;

		convertView.findViewById(R.id.bottomview).setVisibility(View.VISIBLE);
		if (m.commentnum == 0) {
			holder.commentView.setVisibility(View.INVISIBLE);
		} else {
			holder.commentView.setText("" + m.commentnum);
			holder.commentView.setVisibility(View.VISIBLE);
		}
		// The height starts at width times 1.32 and is lowered to the thumbnail's aspect when its
		// size is known, e.g. w 522 gives 689, and a 400x300 thumbnail gives 300 * 522 / 400 =
		// 391, so 391 is used.
		int h = (int) (w * whradio);
		if (m.thumbw != 0 && m.thumbh != 0) {
			h = (int) Math.min(h, m.thumbh * w / m.thumbw);
		}
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(w, h);
		holder.imageView.setLayoutParams(rlp);
		return convertView;
	}

	boolean bzone;

	/**
	 * In zone mode a tap on an avatar does nothing, so the user page does not open from within a
	 * zone.
	 */
	public void setzone(boolean bzone) {
		this.bzone = bzone;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.userface) {
				if (bzone)
					return;
				VideoItem m = (VideoItem) v.getTag();
				UserItem user = new UserItem();
				user.id = m.uid;
				user.upic = m.upic;
				user.name = m.uname;
				// A UserItem is built from the tapped item's uploader fields to open that user's
				// page.
				SocialMgr.getInstance().showUserActivity(user, 1);
				return;

			}
			if (v.getId() == R.id.deleteview) {
				VideoItem m = (VideoItem) v.getTag();
				// Type 2 admins delete without a confirmation dialog.
				if (ModMgr.getUserMgr().getAdminType() == 2) {
					AdminMgr.getInstance().deleteAnim(m, v.getContext());
					return;
				}

				// The item is kept in a field because the dialog listener gets no reference to it;
				// a later delete tap replaces it before its own dialog is confirmed.
				delAnim = m;
				AlertDialog dialog = new AlertDialog.Builder(v.getContext())
						.setTitle("删除视频")
						.setMessage("您确定要删除自己上传的视频？")
						.setPositiveButton("删除", mLsn4)
						.setNegativeButton("算了", null).show();
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
			}
		}
	};

	VideoItem delAnim;

	DialogInterface.OnClickListener mLsn4 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			AnimLikeMgr.getInst().deleteAnim(delAnim);
		}
	};

	public Object getItem(int arg0) {
		return m_listInfo.get(arg0);
	}

	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}

	public int getCount() {
		return m_listInfo.size();
	}

	public void addItemLast(List<VideoItem> arrlist) {
		m_listInfo.addAll(arrlist);
		// After the new items are appended, LocalADMgr can insert ad entries across the whole list
		// at the interval it returns for animation feeds.
		if (LocalADMgr.getInstance().showAnimFeedAd()) {
			LocalADMgr.getInstance().addFeedToListV(m_listInfo,
					VideoItem.class, LocalADMgr.getInstance().getAnimFeedAdInter());
		}
	}

	public int getRealPos(int pos)
	{
		return LocalADMgr.getInstance().getRealPos(m_listInfo, pos);
	}

	/**
	 * Replaces the contents instead of prepending: the list is cleared, then refilled with ads
	 * inserted as in addItemLast.
	 */
	public void addItemTop(List<VideoItem> arrlist) {
		clearAll();
		addItemLast(arrlist);
	}

	public void clearAll() {
		m_listInfo.clear();
	}

	/**
	 * Linear scan that matches on id only.
	 */
	public boolean isExistAnim(VideoItem m) {
		for (VideoItem s : m_listInfo) {
			if (s.id == m.id) {
				return true;
			}
		}
		return false;
	}

	View renderJuheAd(FeedAD ad, ViewGroup root, ViewGroup rootpanel,
			ViewHolder holder) {
		// The holder comes from the animation card layout, so an aggregated ad fills the same
		// fields as a data row, labels the tag line as an ad and hides the like and comment bar.
		holder.channelname.setVisibility(View.VISIBLE);
		holder.channelname.setText("# 广告");
		root.findViewById(R.id.bottomview).setVisibility(View.GONE);
		holder.userName.setText(ad.getTitle());
		holder.userContent.setText(ad.getDesc());
		holder.userContent.setVisibility(View.VISIBLE);
		holder.userImage.setClickable(false);

		int pad = ScreenUtility.dip2px(4);
		// Width comes from the device width instead of pwidth; height is w * 100 / 160, which is
		// always under w * 2 for positive w, e.g. 522 gives 326.
		int w = (DeviceInfo.WIDTH - (NumInRow + 1) * pad) / NumInRow;
		int h = Math.min(w * 2, w * 100 / 160);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(w, h);
		holder.imageView.setLayoutParams(rlp);
		LogMgr.d("dd", ad.getImgUrl());
		m_imgWorker.loadImage("", ad.getImgUrl(), holder.imageView);
		holder.imageView.setTag(ad.getImgUrl());
		m_imgWorker.loadImage("", ad.getIconUrl(), holder.userImage);
		View returnview = ((JuHeFeedAD) ad).bindview(root, rootpanel, mContext);
		// The holder is tagged onto whatever view bindview returns, because that view is what the
		// list hands back as convertView next time.
		returnview.setTag(holder);
		return returnview;
	}

	void renderAd(FeedAD ad, ViewGroup root) {
		View clickview = root.findViewById(R.id.clickview);
		// The ad is marked with the user-picture source and told it is shown before its texts are
		// filled in.
		ad.source = UmengEventTracker.USERPIC;
		ad.onShow(root, clickview);
		String title = ad.getTitle();
		String desc = ad.getDesc();
		// For type 2 ads the shorter of the two texts becomes the title, e.g. title "abcdef" and
		// desc "xyz" swap, and an empty title falls back to the description.
		if (ad.getADType() == 2) {
			if (title.length() > desc.length()) {
				String t = title;
				title = desc;
				desc = t;
			}
			if (TextUtils.isEmpty(title))
				title = desc;
		}

		title = "[广告]" + title;
		TextView tv = (TextView) root.findViewById(R.id.adusername);
		tv.setText(title);
		tv = (TextView) root.findViewById(R.id.adcontentview);
		tv.setText(desc);

		ImageView imageview = (ImageView) root.findViewById(R.id.adpicview);
		int pad = ScreenUtility.dip2px(4);
		int w = (DeviceInfo.WIDTH - (NumInRow + 1) * pad) / NumInRow;
		float fw = w;
		// Height is width divided by the ad provider's image ratio, capped at twice the width;
		// type 2 ads use their own ratio.
		int h = Math.min(w * 2, (int) (fw / LocalADMgr.getInstance().gdtfeedadraido));
		if (ad.getADType() == 2) {
			h = Math.min(w * 2, (int) (fw / LocalADMgr.getInstance().bdfeedadradio));
		}
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(w, h);

		imageview.setLayoutParams(rlp);
		ImageView adImage = (ImageView) root.findViewById(R.id.aduserface);
		String url = ad.getImgUrl();
		// An ad with no image URL shows its icon in the main image slot.
		if (TextUtils.isEmpty(url))
			url = ad.getIconUrl();
		m_imgWorker.loadImage("", url, imageview);
		imageview.setTag(url);
		m_imgWorker.loadImage("", ad.getIconUrl(), adImage);
	}
}
