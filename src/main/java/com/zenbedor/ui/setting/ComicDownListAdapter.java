/*
 * Lists downloaded comics by reading the download list from the list manager on every count, row
 * and click, so the adapter holds no copy of the data. Each row shows the name, artist, a
 * downloading label, a thumbnail and a delete button whose tag holds the row position. Tapping
 * delete asks for confirmation, and the position is kept in delindex until the dialog's delete
 * button removes that comic. Tapping a row opens the part list for the comic. Between attachMsg
 * and detachMsg, local download events redraw the rows.
 */
package com.zenbedor.ui.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.ComicPart;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.ext.LocalMgrObserver;
import com.zenbedor.mod.list.ComicList;
import com.zenbedor.mod.list.ListType;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.R;

public class ComicDownListAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {
	static final int COMIC_INTER = 10;
	/**
	 * Thumbnail width divided by height, applied to a fixed pixel height in getView.
	 */
	static final double COMIC_WH_RADIO = 0.75;
	public static String Tag = "ComicDownListAdapter";
	/** 是否编辑状态 */
	private boolean bEdit = false;
	/**
	 * The position picked by the last delete tap, read later by the dialog's delete listener; it
	 * is -1 until a delete button is tapped.
	 */
	private int delindex = -1;
	ImageWorker m_imgWorker;

	public ComicDownListAdapter(Context context) {
		m_imgWorker = new ImageWorker(context, 200, 200);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
	}

	public void setEdit(boolean bedit) {
		bEdit = bedit;
		notifyDataSetChanged();
	}

	public boolean isEdit() {
		return bEdit;
	}

	@Override
	public int getCount() {
		// A missing list counts as zero rows.
		ComicList list = ModMgr.getListMgr().getList(ListType.LIST_DOWNLOAD);
		if (null != list) {
			return list.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// The item and id are placeholders, so code that needs the comic looks it up in the
		// download list by position, as onItemClick does.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every field below is overwritten each time. This is why the status
		// text is cleared explicitly for comics that are not downloading.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.downcomic_list_item, null);
		}

		ComicList list = ModMgr.getListMgr().getList(ListType.LIST_DOWNLOAD);
		if (list == null) {
			return convertView;
		}
		ComicInfoBase comic = list.get(position);
		if (comic == null) {
			return convertView;
		}
		// 漫画的名字
		TextView tvName = (TextView) convertView.findViewById(R.id.comic_name);
		tvName.setText(comic.name);
		// 漫画的作者
		TextView tvArtist = (TextView) convertView
				.findViewById(R.id.comic_artist);
		tvArtist.setText(comic.cartoonist);
		// 漫画的状态
		TextView tvState = (TextView) convertView
				.findViewById(R.id.comic_status);
		if (ModMgr.getLocalComicMgr().isDowning(comic)) {
			tvState.setText("正在下载...");
		} else {
			tvState.setText("");
		}

		// 删除按钮
		View btnDelete = convertView.findViewById(R.id.delete_comic);
		btnDelete.setOnClickListener(clicklistener);
		// The row position is stored as the tag so the single shared listener knows which comic
		// was tapped; a recycled row has its tag replaced here.
		btnDelete.setTag(position);

		btnDelete.setVisibility(View.VISIBLE);

		ImageView icon = (ImageView) convertView.findViewById(R.id.comic_pic);
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) icon
				.getLayoutParams();

		// The height is 90dp in pixels and the width is that height times 0.75. For example, if
		// dip2px(90) gives 180 px, the width is (int)(180 × 0.75) = 135 px.
		param.height = ScreenUtility.dip2px(90);
		param.width = (int) (param.height * COMIC_WH_RADIO);

		icon.setLayoutParams(param);

		m_imgWorker.loadImage(comic.thumbImagePath, comic.thumbnailImg, icon);

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		ComicList list = ModMgr.getListMgr().getList(ListType.LIST_DOWNLOAD);
		if (list == null) {
			return;
		}
		ComicInfoBase comic = list.get(position);
		if (comic == null) {
			return;
		}

		FragmentControl.getInstance().showMainFrag(
				DownPartFragment.newInstance(comic), "DwonPartFragment");
	}

	View.OnClickListener clicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.delete_comic:
				// The position is copied to delindex because the dialog listener runs later and
				// receives no position of its own.
				Integer nPos = (Integer) v.getTag();
				delindex = nPos;
				ComicList list = ModMgr.getListMgr().getList(
						ListType.LIST_DOWNLOAD);
				// The dialog shows an empty name if the comic at that position is null.
				String strname = "";
				ComicInfoBase comic = list.get(nPos);
				if (comic != null) {
					strname = comic.name;
				}
				final AlertDialog dlg = new AlertDialog.Builder(v.getContext())
						.setTitle("删除下载").setMessage("确定要删除“" + strname + "”?")
						.setPositiveButton("删除", mLsn1)
						.setNegativeButton("取消", null).show();
				dlg.setCancelable(true);
				dlg.setCanceledOnTouchOutside(true);
				break;
			}
		}
	};

	DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int whichButton) {

			// Deletes by the position saved when the delete button was tapped, then redraws from
			// the updated list.
			ModMgr.getLocalComicMgr().deleteComic(delindex);

			notifyDataSetChanged();
		}
	};

	/** 下载列表更新消息 */
	private LocalMgrObserver ob = new LocalMgrObserver() {
		// Every download-part callback here only redraws the rows, so the status label follows
		// start, pause, resume, delete and finish events.
		@Override
		public void ILocalMgrObserver_StartDownPart(ComicInfoBase comic,
				ComicPart cp) {
			notifyDataSetChanged();
		}

		@Override
		public void ILocalMgrObserver_PauseDownPart(ComicInfoBase comic,
				ComicPart cp) {
			notifyDataSetChanged();
		}

		@Override
		public void ILocalMgrObserver_ContinueDownPart(ComicInfoBase comic,
				ComicPart cp) {
			notifyDataSetChanged();
		}

		@Override
		public void ILocalMgrObserver_DeleteDownPart(ComicInfoBase comic,
				ComicPart cp) {
			notifyDataSetChanged();
		}

		@Override
		public void ILocalMgrObserver_DownPartFinish(ComicInfoBase comic,
				ComicPart cp, boolean suc) {
			notifyDataSetChanged();
			
		}
	};

	/** 注册监听消息*/
	public void attachMsg() {
		// Registers ob for local manager messages; detachMsg removes the same instance.
		MessageManager.getInstance().attachMessage(
				MessageID.OBSERVER_LOCALMGR, ob);
	}
	
	/**
	 * 解注册消息监听
	 */
	public void detachMsg() {
		MessageManager.getInstance().detachMessage(
				MessageID.OBSERVER_LOCALMGR, ob);
	}
}
