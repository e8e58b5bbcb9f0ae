/*
 * Holds one tap with its author, thumbnail and count fields and its list of parts, and can be
 * copied or stored on disk. clone builds a new item and calls TapPartItem.clone on each part, so
 * the two part lists are independent. savetofile and loadfromfile use Java object serialization of
 * the whole object graph, which is why the part, role and text types are Serializable too.
 */
package com.zenbedor.ui.taptap.data;

import com.zenbedor.base.bean.FollowItem;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class TaptapItem extends FollowItem implements Serializable {
	public final static  int MAIN_SIDE_ID = 1;
	public final static int MAIN_LEFT_ID = 2;
	public final static int MAIN_RIGHT_ID = 3;

	public int id;
	public String title;
	public String des;
	public String thumb;
	public String thumbpath;
	public String tag;
	public String pubtime;
	public int uid;
	public String uname;
	public String upic;
	public int tw;
	public int th;
	public int tapnum;
	public int partnum;
	public int prefer;
	public boolean hot; //是否热门
	public ArrayList<TapPartItem> partarr;
	public  String ossToken;
	public TaptapItem(){
		type = 4; //定义类型为4
	}
	public  TaptapItem clone(){
		TaptapItem item = new TaptapItem();
		item.id = id; //属性拷贝,赋值给其成员属性
		item.title = title;
		item.des = des;
		item.thumb = thumb;
		item.tag = tag;
		item.uid = uid;
		item.uname = uname;
		item.upic = upic;
		item.thumbpath = thumbpath;
		item.pubtime = pubtime;
		item.tw = tw;
		item.th = th;
		item.tapnum = tapnum;
		item.partnum = partnum;
		item.prefer = prefer;
		item.hot = hot;
		item.ossToken = ossToken;
		if(partarr!=null){
			item.partarr  = new ArrayList<>();
			for (TapPartItem tapPartItem : partarr) {
				TapPartItem cpart = tapPartItem.clone();
				item.partarr.add(cpart);
			}
		}
		return  item;
	}


	/**
	 * Fixed at 0 so stored files keep matching this class under serialization as long as field
	 * changes stay compatible.
	 */
	private static final long serialVersionUID = 0L;

	public  void savetofile(String path){
		try {
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(path));
			oos.writeObject(this); //序列化读写
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a new item from the file and returns it without changing this one; returns null on any
	 * failure, such as a missing file.
	 */
	public TaptapItem loadfromfile(String path){
		try {
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(path));
			TaptapItem obj = (TaptapItem) ois.readObject();
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			return  null;
		}

	}

}
