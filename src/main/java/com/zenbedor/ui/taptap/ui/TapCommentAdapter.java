/*
 * Backs a list view of comments on one item, mixing feed ads into the same list and showing a
 * placeholder row when there are no comments. Comments arrive through addItemLast or addItemTop.
 * LocalADMgr may splice ad entries into the same LinkedList, and setCommentIndex then numbers the
 * non-ad entries down from totalnum. getView reads the list from its end, so the last stored entry
 * is drawn at the top, and it hands ad entries to getAdView, which picks a layout by ad type and
 * image mode. Row clicks open profiles, media or the reply delegate; a long press opens
 * CommentMoreDialog, whose delete callback removes the entry and reflows the ads.
 */
package com.zenbedor.ui.taptap.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.imagepipeline.request.ImageRequest;
import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.CommonItem;
import com.zenbedor.base.bean.FeedPic;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.JuHeFeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.comic.CommentLikeMgr;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.cp.ConfigConstants;
import com.zenbedor.ui.cp.InstrumentedDraweeView;
import com.zenbedor.ui.cp.PerfListener;
import com.zenbedor.ui.social.CommentMoreDialog;
import com.zenbedor.ui.social.FeedImageBrowserDialog;
import com.zenbedor.ui.taptap.data.TapPartItem;
import com.zenbedor.ui.taptap.data.TaptapItem;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.video.PlayAnimActivity;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.App;
import com.zenbedor.yourking.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TapCommentAdapter extends BaseAdapter {

	/**
	 * Shared by every drawee this adapter creates, so all their load timings report to one
	 * listener.
	 */
	private final PerfListener mPerfListener = new PerfListener();

	/**
	 * Comments and ad entries in stored order; rows show it reversed, and an entry counts as an ad
	 * when its feedad is non-null.
	 */
	private LinkedList<CommentInfo> m_listInfo;
	/**
	 * Only checked for null before the poster badge is shown.
	 */
	TapPartItem contentitem;
	/**
	 * Its uid marks the poster's own comments and its id is sent as the parent when deleting;
	 * getView with comments present and deleteComment both dereference it, so setTap must come
	 * first.
	 */
	TaptapItem  mtapitem ;
	/**
	 * Highest floor number handed out by setCommentIndex; while it is 0, getView sets no floor
	 * labels.
	 */
	int	totalnum;
	ImageWorker m_imgWorker;
	Activity mContext;
	/**
	 * View id given to the drawee added to each comment row, so a later bind can find it again
	 * with findViewById.
	 */
	final int TAG_DRAWEE_V  = 1000;
	/**
	 * The ImageWorker loads avatars and ad images; delegate receives reply requests forwarded from
	 * row clicks and from the dialog.
	 */
	public TapCommentAdapter(Activity context,CommentMoreDialog.commentdelegate delegate) {
		mContext = context;
		m_listInfo = new LinkedList<CommentInfo>();
		m_imgWorker = new ImageWorker(context, 100, 100);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
		this.delegate = delegate;
	}
	public void setTap(TaptapItem data, TapPartItem comic) {
		mtapitem = data;
		contentitem = comic;
	}
	public void setTotalNum(int _v)
	{
		totalnum = _v;
	}
	@Override
	public int getCount() {
		// An empty list still yields one row, so getView can draw the empty-text placeholder.
		if (m_listInfo.size() == 0) {
			return 1;
		}
		return m_listInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return m_listInfo.get(position);
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}
	
	/**
	 * If the constructor throws NullPointerException, Fresco is initialized with the app-wide
	 * pipeline config and the view is built again; a second failure is not caught.
	 */
	protected InstrumentedDraweeView createView() {
		GenericDraweeHierarchy gdh = ConfigConstants.getGenericDraweeHierarchy(mContext);
		InstrumentedDraweeView dv = null;
		try {
			dv = new InstrumentedDraweeView(mContext, gdh);
		} catch (NullPointerException e) {
			// Fresco not initialized yet: initialize it and retry
			Fresco.initialize(App.getInstance(),
					ConfigConstants.getImagePipelineConfig(App.getInstance()));
		}
		if (dv == null) {
			dv = new InstrumentedDraweeView(mContext, gdh);
		}
		return dv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Ad rows are type 1; with getViewTypeCount at 2, a recycled convertView always comes from
		// a row of the same type.
		int mtype = getItemViewType(position);
		if(mtype == 1)
			return getAdView( position,convertView,parent);
		
		
		// The holder, its listeners and the drawee are set up once per inflated row; later binds
		// only change content and tags.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.piccomment_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.imageView = ((ImageView) convertView.findViewById(R.id.userpic));
			holder.imageView.setOnClickListener(clickListener);
			holder.contentView = ((TextView) convertView.findViewById(R.id.contentview));
			holder.userView = ((TextView) convertView.findViewById(R.id.username));
			holder.likeView = ((TextView) convertView.findViewById(R.id.likeview));
			holder.likeView.setOnClickListener(clickListener);
			holder.replyView = ((View) convertView.findViewById(R.id.replyview));
			holder.replyView.setOnClickListener(clickListener);
			holder.replycontent = ((TextView) convertView.findViewById(R.id.replycontent));
			holder.indexView = ((TextView) convertView.findViewById(R.id.indextip));
			
			
			RelativeLayout rlay = (RelativeLayout) convertView.findViewById(R.id.photopanel);
			InstrumentedDraweeView dv = createView();
			dv.setId(TAG_DRAWEE_V);
			rlay.addView(dv);
			
			
			convertView.setTag(holder);
		}
		// The placeholder text and the comment body live in the same layout and are toggled, so
		// one row layout serves both cases.
		TextView emptyText = (TextView) convertView.findViewById(R.id.empty_text);

		View comment_layer = convertView.findViewById(R.id.comment_layer);
		if (m_listInfo.size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
			comment_layer.setVisibility(View.GONE);
		} else {
			emptyText.setVisibility(View.INVISIBLE);
			comment_layer.setVisibility(View.VISIBLE);
			// Reversed read: with 5 entries, position 0 reads index 4 and position 4 reads index
			// 0.
			int mindex = m_listInfo.size() - position - 1;
			CommentInfo info =  m_listInfo.get(mindex);
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.userView.setText(info.username);
			holder.contentView.setTag(info);
			TextView userlz = (TextView) convertView.findViewById(R.id.userlz);
			// The poster badge shows when the comment's uid, parsed with default 0, equals the
			// item's uid.
			int lzid = mtapitem.uid;
			if(contentitem != null && StringUtils.String2Int(info.uid, 0) == lzid)
			{
				userlz.setVisibility(View.VISIBLE);
			}
			else
				userlz.setVisibility(View.GONE);
			// A non-zero replyid shows a quoted line with the replied user's name and text.
			if (info.replyid != 0) {
				holder.replycontent.setVisibility(View.VISIBLE);
				String rname = info.replyusername;
				String rcont = info.replycontent;
				holder.replycontent.setText(rname + " 说："+ rcont);
			} else {
				holder.replycontent.setVisibility(View.GONE);
			}

			//初始化图片控件
			View videocomment = convertView.findViewById(R.id.videocomment);
			videocomment.setOnClickListener(clickListener);
			videocomment.setTag(info);
			// A picture wins over a video when both are set; both reuse the same 100dp drawee, and
			// only the video case shows the play tip.
			if(info.otherpic != null){
				videocomment.setVisibility(View.VISIBLE);

				InstrumentedDraweeView dv = (InstrumentedDraweeView) convertView.findViewById(TAG_DRAWEE_V);
				final String url = info.otherpic.thumb;
				dv.initInstrumentation(url, mPerfListener);

				ViewGroup.LayoutParams lp = dv.getLayoutParams();
				final int width = ScreenUtility.dip2px(100);
				final int height = ScreenUtility.dip2px(100) ;
				// Layout params are replaced only when they differ, so a recycled row is not
				// relaid out on every bind.
				if (lp == null || lp.height != height || lp.width != width) {
					dv.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
				}

				final ImageRequest imageRequest =
						ConfigConstants.getImageRequest(dv, url);

				dv.setController(
						ConfigConstants.getDraweeController(imageRequest, dv));
				videocomment.findViewById(R.id.playtip).setVisibility(View.INVISIBLE);
			}else if(info.othervideo != null){
				videocomment.setVisibility(View.VISIBLE);

				InstrumentedDraweeView dv = (InstrumentedDraweeView) convertView.findViewById(TAG_DRAWEE_V);
				final String url = info.othervideo.thumb;
				dv.initInstrumentation(url, mPerfListener);

				ViewGroup.LayoutParams lp = dv.getLayoutParams();
				final int width = ScreenUtility.dip2px(100);
				final int height = ScreenUtility.dip2px(100) ;
				if (lp == null || lp.height != height || lp.width != width) {
					dv.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
				}

				final ImageRequest imageRequest =
						ConfigConstants.getImageRequest(dv, url);

				dv.setController(
						ConfigConstants.getDraweeController(imageRequest, dv));
				videocomment.findViewById(R.id.playtip).setVisibility(View.VISIBLE);
			}else
				videocomment.setVisibility(View.GONE);

			// Admin accounts see the commenter's uid appended to the name.
			if (ModMgr.getUserMgr().getAdminType() > 0) {
				holder.userView.setText(info.username + "_" + info.uid);
			}
			holder.contentView.setText(info.content);
			View panel = convertView.findViewById(R.id.contentpanel);
			panel.setOnLongClickListener(longClickListener);
			// Each clickable view is tagged with the comment so the shared listeners know which
			// entry was hit.
			panel.setTag(info);
			holder.imageView.setTag(info);
			// No count is shown for zero likes; the like view is hidden below in either case.
			if(info.favnum == 0)
				holder.likeView.setText(  "");
			else
				holder.likeView.setText( " "+info.favnum);
			holder.likeView.setTag(info);
			holder.replyView.setTag(info);
			holder.likeView.setVisibility(View.INVISIBLE);
			if(totalnum != 0)
			    holder.indexView.setText(info.index+"楼");
			m_imgWorker.loadImage("", info.userface, holder.imageView);
		}
		return convertView;
	}
	
	View.OnLongClickListener longClickListener = new View.OnLongClickListener(){

		@Override
		public boolean onLongClick(View v) {
			// Returning false leaves the long press unconsumed.
			CommentInfo info = (CommentInfo) v.getTag();
			showCommentMoreDialog(info);
			return false;
		}};
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.userpic) {
				CommentInfo info = (CommentInfo) v.getTag();
				// Entries carrying an ad open no profile.
				if(info.feedad != null)
					return;
				UserItem item = new UserItem();
				item.id = StringUtils.String2Int(info.uid, 0);
				item.upic = info.userface;
				item.name = info.username;
				SocialMgr.getInstance().showUserActivity(item);
			}
			else if(v.getId() == R.id.replyview){
				CommentInfo info = (CommentInfo) v.getTag();
				if(delegate != null)
					delegate.replyComment(info);
			}
			else if(v.getId() == R.id.likeview){
				CommentInfo info = (CommentInfo) v.getTag();
				if(ModMgr.getUserMgr().getUserID() == StringUtils.String2Int(info.uid, 0))
				  return;
			}
			else if (v.getId() == R.id.videocomment){
				// Both checks run independently, so an entry with both a video and a picture
				// starts the player and also opens the browser.
				CommentInfo info = (CommentInfo) v.getTag();
				if (info != null && info.othervideo != null){
					Intent intent = new Intent(v.getContext(), PlayAnimActivity.class);
					// The video goes into a bundle under "anim", which is itself put in the intent
					// under "anim".
					Bundle bundle = new Bundle(1);
					bundle.putSerializable("anim", info.othervideo);
					bundle.putSerializable("source", "");
					intent.putExtra("anim", bundle);
					mContext.startActivity(intent);
				}
				if (info != null &&info.otherpic != null){
					// The browser gets a one-image list built from the comment's picture and opens
					// at index 0.
					ArrayList<FeedPic> picarray = new ArrayList<FeedPic>();
					FeedPic item =  new FeedPic();
					item.id = info.otherpic.id;
					item.thumb = info.otherpic.thumb;
					item.url = info.otherpic.url;
					picarray.add(item);
					FeedImageBrowserDialog dlg = new FeedImageBrowserDialog(v.getContext());
					dlg.setImageList(picarray, 0);
					dlg.show();
				}
			}
		}
	};
	/**
	 * The delete button stays when the user is logged in and either has id 0 or wrote the comment,
	 * or when the admin type is 2; for example user 7 on a comment by uid 9 sees it only as admin
	 * type 2.
	 */
	void showCommentMoreDialog(CommentInfo info) {
		CommentMoreDialog dlg = new CommentMoreDialog(mContext);
		dlg.setComment("tappart", info, commdelegate);
		int id = ModMgr.getUserMgr().getUserID();
		if (ModMgr.getUserMgr().isLogin() && (id ==0 ||StringUtils.String2Int(info.uid, 0) == id)) {
			dlg.show();
		} else {
			if(ModMgr.getUserMgr().getAdminType() == 2)
			{
				dlg.show();
			}else
			{
				dlg.hidedeletebtn();
				dlg.show();
			}
		}
	}


	void RemoveItem(CommentInfo info) {
		// Ads are stripped first so addFeedToCommentList re-places them against the shortened list
		// at the interval from getCommentAdInter, instead of leaving old ad positions in place.
		if(LocalADMgr.getInstance().shouldShowCommentAD())
		{
			//remove all ad first
			Iterator<CommentInfo> iterator  = m_listInfo.iterator();
			while (iterator.hasNext()) {
				CommentInfo child = iterator.next();
				if(child.feedad!=null)
					iterator.remove();
			}
			m_listInfo.remove(info);
			if (LocalADMgr.getInstance().shouldShowCommentAD()) {
				LocalADMgr.getInstance().addFeedToCommentList(m_listInfo,
						CommentInfo.class,
						LocalADMgr.getInstance().getCommentAdInter());
			}
			this.notifyDataSetChanged();
		}else
		{
			m_listInfo.remove(info);
		    this.notifyDataSetChanged();
	    }
	}
	
	public void clearItem()
	{
		m_listInfo.clear();
		this.notifyDataSetChanged();
	}
	
	public void addItemLast(List<CommentInfo> data )
	{
		// Ads are inserted after the new comments are appended, then all non-ad entries are
		// renumbered.
		m_listInfo.addAll(data);
		if (LocalADMgr.getInstance().shouldShowCommentAD()) {
			LocalADMgr.getInstance().addFeedToCommentList(m_listInfo,CommentInfo.class, LocalADMgr.getInstance().getCommentAdInter());
		}
		setCommentIndex();
	}
	/**
	 * Walks the stored order and skips ads: with totalnum 50 and [comment, ad, comment], the
	 * comments get 50 and 49.
	 */
	void setCommentIndex()
	{
		int num  = 0;
		for (int i=0;i<m_listInfo.size();i++)
		{
			CommentInfo	 child = m_listInfo.get(i);
            if(child.feedad == null)
            {
      			child.index = totalnum-num;
      			num ++;
            }
		}
	}
	/**
	 * Replaces the whole list rather than prepending.
	 */
	public void addItemTop(List<CommentInfo> data) {
		m_listInfo.clear();
		this.addItemLast(data);
	}

	/**
	 * Hands out the live list, so changes made through it bypass ad insertion and numbering.
	 */
	public List<CommentInfo> getList() {
		return m_listInfo;
	}
	
	class ViewHolder {
		 ImageView imageView;
		 ImageView picView;
		 TextView contentView;
		 TextView likeView;
		 View replyView;
		 TextView replycontent;
		 TextView userView;
		 TextView indexView;
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	/**
	 * Positions at or past the list size, such as the placeholder row of an empty list, are type
	 * 0.
	 */
	@Override
	public int getItemViewType(int position) {
		if (m_listInfo.size() <= position) {
			return 0;
		}
		int mindex = m_listInfo.size() - position - 1;
		CommentInfo info =  m_listInfo.get(mindex);
		if (info.feedad != null) {
			return 1;
		}
		return 0;
	}
	
	/**
	 * Inflates the ad layout for ad rows and fills it according to the ad's type.
	 */
	View getAdView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.comment_ad_list_item, null);
			if(DeviceInfo.WIDTH != 0)
			{
				View piclist  = convertView.findViewById(R.id.piclist);
				// Sizes the three-image strip from the screen width less 75dp: at 1080px and 3x
				// density, (1080-225)/3*2/3+30 gives 220px with integer division.
				int height = (DeviceInfo.WIDTH-ScreenUtility.dip2px(75))/3*2/3+ScreenUtility.dip2px(10);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) piclist.getLayoutParams();
				lp.height = height;
				piclist.setLayoutParams(lp);
			}
		}
		// Same reversed mapping as getView; a non-ad entry returns the row unfilled.
		int mindex = m_listInfo.size() - position - 1;
		CommentInfo info =  m_listInfo.get(mindex);
		if (info.feedad == null) {
			return convertView;
		}
		FeedAD ad = (FeedAD) info.feedad;
		// aggregated ad
		if(ad.getADType() == 6)
		{
			return renderJuheAd(ad,(ViewGroup)convertView);
		}

		
		ImageView headView = (ImageView) convertView.findViewById(R.id.icon);
		TextView titleView = (TextView) convertView.findViewById(R.id.title);
		TextView descView = (TextView) convertView.findViewById(R.id.contentview);
		headView.setTag(ad.getIconUrl());
		m_imgWorker.loadImage("", ad.getIconUrl(), headView);
		titleView.setText(ad.getTitle());
		descView.setText(ad.getDesc());
		ViewGroup adView = (ViewGroup) convertView;
		View clickView = convertView.findViewById(R.id.clickview);
		// The source is set before onShow so the impression is reported for the comment feed.
		ad.source = UmengEventTracker.FEEDCOMMENT;
		ad.onShow(adView, clickView);
		// Only types 1 and 2 get onadclick on the whole row, tagged with the entry.
		if (ad.getADType() == 1 || ad.getADType() == 2) {
			setSingleImageAdView(ad, adView);
			adView.setOnClickListener(onadclick);
			adView.setTag(info);
		} else if (ad.getADType() == 3) {
			// Type 3 picks a layout by image mode; unknown modes fall back to the single image.
			int mode = ad.getImageMode();
			if (mode == 2 || mode == 3) { // 大图
				setSingleImageAdView(ad, adView);
			} else if (mode == 4) { // 图组
				setImageGroupAdView(ad, adView);
			} else if (mode == 5) { // 视频
				setVideoAdView(ad, adView);
			} else {
				setSingleImageAdView(ad, adView);
			}
		}
		return convertView;
	}
	
	View.OnClickListener onadclick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Object obj = v.getTag();
			// Ignores views whose tag is missing or not a CommonItem, and entries without an ad.
			if(obj==null|| obj instanceof CommonItem == false)
				return;
			CommonItem info =  (CommonItem) v.getTag();
			if(info.feedad !=null)
				LocalADMgr.getInstance().doADClick(info, v);
		}
	};
	
	/**
	 * Each of these setters shows exactly one of the three panels and empties the video panel, so
	 * a recycled row keeps no video view from an earlier ad.
	 */
	void setSingleImageAdView(FeedAD ad, ViewGroup adView) {
		View picView = adView.findViewById(R.id.picview);
		View piclist = adView.findViewById(R.id.piclist);
		ViewGroup videoPanel = (ViewGroup) adView.findViewById(R.id.videopanel);
		picView.setVisibility(View.VISIBLE);
		piclist.setVisibility(View.GONE);
		videoPanel.setVisibility(View.GONE);
		videoPanel.removeAllViews();
		picView.setTag(ad.getImgUrl());
		m_imgWorker.loadImage("", ad.getImgUrl(), (ImageView) picView);
	}
	
	void setImageGroupAdView(FeedAD ad, ViewGroup adView) {
		View picView = adView.findViewById(R.id.picview);
		ViewGroup piclist = (ViewGroup) adView.findViewById(R.id.piclist);
		ViewGroup videoPanel = (ViewGroup) adView.findViewById(R.id.videopanel);
		picView.setVisibility(View.GONE);
		piclist.setVisibility(View.VISIBLE);
		videoPanel.setVisibility(View.GONE);
		videoPanel.removeAllViews();
		ImageView pic1 = (ImageView) piclist.findViewById(R.id.picview1);
		ImageView pic2 = (ImageView) piclist.findViewById(R.id.picview2);
		ImageView pic3 = (ImageView) piclist.findViewById(R.id.picview3);
		ArrayList<String> imgurls = ad.getImgUrls();
		// With fewer than three URLs the three image views keep whatever they showed before.
		if (imgurls.size() < 3) {
			return;
		}
		pic1.setTag(imgurls.get(0));
		m_imgWorker.loadImage("", imgurls.get(0), pic1);
		pic2.setTag(imgurls.get(1));
		m_imgWorker.loadImage("", imgurls.get(1), pic2);
		pic3.setTag(imgurls.get(2));
		m_imgWorker.loadImage("", imgurls.get(2), pic3);
	}
	
	void setVideoAdView(FeedAD ad, ViewGroup adView) {
		View picView = adView.findViewById(R.id.picview);
		View piclist = adView.findViewById(R.id.piclist);
		ViewGroup videoPanel = (ViewGroup) adView.findViewById(R.id.videopanel);
		picView.setVisibility(View.GONE);
		piclist.setVisibility(View.GONE);
		videoPanel.setVisibility(View.VISIBLE);
		videoPanel.removeAllViews();
		// If the ad supplies no view, the video panel stays visible but empty.
		View videoView = ad.getAdView();
		if (videoView != null) {
			// Width is screen width less 75dp, or 200dp when the width is unknown, with a 16:9
			// height: 855px wide gives 855*9/16 = 480px.
			int width = ScreenUtility.dip2px(200);
			if(DeviceInfo.WIDTH>0)
				width  = DeviceInfo.WIDTH - ScreenUtility.dip2px(75);
			int height = width * 9 / 16;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
			videoView.setLayoutParams(lp);
			videoPanel.addView(videoView);
		}
	}
	
	/**
	 * Fills title, text, icon and picture itself, then returns whatever bindview yields, which
	 * getView returns in place of convertView.
	 */
	View renderJuheAd(FeedAD ad,ViewGroup adView) {
		ad.source = UmengEventTracker.FEEDCOMMENT;
		View piclist = adView.findViewById(R.id.piclist);
		ViewGroup videoPanel = (ViewGroup) adView.findViewById(R.id.videopanel);
		piclist.setVisibility(View.GONE);
		videoPanel.setVisibility(View.GONE);
		videoPanel.removeAllViews();
		TextView titleView = (TextView) adView.findViewById(R.id.title);
		TextView descView = (TextView) adView.findViewById(R.id.contentview);
		titleView.setText(ad.getTitle());
		descView.setText(ad.getDesc());
		
		ImageView headView = (ImageView) adView.findViewById(R.id.icon);
		headView.setTag(ad.getIconUrl());
		m_imgWorker.loadImage("", ad.getIconUrl(), headView);
		
		ImageView picView = (ImageView) adView.findViewById(R.id.picview);
		m_imgWorker.loadImage("", ad.getImgUrl(), picView);
		picView.setVisibility(View.VISIBLE);
		
		View clickView = adView.findViewById(R.id.clickview);
		// Assumes every ad of this type is a JuHeFeedAD; any other class would fail the cast.
		JuHeFeedAD juheAd = (JuHeFeedAD)ad;
		return juheAd.bindview(adView, clickView,mContext);
	}

	
	/**
	 * delegate is the one passed to the constructor; commdelegate is given to CommentMoreDialog
	 * and forwards replies to it.
	 */
	CommentMoreDialog.commentdelegate delegate, commdelegate = new CommentMoreDialog.commentdelegate(){

		@Override
		public void replyComment(CommentInfo info) {
			if(delegate!=null)
			    delegate.replyComment(info);
		}

		@Override
		public void deleteComment(final CommentInfo info) {
			// Only one delete request may be in flight; further taps just show a toast.
			if(bdeleting == true)
			{
				BaseToast.show("正在删除,请稍后");
				return;
			}
			bdeleting = true;
			int parid = mtapitem.id;
			CommentLikeMgr.getInst().deleteComment(info, "tappart",parid, new ResultDelegate() {

				@Override
				public void onResult(boolean bsuc) {
					// The flag clears before the result is checked, so a failed delete can be
					// retried.
					bdeleting = false;
					if(bsuc)
						RemoveItem(info);
				}
			});
		}
		
	};

	/**
	 * True from sending a delete until its callback runs.
	 */
	boolean bdeleting;
	
}
