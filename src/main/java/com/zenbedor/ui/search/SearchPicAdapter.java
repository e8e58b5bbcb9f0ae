/*
 * Fills a two-column picture grid for search results. getView inflates a row or reuses one, fills
 * it from a PicItem in the internal list and sizes the image from the screen width. Taps on the
 * flower view and the delete view go to one shared listener. That listener either toggles the like
 * through PicLikeMgr or opens a confirm dialog whose positive button sends a delete request on a
 * pool thread. The item awaiting deletion sits in a field between the tap and the dialog answer.
 */
package com.zenbedor.ui.search;

import android.content.Context;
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
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.cp.PicLikeMgr;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.R;

import java.util.LinkedList;
import java.util.List;

public class SearchPicAdapter extends BaseAdapter implements PicLikeMgr.LikeRefreshDelegate {

	public static String Tag = "SearchPicAdapter";

	// emoji请求分发器
	RequestDispatcher m_dispatcher;
	private int NumInRow = 2; // 一行图片数量

	static final int COMIC_INTER = 6; // 列距
	ImageWorker m_imgWorker;
	/**
	 * One listener serves every row because getView tags each flower and delete view with its
	 * PicItem. A like on the user's own picture is refused with a toast. An unliked picture is
	 * posted with this adapter as the refresh delegate. Removing a like redraws at once.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.likeview: {
				PicItem item = (PicItem) v.getTag();
				int userid = ModMgr.getUserMgr().getUserID();
				if (userid == item.userid){
					
					BaseToast.show("自己不能给自己送花哦");
					return;
					}
				if (PicLikeMgr.getInst().isPicLiked(item.id) == false) {
					PicLikeMgr.getInst().postLike(item, SearchPicAdapter.this);
				} else {
					PicLikeMgr.getInst().removeLike(item.id);
					notifyDataSetChanged();
				}
			}
				break;
			case R.id.picdel: {
				PicItem item = (PicItem) v.getTag();
				delpic = item;
				AlertDialog dialog = new AlertDialog.Builder(v.getContext())
						.setTitle("删除图片")
						.setMessage("删除图片" +delpic.tags)
						.setPositiveButton("好", deleteListener)
						.setNegativeButton("算了", null).show();
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
			}
				break;
			}
		}
	};
	/**
	 * Written just before the confirm dialog opens and read when its positive button fires, so it
	 * holds the item of the most recently opened dialog.
	 */
	PicItem delpic;

	/**
	 * The request runs on KwThreadPool rather than on the thread that delivers the dialog click.
	 * Only a reply equal to "ok" shows the success toast; any other reply shows nothing.
	 */
	DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			MessageManager.Runner runner = new MessageManager.Runner() {

				@Override
				public void call() {
					String url = "http://admin.example/sexfilter?act=uploadpic&id=" + delpic.id  +"&"+UrlManagerUtils.getUrlSuffix();
					String jstr = HttpSession.getString(url);
					if ("ok".equals(jstr) == true)
					{
						BaseToast.show("删除成功");
					}
				}

			};

			KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
		}
	};

	/**
	 * Stores the dispatcher and redraws the visible rows.
	 */
	public void setComicRequest(RequestDispatcher dispatch) {
		m_dispatcher = dispatch;
		notifyDataSetChanged();
	}

	/**
	 * The ImageWorker is built for this context with 200 by 200, and imageloading is set as its
	 * loading image.
	 */
	public SearchPicAdapter(Context c) {
		m_imgWorker = new ImageWorker(c, 200, 200);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		return m_listInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return m_listInfo.get(position);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		final PicItem item = m_listInfo.get(position);

		// Only a fresh row is inflated and searched for child views. A recycled row reuses the
		// ViewHolder kept in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.searchpic_item, null);
			ViewHolder viewHolder = new ViewHolder();

			viewHolder.channelname = (TextView) convertView
					.findViewById(R.id.channelname);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.picview);

			viewHolder.userContent = (TextView) convertView
					.findViewById(R.id.contentview);
			viewHolder.likeView = (TextView) convertView
					.findViewById(R.id.likeview);

			viewHolder.likeView.setOnClickListener(clickListener);

			viewHolder.childView = (TextView) convertView
					.findViewById(R.id.list_tag);

			convertView.setTag(viewHolder);
		}
		ViewHolder tag = (ViewHolder) convertView.getTag();

		if (item.tags == null) {
			tag.channelname.setVisibility(View.INVISIBLE);
		} else {
			tag.channelname.setVisibility(View.VISIBLE);
			tag.channelname.setText("#" + item.tags);
		}

		m_imgWorker.loadImage("", item.thumb, tag.imageView);
		if (TextUtils.isEmpty(item.usercontent)) {
			tag.userContent.setVisibility(View.GONE);
		} else {
			tag.userContent.setText(item.usercontent);
			tag.userContent.setVisibility(View.VISIBLE);
		}

		if (item.childnum != 0) {
			tag.childView.setVisibility(View.VISIBLE);
			// The badge shows childnum plus one, so childnum 3 shows "4". A childnum of zero hides
			// the badge.
			tag.childView.setText("" + (item.childnum + 1));
		} else {
			tag.childView.setVisibility(View.GONE);
		}

		// Both branches set the colour and the drawable, because a recycled row may still show the
		// other like state.
		if (PicLikeMgr.getInst().isPicLiked(item.id)) {
			Drawable nav_up = parent.getContext().getResources()
					.getDrawable(R.drawable.flower_select);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
					nav_up.getMinimumHeight());
			tag.likeView.setTextColor(0xffb70000);
			tag.likeView.setCompoundDrawables(nav_up, null, null, null);
		} else {
			Drawable nav_up = parent.getContext().getResources()
					.getDrawable(R.drawable.flower);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
					nav_up.getMinimumHeight());
			tag.likeView.setTextColor(0xff757575);
			tag.likeView.setCompoundDrawables(nav_up, null, null, null);
		}

		// The click listener reads this tag to find the row's item.
		tag.likeView.setTag(item);
		tag.likeView.setText(" " + item.prefer);

		// 图片高度最多为宽度的两倍，超出时显示长图标记
		RelativeLayout.LayoutParams params;
		int left = ScreenUtility.dip2px(COMIC_INTER);
		// The screen width, less one spacing per column, is split evenly across the columns. For
		// example, a WIDTH of 1080 with left 18 gives (1080 - 36) / 2 = 522.
		int x = (DeviceInfo.WIDTH - NumInRow * left) / NumInRow;
		int h = 2*x;
		// Height keeps the picture's aspect ratio but is capped at twice the width; a 300x900
		// picture at x=522 gives 1566, clipped to 1044. Integer division truncates, and a zero
		// width leaves the height at the cap.
		if (item.width > 0)
			h = Math.min(h, x * item.height / item.width);
		params = new RelativeLayout.LayoutParams(x, h);

		tag.imageView.setLayoutParams(params);
		View longTag = convertView.findViewById(R.id.long_tag);
		// Uses the same ratio as the height above, so the long marker shows exactly when the
		// height was capped. A ratio of exactly 2x neither caps the height nor shows the marker.
		if (item.width > 0 && x * item.height / item.width > 2*x )
			longTag.setVisibility(View.VISIBLE);
		else 
			longTag.setVisibility(View.GONE);
		
		View gifTag = convertView.findViewById(R.id.gif_tag);
		// Only an extension equal to lowercase "gif" shows the gif marker.
		String ext = KwFileUtils.getFileExtension(item.url);
		if ("gif".equals(ext)) 
			gifTag.setVisibility(View.VISIBLE);
		else 
			gifTag.setVisibility(View.GONE);
		
		// For admin types above zero, the delete view is shown and tagged with this row's item.
		if (ModMgr.getUserMgr().getAdminType() >  0)
		{
			View delView = convertView.findViewById(R.id.picdel);
			delView.setVisibility(View.VISIBLE);
			delView.setTag(item);
			delView.setOnClickListener(clickListener);
		}
		
		return convertView;
	}

	class ViewHolder {
		TextView channelname;
		ImageView imageView;
		TextView userContent;

		TextView likeView;
		TextView childView;
	}

	/**
	 * Backs getCount, getItem and getView. Neither add method notifies the view, so callers must
	 * call refresh or notifyDataSetChanged afterwards.
	 */
	private LinkedList<PicItem> m_listInfo = new LinkedList<PicItem>();

	public void addItemLast(List<PicItem> logList) {
		m_listInfo.addAll(logList);
	}

	/**
	 * Replaces the entire contents with the given items rather than inserting them at the front.
	 * An empty argument leaves the adapter empty.
	 */
	public void addItemTop(List<PicItem> logList) {
		m_listInfo.clear();
		m_listInfo.addAll(logList);
	}

	@Override
	public void refresh() {
		notifyDataSetChanged();
	}

}
