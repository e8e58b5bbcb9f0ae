/*
 * Shows the download parts of one comic. newInstance stores the comic in the arguments under
 * "comicInfo", and onCreateView reads it back before building the view, because the titles and the
 * adapter all use it. Buttons start, pause or, after confirmation, delete all parts through the
 * local comic manager and then redraw the list. The detail panel opens the comic's info page. The
 * adapter is attached to download events in Resume and detached in Pause.
 */
package com.zenbedor.ui.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.comic.ComicInfoFragment;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.yourking.R;

import java.io.Serializable;

public class DownPartFragment extends BaseSwipeFragment {
	public static final String Tag = "DwonPartFragment";
	private ComicInfoBase comicInfo;
	private DownPartListAdapter listAdapter;

	/** 创建下载界面 */
	public static final DownPartFragment newInstance(final ComicInfoBase comic) {
		final DownPartFragment f = new DownPartFragment();
		if (comic != null) {
			// Capacity of one, for the single comic entry. With a null comic no arguments are set
			// and comicInfo stays null.
			final Bundle bdl = new Bundle(1);
			bdl.putSerializable("comicInfo", comic);
			f.setArguments(bdl);
		}
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		Bundle bdl = getArguments();
		if (bdl != null) {
			Serializable comic = bdl.getSerializable("comicInfo");
			if (comic != null) {
				setComicInfo((ComicInfoBase) comic);
			}
		}
		
		
		View view = inflater
				.inflate(R.layout.downpart_fragment, container, false);

		// ListView中的数据
		ListView mListView = (ListView) view.findViewById(R.id.downpart_list);
		listAdapter = new DownPartListAdapter();
		// The comic is passed to the adapter before the adapter is set on the list.
		listAdapter.setComicInfo(comicInfo);
		mListView.setAdapter(listAdapter);
		mListView.setOnItemClickListener(listAdapter);

		// "开始全部"、"暂停全部"、"删除全部"
		TextView btn = (TextView) view.findViewById(R.id.btnstartall);
		btn.setOnClickListener(clicklistener);
		btn = (TextView) view.findViewById(R.id.btnpauseall);
		btn.setOnClickListener(clicklistener);
		btn = (TextView) view.findViewById(R.id.btndeleteall);
		btn.setOnClickListener(clicklistener);

		TextView tv = (TextView) view.findViewById(R.id.tv_Title);
		// A comic must have arguments here, since comicInfo.name is read directly.
		tv.setText(comicInfo.name);
		tv.setOnClickListener(clicklistener);

		view.findViewById(R.id.returnbtn).setOnClickListener(clicklistener);

		// 漫画的名字
		tv = (TextView) view.findViewById(R.id.comicname);
		tv.setText(comicInfo.name);
		
		//进入到漫画详情界面
		View detailPanel = view.findViewById(R.id.detail_panel);
		detailPanel.setOnClickListener(clicklistener);

		// The view starts in edit mode with the operate panel visible while bshowdown is still
		// false. The first onMenuBtnClick therefore applies that same visible, editing state with
		// the "完成" label, and later calls alternate.
		listAdapter.setEdit(true);

		View operatePanel = view.findViewById(R.id.operate_panel);

		operatePanel.setVisibility(View.VISIBLE);
		return view;
	}

	private View.OnClickListener clicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnstartall: {
				ModMgr.getLocalComicMgr().startAll(comicInfo);
				listAdapter.notifyDataSetChanged();
				break;
			}
			case R.id.btnpauseall: {
				ModMgr.getLocalComicMgr().pauseAll(comicInfo);
				listAdapter.notifyDataSetChanged();
				break;
			}
			case R.id.btndeleteall: {
				AlertDialog dlg = new AlertDialog.Builder(getActivity())
						.setMessage("确定要清空下载文件？")
						.setPositiveButton("确定", mLsn1)
						.setNegativeButton("取消", null).show();
				break;
			}
			case R.id.returnbtn:
				close();
				break;
			case R.id.tv_Right: {
				onMenuBtnClick();
				break;
			}
			case R.id.detail_panel:{
				FragmentControl
				.getInstance()
				.showMainFrag(
						ComicInfoFragment.newInstance(comicInfo, "downpage"),
						"ComicInfoFragment");
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * “编辑/取消编辑”的状态
	 */
	private boolean bshowdown = false;

	/**
	 * “编辑/取消编辑”按钮的点击响应函数
	 */
	protected void onMenuBtnClick() {
		// The operate panel is hidden or shown together with the adapter's edit flag and the
		// button label.
		final View button = getView().findViewById(R.id.operate_panel);

		TextView tv = (TextView) getView().findViewById(R.id.tv_Right);
		if (bshowdown) {
			button.setVisibility(View.GONE);

			tv.setText("编辑");
			listAdapter.setEdit(false);
		} else {

			button.setVisibility(View.VISIBLE);
			tv.setText("完成");
			listAdapter.setEdit(true);
		}
		bshowdown = !bshowdown;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press in edit mode leaves edit mode and consumes the key. Otherwise false is
		// returned so normal back handling continues.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (bshowdown) {
				onMenuBtnClick();
				return true;
			}
		}
		return false;
	}

	DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int whichButton) {

			// Removes every downloaded part of this comic through the local comic manager, then
			// redraws the list.
			ModMgr.getLocalComicMgr().deleteAll(comicInfo);
			listAdapter.notifyDataSetChanged();
		}
	};

	private void setComicInfo(ComicInfoBase comicInfo) {
		this.comicInfo = comicInfo;
	}

	@Override
	public void Resume() {
		// Registration is tied to Resume and Pause, so each attach has a matching detach.
		listAdapter.attachMsg();
	}

	@Override
	public void Pause() {
		listAdapter.detachMsg();
	}
}
