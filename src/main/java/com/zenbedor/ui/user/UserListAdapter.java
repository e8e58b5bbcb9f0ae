/*
 * A list adapter showing each user's name and avatar from an in-memory LinkedList. Callers append
 * pages with addItemLast, replace everything with addItemTop, or empty the list. None of these
 * methods calls notifyDataSetChanged, so the caller must notify the list view.
 */
package com.zenbedor.ui.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.R;

import java.util.LinkedList;
import java.util.List;

public class UserListAdapter extends BaseAdapter {
    public static String Tag = "SearchListAdapter";
    private LinkedList<UserItem> m_listInfo = new LinkedList<>();
    ImageWorker m_imgWorker;

    public UserListAdapter(Context context) {
        // Avatars load at 200x200, with the default user image shown while loading.
        m_imgWorker = new ImageWorker(context, 200, 200);
        m_imgWorker.setLoadingImage(R.drawable.userdefault);
    }

    @Override
    public int getCount() {
        return m_listInfo.size();
    }

    @Override
    public Object getItem(int i) {
        return m_listInfo.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and a new one is inflated only when none is passed in.
        if (null == convertView) {
            convertView = View.inflate(parent.getContext(), R.layout.user_item, null);
        }

        // An out-of-range position returns the row unfilled instead of throwing.
        if (m_listInfo.size() <= position) {
            return convertView;
        }

        UserItem item = m_listInfo.get(position);
        TextView tv = convertView.findViewById(R.id.user_name);
        tv.setText(item.name);
        ImageView view = convertView.findViewById(R.id.user_header);
        // LinkedList.get walks from an end, so each row lookup costs time that grows with the list
        // size.
        m_imgWorker.loadImage("", item.upic, view);
        return convertView;
    }

    public void addItemLast(List<UserItem> datas) {
        m_listInfo.addAll(datas);
    }

    /**
     * Replaces the whole contents with datas rather than prepending.
     */
    public void addItemTop(List<UserItem> datas) {
        m_listInfo.clear();
        m_listInfo.addAll(datas);
    }

    public void clearAll() {
        m_listInfo.clear();
    }

}
