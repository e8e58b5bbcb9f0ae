/*
 * Lists novels in one column built from two lists: up to MAX_SHOW_RECENT recently read novels
 * first, then the library list, with positions past the recent rows offset by the recent count.
 * When the recent list is full, its last slot becomes a "more" row: getItem returns null there and
 * getView shows the more view instead of the panel. Each library row's delete view carries its
 * index into m_listInfo; tapping it stores that index in delindex and opens a confirm dialog whose
 * positive button runs mLsn1. mLsn1 deletes the novel through the list manager, then its file,
 * then the row. Status text shows either a read percent from the manager's NovelList or a download
 * percent.
 */
package com.zenbedor.ui.waterfall;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbedor.base.bean.NovelInfoItem;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.mod.list.NovelList;
import com.zenbedor.yourking.R;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

public class StaggeredNovelLibAdapter extends BaseAdapter {

	private LinkedList<NovelInfoItem> m_listInfo = new LinkedList<NovelInfoItem>();
	private LinkedList<NovelInfoItem> m_recentlistInfo = new LinkedList<NovelInfoItem>();
	/**
	 * Capacity of m_recentlistInfo, kept by addRecentRead; it also selects which slot becomes the
	 * more row.
	 */
	private int MAX_SHOW_RECENT = 3;
	/**
	 * When true, library rows show their delete view; recent rows never do.
	 */
	public boolean isLocal = false;

	private int NumInRow = 3;
	static final int COMIC_INTER = 10;
	static final double COMIC_WH_RADIO = 0.85;

	public StaggeredNovelLibAdapter(Context context) {
		super();

	}

	@Override
	public int getCount() {
		return m_listInfo.size() + m_recentlistInfo.size();
	}

	@Override
	public Object getItem(int position) {
		// Example: with 3 recent items and 5 library items, getCount is 8, position 2 returns null
		// for the more row, and position 4 returns m_listInfo.get(1).
		if (position == MAX_SHOW_RECENT - 1
				&& MAX_SHOW_RECENT == m_recentlistInfo.size()) {
			return null;
		}

		if (position < m_recentlistInfo.size()) {
			return m_recentlistInfo.get(position);
		}
		return m_listInfo.get(position - m_recentlistInfo.size());
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
		TextView titleView;
		TextView authorView;
		TextView desView;
		TextView statsView;
		View delView;
	}

	/**
	 * Set by the delete view's click listener and read by mLsn1; -1 means no row was chosen.
	 */
	private int delindex = -1;
	DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (delindex == -1) {
				return;
			}
			// The file path is read before remove, since the item can no longer be reached by that
			// index afterwards; nothing changes if deleteNovel returns false.
			if (ModMgr.getListMgr().deleteNovel(delindex)) {
				// delindex is the tag set from position less the recent rows, so it indexes
				// m_listInfo directly.
				KwFileUtils.deleteFile(m_listInfo.get(delindex).getNovelPath());
				m_listInfo.remove(delindex);
				StaggeredNovelLibAdapter.this.notifyDataSetChanged();
			}
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hold;
		NovelInfoItem novelitem;

