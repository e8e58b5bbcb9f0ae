/*
 * Holds one uploaded lyric, linked to its song by sid and to its uploader by uid.
 */
package com.zenbedor.base.bean;

public class LyricItem
{
	public int id;
	public int uid;							//上传者ID
	public int sid;							//歌曲ID
	public String uname;					//上传者昵称
	public String strcontent;				//歌词内容
	/**
	 * Read by the lyric screen, but no parser fills it.
	 */
	public String tags;
}
