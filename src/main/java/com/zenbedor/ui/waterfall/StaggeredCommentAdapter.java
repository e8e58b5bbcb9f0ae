/*
 * Backs a list of comment rows with CommentInfo entries, binding each row's name, time, text, like
 * count and avatar through a ViewHolder kept as the row's tag. Taps on the avatar, the more link
 * and the delete icon all go to one listener, which dispatches by view id and reads the
 * CommentInfo stored as that view's tag. A delete first stores the tapped comment in a field, then
 * asks for confirmation, and removes the row only when CommentLikeMgr reports success. The more
 * link fetches the source post on a KwThreadPool job, preferring a cached copy, and hands the
 * parsed result to MessageManager.syncRun to show a toast or open a picture or video screen.
 */
package com.zenbedor.ui.waterfall;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.FollowItem;
import com.zenbedor.base.bean.MessageInfo;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.cache.CacheMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.ui.comic.CommentLikeMgr;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.cp.PicPreviewActivity;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.social.TextViewFixTouchConsume;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.video.PlayAnimActivity;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;

import java.util.LinkedList;
import java.util.List;

public class StaggeredCommentAdapter extends BaseAdapter{
	
	/**
	 * Cache category for source-post responses; requestMore reads and writes entries under it,
	 * keyed by type and comment id.
	 */
	public static final String MESSAGE_CACHE_CATEGORY = "MESSAGE_CACHE";
	
    private LinkedList<CommentInfo> m_listInfo;
	Context mcontext;
	/**
	 * 0, 1 and 2 map to "feed", "pic" and "anim" for deletes and delete filtering; requestMore
	 * sends the raw number instead.
	 */
	int type;

	public StaggeredCommentAdapter(Context context, int ntype)
	{
		mcontext = context;
		this.type = ntype;
		m_listInfo = new LinkedList<CommentInfo>();
        m_imgWorker = new ImageWorker(context, 400, 400);
        m_imgWorker.setLoadingImage(R.drawable.imageloading);
       
	}


	public View getView(int position, View convertView,
			ViewGroup parent) {
	
		
		// The element is read through its MessageInfo supertype and cast back to CommentInfo
		// below; the list holds only CommentInfo, so the cast cannot fail.
		MessageInfo messageInfo = m_listInfo.get(position);
      
		if(convertView == null)
		{
		   // Listeners are attached once, at inflation; each bind sets fresh tags, which is how
		   // they learn which comment a recycled row now shows.
		   convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mycomment_item, null);
		   ViewHolder holder = new ViewHolder();
        
           holder.userface = (ImageView)convertView.findViewById(R.id.userpic);
           holder.userface.setOnClickListener(clickListener);
           holder.username = (TextView)convertView.findViewById(R.id.username);
           
           holder.contentview =  (TextView)convertView.findViewById(R.id.contentview);
           
           holder.pubtime = (TextView)convertView.findViewById(R.id.pubtime);
           holder.usertodo = (TextView)convertView.findViewById(R.id.usertodo);
           holder.replyview = (TextView)convertView.findViewById(R.id.replyview);
           holder.moreinfo = (TextView)convertView.findViewById(R.id.moreinfo);
           holder.delview = (ImageView)convertView.findViewById(R.id.todoinfo);
           holder.delview.setOnClickListener(clickListener);
           holder.moreinfo.setOnClickListener(clickListener);
           // Styling is set only at creation, and recycled rows keep it.
           holder.replyview.setTextSize(13);
           holder.replyview.setTextColor(0xffff0000);
           holder.replyview.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		   convertView.setTag(holder);
       
	    }

     
       
       ViewHolder holder = (ViewHolder)convertView.getTag();
       CommentInfo item = (CommentInfo)messageInfo;
       holder.username.setText(item.username);
       holder.pubtime.setText(item.commenttime);
       holder.contentview.setText(item.content);
       ((TextViewFixTouchConsume)(holder.contentview)).rendContent(item.content);
       // Tags are reset on every bind so that a recycled row's taps act on the comment it
       // currently shows.
       holder.userface.setTag(item);
       holder.moreinfo.setTag(item);
       holder.delview.setTag(item);
       holder.usertodo.setVisibility(View.GONE);
       
       // A count of zero hides the like line; a count of 3 shows it with 3 in the text.
       if(item.favnum == 0)
       {
           holder.replyview.setVisibility(View.GONE);
       }
       else
       {
           holder.replyview.setVisibility(View.VISIBLE);
           holder.replyview.setText("收到了"+item.favnum+"个赞");
       }
       
       
       m_imgWorker.loadImage("", item.userface, holder.userface);
         
