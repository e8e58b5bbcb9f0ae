/*
 * Lists room users in a list view, with name and avatar. Avatars load through an ImageWorker with
 * a default placeholder, and users without a picture URL get that default image directly.
 * addItemTop replaces the whole list, while addItemLast and addItem append with no duplicate
 * check; no method notifies the list, so callers must.
 */
package com.zenbedor.ui.tv.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.R;

import java.util.ArrayList;
import java.util.List;

public class ChatUserAdapter extends BaseAdapter {
    ArrayList<UserItem> m_listInfo = new ArrayList<UserItem>();
    ImageWorker m_imgWorker;
    public ChatUserAdapter(Context context) {
        // The worker is created with 200 by 200 and shows the default avatar while a picture is
        // loading.
        m_imgWorker = new ImageWorker(context,200,200);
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(parent.getContext());
            v = vi.inflate(R.layout.tvuser_item, null);
        }

        UserItem item = m_listInfo.get(position);
        TextView tv_username = (TextView) v.findViewById(R.id.user_name);
        tv_username.setText(item.name);
        ImageView im_header=(ImageView) v.findViewById(R.id.user_header);
        // The explicit default in the else branch matters because rows are recycled; without it, a
        // user with no picture would show the previous user's avatar.
        if(!TextUtils.isEmpty(item.upic)){
            m_imgWorker.loadImage("",item.upic,im_header);
        }else {
            im_header. setImageResource( R.drawable.userdefault);
        }
        return v;
    }



    public void addItemLast(List<UserItem> data) {

        m_listInfo.addAll(data);
    }
    /**
     * Despite its name, this replaces the list contents with data rather than inserting at the
     * top.
     */
    public void addItemTop(List<UserItem> data) {
        m_listInfo.clear();
        addItemLast(data);
    }
    /**
     * Appends without checking for an existing entry, so the same user can be listed twice.
     */
    public void addItem(UserItem data) {
        m_listInfo.add(data);
    }




}
