/*
 * Lays out a flat list of search tip strings as rows of NumInRow equal-width cells for a list
 * view. The constructor wraps each string in a SearchTipItem, getCount turns the tip count into a
 * row count, and getView builds or reuses a row, then fills each cell from the matching slice of
 * mItems and stores the item as the cell's tag. Tapping a cell reads that tag in clickListener and
 * opens a SearchOtherFragment for the tip's name through FragmentControl.
 */
package com.zenbedor.ui.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.SearchTipItem;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.yourking.R;

import java.util.ArrayList;
import java.util.List;

public class FixedSearchTipAdapter extends BaseAdapter implements AdapterView.OnItemClickListener  {
	public static String Tag = "FixedSearchTipAdapter";
	final static double EMOJI_WH_RADIO = 3.0;
	/**
	 * Right margin in dp between neighbouring cells; the last cell in a row gets none.
	 */
	final static int EMOJI_INTER = 10;
	/**
	 * Tips in display order; cell i of row p shows index NumInRow * p + i.
	 */
	private List<SearchTipItem> mItems = new ArrayList<SearchTipItem>();
	// 每一行的item
	protected int NumInRow = 4;

	public FixedSearchTipAdapter(String...tips) {
		for (String tip : tips) {
			SearchTipItem item = new SearchTipItem();
			item.name = tip;
			mItems.add(item);
		}
	}

	@Override
	public int getCount() {
		// Rounds the tip count up to whole rows: with 4 per row, 8 tips give 2 rows and 9 tips
		// give 3, the last row holding one tip.
		int st = mItems.size();
		if (st % NumInRow == 0) {
			return st / NumInRow;
		} else {
			return st / NumInRow + 1;
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.search_list_row, null);
			// A new row gets NumInRow cells of width 0 and weight 1, so they split the row width
			// evenly.
			for (int i = 0; i < NumInRow; i++) {
				View subview = View.inflate(parent.getContext(),
						R.layout.search_tip_item, null);
				// Cell ids 0 to NumInRow - 1 let a recycled row find its cells again with
				// findViewById below.
				subview.setId(i);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				if (i != NumInRow - 1) {
					params.rightMargin = ScreenUtility.dip2px(EMOJI_INTER);
				}

				subview.setLayoutParams(params);
				((ViewGroup) convertView).addView(subview);
				subview.setOnClickListener(clickListener);
			}
		}
		for (int i = 0; i < NumInRow; i++) {
			View subview = convertView.findViewById(i);
			// Clearing the tag first keeps a recycled cell from opening the tip it showed before.
			subview.setTag(null);
			SearchTipItem item = null;
			// For row 2 with 4 per row this reads indices 8 to 11; indices past the end leave item
			// null.
			if ((NumInRow * position + i) >= 0
					&& (NumInRow * position + i) < mItems.size()) {
				item = mItems.get(NumInRow * position + i);
			}

			TextView tv = (TextView) subview.findViewById(R.id.searchtip);
			if (item == null) {
				// INVISIBLE rather than GONE keeps the empty cells' space, so a short last row
				// lines up with full rows.
				subview.setVisibility(View.INVISIBLE);
			} else {
				subview.setVisibility(View.VISIBLE);
				subview.setTag(item);
				tv.setText(item.name);
			}
		}
		return convertView;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Empty cells carry a null tag, so tapping them does nothing.
			if (v.getTag() == null)
				return;
			SearchTipItem item = (SearchTipItem) v.getTag();
			if (item == null)
				return;
			SearchOtherFragment f2 = SearchOtherFragment.newInstance(item.name, 0);
			FragmentControl.getInstance().showMainFrag(f2, "SearchOtherFragment");
		}
	};
}
