/*
 * Plain data holder for one bullet comment: ID, user, time and text.
 */
package com.zenbedor.base.bean;

public class DanMuItem
{
	public int id; // 弹幕id
	public int uid;
	public int time;
	public String content; // 弹幕内容
}
