/*
 * Remembers, for each comic id, the last part read and the page within it, using three parallel
 * lists that share one index per comic. The singleton loads them from config when first created.
 * readPart and readPage change the lists and mark them modified, and save writes them back as
 * "id-part-page" strings. The lists hold at most 100 comics; adding a new one when full drops the
 * entry added earliest. Two helpers also write a string to a file and read a file back.
 */
package com.zenbedor.ui.comic;

import android.text.TextUtils;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.StringCodec;
import com.zenbedor.base.utils.StringUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class CurrentReadPartMgr {
	private static CurrentReadPartMgr instance=new CurrentReadPartMgr();
	private CurrentReadPartMgr(){
		load();
	}
	public static CurrentReadPartMgr getInst(){
		return instance;
	}

	private static final char SEP='-';
	final private int MaxNum=100;
	private ArrayList<String> arrComicId=new ArrayList<String>();
	private ArrayList<Integer> arrPartIndex=new ArrayList<Integer>();
	private ArrayList<Integer> arrPageIndex=new ArrayList<Integer>();
	
	/**
	 * Set by readPart and readPage; save writes nothing unless it is set.
	 */
	boolean bmodify=false;
	public float flight=-1;

	public void load(){
		String strGd=ConfMgr.getStringValue("readpart", "comic_read_part", ""); 
		if(!TextUtils.isEmpty(strGd)){
			ArrayList<String> strlist = JsonUtils.jsonToList(strGd);
			
			// A stored value that cannot be parsed as a list is cleared.
			if (strlist == null) {
				ConfMgr.setStringValue("readpart", "comic_read_part",
						"", false);
			}else{
				
		
				for(String str:strlist){
					// Each stored entry must split into exactly three fields, for example "42-3-7"
					// gives id 42, part 3, page 7. Other entries are skipped, as is any entry
					// whose part is not a number. A page that is not a number falls back to 0.
					String items[]=StringUtils.split(str, SEP);
					if(items.length==3){
						String strid=items[0];
						
						int ipart=StringUtils.String2Int(items[1], -1);
						if(ipart==-1){
							continue;
						}
						arrComicId.add(strid);
						arrPartIndex.add(ipart);
						
						int pageind=StringUtils.String2Int(items[2], 0);
						arrPageIndex.add(pageind);
					}
				}
		    }
		}
	}
	
	public void save(){
		if(!bmodify)
			return;
		// With no comics recorded, nothing is written and the value already stored stays.
		if(arrComicId.isEmpty())
			return;
		

		
		ArrayList<String> strlist =new ArrayList<String>();

		for(int i=0;i<arrComicId.size();i++){
			// Relies on the three lists having equal length; the result is stored as the list's
			// toString form.
			strlist.add(arrComicId.get(i)+SEP+String.valueOf(arrPartIndex.get(i))+SEP+String.valueOf(arrPageIndex.get(i)));
		}
		
		
		ConfMgr.setStringValue("readpart", "comic_read_part", strlist.toString(), false); 
	}
	
	public void readPart(String id,int ipart){
		if(ipart<0)
			return;
		bmodify=true;
		int index=arrComicId.indexOf(id);
		if(index==-1){
			// Removing index 0 from all three lists together keeps the lists aligned.
			if(arrComicId.size()==MaxNum){
				arrComicId.remove(0);
				arrPartIndex.remove(0);
				arrPageIndex.remove(0);
			}
			arrComicId.add(id);
			arrPartIndex.add(ipart);
			arrPageIndex.add(0);
		}else{
			int lastPart=arrPartIndex.get(index);
			arrPartIndex.set(index, ipart);
			// Moving to a different part restarts at page 0; recording the same part again keeps
			// the saved page.
			if(lastPart!=ipart)
			  arrPageIndex.set(index, 0);
		}
	}
	
	public void readPage(String id,int ipage){
		if(ipage<0)
			return;
		// The flag is set even when the id is unknown and nothing changes below.
		bmodify=true;
		int index=arrComicId.indexOf(id);
		// Pages are only kept for comics already added by readPart.
		if(index==-1){
			return;
		}
		arrPageIndex.set(index, ipage);
	}
	
	/**
	 * Returns -1 when the comic has no saved part.
	 */
	public int getCurReadIndex(String id){
		if(arrComicId.contains(id)){
			int index=arrComicId.indexOf(id);
			if(index<arrPartIndex.size())
			     return arrPartIndex.get(index);
		}
		return -1;
		
	}
	
	/**
	 * 获得当前读到的页
	 */
	public int getCurReadPage(String id){
		if(arrComicId.contains(id)){
			int index=arrComicId.indexOf(id);
			if(index<arrPageIndex.size())
			     return arrPageIndex.get(index);
		}
		// An unknown comic starts at page 0.
		return 0;		
	}
	
	/**
	 * 把字符串写入指定文件
	 */

	public void writeFileSdcardFile(String fileName, String write_str) {

		try {

			// Overwrites the file; any exception is only printed.
			FileOutputStream fout = new FileOutputStream(fileName);

			byte[] bytes = write_str.getBytes();

			fout.write(bytes);

			fout.close();

		}

		catch (Exception e) {

			e.printStackTrace();

		}

	}

	/**
	 * 读取指定文件中的内容,读取编码是UTF－8
	 * 
	 * @return 返回从文件中读取出来的内容, 是String类型
	 */

	public String readFileSdcardFile(String fileName) {
		String res = "";
		try {

			FileInputStream fin = new FileInputStream(fileName);

			// The buffer is sized from available() and filled with one read; on any exception the
			// result stays an empty string.
			int length = fin.available();

			byte[] buffer = new byte[length];

			fin.read(buffer);

			res = (new StringCodec().decode(buffer, "UTF-8"));

			fin.close();

		}

		catch (Exception e) {

			e.printStackTrace();

		}

		return res;

	}
}
