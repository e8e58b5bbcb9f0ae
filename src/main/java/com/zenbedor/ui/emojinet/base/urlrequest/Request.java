/*
 * Holds the paging state that subclasses read to build getNextPageUrl. Callers report each result
 * through setLastRequestState, which advances the page only on success. hasMorePage compares
 * against the total, which stays at PAGE_MAX until setTotalPage supplies a positive value.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

/**
 * 分页请求的基类，保存当前页、总页数等分页状态。
 */
public class Request {
	public static final int PAGE_MAX = 500;
	protected int iCurPage; // 当前页
	protected int iTotalPage; // 总页数
	public String sig;
	public int firstpage = 1;// 作为第一页的页码

	public Request() {
		reset();
	}

	public boolean curIsFirstPage() {
		return iCurPage == firstpage;
	}

	/**
	 * 设置本次刷新就是第一页
	 */
	public void reset() {
		iTotalPage = PAGE_MAX;
		iCurPage = 1;
		firstpage = 1;
	}

	public void resetfirstpage() {
		// For example, at page 5 of 500, page 5 becomes the first page. At page 15 or later, or at
		// or past the total, paging restarts from page 1.
		if (iCurPage < iTotalPage && iCurPage < 15) {
			firstpage = iCurPage;
		} else {
			firstpage = 1;
			reset();
		}

	}

	public boolean hasMorePage() {
		return iCurPage < iTotalPage;
	}

	public void setTotalPage(int totalPage) {
		if (totalPage > 0) {
			this.iTotalPage = totalPage;
		}
	}

	public void setCurPage(int page) {
		this.iCurPage = page;
	}

	public int getCurPage() {
		return iCurPage;
	}

	/**
	 * 请求结束后设置结果状态，成功则翻到下一页。
	 * 
	 * @param success 请求是否成功
	 */
	public void setLastRequestState(boolean success) {
		if (success) {
			iCurPage++;
		}
	}

	/**
	 * 子类中可以override本方法，定义自己的策略来判断是否可以读缓存
	 * 
	 * @return 默认是可以读缓存
	 */
	public boolean cacheReadAllowed() {
		return true;
	}

	/**
	 * 子类中可以override本方法，定义自己的策略来判断是否可以写缓存
	 * 
	 * @return 默认是可以写缓存
	 */
	public boolean cacheWriteAllowed() {
		return true;
	}

	public String getNextPageUrl() {
		return null;
	}

}
