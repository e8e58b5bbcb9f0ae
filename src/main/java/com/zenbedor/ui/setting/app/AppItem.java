/*
 * Holds one app entry and builds it from a map of string fields taken from JSON.
 */
package com.zenbedor.ui.setting.app;

import com.zenbedor.base.bean.CommonItem;
import com.zenbedor.base.utils.StringUtils;

import java.util.Map;

public class AppItem extends CommonItem {
    public int id;
    public String icon;
    public String title;
    public String des;
    public String url;
    public String ver;
    public String localpath;


    /**
     * Copies only keys present in the map, so absent string fields stay null and an absent id
     * stays 0. An id string is converted with 0 passed as the fallback. localpath is never read
     * from the map; it is filled in later when a download starts.
     */
    public static AppItem parseApp(Map<String, String> map)
    {
        AppItem feedinfo = new AppItem();
        String id = map.get("id");
        if(id != null)
        {
            feedinfo.id = StringUtils.String2Int(id, 0);
        }

        String icon = map.get("icon");
        if(icon != null)
        {
            feedinfo.icon = icon;
        }
        String title = map.get("title");
        if(title != null)
        {
            feedinfo.title = title;
        }
        String des = map.get("des");
        if(des != null)
        {
            feedinfo.des = des;
        }

        String ver = map.get("ver");
        if(ver != null)
        {
            feedinfo.ver = ver;
        }
        String url = map.get("url");
        if(url != null)
        {
            feedinfo.url = url;
        }
        return feedinfo;
    }


}
