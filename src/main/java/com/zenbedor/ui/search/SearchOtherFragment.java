/*
 * Runs a search screen: a text box, a search-history list and a channel panel sit above a
 * ViewPager whose tabs each hold a SearchResultFragment. A key comes from the newInstance
 * arguments, the Enter key, the search button, a history item or the channel panel through
 * search(). Each of these paths reaches searchData, which screens forbidden, admin and special
 * keys first. It then passes the key to the current tab's result fragment, records it in history
 * and swaps the category panel for the results view. Selecting another page re-runs the stored
 * m_strKey on that tab, and the back key hides results unless setReturnForce(true) was called.
 */
package com.zenbedor.ui.search;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.base.uilib.BaseProgressDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.uilib.MultipleTextView;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.mod.comiclib.SearchHistory;
import com.zenbedor.ui.comic.ComicInfoFragment;
import com.zenbedor.ui.comic.IndicatorFragment;
import com.zenbedor.ui.comic.MyAdapter;
import com.zenbedor.ui.comic.TitleIndicator;
import com.zenbedor.ui.comic.ViewPagerCompat;
import com.zenbedor.ui.cp.ChannelLibFragment;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.user.AdminMgr;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own SearchDelegate, which the channel panel receives through setDelegate,
 * and its own page-change listener, which drives the indicator and per-tab searches.
 */
public class SearchOtherFragment extends BaseSwipeFragment implements SearchDelegate, ViewPager.OnPageChangeListener {

	public static final String Tag = "SearchOtherFragment";

	EditText searchedit;
	View rootview;
	private BaseProgressDialog progressDialog = null;
	/**
	 * Set to true by a completed searchData and cleared by onKeyDown; while true, Back hides the
	 * results instead of being passed on.
	 */
	boolean bShowSearchPanel = false;
	View searchCat;
	/**
	 * Holds the most recent key, first from the arguments and then from each searchData that gets
	 * past the special keys; onPageSelected reuses it for every newly selected tab.
	 */
	String m_strKey;

	/**
	 * The tab ids double as pager positions because supplyTabs adds the tabs in this order.
	 */
	public static final int PIC_TAB = 0;
	public static final int VIDEO_TAB = 1;
	public static final int MUSIC_TAB = 2;
	public static final int COMIC_TAB = 3;
	protected int mCurrentTab = PIC_TAB;
	protected int mLastTab = -1;
	protected int mDefaultTab = PIC_TAB;
	/**
	 * Guards the one-time initial search that runs in the first global-layout callback.
	 */
	protected boolean bLoadData = false;
	protected ViewPagerCompat mPager;
	protected TitleIndicator mIndicator;
	protected ArrayList<IndicatorFragment.TabInfo> mTabs = new ArrayList<IndicatorFragment.TabInfo>();
	protected MyAdapter myAdapter = null;
	boolean breturnforce = false;

	public TitleIndicator getIndicator() {
		return mIndicator;
	}

	/**
	 * An empty or null key is stored as the empty string, so the layout callback then skips the
	 * initial search; defaulttab is not checked here, and supplyTabs later clamps it to the tabs
	 * actually present.
	 */
	public static final SearchOtherFragment newInstance(String key, int defaulttab) {
		SearchOtherFragment f = new SearchOtherFragment();

		String val = "";
		if (TextUtils.isEmpty(key)) {
			val = "";
		} else {
			val = key;
		}

		Bundle args = new Bundle(2);
		args.putString("key", val);
		args.putInt("defaulttab", defaulttab);
		f.setArguments(args);

		return f;
	}

	/**
	 * Needs rootview inflated and mDefaultTab already read from the arguments, because supplyTabs
	 * returns the clamped default that becomes the starting page. The offscreen limit equals the
	 * tab count, so no page is destroyed while swiping between tabs.
	 */
	private final void initViews() {
		mCurrentTab = supplyTabs(mTabs);
		myAdapter = new MyAdapter(SearchOtherFragment.this.getActivity(), getChildFragmentManager(), mTabs, null);

		mPager = (ViewPagerCompat) rootview.findViewById(R.id.pager);
		mPager.setAdapter(myAdapter);
		mPager.setOnPageChangeListener(this);
		mPager.setOffscreenPageLimit(mTabs.size());
		mIndicator = (TitleIndicator) rootview.findViewById(R.id.pagerindicator);
		mIndicator.init(mCurrentTab, mTabs, mPager);
		mPager.setCurrentItem(mCurrentTab);

		mLastTab = mCurrentTab;
	}

