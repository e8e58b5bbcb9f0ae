/*
 * Callbacks for reporting taps and for reading, moving or jumping the current page.
 */
package com.zenbedor.ui.comic;

public interface ReadDelegate
{
	public void clickPanel(float x,float y);//touch event
	public int getTotalPage();
	public int getCurPage();
	public void setCurPage(int page);
	public void showLastTip(boolean showfullTip);//当前已读到最后一页了

	public void jumpPage(int page);
}
