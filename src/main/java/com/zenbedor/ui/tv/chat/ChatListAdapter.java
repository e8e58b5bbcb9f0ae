/*
 * Turns ChatMessageInfo entries into HTML-styled rows for a chat list. Say messages show the
 * sender's name in grey with a colon, followed by the content; every other type shows the grey
 * name followed by a fixed join text. Names and content are HTML-escaped before insertion, so
 * markup inside them is shown as plain text. addItem drops the oldest entry to keep the list
 * bounded, and neither add method notifies the list, so callers must do that themselves.
 */
package com.zenbedor.ui.tv.chat;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbedor.base.bean.TvItem;
import com.zenbedor.yourking.R;

import java.util.ArrayList;
import java.util.List;

public class ChatListAdapter extends BaseAdapter {
    /**
     * Kept in arrival order; through addItem it never grows past 501 entries.
     */
    ArrayList<ChatMessageInfo> m_listInfo = new ArrayList<ChatMessageInfo>();
    TvItem mtvitem;
    public void setTvInfo(TvItem item) {
        mtvitem=item;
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

        // A recycled row is reused as is; the text is reset below on every call, so no stale
        // content carries over.
        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(parent.getContext());
            v = vi.inflate(R.layout.tvmessage_item, null);
        }

        ChatMessageInfo item = m_listInfo.get(position);
        TextView tv_content = (TextView) v.findViewById(R.id.contentview);
        StringBuilder strbd = new StringBuilder();
        if (ChatMessageInfo.TYPE_SAY.equals(item.strtype)) {
            String strclientname = item.strname;
            // Guests all share one name, so the last four characters of the client id are appended
            // to tell them apart, e.g. id "ab12cd34" gives the name followed by "cd34"; ids of
            // four characters or fewer leave the name unchanged.
            if ("游客".equals(strclientname) && !TextUtils.isEmpty(item.strclientid)&&item.strclientid.length() > 4) {
                strclientname = item.strname+item.strclientid.substring(item.strclientid.length() - 4);
            }
            strbd.append("<font color=\"");
            strbd.append("#cacaca");
            strbd.append("\">");
            strbd.append(htmlText(strclientname));
            strbd.append(":");
            strbd.append("</font>");
            // Content goes straight after the colon, outside the font tag, so it keeps the
            // TextView's default colour.
            strbd.append(htmlText(item.strcontent));

        } else{
            strbd.append("<font color=\"");
            strbd.append("#cacaca");
            strbd.append("\">");
            strbd.append(htmlText(item.strname));
            strbd.append("</font>");
            strbd.append("光临直播间");
        }
        tv_content.setText(Html.fromHtml(strbd.toString()));
        return v;
    }

    private static String htmlText(String text) {
        // String.valueOf turns a null field into the text "null" instead of throwing, so missing
        // names or content never crash the row.
        return TextUtils.htmlEncode(String.valueOf(text));
    }



    public void addItemLast(List<ChatMessageInfo> data) {

        m_listInfo.addAll(data);
    }
    public void addItem(ChatMessageInfo data) {
        // The check runs before the add: at 501 entries the oldest is removed, leaving 500, and
        // the add brings it back to 501.
        if(m_listInfo.size()>500){
            m_listInfo.remove(0);
        }
        m_listInfo.add(data);
    }





}
