/*
 * Holds the addresses, size, page number and download state of one comic page image.
 */
package com.zenbedor.base.bean;

/**
 * One page of a comic chapter. A page of a downloaded chapter has no id and its url is the local
 * file.
 */
public class ComicPicItem implements Cloneable
{
	public String id;						//图片ID
	public String url;
	public String url1;						//url失败时重试的地址
	public String referurl;
	public String downurl;					//离线下载地址，空时用url
	public String downurl1;					//离线下载的第二个地址
	public int size;						//文件大小
	public int page;						//在章节中的页号
	public int ptype;						//0 整页，1、2 切分后的左右半页
	public float percent;					//下载进度，0到1
	public boolean bfail;					//下载失败

	/**
	 * The class implements Cloneable, so super.clone() does not throw here and the null return is
	 * not reached in practice.
	 */
	public ComicPicItem clone()
	{
		try
		{
			// Shallow copy; every field is a String or a primitive.
			return (ComicPicItem) super.clone();
		} catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
