/*
 * Limits how many different comics can be downloaded in one day to five. The first isCouldDown
 * call runs Init. If the stored date is today, Init restores the ids downloaded today. Otherwise
 * it stores today's date and clears the saved list. addDownBook records each new id and saves the
 * whole list.
 */
package com.zenbedor.ui.comic;

import android.text.TextUtils;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDate;

import java.util.ArrayList;

public class DownLimitMgr {
	private static DownLimitMgr instance=new DownLimitMgr();
	private DownLimitMgr(){
		
	}
	public static DownLimitMgr getInst(){
		return instance;
	}
	
	 private final char SEP='-';
	 private final int MaxDown=5;//一天下载最大本数量
	 private ArrayList<String> downarr=new ArrayList<String>();
	 boolean bInit=false;
	 void Init(){
		 downarr.clear();
		 
		 String strToday=new KwDate().today();
		 String downedDate=ConfMgr.getStringValue("appconfig", "downdate","");
		 // Dates are compared as the strings that KwDate.today returns.
		 if(strToday.equals(downedDate)){
			 //今天下载过
			 String strDowned=ConfMgr.getStringValue("appconfig", "downcomic","");
			 if(!TextUtils.isEmpty(strDowned)){

				ArrayList<String> strlist=JsonUtils.jsonToList(strDowned);
				if(strlist!=null)
				{
				   // Keeps the current empty list when the saved string cannot be parsed.
				   downarr=strlist;
				}
			 }
		 }else{
			 //今天还没下载
			 ConfMgr.setStringValue("appconfig", "downdate",strToday, false);
			 ConfMgr.setStringValue("appconfig", "downcomic","", false);
			 
		 }
	 }
	 
     public boolean isCouldDown(String strid){
		 if(!bInit){
			 bInit=true;
			 Init();
		 }
		 
		 // A comic already downloaded today is always allowed, even when the limit has been
		 // reached.
		 if(downarr.indexOf(strid)!=-1)
			 return true;
		 
	     if(downarr.size()>=MaxDown)
	    	 return false;
		 return true;
	 }
	 
	 public void addDownBook(String strid){
		 // Duplicate ids are not added, so the count is of distinct comics.
		 if(downarr.indexOf(strid)!=-1)
			 return;
		 
		 downarr.add(strid);
		 ConfMgr.setStringValue("appconfig", "downcomic",downarr.toString(), false);
	 }
}
