/*
 * Shows videos as a vertical pager that snaps one page at a time, and ties each page to playback,
 * likes, a comment panel, fullscreen and live-wallpaper setup. onCreateView reads the arguments
 * through setIntent, fills the adapter and attaches a PagerSnapHelper. When a page settles, the
 * helper's findSnapView makes that page current: it sets animitem and curholder, hands the holder
 * to VideoControl, drops the comment dispatcher and calls requestMoreAnim to append videos near
 * the end. A one-second KwTimer drives the progress bar and hides the fullscreen controls after a
 * few ticks. Click handlers and the comment panel always act on the shared animitem.
 */
package com.zenbedor.ui.video;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbedor.base.bean.AnimListItem;
import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.FollowItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.cache.CacheMgr;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.http.IHttpNotify;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.KwThreadPool.JobType;
import com.zenbedor.base.utils.KwTimer;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.messagemgr.MessageManager.Runner;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.IVideoObserver;
import com.zenbedor.ui.comic.CommentLikeMgr;
import com.zenbedor.ui.common.CommentListAdapter;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.CommentResponse;
import com.zenbedor.ui.emojinet.base.VideoResponse;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.setting.VipInfoActivity;
import com.zenbedor.ui.social.CommentMoreDialog;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.video.comment.CommentOtherActivity;
import com.zenbedor.ui.wallpaper.LiveWallpaperService;
import com.zenbedor.ui.wallpaper.utils.WallpaperUtil;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.umengkit.UmengShare;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

/**
 * onCreateView attaches this fragment as the OBSERVER_VIDEO observer and onDestroy detaches it;
 * the IVideoObserver callbacks below only arrive between those two calls.
 */
