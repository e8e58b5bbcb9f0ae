package com.zenbedor.ui.taptap.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.social.BrowserActivity;
import com.zenbedor.ui.taptap.data.RoleItem;
import com.zenbedor.ui.taptap.data.TapPartItem;
import com.zenbedor.ui.taptap.data.TextItem;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;

import java.util.ArrayList;

public class MakeTapFragment extends BaseFragment {

    TextAdapter mtextAdapter;
    /**
     * Shared model, changed in place: send, edit and delete all write straight into its textarr.
     */
    TapPartItem curTapPart;
    ImageWorker m_imgWorker;
    /**
     * The line last tapped in the list; the alter and delete dialogs both act on this object, not
     * on a copy.
     */
    TextItem delitem;
    boolean mUpdatePart;
    /**
     * Zero means no role is chosen yet; the send handler ignores input while it stays zero.
     */
    int mcurRoleID = 0;
    private View rootview;
    /**
     * Role strip views in display order, with the aside first and then one per rolearr entry;
     * selectitem walks this list to move the highlight.
     */
    ArrayList<View> subarrview = new ArrayList<View>();
    AlertDialog alertdlg;


    boolean bshowtodo = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.maketap_fragment, container, false);
        TextView tv = (TextView) view.findViewById(R.id.tv_Title);
        // The title shows the zero-based partindex plus one, so partindex 0 displays 1 inside the
        // fixed surrounding text.
        tv.setText("\u7b2c" + (curTapPart.partindex + 1) + "\u8bdd");
        tv.requestFocus();

        View btns = view.findViewById(R.id.returnbtn);
        btns.setOnClickListener(l);
        tv = (TextView) view.findViewById(R.id.tv_Right);
        tv.setText("\u4e0b\u4e00\u6b65");
        tv.setVisibility(View.VISIBLE);
        tv.setOnClickListener(l);
        btns = view.findViewById(R.id.rolebtn);
        btns.setOnClickListener(l);
        btns = view.findViewById(R.id.sendbtn);
        btns.setOnClickListener(l);
        btns = view.findViewById(R.id.rulebtn);
        btns.setOnClickListener(l);
        btns = view.findViewById(R.id.todopanel);
        btns.setOnClickListener(l);
        btns = view.findViewById(R.id.alterbtn);
        btns.setOnClickListener(l);
        btns = view.findViewById(R.id.delbtn);
        btns.setOnClickListener(l);

        ListView lv =(ListView)view.findViewById(R.id.textlist);
        // m_imgWorker must already be set through setImageWork, since the adapter keeps the
        // reference it is given here.
        mtextAdapter = new TextAdapter(m_imgWorker);
        lv.setAdapter(mtextAdapter);
        mtextAdapter.setPartItem(curTapPart);
        mtextAdapter.setOnclick(l);
        // textarr is null for a part with no lines yet; the send handler creates the list on first
        // use.
        if (curTapPart.textarr != null) {
            mtextAdapter.addItems(curTapPart.textarr);
        }
        // Must be assigned before resetRolePanel and setWordNum, which both look up their views
        // through rootview.
        rootview = view;
        resetRolePanel();
        setWordNum();
        return view;
    }



    void setupdatepart(boolean editpart) {
        this.mUpdatePart = editpart;
    }

    public void setTapPart(TapPartItem curTapPart) {
        this.curTapPart = curTapPart;
    }

    public void setImageWork(ImageWorker imgWork) {
        m_imgWorker = imgWork;
    }

    /**
     * The RoleItem is stored as the view tag so click handling and selectitem can recover it.
     * Faces load only for ids above 1, and a local facepath wins over faceurl; if the bitmap
     * cannot be read, the image keeps its layout default.
     */
    void setRoleInfo(RoleItem item, View subitem) {
        subitem.setTag(item);
        TextView tv = (TextView) subitem.findViewById(R.id.rolename);
        tv.setText(item.name);
        ImageView iv = (ImageView) subitem.findViewById(R.id.userface);
        if (item.id > 1) {
            if (TextUtils.isEmpty(item.facepath) && !TextUtils.isEmpty(item.faceurl)) {
                m_imgWorker.loadImage("", item.faceurl, iv);
            } else {
                Bitmap bmp = ImageManager.getBitmap(item.facepath, false);
                if (bmp != null) {
                    iv.setImageBitmap(bmp);
                }
            }
        }
    }

    /**
     * Rebuilds the strip from scratch, so it can be called again after roles are added or removed.
     * It returns early while the view does not exist or rolearr is null.
     */
    void resetRolePanel() {
        View rlpanel = rootview;
        if (rlpanel == null) {
            return;
        }
        if (curTapPart.rolearr == null) {
            return;
        }
        // With no prior choice the first role becomes current, so a part with roles lets the user
        // send right away.
        if (mcurRoleID == 0 && curTapPart.rolearr.size() > 0) {
            mcurRoleID = curTapPart.rolearr.get(0).id;
        }

        // fall back to the first role if the current one no longer exists
        boolean b = false;
        for (RoleItem item : curTapPart.rolearr) {
            if (item.id == mcurRoleID) {
                b = true;
                break;
            }
        }
        if (!b && curTapPart.rolearr.size() > 0) {
            mcurRoleID = curTapPart.rolearr.get(0).id;
        }

        LinearLayout mlist = (LinearLayout) rlpanel.findViewById(R.id.rolepanel);
        mlist.removeAllViews();
        subarrview.clear();

        // The aside entry is always added first and is not part of rolearr, so the loop below
        // never marks it selected.
        View subitem = View.inflate(mlist.getContext(), R.layout.role_select_item, null);
        mlist.addView(subitem);
        subitem.setOnClickListener(onclickrole);
        setRoleInfo(curTapPart.roleaside, subitem);
        subarrview.add(subitem);


        for (int i = 0; i < curTapPart.rolearr.size(); i++) {
            View sitem = View.inflate(mlist.getContext(), R.layout.role_select_item, null);
            mlist.addView(sitem);
            sitem.setOnClickListener(onclickrole);
            subarrview.add(sitem);
            RoleItem item = curTapPart.rolearr.get(i);
            setRoleInfo(item, sitem);
            if (item.id == mcurRoleID) {
                sitem.setSelected(true);
            } else {
                sitem.setSelected(false);
            }
        }

    }

    View.OnClickListener onclickrole = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RoleItem item = (RoleItem) v.getTag();
            selectitem(item);
        }
    };

    /**
     * Selection is matched by id, not by view, so the highlight follows whichever strip entries
     * carry that id.
     */
    void selectitem(RoleItem item) {
        mcurRoleID = item.id;
        for (int i = 0; i < subarrview.size(); i++) {
            View v = subarrview.get(i);
            RoleItem subitem = (RoleItem) v.getTag();
            if (subitem.id == mcurRoleID) {
                v.setSelected(true);
            } else {
                v.setSelected(false);
            }

        }

    }

    Listener l = new Listener();

    /**
     * One listener serves the toolbar buttons and, through setOnclick, the rows inside
     * TextAdapter, telling them apart by view id.
     */
    class Listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.returnbtn) {
                MakeTapActivity.getInstance().close();
                return;
            }
            if (v.getId() == R.id.rolebtn) {
                MakeTapActivity.getInstance().showRolePanel(true);
                return;
            }
            if (v.getId() == R.id.sendbtn) {
                EditText textedit = (EditText) rootview.findViewById(R.id.textview);
                String text = textedit.getText().toString();
                // A 401-character line shows a toast and returns early, leaving the text in the
                // box so the user can shorten it.
                if (!TextUtils.isEmpty(text) && text.length() > 400) {
                    BaseToast.show("\u6bcf\u53e5\u5bf9\u8bdd\u4e0d\u8981\u8d85\u8fc7400\u5b57\uff0c\u5426\u5219\u5f71\u54cd\u4f53\u9a8c");
                    return;

                }
                // Empty text or no chosen role does nothing, and the box is not cleared.
                if (!TextUtils.isEmpty(text) && mcurRoleID != 0) {
                    TextItem item = new TextItem();
                    item.roleid = mcurRoleID;
                    item.text = text;
                    if (curTapPart.textarr == null) {
                        curTapPart.textarr = new ArrayList<TextItem>();
                    }
                    // The item goes into both the model list and the adapter, since the adapter
                    // keeps its own collection.
                    curTapPart.textarr.add(item);
                    mtextAdapter.addItem(item);
                    mtextAdapter.notifyDataSetChanged();
                    textedit.setText("");
                    setWordNum();
                }
                return;
            }
            // Adapter rows carry their TextItem as the view tag.
            if (v.getId() == R.id.side_alertview || v.getId() == R.id.left_alertview ||v.getId() == R.id.right_alertview) {
                TextItem item = (TextItem) v.getTag();
                delitem = item;
                showTodoPanel(true);
                return;
            }
            if (v.getId() == R.id.tv_Right) {
                MakeTapActivity.getInstance().showUploadPanel(true);
                return;
            }
            if (v.getId() == R.id.rulebtn) {
                Intent it = new Intent(MainActivity.getInstance(), BrowserActivity.class);
                it.putExtra("url", "http://app.example/share_files/taptaprule.html");
                it.putExtra("title", "\u4ea7\u7cae\u89c4\u5219");
                getActivity().startActivity(it);
                return;
            }

            if (v.getId() == R.id.todopanel) {
                showTodoPanel(false);
                return;
            }
            // The dialog is prefilled with the line's current text, and alertdlg is kept so mLsn1
            // can read the edited value back.
            if (v.getId() == R.id.alterbtn) {
                showTodoPanel(false);
                LayoutInflater factory = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                LinearLayout layout = (LinearLayout) factory.inflate(R.layout.tapalertview, null);

                AlertDialog.Builder b = new AlertDialog.Builder(getActivity())
                        .setView(layout)
                        .setTitle("\u7f16\u8f91\u5185\u5bb9")
                        .setPositiveButton("\u786e\u5b9a", mLsn1)
                        .setNegativeButton("\u53d6\u6d88", null);
                EditText et = (EditText) layout.findViewById(R.id.textview);
                et.setText(delitem.text);

                AlertDialog dlg = b.show();
                alertdlg = dlg;
                dlg.setCancelable(true);
                dlg.setCanceledOnTouchOutside(true);
                return;
            }
            if (v.getId() == R.id.delbtn) {
                showTodoPanel(false);
                AlertDialog.Builder ab = new AlertDialog.Builder(getContext())
                        .setTitle("\u5220\u9664\u5185\u5bb9")
                        .setMessage("\u662f\u5426\u8981\u5220\u9664\u8fd9\u6761\u5185\u5bb9\uff1f\uff08" + delitem.text + ")")
                        .setPositiveButton("\u786e\u5b9a", mLsn2)
                        .setNegativeButton("\u53d6\u6d88", null);
                ab.show();
                return;
            }
        }
    }

    /**
     * Writes the edited text into delitem in place, then reloads the whole list into the adapter
     * and recounts.
     */
    DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (delitem != null) {
                EditText textedit = (EditText) alertdlg.findViewById(R.id.textview);
                String text = textedit.getText().toString();
                delitem.text = text;
                mtextAdapter.addItems(curTapPart.textarr);
                mtextAdapter.notifyDataSetChanged();
                setWordNum();
            }

        }
    };

    /**
     * Removes the line from the model by object identity, then reloads the adapter from the
     * updated list.
     */
    DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (delitem != null) {
                curTapPart.textarr.remove(delitem);
                mtextAdapter.addItems(curTapPart.textarr);
                mtextAdapter.notifyDataSetChanged();
                setWordNum();
            }

        }
    };

    /**
     * Sums String.length of every non-empty line: lines "ab" and "cde" give 5, while null or empty
     * texts add 0. The minimum comes from MakeTapActivity.
     */
    public void setWordNum() {
        int ilen = 0;
        if (curTapPart.textarr != null) {
            for (TextItem item : curTapPart.textarr) {
                if (!TextUtils.isEmpty(item.text)) {
                    ilen += item.text.length();
                }
            }
        }
        int min = MakeTapActivity.getInstance().getmWordMin();
        TextView tv = (TextView) rootview.findViewById(R.id.tv_Textnum);
        String text = ilen+"\u4e2a\u5b57(\u6700\u5c11\u9700\u5199" + min + "\u5b57)";
        tv.setText(text);
    }

    public void close() {

    }

    void showTodoPanel(boolean bshow) {
        View todopanel = rootview.findViewById(R.id.todopanel);
        if (bshow) {
            todopanel.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the panel's layout space reserved.
            todopanel.setVisibility(View.INVISIBLE);
        }

    }
    /**
     * Lets callers that changed textarr elsewhere push the current list into the adapter.
     */
    public void refreshText(){
        mtextAdapter.addItems(curTapPart.textarr);
        mtextAdapter.notifyDataSetChanged();

    }
}
