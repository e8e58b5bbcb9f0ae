/*
 * Shows hot comments over a playing video item, one at a time. setAnim requests comment pages only
 * for items with no feed ad and at least 8 comments. The response delegate appends each page to
 * vecComment and, on the first page, shows a comment. An outside caller ticks updateTime; once a
 * comment has been up needtimes ticks the view fades out, and the fade-out listener shows the next
 * comment. Display, timing and paging share vecComment, showindex, nshowtimes and bstop, and stop
 * freezes the cycle until the next setAnim.
 */
package com.zenbedor.ui.video;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.comic.CommentLikeMgr;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.CommentResponse;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.R;

import java.util.Vector;

public class HotCommentController {
	public View rootview;
	Vector<CommentInfo> vecComment = new Vector<CommentInfo>();
	boolean bstop = false;
	ImageWorker m_imgWorker;
	TextView username, contentview, likenum;
	VideoItem animitem;
	View commentlikebtn;
	ImageView liketip;
	boolean bshowcomment;
	/**
	 * Ticks the current comment has been visible; -1, set by stop, makes updateTime do nothing
	 * until a first page arrives and resets it to 0.
	 */
	int nshowtimes;
	int showindex;
	boolean bhasemore;
	/**
	 * Ticks a comment stays up before fading, recomputed for each shown comment from its length
	 * and like count.
	 */
	int needtimes = 3;
	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.commentlikebtn:
				if(animitem==null) return;
				CommentInfo info = (CommentInfo) view.getTag();
				int uid = ModMgr.getUserMgr().getUserID();
				int commentuid = StringUtils.String2Int(info.uid,0);
				// A user cannot like their own comment; the comment's uid falls back to 0 when it
				// does not parse.
				if(uid == commentuid) return;
				// Only the first like posts; the count and red styling change locally at once,
				// without waiting for the server.
				if (!CommentLikeMgr.getInst().isAnimCommentLiked(info.rid)) {
					CommentLikeMgr.getInst().postAnimCommentLike(info, animitem.id);
					info.favnum++;
					liketip.setImageResource(R.drawable.like_select1);
					likenum.setTextColor(0xFFB70000);
					likenum.setText("" + info.favnum);
				}
				break;
			case R.id.contentview:

