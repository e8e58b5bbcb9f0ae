/*
 * Shows a three-column grid of VideoItems, loading each thumbnail through ImageWorker. The like
 * button on each row carries its VideoItem as a tag. Tapping it stores that item in delitem and
 * opens a confirm dialog whose positive button runs mLsn1. mLsn1 asks AnimLikeMgr to remove the
 * entry and, only if that succeeds, drops it from the list and refreshes. Items with blistpara set
 * follow a separate path from the rest, both in the dialog message and in which AnimLikeMgr
 * removal call is made.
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

import com.zenbedor.base.bean.AnimListItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.ui.video.AnimLikeMgr;
import com.zenbedor.yourking.R;

import java.util.LinkedList;
import java.util.List;

public class StaggeredMyAnimAdapter extends BaseAdapter {

	private LinkedList<VideoItem> m_listInfo = new LinkedList<VideoItem>();
	ImageWorker m_imgWorker;
	private int NumInRow = 3;
	static final int COMIC_INTER = 1;
	static final double COMIC_WH_RADIO = 0.7;

	public StaggeredMyAnimAdapter(Context context) {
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
		TextView typeview;
		TextView channelname;
		ImageView likebtn;
	}

	/**
	 * Reads the item from the tag getView put on the like button, so the dialog refers to the row
	 * as it was last bound; the message wording depends on blistpara.
	 */
	View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			delitem = (VideoItem) v.getTag();
			String msg = delitem.blistpara ? "是否要取消此追番。" : "是否要从喜欢中删除此视频。";

			new AlertDialog.Builder(v.getContext()).setMessage(msg)
					.setPositiveButton("是", mLsn1).setNegativeButton("否", null)
					.show();
		}
	};
	/**
	 * Shared between deleteClickListener and mLsn1; holds the item from the latest tap until the
	 * dialog is confirmed.
	 */
	VideoItem delitem;
	DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (delitem.blistpara) {

				// removeAnimArrlike receives a fresh AnimListItem carrying only the id taken from
				// delitem.
				AnimListItem animitem = new AnimListItem();

				animitem.id = delitem.id;

				if (AnimLikeMgr.getInst().removeAnimArrlike(animitem)) {
					// Removes only the first entry with the same id and the same blistpara value,
					// so a blistpara item and a plain item sharing an id are kept apart; the break
					// comes right after remove, because continuing a for-each over a LinkedList
					// after a structural change throws ConcurrentModificationException.
					for (VideoItem iterb : m_listInfo) {
						if (iterb.blistpara && iterb.id == delitem.id) {
							m_listInfo.remove(iterb);
							break;
						}
					}
					StaggeredMyAnimAdapter.this.notifyDataSetChanged();
				}

			} else {
				if (AnimLikeMgr.getInst().removelike(delitem)) {
					for (VideoItem iterb : m_listInfo) {
						if (!iterb.blistpara && iterb.id == delitem.id) {
							m_listInfo.remove(iterb);
							break;
						}
					}
					StaggeredMyAnimAdapter.this.notifyDataSetChanged();

				}
			}

		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hold;
		VideoItem videoitem = m_listInfo.get(position);

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.channel_list_item, null);
			hold = new ViewHolder();
			hold.imageView = (ImageView) convertView.findViewById(R.id.picview);
			hold.channelname = (TextView) convertView
					.findViewById(R.id.channelname);
			hold.typeview = (TextView) convertView.findViewById(R.id.typeview);

			convertView.setTag(hold);

			// Splits the screen width into three columns with four gaps of COMIC_INTER dp; e.g.
			// width 1080 with dip2px(1) returning 3 gives (1080 - 12) / 3 = 356, and height 356 /
			// 0.7 = 508.57 cast to 508. Done only on inflation, since recycled views keep these
			// params.
			int itemWidthS = (int) ((DeviceInfo.WIDTH - (NumInRow + 1)
					* ScreenUtility.dip2px(COMIC_INTER)) / NumInRow);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(itemWidthS,
					(int) ((itemWidthS / COMIC_WH_RADIO)));

			hold.imageView.setLayoutParams(lp);
			hold.likebtn = (ImageView) convertView.findViewById(R.id.likebtn);
		} else {
			hold = (ViewHolder) convertView.getTag();
		}

		// Visibility, listener and tag are reset on every bind because convertView may come from
		// another row.
		hold.likebtn.setVisibility(View.VISIBLE);
		hold.likebtn.setOnClickListener(deleteClickListener);
		hold.likebtn.setTag(videoitem);

		m_imgWorker.loadImage("", videoitem.thumb, hold.imageView);
		// typeview appears only for blistpara items, and even then channelname stays hidden unless
		// localtag is non-empty.
		if (videoitem.blistpara) {
			hold.typeview.setVisibility(View.VISIBLE);
			hold.channelname.setVisibility(View.INVISIBLE);

			if (!TextUtils.isEmpty(videoitem.localtag)) {
				hold.channelname.setVisibility(View.VISIBLE);
				hold.channelname.setText(videoitem.localtag);
			}

		} else {
			hold.typeview.setVisibility(View.INVISIBLE);
			hold.channelname.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Appends without notifying; the list view sees the change only after notifyDataSetChanged is
	 * called.
	 */
	public void addItemLast(List<VideoItem> datas) {
		m_listInfo.addAll(datas);
	}

	/**
	 * 刷新时，添加到头部
	 *
	 * @param datas
	 */
	public void addItemTop(List<VideoItem> datas) {
		// Despite the name, replaces the whole list with datas.
		clearAll();
		addItemLast(datas);
	}

	public void clearAll() {
		m_listInfo.clear();
	}

}
