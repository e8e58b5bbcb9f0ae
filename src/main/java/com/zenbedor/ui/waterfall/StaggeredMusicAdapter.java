/*
 * Binds music items into cards of a two-column staggered grid. An entry whose feedad is set is
 * drawn as an ad card and getView returns early. Any other entry shows uploader, date,
 * description, duration, like and comment counts. Card width comes from pwidth, which
 * setParentWidth can override. Image height follows the item's own aspect ratio, capped at 1.5
 * times the card width. Because rows are recycled, each branch resets the visibility of the views
 * the other branch changes, such as the bottom bar and the avatar's clickability.
 */
package com.zenbedor.ui.waterfall;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StaggeredMusicAdapter extends BaseAdapter {

	private LinkedList<MusicItem> m_listInfo;
	ImageWorker m_imgWorker;
	/**
	 * When true, avatar taps are ignored. It is set through setzone.
	 */
	boolean bzone;
	MusicItem delAnim;

	public StaggeredMusicAdapter(Context context) {
		m_listInfo = new LinkedList<MusicItem>();
		m_imgWorker = new ImageWorker(context, 200, 200);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
	}

	/**
	 * The number of columns used by both card width formulas.
	 */
	private int NumInRow = 2;
	/**
	 * Starts at the device width until setParentWidth supplies the real parent width.
	 */
	public int pwidth = DeviceInfo.WIDTH;

	public void setParentWidth(int parentWidth) {
		// Zero or negative widths are ignored, keeping the previous value.
		if (parentWidth > 0) {
			pwidth = parentWidth;
		}
	}

	class ViewHolder {
		ImageView imageView;
		ImageView userImage;
		TextView userName;
		TextView userContent;
		TextView uploadTime;
		TextView likeView;
		TextView commentView;
		TextView delView;
		TextView durView;

		View adIndicator;
		View adview;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MusicItem musicitem = m_listInfo.get(position);
		ViewHolder holder;
		// Rows are inflated and listeners attached once per new view. Recycled views reuse the
		// holder stored in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.anim_list_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.picview);
			holder.userImage = (ImageView) convertView.findViewById(R.id.userface);
			holder.userName = (TextView) convertView.findViewById(R.id.username);
			holder.userContent = (TextView) convertView.findViewById(R.id.contentview);
			holder.uploadTime = (TextView) convertView.findViewById(R.id.uploadtime);
			holder.likeView = (TextView) convertView.findViewById(R.id.likeview);
			holder.commentView = (TextView) convertView.findViewById(R.id.commentview);
			holder.delView = (TextView) convertView.findViewById(R.id.deleteview);
			holder.delView.setOnClickListener(clickListener);
			holder.userImage.setOnClickListener(clickListener);

			holder.adview = convertView.findViewById(R.id.ad_indicator);
			holder.durView = (TextView) convertView.findViewById(R.id.durview);

			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		// The ad branch returns before any of the normal-entry binding below runs.
		if (musicitem.feedad != null) {
			FeedAD ad = (FeedAD) musicitem.feedad;

			holder.adview.setVisibility(View.VISIBLE);
			// The source is set before onShow so that the show is recorded with it.
			ad.source = UmengEventTracker.ANIMLIB;
			ad.onShow(convertView);
			holder.userContent.setText(ad.getDesc());
			holder.userContent.setVisibility(View.VISIBLE);
			holder.userName.setText(ad.getTitle());
			int wimg = LocalADMgr.getInstance().listadimgx;
			int simg = LocalADMgr.getInstance().listadimgy;
			// The card width is the parent width minus three 4dp gaps, split over two columns. For
			// example, if pwidth is 1080 and dip2px(4) is 12, the width is (1080 - 36) / 2 = 522.
			int cardwiddle = (pwidth - ScreenUtility.dip2px(4) * (NumInRow + 1)) / NumInRow;
			int cardhid = cardwiddle * 2;
			// The ad image keeps the ratio configured in LocalADMgr. For example, 640 by 360 on a
			// 522-wide card gives 522*360/640 = 293, which is below the 1044 cap.
			int adimghid = (cardwiddle * simg) / wimg;
			cardhid = Math.min(cardhid, adimghid);
			RelativeLayout.LayoutParams gvcoll = new RelativeLayout.LayoutParams(cardwiddle, cardhid);
			holder.imageView.setLayoutParams(gvcoll);
			// The bottom bar is hidden for ads. The normal branch shows it again, because this
			// view may be recycled for a normal entry.
			convertView.findViewById(R.id.bottomview).setVisibility(View.GONE);
			String adimgurl = ad.getImgUrl();
			// The icon URL is used when the ad has no image URL.
			if (TextUtils.isEmpty(adimgurl))
				adimgurl = ad.getIconUrl();
			m_imgWorker.loadImage("", adimgurl, holder.imageView);
			holder.imageView.setTag(adimgurl);
			m_imgWorker.loadImage("", ad.getIconUrl(), holder.userImage);
			// The ad's avatar can't be tapped. The normal branch restores clickability further
			// down.
			holder.userImage.setClickable(false);
			return convertView;
		} else {
			holder.adview.setVisibility(View.INVISIBLE);
		}
		holder.userName.setText(musicitem.uname);
		// Admin type 2 sees the item id prefixed to the uploader name.
		if (ModMgr.getUserMgr().getAdminType() == 2) {
			holder.userName.setText(musicitem.id  + "_" + musicitem.uname);
		}
		// The date is shortened to characters 5 through 15 only when pubtime is longer than 17
		// characters. Otherwise the time view is left as it was.
		if (musicitem.pubtime.length() > 17) {
			String shortdate = musicitem.pubtime.substring(5,16);
			holder.uploadTime.setVisibility(View.VISIBLE);
			holder.uploadTime.setText(shortdate);
		}
		// The delete view is shown to admin type 2 or to the item's owner. The tag gives the click
		// listener the item.
		if (ModMgr.getUserMgr().getAdminType() == 2 || ModMgr.getUserMgr().getUserID() == musicitem.uid) {

			holder.delView.setVisibility(View.VISIBLE);
			holder.delView.setTag(musicitem);
		} else
			holder.delView.setVisibility(View.INVISIBLE);

		StringBuilder sb = new StringBuilder();
		// The text is built as description followed by the name in 《》. It is hidden whenever
		// description is empty, even if a name exists.
		sb.append(musicitem.description).append("《").append(musicitem.name).append("》");

		if (TextUtils.isEmpty(musicitem.description)) {
			holder.userContent.setVisibility(View.GONE);
		} else {
			holder.userContent.setText(sb.toString());
			holder.userContent.setVisibility(View.VISIBLE);
		}
		m_imgWorker.loadImage("", musicitem.thumb, holder.imageView);
		holder.imageView.setTag(musicitem.thumb);
		m_imgWorker.loadImage("", musicitem.upic, holder.userImage);
		holder.userImage.setTag(musicitem);
		// Seconds are shown as mm:ss. For example, 125 gives "02:05".
		if (musicitem.duration > 0) {
			holder.durView.setVisibility(View.VISIBLE);
			String strmin = String.format("%02d", musicitem.duration / 60);
			String strsec = String.format("%02d", musicitem.duration % 60);
			holder.durView.setText(strmin + ":" + strsec);
		} else {
			holder.durView.setVisibility(View.INVISIBLE);
		}
		holder.userImage.setClickable(true);
		// A leading space separates the count from the like view's icon or label.
		String spref = " " + musicitem.prefer;
		holder.likeView.setText(spref);

		int cardwiddle = convertView.getWidth();
		cardwiddle = (pwidth - ScreenUtility.dip2px(4) * (NumInRow + 1)) / NumInRow;
		int cardhid;
		// A missing height is set to half of pwidth and written back into the item itself, so the
		// fallback sticks for later binds.
		if (musicitem.height == 0)
			musicitem.height = pwidth / 2;
		convertView.findViewById(R.id.bottomview).setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the comment view's space in the layout when there are
		// no comments.
		if (musicitem.commentnum == 0) {
			holder.commentView.setVisibility(View.INVISIBLE);
		} else {
			holder.commentView.setText("" + musicitem.commentnum);
			holder.commentView.setVisibility(View.VISIBLE);
		}
		// The image height keeps the item's ratio, capped at 1.5 times the width. On a 522-wide
		// card, 600x1000 gives 870, capped to 783, and 800x600 gives 391. Because height was
		// defaulted above, the else path is reached only when width is 0.
		if (musicitem.width != 0 && musicitem.height != 0) {
			int rawWidth = musicitem.width;
			int rawHeight = musicitem.height;
			int suggestHeight = cardwiddle * rawHeight / rawWidth;
			cardhid = Math.min((int) (cardwiddle * 1.5), suggestHeight);
		} else
			cardhid = (int) (cardwiddle * 1.5);
		RelativeLayout.LayoutParams gvcoll = new RelativeLayout.LayoutParams(cardwiddle, cardhid);
		holder.imageView.setLayoutParams(gvcoll);

		return convertView;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// In zone mode, avatar taps do nothing.
			if (v.getId() == R.id.userface) {
				if (bzone) {
					return;
				}
				MusicItem musicitem = (MusicItem) v.getTag();
				UserItem useritem = new UserItem();
				useritem.id = musicitem.uid;
				useritem.upic = musicitem.upic;
				useritem.name = musicitem.uname;
				// The profile screen is opened with the uploader's id, picture and name copied
				// from the tapped item.
				SocialMgr.getInstance().showUserActivity(useritem, 2);

			} else if (v.getId() == R.id.deleteview) {
			}

		}

	};

	DialogInterface.OnClickListener mLsn4 = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};

	public void setzone(boolean bzone) {
		this.bzone = bzone;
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

	public void addItemLast(List<MusicItem> datas) {
		m_listInfo.addAll(datas);
	}

	/**
	 * Returns a new ArrayList holding the current items, so later changes to the adapter's list
	 * don't show in it.
	 */
	public ArrayList<MusicItem> getMusicArr() {
		ArrayList<MusicItem> marr = new ArrayList<MusicItem>();
		marr.addAll(m_listInfo);
		return marr;
	}

	/**
	 * Replaces the contents: the list is cleared, then the new data is appended.
	 */
	public void addItemTop(List<MusicItem> datas) {
		clearAll();
		addItemLast(datas);
	}

	public void clearAll() {
		m_listInfo.clear();
	}

	/**
	 * Shifts a position down by one, so 1 maps to 0.
	 */
	public int getRealPos(int pos) {
		return pos - 1;
	}

	static final int COMIC_INTER = 4;
	static final double COMIC_WH_RADIO = 0.85;
}
