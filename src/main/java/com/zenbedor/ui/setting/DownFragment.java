/*
 * Shows the downloaded comics through a ComicDownListAdapter. The adapter is created in
 * onCreateView, handles row taps, and is attached for download events there and detached in
 * onDestroy. The title's right button is labelled for editing but starts hidden. onMenuBtnClick
 * flips the adapter's edit flag and that button's label between "编辑" and "完成".
 */
package com.zenbedor.ui.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.mod.list.ListType;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.yourking.R;

public class DownFragment extends BaseSwipeFragment {
	private boolean bshowdown = false;
	private ComicDownListAdapter listAdapter;
	public static final String Tag = "HistoryFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.down_fragment, container, false);
		BaseImageView coma = (BaseImageView) view.findViewById(R.id.returnbtn);
		coma.setOnClickListener(onclick);

		TextView tvr = (TextView) view.findViewById(R.id.tv_Right);
		tvr.setText("编辑");
		tvr.setVisibility(View.INVISIBLE);

		listAdapter = new ComicDownListAdapter(getActivity());
		ListView mListView = (ListView) view.findViewById(R.id.result_list);
		mListView.setAdapter(listAdapter);
		mListView.setOnItemClickListener(listAdapter);
		// Paired with detachMsg in onDestroy, so the adapter stays registered for the fragment's
		// whole life.
		listAdapter.attachMsg();
		return view;
	}

	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.returnbtn) {
				close();
			} else {
				if (v.getId() == R.id.tv_Right) {
					onMenuBtnClick();
				}
			}
		}
	};

	/**
	 * bshowdown holds the current state. When it is true, the label returns to "编辑" and edit mode
	 * is turned off; the flag then flips so the next call does the reverse.
	 */
	protected void onMenuBtnClick() {
		TextView tv = (TextView) getView().findViewById(R.id.tv_Right);
		if (bshowdown) {

			tv.setText("编辑");
			listAdapter.setEdit(false);
		} else {

			tv.setText("完成");

			listAdapter.setEdit(true);
		}
		bshowdown = !bshowdown;
	}

	@Override
	public void onDestroy() {
		listAdapter.detachMsg();
		super.onDestroy();
	}

	DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int whichButton) {
			// Counts the recent list once, then deletes index 0 that many times, because each
			// deletion shifts the remaining items down.
			int count = ModMgr.getListMgr().getList(ListType.LIST_RECENT)
					.size();
			for (int i = 0; i < count; i++) {
				ModMgr.getListMgr().deleteComic(ListType.LIST_RECENT, 0);
			}
		}
	};
}
