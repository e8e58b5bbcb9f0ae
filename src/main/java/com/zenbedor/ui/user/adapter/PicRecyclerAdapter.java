/*
 * Shows a list of PicItem pictures and feed ads. Each picture is sized for two columns, and each
 * row shows the uploader, tags, comment and child counts, like state, and owner or admin controls.
 * One click listener serves every clickable view; it picks its action by view id and reads either
 * the row position or the PicItem from the tag set in renderItem. Likes toggle through PicLikeMgr,
 * which is given this adapter as its LikeRefreshDelegate. Deleting one's own picture goes through
 * a confirmation dialog that uses the delpic field and removes the matching item on success. List
 * edits do not notify, so refresh must follow them.
 */
package com.zenbedor.ui.user.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.config.FeedAD;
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
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.R;

import java.util.ArrayList;
import java.util.List;

public class PicRecyclerAdapter extends RecyclerView.Adapter<PicRecyclerAdapter.MyViewHolder>
		implements PicLikeMgr.LikeRefreshDelegate {
	private Context mContext;


	static final int COMIC_INTER = 5;
	ImageWorker m_imgWorker;
	private ArrayList<PicItem> m_listInfo = new ArrayList<PicItem>();
	private int NumInRow = 2;
	OnItemClickListener onItemClickListener;


	public PicRecyclerAdapter(Context context) {
		mContext = context;
		m_imgWorker = new ImageWorker(context, 200, 200);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
	}

	public void setOnItemClick(OnItemClickListener listen) {
		onItemClickListener = listen;
	}

	public Object getItemAtPosition(int position) {
		if (position >= 0 && position < m_listInfo.size()) {
			return m_listInfo.get(position);
		}
		return null;
	}

	/**
	 * When feed ads are on, LocalADMgr maps the position against the current list. Otherwise the
	 * position is returned unchanged.
	 */
	public int getRealPos(int position) {
		return (LocalADMgr.getInstance().showFutuFeedAd()) ? LocalADMgr.getInstance().getRealPos(m_listInfo, position)
				: position;
	}


	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int i = view.getId();
			if (i == R.id.rootview) {
				int pos = (Integer) view.getTag();
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(view, pos);
				}
			} else if (i == R.id.userface) {
				return;
			} else if (i == R.id.likeview) {
				PicItem item = (PicItem) view.getTag();
				// Your own picture can't be liked: a toast is shown and nothing else happens.
				if (ModMgr.getUserMgr().getUserID() == item.userid) {
					BaseToast.show("自己不能给自己送花哦");
					return;
				}
				// If the picture is not yet liked, postLike gets this adapter as its delegate, so
				// redrawing is left to that callback. If it is already liked, the like is removed
				// and the list is redrawn at once.
				if (!PicLikeMgr.getInst().isPicLiked(item.id)) {
					PicLikeMgr.getInst().postLike(item, PicRecyclerAdapter.this);
				} else {
					PicLikeMgr.getInst().removeLike(item.id);
					notifyDataSetChanged();
				}
			} else if (i == R.id.moreview) {
				PicItem pic = (PicItem) view.getTag();
				// Report action. The more button is shown only to viewers who aren't the logged-in
				// owner.
				ReportMgr.getInst().forbidPic(pic, view.getContext());
			} else if (i == R.id.deleteview) {
				PicItem pic = (PicItem) view.getTag();
				// Kept for mLsn4, which runs when the dialog's delete button is pressed.
				delpic = pic;

				AlertDialog alertDialog = new AlertDialog.Builder(view.getContext()).setTitle("删除图片").setMessage("您确定要删除自己上传的图片？")
						.setPositiveButton("删除", mLsn4).setNegativeButton("算了", null).show();
				alertDialog.setCancelable(true);
				alertDialog.setCanceledOnTouchOutside(true);
			} else if (i == R.id.picdel) {
				PicItem pic = (PicItem) view.getTag();
				// Admin deletion goes to AdminMgr without a dialog here. The picdel view is wired
				// only for admins, in renderItem.
				AdminMgr.getInstance().deletePic(pic, view.getContext());
			}
		}
	};

	PicItem delpic;
	DialogInterface.OnClickListener mLsn4 = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dlg, int sumthing) {
			PicLikeMgr.getInst().deletePic(delpic, new PicLikeMgr.DeletePicDelegate() {
				@Override
				public void DeleteSuccess(PicItem item) {
					// Matches by id, not by reference, against the item the callback passes.
					for (PicItem pic : m_listInfo) {
						if (pic.id == item.id) {
							m_listInfo.remove(pic);
							notifyDataSetChanged();
							// The break must follow the removal: continuing the for-each after
							// changing an ArrayList would throw ConcurrentModificationException.
							break;
						}
					}
				}
			});

		}
	};

	static class MyViewHolder extends RecyclerView.ViewHolder {
		View rootView;
		ImageView imageView;
		TextView channelname;
		ImageView userImage;
		TextView userName;
		TextView uploadTime;
		TextView userContent;
		TextView likeView;
		TextView commentView;
		ImageView moreView;
		TextView deleteView;
		TextView childView;
		View adview;

		public MyViewHolder(View rootview) {
			super(rootview);
			this.rootView = rootview;
			imageView = (ImageView) rootview.findViewById(R.id.picview);
			channelname = (TextView) rootview.findViewById(R.id.channelname);
			userImage = (ImageView) rootview.findViewById(R.id.userface);
			userName = (TextView) rootview.findViewById(R.id.username);
			userContent = (TextView) rootview.findViewById(R.id.contentview);
			uploadTime = (TextView) rootview.findViewById(R.id.uploadtime);
			likeView = (TextView) rootview.findViewById(R.id.likeview);
			childView = (TextView) rootview.findViewById(R.id.list_tag);
			commentView = (TextView) rootview.findViewById(R.id.commentview);
			moreView = (ImageView) rootview.findViewById(R.id.moreview);
			deleteView = (TextView) rootview.findViewById(R.id.deleteview);
			adview = rootview.findViewById(R.id.ad_indicator);
		}
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemview = LayoutInflater.from(parent.getContext()).
				inflate(R.layout.userpic_item, parent, false);
		MyViewHolder holder = new MyViewHolder(itemview);
		// Listeners are attached once per holder. The avatar and the admin delete view get theirs
		// in renderItem instead.
		holder.likeView.setOnClickListener(clickListener);
		holder.moreView.setOnClickListener(clickListener);
		holder.deleteView.setOnClickListener(clickListener);
		itemview.setOnClickListener(clickListener);
		return holder;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		renderItem(m_listInfo.get(position), holder, position);
	}

	void renderItem(PicItem item, MyViewHolder holder, int pos) {
		// The position tag is refreshed on each bind for the row-click branch of clickListener.
		holder.rootView.setTag(pos);
		// Ad rows show the ad and hide the picture controls that a recycled holder still carries.
		if (item.feedad != null) {
			FeedAD ad = (FeedAD) item.feedad;
			holder.adview.setVisibility(View.VISIBLE);
			// The ad's source is set before onShow, which receives the row view.
			ad.source = UmengEventTracker.USERPIC;
			ad.onShow(holder.rootView);
			holder.userContent.setText(ad.getDesc());
			holder.userContent.setVisibility(View.VISIBLE);
			holder.userName.setText(ad.getTitle());
			holder.channelname.setVisibility(View.INVISIBLE);
			holder.childView.setVisibility(View.GONE);
			holder.likeView.setVisibility(View.INVISIBLE);
			holder.commentView.setVisibility(View.INVISIBLE);
			holder.moreView.setVisibility(View.INVISIBLE);
			holder.deleteView.setVisibility(View.INVISIBLE);
			holder.rootView.findViewById(R.id.picdel).setVisibility(View.INVISIBLE);
			holder.rootView.findViewById(R.id.bottomview).setVisibility(View.GONE);
			// Uses the ad's image URL, falling back to its icon URL when that is empty.
			String imgurl = TextUtils.isEmpty(ad.getImgUrl()) ? ad.getIconUrl() : ad.getImgUrl();
			m_imgWorker.loadImage("", imgurl, holder.imageView);
			holder.imageView.setTag(imgurl);
			m_imgWorker.loadImage("", ad.getIconUrl(), holder.userImage);
			holder.userImage.setClickable(false);
			// Returning here skips all of the picture binding below.
			return;
		}
		// From here on the row is a picture, so views the ad branch hid or changed are reset: the
		// ad marker is hidden, the bottom bar shown, the like button made visible and the avatar
		// made clickable.
		holder.adview.setVisibility(View.INVISIBLE);
		holder.channelname.setVisibility(View.INVISIBLE);
		holder.channelname.setVisibility(View.INVISIBLE);
		// Empty or one-character tags stay hidden; tags "art" show as "# art".
		if (!TextUtils.isEmpty(item.tags) && item.tags.length()>1){
			holder.channelname.setVisibility(View.VISIBLE);
			holder.channelname.setText("# "+item.tags);
		}

		holder.rootView.findViewById(R.id.bottomview).setVisibility(View.VISIBLE);
		String time = "";
		// Only strings longer than 17 characters are shown, and only their 11 characters at
		// indices 5 to 15.
		if (item.uploadtime.length() > 17
		) {
			time = item.uploadtime.substring(5, 16);
			holder.uploadTime.setVisibility(View.VISIBLE);
			holder.uploadTime.setText(time);
		}

		holder.userName.setText(item.username);
		StringBuilder content = new StringBuilder();

		content.append(item.usercontent);
		if (TextUtils.isEmpty(content.toString())) {
			holder.userContent.setVisibility(View.GONE);
		} else {
			holder.userContent.setText(content.toString());
			holder.userContent.setVisibility(View.VISIBLE);
		}

		if (PicLikeMgr.getInst().isPicLiked(item.id)) {
			Drawable drawable = holder.rootView.getContext().getResources().getDrawable(R.drawable.flower_select);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// minimum size first; otherwise the icon would not be drawn.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.likeView.setTextColor(0xffb70000);
			holder.likeView.setCompoundDrawables(drawable, null, null, null);
		} else {
			Drawable drawable = holder.rootView.getContext().getResources().getDrawable(R.drawable.flower);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.likeView.setTextColor(0xff757575);
			holder.likeView.setCompoundDrawables(drawable, null, null, null);
		}
		if (item.commentnum != 0) {
			holder.commentView.setVisibility(View.VISIBLE);
			holder.commentView.setText(" " + item.commentnum);
		} else
			holder.commentView.setVisibility(View.INVISIBLE);

		// The child count is shown plus one, so 2 shows 3. Zero hides the badge with GONE.
		if (item.childnum != 0) {
			holder.childView.setVisibility(View.VISIBLE);
			holder.childView.setText("" + (item.childnum+1));
		} else
			holder.childView.setVisibility(View.GONE);
		holder.likeView.setTag(item);
		holder.likeView.setText(" " + item.prefer);
		holder.likeView.setVisibility(View.VISIBLE);

		holder.moreView.setTag(item);
		holder.deleteView.setTag(item);
		// A logged-in owner gets the delete button instead of the report button, and everyone else
		// gets the reverse.
		if (ModMgr.getUserMgr().isLogin() && ModMgr.getUserMgr().getUserID() == item.userid) {
			holder.moreView.setVisibility(View.INVISIBLE);
			holder.deleteView.setVisibility(View.VISIBLE);
		} else {
			holder.moreView.setVisibility(View.VISIBLE);
			holder.deleteView.setVisibility(View.INVISIBLE);
		}

		m_imgWorker.loadImage("", item.userpic, holder.userImage);
		holder.userImage.setTag(item);
		holder.userImage.setOnClickListener(clickListener);
        holder.userImage.setClickable(true);
		// Column width is the screen width minus three gaps of COMIC_INTER dp, split over NumInRow
		// columns. For example, a 1080 px screen with a 15 px gap gives (1080 - 45) / 2 = 517.
		int calculated_width = (DeviceInfo.WIDTH - (NumInRow + 1) * ScreenUtility.dip2px(COMIC_INTER)) / NumInRow;
		// A zero width is replaced by 200 and written back into the item, so the division below
		// never divides by zero.
		if (item.width == 0)
			item.width = 200;
		// Height follows the picture's aspect ratio but is capped at 1.5 times the width. With
		// width 517, a square picture gets 517, while a 400 x 1200 picture would get 1551 and is
		// capped at 775.
		int calculated_height = Math.min((int) (calculated_width * 1.5),
				(int) ((item.height) * calculated_width / item.width));
		RelativeLayout.LayoutParams imvlayout = new RelativeLayout.LayoutParams(calculated_width, calculated_height);
		holder.imageView.setLayoutParams(imvlayout);
		m_imgWorker.loadImage("", item.thumb, holder.imageView);
		// The URL is kept as the image view's tag, as in the ad branch.
		holder.imageView.setTag(item.thumb);
		holder.rootView.findViewById(R.id.long_tag).setVisibility(View.GONE);
		// 加载gif标签
		View gifTag = holder.rootView.findViewById(R.id.gif_tag);
		// The GIF badge depends on the extension of the full URL, not of the thumbnail.
		if ("gif".equals(KwFileUtils.getFileExtension(item.url))) {
			gifTag.setVisibility(View.VISIBLE);
		} else {
			gifTag.setVisibility(View.GONE);
		}
		// The admin delete button is shown and wired only when the admin type is above zero.
		if (ModMgr.getUserMgr().getAdminType() > 0) {
			View view = holder.rootView.findViewById(R.id.picdel);
			view.setVisibility(View.VISIBLE);
			view.setTag(item);
			view.setOnClickListener(clickListener);
		}
	}


	/**
	 * Appends without notifying; call refresh afterwards to redraw.
	 */
	public void addItemLast(List<PicItem> datalist) {
		m_listInfo.addAll(datalist);
	}

	/**
	 * Replaces the whole list rather than putting items in front of it.
	 */
	public void addItemTop(List<PicItem> datalist) {
		this.clearAll();
		addItemLast(datalist);
	}

	public void clearAll() {
		m_listInfo.clear();
	}

	@Override
	public int getItemCount() {
		return m_listInfo.size();
	}

	@Override
	public void refresh() {
		notifyDataSetChanged();
	}
}