	/**
	 * Returns the starting page index. For example, with defaulttab 3 and only the picture and
	 * video tabs added, size is 2, so 3 >= 2 resets the default to PIC_TAB (0).
	 */
	protected int supplyTabs(List<IndicatorFragment.TabInfo> tabs) {
		tabs.add(new IndicatorFragment.TabInfo(PIC_TAB, "图片", "pic", SearchResultFragment.class));
		tabs.add(new IndicatorFragment.TabInfo(VIDEO_TAB, "视频", "anim", SearchResultFragment.class));
		// The music and comic tabs are added only under these two conditions, so mTabs may hold
		// just two entries. This is why the default tab is clamped below.
		if (!LocalADMgr.getInstance().isDelayShowAD() && !AppInfo.isForbIP()) {
			tabs.add(new IndicatorFragment.TabInfo(MUSIC_TAB, "轻音", "music", SearchResultFragment.class));
			tabs.add(new IndicatorFragment.TabInfo(COMIC_TAB, "漫画", "comic", SearchResultFragment.class));
		}

		// restrict mDefaultTab
		if (mDefaultTab >= tabs.size()) {
			mDefaultTab = PIC_TAB;
		}

		return mDefaultTab;
	}

	/**
	 * A tab whose fragment is still null fails the instanceof check, so only fragments already
	 * created are cleared.
	 */
	void clearSearchResult() {
		for (IndicatorFragment.TabInfo tab : mTabs) {
			if (tab.fragment instanceof SearchResultFragment) {
				((SearchResultFragment) tab.fragment).clearSearchResult();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Read before initViews so that supplyTabs sees the requested default tab.
		Bundle args = getArguments();
		if (args != null) {
			m_strKey = args.getString("key");
			mDefaultTab = args.getInt("defaulttab");
		}
		View v = inflater.inflate(R.layout.search_other_fragment, container, false);
		rootview = v;
		initViews();

		mPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin_width));
		mPager.setPageMarginDrawable(R.color.page_viewer_margin_color);

		FragmentTransaction trans;
		ChannelLibFragment channellibfragment;
		// The channel panel goes into the tip container, with this fragment as its delegate so its
		// picks can call search().
		searchCat = v.findViewById(R.id.searchcat);
		trans = getChildFragmentManager().beginTransaction();
		channellibfragment = new ChannelLibFragment();
		channellibfragment.setDelegate(this);
		trans.add(R.id.searchtippannel, channellibfragment);
		trans.commit();

		v.findViewById(R.id.search_bar_btn_clear).setOnClickListener(clickListener);
		Button btn = (Button) v.findViewById(R.id.search_bar_btn_search);
		btn.setOnClickListener(clickListener);
		btn.setText(getResources().getString(R.string.search_bar_search_btn));
		BaseImageView returnbtn = (BaseImageView) v.findViewById(R.id.returnbtn);
		returnbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When hosted by the main activity only this fragment is closed; in any other host
				// the whole activity is finished.
				if (MainActivity.getInstance() == SearchOtherFragment.this.getActivity()) {
					SearchOtherFragment.this.close();
				} else {
					SearchOtherFragment.this.getActivity().finish();
				}

			}
		});

		searchedit = (EditText) v.findViewById(R.id.searchbar);
		searchedit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
					EditText searchbar = (EditText) getView().findViewById(R.id.searchbar);
					String key = searchbar.getText().toString();
					if (!TextUtils.isEmpty(key)) {
						searchData(key);
						searchbar.clearFocus();
						UIUtils.hideKeyboard(searchbar);
					}
				}
				// Returning false leaves the key event unconsumed, so the EditText's own handling
				// still runs.
				return false;
			}
		});

		searchedit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the text shows the category panel again, but typing does not hide it;
				// only searchData does that.
				View btn = rootview.findViewById(R.id.search_bar_btn_clear);
				if (TextUtils.isEmpty(s)) {
					btn.setVisibility(View.INVISIBLE);
					searchCat.setVisibility(View.VISIBLE);
				} else {
					btn.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		rootview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// run the initial search once, after the first layout pass
				if (!bLoadData) {
					bLoadData = true;
					if (!TextUtils.isEmpty(m_strKey)) {
						searchData(m_strKey);
						// The text is set after searching, and the TextWatcher then shows the
						// clear button for the non-empty key.
						searchedit.setText(m_strKey);
						UIUtils.hideKeyboard(searchedit);
					}
					// The listener is removed after its first run; before Jelly Bean only the
					// older removeGlobalOnLayoutListener name exists.
					ViewTreeObserver obs = rootview.getViewTreeObserver();
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						obs.removeGlobalOnLayoutListener(this);
					} else {
						obs.removeOnGlobalLayoutListener(this);
					}
				}
			}
		});

		m_historyTV = (MultipleTextView) v.findViewById(R.id.search_tip_list);

		m_historyTV.setOnMultipleTVItemClickListener(new MultipleTextView.OnMultipleTVItemClickListener() {

			@Override
			public void onMultipleTVItemClick(View view, int position) {
				// The list shown includes an extra label appended after the real entries. With
				// history a and b the size is 3, so position 2 clears the stored and shown history
				// while position 0 or 1 searches that entry.
				if (position < 0 || position >= m_searchHistory.size()) {
					return;
				}
				// the last entry is the "clear history" item
				if (position == m_searchHistory.size() - 1) {
					SearchHistory.getInstance().clearHistory();
					m_searchHistory.clear();
					m_historyTV.setTextViews(m_searchHistory);
					m_historyTV.invalidate();
				} else {
					search(m_searchHistory.get(position));
				}
			}

			@Override
			public void onCloseClick(View view, int position) {
			}
		});
		// The clear-history label is appended only when there is history; otherwise the whole
		// history section is hidden.
		m_searchHistory = SearchHistory.getInstance().getHistory();
		if (!m_searchHistory.isEmpty()) {
			m_searchHistory.add("清除搜索记录");
		} else {
			v.findViewById(R.id.search_history).setVisibility(View.GONE);
		}
		m_historyTV.setTextViews(m_searchHistory);
		return v;
	}

	MultipleTextView m_historyTV;
	List<String> m_searchHistory;

	// SearchDelegate
	@Override
	public void search(String key) {
		EditText searchedit = (EditText) getView().findViewById(R.id.searchbar);
		searchedit.setText(key);

		searchData(key);

		searchedit.clearFocus();
		UIUtils.hideKeyboard(searchedit);
	}

	/**
	 * Returns true when the key is consumed and no normal search should follow. Any positive admin
	 * level records the key in history. Levels 1, 2 and 3 then map certain digit keys to
	 * AdminMgr.adminClearServerCache calls, with level 2 covering keys 1 through 8.
	 */
	public boolean openHideMenu(String key) {
		int lev = ModMgr.getUserMgr().getAdminType();
		if (lev > 0) {
			SearchHistory.getInstance().addHistory(key);
			if (lev == 1) {
				if ("7".equals(key)) {
					AdminMgr.getInstance().adminClearServerCache("clpicrecent", "");
					return true;
				}
				if ("6".equals(key)) {
					AdminMgr.getInstance().adminClearServerCache("clshortcomic1", "短漫第一页");
					return true;
				}
				if ("8".equals(key)) {
					AdminMgr.getInstance().adminClearServerCache("resetuploadpic", "最新图片第一页");
					return true;
				}
			}
			if (lev == 3) {
				if ("5".equals(key)) {
					SearchHistory.getInstance().addHistory(key);
					AdminMgr.getInstance().adminClearServerCache("clfeedrecent", "");
					return true;
				}
			}
			if (2 == lev) {
				if ("1".equals(key)) {
					AdminMgr.getInstance().adminClearServerCache("clrecentcache", "最新上传图片");
					return true;
				}
				if ("2".equals(key)) {
					AdminMgr.getInstance().adminClearServerCache("cluserhot", "花花榜");
					return true;
				}
				if ("3".equals(key)) {
					AdminMgr.getInstance().adminClearServerCache("clshortcomic", "短漫");
					return true;
				}
				if ("4".equals(key)) {
					AdminMgr.getInstance().adminClearServerCache("clfeedlist", "feed");
					return true;
				}
				if ("5".equals(key)) {
					SearchHistory.getInstance().addHistory(key);
					AdminMgr.getInstance().adminClearServerCache("clfeedrecent", "");
					return true;
				}
				if ("6".equals(key)) {
					AdminMgr.getInstance().adminClearServerCache("clshortcomic1", "短漫第一页");
					return true;
				}
				if ("7".equals(key)) {
					AdminMgr.getInstance().adminClearServerCache("clpicrecent", "");
					return true;
				}
				if ("8".equals(key)) {
					AdminMgr.getInstance().adminClearServerCache("resetuploadpic", "最新图片第一页");
					return true;
				}
			}
		}

		// "fv" followed by a numeric id opens that comic directly
		if (!TextUtils.isEmpty(key) && key.toLowerCase().startsWith("fv")) {
			// The prefix is matched case-insensitively, so FV123 gives rid 123. A key such as fvx
			// shows a toast and returns false, so searchData still runs it as ordinary text.
			String rid = key.substring(2);
			if (!StringUtils.isNumeric(rid)) {
				BaseToast.show("番号输入错误");
				return false;
			}
			ComicInfoBase item = new ComicInfoBase();
			item.rid = rid;
			FragmentControl.getInstance().showMainFrag(ComicInfoFragment.newInstance(item, "fv"), "ComicInfoFragment");

			UmengEventTracker.trackComicOpen(item, "fv");
			return true;
		}

		return false;
	}

	/**
	 * Compares the key for exact, case-sensitive equality with each comma-separated entry of the
	 * server_forbid_search config value.
	 */
	boolean isforbidText(String key) {
		String forb = ConfMgr.getStringValue("appconfig", "server_forbid_search", "");
		String[] items = StringUtils.split(forb, ',');
		for (int index = 0; index < items.length; index++) {
			if (key != null && key.equals(items[index]))
				return true;
		}
		return false;
	}

	// search
	public void searchData(String key) {
		if (isforbidText(key)) {
			BaseToast.show("没有搜索结果");
			return;
		}

		if (openHideMenu(key)) {
			return;
		}

		if ("666666".equals(key)) {

			new AlertDialog.Builder(SearchOtherFragment.this.getActivity())
					.setMessage("Device:" + ModMgr.getUserMgr().getDevice()).setPositiveButton("确定", null).show();
			return;
		}

		if ("777777".equals(key)) {

			new AlertDialog.Builder(SearchOtherFragment.this.getActivity())
					.setMessage("Device:" + DeviceInfo.DEVICE_ID_REAL).setPositiveButton("确定", null).show();
			return;
		}

		if ("888888".equals(key)) {

			new AlertDialog.Builder(SearchOtherFragment.this.getActivity())
					.setMessage("userid:" + ModMgr.getUserMgr().getUserID()).setPositiveButton("确定", null).show();
			return;
		}

		if ("999999".equals(key)) {

			new AlertDialog.Builder(SearchOtherFragment.this.getActivity())
					.setMessage("localDeviceID:" + AppInfo.LOCALDEVICEID).setPositiveButton("确定", null).show();
			return;
		}

		if ("77fate33Zero".equals(key) || "fuciyuan".equals(key)) {
			AppInfo.changeforb();
			BaseToast.show("封印解除");
			return;
		}

		// A numeric key above 10000 opens that user's page and then still falls through to a
		// normal search. For example, 12345 does both, while 500 only searches; a key that
		// String2Int cannot convert gives 0.
		if (StringUtils.isNumeric(key)) {
			int userid = StringUtils.String2Int(key, 0);
			if (userid > 10000) {
				UserItem cp = new UserItem();
				cp.id = userid;
				SocialMgr.getInstance().showUserActivity(cp);
			}
		}

		m_strKey = key;

		UmengEventTracker.trackUserSearch(key);
		// Only the visible tab searches now; the other tabs receive m_strKey when onPageSelected
		// picks them.
		if (mTabs.get(mCurrentTab).fragment instanceof SearchResultFragment) {
			((SearchResultFragment) (mTabs.get(mCurrentTab).fragment)).search(key);
		}
		rootview.findViewById(R.id.searchresult).setVisibility(View.VISIBLE);

		SearchHistory.getInstance().addHistory(key);

		// Hiding the category panel and setting the flag is what lets the next Back restore the
		// panel.
		searchCat.setVisibility(View.INVISIBLE);
		bShowSearchPanel = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// action
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == null) {
				return;
			}

			if (v.getId() == R.id.search_bar_btn_search) {
				EditText searchbar = (EditText) getView().findViewById(R.id.searchbar);

				String key = searchbar.getText().toString();

				if (!TextUtils.isEmpty(key)) {
					searchData(key);
					searchbar.clearFocus();
					UIUtils.hideKeyboard(searchbar);
				} else {
					BaseToast.show("请输入搜索词");
				}
			} else if (v.getId() == R.id.search_bar_btn_clear) {
				EditText searchbar = (EditText) getView().findViewById(R.id.searchbar);
				searchbar.setText("");
			}
		}
	};

	@Override
	public void close() {
		// The keyboard is hidden while searchedit is still attached, before the base close runs.
		UIUtils.hideKeyboard(searchedit);
		super.close();
	}

	@Override
	public void Pause() {
		UIUtils.hideKeyboard(searchedit);
	}

	/**
	 * The dialog is built once and then reused, with only its message updated. Touches outside it
	 * do not dismiss it, and its cancel listener does nothing.
	 */
	protected final void showProcess(String msg) {
		if (progressDialog == null) {
			progressDialog = new BaseProgressDialog(getActivity());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface di) {
				}
			});
		}
		progressDialog.setMessage(msg);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * Does nothing if the dialog was never created or is already hidden.
	 */
	protected final void hideProcess() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Converts pager progress into pixels, counting each page as its width plus the margin.
		// For example, width 1080, margin 20, position 1 and offset 300 give 1400.
		mIndicator.onScrolled((mPager.getWidth() + mPager.getPageMargin()) * position + positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		// Every selection, even of a tab that already has results, calls search with the stored
		// key, which keeps all tabs on the latest query.
		mIndicator.onSwitched(position);
		mCurrentTab = position;

		if (position >= 0 && position < mTabs.size()) {

			IndicatorFragment.TabInfo curtab = mTabs.get(position);
			if (curtab.fragment instanceof SearchResultFragment) {
				SearchResultFragment pf = ((SearchResultFragment) (curtab.fragment));
				if (pf != null)
					pf.search(m_strKey);
			}

			UmengEventTracker.trackIndicatorClick(curtab.name);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// mLastTab catches up with mCurrentTab only once scrolling has settled.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			mLastTab = mCurrentTab;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes Back only while results are showing and return-force is off; returning false
		// leaves the key to the caller.
		if (keyCode == KeyEvent.KEYCODE_BACK && bShowSearchPanel && !breturnforce) {
			rootview.findViewById(R.id.searchresult).setVisibility(View.INVISIBLE);
			searchCat.setVisibility(View.VISIBLE);
			clearSearchResult();
			bShowSearchPanel = false;
			return true;
		}
		return false;
	}

	/**
	 * Passing true makes Back skip the hide-results step in onKeyDown.
	 */
	public void setReturnForce(boolean breturnforce) {
		this.breturnforce = breturnforce;
	}
}
