/*
 * Backs a list of comments on one video, drawing each row and handling taps on the avatar, like
 * and reply views. getView maps a row position onto the reversed list and fills a ViewHolder
 * cached on the recycled view. Likes are counted on the device at once, and deletes go to the
 * server and remove the comment when it succeeds. addItemTop and addItemLast fill the list, and
 * setVideo and setTotalNum supply the video owner and floor numbers used when drawing.
 */
package com.zenbedor.ui.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.comic.CommentLikeMgr;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.social.CommentMoreDialog;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds comments newest first, as the server sends them, and displays them newest last; an empty
 * list still yields one row showing the empty hint.
 */
public class AnimCommentListAdapter extends BaseAdapter {

	VideoItem videoitem;
	int totalnum;
	static final int COMIC_INTER = 10;
	static final double COMIC_WH_RADIO = 0.85;
	boolean bdeleting;
	Context mContext;

	public void setVideo(VideoItem videoitem) {
		this.videoitem = videoitem;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.userpic) {
				CommentInfo info = (CommentInfo) v.getTag();
				UserItem item = new UserItem();
				// A uid that does not parse becomes 0.
				item.id = StringUtils.String2Int(info.uid, 0);
				item.upic = info.userface;
				item.name = info.username;
				SocialMgr.getInstance().showUserActivity(item, 1);
			} else if (v.getId() == R.id.likeview) {
				CommentInfo commit = (CommentInfo) v.getTag();
				// Users cannot like their own comments.
				if (ModMgr.getUserMgr().getUserID() == StringUtils.String2Int(
						commit.uid, 0))
					return;
				if (!CommentLikeMgr.getInst().isAnimCommentLiked(commit.rid)) {
					CommentLikeMgr.getInst().postAnimCommentLike(commit,
							videoitem.id);
					// The count and liked state are updated locally right away, without waiting
					// for the server.
					commit.favnum++;
					CommentLikeMgr.getInst().addAnimCommentLiked(commit.rid);
					notifyDataSetChanged();

				} else {
					BaseToast.show("您已点过赞");
				}

			} else if (v.getId() == R.id.replyview) {
				CommentInfo commit = (CommentInfo) v.getTag();
				if (delegate != null) {
					delegate.replyComment(commit);
				}
			}

		}

	};

	public AnimCommentListAdapter(Context context,
			CommentMoreDialog.commentdelegate commentDelegate) {
		mContext = context;
		delegate = commentDelegate;
		m_imgWorker = new ImageWorker(context, 100, 100);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
	}

	ImageWorker m_imgWorker;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Child views are found and listeners attached only for new views; recycled views reuse
		// the holder in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.piccomment_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.imageView = ((ImageView) convertView
					.findViewById(R.id.userpic));
			holder.imageView.setOnClickListener(clickListener);
			holder.contentView = ((TextView) convertView
					.findViewById(R.id.contentview));
			holder.userView = ((TextView) convertView
					.findViewById(R.id.username));
			holder.likeView = ((TextView) convertView
					.findViewById(R.id.likeview));
			holder.likeView.setOnClickListener(clickListener);
			holder.replyView = ((View) convertView.findViewById(R.id.replyview));
			holder.replyView.setOnClickListener(clickListener);
			holder.indexView = ((TextView) convertView
					.findViewById(R.id.indextip));
			convertView.setTag(holder);
		}
		// The empty hint and comment layer are toggled on every call, because a recycled view may
		// have shown either state.
		TextView tiptext = (TextView) convertView.findViewById(R.id.empty_text);
		View commentlayer = (View) convertView.findViewById(R.id.comment_layer);
		if (m_listInfo.size() == 0) {
			tiptext.setVisibility(View.VISIBLE);
			commentlayer.setVisibility(View.GONE);
		} else {
			tiptext.setVisibility(View.INVISIBLE);
			commentlayer.setVisibility(View.VISIBLE);
			// newest comments are stored first but shown last
			int pos = m_listInfo.size() - position - 1;
			CommentInfo commit = m_listInfo.get(pos);
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.userView.setText(commit.username);
			TextView lzView = (TextView) convertView.findViewById(R.id.userlz);
			// Marks comments written by the user whose uid matches the video's uid.
			if (videoitem != null
					&& StringUtils.String2Int(commit.uid, 0) == videoitem.uid) {
				lzView.setVisibility(View.VISIBLE);
			} else {
				lzView.setVisibility(View.GONE);
			}
			// Admins see the commenter's uid after the name.
			if (ModMgr.getUserMgr().getAdminType() > 0) {
				holder.userView.setText(commit.username + "_" + commit.uid);
			}

			holder.contentView.setText(commit.content);

			if (CommentLikeMgr.getInst().isAnimCommentLiked(commit.rid)) {
				Drawable drawable = parent.getContext().getResources()
						.getDrawable(R.drawable.like_select);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				holder.likeView.setTextColor(0xffb70000);
				holder.likeView.setCompoundDrawables(drawable, null, null, null);
			} else {
				Drawable drawable = parent.getContext().getResources()
						.getDrawable(R.drawable.like);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				holder.likeView.setTextColor(0xff212121);
				holder.likeView.setCompoundDrawables(drawable, null, null, null);
			}
			// Each clickable view carries its comment as a tag, so the shared click listener knows
			// which row was tapped.
			holder.imageView.setTag(commit);
			holder.replyView.setTag(commit);
			if (commit.favnum == 0)
				holder.likeView.setText("");
			else
				holder.likeView.setText(" " + commit.favnum);
			if (totalnum != 0) {
				// With totalnum 50 and 20 loaded comments, position 0 is floor 31 and position 19
				// is floor 50.
				int index = totalnum - m_listInfo.size() + position + 1;
				holder.indexView.setText(index + "楼");
			}
			holder.likeView.setTag(commit);

			m_imgWorker.loadImage("", commit.userface, holder.imageView);
		}

		return convertView;
	}

	CommentMoreDialog.commentdelegate delegate;

	void showCommentMoreDialog(CommentInfo comm) {
		CommentMoreDialog more = new CommentMoreDialog(mContext);
		more.setComment("pic", comm, commdelegate);
		int userid = ModMgr.getUserMgr().getUserID();
		// The delete button stays visible for the video's owner, the comment's author or admin
		// type 2, and is hidden for everyone else.
		if (ModMgr.getUserMgr().isLogin()
				&& (videoitem.uid == userid || (StringUtils.String2Int(
						comm.uid, 0) == userid))) {
			more.show();
		} else {
			if (ModMgr.getUserMgr().getAdminType() == 2) {
				more.show();
			} else {
				more.hidedeletebtn();
				more.show();
			}

		}

	}

	CommentMoreDialog.commentdelegate commdelegate = new CommentMoreDialog.commentdelegate() {
		@Override
		public void replyComment(CommentInfo comment) {
			if (delegate != null) {
				delegate.replyComment(comment);
			}
		}

		@Override
		public void deleteComment(final CommentInfo comment) {
			// Only one delete may run at a time; the flag is cleared in the callback whether or
			// not the delete succeeded.
			if (bdeleting) {
				BaseToast.show("正在删除,请稍后");
				return;
			}
			bdeleting = true;
			CommentLikeMgr.getInst().deleteComment(comment, "anim",
					videoitem.id, new ResultDelegate() {
						@Override
						public void onResult(boolean bsucceed) {
							bdeleting = false;
							if (bsucceed) {
								// The comment is removed only after the server reports success.
								m_listInfo.remove(comment);
								notifyDataSetChanged();
							}
						}
					});
		}

	};

	@Override
	public int getCount() {
		// one row for the empty hint when there are no comments
		if (m_listInfo.size() == 0) {
			return 1;
		}
		return m_listInfo.size();
	}

	public void setTotalNum(int total) {
		totalnum = total;
	}

	/**
	 * The position is used directly on the stored list, without the reversal applied in getView.
	 */
	public Object getItem(int position) {
		return m_listInfo.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	static class ViewHolder {
		ImageView imageView;
		TextView contentView;
		TextView likeView;
		TextView indexView;
		View replyView;
		TextView userView;
	}

	/**
	 * Appends without calling notifyDataSetChanged, unlike clearItem.
	 */
	public void addItemLast(List<CommentInfo> tList) {
		m_listInfo.addAll(tList);
	}

	public void addItemTop(List<CommentInfo> tList) {
		// Replaces the whole list rather than inserting at the top, and does not refresh the view.
		m_listInfo.clear();
		m_listInfo.addAll(tList);
	}

	public void clearItem() {
		m_listInfo.clear();
		notifyDataSetChanged();
	}

	/**
	 * Ordered newest first; getView reads it from the end.
	 */
	private LinkedList<CommentInfo> m_listInfo = new LinkedList<CommentInfo>();

	/**
	 * Returns the live list, so changes made through it affect what the adapter shows.
	 */
	public List<CommentInfo> getList() {
		return m_listInfo;
	}
}
