/*
 * Shows a swipeable pager of comic pictures, with a comment panel for the picture on screen. The
 * arguments hold either a page of a list plus a 1-based position, or a single picture. setIntent
 * turns them into currep, curpage and curPic, which onCreateView hands to ShortComicPagerAdapter.
 * When the adapter reports a page through selectpage, the fragment switches curPic and drops the
 * comment dispatcher, and on the last page it asks m_picdispatcher for more; picdelegate appends
 * those results to the shared list. The comment panel builds its dispatcher lazily, loads further
 * pages when scrolled to the top, and posts comments that may carry one picked image, gated by VIP
 * status, coins or getFuDay.
 */
package com.zenbedor.ui.comic;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.mod.manager.CommentMgr;
import com.zenbedor.ui.common.CommentListAdapter;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.CommentResponse;
import com.zenbedor.ui.emojinet.base.PicLibResponse;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.setting.VipInfoActivity;
import com.zenbedor.ui.social.CommentMoreDialog;
import com.zenbedor.ui.social.PickImageControl;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the pager adapter's selectPageDelegate, so the adapter calls selectpage here when a page
 * is selected.
 */
public class ShortComicPreviewFragment extends BaseSwipeFragment
		implements ShortComicPagerAdapter.selectPageDelegate {
	public static final String Tag = "ShortComicPreviewFragment";
	private ShortComicPagerAdapter adapter;
	/**
	 * Zero-based index into currep.funnyPicList of the picture shown first.
	 */
	private int curpage;

	/**
	 * Pages through further list results; it is created only when the arguments carry
	 * "requestpara", so a single-picture view never loads more.
	 */
	private RequestDispatcher m_picdispatcher;

	// // 评论列表相关
	View commentheadview;
	ListView commentlist;
	CommentListAdapter commentAdapter;

	/**
	 * Tracks whether the comment panel is open; showCommentView uses it to ignore repeated calls,
	 * and onKeyDown uses it to let back close the panel.
	 */
	boolean bcurShowCommentView;

	/**
	 * The picture whose comments are loaded and to which new comments are posted; selectpage
	 * replaces it on each page change.
	 */
	PicItem curPic;
	/**
	 * A new PicLibResponse built in setIntent, so pages appended by picdelegate go into this
	 * fragment's list rather than the caller's.
	 */
	PicLibResponse currep;
	RequestorFactory.RequestPara requestPara;

	View rootview;
	ImageWorker m_imgWorker;

	/**
	 * Only stores the bundle; it is parsed later in onCreateView through setIntent.
	 */
	public static final ShortComicPreviewFragment newInstance(Bundle bundle) {
		ShortComicPreviewFragment echoFragment = new ShortComicPreviewFragment();
		echoFragment.setArguments(bundle);
		return echoFragment;
	}

	/**
	 * Accepts two forms. With "picarr", the pictures and totals are copied into a new
	 * PicLibResponse and "pos" is read as 1-based. "pos" is unboxed whenever "picarr" is present,
	 * so it must be supplied with it. Without "picarr", a lone "pic" becomes a one-item list with
	 * one page and a total of one.
	 */
	public void setIntent(Bundle intent) {
		Serializable picarr = intent.getSerializable("picarr");
		Serializable pos = intent.getSerializable("pos");
		if (picarr != null) {
			PicLibResponse rep = (PicLibResponse) picarr;
			currep = new PicLibResponse();
			currep.funnyPicList.addAll(rep.funnyPicList);
			currep.iTotalPage = rep.iTotalPage;
			currep.iTotalNum = rep.iTotalNum;
			// A "pos" of 3 gives curpage 2, the third picture; curPic is set only when that index
			// falls inside the list.
			curpage = Integer.valueOf(((Integer) pos) - 1);
			if (currep != null && curpage < currep.funnyPicList.size())
				curPic = currep.funnyPicList.get(curpage);

			// Read only in the list form; it is what later lets m_picdispatcher fetch further
			// pages.
			Serializable para = intent.getSerializable("requestpara");
			if (para != null)
				requestPara = (RequestorFactory.RequestPara) para;
		} else {
			Serializable pic = intent.getSerializable("pic");
			if (pic != null) {
				curPic = (PicItem) pic;
				currep = new PicLibResponse();
				currep.funnyPicList.add(curPic);
				curpage = 0;
				currep.iTotalNum = 1;
				currep.iTotalPage = 1;
			}
		}
	}

	/**
	 * Stores curPage unchanged as "pos", and setIntent subtracts one, so callers pass a 1-based
	 * position. With a null currep no arguments are set, which leaves currep and curpage to
	 * whatever setPicInfo supplied.
	 */
	public static final ShortComicPreviewFragment newInstance(
			PicLibResponse currep, int curPage, RequestorFactory.RequestPara para) {
		ShortComicPreviewFragment echoFragment = new ShortComicPreviewFragment();
		if (currep != null) {
			Bundle bundle = new Bundle(1);
			bundle.putSerializable("picarr", currep);
			bundle.putSerializable("pos", curPage);
			bundle.putSerializable("requestpara", para);
			echoFragment.setArguments(bundle);
		}
		return echoFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Bundle intent = getArguments();
		if (intent != null)
			setIntent(intent);
		// Derives curPic again because setPicInfo may have set currep and curpage without touching
		// curPic.
		if (currep != null && curpage < currep.funnyPicList.size())
			curPic = currep.funnyPicList.get(curpage);

		View view = inflater.inflate(
				R.layout.shortcomicpreview_fragment,
				container, false);
		rootview = view;
		adapter = new ShortComicPagerAdapter(this,
				getActivity());
		// The adapter receives the same list object, so pictures that picdelegate appends show up
		// after adapter.refresh().
		adapter.setPicInfo(currep, curpage);
		ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(adapter);
		// Passing false jumps straight to the starting page without a scroll animation.
		viewPager.setCurrentItem(curpage, false);

		view.findViewById(R.id.sendbtn).setOnClickListener(listener);
		commentshowbtn = view.findViewById(R.id.commentshowbtn);
		commentshowbtn.setOnClickListener(listener);
		view.findViewById(R.id.addpicbtn).setOnClickListener(listener);

		otherview = view.findViewById(R.id.otherpanel);
		view.findViewById(R.id.delotherview).setOnClickListener(listener);

		// The VIP tip appears only when image comments are VIP-gated and the coin cost is above
		// 99, the same threshold at which the add-picture button refuses non-VIP users outright.
		boolean bvip = ConfMgr.getBoolValue("appconfig", "server_vipcommentpic",
				false);
		int comicsco = ConfMgr.getIntValue("appconfig", "server_compicscore", 2);
		if (bvip && comicsco > 99) {
			view.findViewById(R.id.vipcommenttip).setVisibility(View.VISIBLE);
		}


		// Shows the comment count, or a plain label when it is zero; selectpage repeats this on
		// each page change.
		TextView textcomment = (TextView)view.findViewById(R.id.showcomment);
		if (curPic.commentnum==0){
			textcomment.setText("评论");
		}else{
			textcomment.setText("" + curPic.commentnum );
		}

		view.findViewById(R.id.returnbtn).setOnClickListener(listener);

		commentpanel = view.findViewById(R.id.comment_panel);

		EditText edit = (EditText) view.findViewById(R.id.commentbar);
		edit.setOnEditorActionListener(editorActionListener);
		// On finger up, a logged-out user is sent to login, and returning true consumes the touch
		// so the edit text does not handle it.
		edit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!ModMgr.getUserMgr().isLogin()) {
						ModMgr.getUserMgr().Login(getActivity());
						return true;
					}
				}
				return false;
			}
		});

		// The counter is saved as 1 after the first showing, so the swipe hint toast appears only
		// while the stored value is still 0.
		int times = ConfMgr.getIntValue("appconfig", "shortcomic_times", 0);
		if (times == 0) {
			times += 1;
			ConfMgr.setIntValue("appconfig", "shortcomic_times", times, false);
			BaseToast.show("左右滑动可以看更多哦！");
		}

		commentAdapter = new CommentListAdapter(getActivity(), comDialogdelegate);

		commentlist = (ListView) view.findViewById(R.id.comment_list);
		// The header is added before setAdapter, which older ListView versions require. Its
		// container is the loading indicator for further comment pages and starts hidden.
		View commenthead = LayoutInflater.from(getActivity()).inflate(
				R.layout.commenthead, null);
		commentheadview = commenthead.findViewById(R.id.container);
		commentlist.addHeaderView(commenthead);
		commentlist.setAdapter(commentAdapter);

		commentheadview.setVisibility(View.GONE);

		// The dispatcher resumes at the page and total the caller had reached, so requestNextPage
		// continues after the pictures already held.
		if (requestPara != null) {
			m_picdispatcher = RequestorFactory.createRequest(
					requestPara.ntype, requestPara.strPara,
					picdelegate);
			m_picdispatcher.setCurpage(requestPara.npage);
			m_picdispatcher.setTotalPage(requestPara.ntotalpage);
		}

		// A user's touch scroll sets binitscroll. When row 0 (the header) is visible, no load is
		// running and more pages exist, one next page is requested and the header is shown.
		// Clearing binitscroll means another touch scroll is needed before a further load, and
		// commentdel resets bloadMoreComment.
		commentlist.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					binitscroll = true;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem == 0) {
					if (!bloadMoreComment && m_commentdispatcher != null
							&& bneedMoreComment && binitscroll) {
						bloadMoreComment = true;
						m_commentdispatcher.requestNextPage();
						binitscroll = false;
						commentheadview.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lets the pager adapter free what it holds when the fragment is destroyed.
		adapter.release();
	}

	void replycomment(CommentInfo info) {
		if (!ModMgr.getUserMgr().isLogin()) {
			ModMgr.getUserMgr().Login(getActivity());
			return;
		}
		replyID = info.rid;
		replyName = info.username;
		EditText edit = (EditText) rootview.findViewById(R.id.commentbar);
		edit.setFocusable(true);
		edit.setFocusableInTouchMode(true);
		edit.requestFocus();
		edit.setHint("回复" + info.username + ":");
		UIUtils.showKeyboard(edit);
	}

	/**
	 * Only stores values. It takes effect if called before onCreateView, and any arguments present
	 * are applied over it there.
	 */
	public void setPicInfo(PicLibResponse rep, int curpage) {
		this.currep = rep;
		this.curpage = curpage;
	}

	public void refresh() {
		adapter.refresh();
	}

	View commentpanel;
	View commentshowbtn;

	/**
	 * Does nothing if the state is unchanged. Showing clears any reply target and attached image.
	 * It creates the comment dispatcher for curPic.id only when none exists; selectpage nulls it,
	 * so the next show targets the new picture. It then reloads from the first page every time.
	 * Hiding only swaps visibility and keeps the loaded comments.
	 */
	@Override
	public void showCommentView(boolean show) {
		if (bcurShowCommentView == show) {
			return;
		}
		if (show) {
			clearreply();
			commentpanel.setVisibility(View.VISIBLE);
			commentshowbtn.setVisibility(View.INVISIBLE);
			if (m_commentdispatcher == null) {
				commentAdapter.setPic(curPic);
				m_commentdispatcher = RequestorFactory.createRequest(
						RequestorFactory.RequestType.PIC_COMMENT,
						"" + curPic.id, commentdel);
			}
			m_commentdispatcher.refresh(false);
		} else {
			commentpanel.setVisibility(View.INVISIBLE);
			commentshowbtn.setVisibility(View.VISIBLE);
		}

		bcurShowCommentView = show;
	}

	View otherview;

	/**
	 * Only the first picked path is used. GIFs may be at most 1048576 bytes and other images at
	 * most 2097152; a 1.5 MiB GIF is rejected, while a 1.5 MiB JPEG is accepted. An accepted path
	 * is stored in commentpicpath and previewed, with the ImageWorker created on first use.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		List<String> picpathlist = PickImageControl.getInstance()
				.onActivityResult(requestCode, resultCode, data);
		if (picpathlist.size() > 0) {
			String picpath = picpathlist.get(0);
			String ext = KwFileUtils.getFileExtension(picpath);
			long picsize = KwFileUtils.getFileSize(picpath);
			if ("gif".equals(ext)) {
				if (picsize > 1024 * 1024) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setMessage("gif动态图片大小不能大于1M哦").setPositiveButton("我知道了", null).show();
					return;
				}
			} else {
				if (picsize > 1024 * 1024 * 2) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setMessage("评论图片大小不能大于2M哦").setPositiveButton("我知道了", null).show();
					return;
				}
			}
			commentpicpath = picpathlist.get(0);
			otherview.setVisibility(View.VISIBLE);
			ImageView picotherview = (ImageView) rootview
					.findViewById(R.id.picotherview);
			if (m_imgWorker == null)
				m_imgWorker = new ImageWorker(getActivity(), 0, 0);
			m_imgWorker.loadImage(commentpicpath, commentpicpath, picotherview);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Resets the reply target and attached image to empty strings and hides the preview.
	 * commentdelegate later uses null instead, and TextUtils.isEmpty treats both as "none".
	 */
	public void clearreply() {
		replyID = "";
		replyName = "";
		commentpicpath = "";
		otherview.setVisibility(View.INVISIBLE);

		EditText edit = (EditText) rootview.findViewById(R.id.commentbar);
		edit.setHint("说点什么吧");
	}

	/**
	 * Fires on the IME none or send actions and posts the text as typed, with the current reply id
	 * and image. It returns true for every action, so the editor treats all of them as handled.
	 */
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView textView, int actionId,
									  KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_NONE
					|| actionId == EditorInfo.IME_ACTION_SEND) {
				EditText edit = (EditText) rootview.findViewById(R.id.commentbar);
				String szcomment = edit.getText().toString();

				CommentMgr.getInst().postPicComment(szcomment, replyID, curPic,
						commentpicpath, commentdelegate);
			}
			return true;
		}

	};

	/**
	 * On success, a non-VIP user who attached an image is charged comicsco coins locally, and only
	 * costs below 99 are deducted; the default of 2 gives changeScore(-2). The field is then
	 * cleared, the keyboard hidden, the comments reloaded from the first page, and the reply and
	 * image reset. On failure, the text and image stay in place so the user can send again.
	 */
	ResultDelegate commentdelegate = new ResultDelegate() {

		@Override
		public void onResult(boolean bsucc) {
			if (bsucc) {
				if (ModMgr.getUserMgr().vipStatus() != 1) {
					if (!TextUtils.isEmpty(commentpicpath)) {
						int comicsco = ConfMgr.getIntValue("appconfig",
								"server_compicscore", 2);
						if (comicsco < 99) {
							SocialMgr.getInstance().changeScore(-comicsco);
						}
					}
				}
				EditText edit = (EditText) rootview
						.findViewById(R.id.commentbar);
				edit.setText("");
				edit.clearFocus();
				edit.setHint("说点什么吧");
				UIUtils.hideKeyboard(edit);
				if (m_commentdispatcher != null) {
					m_commentdispatcher.refresh(false);
				}
				replyID = "";
				replyName = "";
				commentpicpath = null;
				otherview.setVisibility(View.INVISIBLE);
			}
		}
	};

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.sendbtn) {
				EditText edit = (EditText) rootview
						.findViewById(R.id.commentbar);
				String szcomment = edit.getText().toString();
				// A reply is sent as "@name text" together with the reply id.
				if (!TextUtils.isEmpty(replyID)) {
					szcomment = "@" + replyName + " " + szcomment;
				}
				CommentMgr.getInst().postPicComment(szcomment, replyID, curPic,
						commentpicpath, commentdelegate);
			} else if (view.getId() == R.id.commentshowbtn) {
				showCommentView(true);
			} else if (view.getId() == R.id.returnbtn) {
				showCommentView(false);
			} else if (view.getId() == R.id.addpicbtn) {
				// The checks run in order: login, then storage permission, then either the
				// VIP-gated rule or the account-age rule. Each failing check shows its prompt and
				// returns before the picker opens.
				if (!ModMgr.getUserMgr().isLogin()) {
					ModMgr.getUserMgr().Login(getActivity());
					return;
				}

				if (!AppInfo.hasStoragePermissions(getActivity())) {
					AppInfo.requestStoragePermissions(getActivity());
					return;
				}

				UserItem ui = ModMgr.getUserMgr().getUserItem();
				int viptag = ModMgr.getUserMgr().vipStatus();
				boolean bvip = ConfMgr.getBoolValue("appconfig",
						"server_vipcommentpic", false);
				// With VIP gating on, VIP users (status 1) go straight to the picker. For other
				// users, a cost above 99 is refused with a VIP offer; a score below the cost gets
				// a reward-video or VIP offer; otherwise a warning whose confirm button (mLsn3)
				// opens the picker. No coins are taken here; commentdelegate deducts them after a
				// successful post.
				if (bvip) {
					if (viptag != 1) {
						int comicsco = ConfMgr.getIntValue("appconfig",
								"server_compicscore", 2);
						if (comicsco > 99) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getContext());
							builder.setMessage(
									"因为服务器费用高，评论加图片暂时只对会员开放，将不定时对所有用户开放")
									.setPositiveButton("开通会员", mLsn1)
									.setNegativeButton("取消", null).show();
							return;
						} else {
							if (ui.score < comicsco) {
								String szTip = "非会员用户评论发送图片需要消耗" + comicsco
										+ "个金币，您的金币不足，看完一个广告视频可以获取5个金币，是否现在观看？";
								AlertDialog.Builder builder = new AlertDialog.Builder(
										getContext());
								builder.setMessage(szTip)
										.setPositiveButton("观看视频", mLsn2)
										.setNeutralButton("开通会员", mLsn1)
										.setNegativeButton("取消", null).show();
								return;
							} else {
								String szTip = "非会员用户评论发送图片需要消耗" + comicsco
										+ "个金币，发布色情，二维码，宣群或广告图片会被禁言，并不能再使用该功能";
								AlertDialog.Builder builder = new AlertDialog.Builder(
										getContext());
								builder.setMessage(szTip)
										.setPositiveButton("我知道了", mLsn3).show();
								return;
							}
 						}
					}
				} else {
					// With VIP gating off, users whose getFuDay is below server_commentpicday are
					// refused. With the default of 7, a value of 3 is refused and 7 passes.
					UserItem userItem = ModMgr.getUserMgr().getUserItem();
					int commentpicday = ConfMgr.getIntValue("appconfig",
							"server_commentpicday", 7);
					if (userItem.getFuDay() < commentpicday) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getContext());
						builder.setMessage(
								"评论加图片只对会员和腐龄大于"
										+ commentpicday
										+ "天的用户开放，您可以选择：")
								.setPositiveButton("开通会员", mLsn1)
								.setNegativeButton("取消", null).show();
						return;
					}
				}

				// Opens the picker with no preselection and a limit of one image; the result
				// arrives in onActivityResult.
				ArrayList<String> selectedPhotos = new ArrayList<String>();
				PickImageControl.getInstance().jumpToPickImagesPage(
						ShortComicPreviewFragment.this, selectedPhotos, 1);
			} else if (view.getId() == R.id.delotherview) {
				// Detaches the picked image by hiding its preview and clearing the path, so the
				// next post carries no picture.
				View panel = rootview.findViewById(R.id.otherpanel);
				panel.setVisibility(View.INVISIBLE);
				commentpicpath = null;
			}
		}
	};

	/**
	 * Confirm button of the coin-cost warning; it opens the same one-image picker as the
	 * add-picture button.
	 */
	DialogInterface.OnClickListener mLsn3 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			ArrayList<String> selectedPhotos = new ArrayList<String>();
			PickImageControl.getInstance().jumpToPickImagesPage(
					ShortComicPreviewFragment.this, selectedPhotos, 1);
		}
	};

	/**
	 * Opens the VIP page from any of the add-picture dialogs.
	 */
	DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(getActivity(), VipInfoActivity.class);
			getActivity().startActivity(intent);
		}
	};
	/**
	 * Starts a reward video tagged "piccomment" for users short of coins.
	 */
	DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			SocialMgr.getInstance().showRewardVideo("piccomment", getActivity());
		}
	};

	// 是否需要加更多的评论
	boolean bneedMoreComment;
	/**
	 * Set only by a user's touch scroll, so the automatic scroll after the first page cannot
	 * trigger loading more.
	 */
	boolean binitscroll;
	/**
	 * An empty value means a plain comment rather than a reply.
	 */
	String replyID = "";
	String replyName = "";
	/**
	 * Empty or null means no image is attached.
	 */
	String commentpicpath = "";
	private RequestDispatcher m_commentdispatcher;
	/**
	 * Set while a further comment page is loading, so scrolling does not send duplicate requests.
	 */
	boolean bloadMoreComment = false;
	/**
	 * For example, with 21 rows before a page and 41 after, setSelection receives 20.
	 */
	int commentpagesize = 0; // load的时候要用实际的第一个postion来设置，而不是传入的第一个postion
	/**
	 * Reply actions from the comment dialog go to replycomment; delete does nothing here.
	 */
	CommentMoreDialog.commentdelegate comDialogdelegate = new CommentMoreDialog.commentdelegate() {

		@Override
		public void replyComment(CommentInfo comment) {
			replycomment(comment);
		}

		@Override
		public void deleteComment(CommentInfo comment) {
		}
	};



	/**
	 * Ignores empty responses and pages with no pictures, and treats a total of 0 pages as 1.
	 * Reported pictures are removed while iterating backwards, so removals do not shift the
	 * indices still to be visited. A first-page result is dropped because the list already holds
	 * it; any other page is appended to the shared list and the pager refreshed.
	 */
	GaoINet.Delegate picdelegate = new GaoINet.Delegate() {
		@Override
		public void onGaoNetResponseComplete(String response) {
			if (m_picdispatcher == null)
				return;

			if (TextUtils.isEmpty(response)) {
				return;
			}
			PicLibResponse rep = RequestUtils.parsePicJson(response);
			if (rep.funnyPicList.isEmpty()) {
				return;
			}
			if (rep.iTotalPage == 0)
				rep.iTotalPage = 1;
			m_picdispatcher.setTotalPage(rep.iTotalPage);
			for (int i = rep.funnyPicList.size() - 1; i >= 0; i--) {
				PicItem pic = rep.funnyPicList.get(i);
				if (ReportMgr.getInst().isPicReport(pic))
					rep.funnyPicList.remove(i);
			}
			if (m_picdispatcher.curIsFirstPage()) {
				return;
			} else {
				currep.funnyPicList.addAll(rep.funnyPicList);
				adapter.refresh();
			}
		}
	};

	/**
	 * Clears the loading state before any checks, so an empty or failed response still re-enables
	 * loading more. A first page sets the page total, the title count and adds comments at the
	 * top; later pages are added last. After a first page the list scrolls smoothly to its last
	 * row; after a later page the selection is restored from commentpagesize.
	 */
	GaoINet.Delegate commentdel = new GaoINet.Delegate() {
		@Override
		public void onGaoNetResponseComplete(String response) {
			bloadMoreComment = false;
			commentheadview.setVisibility(View.GONE);
			if (m_commentdispatcher == null)
				return;
			if (TextUtils.isEmpty(response)) {
				return;
			}
			TextView title = (TextView) commentpanel.findViewById(R.id.commenttitle);
			CommentResponse rep = RequestUtils.parseCommentJson(response);
			if (rep.commentList.isEmpty()) {
				title.setText(" 评论");
				return;
			}
			commentpagesize = commentlist.getCount();
			if (m_commentdispatcher.curIsFirstPage()) {
				m_commentdispatcher.setTotalPage(rep.iTotalPage);
				if (rep.iTotalNum != 0) {
					title.setText(" 评论(" + rep.iTotalNum + "条)");
					commentAdapter.setTotalNum(rep.iTotalNum);
				} else {
					title.setText(" 评论");
				}
				commentAdapter.addItemTop(rep.commentList);
			} else {
				commentAdapter.addItemLast(rep.commentList);
			}

			bneedMoreComment = m_commentdispatcher.hasMorePage();
			commentAdapter.notifyDataSetChanged();
			if (m_commentdispatcher.curIsFirstPage()) {
				// Reset here so the smooth scroll that follows cannot count as the user's touch
				// scroll.
				binitscroll = false;
				commentlist.smoothScrollToPosition(commentlist.getCount() - 1);
			} else {
				commentlist.setSelection(commentlist.getCount()
						- commentpagesize);
			}
		}
	};

	/**
	 * Inside MainActivity the fragment is closed through FragmentControl; in any other host the
	 * activity is finished.
	 */
	@Override
	public void onclose(){
		if (getActivity() == MainActivity.getInstance()) {
			FragmentControl.getInstance().closeFragment();
		} else {
			getActivity().finish();
		}
	}

	@Override
	public void close() {

	}

	/**
	 * Switching pages nulls the comment dispatcher and clears the list, so the next
	 * showCommentView loads the new picture's comments. With totalPage 10, reaching currentPage 9
	 * requests the next list page. The comment button is hidden for items that carry a feedad.
	 */
	@Override
	public void selectpage(PicItem pic, int currentPage, int totalPage) {
		curPic = pic;
		m_commentdispatcher = null;
		if (commentAdapter != null) {
			commentAdapter.clearItem();
		}

		if (currentPage == totalPage - 1) {
			if (m_picdispatcher != null) {
				m_picdispatcher.requestNextPage();
			}
		}

		TextView textcomment = (TextView)rootview.findViewById(R.id.showcomment);
		if (curPic.commentnum==0){
			textcomment.setText("评论");
		}else{
			textcomment.setText("" + curPic.commentnum );
		}
		View commentshowbtn = rootview.findViewById(R.id.commentshowbtn);
		if (pic.feedad == null) {
			commentshowbtn.setVisibility(View.VISIBLE);
		} else {
			commentshowbtn.setVisibility(View.INVISIBLE);
		}


	}

	@Override
	public void Resume() {

	}



	/**
	 * Back closes an open comment panel and consumes the key; otherwise it returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && bcurShowCommentView) {
			showCommentView(false);
			return true;
		}
		return false;
	}
}
