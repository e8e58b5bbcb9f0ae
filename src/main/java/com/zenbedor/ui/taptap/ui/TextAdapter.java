/*
 * Shows one part's text lines as a list, much like the reader's other text adapter. A roleid of 1
 * gives a plain side line, roleid 3 a right-hand bubble, and any other id a left-hand bubble with
 * the speaker's face and name from the part's role list. Each row carries three alert views tagged
 * with that row's TextItem and sharing one click listener, so the listener can tell which line was
 * tapped. The ImageWorker is supplied by the constructor and is never created here.
 */
package com.zenbedor.ui.taptap.ui;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.ui.taptap.data.RoleItem;
import com.zenbedor.ui.taptap.data.TapPartItem;
import com.zenbedor.ui.taptap.data.TextItem;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.R;

import java.util.ArrayList;

public class TextAdapter extends BaseAdapter {

    ArrayList<TextItem> arrTextItem;
    ImageWorker m_imgWorker;
    public TapPartItem mtapItem;
    View.OnClickListener onclick;

    /**
     * getView calls loadImage on this worker without a null check whenever a role has a URL but no
     * local path, so a non-null worker is needed in that case.
     */
    public TextAdapter(ImageWorker imgWorker) {
        arrTextItem = new ArrayList<TextItem>();
        m_imgWorker = imgWorker;
    }

    /**
     * Must be set before any row with a roleid other than 1 is bound, since getRolefromId
     * dereferences it.
     */
    public void setPartItem(TapPartItem part) {
        mtapItem = part;
    }

    public void setOnclick(View.OnClickListener click) {
        onclick = click;
    }

    /**
     * A null array is ignored; otherwise the rows are replaced. Neither this nor addItem notifies
     * the list, so callers must call notifyDataSetChanged.
     */
    public void addItems(ArrayList<TextItem> array) {
        if (array == null)
            return;
        arrTextItem.clear();
        arrTextItem.addAll(array);
    }

    public void addItem(TextItem item) {
        arrTextItem.add(item);
    }

    @Override
    public int getCount() {
        return arrTextItem.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Returns the first role whose id matches, or null when the role list is absent or has no
     * match.
     */
    RoleItem getRolefromId(int id) {
        if (mtapItem.rolearr == null)
            return null;
        for (RoleItem item : mtapItem.rolearr) {
            if (item.id == id)
                return item;
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewgroup) {
        View view = null;
        view = convertView;
        if (view == null) {
            view = View.inflate(viewgroup.getContext(),
                    R.layout.taptext_list_item, null);
        }
        View sidepanel, rolepanel;
        sidepanel = view.findViewById(R.id.siderolepanel);
        rolepanel = view.findViewById(R.id.rolepanel);
        TextItem item = arrTextItem.get(position);
        // The tags and listeners are reset on every bind so that a recycled row reports its
        // current line and not the one it showed before.
        view.findViewById(R.id.side_alertview).setTag(item);
        view.findViewById(R.id.side_alertview).setOnClickListener(onclick);
        view.findViewById(R.id.right_alertview).setTag(item);
        view.findViewById(R.id.right_alertview).setOnClickListener(onclick);
        view.findViewById(R.id.left_alertview).setTag(item);
        view.findViewById(R.id.left_alertview).setOnClickListener(onclick);

        // A narration line shows only the side panel, and the role panel is hidden.
        if (item.roleid == 1) {
            sidepanel.setVisibility(View.VISIBLE);
            rolepanel.setVisibility(View.GONE);
            TextView textview = (TextView) view.findViewById(R.id.sidetext);
            textview.setText(item.text);
        } else {
            sidepanel.setVisibility(View.GONE);
            rolepanel.setVisibility(View.VISIBLE);
            RoleItem roleitem = getRolefromId(item.roleid);
            View rightPanel, leftPanel;
            rightPanel = rolepanel.findViewById(R.id.right_content_layer);
            leftPanel = rolepanel.findViewById(R.id.left_content_layer);
            // The left-side views are the default; roleid 3 swaps in the right-side views, so the
            // later setText and image calls land on the visible bubble.
            ImageView imageFace = (ImageView) rolepanel.findViewById(R.id.left_userpic);
            TextView f_tvUserName = (TextView) rolepanel.findViewById(R.id.left_username);
            TextView f_tvContentView = (TextView) rolepanel.findViewById(R.id.left_contentview);
            f_tvContentView.setText(item.text);
            if (item.roleid == 3) {
                rightPanel.setVisibility(View.VISIBLE);
                leftPanel.setVisibility(View.GONE);
                imageFace = (ImageView) rolepanel.findViewById(R.id.right_userpic);
                f_tvUserName = (TextView) rolepanel.findViewById(R.id.right_username);
                f_tvContentView = (TextView) rolepanel.findViewById(R.id.right_contentview);
            } else {
                rightPanel.setVisibility(View.GONE);
                leftPanel.setVisibility(View.VISIBLE);
            }
            if (roleitem != null) {

                // Face priority: with no path and no URL a placeholder drawable is shown; with
                // only a URL the image is loaded through the worker; with any local path the file
                // is read and the URL is ignored. If that bitmap cannot be loaded, the image view
                // keeps what it showed before.
                if (TextUtils.isEmpty(roleitem.facepath) && TextUtils.isEmpty(roleitem.faceurl)) {
                    imageFace.setImageResource(R.drawable.uploadface);
                } else if (TextUtils.isEmpty(roleitem.facepath) && !TextUtils.isEmpty(roleitem.faceurl)) {
                    m_imgWorker.loadImage("", roleitem.faceurl, imageFace);
                } else {
                    Bitmap bitmap;
                    bitmap = ImageManager.getBitmap(roleitem.facepath,
                            false);
                    if (bitmap != null) {
                        imageFace.setImageBitmap(bitmap);
                    }
                }
                f_tvUserName.setText(roleitem.name);
            }


            f_tvContentView.setText(item.text);

        }
        return view;
    }
}
