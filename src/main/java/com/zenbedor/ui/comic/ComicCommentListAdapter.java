/*
 * An ArrayAdapter over a list it owns: addItemTop and addItemLast change that list directly and
 * the caller then refreshes. getView binds each row and stores the row's CommentInfo as the tag of
 * its avatar and reply views. One shared click listener reads that tag to open the commenter's
 * page or pass the comment to the CommentDelegate.
 */
package com.zenbedor.ui.comic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of a comic, as the second section of ComicInfoFragment's list (after the chapters),
 * in the order the pages arrive so that a later page goes below. The avatar opens the user's page;
 * the reply button hands the comment to the delegate.
 */
public class ComicCommentListAdapter extends ArrayAdapter<CommentInfo> {

	/**
	 * Receives the comment's rid and the commenter's name when a row's reply view is clicked.
	 */
	public interface CommentDelegate {
		void replyComment(String cmtID, String name);
	}

	ImageWorker m_imgWorker;
	CommentDelegate delegate;
	/** The adapter's own list (ArrayAdapter reads its rows from it). */
	private final List<CommentInfo> m_listInfo;

	/**
	 * One listener serves every row; the row is identified by the clicked view's tag, not by its
	 * position.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CommentInfo info = (CommentInfo) v.getTag();
			if (v.getId() == R.id.userpic) {
				UserItem user = new UserItem();
				// A uid that is not a number becomes user id 0.
				user.id = StringUtils.String2Int(info.uid, 0);
				user.upic = info.userface;
				user.name = info.username;
				SocialMgr.getInstance().showUserActivity(user);
			} else if (v.getId() == R.id.replyview) {
				delegate.replyComment(info.rid, info.username);
			}
		}
	};

	/**
	 * Adds itself to root under the header "最新评论"; ComicInfoFragment retitles both sections
	 * when the first page of comments arrives.
	 */
	public ComicCommentListAdapter(Context context, SeparatedListAdapter root, CommentDelegate cd) {
		// A fresh empty list is made here, so the adapter starts without comments.
		this(context, new ArrayList<CommentInfo>(), root, cd);
	}

	private ComicCommentListAdapter(Context context, List<CommentInfo> list, SeparatedListAdapter root,
			CommentDelegate cd) {
		// The same list goes to super and into m_listInfo, so adding to m_listInfo changes what
		// getItem returns.
		super(context, 0, list);
		m_listInfo = list;
		delegate = cd;
		// One image worker is shared by all avatars and shows imageloading until each picture
		// arrives.
		m_imgWorker = new ImageWorker(context, 100, 100);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
		root.addSection("最新评论", this);
	}

	/** Replaces the comments with a first page; the caller refreshes the list. */
	public void addItemTop(List<CommentInfo> list) {
		// Clearing first keeps a reloaded first page from stacking on the old comments.
		m_listInfo.clear();
		m_listInfo.addAll(list);
	}

	/** Appends a later page; the caller refreshes the list. */
	public void addItemLast(List<CommentInfo> list) {
		m_listInfo.addAll(list);
	}

	/** The live list, whose size the caller compares with the total. */
	public List<CommentInfo> getList() {
		// Returns the list itself, not a copy, so a change made through the adapter shows here.
		return m_listInfo;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Listeners are set once, when a row is inflated; recycled rows keep them.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comiccomment_list_item, null);
			convertView.findViewById(R.id.userpic).setOnClickListener(clickListener);
			convertView.findViewById(R.id.replyview).setOnClickListener(clickListener);
		}
		CommentInfo item = getItem(position);
		ImageView userpic = (ImageView) convertView.findViewById(R.id.userpic);
		// Tags are set again on every bind because a recycled row may now show a different
		// comment.
		userpic.setTag(item);
		m_imgWorker.loadImage("", item.userface, userpic);
		convertView.findViewById(R.id.replyview).setTag(item);
		((TextView) convertView.findViewById(R.id.username)).setText(item.username);
		((TextView) convertView.findViewById(R.id.pubtime)).setText(item.commenttime);
		((TextView) convertView.findViewById(R.id.contentview)).setText(item.content);
		return convertView;
	}
}
