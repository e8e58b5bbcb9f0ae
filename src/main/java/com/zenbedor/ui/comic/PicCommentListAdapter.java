/*
 * Adapter for one picture's comments, kept in a linked list that callers replace through
 * addItemTop, extend through addItemLast and read back through getList. Each row shows the user,
 * the content, the like state and a floor number. Taps go to the user page, to the outside reply
 * delegate, or to a like request that also updates the count locally. A long press opens a comment
 * dialog whose delete button depends on who is logged in, and a delete removes the row only when
 * CommentLikeMgr reports success.
 */
package com.zenbedor.ui.comic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.social.CommentMoreDialog;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Comment list for one picture, shown newest last, with a single placeholder row when empty.
 */
public class PicCommentListAdapter extends BaseAdapter
{

	ImageWorker m_imgWorker;

	private LinkedList<CommentInfo> m_listInfo;

	Context mContext;
	CommentMoreDialog.commentdelegate delegate;

	View.OnLongClickListener longClickListener = new View.OnLongClickListener()
	{

		@Override
		public boolean onLongClick(View v)
		{
			CommentInfo commentinfo = (CommentInfo) v.getTag();
			showCommentMoreDialog(commentinfo);
			// Returning false leaves the long press unconsumed.
			return false;
		}
	};

	/**
	 * True while a delete request is pending, so a second delete only shows a toast; the result
	 * callback clears it.
	 */
	boolean bdeleting;
	View.OnClickListener clickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{

			if (v.getId() == R.id.userpic)
			{
				CommentInfo commentinfo = (CommentInfo) v.getTag();
				UserItem ui = new UserItem();
				// A uid that does not parse becomes 0, the default passed to String2Int.
				ui.id = StringUtils.String2Int(commentinfo.uid, 0);
				ui.upic = commentinfo.userface;
				ui.name = commentinfo.username;
				SocialMgr.getInstance().showUserActivity(ui);
			}
			else if (v.getId() == R.id.replyview)
			{
				CommentInfo commentinfo = (CommentInfo) v.getTag();
				if (delegate != null)
					delegate.replyComment(commentinfo);
			}
			else if (v.getId() == R.id.likeview)
			{
				CommentInfo commentinfo = (CommentInfo) v.getTag();
				// Tapping like on your own comment does nothing.
				if (ModMgr.getUserMgr().getUserID() == StringUtils.String2Int(
						commentinfo.uid, 0))
				{
					return;
				}
				// Only the first like sends a request; the liked set and the local count change
				// right after postPicCommentLike is called, not in a callback.
				if (!CommentLikeMgr.getInst().isPicCommentLiked(commentinfo.rid))
				{
					// picitem.id is read here, so setPic must have been called first.
					CommentLikeMgr.getInst().postPicCommentLike(commentinfo,
							picitem.id);
					commentinfo.favnum += 1;
					CommentLikeMgr.getInst().addPicCommentLiked(
							commentinfo.rid);
					notifyDataSetChanged();
				}
				else
					BaseToast.show("您已点过赞");
			}
		}
	};
	PicItem picitem;
	static final int COMIC_INTER = 10;
	static final double COMIC_WH_RADIO = 0.85;

	public PicCommentListAdapter(Context context, CommentMoreDialog.commentdelegate cd)
	{
		mContext = context;
		m_listInfo = new LinkedList<CommentInfo>();
		m_imgWorker = new ImageWorker(mContext, 100, 100);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
		delegate = cd;
	}
	public void setPic(PicItem pi)
	{
		picitem = pi;
	}
	@Override
	public long getItemId(int position)
	{

		return 0;
	}

	@Override
	public int getCount()
	{
		// An empty list still reports one row so getView can show the empty-text placeholder.
		if (m_listInfo.size() == 0)
			return 1;
		return m_listInfo.size();

	}

	@Override
	public Object getItem(int position)
	{
		return m_listInfo.get(position);
	}

	class ViewHolder
	{
		ImageView imageView;
		TextView contentView;
		TextView userView;
		TextView likeView;
		TextView indexView;
		View replyView;
	}

	/**
	 * Appends without calling notifyDataSetChanged, so the caller has to refresh the list.
	 */
	public void addItemLast( List<CommentInfo> list)
	{
		m_listInfo.addAll(list);
	}

	/**
	 * Replaces the whole list rather than prepending, and also leaves the refresh to the caller.
	 */
	public void addItemTop( List<CommentInfo> list)
	{
		m_listInfo.clear();
		m_listInfo.addAll(list);
	}

	public void clearItem()
	{
		m_listInfo.clear();
		notifyDataSetChanged();
	}
	/**
	 * Total comment count for the picture; 0 turns the floor labels off in getView.
	 */
	int totalnum;

	public void setTotalNum(int num)
	{
		totalnum = num;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Listeners are attached once per inflated row; the tag set on each bind tells them which
		// comment was tapped.
		if (null == convertView)
		{
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.piccomment_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.userpic);
			holder.imageView.setOnClickListener(clickListener);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.contentview);
			holder.userView = (TextView) convertView
					.findViewById(R.id.username);
			holder.likeView = (TextView) convertView.findViewById(R.id.likeview);
			holder.likeView.setOnClickListener(clickListener);
			holder.replyView = convertView.findViewById(R.id.replyview);
			holder.replyView.setOnClickListener(clickListener);
			holder.indexView = (TextView) convertView
					.findViewById(R.id.indextip);
			convertView.setTag(holder);
		}
		// Looked up on every bind because a recycled row can switch between the placeholder and a
		// comment.
		TextView emptyview = (TextView) convertView
				.findViewById(R.id.empty_text);
		View comment_layer = (View) convertView
				.findViewById(R.id.comment_layer);

		if (m_listInfo.size() == 0)
		{
			emptyview.setVisibility(View.VISIBLE);
			comment_layer.setVisibility(View.GONE);
		}
		else
		{
			emptyview.setVisibility(View.INVISIBLE);
			comment_layer.setVisibility(View.VISIBLE);

			// newest comments are stored first but shown last
			int listIndex = m_listInfo.size() - position - 1;
			CommentInfo item = m_listInfo.get(listIndex);
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.userView.setText(item.username);
			holder.contentView.setOnClickListener(clickListener);
			holder.contentView.setTag(item);
			TextView userlz = (TextView) convertView.findViewById(R.id.userlz);
			// The author marker shows only when the commenter's uid matches the picture owner's
			// id.
			if (picitem != null
					&& StringUtils.String2Int(item.uid,0)==picitem.userid)
				userlz.setVisibility(View.VISIBLE);
			else
				userlz.setVisibility(View.GONE);
			
			// Admin types above 0 see the uid appended to the user name.
			if (ModMgr.getUserMgr().getAdminType() > 0)
				holder.userView.setText(item.username + "_" + item.uid);
			holder.contentView.setText(item.content);
			holder.contentView.setOnLongClickListener(longClickListener);
			if (CommentLikeMgr.getInst().isPicCommentLiked(item.rid))
			{
				Drawable drawable = parent.getContext().getResources()
						.getDrawable(R.drawable.like_select);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				holder.likeView.setTextColor(0xffb70000);
				holder.likeView.setCompoundDrawables(drawable, null, null, null);
			}
			else
			{
				Drawable drawable = parent.getContext().getResources()
						.getDrawable(R.drawable.like);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				holder.likeView.setTextColor(0xff212121);
				holder.likeView.setCompoundDrawables(drawable, null, null, null);
			}
			holder.imageView.setTag(item);
			// With zero likes only the icon shows, no number.
			if (item.favnum == 0)
			{
				holder.likeView.setText("");
			}
			else
			{
				holder.likeView.setText(" " + item.favnum);
			}
			holder.likeView.setTag(item);
			holder.replyView.setTag(item);
			if (totalnum != 0)
			{
				// Example: with totalnum 50 and 20 comments loaded, position 0 gives floor 31 and
				// position 19 gives floor 50.
				int index = totalnum - m_listInfo.size() + position + 1;
				holder.indexView.setText(index + "楼");
			}
			m_imgWorker.loadImage("", item.userface, holder.imageView);
		}
		return convertView;
	}

	void showCommentMoreDialog(CommentInfo ci)
	{
		CommentMoreDialog cmd = new CommentMoreDialog(mContext);
		cmd.setComment("pic", ci, commdelegate);
		int uid = ModMgr.getUserMgr().getUserID();
		// The delete button stays for a logged-in picture owner or comment author and for admin
		// type 2; anyone else gets the dialog without it.
		if (ModMgr.getUserMgr().isLogin()
				&& (picitem.userid == uid || StringUtils.String2Int(ci.uid, 0) == uid))
		{
			cmd.show();
		}
		else if (ModMgr.getUserMgr().getAdminType() == 2)
		{
			cmd.show();
		}
		else
		{
			cmd.hidedeletebtn();
			cmd.show();
		}

	}

	/**
	 * Dialog callbacks: reply goes straight to the outside delegate, and delete is guarded by
	 * bdeleting.
	 */
	CommentMoreDialog.commentdelegate commdelegate = new CommentMoreDialog.commentdelegate()
	{

		@Override
		public void replyComment(CommentInfo ci)
		{
			if (delegate != null)
				delegate.replyComment(ci);

		}

		@Override
		public void deleteComment( final CommentInfo info)
		{
			if (bdeleting)
			{
				BaseToast.show("正在删除,请稍后");
				return;
			}
			bdeleting = true;
			CommentLikeMgr.getInst().deleteComment(info, "pic", picitem.id,
					new ResultDelegate()
					{

						@Override
						public void onResult(boolean result)
						{
							bdeleting = false;
							if (result)
							{
								// remove(Object) drops the first element equal to the comment
								// given to the dialog, then the list is redrawn.
								m_listInfo.remove(info);
								notifyDataSetChanged();
							}
						}
					});

		}
	};
	/**
	 * Returns the adapter's own list, so changes made by callers change what the adapter shows.
	 */
	public List<CommentInfo> getList()
	{

		return m_listInfo;
	}
}
