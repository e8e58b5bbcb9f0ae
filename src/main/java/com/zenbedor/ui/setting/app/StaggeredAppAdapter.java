/*
 * Binds app-list rows and feed-ad rows, and runs one APK download at a time. Items live in a
 * LinkedList: an item with feedad set is drawn by getADView, and any other item by the app-row
 * layout with an action button. Tapping that button calls downloadapk, which starts an async
 * download that reports back to this adapter through IHttpNotify. curdownitem and downprogress
 * hold that download's state and drive the button label for its row until finish installs the file
 * or failure clears it. changead places ads again after each data change.
 */
package com.zenbedor.ui.setting.app;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.CommonItem;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.JuHeFeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.http.IHttpNotify;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.yourking.UpdateAppManager;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.service.SysTaskUtils;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StaggeredAppAdapter extends BaseAdapter implements IHttpNotify {
	/**
	 * Backing list for every row; app items and ad rows both live here, and ad rows are the items
	 * whose feedad is set.
	 */
	private LinkedList<AppItem> m_listInfo;

	Activity mContext;
	ImageWorker m_imgWorker;

	private static final int TYPE_DATA = 0;
	private static final int TYPE_AD = 1;


	/**
	 * Id of the entry whose version is compared with this app's own version code in getView,
	 * instead of always offering install.
	 */
	int curappid = 1003;


	public StaggeredAppAdapter(Activity context) {
		mContext = context;
		m_listInfo = new LinkedList<AppItem>();

		m_imgWorker = new ImageWorker(context, 200, 200);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
	}

	public void resume()
	{
		changead();
	}

	/**
	 * Asks LocalADMgr to place feed ads into the list when app-list ads are enabled, then
	 * refreshes. It is called after every data change and on resume, so ads follow the latest
	 * data.
	 */
	private void changead()
	{
		if(LocalADMgr.getInstance().showAppAd()) {
			LocalADMgr.getInstance().addFeedToAppList(m_listInfo,AppItem.class);
		}

		notifyDataSetChanged();
	}


	public int pwidth = DeviceInfo.WIDTH;

	/**
	 * Non-positive widths are ignored and the previous value is kept.
	 */
	public void setParentWidth(int width) {
		if (width > 0) {
			pwidth = width;
		}
	}

	@Override
	public int getItemViewType(int position) {

		// The type depends only on whether the item carries a feedad.
		AppItem item = m_listInfo.get(position);
		if(item.feedad == null)
		{
			return TYPE_DATA;
		}

		return TYPE_AD;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppItem itemdata = m_listInfo.get(position);

		if(getItemViewType(position) == TYPE_AD)
		{
			return getADView(convertView,itemdata,parent);
		}

		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			view = inflater.inflate(R.layout.applist_item, null);
			ViewHolder holder = new ViewHolder();
			holder.iconView = (ImageView)view.findViewById(R.id.iconview);
			holder.desView = (TextView)view.findViewById(R.id.des);
			holder.titleView = (TextView)view.findViewById(R.id.title);
			holder.todoView = (TextView) view.findViewById(R.id.todobtn);
			holder.todoView.setOnClickListener(todoClickListener);

			view.setTag(holder);
		}


		// The holder comes from the view's tag, set when this row was first inflated.
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.todoView.setTag(itemdata);
		holder.desView.setText(itemdata.des);
		holder.titleView.setText(itemdata.title);

		// Enabled is reset on every bind because a recycled row may have been disabled by the
		// matching-version case below.
		holder.todoView.setEnabled(true);
		// The row that matches the active download shows its percent, such as "35%", instead of an
		// action label.
		if(curdownitem != null && curdownitem.id == itemdata.id)
		{
			holder.todoView.setText("" + downprogress +"%");
		}
		else {
			holder.todoView.setText("安装");
			// For the entry with curappid, the button offers an upgrade when the listed version is
			// newer; otherwise it shows the installed label and is disabled.
			if(itemdata.id == curappid)
			{
				if(UpdateAppManager.isNewer(itemdata.ver, AppInfo.VERSION_CODE))
				{
					holder.todoView.setText("升级");
				}
				else
				{
					holder.todoView.setText("已安装");
					holder.todoView.setEnabled(false);
				}

			}
		}

		m_imgWorker.loadImage("",itemdata.icon,(ImageView) holder.iconView);

		return view;
	}


	public View getADView(View convertView, CommonItem itemdata, ViewGroup parent)
	{
		// Sizing happens only when a new row is inflated, and recycled rows keep the sizes already
		// set. If DeviceInfo.WIDTH is 1080, dip2px(26) is 78 and dip2px(10) is 30, the strip
		// height is (1080-78)/3=334, then 2*334/3=222, plus 30, giving 252. The picture height is
		// width/1.78, so a width of 1040 gives 584.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.picad_footer,null);
			if(DeviceInfo.WIDTH != 0)
			{
				View relative = convertView.findViewById(R.id.piclist);
				int height = (DeviceInfo.WIDTH - ScreenUtility.dip2px(26)) / 3;
				height = 2* height / 3;
				height += ScreenUtility.dip2px(10);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relative.getLayoutParams();
				params.height = height;
				relative.setLayoutParams(params);

				View picview = convertView.findViewById(R.id.picview);
				params = (RelativeLayout.LayoutParams) picview.getLayoutParams();
				params.width = DeviceInfo.WIDTH - ScreenUtility.dip2px(20);
				params.height = (int) ((double)params.width /1.78);
				picview.setLayoutParams(params);
			}
		}




		// An ad-typed row whose feedad is null shows the bare layout.
		if(itemdata.feedad == null)
		{
			return convertView;
		}

		View view = convertView;

		FeedAD ad = (FeedAD)itemdata.feedad;
		TextView contentView = (TextView) view.findViewById(R.id.contentview);
		contentView.setText(ad.getDesc());
		ViewGroup viewGroup = (ViewGroup) view;
		View clickview = view.findViewById(R.id.clickview);


		// source is assigned before onShow is called.
		ad.source = UmengEventTracker.PICLIST;
		ad.onShow(viewGroup,clickview);

		// Type 2 also gets the row-level click handler, with the item as tag for onadclick. Type 6
		// returns whatever view the JuHeFeedAD binding hands back. Type 3 picks a layout from the
		// image mode and falls back to a single image. Any other type keeps only the description.
		if(ad.getADType() == 2)
		{
			setSingleImageAdView(ad,viewGroup);
			viewGroup.setOnClickListener(onadclick);
			viewGroup.setTag(itemdata);
		}
		else if(ad.getADType() == 6)
		{
			return  renderJuheAd(ad,viewGroup);
		}
		else if(ad.getADType() == 3) {
			int mode = ad.getImageMode();
			if (mode == 2 ||
					mode == 3) {
				setSingleImageAdView(ad,viewGroup);
			}
			else if (mode == 5) {
				setVideoAdView(ad,viewGroup);
			}
			else if (mode == 4) {
				setImageGroupAdView(ad,viewGroup);
			}
			else
			{
				setSingleImageAdView(ad,viewGroup);
			}
		}

		return view;
	}

	/**
	 * Each of the three layout methods shows one of picview, piclist and videopanel, hides the
	 * other two and empties the video panel, so a recycled row never keeps the layout of a
	 * previous ad.
	 */
	void setSingleImageAdView(FeedAD ad,ViewGroup view) {

		View picview_loaout = view.findViewById(R.id.picview);

		View piclist_layout = view.findViewById(R.id.piclist);
		ViewGroup videoLayout = (ViewGroup) view.findViewById(R.id.videopanel);
		picview_loaout.setVisibility(View.VISIBLE);
		piclist_layout.setVisibility(View.GONE);
		videoLayout.setVisibility(View.GONE);
		videoLayout.removeAllViews();
		picview_loaout.setTag(ad.getImgUrl());
		m_imgWorker.loadImage("",ad.getImgUrl(),(ImageView) picview_loaout);
	}

	void setImageGroupAdView(FeedAD ad,ViewGroup view) {
		View picview_loaout = view.findViewById(R.id.picview);
		ViewGroup piclist_layout = (ViewGroup) view.findViewById(R.id.piclist);
		ViewGroup videoLayout = (ViewGroup) view.findViewById(R.id.videopanel);
		picview_loaout.setVisibility(View.GONE);
		piclist_layout.setVisibility(View.VISIBLE);
		videoLayout.setVisibility(View.GONE);
		videoLayout.removeAllViews();
		ImageView image1 = (ImageView) piclist_layout.findViewById(R.id.picview1);
		ImageView image2 = (ImageView) piclist_layout.findViewById(R.id.picview2);
		ImageView image3 = (ImageView) piclist_layout.findViewById(R.id.picview3);
		ArrayList<String> urlArr = ad.getImgUrls();
		// With fewer than three URLs nothing is loaded, and the three images keep whatever they
		// held.
		if(urlArr.size() < 3)return;
		image1.setTag(urlArr.get(0));
		m_imgWorker.loadImage("",urlArr.get(0),(ImageView) image1);
		image2.setTag(urlArr.get(1));
		m_imgWorker.loadImage("",urlArr.get(1),(ImageView) image2);
		image3.setTag(urlArr.get(2));
		m_imgWorker.loadImage("",urlArr.get(2),(ImageView) image3);
	}

	void setVideoAdView(FeedAD ad,ViewGroup view) {
		View picview_loaout = view.findViewById(R.id.picview);
		View piclist_layout = view.findViewById(R.id.piclist);
		ViewGroup videoLayout = (ViewGroup) view.findViewById(R.id.videopanel);
		picview_loaout.setVisibility(View.GONE);
		piclist_layout.setVisibility(View.GONE);
		videoLayout.setVisibility(View.VISIBLE);
		videoLayout.removeAllViews();

		View videoview = ad.getAdView();
		if(videoview != null)
		{
			// A View can have only one parent, so the ad view is detached from any earlier
			// container before it is added; this removes all of that container's children.
			ViewGroup parent = (ViewGroup) videoview.getParent();
			if(parent != null) {
				parent.removeAllViews();
			}
			int width = ScreenUtility.dip2px(226);
			if(DeviceInfo.WIDTH > 0)
			{
				width = DeviceInfo.WIDTH - ScreenUtility.dip2px(20);
			}
			// Keeps a 16:9 box; a width of 1040 gives a height of 585.
			int height = width * 9/16;
			videoview.setLayoutParams(new RelativeLayout.LayoutParams(width,height));
			videoLayout.addView(videoview);
		}

	}


	View renderJuheAd(FeedAD ad,ViewGroup view)
	{
	 	// Overrides the source set in getADView. The cast below needs type-6 ads to be JuHeFeedAD
	 	// instances; any other class throws ClassCastException.
	 	ad.source = UmengEventTracker.FEEDCOMMENT;
		View piclist_layout = view.findViewById(R.id.piclist);
		ViewGroup videoLayout = (ViewGroup) view.findViewById(R.id.videopanel);
		piclist_layout.setVisibility(View.GONE);
		videoLayout.setVisibility(View.GONE);
		videoLayout.removeAllViews();

		TextView contentView = (TextView) view.findViewById(R.id.contentview);
		contentView.setText(ad.getDesc());
		ImageView imageView = (ImageView) view.findViewById(R.id.picview);
		m_imgWorker.loadImage("",ad.getImgUrl(),imageView);
		imageView.setVisibility(View.VISIBLE);

		JuHeFeedAD juheFeedAD = (JuHeFeedAD) ad;
		View clickview = view.findViewById(R.id.clickview);
		View retview = juheFeedAD.bindview(view,clickview,mContext);
		return retview;
	}


	View.OnClickListener onadclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object obj = v.getTag();
			// This tag is set in getADView only for type-2 ads.
			if(obj != null && obj instanceof CommonItem) {
				CommonItem item = (CommonItem) v.getTag();
				if (item.feedad != null) {
					LocalADMgr.getInstance().doADClick(item, v);
				}
			}
		}
	};


	/**
	 * The single active download and its last shown percent. Both drive the button label in
	 * getView, and curdownitem blocks a second download until finish or failure clears it.
	 */
	AppItem curdownitem;
	int downprogress;
	View.OnClickListener todoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.todobtn) {
				// Without storage permission the tap only requests it, so the user must tap again
				// after granting it.
				if(!AppInfo.hasStoragePermissions(mContext)) {
					AppInfo.requestStoragePermissions(mContext);
					return;
				}
				AppItem item = (AppItem) v.getTag();
				downloadapk(item);
			}
		}
	};

	void downloadapk(AppItem item)
	{

		if(curdownitem != null)
		{
			BaseToast.show("有正在下载的任务");
			return;
		}
		curdownitem = item;
		downprogress = 0;
		HttpSession session = new HttpSession();
		// The file is named after the last path part of the item url plus .apk, in KwDirs
		// directory 21. The path is kept on the item so IHttpNotifyFinish can find the file.
		String filename = KwFileUtils.getFileNameByPath(item.url);
		String localpath = KwDirs.getDir(21) + filename + ".apk";
		curdownitem.localpath = localpath;
		// This adapter is the notify target, so progress and completion come back through the
		// IHttpNotify methods below.
		session.asyncDownload(item.url,localpath,this);
	}


	class ViewHolder {
		ImageView iconView;
		TextView titleView;
		TextView todoView;
		TextView desView;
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

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Appends, then changead places ads again and refreshes.
	 */
	public void addItemLast(List<AppItem> arrs) {
		m_listInfo.addAll(arrs);
		changead();
	}

	/**
	 * Returns a copy, so changes to it leave the adapter's list alone.
	 */
	public ArrayList<AppItem> getAppArr() {
		ArrayList<AppItem> tmpdata = new ArrayList<AppItem>();
		tmpdata.addAll(m_listInfo);
		return tmpdata;
	}

	public void addItemTop(List<AppItem> arrs) {
		clearAll();
		addItemLast(arrs);
	}



	/**
	 * Does not refresh; addItemTop refreshes afterwards through changead.
	 */
	public void clearAll() {
		m_listInfo.clear();
	}

	@Override
	public void IHttpNotifyStart(HttpSession session, int totalSize, HttpResult result) {
		downprogress = 0;
		notifyDataSetChanged();
	}

	@Override
	public void IHttpNotifyProgress(HttpSession session, int totalSize, int downSize, byte[] byResult, int nReaded) {
		if (totalSize <= 0) {
			return;
		}
		// The multiply is done in long so large files don't overflow int: 30,000,000 downloaded
		// bytes times 100 is past int range. The list refreshes only when the percent moves more
		// than 5 points past the last shown value, so 0 to 6 refreshes but 0 to 5 does not.
		int curper = (int) ((long) downSize * 100 / totalSize);
		if(curper > downprogress + 5)
		{
			downprogress = curper;
			notifyDataSetChanged();
		}
	}

	@Override
	public void IHttpNotifyFinish(HttpSession session, HttpResult result) {
	    // The path comes from curdownitem, not from the session, and the installer is launched
	    // only if the file exists.
	    File file = new File(curdownitem.localpath);
	    if(file.exists()) {
	        SysTaskUtils.installApk(file);
        }
		curdownitem = null;
		downprogress = 0;
		notifyDataSetChanged();
	}

	@Override
	public void IHttpNotifyFailed(HttpSession session, HttpResult result) {
		BaseToast.show("下载失败，请稍后再试");
		// Clearing curdownitem lets a new download start.
		curdownitem = null;
	}
}
