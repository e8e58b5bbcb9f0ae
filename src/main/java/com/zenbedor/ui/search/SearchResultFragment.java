/*
 * Shows one category of search results (comic, picture, novel, animation or music) in a
 * pull-to-refresh list, and sends taps to the matching detail, preview or player screen. The key
 * given to setKey picks both the adapter built in onCreateView and the request type built in
 * search. So setKey must come before the view is created, and strKey must not change afterwards,
 * because the response handler casts listAdapter to the type chosen there. search creates a
 * RequestDispatcher with this fragment as delegate and loads the first page, and results come back
 * through onGaoNetResponseComplete. Pull-to-refresh and load-more reuse that same dispatcher,
 * which tracks the current and total page.
 */
package com.zenbedor.ui.search;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.CommonItem;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.ActivityManager;
import com.zenbedor.base.uilib.BaseProgressDialog;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.ui.comic.ComicInfoFragment;
import com.zenbedor.ui.cp.PicPreviewActivity;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.RequestorFactory.RequestPara;
import com.zenbedor.ui.emojinet.RequestorFactory.RequestType;
import com.zenbedor.ui.emojinet.base.ComicLibResponse;
import com.zenbedor.ui.emojinet.base.MusicResponse;
import com.zenbedor.ui.emojinet.base.NovelLibResponse;
import com.zenbedor.ui.emojinet.base.PicLibResponse;
import com.zenbedor.ui.emojinet.base.VideoResponse;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.music.MusicPlayActivity;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.video.PlayAnimActivity;
import com.zenbedor.ui.waterfall.StaggeredAnimAdapter;
import com.zenbedor.ui.waterfall.StaggeredMusicListAdapter;
import com.zenbedor.ui.waterfall.StaggeredNovelLibAdapter;
import com.zenbedor.ui.waterfall.StaggeredUserPicAdapter;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class SearchResultFragment extends BaseFragment implements GaoINet.Delegate,
		XListView.IXListViewListener {
	public final static String Tag = "SearchResultFragment";
	View rootview;
	XListView m_xListView;
	private BaseAdapter listAdapter;
	private String searchPara;

	RequestDispatcher m_dispatcher;

	final String COMICKEY = "comic";
	final String PICKEY = "pic";
	final String NOVELKEY = "novel";
	final String ANIMKEY = "anim";
	final String MUSICKEY = "music";

	/**
	 * Defaults to the comic category; search also treats any key it does not recognize as a comic
	 * search.
	 */
	private String strKey = COMICKEY;
	boolean bload = false;
	private BaseProgressDialog progressDialog = null;

	/**
	 * For pictures and animations these keep every page loaded so far, so the whole result set can
	 * be handed to the preview and player screens. Each first-page response clears them, which
	 * keeps their order matching the list.
	 */
	PicLibResponse picResponse = new PicLibResponse();
	VideoResponse animResponse = new VideoResponse();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.comiclib_fragment, container,
				false);
		m_xListView = (XListView) rootview.findViewById(R.id.waterfall_list);
		// Both pull directions start enabled; load-more is later switched on or off by hasMorePage
		// after each handled response.
		m_xListView.setPullLoadEnable(true);
		m_xListView.setPullRefreshEnable(true);

		PLA_AdapterView.OnItemClickListener itemlistener = new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View itemView,
					int position, long id) {
				try {
					
					// A position at or beyond getCount has no item, so the tap is ignored.
					if (position >= m_xListView.getCount()) {
						return;
					}
					final Object data = m_xListView.getItemAtPosition(position);
					if (data == null) {
						return;
					}
					// These branches mirror the adapter choice in onCreateView, so the item's
					// class follows strKey.
					if (COMICKEY.equals(strKey)) {
						ComicInfoBase info = (ComicInfoBase) data;
						KwDebug.classicAssert(info != null);
						if (info != null) {
							// A true result from doADClick means the item was handled as an
							// advertisement, and normal navigation is skipped; every branch checks
							// this first.
							if (LocalADMgr.getInstance().doADClick(info, itemView)) {
								return;
							}
							// When another activity is in front, all activities except
							// MainActivity are popped first, so the comic detail fragment shows
							// inside MainActivity.
							if (getActivity() != MainActivity.getInstance()) {
								ActivityManager.getActivityManager()
										.popAllActivityExceptOne(
												MainActivity.class);
							}
							FragmentControl.getInstance().showMainFrag(
									ComicInfoFragment.newInstance(info,
											"search"),
									"ComicInfoFragment");
						}
					} else if (PICKEY.equals(strKey)) {
						if (data != null && data instanceof CommonItem) {
							CommonItem item = (CommonItem) data;
							if (LocalADMgr.getInstance().doADClick(item, itemView)) {
								UmengEventTracker.trackFeedAction("searchpic");
								return;
							}

							Intent nIntent = new Intent(
									MainActivity.getInstance(),
									PicPreviewActivity.class);
							Bundle bundle = new Bundle();
							// The list position is translated through the adapter's getRealPos
							// before it is used as the index into picResponse.
							int newpos = position;
							if (listAdapter instanceof StaggeredUserPicAdapter) {
								StaggeredUserPicAdapter adapter = (StaggeredUserPicAdapter) listAdapter;
								newpos = adapter.getRealPos(position);
							}

							// The preview gets every picture loaded so far plus the start
							// position, not just the visible page.
							bundle.putSerializable("picarr", picResponse);
							bundle.putSerializable("pos", newpos);
							bundle.putSerializable("source", "search");

							// The current page and total page count are passed along, so the
							// preview can keep requesting later pages of the same search.
							RequestPara rp = new RequestPara();
							rp.ntype = RequestType.PIC_SEARCH;
							rp.strPara = searchPara;
							rp.npage = m_dispatcher.getCurpage();
							rp.ntotalpage = picResponse.iTotalPage;
							bundle.putSerializable("requestpara", rp);
							nIntent.putExtra("pic", bundle);
							// The preview event is only tracked when the translated position is 1.
							if (newpos == 1) {
							UmengEventTracker.trackPicPreview((PicItem)item);
							}
							MainActivity.getInstance().startActivity(nIntent);
						}
					} else if (ANIMKEY.equals(strKey)) {
						if (data != null && data instanceof CommonItem) {
							CommonItem item = (CommonItem) data;
							if (LocalADMgr.getInstance().doADClick(item, itemView)) {
								UmengEventTracker.trackFeedAction("searchpic");
								return;
							}
							Intent nIntent = new Intent(itemView.getContext(),
									PlayAnimActivity.class);
							Bundle bundle = new Bundle();
							int newpos = position;
							if (listAdapter instanceof StaggeredAnimAdapter) {
								StaggeredAnimAdapter adapter = (StaggeredAnimAdapter) listAdapter;
								newpos = adapter.getRealPos(position);
							}

							// pass the clicked video and everything after it
							ArrayList<Object> list = new ArrayList<Object>();
							// With newpos 3 and 10 loaded videos, subList(2, 10) passes videos 3
							// to 10, eight items. A newpos of 0 or above the count passes an empty
							// list.
							int count = animResponse.videoList.size();
							if (newpos > 0 && newpos <= count) {
								list.addAll(animResponse.videoList.subList(
										newpos - 1, count));
							}
							bundle.putSerializable("animarr", list);
							bundle.putSerializable("source", "search");

							RequestPara rp = new RequestPara();
							rp.ntype = RequestType.ANIM_SEARCH;
							rp.strPara = searchPara;
							rp.npage = m_dispatcher.getCurpage();
							rp.ntotalpage = animResponse.iTotalPage;
							bundle.putSerializable("requestpara", rp);
							nIntent.putExtra("anim", bundle);
							
							getActivity().startActivity(nIntent);
						}
					} else if (MUSICKEY.equals(strKey)) {
						MusicItem item = (MusicItem) m_xListView
								.getItemAtPosition(position);
						if (item == null) {
							return;
						}
						if (LocalADMgr.getInstance().doADClick(item, itemView)) {
							return;
						}
						ArrayList<MusicItem> musicArr = ((StaggeredMusicListAdapter) listAdapter)
								.getMusicArr();
						// The player receives the adapter's whole music list and the tapped index,
						// so playback can move on to the following tracks.
						int realPos = ((StaggeredMusicListAdapter) listAdapter).getRealPos(position);
						MusicControl.getInstance().playList(musicArr, realPos,
								"search");
						Intent nIntent = new Intent(itemView.getContext(),
								MusicPlayActivity.class);
						getActivity().startActivity(nIntent);
					}
				} catch (Exception e) {

				}
			}
		};
		// Pictures and animations use a two-column staggered grid; the other categories use one
		// column. A key matching none of these leaves listAdapter null.
		if (COMICKEY.equals(strKey)) {
			m_xListView.setColumnCount(1);
			listAdapter = new SearchListAdapter(rootview.getContext());
		} else if (PICKEY.equals(strKey)) {
			m_xListView.setColumnCount(2);
			listAdapter = new StaggeredUserPicAdapter(getActivity());
		} else if (NOVELKEY.equals(strKey)) {
			m_xListView.setColumnCount(1);
			listAdapter = new StaggeredNovelLibAdapter(rootview.getContext());
		} else if (ANIMKEY.equals(strKey)) {
			m_xListView.setColumnCount(2);
			listAdapter = new StaggeredAnimAdapter(getActivity());
		} else if (MUSICKEY.equals(strKey)) {
			m_xListView.setColumnCount(1);
			listAdapter = new StaggeredMusicListAdapter(getActivity());
		}
		m_xListView.setOnItemClickListener(itemlistener);
		m_xListView.setXListViewListener(this);
		m_xListView.setAdapter(listAdapter);
		return rootview;
	}

	public void setKey(String key) {
		strKey = key;
	}

	public void search(String para) {
		// Repeating the current non-empty query does nothing, e.g. search("cat") twice only
		// requests once. Because clearSearchResult sets searchPara to "", the same text can be
		// searched again after a clear.
		if(!TextUtils.isEmpty(searchPara)&&para.equals(searchPara))return;
		searchPara = para;
		// Each call builds a new dispatcher, so page state from an earlier query is dropped.
		if (COMICKEY.equals(strKey)) {
			m_dispatcher = RequestorFactory.createRequest(
					RequestType.COMIC_SEARCH, para, this);
		} else if (PICKEY.equals(strKey)) {
			m_dispatcher = RequestorFactory.createRequest(
					RequestType.PIC_SEARCH, para, this);
		} else if (NOVELKEY.equals(strKey)) {
			m_dispatcher = RequestorFactory.createRequest(
					RequestType.NOVEL_SEARCH, para, this);
		} else if (ANIMKEY.equals(strKey)) {
			m_dispatcher = RequestorFactory.createRequest(
					RequestType.ANIM_SEARCH, para, this);
		} else if (MUSICKEY.equals(strKey)) {
			m_dispatcher = RequestorFactory.createRequest(
					RequestType.MUSIC_SEARCH, para, this);
		} else {
			m_dispatcher = RequestorFactory.createRequest(
					RequestType.COMIC_SEARCH, para, this);
		}

		// The first page is requested before the progress dialog opens; the dialog is dismissed
		// when the response arrives.
		m_dispatcher.refresh(false);
		showProcess("正在搜索...");
	}

	@Override
	public void Resume() {
		super.Resume();
		MobclickAgent.onPageStart(SearchResultFragment.Tag);
	}

	@Override
	public void Pause() {
		super.Pause();
		MobclickAgent.onPageEnd(SearchResultFragment.Tag);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onHeaderViewGlobalLayout() {
	}

	@Override
	public void onGaoNetResponseComplete(String response) {
		// The refresh and load-more indicators stop, and the dialog hides, on every callback,
		// including empty ones. An empty response string leaves the list unchanged.
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();
		hideProcess();
		if (m_dispatcher != null && !TextUtils.isEmpty(response)) {
			if (COMICKEY.equals(strKey)) {
				SearchListAdapter adapter = (SearchListAdapter) listAdapter;
				ComicLibResponse cl = RequestUtils.parseComicJson(response);
				// For comics an empty first page clears the list and removes the footer. On later
				// pages an empty result falls through and nothing is appended.
				if (cl.funnyPicList.isEmpty() && m_dispatcher.curIsFirstPage()) {
					adapter.addItemTop(new ArrayList<>());
					m_xListView.setFootViewNull();
					listAdapter.notifyDataSetChanged();
					return;
				}

				// The total page count is stored before the first-page check, so hasMorePage at
				// the end reflects this response.
				m_dispatcher.setTotalPage(cl.iTotalPage);
				if (m_dispatcher.curIsFirstPage()) {
					adapter.addItemTop(cl.funnyPicList);
				} else {
					adapter.addItemLast(cl.funnyPicList);
				}
			} else if (PICKEY.equals(strKey)) {
				StaggeredUserPicAdapter adapter = (StaggeredUserPicAdapter) listAdapter;
				PicLibResponse cl = RequestUtils.parsePicJson(response);
				// Empty later pages fall through and append nothing. An empty first page clears
				// the list, the stored pictures and the footer, and returns before pull-to-load is
				// switched.
				if (cl.funnyPicList.isEmpty()) {
					if (!m_dispatcher.curIsFirstPage()) {
						// 不是第一页，不能设置空
					} else {
						picResponse.funnyPicList.clear();
						adapter.addItemTop(new ArrayList<>());
						m_xListView.setFootViewNull();
						listAdapter.notifyDataSetChanged();
						return;
					}
				}
				m_dispatcher.setTotalPage(cl.iTotalPage);
				// A new first page resets the stored pictures and scrolls to the top, so positions
				// in picResponse start again at the first result.
				if (m_dispatcher.curIsFirstPage()) {
					picResponse.funnyPicList.clear();
					m_xListView.setSelection(0);
					adapter.addItemTop(cl.funnyPicList);
				} else {
					adapter.addItemLast(cl.funnyPicList);
				}
				// The copy is appended after the adapter is updated, so it grows page by page in
				// list order.
				picResponse.iTotalPage = cl.iTotalPage;
				picResponse.funnyPicList.addAll(cl.funnyPicList);
			} else if (NOVELKEY.equals(strKey)) {
				StaggeredNovelLibAdapter adapter = (StaggeredNovelLibAdapter) listAdapter;
				NovelLibResponse cl = RequestUtils.parseNovelJson(response);
				// Novels have no special empty-page handling; only a null parse result is skipped,
				// and then only the shared notify and load-more update run.
				if (cl != null) {
					m_dispatcher.setTotalPage(cl.iTotalPage);
					if (m_dispatcher.curIsFirstPage()) {
						adapter.addItemTop(cl.dataList);
					} else {
						adapter.addItemLast(cl.dataList);
					}
				}
			} else if (ANIMKEY.equals(strKey)) {
				StaggeredAnimAdapter adapter = (StaggeredAnimAdapter) listAdapter;
				VideoResponse cl = RequestUtils.parseAnimJson(response);
				// Same empty-page rule as pictures, applied to the animation list and
				// animResponse.
				if (cl.videoList.isEmpty()) {
					if (!m_dispatcher.curIsFirstPage()) {
						// 不是第一页，不能设置空
					} else {
						animResponse.videoList.clear();
						adapter.addItemTop(new ArrayList<>());
						m_xListView.setFootViewNull();
						listAdapter.notifyDataSetChanged();
						return;
					}
				}
				m_dispatcher.setTotalPage(cl.iTotalPage);
				if (m_dispatcher.curIsFirstPage()) {
					animResponse.videoList.clear();
					m_xListView.setSelection(0);
					adapter.addItemTop(cl.videoList);
				} else {
					adapter.addItemLast(cl.videoList);
				}
				animResponse.iTotalPage = cl.iTotalPage;
				animResponse.videoList.addAll(cl.videoList);
			} else if (MUSICKEY.equals(strKey)) {
				StaggeredMusicListAdapter adapter = (StaggeredMusicListAdapter) listAdapter;
				MusicResponse cl = RequestUtils.parseMusicJson(response);
				// Music follows the animation pattern, but the adapter alone holds the tracks; the
				// click handler reads them back through getMusicArr.
				if (cl.videoList.isEmpty()) {
					if (!m_dispatcher.curIsFirstPage()) {
						// 不是第一页，不能设置空
					} else {
						animResponse.videoList.clear();
						adapter.addItemTop(new ArrayList<>());
						m_xListView.setFootViewNull();
						listAdapter.notifyDataSetChanged();
						return;
					}
				}
				m_dispatcher.setTotalPage(cl.iTotalPage);
				if (m_dispatcher.curIsFirstPage()) {
					animResponse.videoList.clear();
					m_xListView.setSelection(0);
					adapter.addItemTop(cl.videoList);
				} else {
					adapter.addItemLast(cl.videoList);
				}
			}

			// Reached by every category except the early-return empty-first-page paths. Load-more
			// is turned off once the dispatcher reports no further page.
			listAdapter.notifyDataSetChanged();
			m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
		}
	}

	@Override
	public void onRefresh(boolean pullDown) {
		// Before the first search there is no dispatcher, so a pull is ignored. The pullDown flag
		// is not used; a pull reloads from the first page.
		if (m_dispatcher == null) {
			return;
		}
		m_dispatcher.refresh(false);
		return;
	}

	@Override
	public void onLoadMore() {
		// No next page is requested while a request is in flight, which stops duplicate page
		// loads. An empty list also blocks it, so load-more cannot run before a first page has
		// arrived.
		if (m_dispatcher != null && !m_dispatcher.isRequesting()
				&& listAdapter.getCount() != 0) {
			m_dispatcher.requestNextPage();
		}
	}

	protected final void showProcess(String msg) {
		// The dialog is created once and reused, so later searches only update its message.
		if (progressDialog == null) {
			progressDialog = new BaseProgressDialog(getActivity());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		}

		progressDialog.setMessage(msg);
		// Touches outside the dialog do not close it; it is dismissed by hideProcess when a
		// response arrives.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

	}

	protected final void hideProcess() {
		// The isShowing check makes extra calls harmless, e.g. a load-more response that arrives
		// while no dialog is open.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void clearSearchResult() {
		// Resetting searchPara makes the next search run even for the same text. The adapter is
		// cleared only when it is one of the four types checked below.
		searchPara = "";
		if (listAdapter instanceof StaggeredUserPicAdapter) {
			StaggeredUserPicAdapter adapter = (StaggeredUserPicAdapter) listAdapter;
			adapter.clearAll();
			listAdapter.notifyDataSetChanged();
		} else if (listAdapter instanceof StaggeredNovelLibAdapter) {
			StaggeredNovelLibAdapter adapter = (StaggeredNovelLibAdapter) listAdapter;
			adapter.clearAll();
			listAdapter.notifyDataSetChanged();
		} else if (listAdapter instanceof SearchListAdapter) {
			SearchListAdapter adapter = (SearchListAdapter) listAdapter;
			adapter.clearAll();
			listAdapter.notifyDataSetChanged();
		} else if (listAdapter instanceof StaggeredMusicListAdapter) {
			StaggeredMusicListAdapter adapter = (StaggeredMusicListAdapter) listAdapter;
			adapter.clearAll();
			listAdapter.notifyDataSetChanged();
		}
	}

}