		if (position < m_recentlistInfo.size()) {
			novelitem = m_recentlistInfo.get(position);
		} else {
			novelitem = m_listInfo.get(position - m_recentlistInfo.size());
		}

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.novel_list_item, null);
			hold = new ViewHolder();
			hold.titleView = (TextView) convertView
					.findViewById(R.id.lib_novel_name);
			hold.authorView = (TextView) convertView
					.findViewById(R.id.lib_novel_artist);
			hold.desView = (TextView) convertView
					.findViewById(R.id.lib_novel_des);
			hold.statsView = (TextView) convertView
					.findViewById(R.id.lib_novel_status);
			hold.delView = convertView.findViewById(R.id.delete_part);
			convertView.setTag(hold);

		}

		View panelView = convertView.findViewById(R.id.lib_novel_panel);
		View moreView = convertView.findViewById(R.id.lib_novel_more);

		// Same test as getItem: the slot becomes the more row only when exactly MAX_SHOW_RECENT
		// recent items exist, and binding stops there.
		if (position == MAX_SHOW_RECENT - 1
				&& MAX_SHOW_RECENT == m_recentlistInfo.size()) {
			panelView.setVisibility(View.GONE);
			moreView.setVisibility(View.VISIBLE);
			return convertView;
		} else {
			panelView.setVisibility(View.VISIBLE);
			moreView.setVisibility(View.INVISIBLE);
		}

		hold = (ViewHolder) convertView.getTag();

		if (position < m_recentlistInfo.size()) {
			String title = novelitem.title;
			hold.titleView.setText("最近：" + title);
		} else {
			// Library rows are numbered from 1 after the recent rows; e.g. with 2 recent items,
			// position 2 shows "1." before the title.
			int pos = position + 1 - m_recentlistInfo.size();
			String title = novelitem.title;
			hold.titleView.setText(pos + "." + title);
		}
		hold.authorView.setText("作者：" + novelitem.author);

		if (position < m_recentlistInfo.size()) {
			hold.desView.setVisibility(View.GONE);
		} else {
			hold.desView.setVisibility(View.VISIBLE);
			hold.desView.setText(novelitem.des);
		}

		if (isLocal && position >= m_recentlistInfo.size()) {
			hold.delView.setVisibility(View.VISIBLE);
		} else {
			hold.delView.setVisibility(View.INVISIBLE);
		}

		// The tag is position minus the recent count so the listener can index m_listInfo; a new
		// listener is attached on every bind.
		hold.delView.setTag(position - m_recentlistInfo.size());
		hold.delView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.delete_part) {
					int pos = (Integer) v.getTag();
					delindex = pos;
					NovelInfoItem iteminfo = m_listInfo.get(pos);
					AlertDialog dialog = new AlertDialog.Builder(v.getContext())
							.setTitle("删除下载")
							.setMessage(
									"确定要移除“" + iteminfo.title + "”?")
							.setPositiveButton("移除", mLsn1)
							.setNegativeButton("取消", null).show();

					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(true);
				}
			}
		});

		// For a novel not downloading, readpos is copied from the matching NovelList entry and the
		// percent is formatted with one decimal, e.g. 3.14159 gives "3.1%"; with no match the
		// status stays hidden.
		if (!novelitem.isDowning) {
			hold.statsView.setVisibility(View.INVISIBLE);
			NovelList mynovellist = ModMgr.getListMgr().getNovelList();
			int iloc = mynovellist.indexOfEx(novelitem);
			if (iloc != -1) {
				NovelInfoItem listitem = mynovellist.get(iloc);
				novelitem.readpos = listitem.readpos;
				double ipercent = listitem.getReadPercent();
				String percent = new DecimalFormat("#0.0").format(ipercent)
						+ "%";
				hold.statsView.setText("读了" + percent);
				hold.statsView.setVisibility(View.VISIBLE);
			}
		} else {
			hold.statsView.setVisibility(View.VISIBLE);
			// A zero filesize or downsize shows "..." and keeps the division from running with a
			// zero divisor; e.g. 250 of 1000 gives " 25%".
			String percent = novelitem.filesize == 0 || novelitem.downsize == 0 ? "..." : " "
					+ novelitem.downsize * 100 / novelitem.filesize + "%";
			hold.statsView.setText("正在缓冲" + percent);
		}

		return convertView;
	}

	public void addItemLast(List<NovelInfoItem> datas) {
		m_listInfo.addAll(datas);
	}

	/**
	 * 刷新时，添加到头部
	 * 
	 * @param datas
	 */
	public void addItemTop(List<NovelInfoItem> datas) {
		// Replaces the library rows with datas; the recent list is left unchanged.
		clearAll();
		addItemLast(datas);
	}

	public void clearAll() {
		m_listInfo.clear();
	}

	/**
	 * A novel already in the list (matched by id) moves to the front; otherwise the last entry is
	 * dropped when full. E.g. [A,B,C] then reading B gives [B,A,C], and reading D gives [D,A,B].
	 */
	public void addRecentRead(NovelInfoItem iteminfo) {
		for (int i = 0; i < m_recentlistInfo.size(); i++) {
			if (m_recentlistInfo.get(i).id == iteminfo.id) {
				m_recentlistInfo.remove(i);
				break;
			}
		}
		if (m_recentlistInfo.size() >= MAX_SHOW_RECENT) {
			m_recentlistInfo.remove(MAX_SHOW_RECENT - 1);
		}
		m_recentlistInfo.add(0, iteminfo);
		notifyDataSetChanged();
	}

	public void removeNovel(NovelInfoItem iteminfo) {
		// Removes the first library item with the same id and notifies; the break stops the
		// for-each before the changed list would make it throw.
		for (NovelInfoItem iter : m_listInfo) {
			if (iter.id == iteminfo.id) {
				m_listInfo.remove(iter);
				notifyDataSetChanged();
				break;
			}
		}

	}

	/**
	 * Copies novellist in reverse order, so its last element becomes the first row; e.g. [a,b,c]
	 * becomes [c,b,a]. Does not notify.
	 */
	public void addList(NovelList novellist) {
		m_listInfo.clear();
		int len = novellist.size();
		for (int i = len - 1; i >= 0; i--) {
			m_listInfo.add(novellist.get(i));

		}
	}

}
