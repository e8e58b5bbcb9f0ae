/*
 * Plain data for one video item: file and thumbnail paths, source label, duration, size,
 * dimensions and a format that defaults to mp4.
 */
package com.zenbedor.ui.video.upload;

public class AnimInfo {
	public int dur;
	public String filepath;
	public String thumbpath;
	public String source;

	public String osstoken;
	public String des = "无";
	public String tag = "";
	static public final String FORMAT_MP4 = "mp4";
	static public final String FORMAT_FLV = "flv";

	public long size;
	public String format = FORMAT_MP4;
	public String createtime = "";
	public int height, width;

}
