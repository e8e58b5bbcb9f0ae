/*
 * Keeps up to 8 recent search words, newest first, in memory and in CacheMgr under SEARCH_CACHE,
 * and fetches a hot-search keyword list from the server. isInit loads the history from the cache
 * on first use, and every change rewrites the cache entry. The hot-search words live in
 * arrhotsearch, and brequest marks a request in flight.
 */
package com.zenbedor.mod.comiclib;

import android.text.TextUtils;

import com.zenbedor.base.cache.CacheMgr;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.emojinet.GaoINet;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class SearchHistory {
	private static final String TAG = "SearchHistory";

	private static SearchHistory _inst = new SearchHistory();
	public static SearchHistory getInstance() {
		return _inst;
	}

	/**
	 * Null until isInit first loads it from the cache.
	 */
	private List<String> history = null;

	public void addHistory(String word) {
		LogMgr.d(TAG, "addHistory:" + word);

		// 读取缓存到内存
		if(!isInit()){
			history = new LinkedList<String>(history);
		}
		// An empty word returns after the history is loaded but before anything is saved.
		if (TextUtils.isEmpty(word))
			return;

		// 只保存唯一的字
		for (int i = 0; i < history.size(); i++) {
			// An existing copy is removed so it can move to the front. Example: ["a","b","c"] plus
			// "b" becomes ["b","a","c"].
			if (history.get(i).equals(word)) {
				history.remove(i);
				break;
			}
		}

		// 插入到表头
		history.add(0, word);

		// 删除超出最大长度的数据
		final int MAX_SAVEHISTORY = 8;
		int i = history.size();
		// Trims from the tail, so a 9th entry pushes out the oldest.
		for (; i > MAX_SAVEHISTORY; --i) {
			history.remove(i - 1);
		}

		saveToLocalCache();
	}

	/**
	 * Returns a copy, so callers cannot change the stored history.
	 */
	public List<String> getHistory() {
		if(!isInit()){
			return new LinkedList<String>(history);
		}
		// 返回拷贝
		LogMgr.d(TAG, "getHistory:" + history);
		return new LinkedList<String>(history);
	}

	// 收藏记录到本地
	public static final String SEARCH_CACHE_CATEGORY = "SEARCH_CACHE";
	/**
	 * Saves the now-empty list so the cleared state persists.
	 */
	public void clearHistory(){
		if(isInit()){
			history.clear();
			saveToLocalCache();
		}
	}
	
	private boolean isInit(){
		if(history != null)
			return true;
		
		readFromLocalCache();
		
		return (history==null?false:true);
	}
	
	private void saveToLocalCache() {
		String str = StringUtils.listToString(history);
		// A null string from listToString is stored as empty.
		if (str == null)
			str = "";
		CacheMgr.getInstance().cache(SEARCH_CACHE_CATEGORY, 2592000, 2, "searchHistory", str);
	}

	private void readFromLocalCache() {
		// Always assigns a fresh list first, so after this call isInit reports true even when the
		// cache is empty.
		history = new LinkedList<String>();
		StringUtils.stringToList(CacheMgr.getInstance().read(SEARCH_CACHE_CATEGORY, "searchHistory"), history);
	}
	
	//请求热搜词
	ArrayList<String> arrhotsearch;
	/**
	 * True from sending a hot-search request until its response arrives.
	 */
	boolean brequest = false;
	public ArrayList<String> getHotSearchArr()
	{
		return this.arrhotsearch;
	}
	/**
	 * Serves the cached array while it is not empty and no request is in flight. Otherwise it
	 * clears the array and requests again. If a request is already pending, another one is sent.
	 */
	public void requesthotsearch(final ResultDelegate delegate)
	{
		if(arrhotsearch!=null && !arrhotsearch.isEmpty() && !brequest)
		{
			if(delegate!=null) 
				delegate.onResult(true);
			return;
		}
				
		// The array is replaced before the request goes out, so getHotSearchArr returns an empty
		// list until the response is parsed.
		arrhotsearch = new ArrayList<String>();
		brequest = true;
		GaoINet n = new GaoINet();
		n.setCacheReadAllowed(true);
		n.setCacheWriteAllowed(true);
		String url = "http://server.example/api/getlist.php?act=gethotsearch&";
		url += UrlManagerUtils.getUrlSuffix();
		n.requestAsync(url, new GaoINet.Delegate() {

			@Override
			public void onGaoNetResponseComplete(String response) {
				// Cleared even for an empty response, but the delegate is not called in that case.
				brequest = false;
				if(TextUtils.isEmpty(response))
					return;
				parsehotsearch(response);
				if(delegate!=null) 
					delegate.onResult(true);
			}
		});
	}
	
	 void parsehotsearch(String info)
	{
		// Clearing first means any parse failure leaves the array empty.
		arrhotsearch.clear();
		Map<String, String> map = JsonUtils.jsonToMap(info);
		if(map==null) return;
		String stat = map.get("success");
		String list = map.get("result");
		if(stat==null || !stat.equals("ok"))
		{
			return ;
		}
		ArrayList<String> arr = JsonUtils.jsonToList(list);
		if(arr==null) return;
		for(int i=0;i<arr.size();i++)
		{
			// Each element of "result" is itself a JSON object, and only its "key" value is kept.
			info = arr.get(i);
			map = JsonUtils.jsonToMap(info);
			if(map==null) continue;
			String key = map.get("key");
			if(key==null) continue;
			arrhotsearch.add(key);
		}  
	}
}
