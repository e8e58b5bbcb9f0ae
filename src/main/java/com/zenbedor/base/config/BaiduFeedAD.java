/*
 * Wraps a Baidu NativeResponse as a FeedAD, passing image, icon, title and description through to
 * the SDK object and routing shows and clicks back to it. A show budget counts down on each
 * onAdShow, and isOutOfTime reports expiry once that budget is spent or the SDK says the ad is no
 * longer available.
 */
package com.zenbedor.base.config;

import android.text.TextUtils;
import android.view.View;

import com.baidu.mobads.sdk.api.NativeResponse;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.App;

public class BaiduFeedAD extends FeedAD {

	private Object mData;
	/**
	 * Default budget large enough to act as unlimited; the two-argument constructor replaces it
	 * only for a positive count, so passing 0 or -1 keeps 1000000.
	 */
	private int mShowTimes = 1000000;
	private static final int LIMIT_MIN_TIME  = 30;
	public BaiduFeedAD(NativeResponse data) {
		mData = data;
	}
	
	public BaiduFeedAD(NativeResponse data, int showTimes) {
		mData = data;
		if(showTimes > 0){
			mShowTimes = showTimes;
		}
	}

    public boolean isOutOfTime() {
        return mShowTimes <= 0  || !((NativeResponse) mData).isAdAvailable(App.getInstance()) ;
    }

    @Override
    public void onAdShow(View v) {
        // Each show spends one unit, so with a budget of 3, the third onAdShow makes isOutOfTime
        // return true.
        mShowTimes --;
        ((NativeResponse) mData).registerViewForInteraction(v, mListener);
    }

	@Override
	protected int getOutOfTime() {
		return LIMIT_MIN_TIME;
	}

	@Override
	public boolean isApp() {
		return true;
	}

	/**
	 * Registered with the SDK in onAdShow; every callback here is empty, so SDK exposure and click
	 * events cause no action in this class.
	 */
	NativeResponse.AdInteractionListener mListener = new NativeResponse.AdInteractionListener() {
		/* *
		 * 广告已曝光回调
		 */
		public void onADExposed() {
		}

		/* *
		 * 广告点击回调
		 */
		public void onAdClick() {
		}

		@Override
		public void onADStatusChanged() {

		}

		@Override
		public void onAdUnionClick() {

		}

		/**
		 * 广告曝光失败回调
		*/
		@Override
		public void onADExposureFailed(int i) {

		}
	};

	@Override
	public void onAdClick(View v) {
		UmengEventTracker.trackFeedAction("baidu_feed_click");
		if(bclickconfirm){ //百度联盟广告
			((NativeResponse) mData).handleClick(v, true);
		}else{
			((NativeResponse) mData).handleClick(v);	
		}
	}



	@Override
	public String getImgUrl() {
		return ((NativeResponse)mData).getImageUrl();
	}

	@Override
	public String getIconUrl() {
		return ((NativeResponse)mData).getIconUrl();
	}

	@Override
	public String getDesc() {
		String s = ((NativeResponse)mData).getDesc();
		String t = getTitle();
		// TextUtils.isEmpty treats null and "" alike, so an ad with no description shows its title
		// in that slot instead.
		if(TextUtils.isEmpty(s)){
			return t;
		}else{
			return s;
		}
	}

	@Override
	public String getTitle() {
		String s = ((NativeResponse)mData).getTitle();
		return s;
	}

	@Override
	public boolean isDownloadApp() {
		return true;
	}

	@Override
	public int getADType() {
		return 2;
	}
}
