/*
 * Backs the local video list: holds AnimInfo items in a linked list and renders each one as
 * thumbnail, source, size and file name. The constructor reads the same upload-limit settings as
 * LocalAnimFragment to decide whether local items get a member tip. Each row's play button carries
 * its AnimInfo as a tag, so one shared listener can open PreviewAnimActivity for that row.
 * addItemTop replaces the whole list, and callers must call notifyDataSetChanged themselves.
 */
package com.zenbedor.ui.video.upload;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;

import java.util.LinkedList;
import java.util.List;

public class StaggeredLocalAnimAdapter extends BaseAdapter {

	private LinkedList<AnimInfo> m_listInfo = new LinkedList<AnimInfo>();
	ImageWorker m_imgWorker = null;
	/**
	 * True when server_viplocalanim is on and blimit is false. These are the conditions
	 * LocalAnimFragment checks before its member dialog, minus the member status check.
	 */
	boolean bshowviptip = false;

	public StaggeredLocalAnimAdapter(Context context) {

		m_imgWorker = new ImageWorker(context, 200, 200);

		KwDate t = new KwDate();
		String today = t.today();
		boolean bthelimit = ConfMgr.getBoolValue("appconfig",
				"server_onceupanim", true);
		boolean blimit = true;
		String datestr = ConfMgr.getStringValue("appconfig", "upanimtime", "");
		if (bthelimit == true && TextUtils.isEmpty(datestr)
				|| today.compareTo(datestr) > 0) {
			blimit = true;
		} else {
			blimit = false;
		}
		boolean viplimit = ConfMgr.getBoolValue("appconfig",
				"server_viplocalanim", false);
		if (viplimit && blimit == false) {
			bshowviptip = true;
		}
	}

	class ViewHolder {
		ImageView thumbview;
		TextView sourceview;
		TextView sizeview;
		TextView nameview;
		TextView playview;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View contentView = convertView;
		ViewHolder holder = null;
		// Rows are inflated once and their views cached in a ViewHolder tag. Recycled rows reuse
		// the holder and have every field rewritten below.
		if (contentView == null) {

			contentView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.localanim_item, null);
			holder = new ViewHolder();
			holder.thumbview = (ImageView) contentView
					.findViewById(R.id.thumbview);
			holder.playview = (TextView) contentView.findViewById(R.id.play);
			holder.playview.setOnClickListener(onClickListener);
			holder.sourceview = (TextView) contentView
					.findViewById(R.id.sourceview);
			holder.sizeview = (TextView) contentView.findViewById(R.id.filesize);

			holder.nameview = (TextView) contentView
					.findViewById(R.id.filename);

			contentView.setTag(holder);
		}
		holder = (ViewHolder) contentView.getTag();

		AnimInfo info = m_listInfo.get(position);
		// The play button's tag is reset on every bind, so a recycled row opens the item it now
		// shows.
		holder.playview.setTag(info);
		Bitmap bmp = ImageManager.getBitmap(info.thumbpath, false);

		if (!TextUtils.isEmpty(info.source)) {
			holder.sourceview.setText("来自" + info.source);
		} else {
			holder.sourceview.setText("未知");
		}
		// The tip view is looked up on every bind because it is not kept in the ViewHolder.
		View vipv = contentView.findViewById(R.id.viptip);
		if (info.source == "本地" && bshowviptip) {
			vipv.setVisibility(View.VISIBLE);
		} else {
			vipv.setVisibility(View.INVISIBLE);
		}

		if (info.size != 0) {
			// Converts bytes to megabytes with two decimals. For example, 5,242,880 bytes shows as
			// 5.00M; a size of 0 shows nothing.
			double size = 1.0 * info.size / (1024 * 1024);
			holder.sizeview.setText(String.format("%.2f", size) + "M");
		} else {
			holder.sizeview.setText("");
		}
		holder.thumbview.setImageBitmap(bmp);

		String name = KwFileUtils.getFileNameByPath(info.filepath);
		if (!TextUtils.isEmpty(name)) {
			holder.nameview.setText(name);
		} else {
			holder.nameview.setText("");
		}

		return contentView;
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

	public void addItemLast(List<AnimInfo> datas) {
		m_listInfo.addAll(datas);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.play) {
				AnimInfo info = (AnimInfo) v.getTag();
				// Starts the preview from MainActivity.getInstance() rather than from the
				// adapter's own context.
				Intent intent = new Intent(MainActivity.getInstance(),
						PreviewAnimActivity.class);
				intent.putExtra("url", info.filepath);
				intent.putExtra("thumb", info.thumbpath);
				MainActivity.getInstance().startActivity(intent);
			}
		}

	};

	/**
	 * Replaces the list: clears all items, then appends datas in order.
	 */
	public void addItemTop(List<AnimInfo> datas) {
		clearAll();
		addItemLast(datas);
	}

	public void clearAll() {
		m_listInfo.clear();
	}
}