		return convertView;
	}
	
	/**
	 * A single listener is shared by every row's avatar, delete icon and more link; the view id
	 * picks the action.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			
			if(v.getId() == R.id.userpic)
			{
				CommentInfo item = (CommentInfo)v.getTag();
				UserItem it = new UserItem();
				// A uid that does not parse falls back to 0, the second argument.
				it.id = StringUtils.String2Int(item.uid, 0);
				it.upic = item.userface;
				it.name = item.username;
				SocialMgr.getInstance().showUserActivity(it, 2);
			}
			else if(v.getId() == R.id.moreinfo)
			{
				CommentInfo item = (CommentInfo)v.getTag();
		        requestMore(item);
			}
			else if(v.getId() == R.id.todoinfo)
			{
				CommentInfo item = (CommentInfo)v.getTag();
				// The dialog's listener cannot see the tapped view, so the comment waits in this
				// field until the positive button is pressed.
				delcomment = item;
				new AlertDialog.Builder(v.getContext()).setTitle("删除评论")
		        .setMessage("确定要删除评论?")
		        .setPositiveButton("确定", mLsn1)
		        .setNegativeButton("取消", null).show();		 
			}
			
		}
	};
	/**
	 * Set by the delete icon and read by mLsn1 and by its delete callback.
	 */
	CommentInfo delcomment;
	DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			if(delcomment != null)
			{
				// Any type other than 0, 1 or 2 sends an empty type string.
				String tp = ""; 
				if(type == 0)
				{
					tp = "feed";
				}
				else if(type == 1)
				{
					tp = "pic";
				}
				else if(type == 2)
				{
					tp = "anim";
				}
				CommentLikeMgr.getInst().deleteComment(delcomment, tp, delcomment.cid, new ResultDelegate(){
					@Override
					public void onResult(boolean ok) {
						if(ok)
						{
							// The list changes only after a successful delete, and
							// notifyDataSetChanged redraws it without that row.
							m_listInfo.remove(delcomment);
							notifyDataSetChanged();
						}
					}
				});
			}
			
		}
	};
	
	/**
	 * Fetches the post a comment belongs to. The request uses the comment's cid and the numeric
	 * type, and the work runs as a KwThreadPool job.
	 */
	void requestMore(CommentInfo item)
	{
		final CommentInfo comment = item;
		MessageManager.Runner r = new MessageManager.Runner() {
		 public void call() {
		 StringBuilder sb = new StringBuilder();
		 sb.append("http://app.example/community/social.php?act=");
		 sb.append("getonecontent&rid=").append(comment.cid);
		 sb.append("&type=").append(type);
		 sb.append("&").append(UrlManagerUtils.getUrlSuffix());
		 String str = sb.toString();
		 
		 // For type 1 and cid "42" the key is "messagecontent_1_42"; the cache write below uses
		 // the same key.
		 String key = "messagecontent_" + type + "_" + comment.cid;
			String ret = CacheMgr.getInstance().read(MESSAGE_CACHE_CATEGORY, key);
		 // The network is used only when the cache has no entry, or an empty one.
		 if (TextUtils.isEmpty(ret)) {
		 ret = HttpSession.getString(str);
		 }
		 
		 final String str2 = ret;
		 MessageManager.getInstance().syncRun(new MessageManager.Runner() {
		 public void call() {
		 // An empty response ends the call with nothing cached and nothing shown.
		 if (TextUtils.isEmpty(str2)) {
		 return;
		 }
		 
		 // If parsing returns null, nothing is cached.
		 FollowItem aRet = RequestUtils.parseOneMessageContent(str2);
		 if (aRet == null)
		 return;
		 
		 // deleted source posts are cached for a day, others for a year
		 if (aRet.type == -1) {
		 CacheMgr.getInstance().cache(MESSAGE_CACHE_CATEGORY, 86400, 1, key, str2);
		 
		 BaseToast.show("源贴已经被删除");
		 } else {
		 CacheMgr.getInstance().cache(MESSAGE_CACHE_CATEGORY, 31536000, 1, key, str2);
		 
		 // Type 0 only shows a toast. Type 1 is cast to PicItem and type 2 to VideoItem; any other
		 // type is cached but not shown.
		 if (aRet.type == 0) {
		 BaseToast.show("柚次元不支持日常的显示");
		 } else if (aRet.type == 1) {
		 Intent intent = new Intent(MainActivity.getInstance(), PicPreviewActivity.class);
		 Bundle args = new Bundle();
		 intent.putExtra("pic", args);
		 PicItem pic = (PicItem) aRet;
		 args.putSerializable("pic", pic);
		 args.putSerializable("source", "feed");
		 
		 UmengEventTracker.trackPicPreview(pic);
		 
		 MainActivity.getInstance().startActivity(intent);
		 } else if (aRet.type == 2) {
		 VideoItem anim = (VideoItem) aRet;
		 Intent intent = new Intent(MainActivity.getInstance(), PlayAnimActivity.class);
		 Bundle args = new Bundle();
		 intent.putExtra("anim", args);
		 args.putSerializable("anim", anim);
		 MainActivity.getInstance().startActivity(intent);
		 // Passing 0, 0 disables the enter and exit animations for the video screen.
		 MainActivity.getInstance().overridePendingTransition(0, 0);
		 }
		 }
		 }
		 });
		 }
		 };
		 // Only the inner runner passed to syncRun touches UI or starts activities.
		 KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, r);
	}
	
	class ViewHolder 
	{
		TextView username;
		TextView contentview;
		TextView pubtime;
		ImageView userface;
		TextView usertodo;
		TextView replyview;
		TextView moreinfo;
		ImageView delview;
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
		// Every position reports id 0.
		return 0;
	}

	 ImageWorker m_imgWorker;
	 public void addItemLast(List<CommentInfo> list) {
			// Does not call notifyDataSetChanged; callers must do so after adding.
			m_listInfo.addAll(list);
			String tp = ""; 
			if(type == 0)
			{
				tp = "feed";
			}
			else if(type == 1)
			{
				tp = "pic";
			}
			else if(type == 2)
			{
				tp = "anim";
			}
			// The whole list is filtered, not just the new items. Walking from the end lets
			// remove(nn) run without skipping the next element. For type 1 and rid 7 the key
			// checked is "pic7".
			for(int nn = m_listInfo.size() - 1; nn>=0; nn--)
			{
				String mk = tp+m_listInfo.get(nn).rid;
				if(CommentLikeMgr.getInst().isCommentDel(mk))
				{
					m_listInfo.remove(nn);
				}
			}
		}
	 public void addItemTop(List<CommentInfo> list) {
			// Replaces the contents: the list is cleared first and then filtered like an append.
			clearAll();
			addItemLast(list);
			
		}
	    public void clearAll() {
			m_listInfo.clear();
			
		}
	
}
