/*
 * Renders the text lines of one story part as a list. A line with roleid 1 fills a plain side
 * panel, and any other roleid fills a chat bubble: roleid 3 on the right, the rest on the left,
 * with the speaker's name and face looked up in the current part's role list. The face image comes
 * from a local file path if one is set, otherwise from a URL through an ImageWorker that is
 * created on demand, otherwise from a default drawable. A single click listener is attached to
 * each row and to each face image, and the face's tag carries the RoleItem so the listener can
 * tell which speaker was tapped.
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

public class TapTextAdapter extends BaseAdapter {

    ArrayList<TextItem> arrTextItem;
    ImageWorker m_imgWorker;
    /**
     * Must be set through setTapPart before any row with a roleid other than 1 is bound, because
     * getRolefromId reads its rolearr without checking it for null.
     */
    public TapPartItem mtapItem;
    View.OnClickListener onclick;

    public TapTextAdapter() {
        arrTextItem = new ArrayList<TextItem>();
    }

    public void setImageWorker(ImageWorker imgWorker) {
        m_imgWorker = imgWorker;
    }

    public void setTapPart(TapPartItem item) {
        mtapItem = item;
    }

    public void setOnclick(View.OnClickListener listener) {
        onclick = listener;
    }


    /**
     * A null array leaves the rows unchanged; otherwise the rows are replaced. This method does
     * not notify, unlike addItem and addItemTop.
     */
    public void addItems(ArrayList<TextItem> array) {
        if (array == null)
            return;
        arrTextItem.clear();
        arrTextItem.addAll(array);
    }

    public void addItem(TextItem item) {
        arrTextItem.add(item);
        this.notifyDataSetChanged();
    }

    /**
     * Replaces every row with the single given item and refreshes the list.
     */
    public void addItemTop(TextItem item) {
        arrTextItem.clear();
        arrTextItem.add(item);
        this.notifyDataSetChanged();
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
     * Linear scan that returns the first role with a matching id, or null when the part has no
     * role list or no role matches.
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
                    R.layout.readtap_list_item, null);
        }
        // Rows are recycled, so the listener and every visibility are reset on each bind instead
        // of only when the row is inflated.
        view.setOnClickListener(onclick);
        View sidepanel, rolepanel;
        sidepanel = view.findViewById(R.id.siderolepanel);
        rolepanel = view.findViewById(R.id.rolepanel);
        TextItem item = arrTextItem.get(position);
        // roleid 1 shows only the side panel with plain text and no face or name.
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
            // The left-side views are picked by default and swapped for the right-side views when
            // roleid is 3, so the rest of the method fills whichever side is visible.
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
            // The tag may be null when no role matches, and the shared click listener receives the
            // view with that tag.
            imageFace.setTag(roleitem);
            imageFace.setOnClickListener(onclick);
            if (roleitem != null) {

                // A local face path takes priority over the URL. If the bitmap cannot be loaded,
                // the image view is left unchanged.
                if (!TextUtils.isEmpty(roleitem.facepath)) {
                    Bitmap bitmap = ImageManager.getBitmap(roleitem.facepath,
                            false);
                    if (bitmap != null) {
                        imageFace.setImageBitmap(bitmap);
                    }
                } else if (!TextUtils.isEmpty(roleitem.faceurl)) {

                    // With no worker supplied through setImageWorker, one is created here with a
                    // 200 by 200 size and kept for later rows.
                    if (m_imgWorker == null) {
                        m_imgWorker = new ImageWorker(view.getContext(), 200,
                                200);
                    }
                    m_imgWorker.loadImage("", roleitem.faceurl, imageFace);
                } else {
                    imageFace.setImageResource(R.drawable.userdefault);
                }
                f_tvUserName.setText(roleitem.name);
            }


            f_tvContentView.setText(item.text);

        }
        return view;
    }
}
