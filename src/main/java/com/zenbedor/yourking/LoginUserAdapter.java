/*
 * Backs LoginActivity's device account list. Each UserItem is shown as a name, an avatar loaded
 * through ImageWorker, and "UID:" plus its id. Callers replace or append items and must call
 * notifyDataSetChanged themselves.
 */
package com.zenbedor.yourking;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.LinkedList;
import java.util.List;

public class LoginUserAdapter extends BaseAdapter {
    public static String Tag = "LoginUserAdapter";

    private LinkedList<UserItem> m_listInfo = new LinkedList<UserItem>();

    ImageWorker m_imgWorker;

    public LoginUserAdapter(Context ctx) {
        // Avatars load at 200 by 200, with the userdefault drawable shown until the picture
        // arrives.
        m_imgWorker = new ImageWorker(ctx, 200, 200);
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
        // Every row reports id 0, so clicks must be resolved by position through getItem.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(),
                    R.layout.loginuser_item, null);
        }
        // A position past the end of the list returns the inflated or recycled view unfilled,
        // which may still show an earlier row's data.
        if (m_listInfo.size() <= position) {
            return convertView;
        }
        UserItem item = m_listInfo.get(position);
        ((TextView) convertView.findViewById(R.id.user_name)).setText(item.name);
        ImageView iv_header = (ImageView) convertView.findViewById(R.id.user_header);
        m_imgWorker.loadImage("", item.upic, iv_header);
        ((TextView) convertView.findViewById(R.id.user_id)).setText("UID:" + item.id);
        return convertView;
    }


    public void addItemLast(List<UserItem> users) {
        m_listInfo.addAll(users);
    }

    /**
     * Despite its name, this replaces the whole list rather than prepending to it.
     */
    public void addItemTop(List<UserItem> users) {
        m_listInfo.clear();
        m_listInfo.addAll(users);
    }

    public void clearAll() {
        m_listInfo.clear();
    }


}
