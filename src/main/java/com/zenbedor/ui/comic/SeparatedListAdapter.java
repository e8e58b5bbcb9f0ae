/*
 * Joins named child adapters into one list in the order they were added, each section being a
 * header row followed by its child rows. A position is resolved by walking the sections and
 * subtracting each header plus its rows until the position falls inside one. View types are
 * shifted so each child keeps its own range after header type 0. As a scroll listener it tracks
 * the last visible row and calls the delegate's LoadMore when scrolling stops at the end.
 */
package com.zenbedor.ui.comic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.zenbedor.yourking.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class SeparatedListAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener {

	/**
	 * Section order is the map's insertion order; adding an existing name replaces its adapter but
	 * still adds another header.
	 */
	public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
	public final ArrayAdapter<String> headers;
	public final static int TYPE_SECTION_HEADER = 0;

	public SeparatedListAdapter(Context context,ListAdapterDelegate ladp) {
		headers = new ArrayAdapter<String>(context, R.layout.section_item);
		listAdapterDelegate = ladp;
	}
	public void addSection(String section, Adapter adapter)
	{
		headers.add(section);
		sections.put(section, adapter);
	}
	
	/**
	 * Replaces only the header texts; getView picks a header by section number, so this list has
	 * to follow the sections' order.
	 */
	public void setHeadTitle(ArrayList<String> title  )
	{
		headers.clear();
		headers.addAll(title);
	}
	
	public Object getItem(int position)
	{
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			// Example: sections of 3 and 2 rows; position 5 passes the first block of 4, becomes 1
			// in the second, and maps to that section's child 0.
			int size = adapter.getCount() + 1;

			if (position == 0)
				return section;
			if (position < size)
				return adapter.getItem(position - 1);

			// otherwise jump into next section
			position -= size;
		}
		return null;
	}

	public int getCount() {
		// total together all sections, plus one for each section header
		int total = 0;
		for (Adapter adapter : this.sections.values())
			total += adapter.getCount() + 1;
		return total;
	}

	public int getViewTypeCount() {
		// assume that headers count as one, then total all sections
		int total = 1;
		for (Adapter adapter : this.sections.values())
			total += adapter.getViewTypeCount();
		return total;
	}

	public int getItemViewType(int position) {
		int type = 1;
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0)
				return TYPE_SECTION_HEADER;
			if (position < size)
				return type + adapter.getItemViewType(position - 1);

			// otherwise jump into next section
			position -= size;
			// Each later section's types start after the earlier ranges: with two child types
			// each, section one uses types 1 and 2 and section two uses 3 and 4.
			type += adapter.getViewTypeCount();
		}
		return -1;
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	public boolean isEnabled(int position) {
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionnum = 0;
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			// The header view comes from headers at the section's index, not from the map key.
			if (position == 0)
				return headers.getView(sectionnum, convertView, parent);
			if (position < size)
				return adapter.getView(position - 1, convertView, parent);

			// otherwise jump into next section
			position -= size;
			sectionnum++;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private int lastItem=0;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// lastItem counts the list's header row too (ComicInfoFragment adds one above the
		// sections), so it reaches getCount when the last row is in view.
		if (lastItem >= getCount() && getCount() != 0
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
		{
			if(listAdapterDelegate!=null)
				listAdapterDelegate.LoadMore();
		}
	}
	ListAdapterDelegate listAdapterDelegate;
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	public interface ListAdapterDelegate
	{
		void LoadMore();//加载显示更多
	}
}
