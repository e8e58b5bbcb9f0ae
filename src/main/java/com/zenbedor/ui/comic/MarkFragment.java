/*
 * Shows a rating screen for one comic, with its thumbnail, its title and five stars. Tapping a
 * star sets mark to twice the star count, and the send button posts that mark to a server on a
 * worker thread. A comic already in the local score list is shown with its stored stars and locked
 * against further rating. On an "ok" reply, a copy of the comic with its score is added to that
 * list and the screen closes. The bsending and isMarked flags block repeated sends.
 */
package com.zenbedor.ui.comic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.smallpiccache.SmallPicCacheMgr;
import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.mod.list.ComicList;
import com.zenbedor.mod.list.ListType;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.yourking.R;

import java.io.Serializable;

public class MarkFragment extends BaseSwipeFragment {
	public static final String Tag="MarkFragment";
	private ComicInfoBase comicInfo;
	/**
	 * The comic travels in the arguments as a Serializable under "comicInfo", so it survives
	 * fragment recreation; when info is null, no arguments are set.
	 */
	public static final MarkFragment newInstance(ComicInfoBase info) {
		MarkFragment fragment = new MarkFragment();
		if (info != null) {
			Bundle args = new Bundle(1);
			args.putSerializable("comicInfo", info);
			fragment.setArguments(args);
		}
		return fragment;
	}


	private void setComicInfo(ComicInfoBase info) {
		comicInfo = info;
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Bundle b=getArguments();
		if(b !=null)
		{
			// This key must match the one used in newInstance.
			Object obj=b.getSerializable("comicInfo");
			if(obj!=null)
			{
				setComicInfo((ComicInfoBase) obj);
			}
		}
		View rootView = inflater.inflate(R.layout.mark_fragment, container, false);
		// The root view is kept in a field so selectStar and the image callback can find views
		// after this method returns.
		rootview=rootView;
		((BaseImageView) rootView.findViewById(R.id.returnbtn)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
		rootView.findViewById(R.id.tv_Right).setOnClickListener(onclick);
		rootView.findViewById(R.id.sendbtn).setOnClickListener(onclick);
		rootView.findViewById(R.id.star1).setOnClickListener(onclick);
		rootView.findViewById(R.id.star2).setOnClickListener(onclick);
		rootView.findViewById(R.id.star3).setOnClickListener(onclick);
		rootView.findViewById(R.id.star4).setOnClickListener(onclick);
		rootView.findViewById(R.id.star5).setOnClickListener(onclick);

		if (!TextUtils.isEmpty(comicInfo.thumbnailImg)) {
			SmallPicCacheMgr.asynGetPic(comicInfo.thumbnailImg,new SmallPicCacheMgr.ISmallPicCacheListener() {
				@Override
				public void onGetPicFinish( boolean ret,String url,String savepath,Object tag,Bitmap bitmap)
				{
					// The picture may arrive after the fragment has been removed, so views are
					// touched only while it is still added. The bitmap is decoded from the saved
					// file path rather than taken from the callback argument.
					if(isAdded() && rootview!=null)
					{
						Bitmap b=  BitmapFactory.decodeFile(savepath);
						((ImageView) rootview.findViewById(R.id.info_comic_pic)).setImageBitmap(b);
					}
				}
			},null,true,null);
		}
		//看是否评分过了
		ComicList list= ModMgr.getListMgr().getList(ListType.LIST_SCORE);
		if(list!= null)
		{
			int idx= list.indexOfEx(comicInfo);
			if(idx!= -1)
			{
				//评分过了
				isMarked=true;
				// Stored scores use the doubled scale, so halving gives stars; for example, a
				// stored 8 lights four stars.
				selectStar((int)(list.get(idx).score/2));
			}
		}
		TextView tv = (TextView) rootView.findViewById(R.id.comictitle);
		tv.setText(comicInfo.name);

		return rootView;
	}

    @Override
    public  void close()
	{
		super.close();
	}

	int mark=0;
	boolean bsending;
	boolean isMarked=false;
	/**
	 * Star k is selected when nstar is at least k, so 3 lights stars one to three. The tip text
	 * changes only for 1 to 5. mark becomes nstar*2, so four stars sends 8.
	 */
	void selectStar(int nstar)
	{
		rootview.findViewById(R.id.star1).setSelected(nstar>0);
		rootview.findViewById(R.id.star2).setSelected(nstar>1);
		rootview.findViewById(R.id.star3).setSelected(nstar>2);
		rootview.findViewById(R.id.star4).setSelected(nstar>3);
		rootview.findViewById(R.id.star5).setSelected(nstar>4);
		TextView tv=(TextView) rootview.findViewById(R.id.marktip);
		if(nstar ==1)
		{
			tv.setText("很差");
		}else if(nstar == 2)
		{
			tv.setText("较差");
		}else if(nstar==3)
		{
			tv.setText("还行");
		}else if(nstar==4)
		{
			tv.setText("推荐");
		}else if(nstar==5)
		{
			tv.setText("强推");
		}
		mark=nstar*2;
	}
	View rootview;
	View.OnClickListener onclick=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Once the comic is marked, every click, including send, only shows a toast.
			if(isMarked)
			{
				BaseToast.show("您已经评过分了");
				return;
			}
			if(v.getId() == R.id.star1)
			{
				selectStar(1);
			}else if(v.getId() == R.id.star2)
			{
				selectStar(2);
			}
			else if(v.getId() == R.id.star3)
			{
				selectStar(3);
			}
			else if(v.getId() == R.id.star4)
			{
				selectStar(4);
			}
			else if(v.getId() == R.id.star5)
			{
				selectStar(5);
			}else if(v.getId() == R.id.sendbtn)
			{
				sendMark();
			}
		}
	};
	/**
	 * The checks run in order: request in flight, no star chosen, already rated. bsending is set
	 * before the job starts, so taps during the request are refused.
	 */
	void sendMark()
	{
		if(bsending)
		{
			BaseToast.show("正在发送，请稍候");
			return;
		}
		if(mark==0)
		{
			BaseToast.show("请选择星星");
			return;
		}

		if(isMarked)
		{
			BaseToast.show("您已经评过分了");
			return;
		}
		//发送给后台评分
		bsending=true;
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, new Runnable() {
			public void run() {
				// The request carries the comic's rid, the doubled mark and the common URL suffix,
				// and the reply body is read as a string.
				String url = "http://server.example/php/server.php?act=comicmark&cid="+comicInfo.rid+"&score="+mark+"&"+UrlManagerUtils.getUrlSuffix() ;
				final String ret= HttpSession.getString(url);
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {

					@Override
					public void call() {
						// bsending is cleared whatever the reply, so a failed send can be retried.
						bsending=false;
						if("ok".equals(ret))
						{
							//保存到本地list
							ComicList list= ModMgr.getListMgr().getList(ListType.LIST_SCORE);
							if(list!=null)
							{
								// The oldest entry is dropped once the list holds more than 1000,
								// so it grows to at most 1001.
								if(list.size()>1000)	{
									list.remove(0);
								}
								// The score is set on the clone rather than on comicInfo.
								ComicInfoBase info=(ComicInfoBase)comicInfo.clone();
								info.score=mark;
								list.add(info);
							}
							BaseToast.show("评分成功,明日即可显示");
							close();
						}else{
							BaseToast.show("评分失败,请稍后再试");
						}
					}
				});
			}
		});

	}
}
