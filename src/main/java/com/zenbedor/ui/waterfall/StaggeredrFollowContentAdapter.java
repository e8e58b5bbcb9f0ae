/*
 * Backs a two-column staggered list of followed content: pictures, videos and feed ads, all held
 * in one in-memory list. The ListView calls getView for each row. It picks a layout from each
 * item's type field, reuses the recycled view's ViewHolder, and rebinds every field from the item.
 * Ad items use the picture layout and take an early branch. Row sizes come from the screen width
 * split into NumInRow columns. Avatar clicks go through one shared listener that reads the item
 * back from the view's tag. The list methods below only change the data, so callers must call
 * refresh or notifyDataSetChanged afterwards.
 */
package com.zenbedor.ui.waterfall;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.FollowItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.cp.PicLikeMgr;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.yourking.R;

import java.util.LinkedList;
import java.util.List;

public class StaggeredrFollowContentAdapter extends BaseAdapter implements
		PicLikeMgr.LikeRefreshDelegate {
	/**
	 * Gap in dp between columns and at both outer edges. Column width is (screen width −
	 * (NumInRow+1)·gap)/NumInRow: a 1080 px screen at 3x density gives (1080 − 3·15)/2 = 517 px.
	 */
	static final int COMIC_INTER=5;
	/**
	 * Rows in display order, mixing PicItem, VideoItem and feed-ad FollowItems. The getView paths
	 * cast each item by its type or ad field.
	 */
	private LinkedList<FollowItem> m_listInfo = new LinkedList<FollowItem>();
	private int NumInRow = 2;
	ImageWorker m_imgWorker;

	public StaggeredrFollowContentAdapter(Context context) {
		// One shared loader serves every thumbnail and avatar. The loading drawable shows until
		// each load finishes.
		m_imgWorker = new ImageWorker(context, 200, 200);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
	}
	public void selectpage(PicItem pic) {
	};

	@Override
	public int getViewTypeCount() {
		// The ListView requires getItemViewType to return a value from 0 to this count minus one.
		// Item types 1 and 2 are the ones rendered here.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		FollowItem item = m_listInfo.get(position);
		// The raw item type is the view type. Recycled views therefore come back only to items of
		// the same type, which keeps picture layouts and anim layouts apart.
		return item.type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int ntype = getItemViewType(position);
		FollowItem item = m_listInfo.get(position);
		// Ad items take the picture layout whatever their type. Any type other than 1 or 2 returns
		// convertView exactly as passed.
		if (item.feedad != null ||ntype == 1) {
			convertView = getPicView(convertView, item, parent);
		} else if (ntype == 2) {
			convertView = getAnimView(convertView, item, parent);
		
		}
		
		return convertView;
	}

	/**
	 * Caches view lookups so a recycled row skips findViewById. The anim layout fills only some
	 * fields, so channelname, childView and moreView stay null in those holders.
	 */
	class ViewHolder {
		TextView channelname;
		TextView userName;
		ImageView userImage;
		TextView userContent;
		TextView uploadTime;
		TextView commentView;
		ImageView imageView;
		TextView likeView;
		TextView deleteView;
		ImageView moreView;
		TextView childView;
		View adview;

	}

	public View getPicView(View convertView, final FollowItem item, ViewGroup parent) {
		if (convertView == null) {

			LayoutInflater layoutInflater = LayoutInflater.from(parent
					.getContext());
			convertView = layoutInflater.inflate(R.layout.userpic_item, null);
			final ViewHolder holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.picview);
			holder.channelname = (TextView) convertView
					.findViewById(R.id.channelname);
			holder.userImage = (ImageView) convertView
					.findViewById(R.id.userface);
			holder.userName = (TextView) convertView
					.findViewById(R.id.username);
			holder.userContent = (TextView) convertView
					.findViewById(R.id.contentview);
			holder.uploadTime = (TextView) convertView
					.findViewById(R.id.uploadtime);

			holder.likeView = (TextView) convertView
					.findViewById(R.id.likeview);
			holder.childView = (TextView) convertView
					.findViewById(R.id.list_tag);
			holder.commentView = (TextView) convertView
					.findViewById(R.id.commentview);

			holder.likeView.setOnClickListener(clickListener);

			holder.moreView = (ImageView) convertView
					.findViewById(R.id.moreview);
			holder.moreView.setOnClickListener(clickListener);

			// The holder is attached as the tag only when a view is inflated. Everything after the
			// if rebinds from the item on every call, because a recycled view still shows the
			// previous row.
			convertView.setTag(holder);

			holder.deleteView = (TextView) convertView
					.findViewById(R.id.deleteview);
			holder.deleteView.setOnClickListener(clickListener);
			holder.adview=convertView.findViewById(R.id.ad_indicator);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// The ad branch hides picture-only parts and returns early. The picture branch below
		// resets each of these views, so a view reused from an ad row is shown correctly.
		if(item.feedad!=null){
			FeedAD feedad=(FeedAD) item.feedad;
			holder.channelname.setVisibility(View.INVISIBLE);
			holder.adview.setVisibility(View.VISIBLE);
			holder.childView.setVisibility(View.GONE);
			feedad.onShow(convertView);
			convertView.findViewById(R.id.gif_tag).setVisibility(View.GONE);
			convertView.findViewById(R.id.long_tag).setVisibility(View.GONE);
			convertView.findViewById(R.id.bottomview).setVisibility(View.GONE);
			holder.userContent.setText(feedad.getDesc());
			holder.userContent.setVisibility(View.VISIBLE);
			holder.userName.setText(feedad.getTitle());
			int w=LocalADMgr.getInstance().listadimgx;
			int h=LocalADMgr.getInstance().listadimgy;
			int itemWidth = (DeviceInfo.WIDTH - (NumInRow + 1)*ScreenUtility.dip2px(COMIC_INTER) )
					/ NumInRow;
			// Ad height keeps the ad image ratio, capped at two column widths: for 600x400,
			// 517*400/600 = 344 px.
			int thumbh=itemWidth*h/w;
			thumbh=Math.min(itemWidth*2, thumbh);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					itemWidth,thumbh );
			holder.imageView.setLayoutParams(params);
			String url=feedad.getImgUrl();
			// An empty image URL falls back to the icon URL.
			if(TextUtils.isEmpty(url))url=feedad.getIconUrl();
			m_imgWorker.loadImage("", url, holder.imageView);
			m_imgWorker.loadImage("", feedad.getIconUrl(), holder.userImage);
			// The avatar is not clickable on ad rows, and clickListener also returns early for ad
			// tags.
			holder.userImage.setClickable(false);
			return convertView;
		}
		PicItem picitem=(PicItem) item;
		holder.adview.setVisibility(View.INVISIBLE);
		if(picitem.tags==null){
			holder.channelname.setVisibility(View.INVISIBLE);
		}else{
			holder.channelname.setVisibility(View.VISIBLE);
			holder.channelname.setText("#" + picitem.tags);
		}
		
		convertView.findViewById(R.id.bottomview).setVisibility(View.VISIBLE);

		holder.userName.setText(picitem.username);
		holder.uploadTime.setText(picitem.uploadtime);
		if (TextUtils.isEmpty(picitem.usercontent)) {
			holder.userContent.setVisibility(View.GONE);
		} else {
			holder.userContent.setText(picitem.usercontent);
			holder.userContent.setVisibility(View.VISIBLE);
		}
		// setCompoundDrawables draws only within a drawable's bounds, so each flower gets its
		// minimum size as bounds first. A liked picture gets the selected flower and red text.
		if (PicLikeMgr.getInst().isPicLiked(picitem.id)) {
			Drawable flower = parent.getContext().getResources()
					.getDrawable(R.drawable.flower_select);

			flower.setBounds(0,0, flower.getMinimumWidth(), flower.getMinimumHeight());
			holder.likeView.setTextColor(0xffb70000);
			holder.likeView.setCompoundDrawables(flower,null,null,null);
		} else {
			Drawable flower = parent.getContext().getResources()
					.getDrawable(R.drawable.flower);
			flower.setBounds(0,0, flower.getMinimumWidth(), flower.getMinimumHeight());

			holder.likeView.setTextColor(0xff757575);
			holder.likeView.setCompoundDrawables(flower,null,null,null);
		}
		if (picitem.commentnum != 0) {
			holder.commentView.setVisibility(View.VISIBLE);
			holder.commentView.setText(" " + picitem.commentnum);
		} else {
			holder.commentView.setVisibility(View.INVISIBLE);
		}
		if (picitem.childnum!=0) {
			holder.childView.setVisibility(View.VISIBLE);
			// The badge shows childnum+1: a childnum of 2 shows "3".
			holder.childView.setText(""+(picitem.childnum+1));
		} else {
			holder.childView.setVisibility(View.GONE);
		}
		// These tags carry the PicItem to click handlers, which read it back with getTag.
		holder.likeView.setTag(picitem);
		holder.likeView.setText(" " + picitem.prefer);

		holder.moreView.setTag(picitem);
		holder.deleteView.setTag(picitem);
		// On the user's own picture, when logged in, the delete control replaces the more menu.
		if (ModMgr.getUserMgr().isLogin()&&ModMgr.getUserMgr().getUserID() == picitem.userid) {
			holder.moreView.setVisibility(View.INVISIBLE);
			holder.deleteView.setVisibility(View.VISIBLE);
		} else {
			holder.moreView.setVisibility(View.VISIBLE);
			holder.deleteView.setVisibility(View.INVISIBLE);
		}

		m_imgWorker.loadImage("", picitem.userpic, holder.userImage);
		holder.userImage.setTag(picitem);
		holder.userImage.setOnClickListener(clickListener);
		holder.userImage.setClickable(true);
		int itemWidth = (DeviceInfo.WIDTH - (NumInRow + 1)*ScreenUtility.dip2px(COMIC_INTER) )
				/ NumInRow;

		int thumbw = picitem.width;
		// Height is the image's aspect height capped at 1.5 column widths: 400x1200 in a 517 px
		// column gives 1551, capped to 775. A width of zero keeps the cap.
		int thumbh=(int)(1.5*itemWidth);
		if(picitem.width!=0){
			thumbh=Math.min(thumbh, picitem.height*itemWidth/picitem.width) ;
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				itemWidth, thumbh);
		holder.imageView.setLayoutParams(params);
		m_imgWorker.loadImage("", picitem.thumb, holder.imageView);
		View longtagview=convertView.findViewById(R.id.long_tag);
		// The long tag shows when the scaled height exceeds two column widths: 400x1200 in 517 px
		// gives 1551 > 1034. The thumbw check avoids dividing by zero.
		if(thumbw!=0&&picitem.height*itemWidth/thumbw>2*itemWidth){
			longtagview.setVisibility(View.VISIBLE);
		}else{
			longtagview.setVisibility(View.GONE);
		}
		View giftagview=convertView.findViewById(R.id.gif_tag);
		String ext=KwFileUtils.getFileExtension(picitem.url);
		// Matches the URL's extension exactly, in lower case.
		if("gif".equals(ext)){
			giftagview.setVisibility(View.VISIBLE);
		}else{
			giftagview.setVisibility(View.GONE);
		}
		return convertView;

	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Acts only on the avatar and name ids, whose tags hold a FollowItem. Type 1 opens the
			// user page in mode 0 from PicItem fields. Type 2 opens it in mode 1 from VideoItem
			// fields.
			if(v.getId()==R.id.userface||v.getId()==R.id.username){
				
				FollowItem item = (FollowItem)v.getTag();
				if(item.feedad!=null){
					return;
				}
				UserItem useritem = new UserItem();
				if(item.type==1){
					PicItem picitem=(PicItem)item;
					useritem.id = picitem.userid;
					useritem.upic = picitem.userpic;
					useritem.name = picitem.username;
					SocialMgr.getInstance().showUserActivity(useritem,0);
				}else if(item.type==2){
					VideoItem vitem=(VideoItem)item;
					useritem.id = vitem.uid;
					useritem.upic = vitem.upic;
					useritem.name = vitem.uname;
					SocialMgr.getInstance().showUserActivity(useritem,1);					
				}

			}
			
		}
	};

	public View getAnimView(View convertView, final FollowItem item1 , ViewGroup parent) {
		// Relies on type-2 items being VideoItem instances.
		VideoItem item=(VideoItem)item1;
		if (convertView == null) {
			final ViewHolder holder = new ViewHolder();
			LayoutInflater layoutInflater = LayoutInflater.from(parent
					.getContext());
			convertView = layoutInflater.inflate(R.layout.anim_list_item, null);

			holder.imageView = (ImageView) convertView
					.findViewById(R.id.picview);

			holder.userImage = (ImageView) convertView
					.findViewById(R.id.userface);
			holder.userName = (TextView) convertView
					.findViewById(R.id.username);
			holder.userContent = (TextView) convertView
					.findViewById(R.id.contentview);
			holder.uploadTime = (TextView) convertView
					.findViewById(R.id.uploadtime);
			holder.likeView = (TextView) convertView
					.findViewById(R.id.likeview);
			holder.commentView = (TextView) convertView
					.findViewById(R.id.commentview);
			holder.deleteView = (TextView) convertView
					.findViewById(R.id.deleteview);
			holder.deleteView.setOnClickListener(clickListener);
			holder.userImage.setOnClickListener(clickListener);
			holder.adview=convertView.findViewById(R.id.ad_indicator);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		holder.adview.setVisibility(View.INVISIBLE);
		holder.userName.setText(item.uname);
		// Admin type 2 sees the id prefixed: id 42 shows as "42_" followed by the user name.
		if(ModMgr.getUserMgr().getAdminType()==2){
			holder.userName.setText(item.id+"_"+item.uname);
		}
		holder.uploadTime.setText(item.pubtime);
		// Delete shows for admin type 2 or the owner, with no login check here. Its tag is set
		// only when it is visible.
		if (ModMgr.getUserMgr().getAdminType()==2||ModMgr.getUserMgr().getUserID() == item.uid) {
			holder.deleteView.setVisibility(View.VISIBLE);
			holder.deleteView.setTag(item);
		} else {
			holder.deleteView.setVisibility(View.INVISIBLE);
		}
		if (TextUtils.isEmpty(item.description)) {
			holder.userContent.setVisibility(View.GONE);
		} else {
			holder.userContent.setText(item.description);
			holder.userContent.setVisibility(View.VISIBLE);
		}
		m_imgWorker.loadImage("", item.thumb, holder.imageView);
		holder.imageView.setTag(item.thumb);
		m_imgWorker.loadImage("", item.upic, holder.userImage);
		holder.userImage.setTag(item);
		holder.userImage.setClickable(true);
		holder.likeView.setText(" " + item.prefer);
		int itemWidth = (DeviceInfo.WIDTH - (NumInRow + 1)*ScreenUtility.dip2px(COMIC_INTER) )
				/ NumInRow;
		if(item.height==0){
			// Writes a default height back into the item itself. The layout below sizes the image
			// from thumbw and thumbh instead.
			item.height = DeviceInfo.WIDTH / 2;
		}
		convertView.findViewById(R.id.bottomview).setVisibility(View.VISIBLE);

		if (item.commentnum == 0) {
			holder.commentView.setVisibility(View.INVISIBLE);
		} else {
			holder.commentView.setText("" + item.commentnum);
			holder.commentView.setVisibility(View.VISIBLE);
		}
		// Height follows the thumbnail ratio, capped at 1.5 column widths. The cap is also the
		// default when either dimension is zero: 720x405 in 517 px gives 290.
		int h = (int)(1.5*itemWidth);
		if(item.thumbw!=0&&item.thumbh!=0){
			h=item.thumbh*itemWidth/item.thumbw;
			h=Math.min((int)(1.5*itemWidth), h);
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				itemWidth, h);
		holder.imageView.setLayoutParams(params);
		View playbtn=convertView.findViewById(R.id.playbtn);
		playbtn.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams playparams=(android.widget.RelativeLayout.LayoutParams) playbtn.getLayoutParams();
		// Centres the 30 dp play button over the image: with h 290 and 90 px at 3x density, the
		// top margin is 100.
		playparams.topMargin=(h-ScreenUtility.dip2px(30))/2;
		return convertView;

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
		// Always 0, so row ids carry no meaning.
		return 0;
	}

	/**
	 * With short-comic feed ads on, LocalADMgr maps the position against the current list.
	 * Otherwise the position passes through unchanged.
	 */
	public int getRealPos(int pos) {
		if(LocalADMgr.getInstance().showShortcomicFeedAd())
			return LocalADMgr.getInstance().getRealPos(m_listInfo, pos);
		return pos;
	}
	public void addItemLast(List<FollowItem> datas) {
		m_listInfo.addAll(datas);
	}

	/**
	 * Replaces the whole contents rather than prepending.
	 */
	public void addItemTop(List<FollowItem> datas) {
		clearAll();
		addItemLast(datas);
	}
	/**
	 * Prepends the items. If life feed ads are enabled, LocalADMgr then inserts ads into the whole
	 * list at the picture-feed interval.
	 */
	public void InsertItemTop(List<FollowItem> datas) {
		m_listInfo.addAll(0, datas);
		if(LocalADMgr.getInstance().showLifeFeedAd()){
			LocalADMgr.getInstance().addFeedToListV(m_listInfo, FollowItem.class, LocalADMgr.getInstance().getPicFeedAdInter());
		}
	}
	public void clearAll() {
		m_listInfo.clear();
	}

	@Override
	public void refresh() {
		notifyDataSetChanged();
	}
}
