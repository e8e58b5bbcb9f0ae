/*
 * Shows a grid of hot search words and forwards a tapped word to a SearchDelegate. onCreateView
 * wires the MultipleTextView and fires a SEARCH_TIP request whose result arrives in
 * onGaoNetResponseComplete. That callback fills m_searchArr from the server's list, or from the
 * bundled search_hot_words array when the response is empty. A tap looks up the word at its
 * position in m_searchArr, so the stored list and the displayed words must come from the same
 * call.
 */
package com.zenbedor.ui.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.base.uilib.MultipleTextView;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.yourking.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SearchFragment extends BaseFragment 
			implements MultipleTextView.OnMultipleTVItemClickListener, GaoINet.Delegate{
	public static final String Tag = "SearchFragment";
	/**
	 * Set by the host through setDelegate and cleared in onDestroy; taps are ignored while it is
	 * null.
	 */
	SearchDelegate delegate;
	
	View rootview;
	List<String> m_searchArr;
	
	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
				
		View view = inflator.inflate(R.layout.search_fragment, container, false);
		rootview = view;
		MultipleTextView multipleView = (MultipleTextView) view.findViewById(R.id.search_hot_words_tv);
		multipleView.setOnMultipleTVItemClickListener(this);
		String[] arr = getActivity().getResources().getStringArray(R.array.search_hot_words);
		
		// The request takes this fragment as its GaoINet.Delegate, so its response is delivered to
		// onGaoNetResponseComplete.
		RequestorFactory.createRequest(RequestorFactory.RequestType.SEARCH_TIP, null, this).requestNextPage();
		
		return view;
	}
	
	public void setDelegate(SearchDelegate delegate) {
		this.delegate = delegate;
	}
	
	
	@Override
	public void onGaoNetResponseComplete(String jsonString) {
		// rootview is assigned in onCreateView, so this callback relies on the view having been
		// created.
		MultipleTextView search_hot_words_tv = (MultipleTextView) rootview.findViewById(R.id.search_hot_words_tv);
		
		if (TextUtils.isEmpty(jsonString)) {
			String[] arr = getActivity().getResources().getStringArray(R.array.search_hot_words);
			if (arr != null && arr.length > 0) {
				m_searchArr = Arrays.asList(arr);
				search_hot_words_tv.setTextViews(m_searchArr);
			}
			return;
		}
		
		Map<String, String> jsonMap = JsonUtils.jsonToMap(jsonString);
		if (jsonMap == null) return;
		// A response whose "success" is not "ok" leaves the grid and m_searchArr as they were.
		if ("ok".equals(jsonMap.get("success")) == false) return;
		
		ArrayList<String> list = JsonUtils.jsonToList(jsonMap.get("list"));
		// m_searchArr is replaced even when the parsed list is null, which makes later taps return
		// early.
		m_searchArr = list;
		if (list != null) {
			search_hot_words_tv.setTextViews(list);
		}
	}
	
	@Override
	public void onMultipleTVItemClick(View view, int position) {
		if (m_searchArr == null) {
			return;
		}
		// Positions outside the current word list are ignored.
		if (position >= 0 && position < m_searchArr.size() && delegate != null){
			delegate.search(m_searchArr.get(position));
		}
	}

	@Override
	public void onCloseClick(View view, int position) {
	}
	
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			// Touching the view with id searchbar opens a SearchOtherFragment with no key and
			// consumes the event.
			if (v != null && v.getId() == R.id.searchbar) {
				
				SearchOtherFragment f2 = SearchOtherFragment.newInstance(null, 0);
				FragmentControl.getInstance().showMainFrag(f2, "SearchOtherFragment");
				
				return true;
			}
			return false;
		}
	};
	
	@Override
	public void Resume() {
		super.Resume();
		MobclickAgent.onPageStart(Tag);
	}

	@Override
	public void Pause() {
		super.Pause();
		MobclickAgent.onPageEnd(Tag);
	}
	
	@Override
	public void onDestroy() {
		// Dropping the delegate here leaves the fragment holding no reference to its host after
		// destruction.
		delegate = null;
		super.onDestroy();
	}
}