				break;
			}
		}
	};

	public HotCommentController(View view, ImageWorker imgWorker) {
		rootview = view;

		m_imgWorker = imgWorker;
		contentview = (TextView) rootview.findViewById(R.id.contentview);
		likenum = (TextView) rootview.findViewById(R.id.commentlikenum);
		liketip = (ImageView) rootview.findViewById(R.id.commentliketip);
		commentlikebtn = rootview.findViewById(R.id.commentlikebtn);
		commentlikebtn.setOnClickListener(onclick);
	}

	public void stop() {
		bstop = true;
		nshowtimes = -1;
		if (rootview != null)
			rootview.setVisibility(View.INVISIBLE);
	}

	public void clear() {
		vecComment.clear();
	}

	public void updateTime() {
		// With needtimes 3 the count goes 0, 1, 2, 3; on the tick that finds 3 the comment fades,
		// the count resets to 0 and then becomes 1.
		if (nshowtimes >= 0) {
			if (nshowtimes >= needtimes) {
				if (this.bstop)
					return;
				hideComment();
				nshowtimes = 0;
			}
			nshowtimes++;
		}
	}

	public void setAnim(VideoItem item) {
		bstop = false;
		showindex = 0;
		bhasemore = false;
		vecComment.clear();
		animitem = item;
		m_commentdispatcher = null;
		rootview.setClickable(true);
		rootview.setVisibility(View.INVISIBLE);
		// Other items leave the dispatcher null, so the view stays invisible and no comments load.
		if (animitem.feedad == null&&animitem.commentnum>=8) {
			m_commentdispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.ANIM_COMMENT, "hot_"+animitem.id, commentdel);
			m_commentdispatcher.refresh(true);
		}

	}

	void showNextComment() {
		if (bstop)
			return;
		if (vecComment.size() >0){

			// Fetches the next page ahead when three comments remain, e.g. 20 loaded and showindex
			// 17.
			if (showindex + 3 == vecComment.size()) {
				if (bhasemore)
					m_commentdispatcher.requestNextPage();
			}
			// Past the end, it waits while more pages are pending; lists of 20 or fewer then stop,
			// and longer lists wrap to the first comment.
			if (showindex >= vecComment.size()) {
				if (bhasemore) {
					return;
				}
				if (vecComment.size() <= 20) {
					return;
				} else {
					showindex = 0;
				}
			}
			CommentInfo info = vecComment.get(showindex);
			
			String buffer = info.content;
			contentview.setText("" + buffer);
			likenum.setText("" + info.favnum);
			if(CommentLikeMgr.getInst().isAnimCommentLiked(info.rid)) {
				liketip.setImageResource(R.drawable.like_select1);
                likenum.setTextColor(0xFFB70000);	
			} else {
				liketip.setImageResource(R.drawable.like1); 
                likenum.setTextColor(0xFFEEEEEE); 
			}
			commentlikebtn.setTag(info);
			fadeIn(rootview, 0f, 1f, 300);
		
			// More than 50 chars gives 6 ticks, 41–50 gives 5, 21–40 gives 4, under 6 gives 1,
			// otherwise 3; over 10 likes adds 3, so a 60-char comment with 12 likes stays 9 ticks.
			// Empty content keeps the previous value.
			if(!TextUtils.isEmpty(info.content)){
				int size = info.content.length();
				if(size>50){
					needtimes = 6;
				} else if(size>40){
					needtimes = 5;
				} else if(size>20){
					needtimes = 4;
				} else if(size<6){
					needtimes = 1;
				} else {
					needtimes = 3;
				}
				if(info.favnum > 10){
					needtimes +=3;
				}
			}
			showindex++;
		}
	}

	void hideComment() {
		fadeOut(rootview);
	};

	Animation.AnimationListener hideaniml = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			showNextComment();
		}
	};

	public void fadeIn(View v, float from, float to, long time) {
		if(v.getVisibility()==View.VISIBLE){
			return;
		}
		v.setVisibility(View.VISIBLE);
		Animation anim = new AlphaAnimation(from, to);
		anim.setDuration(time);
		v.startAnimation(anim);
	}

	public void fadeOut(View v) {
		if(v.getVisibility()!=View.VISIBLE){
			return;
		}
		// The view turns GONE at once; when the fade ends the listener shows the next comment,
		// whose fadeIn runs because the view is no longer visible.
		v.setEnabled(false);
		Animation anim = new AlphaAnimation(1f, 0f);
		anim.setDuration(300);
		v.startAnimation(anim);
		anim.setAnimationListener(hideaniml);
		v.setVisibility(View.GONE);
	}
//动漫评论
	private RequestDispatcher m_commentdispatcher;
	
	GaoINet.Delegate commentdel = new GaoINet.Delegate() {
		@Override
		public void onGaoNetResponseComplete(String content) {
			if (bstop)
				return;

			// setAnim clears the dispatcher before making a new one; responses that arrive while
			// it is null are dropped.
			if (m_commentdispatcher == null) {
				return;
			}

			if (!TextUtils.isEmpty(content)) {
				CommentResponse response = RequestUtils.parseCommentJson(content);
				if (response.commentList.isEmpty()) {
					return;
				}
				vecComment.addAll(response.commentList);
				m_commentdispatcher.setTotalPage(response.iTotalPage);
				bhasemore = m_commentdispatcher.hasMorePage();
				// Only the first page starts the display and resets the tick count; later pages
				// just extend the list.
				if (m_commentdispatcher.curIsFirstPage()) {
					showNextComment();
					nshowtimes = 0;
				}
			}
		}
	};
}