public class AnimPageFragment extends BaseSwipeFragment
		implements IVideoObserver, AnimMoreDialog.MoreDelegate {

	private RecyclerView mRecyclerView;
	private AnimPageAdapter mAdapter;
	/**
	 * The video on the currently selected page. setIntent, requestAnimDetail and findSnapView
	 * replace it, and most click handlers dereference it without a null check, so it must be set
	 * before the user can tap anything.
	 */
	VideoItem animitem;
	/**
	 * A non-empty replyID makes postcomment prefix the text with "@" plus replyName. Both are set
	 * by replycomment and cleared by clearreply or after a successful post.
	 */
	String replyID = "";
	String replyName = "";

	public static final String Tag = "AnimPageFragment";

	public static final AnimPageFragment newInstance(Bundle para) {
		AnimPageFragment f = new AnimPageFragment();
		f.setArguments(para);
		return f;
	}

	/**
	 * A Bundle is attached only when anim is non-null. With a null anim the fragment has no
	 * arguments, so onCreateView skips setIntent and no source or item is set.
	 */
	public static final AnimPageFragment newInstance(VideoItem anim,
			String source) {

		AnimPageFragment f = new AnimPageFragment();

		if (anim != null) {
			Bundle bundle = new Bundle(1);
			bundle.putSerializable("anim", anim);
			bundle.putSerializable("source", source);
			f.setArguments(bundle);
		}
		return f;
	}

	/**
	 * Adapter and like tracking are released before super.onDestroy. Stopping the timer prevents
	 * later ticks from touching dead views. Nulling the comment dispatcher makes a late comment
	 * response return early in commentdel.
	 */
	@Override
	public void onDestroy() {
		mAdapter.clearAll();
		AnimLikeMgr.getInst().closeanim(animitem);
		super.onDestroy();
		if (timer != null)
			timer.stop();
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_VIDEO,
				this);
		m_commentdispatcher = null;
		System.gc();
	}

	/**
	 * bloadMoreComment allows only one older-page request at a time. It is set in onScroll and
	 * cleared by every comment response.
	 */
	boolean bloadMoreComment = false;
	boolean bneedMoreComment = false;
	/**
	 * binitscroll becomes true only after a user touch-scroll. This keeps the programmatic scroll
	 * to the bottom from triggering another page load at the top.
	 */
	boolean binitscroll = false;
	int commentpagesize = 0;
	AnimListItem animListItem;
	/**
	 * 0 means no decision yet, 1 means the swipe-up tip should be shown once, and -1 means it is
	 * finished. findSnapView and IVideoObserver_PlayComplete both set it to -1.
	 */
	int nshowmoretip = 0;

	/**
	 * Handles each page of comments for the current video. The first page sets the page total,
	 * writes the count into the title, inserts the items with addItemTop and scrolls to the last
	 * row. Later pages go through addItemLast, after which the selection is moved to keep the
	 * reader's place.
	 */
	GaoINet.Delegate commentdel = new GaoINet.Delegate() {

		@Override
		public void onGaoNetResponseComplete(String content) {
			// The loading header is hidden for every response, including empty or stale ones,
			// before any early return.
			bloadMoreComment = false;
			commentheadview.setVisibility(View.GONE);
			// The dispatcher is nulled when the page changes or the fragment is destroyed, so a
			// response for an earlier video is dropped here.
			if (m_commentdispatcher == null || TextUtils.isEmpty(content)) {
				return;
			}

			TextView tv = (TextView) commentpanel
					.findViewById(R.id.commenttitle);

			CommentResponse response = RequestUtils.parseCommentJson(content);

			// An empty page resets the title without a count and leaves bneedMoreComment
			// unchanged.
			if (response.commentList.isEmpty()) {
				tv.setText(" 评论");
				return;
			}

			// This is the row count before the new items are added, and it is used for
			// setSelection below. For example, with 21 rows before and 41 after, the selection
			// goes to 41 - 21 = 20, the number of rows added.
			commentpagesize = commentlist.getCount();
			if (m_commentdispatcher.curIsFirstPage()) {
				m_commentdispatcher.setTotalPage(response.iTotalPage);
				if (response.iTotalNum != 0) {
					tv.setText(" 评论" + "(" + response.iTotalNum + "条)");
					commentAdapter.setTotalNum(response.iTotalNum);
				} else {
					tv.setText(" 评论");
				}
				commentAdapter.addItemTop(response.commentList);
			} else {
				commentAdapter.addItemLast(response.commentList);
			}

			// Refreshed after each page so the onScroll listener knows whether another page can
			// still be requested.
			bneedMoreComment = m_commentdispatcher.hasMorePage();
			commentAdapter.notifyDataSetChanged();
			if (m_commentdispatcher.curIsFirstPage()) {
				// Cleared before the smooth scroll so that reaching row 0 during this automatic
				// scroll does not request the next page.
				binitscroll = false;
				commentlist.smoothScrollToPosition(commentlist.getCount() - 1);
			} else {
				commentlist.setSelection(commentlist.getCount() - commentpagesize);
			}

		}
	};

	/**
	 * A logged-out user gets the login screen, and the reply fields stay unchanged. Otherwise the
	 * comment bar is focused with a reply hint and the keyboard is opened so the next send goes
	 * out as a reply.
	 */
	void replycomment(CommentInfo info) {
		if (!ModMgr.getUserMgr().isLogin()) {
			ModMgr.getUserMgr().Login(getActivity());
			return;
		}
		replyID = info.rid;
		replyName = info.username;
		final EditText commentbar = (EditText) rootview
				.findViewById(R.id.commentbar);
		commentbar.setFocusable(true);
		commentbar.setFocusableInTouchMode(true);
		commentbar.requestFocus();
		commentbar.setHint("回复" + info.username + ":");
		UIUtils.showKeyboard(commentbar);

	}

	CommentListAdapter commentAdapter;
	View commentheadview;

	View rootview;
	SeekBar mSeekBar;
	ProgressBar progressBar;
	View progresspanel, fullreturnbtn;
	KwTimer timer;
	View commentpanel;

	private RequestDispatcher m_commentdispatcher;
	VideoItem othercommentvideo;
	ListView commentlist;


	/**
	 * The holder of the page last snapped to or tapped. showProgress and showheadview read its
	 * socialPanel and rootview, so showProgress needs it to be non-null outside fullscreen.
	 */
	AnimPageAdapter.ViewHolder curholder;

	HotCommentController curController;

	RequestDispatcher m_moredispatcher;
	RequestorFactory.RequestPara reqpara;
	/**
	 * Receives pages from m_moredispatcher (the reqpara mode of requestMoreAnim). Videos the
	 * adapter already holds are skipped, and only the newly appended range is announced. For
	 * example, with 5 items and 4 returned, one of them a duplicate, 3 are added and
	 * notifyItemRangeChanged(5, 3) is sent.
	 */
	GaoINet.Delegate moredel = new GaoINet.Delegate() {

		@Override
		public void onGaoNetResponseComplete(String content) {

			VideoResponse response = RequestUtils.parseAnimJson(content);

			// An empty page leaves the total page count as it was, so hasMorePage answers as
			// before.
			if (response.videoList.isEmpty()) {
				return;
			}

			m_moredispatcher.setTotalPage(response.iTotalPage);
			int itemoldcount = mAdapter.getItemCount();
			ArrayList<VideoItem> tmplist = new ArrayList<VideoItem>();

			for (VideoItem item : response.videoList) {
				if (!mAdapter.isExistAnim(item)) {
					tmplist.add(item);
				}
			}

			mAdapter.addItemLast(tmplist);
			int itemcount = mAdapter.getItemCount();
			mAdapter.notifyItemRangeChanged(itemoldcount, itemcount
					- itemoldcount);
		}
	};
	PagerSnapHelper snapHelper = new PagerSnapHelper() {
		@Override
		public int findTargetSnapPosition(RecyclerView.LayoutManager manager, int velocityX, int velocityY) {
			final int result = super.findTargetSnapPosition(manager, velocityX, velocityY);
			// The snap target is recorded here; findSnapView sets curpos again from the view it
			// snaps to, also after a slow drag that never calls this. It can be
			// RecyclerView.NO_POSITION when no target is found.
			curpos = result;
			return result;
		}

		@Override
		public View findSnapView(RecyclerView.LayoutManager manager) {
			View view = super.findSnapView(manager);
			if (view == null || view.getTag() == null) {
				return view;
			}

			final AnimPageAdapter.ViewHolder holder = (AnimPageAdapter.ViewHolder) view.getTag();
			// The hot-comment manager follows the snapped page before the ad branch, so it also
			// switches on ad pages.
			AnimHotCommentMgr.getInstance().setCurController(holder.controller, holder.animitem);
			// The progress panel is hidden before curholder changes, because showProgress toggles
			// curholder's socialPanel.
			showProgress(false);
			curholder = holder;
			curpos = manager.getPosition(view);
			// Feed-ad pages stop the current video and become animitem, but they return before
			// playback, the comment reset and requestMoreAnim. After 2000 ms the ad button
			// background changes, but only if the ad is still the current item.
			if (holder.animitem.feedad != null) {
				AnimLikeMgr.getInst().closeanim(animitem);
				VideoControl.getInstance().stop();
				animitem = holder.animitem;

				MessageManager.getInstance().asyncRun(2000,
						new MessageManager.Runner() {

							@Override
							public void call() {
								if (animitem == holder.animitem) {
									TextView btn = (TextView) holder.adview.findViewById(R.id.adbtn);
									btn.setBackgroundResource(R.drawable.adbtnbksel);
								}
							}
						});

				return view;
			}

			// The new holder is given to VideoControl before playback starts. Clearing the
			// dispatcher and comment items makes the next showCommentView create a dispatcher for
			// this video's id.
			VideoControl.getInstance().setVideo(holder, source);
			AnimLikeMgr.getInst().closeanim(animitem);
			animitem = holder.animitem;
			m_commentdispatcher = null;
			commentAdapter.clearItem();
			VideoControl.getInstance().startplay();
			mAdapter.selectPage(curpos);

			// Reaching another page means the user has already swiped, so the tip flag is stored
			// as shown and the play-complete toast is turned off.
			if (nshowmoretip == 1) {
				ConfMgr.setBoolValue("appconfig", "showmoretip", true, false);
			}
			nshowmoretip = -1;

			if (!"myanim".equals(source)) {
				UmengEventTracker.trackPlayAnim(animitem);
			}

			// Each snap checks whether the list is running out of pages.
			requestMoreAnim();
			return view;
		}
	};


	public AnimPageFragment() {

	}

	boolean brequestingmore;
	int morepara;

	/**
	 * Appends videos when fewer than 3 pages remain after curpos; for example, 10 items with
	 * curpos 8 gives 2 and triggers a request, while curpos 7 gives 3 and does not. This happens
	 * only in list mode (bUseAnimArr). With bRandAnim false, paging goes through a dispatcher
	 * built from reqpara, and nothing happens without reqpara. Otherwise a background HTTP fetch
	 * is keyed by morepara.
	 */
	void requestMoreAnim() {
		if (!bUseAnimArr) {
			return;
		}
		if (brequestingmore) {
			return;
		}
		if (!bRandAnim) {
			int n = mAdapter.getItemCount() - curpos;
			if (n < 3) {
				if (reqpara != null) {
					// The first call creates the dispatcher, starts it at reqpara.npage and
					// requests the following page. Later calls request only while hasMorePage is
					// true.
					if (m_moredispatcher == null) {
						m_moredispatcher = RequestorFactory.createRequest(reqpara.ntype, reqpara.strPara, moredel);
						m_moredispatcher.setCurpage(reqpara.npage);
						m_moredispatcher.requestNextPage();
					} else if (m_moredispatcher.hasMorePage()) {
						m_moredispatcher.requestNextPage();
					}
				}
			}
			return;
		}
		int n = mAdapter.getItemCount() - curpos;
		if (n < 3) {
			// brequestingmore guards only this fetch mode; the dispatcher mode above never sets
			// it.
			brequestingmore = true;
			// The value about to be used is stored before the fetch. morepara itself advances only
			// after a non-empty response.
			ConfMgr.setIntValue("appconfig", "animmorepara", morepara, false);

			MessageManager.Runner task = new MessageManager.Runner() {
				@Override
				public void call() {
					StringBuilder sb = new StringBuilder();
					sb.append("http://content.example/app/").append("getlist.php?")
							.append("act=").append("getmoreanim");
					sb.append("&para=").append(morepara);
					if (animitem != null) {
						sb.append("&").append(animitem.id);
					}
					sb.append("&").append(UrlManagerUtils.getUrlSuffix());

					// Blocking network call on the NET pool thread. The parsing and adapter
					// changes are handed to MessageManager.syncRun rather than done on this
					// thread.
					final String content = HttpSession.getString(sb.toString());
					MessageManager.getInstance().syncRun(
							new MessageManager.Runner() {

								@Override
								public void call() {
									// Cleared before the empty check, so a failed fetch does not
									// block the next request.
									brequestingmore = false;
									if (TextUtils.isEmpty(content)) {
										return;
									}

									morepara++;
									VideoResponse response = RequestUtils
											.parseAnimJson(content);
									if (response.videoList.isEmpty()) {
										return;
									}

									int itemoldcount = mAdapter.getItemCount();
									ArrayList<VideoItem> tmplist = new ArrayList<VideoItem>();

									for (VideoItem item : response.videoList) {
										if (!mAdapter.isExistAnim(item)) {
											tmplist.add(item);
										}
									}

									mAdapter.addItemLast(tmplist);

									int itemcount = mAdapter.getItemCount();
									mAdapter.notifyItemRangeChanged(
											itemoldcount, itemcount
													- itemoldcount);
								}
							});
				}
			};
			KwThreadPool.runThread(JobType.NET, task);
		}
	}

	/**
	 * Time of a pending first tap on the double-tap panel. 0 means no tap is pending.
	 */
	private long mLastClickTime = 0;

	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// In fullscreen, a tap toggles the progress panel at once. Otherwise a first tap
			// records its time and schedules a check 500 ms later. A second tap inside that window
			// likes the video and zeroes the time, so the pending check does nothing. With no
			// second tap, the check toggles the progress panel.
			if (v.getId() == R.id.doublepanel) {

				if (mbfullscreen) {
					showProgress(!bshowprogress);
					return;
				}

				final AnimPageAdapter.ViewHolder holder = (AnimPageAdapter.ViewHolder) v
						.getTag();

				if (System.currentTimeMillis() - mLastClickTime < 500) {
					// A double tap only ever likes, whereas likebtn below toggles between like and
					// unlike.
					likeAnim(animitem, true, holder);
					mLastClickTime = 0;
				} else {
					mLastClickTime = System.currentTimeMillis();
				}

				// Set before the delayed toggle, which uses curholder's socialPanel through
				// showProgress.
				curholder = holder;
				MessageManager.getInstance().asyncRun(500, new Runner() {

					@Override
					public void call() {
						if (mLastClickTime != 0) {
							mLastClickTime = 0;
							showProgress(!bshowprogress);
						}
					}
				});

				return;
			}

			if (v.getId() == R.id.playbtn) {
				pauseorplayVideo();
				return;
			}

			if (v.getId() == R.id.player_view) {
				showProgress(false);
				return;
			}

			if (v.getId() == R.id.likebtn) {

				// Ad pages have no like, comment, author, more or download actions, so these
				// branches return on feedad.
				if (animitem.feedad != null)
					return;

				boolean bliked = AnimLikeMgr.getInst().isAnimLiked(animitem);
				AnimPageAdapter.ViewHolder holder = (AnimPageAdapter.ViewHolder) v
						.getTag();
				likeAnim(animitem, !bliked, holder);
				return;
			}

			if (v.getId() == R.id.returnbtn) {
				close();
				return;
			}

			if (v.getId() == R.id.sendbtn) {
				EditText commentbar = (EditText) rootview
						.findViewById(R.id.commentbar);
				String comment = commentbar.getText().toString();
				postcomment(comment);
				return;
			}

			if (v.getId() == R.id.otherbtn) {
				if (!ModMgr.getUserMgr().isLogin()) {
					ModMgr.getUserMgr().Login(getActivity());
					return;
				}

				// Request code 2 is matched in onActivityResult, which attaches the chosen video
				// to the next comment.
				Intent intent = new Intent(getActivity(),
						CommentOtherActivity.class);
				startActivityForResult(intent, 2);
			} else if (v.getId() == R.id.delotherview) {
				rootview.findViewById(R.id.otherpanel).setVisibility(View.INVISIBLE);
				// With this cleared, postcomment no longer sends an attached video.
				othercommentvideo = null;
			} else if (v.getId() == R.id.commentshowbtn || v.getId() == R.id.floatpanel) {
				if (animitem.feedad != null) {
					return;
				}
				showCommentView(true);
			} else if (v.getId() == R.id.commentreturnbtn) {
				showCommentView(false);
			} else if (v.getId() == R.id.userlayer) {
				// 作者页面
				if (animitem.feedad != null) {
					return;
				}
				// Items with uid 0 open no author page.
				if (animitem.uid == 0)
					return;
				UserItem item = new UserItem();
				item.id = animitem.uid;
				item.upic = animitem.upic;
				item.name = animitem.uname;
				SocialMgr.getInstance().showUserActivity(item, 1);
			} else if (v.getId() == R.id.sharebtn) {
				UmengShare.getInstance().shareAnim(animitem, getActivity());
				UmengEventTracker.trackAnimShare(animitem);
			} else if (v.getId() == R.id.morebtn) {
				if (animitem.feedad != null) {
					return;
				}

				AnimMoreDialog dialog = new AnimMoreDialog(getActivity());
				dialog.setAnim(animitem, AnimPageFragment.this);
				dialog.show();

			}else if (v.getId() == R.id.downbtn) {
				if (animitem.feedad != null) {
					return;
				}
				downloadVideo(animitem);

			}else if (v.getId() == R.id.adbtn) {
				AnimPageAdapter.ViewHolder holder = (AnimPageAdapter.ViewHolder) v.getTag();
				if (holder.animitem.feedad != null) {
					LocalADMgr.getInstance().doADClick(holder.animitem, holder.rootview);
				}

			} else if (v.getId() == R.id.hotcommentbtn) {
				TextView btn = (TextView) rootview
						.findViewById(R.id.hotcommentbtn);
				if (AnimHotCommentMgr.getInstance().isShowHotComment()) {
					AnimHotCommentMgr.getInstance().showHotComment(false);
					btn.setText("打开评论字幕");
				} else {
					AnimHotCommentMgr.getInstance().showHotComment(true);
					btn.setText("关闭评论字幕");
				}

			} else if (v.getId() == R.id.tagbtnpanel) {
				setWallpaper();
			} else if (v.getId() == R.id.mutebtn) {
				boolean bmute = getMute();
				if (ConfMgr.getBoolValue("appconfig", "firstwallpapermute", true)) {
					ConfMgr.setBoolValue("appconfig", "firstwallpapermute", false, false);
					bmute = true;
				}

				v.setSelected(bmute);
				WallpaperUtil.updateWallpaperSetting(getActivity(), "wp_mute",
						bmute ? "false" : "true");

			} else if (v.getId() == R.id.fullreturnbtn) {
				setFullScreen(false);
				return;
			} else if (v.getId() == R.id.fullbtn) {
				setFullScreen(!mbfullscreen);
				return;
			}
		}
	};
	/**
	 * While true, the layout manager refuses vertical scrolling, so pages cannot change in
	 * landscape.
	 */
	boolean mbfullscreen = false;
	boolean bshowprogress;

	/**
	 * Counts timer ticks since the fullscreen controls were last shown or used. progresstimefunc
	 * hides them when it reaches 5.
	 */
	int hideprointer = 0;
	boolean bInitMute = false;

	/**
	 * The button shows the action available next: the play image while paused and the pause image
	 * while playing.
	 */
	void pauseorplayVideo() {
		if (VideoControl.getInstance().isPlaying()) {
			VideoControl.getInstance().pause();
			playbtn.setBackgroundResource(R.drawable.play);
		} else {
			VideoControl.getInstance().resume();
			playbtn.setBackgroundResource(R.drawable.pause);
		}
	}

	/**
	 * Returns at once when the state is unchanged. In fullscreen only the progress widgets swap,
	 * and showing them restarts the auto-hide count. In portrait the social panel swaps with them,
	 * which needs curholder. The percentage is integer math: 30000 ms of 120000 ms gives 100 *
	 * 30000 / 120000 = 25. The product stays within int only for positions up to 21474836 ms.
	 */
	void showProgress(boolean bshow) {

		if (bshowprogress == bshow)
			return;

		bshowprogress = bshow;
		if (mbfullscreen) {

			if (bshow) {
				progressBar.setVisibility(View.INVISIBLE);
				progresspanel.setVisibility(View.VISIBLE);
				int nduration = VideoControl.getInstance().getDuration();
				if (nduration != 0) {
					int nbuf = VideoControl.getInstance().getCurrentPosition();
					int np = 100 * nbuf / nduration;
					progressBar.setProgress(np);
					// bshowprogress was just set to bshow, which is true in this branch, so the
					// seek bar and time text are refreshed with the bar.
					if (bshowprogress) {
						mSeekBar.setProgress(np);
						setSeekProgress();

					}
				}

				hideprogresswait();
			} else {
				progressBar.setVisibility(View.VISIBLE);
				progresspanel.setVisibility(View.INVISIBLE);
			}
			return;
		}

		if (bshow) {
			curholder.socialPanel.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			progresspanel.setVisibility(View.VISIBLE);
			int nduration = VideoControl.getInstance().getDuration();
			if (nduration != 0) {
				int nbuf = VideoControl.getInstance().getCurrentPosition();
				int np = 100 * nbuf / nduration;
				progressBar.setProgress(np);
				if (bshowprogress) {
					mSeekBar.setProgress(np);
					setSeekProgress();

				}
			}

		} else {
			progressBar.setVisibility(View.VISIBLE);
			curholder.socialPanel.setVisibility(View.VISIBLE);
			progresspanel.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Positive button of the wallpaper dialog. It records the event, then downloads the current
	 * video and applies it.
	 */
	DialogInterface.OnClickListener mLsn3 = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dlg, int whichBtn) {
			UmengEventTracker.trackWallPaper(animitem);
			setWallPaperFunc();
		}
	};

	VideoItem downAnimitem;
	/**
	 * Confirm button of the VIP download dialog. It saves downAnimitem, which downloadVideo stored
	 * before showing the dialog.
	 */
	DialogInterface.OnClickListener mLsn4 = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			//下载视频
			if(downAnimitem!=null){
				AnimLikeMgr.getInst().saveAnim(downAnimitem, getActivity());
			}


		}
	};

	/**
	 * Button shown to non-VIP users in downloadVideo. It opens the VIP info screen.
	 */
	DialogInterface.OnClickListener mLsn0 = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dlg, int whichBtn) {

			Intent intent = new Intent(getActivity(), VipInfoActivity.class);
			getActivity().startActivity(intent);
		}
	};
	DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dlg, int whichBtn) {

			LocalADMgr.getInstance().showRewardAdActivity(getActivity());
		}
	};

	/**
	 * Writes "current|total" as mm:ss pairs, using whole seconds. For example, 75500 ms of 200000
	 * ms gives 75 s and 200 s, shown as "01:15|03:20". Minutes are not capped, so 3700 s shows as
	 * "61:40".
	 */
	void setSeekProgress() {

		int nduration = VideoControl.getInstance().getDuration();
		if (nduration != 0) {
			int nbuf = VideoControl.getInstance().getCurrentPosition()
					/ (int) 1000;

			String min = String.format("%02d",
					new Object[] { Integer.valueOf(nbuf / 60) });
			String sec = String.format("%02d",
					new Object[] { Integer.valueOf(nbuf % 60) });

			nduration = nduration / (int) 1000;
			String mintotal = String.format("%02d",
					new Object[] { Integer.valueOf(nduration / 60) });
			String sectotal = String.format("%02d",
					new Object[] { Integer.valueOf(nduration % 60) });

			TextView tv = (TextView) rootview.findViewById(R.id.time);
			tv.setText(min + ":" + sec + "|" + mintotal + ":" + sectotal);
		}
	}

	/**
	 * Returns when the state is unchanged, so close() can call this freely. Entering fullscreen
	 * locks landscape, hides the page header and starts the auto-hide count. Leaving it restores
	 * portrait and calls showProgress(true) with mbfullscreen already false, which takes the
	 * portrait branch and needs curholder.
	 */
	void setFullScreen(boolean bfull) {

		if (bfull == mbfullscreen)
			return;

		mbfullscreen = bfull;
		Activity activity = getActivity();
		Button fullbtn = (Button) rootview.findViewById(R.id.fullbtn);

		if (bfull) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			showheadview(false);
			fullreturnbtn.setVisibility(View.VISIBLE);
			fullbtn.setBackgroundResource(R.drawable.minscreen);
			hideprogresswait();

		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			showheadview(true);
			fullreturnbtn.setVisibility(View.INVISIBLE);
			fullbtn.setBackgroundResource(R.drawable.fullscreen);
			showProgress(true);
		}
	}

	/**
	 * Before the first page has been snapped or tapped there is no holder, so nothing changes.
	 */
	public void showheadview(boolean bshow) {
		if (curholder == null)
			return;
		View headpanel = curholder.rootview.findViewById(R.id.headpanel);
		if (bshow) {
			headpanel.setVisibility(View.VISIBLE);
		} else {
			headpanel.setVisibility(View.INVISIBLE);
		}
	}

	void hideprogresswait() {
		hideprointer = 0;
	}

	/**
	 * Runs on each one-second tick. While the fullscreen controls are visible, ticks one to five
	 * raise the counter from 0 to 5, and the sixth tick hides them. The counter then stays at 5,
	 * and the repeated showProgress(false) returns early, until hideprogresswait resets it.
	 */
	void progresstimefunc() {
		if (bshowprogress && mbfullscreen) {
			if (hideprointer < 5) {
				hideprointer++;
			} else if (hideprointer == 5) {
				showProgress(false);
			}
		}
	}

	/**
	 * Picks one of three modes from the arguments. A single "anim" item is used directly. An
	 * "animlist" source takes its first episode. Any other source enters list mode with "animarr",
	 * and a missing array returns with animitem unset.
	 */
	public void setIntent(Bundle intent) {
		if (intent != null) {
			Serializable vi = intent.getSerializable("anim");

			source = (String) intent.getSerializable("source");

			if (vi != null) {
				animitem = (VideoItem) vi;
			} else if ("animlist".equals(source)) {
				animListItem = (AnimListItem) intent.getSerializable("animlist");

				if (animListItem.arranims.size() > 0) {
					// The first episode becomes current whatever its stat; only the adapter list
					// in onCreateView is filtered by stat.
					animitem = animListItem.arranims.get(0);
				}

			} else {

				bUseAnimArr = true;
				Serializable animarr = intent.getSerializable("animarr");
				if (animarr == null)
					return;

				if (!TextUtils.isEmpty(source)) {
					if (source.startsWith("tag_")
							|| "mine".equals(source)
							|| "classic".equals(source)
							|| "search".equals(source)
							|| "wallpaper".equals(source)) {
						bRandAnim = false;
					}
				}
				// On this path bRandAnim ends false whatever the source. So the loop below copies
				// every item, and requestMoreAnim takes the reqpara branch.
				bRandAnim = false;

				ArrayList<VideoItem> tmparr = (ArrayList<VideoItem>) animarr;
				for (int i = 0; i < tmparr.size(); i++) {
					videoList.add(tmparr.get(i));
					if (bRandAnim) {
						if (i == 1) {
							break;
						}
					}
				}

				// Requires a non-empty array, because get(0) is called unconditionally.
				animitem = videoList.get(0);
				// The swipe tip is armed only when there is a page to swipe to and the stored flag
				// shows it has not been shown yet.
				if (videoList.size() > 1) {
					if (!ConfMgr.getBoolValue("appconfig", "showmoretip",
							false)) {
						nshowmoretip = 1;
					}
				}

				// Without a request parameter, requestMoreAnim in list mode fetches nothing, and
				// the list stays at the videos passed in.
				Serializable repara = intent.getSerializable("requestpara");

				if (repara != null) {
					reqpara = (RequestorFactory.RequestPara) repara;

				}
			}
		}
	}

	/**
	 * Shows the swipe tip once if a video finishes before the user has moved to another page.
	 */
	@Override
	public void IVideoObserver_PlayComplete() {

		if (nshowmoretip == 1) {
			BaseToast.show("上滑可以看更多精彩视频哦");
			nshowmoretip = -1;
		}

	}

	@Override
	public void IVideoObserver_PlayStart() {

	}

	@Override
	public void IVideoObserver_PlayRealStart() {

	}

	@Override
	public void IVideoObserver_PlayPause(boolean bpause) {

	}

	@Override
	public void IVideoObserver_SeekComplete() {

	}

	public static final String MESSAGE_CACHE_CATEGORY = "MESSAGE_CACHE";
	int curpage;
	boolean bUseAnimArr = false;
	boolean bRandAnim = true;
	/**
	 * Adapter position of the snapped page, set by the snap helper. requestMoreAnim subtracts it
	 * from the item count.
	 */
	int curpos;

	String source;

	/**
	 * Fetches a single video by rid, reading the cache under "messagecontentv_2_" plus rid first
	 * and going to the network only on a miss. Any content that parses is written back, including
	 * cache hits. Type -1 is kept for 24 * 3600 = 86400 s, and other types for 365 days. Only type
	 * 2 replaces animitem. initAnim runs in every case, so on failure the item passed in is shown.
	 */
	void requestAnimDetail(final int rid) {

		Runner task = new Runner() {

			@Override
			public void call() {

				final StringBuilder url = new StringBuilder();
				url.append(
						"http://content.example/app/" + "community/social.php?act=")
						.append("getonecontent");
				url.append("&rid=").append(rid);
				url.append("&type=").append(2);
				url.append("&" + UrlManagerUtils.getUrlSuffix());

				String key = "messagecontentv_" + 2
						+ "_" + rid;

				String ret = CacheMgr.getInstance().read(
						MESSAGE_CACHE_CATEGORY, key);

                if (TextUtils.isEmpty(ret)) {
                    ret = HttpSession.getString(url.toString());
                }

				final String content = ret;

				MessageManager.getInstance().syncRun(new Runner() {

					@Override
					public void call() {

						if (!TextUtils.isEmpty(content)) {
							FollowItem item = RequestUtils
									.parseOneMessageContent(content);

							if (item != null) {

								if (item.type == -1) {
									CacheMgr.getInstance().cache(
											MESSAGE_CACHE_CATEGORY, 24 * 3600,
											1, key, content);
								} else {
									CacheMgr.getInstance()
											.cache(MESSAGE_CACHE_CATEGORY,
													365 * 24 * 3600, 1, key,
													content);

									if (item.type == 2) {
										VideoItem v = (VideoItem) item;
										animitem = v;
									}

								}
							}
						}

						initAnim();
					}
				});
			}
		};
		KwThreadPool.runThread(JobType.IMMEDIATELY, task);
	}


	/**
	 * Shows exactly the current animitem as the adapter's first item. It is used for the
	 * single-item and detail-request paths.
	 */
	void initAnim() {

		Vector<VideoItem> arr = new Vector<VideoItem>();
		arr.add(animitem);
		mAdapter.addItemTop(arr);
		mAdapter.resetInit();

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Filled only by setIntent's list path. In that mode it becomes the adapter's initial content.
	 */
	ArrayList<VideoItem> videoList = new ArrayList<VideoItem>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		Bundle bundle = this.getArguments();
		if (bundle != null) {
			setIntent(bundle);
		}

		rootview = inflater.inflate(R.layout.animpage_fragment, container, false);
		mRecyclerView = (RecyclerView) rootview.findViewById(R.id.recycler);


		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
			@Override
			public boolean canScrollVertically() {
				return !mbfullscreen;
			}
		};


		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mAdapter = new AnimPageAdapter(getActivity(), source, onclick);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.setNestedScrollingEnabled(false);
		// Attached after the adapter is set, so findSnapView sees holders tagged by
		// AnimPageAdapter.
		snapHelper.attachToRecyclerView(mRecyclerView);

		progresspanel = rootview.findViewById(R.id.progresspanel);

		rootview.findViewById(R.id.delotherview).setOnClickListener(onclick);
		rootview.findViewById(R.id.commentreturnbtn).setOnClickListener(onclick);
		rootview.findViewById(R.id.sendbtn).setOnClickListener(onclick);
		View childview = rootview.findViewById(R.id.otherbtn);
		childview.setOnClickListener(onclick);
		// The button is wired to onclick but starts hidden.
		childview.setVisibility(View.GONE);

		fullreturnbtn = rootview.findViewById(R.id.fullreturnbtn);
		fullreturnbtn.setOnClickListener(onclick);
		// 全屏
		childview = rootview.findViewById(R.id.fullbtn);
		childview.setOnClickListener(onclick);

		TextView btn = (TextView) rootview.findViewById(R.id.hotcommentbtn);
		btn.setOnClickListener(onclick);
		if (AnimHotCommentMgr.getInstance().isShowHotComment()) {
			btn.setText("关闭视频评论");
		} else {
			btn.setText("打开视频评论");
		}

		commentAdapter = new CommentListAdapter(getActivity(), comDialogdelegate);

		commentpanel = rootview.findViewById(R.id.comment_panel);
		commentlist = (ListView) rootview.findViewById(R.id.comment_list);

		LayoutInflater inflater2 = LayoutInflater.from(getActivity());
		View headview = inflater2.inflate(R.layout.commenthead, null);
		commentheadview = headview.findViewById(R.id.container);
		// Android's ListView needs header views added before setAdapter on older versions, so this
		// order must be kept.
		commentlist.addHeaderView(headview);

		commentlist.setAdapter(commentAdapter);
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
				// Loads older comments only when the top row is visible, no load is running, a
				// dispatcher exists, more pages remain and the user has touch-scrolled.
				// binitscroll is cleared so each gesture requests at most one page.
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

		// Persisted fetch counter for the random mode. It starts at 1 and goes back to 1 once it
		// passes 200000.
		morepara = ConfMgr.getIntValue("appconfig", "animmorepara", 1);
		if (morepara > 200000) {
			morepara = 1;
		}

		final EditText commentbar = (EditText) rootview.findViewById(R.id.commentbar);

		commentbar.setOnEditorActionListener(editorActionListener);

		commentbar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// When a logged-out user lifts a finger on the comment bar, the login screen opens
				// and the event is consumed, so the bar does not handle that release.
				if (event.getAction() == MotionEvent.ACTION_UP) {

					if (!ModMgr.getUserMgr().isLogin()) {
						ModMgr.getUserMgr().Login(getActivity());
						return true;
					}

				}
				return false;
			}
		});



		playbtn = (Button) rootview.findViewById(R.id.playbtn);
		playbtn.setOnClickListener(onclick);
		// 拖动
		mSeekBar = (SeekBar) rootview.findViewById(R.id.playseek);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags update the preview text, and the actual seek waits for release.
				// For example, progress 40 of 150000 ms gives 40 * 150000 / 100 / 1000 = 60 s,
				// shown as "01:00|02:30". Resetting hideprointer keeps the fullscreen controls up
				// while dragging.
				if (fromUser) {
					hideprointer = 0;
					int nduration = VideoControl.getInstance().getDuration();

					if (nduration != 0) {
						int nseek = progress * nduration / 100 / 1000;

						nduration = nduration / (int) 1000;

						String startmin = String.format("%02d",
								new Object[] { Integer.valueOf(nseek / 60) });
						String startsec = String.format("%02d",
								new Object[] { Integer.valueOf(nseek % 60) });

						String endmin = String
								.format("%02d",
										new Object[] { Integer
												.valueOf(nduration / 60) });
						String endsec = String
								.format("%02d",
										new Object[] { Integer
												.valueOf(nduration % 60) });

						TextView tv = (TextView) rootview
								.findViewById(R.id.time);
						tv.setText(startmin + ":" + startsec + "|" + endmin
								+ ":" + endsec);
					}
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (seekBar != null) {
					int nduration = VideoControl.getInstance().getDuration();
					// Converts the percentage to a position in milliseconds: 40 of 150000 ms seeks
					// to 60000 ms.
					nduration = seekBar.getProgress() * nduration / 100;
					VideoControl.getInstance().seek(nduration);
				}
			}

		});

		progressBar = (ProgressBar) rootview.findViewById(R.id.progress);

		// Each tick advances hot comments only while the progress panel is hidden, runs the
		// auto-hide count and refreshes the progress percentage. A zero duration shows 0.
		timer = new KwTimer(new KwTimer.Listener() {

			@Override
			public void onTimer(KwTimer timer) {
				if (!bshowprogress) {
					AnimHotCommentMgr.getInstance().updateTime();
				}
				progresstimefunc();
				if (progressBar != null) {
					int nduration = VideoControl.getInstance().getDuration();
					if (nduration != 0) {
						int nbuf = VideoControl.getInstance().getCurrentPosition();

						int np = 100 * nbuf / nduration;

						progressBar.setProgress(np);

						if (bshowprogress) {
							mSeekBar.setProgress(np);
							setSeekProgress();
						}

					} else {
						progressBar.setProgress(0);
					}

				}
			}

		});
		// Ticks every 1000 ms until onDestroy stops it.
		timer.start(1000);

		// In list mode the whole list is shown. With fewer than 2 items, a fetch is tried at once,
		// since no further snap may occur to trigger it.
		if (bUseAnimArr) {
			mAdapter.addItemTop(videoList);
			mAdapter.resetInit();

			if (videoList.size() < 2) {
				requestMoreAnim();
			}
			mAdapter.notifyDataSetChanged();

		} else if (animListItem != null) {
			 ArrayList<VideoItem> videoItems = new ArrayList<VideoItem>();
			if (animListItem.arranims != null) {

				for (VideoItem i : animListItem.arranims) {
					// Only episodes with stat 0 are added to the pager.
					if (i.stat == 0) {
						videoItems.add(i);
					}
				}

				mAdapter.addItemTop(videoItems);
				mAdapter.resetInit();
				mAdapter.notifyDataSetChanged();
				BaseToast.show("上滑观看下一集，点屏幕可显示全屏按钮");
				UmengEventTracker.trackPlayAnimList(animListItem);
			}
		} else {
			// The "myanim" and "other" sources fetch the full item by id before showing it, so
			// animitem must already be set.
			if("myanim".equals(source) || "other".equals(source)){
				requestAnimDetail(animitem.id);
			}else{
				initAnim();
			}
		}


		if (!"myanim".equals(source) && animitem != null) {
			UmengEventTracker.trackPlayAnim(animitem);
		}
		MessageManager.getInstance()
				.attachMessage(MessageID.OBSERVER_VIDEO, this);
		return rootview;
	}

	void postcomment(String comment) {

		if (TextUtils.isEmpty(comment)) {
			BaseToast.show("评论内容不能为空");
			return;
		}

		if (!TextUtils.isEmpty(replyID)) {
			comment = "@" + replyName + " " + comment;
		}

		CommentLikeMgr.getInst()
				.postAnimComment(comment, replyID, animitem,
						othercommentvideo, new ResultDelegate() {

							@Override
							public void onResult(boolean bsuc) {
								if (bsuc) {
									EditText commentbar = (EditText) rootview
											.findViewById(R.id.commentbar);
									commentbar.setText("");
									commentbar.clearFocus();
									commentbar.setHint("说点什么吧");

									UIUtils.hideKeyboard(commentbar);
									replyID = "";
									replyName = "";
									othercommentvideo = null;
									rootview.findViewById(R.id.otherpanel)
											.setVisibility(View.INVISIBLE);
									// After a successful post the list is refreshed through the
									// current dispatcher, if the comment panel has been opened
									// for this video.
									if (m_commentdispatcher != null) {
										m_commentdispatcher.refresh(false);
									}
								}
							}
						});
		return;
	}

	public void clearreply() {
		replyID = "";
		replyName = "";
		EditText commentbar = (EditText) rootview.findViewById(R.id.commentbar);
		commentbar.setHint("说点什么吧");
	}

	boolean bcurShowCommentView;

	/**
	 * Returns when the state is unchanged. Opening clears reply state, creates a dispatcher for
	 * the current video if the page has none, and refreshes it every time. Closing only hides the
	 * panel and keeps the dispatcher and loaded comments for the next open on the same page.
	 */
	void showCommentView(boolean bshow) {

		if (bcurShowCommentView == bshow)
			return;

		if (bshow) {
			clearreply();
			commentpanel.setVisibility(View.VISIBLE);

			if (m_commentdispatcher == null) {
				commentAdapter.setVideo(animitem);
				m_commentdispatcher = RequestorFactory.createRequest(
						RequestorFactory.RequestType.ANIM_COMMENT, "" + animitem.id, commentdel);
			}

			m_commentdispatcher.refresh(false);

		} else {
			commentpanel.setVisibility(View.INVISIBLE);
		}

		bcurShowCommentView = bshow;

	}

	/**
	 * Both listed actions post the bar's text. The listener returns true for every action, so the
	 * editor's default handling never runs.
	 */
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			if (actionId == EditorInfo.IME_ACTION_NONE
					|| actionId == EditorInfo.IME_ACTION_SEND) {

				EditText commentbar = (EditText) rootview
						.findViewById(R.id.commentbar);
				String comment = commentbar.getText().toString();

				postcomment(comment);
			}
			return true;
		}
	};
	/**
	 * Unliking just removes the like. Liking plays the heart animation first, so it also plays for
	 * the user's own video, which is then refused with a toast before setLikeStatus runs.
	 */
	private void likeAnim(VideoItem target, boolean bliked,
						  AnimPageAdapter.ViewHolder holder) {
		final ImageView imageView = (ImageView) rootview.findViewById(R.id.heartanim);

		if (!bliked) {
			AnimLikeMgr.getInst().removelike(animitem);
		} else {
			sendFlowerAnim(imageView);
			if (target.uid == ModMgr.getUserMgr().getUserID()) {
				BaseToast.show("自己不能给自己赞哦");
				return;
			}

			AnimLikeMgr.getInst().postLike(animitem, null);

		}
		setLikeStatus(holder);
	}

	/**
	 * The displayed count adds one while the current video is liked. For example, prefer 12 shows
	 * "13" when liked and "12" when not.
	 */
	void setLikeStatus(AnimPageAdapter.ViewHolder holder) {
		ImageView status = (ImageView) holder.likebtn.findViewById(R.id.likestatus);
		TextView liketv = (TextView) holder.likebtn.findViewById(R.id.likenum);
		liketv.setText("" + animitem.prefer);
		if (AnimLikeMgr.getInst().isAnimLiked(animitem)) {
			status.setImageResource(R.drawable.fav_mark_sel);
			liketv.setText("" + (animitem.prefer + 1));

		} else {
			status.setImageResource(R.drawable.fav_markdark);
		}

	}

	/**
	 * Over 500 ms the heart doubles in size around its centre while fading out. The view is hidden
	 * again when the animation ends.
	 */
	void sendFlowerAnim(final ImageView imageView) {
		imageView.setVisibility(View.VISIBLE);
		AnimationSet set = new AnimationSet(true);
		Animation scaleAnim = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		Animation alphaAnim = new AlphaAnimation(1.0f, 0.0f);

		set.setDuration(500);
		set.addAnimation(alphaAnim);
		set.addAnimation(scaleAnim);
		set.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				imageView.setVisibility(View.INVISIBLE);

			}
		});

		imageView.startAnimation(set);
	}

	Button playbtn;

	/**
	 * Skipped during background playback. When VideoControl has no holder, playback restarts from
	 * the holder saved by Pause; otherwise the paused video resumes.
	 */
	@Override
	public void Resume() {
		if (!VideoControl.getInstance().isPlayBackgroud()) {
			if (VideoControl.getInstance().getHolder() == null) {
				if(pauseholder!=null){
					VideoControl.getInstance().setVideo(pauseholder, source);
					VideoControl.getInstance().startplay();
				}

			}else {
				VideoControl.getInstance().resume();
			}
		}

	}

	AnimPageAdapter.ViewHolder pauseholder;
	@Override
	public void Pause() {
		if (!VideoControl.getInstance().isPlayBackgroud()) {
			VideoControl.getInstance().pause();
			// The holder is saved so Resume can restart playback if VideoControl drops it while
			// paused.
			pauseholder = VideoControl.getInstance().getHolder();
		}
	}

	private boolean getMute() {
		String mutestr = WallpaperUtil.getWallpaperSetting(getActivity(),
				"wp_mute");
		return "true".equals(mutestr);
	}

	/**
	 * Builds DCIM/wallpaper/<id>.mp4 and creates the folder if it does not exist, so the same
	 * video always maps to the same file.
	 */
	public String getWallRestorePath(VideoItem video) {
		String path = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM).getAbsolutePath();
		path += File.separator + "wallpaper";
		if (!KwFileUtils.isExist(path)) {
			KwFileUtils.mkdir(path);
		}
		path += File.separator + video.id + ".mp4";
		return path;
	}

	/**
	 * Shows the loading view, then downloads the current video to its wallpaper path. On success
	 * the path is stored as "wp_data", and the system preview opens only when the wallpaper
	 * service is not running. On failure a toast is shown.
	 */
	public void setWallPaperFunc() {

		KwFileUtils.getFileNameByPath(animitem.url);
		final String url = animitem.url;

		final String path = getWallRestorePath(animitem);

		final View loading = rootview.findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);

		HttpSession mc = new HttpSession();
		mc.asyncDownload(url, path, new IHttpNotify() {

			@Override
			public void IHttpNotifyFinish(HttpSession http, HttpResult res) {
				loading.setVisibility(View.INVISIBLE);
				WallpaperUtil.updateWallpaperSetting(getActivity(), "wp_data",
						path);

				if (!WallpaperUtil.isWallpaperServiceRunning(getActivity(),
						LiveWallpaperService.class.getName())) {

					WallpaperUtil.startWallpaperPreview(getActivity(),
							getActivity().getPackageName(),
							LiveWallpaperService.class.getName());
				}

			}

			@Override
			public void IHttpNotifyFailed(HttpSession http, HttpResult res) {
				loading.setVisibility(View.INVISIBLE);
				BaseToast.show("加载失败");
			}

			@Override
			public void IHttpNotifyProgress(HttpSession http, int totalsize,
					int now, byte[] content, int len) {

			}

			@Override
			public void IHttpNotifyStart(HttpSession http, int code,
					HttpResult res) {

			}
		});

	}

	/**
	 * Without storage permission, this only requests it and returns, so the user has to tap again.
	 * When the wallpaper service is not running, the mute row is hidden and firstwallpapermute is
	 * set, so the first mute tap forces mute on. The toggle starts selected as the opposite of
	 * bmute.
	 */
	@Override
	public void setWallpaper() {

		if(!AppInfo.hasStoragePermissions(getActivity())){
			AppInfo.requestStoragePermissions(getActivity());
			return;
		}

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.wallpaperdialog, null);

		boolean bmute = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(layout)
				.setTitle("将此视频设置为动态壁纸")
				.setPositiveButton("设置", mLsn3)
				.setNegativeButton("取消", null);

		View child = layout.findViewById(R.id.mutepanel);

		TextView mutebtn = (TextView) layout.findViewById(R.id.mutebtn);
		mutebtn.setOnClickListener(onclick);

		if (!WallpaperUtil.isWallpaperServiceRunning(getActivity(),
				LiveWallpaperService.class.getName())) {
			bInitMute = true;
			child.setVisibility(View.INVISIBLE);
			ConfMgr.setBoolValue("appconfig", "firstwallpapermute", true, false);

		} else {
			bmute = ConfMgr.getBoolValue("appconfig", "firstwallpapermute",
					true) ? true : getMute();
			bInitMute = false;
		}
		mutebtn.setSelected(!bmute);

		AlertDialog dlg = (AlertDialog) builder.show();
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(true);

	}

	CommentMoreDialog.commentdelegate comDialogdelegate = new CommentMoreDialog.commentdelegate() {

		@Override
		public void replyComment(CommentInfo info) {
			replycomment(info);
		}

		@Override
		public void deleteComment(CommentInfo info) {

		}
	};

	/**
	 * Handles the video picked after otherbtn, using request code 2. The first element of
	 * "videoarr" is attached unless it has the current video's id. Its thumbnail is loaded with an
	 * ImageWorker that is created on first use.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2) {
			if (data != null) {
				Bundle bundle = data.getBundleExtra("para");
				if (bundle != null) {
					java.util.List<?> arr = (java.util.List<?>) bundle.getSerializable("videoarr");
					Serializable sb = arr == null || arr.isEmpty() ? null : (Serializable) arr.get(0);
					if (sb != null) {
						VideoItem item = (VideoItem) sb;
						if (item.id == animitem.id) {
							return;
						}
						othercommentvideo = item;
						rootview.findViewById(R.id.otherpanel).setVisibility(View.VISIBLE);
						ImageView pic = (ImageView) rootview.findViewById(R.id.picotherview);
						if (m_imgWorker == null) {
							m_imgWorker = new ImageWorker(getActivity(), 0, 0);
						}

						m_imgWorker.loadImage("", othercommentvideo.thumb, pic);

					}
				}
			}

		}
	}

	ImageWorker m_imgWorker;

	/**
	 * Back leaves fullscreen first, then closes the comment panel. Otherwise it stops playback and
	 * returns false, so default back handling continues.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mbfullscreen) {
				setFullScreen(false);
				return true;
			}
			if (bcurShowCommentView) {
				showCommentView(false);
				return true;
			}

			VideoControl.getInstance().stop();
		}

		return false;
	}

	/**
	 * Fullscreen is left first so the orientation is restored. Outside MainActivity, the video
	 * stops and the host activity finishes; inside MainActivity, the base class closes the page.
	 */
	@Override
	public void close() {
		setFullScreen(false);
		if (getActivity() != MainActivity.getInstance()) {
			VideoControl.getInstance().stop();
			getActivity().finish();
		} else {
			super.close();
		}

	}

	/**
	 * VIP status 1 gets a confirmation dialog, with the item stored in downAnimitem for mLsn4. Any
	 * other status gets a prompt that leads to the VIP screen.
	 */
	void downloadVideo(VideoItem animitem) {

		if(ModMgr.getUserMgr().vipStatus() == 1) {
			//会员
			downAnimitem = animitem;

			new AlertDialog.Builder(getActivity())
					.setMessage("确定要下载视频“"+animitem.description+"”吗？")
					.setPositiveButton("确定下载",mLsn4)
					.setNegativeButton("取消", null).show();
		}else{
			new AlertDialog.Builder(getActivity())
					.setMessage("暂时只支持会员下载哦")
					.setPositiveButton("开通会员",mLsn0)
					.setNegativeButton("取消", null).show();
		}


	}
}
