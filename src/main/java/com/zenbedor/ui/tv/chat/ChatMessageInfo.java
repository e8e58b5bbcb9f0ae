/*
 * Plain holder for one chat event; strtype defaults to TYPE_SAY, and ChatListAdapter renders every
 * other type, such as TYPE_LOGIN, as a join notice.
 */
package com.zenbedor.ui.tv.chat;

import com.zenbedor.base.bean.UserItem;

import java.util.ArrayList;

public class ChatMessageInfo {
    public static final String TYPE_LOGIN="login";

    public static final String TYPE_SAY="say";
    public  String strtype;
    public String strcontent;
    public String strname;
    public String strclientid;

    public String strtime;
    public ArrayList<UserItem> arrusers;

    public ChatMessageInfo() {
        strtype=TYPE_SAY;
    }
}
