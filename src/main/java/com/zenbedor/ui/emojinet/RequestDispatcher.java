/*
 * Drives paged requests for one Request object. Each entry point asserts the main thread and
 * refuses to start while a previous request is pending. It asks the Request for its next page URL
 * and fetches that URL through its own GaoINet, with itself as the callback. On completion it
 * clears the busy flag, forwards the text to the current delegate, and records success on the
 * Request.
 */
package com.zenbedor.ui.emojinet;

import android.text.TextUtils;

import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.ui.emojinet.base.urlrequest.Request;
import com.zenbedor.yourking.App;
import com.umeng.analytics.MobclickAgent;

public class RequestDispatcher implements GaoINet.Delegate {
	
	private GaoINet.Delegate delegate;
	private boolean bRequesting = false;
	private GaoINet gaoINet;
	protected Request request;
	
	public RequestDispatcher(Request req, GaoINet.Delegate d) {
		request = req;
		delegate = d;
		gaoINet = new GaoINet();
	}
	
	public boolean requestNextPage() {
		KwDebug.mustMainThread();
		if(bRequesting) {
			return false;
		}
		bRequesting = true;
		String url = request.getNextPageUrl();
		gaoINet.requestAsync(url, this);
		return true;
	}

	public boolean refresh(boolean cacheAllowed) {
		KwDebug.mustMainThread();
		if(bRequesting) {
			return false;
		}
		request.reset();
		// Cache reading needs both the caller's permission and the request's. Cache writing
		// follows only the request's cacheReadAllowed.
		gaoINet.setCacheReadAllowed(cacheAllowed
				&& request.cacheReadAllowed());
		gaoINet.setCacheWriteAllowed(request.cacheReadAllowed());
		return requestNextPage();
	}
	public void setSig(String sig){
		request.sig = sig;
	}
	public boolean curIsFirstPage(){
		return request.curIsFirstPage();
	}
	public void setTotalPage(int pageSize){
		request.setTotalPage(pageSize);
	}
	public boolean hasMorePage() {
		return request.hasMorePage();
	}
	public void setCurpage(int curpage){
		request.setCurPage(curpage);
	}
	public int getCurpage( ){
		return request.getCurPage();
	}
	// 重置为首页后重新请求，并上报refreshRand事件
	public boolean refreshRand(boolean cacheAllowed) {
		KwDebug.mustMainThread();
		if(bRequesting) {
			return false;
		}
		MobclickAgent.onEvent(App.getInstance(), "refreshRand");
		request.resetfirstpage();
		gaoINet.setCacheReadAllowed(cacheAllowed&& request.cacheReadAllowed());
		gaoINet.setCacheWriteAllowed(request.cacheReadAllowed());
		return requestNextPage();
	}

	@Override
	public void onGaoNetResponseComplete(String htmlResult) {
		KwDebug.mustMainThread();
		// The flag is cleared before forwarding, so the delegate may start the next page from
		// inside the callback. setLastRequestState runs afterwards, so during the callback the
		// Request still holds the previous state.
		bRequesting = false;
		if(delegate != null) {
			delegate.onGaoNetResponseComplete(htmlResult);
		}
		request.setLastRequestState(!TextUtils.isEmpty(htmlResult));
	}

	public void setDelegate(GaoINet.Delegate d) {
		delegate = d;
	}

	public boolean isRequesting() { return bRequesting; }

}
