/*
 * Backs a list of TapPartItem parts. Each row is labeled with the part's one-based number, and the
 * row whose id matches the part set by setCurPart is drawn in red. The adding and clearing methods
 * never call notifyDataSetChanged, so callers must call it themselves.
 */
package com.zenbedor.ui.taptap.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbedor.ui.taptap.data.TapPartItem;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.R;

import java.util.ArrayList;
import java.util.List;

public class TapPartAdapter extends BaseAdapter {
    ArrayList<TapPartItem> m_listInfo = new ArrayList<TapPartItem>();
    public static String Tag = "TapPartAdapter";
    /**
     * Compared by id, not by reference, when choosing the highlight color in getView.
     */
    TapPartItem curPartItem;
    ImageWorker m_imgWorker;

    public TapPartAdapter(Context context) {
        m_imgWorker = new ImageWorker(context, 200, 200);
        m_imgWorker.setLoadingImage(R.drawable.userdefault);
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

    public void setCurPart(TapPartItem curitem) {
        curPartItem = curitem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewgroup) {

        View view = null;
        view = convertView;
        int noff = 1;
        if (view == null) {
            view = View.inflate(viewgroup.getContext(), R.layout.tap_part_item,
                    null);
        }
        // A position past the end of the data returns the inflated or recycled row without filling
        // it.
        if (m_listInfo.size() <= position)
            return view;
        TapPartItem item = m_listInfo.get(position);
        // partindex is zero-based, so partindex 0 gives the label "第1话".
        noff = item.partindex + 1;
        TextView textview = (TextView) view.findViewById(R.id.part_name);
        textview.setText("第" + noff + "话");


        // The current part is shown in red (0xffff0000) and every other part in dark grey
        // (0xff333333). Both branches set a color so recycled rows do not keep an old highlight.
        if (curPartItem != null && curPartItem.id == item.id) {

            textview.setTextColor(0xffff0000);
        } else {
            textview.setTextColor(0xff333333);
        }
        return view;
    }

    public void addItemLast(List<TapPartItem> list) {
        m_listInfo.addAll(list);
    }

    /**
     * Despite the name, this replaces the whole list with the given items rather than inserting
     * them at the front.
     */
    public void addItemTop(List<TapPartItem> list) {

        m_listInfo.clear();
        m_listInfo.addAll(list);

    }

    public void clearAll() {
        m_listInfo.clear();
    }
}
