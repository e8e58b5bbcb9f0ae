/*
 * Data holder for one animation list: its metadata plus the videos in it, serializable and
 * carrying the ad slot inherited from CommonItem.
 */
package com.zenbedor.base.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AnimListItem extends CommonItem implements Serializable
{
    public int id;                   //作品ID。
    public String title;             //标题
    public String des;               //简介
    public int uid;                  //作者ID。
    public String uname;             //作者昵称
    public int listnum;              //列表中的动画数量
    public String thumb ;           //列表的缩略图
    public int tw ;                 //缩略图的宽度
    public int th;                  //缩略图的高度
    public String updatetime ;      //列表最后更新时间
    public int prefer ;             //列表的热度
    /**
     * Videos in this list; nothing here ties its size to listnum.
     */
    public ArrayList<VideoItem> arranims;
}
