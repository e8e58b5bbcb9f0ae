/*
 * Binds message entries, all treated as comments, into list rows. Each row shows the commenter,
 * time and content, plus either a quoted reply when the comment answers the current user or an
 * action label chosen by content type. A single click listener opens the commenter's profile from
 * the avatar, or opens a MessageMoreDialog from the more icon. That dialog calls back into
 * delelemessage, which removes the entry and refreshes the list. addItemLast and addItemTop change
 * the list without calling notifyDataSetChanged, so the list view only redraws when that is called
 * separately.
 */
package com.zenbedor.ui.waterfall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.MessageInfo;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.setting.MessageMoreDialog;
import com.zenbedor.ui.social.TextViewFixTouchConsume;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.yourking.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Acts as the dialog's delete delegate, so a message chosen in the more dialog comes back here for
 * removal.
 */
public class StaggeredMessageAdapter extends BaseAdapter implements MessageMoreDialog.Deletedelegate {

	/**
	 * Rows are listed in display order, so every position passed to getView or getItem indexes
	 * straight into this list.
	 */
	private LinkedList<MessageInfo> m_listInfo;
	ImageWorker m_imgWorker;
	Context mcontext;


	public StaggeredMessageAdapter(Context context) {
		mcontext = context;
		m_listInfo = new LinkedList<MessageInfo>();
		m_imgWorker = new ImageWorker(context, 400, 400);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageInfo msg = m_listInfo.get(position);
		ViewHolder holder;
		// Views are inflated and listeners attached only for new rows. Recycled rows reuse the
		// holder kept in the view tag, so each view gets its listeners once.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item, null);
			holder = new ViewHolder();
			holder.userface = (ImageView) convertView.findViewById(R.id.userpic);
			holder.userface.setOnClickListener(clickListener);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.contentview = (TextView) convertView.findViewById(R.id.contentview);
			holder.pubtime = (TextView) convertView.findViewById(R.id.pubtime);
			holder.usertodo = (TextView) convertView.findViewById(R.id.usertodo);
			holder.replyview = (TextView) convertView.findViewById(R.id.replyview);
			holder.moreinfo = (ImageView) convertView.findViewById(R.id.moreinfo);
			holder.moreinfo.setOnClickListener(clickListener);

			convertView.setTag(holder);
		}

		holder = (ViewHolder) convertView.getTag();
		// The cast assumes every entry in the list is a CommentInfo.
		CommentInfo submsg = (CommentInfo) msg;

		holder.username.setText(submsg.username);
		holder.pubtime.setText(submsg.commenttime);
		holder.contentview.setText(submsg.content);
        ((TextViewFixTouchConsume)holder.contentview).rendContent(submsg.content);
        // The tags must be reset on every bind because the view may be recycled. The shared
        // listener reads them to know which entry was tapped.
        holder.userface.setTag(submsg);
		holder.moreinfo.setTag(msg);
		// The reply view is hidden first so that a recycled row which once showed a reply does not
		// keep it.
		holder.replyview.setVisibility(View.GONE);
		// The replyuid != 0 test stops a comment that is not a reply from matching a user ID of 0.
		if (submsg.replyuid != 0 && submsg.replyuid == ModMgr.getUserMgr().getUserID()) {
			holder.usertodo.setText("回复了您:");
			holder.replyview.setVisibility(View.VISIBLE);
			String replyname = submsg.replyusername;
			String replytext = submsg.replycontent;
			// For example, name "Ann" and text "hi" give "@Ann:hi".
			String sreplytext = "@" + replyname + ":" + replytext;
			holder.replyview.setText(sreplytext);
		} else {
			// Type codes 0 to 3 each get their own label, and any other value gets the generic
			// label.
			if (submsg.type == 0)
				holder.usertodo.setText("评论了您的日常");
			else if (submsg.type == 1)
				holder.usertodo.setText("评论了您的腐图");
			else if (submsg.type == 2)
				holder.usertodo.setText("评论了您的视频");
			else if (submsg.type == 3)
				holder.usertodo.setText("评论了您的产粮");
			else
				holder.usertodo.setText("评论了您发布的内容");
		}

		m_imgWorker.loadImage("", submsg.userface, holder.userface);

		return convertView;
	}

	static class ViewHolder {
		public ImageView userface;
		public TextView username;
		public TextView contentview;
		public TextView pubtime;
		public TextView usertodo;
		public TextView replyview;
		public ImageView moreinfo;
	}

	/**
	 * One listener is shared by all rows and tells the two targets apart by view id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.userpic) {
				CommentInfo commentitem = null;
				MessageInfo msg = (MessageInfo) v.getTag();
				// The instanceof check lets the profile open only for comment entries.
				if (msg instanceof CommentInfo) {
					commentitem = (CommentInfo) v.getTag();
					UserItem item = new UserItem();
					// The uid is stored as a string and parsed here, with 0 passed as the default.
					item.id = StringUtils.String2Int(commentitem.uid, 0);
					item.upic = commentitem.userface;
					item.name = commentitem.username;
					SocialMgr.getInstance().showUserActivity(item, 0);
				}
			} else if (v.getId() == R.id.moreinfo) {
				MessageInfo msginfo = (MessageInfo) v.getTag();
				// The dialog is built with the context given to the constructor, not the row's
				// context.
				MessageMoreDialog dlg = new MessageMoreDialog(mcontext);
				dlg.setMessageInfo(msginfo);
				dlg.setDeldelegate(StaggeredMessageAdapter.this);
				dlg.show();
			}

		}

	};


	@Override
	public void delelemessage(MessageInfo msginfo) {
		// List.remove(Object) drops only the first entry equal to msginfo. notifyDataSetChanged
		// then redraws the rows without it.
		m_listInfo.remove(msginfo);
		notifyDataSetChanged();
		
	}

	@Override
	public int getCount() {
		return m_listInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return m_listInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void addItemLast(List<MessageInfo> datas) {
		m_listInfo.addAll(datas);
	}

	/**
	 * This replaces the contents rather than prepending: the list is cleared first, then the new
	 * data is appended.
	 */
	public void addItemTop(List<MessageInfo> datas) {
		clearAll();
		addItemLast(datas);
	}

	public void clearAll() {
		m_listInfo.clear();
	}

}
