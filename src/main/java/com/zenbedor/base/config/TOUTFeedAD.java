/*
 * Adapts a TT feed ad to the app's FeedAD type by keeping the SDK object in mData and casting it
 * back to TTFeedAd in every getter. Text, images, button text and image mode come straight from
 * the SDK. The two onShow overloads first call the base class, then register the views with the
 * SDK, whose interaction callbacks are left empty here.
 */
package com.zenbedor.base.config;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.List;

public class TOUTFeedAD extends FeedAD {
	/**
	 * Held as Object and cast on each use; TOUTDrawFeedAD passes a TTDrawFeedAd through the same
	 * constructor, which compiles only because that type is a TTFeedAd.
	 */
	protected Object mData;

	public TOUTFeedAD(TTFeedAd object) {
		mData = object;
	}
	
	/**
	 * mShowTimes is private, starts at 1000000 and is not changed in this class, so this returns
	 * false.
	 */
	public boolean isOutOfTime()
	{
		return mShowTimes <= 0;
	}
	
	@Override
	public void onAdClick(View view)
	{
	}
		@Override
	    public void onAdShow(View view) {
	    }
		
	 @Override
	public int getADType()
	{
		return 3;
	}

	 @Override
	public View getAdView()
	{
		return ((TTFeedAd)mData).getAdView();
	}

	 @Override
	public View getAdView(boolean fromCache, boolean upPlay)
	{
		return ((TTFeedAd)mData).getAdView();
	}
	 
	 @Override
	public ArrayList<String> getImgUrls()
	{
		// Keeps the SDK's image order; an empty image list gives an empty result.
		List<TTImage> arr = ((TTFeedAd)mData).getImageList();
		ArrayList<String> strs = new ArrayList<String>();
		for(TTImage i:arr)
		{
			strs.add(i.getImageUrl());
		}
		return strs;
	}
	 
	
	
	
	 @Override
	public String getIconUrl()
	{
		TTImage timg = ((TTFeedAd)mData).getIcon();
		// Null when the ad has no icon.
		if(timg != null)
			return timg.getImageUrl();
		return null;
	}
	
	 @Override
		public String getImgUrl()
		{
			List<TTImage> arr = ((TTFeedAd)mData).getImageList();
			// Gives the first image URL, or null for an ad with no images.
			if(arr.size() >= 1)
				return arr.get(0).getImageUrl();
			return null;		
		}
		 @Override
		public boolean isApp() {
			// True only for SDK interaction type 4; isDownloadApp applies the same test.
			return ((TTFeedAd)mData).getInteractionType() ==  4;
		}

		 @Override
		public String getDesc() {
			return ((TTFeedAd)mData).getDescription();
		}

		 @Override
		public String getTitle() {
			return ((TTFeedAd)mData).getTitle();
		}	 
		 
		 @Override
		protected int getOutOfTime() {
			// Returns the constant 30 for every TT feed ad.
			return LIMIT_MIN_TIME;
		}

		 @Override
		 public boolean isDownloadApp()
		 {
			 return ((TTFeedAd)mData).getInteractionType() ==  4;
		 }
		
		 @Override
		 public String getButtonText()
		 {
			 return ((TTFeedAd)mData).getButtonText();
		 }
		 
		public void onShow(ViewGroup adLayout,View view)
		{
			// The base class handles the show first; then the layout and the single view are
			// registered with the SDK, whose callbacks do nothing.
			super.onShow(adLayout, view);
				((TTFeedAd)mData).registerViewForInteraction(adLayout, view, new TTNativeAd.AdInteractionListener() {
		            @Override
		            public void onAdClicked(View view, TTNativeAd ad) {
		            }

		            @Override
		            public void onAdCreativeClick(View view, TTNativeAd ad) {
		            }

		            @Override
		            public void onAdShow(TTNativeAd ad) {
		            	
		            }
		        });	
		}
		public void onShow(ViewGroup adLayout,List<View> clicks,List<View> creatives)
		{
			// Works like the single-view overload, but registers click views and creative views as
			// separate lists.
			super.onShow(adLayout, clicks, creatives);
			((TTFeedAd)mData).registerViewForInteraction(adLayout, clicks, creatives, new TTNativeAd.AdInteractionListener() {
	            @Override
	            public void onAdClicked(View view, TTNativeAd ad) {
	            }

	            @Override
	            public void onAdCreativeClick(View view, TTNativeAd ad) {
	            }

	            @Override
	            public void onAdShow(TTNativeAd ad) {
	            	
	            }
	        });	
		}
		
		@Override
		public void setActivityForDownloadApp(Activity activity)
		{
			((TTFeedAd)mData).setActivityForDownloadApp(activity);
		}
		@Override
		public int getImageMode()
		{
			return ((TTFeedAd)mData).getImageMode();
		}
		
	  
		private static final int LIMIT_MIN_TIME = 30;
		private int mShowTimes = 1000000;
}
