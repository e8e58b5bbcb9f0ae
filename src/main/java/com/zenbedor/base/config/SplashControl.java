/*
 * Picks and shows one startup splash from flags in LocalADMgr: a local image or an ad from the
 * Baidu, TT or GDT SDK, or, when no splash is wanted, a direct call to the delegate's initUI.
 * showSplash stores the container, activity and delegate in fields that every later path and SDK
 * callback reads, so it has to run first. The local, TT, GDT and Baidu paths each show the welcome
 * area and arm a 5 or 6 second fallback, and they end through hideAd. A failing Baidu load moves
 * through three ids, then to a last Baidu try or a TT splash.
 */
package com.zenbedor.base.config;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.base.utils.KwTimer;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.R;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class SplashControl {
	/**
	 * Gets initUI when an ad is on screen or no splash is shown, and gets hideAD each time hideAd
	 * runs.
	 */
	SplashDelegate 			delegate;
	/**
	 * Container saved by initBaiduSplashAD so that the Baidu retries and the TT fallback in
	 * bdlistener load into the same view.
	 */
	ViewGroup              spparentview;
	Activity 		context;
	ViewGroup 		containview;
	SplashAD              splashADGDT;
	/**
	 * With needinter set and either optimize mode or start type 1, no splash is shown: the
	 * interstitial opens and hideAd dismisses at once, with bneedshowinter still false so the
	 * interstitial is not opened twice. Otherwise start type 0 forces a Baidu splash with the
	 * extra request options, a ready local image comes next, and then the splash type picks the
	 * SDK.
	 */
	public void showSplash(ViewGroup amcontainview,Activity text,boolean needinter,SplashDelegate damdelegate)
	{
		containview = amcontainview;
		context = text;
		delegate = damdelegate;
		// Local splash is on but its image is missing, so the download is requested; readiness is
		// checked again below before the local image is used.
		if(LocalADMgr.getInstance().isShowLocalSplash() && !LocalADMgr.getInstance().isLocalSplashReady())
			LocalADMgr.getInstance().downLocalSplashImage();
		if(LocalADMgr.getInstance().showSplash())
		{
			if(needinter && (LocalADMgr.getInstance().isOptimizeAd() || LocalADMgr.getInstance().getStartType() == 1))
			{
				LocalADMgr.getInstance().showInterAd();
                hideAd();
			}
			else
			{
			 // Lets a later hideAd open the interstitial once when the start type is 2; the branch
			 // above opens it directly instead.
			 bneedshowinter = true;
			if(LocalADMgr.getInstance().getStartType() == 0)
				initBaiduSplashAD(containview,true);
			else if(LocalADMgr.getInstance().isShowLocalSplash() && LocalADMgr.getInstance().isLocalSplashReady())
			{
				initLocalSplash();
			}
			else {
				// Type 3 loads a TT splash, 2 a GDT splash and 1 a Baidu splash without the extra
				// request options.
				int spt = LocalADMgr.getInstance().getSplashType();
				if(spt == 3)
					initTTSplashAD(containview);
				else if (spt == 4)
				{
					try
					{
					   initJHSplashAD(containview);
					}
					catch (Exception e)
					{
					}
				}
				else if(spt == 2)
					initSplashAD();
				else if(spt == 1)
					initBaiduSplashAD(containview,false);
			}
			}
		}
		else
			delegate.initUI();
			
	}
	private void initLocalSplash() {
		
	    RelativeLayout adsRl = (RelativeLayout) containview.findViewById(R.id.adsRl);
	    ImageView locaspl = (ImageView) containview.findViewById(R.id.localsplash);
        
		if(locaspl == null)
			return;
		Bitmap bitmap = ImageManager.getBitmap(LocalADMgr.getInstance().getLocalSplashImagePath(),false);
		locaspl.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {

                // A tap hands the activity to LocalADMgr; the timer below still dismisses the
                // splash afterwards.
                LocalADMgr.getInstance().ClickLocalSplash(context);
			}			
		});
	   locaspl.setVisibility(View.VISIBLE);
	   locaspl.setImageBitmap(bitmap);
	   // Records the show under the SPLASHAD event, as each ad path does before it loads.
	   LocalADMgr.getInstance().onShowSplash(UmengEventTracker.SPLASHAD);
	   ImageView welcomeBottom = (ImageView)containview.findViewById(R.id.welcome_bottom);
	    if(welcomeBottom != null)
	        welcomeBottom.setImageResource(LocalADMgr.getInstance().welcomeBottomID());
	    if(containview != null)
	            containview.setVisibility(View.VISIBLE);
		KwTimer timer = new KwTimer(new KwTimer.Listener()
		{

			@Override
			public void onTimer(KwTimer atimer) {
				hideAd();
			}					
		});
		// The local image has no skip or close callback, so this 5000 ms timer is the only thing
		// that reaches hideAd on this path.
		timer.start(5000);
	}
    /**
     * Set while a splash whose end should open the interstitial is pending; cleared after the
     * first interstitial, so repeated hideAd calls open it at most once.
     */
    boolean bneedshowinter = false;
	/**
	 * Reached from every ending, often more than once per splash (an SDK close or error plus the
	 * fallback timer), so delegate.hideAD sees repeats. Example: start type 2, TT skip at 2 s
	 * calls hideAD and showInterAd and clears the flag; the 5 s timer then calls hideAD again but
	 * opens no second interstitial.
	 */
	void hideAd()
	{
		delegate.hideAD();
		if(bneedshowinter && LocalADMgr.getInstance().getStartType() == 2)
		{
			LocalADMgr.getInstance().showInterAd();
			bneedshowinter = false;
		}
	}
	

	/**
	 * Asks the TT SDK for a 480x800 splash with a 3000 ms load timeout; an error or timeout
	 * dismisses at once, and a loaded ad replaces the container's children.
	 */
	private void initTTSplashAD(final ViewGroup mSplashContainer) {
		LocalADMgr.getInstance().onShowSplash(UmengEventTracker.SPLASHAD);
		 ImageView welcomeBottom = (ImageView)containview.findViewById(R.id.welcome_bottom);
		    if(welcomeBottom != null)
		        welcomeBottom.setImageResource(LocalADMgr.getInstance().welcomeBottomID());
		    if(containview != null)
		            containview.setVisibility(View.VISIBLE);
		TTAdManager mttmr = LocalADMgr.getInstance().getTTMgr();
		if(mttmr == null)
		{
			hideAd();
			return;
		}
		TTAdNative mTTAdNative = mttmr.createAdNative(context);
		// The splash is dismissed here before returning, since the 5 second fallback
		// timer is never reached.
		if (mTTAdNative == null)
		{
			hideAd();
		    return;
		}
		mTTAdNative.loadSplashAd(new AdSlot.Builder().setCodeId(LocalADMgr.TT_MOB_SPLASH_ID)
				.setSupportDeepLink(true)
				.setImageAcceptedSize(480, 800)
				.build(), new TTAdNative.SplashAdListener() {
			@Override
			public void onError(int i, String s) {
				hideAd();
				UmengEventTracker.trackSplashStatus("tt_onError");
			}

			@Override
			public void onTimeout() {
				hideAd();
				UmengEventTracker.trackSplashStatus("tt_onTimeout");
			}

			@Override
			public void onSplashAdLoad(TTSplashAd ad) {
				// A null ad returns without dismissing; the 5 s timer below ends the splash in
				// that case.
				if (ad == null) {
					return;
				}
		        View view = ad.getSplashView();
		        // Clears whatever the container held, so the SDK view becomes its only child.
		        mSplashContainer.removeAllViews();
		        mSplashContainer.addView(view);
		        ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
		            @Override
		            public void onAdClicked(View view, int type) {
		            	// Interaction type 4 shows a toast before the click is tracked.
		            	if(type == 4)
		            		 BaseToast.show("开始下载");
		                UmengEventTracker.trackSplashStatus("tt_onAdClicked");
		            }

		            @Override
		            public void onAdShow(View view, int type) {
		                // initUI runs once the ad is displayed, not when it finishes loading.
		                delegate.initUI();
		                UmengEventTracker.trackSplashStatus("tt_onAdShow");
		            }

		            @Override
		            public void onAdSkip() {
		            	hideAd();
		            }

		            @Override
		            public void onAdTimeOver() {
		            	hideAd();
		            }
		        });				
			}
		},3000);
		// Fires 5000 ms after the request whatever else happened, so a displayed TT ad ends by
		// then at the latest and hideAd may run a second time.
		MessageManager.getInstance().asyncRun(5000,new MessageManager.Runner()
		{

			@Override
			public void call() {
				hideAd();
			}			
		});
	}
    
	private void initGDTSplashAD(ViewGroup container)
	{
		splashADGDT = new SplashAD(context, LocalADMgr.GDTAD_APP_ID,  LocalADMgr.GDT_MOB_SPLASH_ID, gdtlistener, 0);
		splashADGDT.fetchAndShowIn(container);
	}
	
	private void initJHSplashAD(ViewGroup container)
	{		
		
	}
   /**
    * Presenting calls initUI, while dismissal or no fill dismisses; clicks and exposure are only
    * tracked.
    */
   SplashADListener gdtlistener = new SplashADListener(){

		@Override
		public void onADClicked() {
           
		   UmengEventTracker.trackSplashStatus("gdt_onADClicked");
		}

		@Override
		public void onADDismissed() {
			hideAd();
		    UmengEventTracker.trackSplashStatus("gdt_onADDismissed");
		}

		@Override
		public void onADExposure() {
		    UmengEventTracker.trackSplashStatus("gdt_onADExposure");
			
		}

		@Override
		public void onADLoaded(long arg0) {
		
		}

		@Override
		public void onADPresent() {
			delegate.initUI();
		    UmengEventTracker.trackSplashStatus("gdt_onADPresent");
		}

		@Override
		public void onADTick(long arg0) {
			
		}

		@Override
		public void onNoAD(AdError arg0) {			
			hideAd();
		}   	
   };
   
   /**
    * Index into splasharr of the Baidu id tried last; initBaiduSplashAD resets it.
    */
   int nsplashindex = 0;
   
	/**
	 * Shows the welcome area, starts the GDT load into the container and arms a 6000 ms fallback.
	 */
	private void initSplashAD() {
		  RelativeLayout adsRl = (RelativeLayout) containview.findViewById(R.id.adsRl);
		  LocalADMgr.getInstance().onShowSplash(UmengEventTracker.SPLASHAD);
		  ImageView welcomeBottom = (ImageView)containview.findViewById(R.id.welcome_bottom);
		  if(welcomeBottom != null)
		        welcomeBottom.setImageResource(LocalADMgr.getInstance().welcomeBottomID());
		  if(containview != null)
		            containview.setVisibility(View.VISIBLE);
		 initGDTSplashAD(containview);	  
		 MessageManager.getInstance().asyncRun(6000,new MessageManager.Runner()
			{

				@Override
				public void call() {
					hideAd();
				}			
			});
	}
	
	
	 /**
	  * Only dismissal, landing page close and failure act here; presenting does not call initUI.
	  */
	 SplashInteractionListener bdlistener = new SplashInteractionListener() {
		@Override
		    public void onADLoaded() {
		    }

		    @Override
		    public void onAdPresent() {
		    }

		    @Override
		    public void onAdClick() {
		    }

		    @Override
		    public void onAdDismissed() {
                hideAd();
		    }

		    @Override
		    public void onAdFailed(String reason) {
		    	// try the next Baidu splash id before falling back
		    	if(nsplashindex < 2)
		    	{
		    		nsplashindex ++;
		    		String bdid = splasharr[nsplashindex];
		    		 RequestParameters requestParameters = new RequestParameters.Builder().build();
		    		// Retries take their extra options from isOptimizeAd, not from the needshow
		    		// flag of the first request.
		    		if(LocalADMgr.getInstance().isOptimizeAd())
		    		 requestParameters = new RequestParameters.Builder()
		 				   .addExtra("use_dialog_frame", "true").addExtra("region_click","true").build();
		    	    SplashAd splashAd2 = new SplashAd(context,bdid , requestParameters, bdlistener);
		    	    splashAd2.loadAndShow(spparentview);		            
		    	}
		    	else
		    	{
		    		// All three ids have failed. In optimize mode the first id is tried once more
		    		// with bdlistenerbak; otherwise a TT splash loads into the same container.
		    		if(LocalADMgr.getInstance().isOptimizeAd())
		    		{		    	
		    		 RequestParameters requestParameters = new RequestParameters.Builder()
		 				   .addExtra("use_dialog_frame", "true").addExtra("region_click","true").build();
		    	     new SplashAd(context, LocalADMgr.BD_Splash_ID1, requestParameters, bdlistenerbak).loadAndShow(spparentview);
		    		}
		    		else
		    			loadTTSplashAD(spparentview);
		    	}
		    }

			@Override
			public void onLpClosed() {
				hideAd();
			}   	
	    };
	    
	    /**
	     * Used for the final Baidu retry: every ending, failure included, only dismisses, so the
	     * retry chain stops here.
	     */
	    SplashInteractionListener bdlistenerbak = new SplashInteractionListener() {
			@Override
			    public void onADLoaded() {
			    }

			    @Override
			    public void onAdPresent() {
			    }

			    @Override
			    public void onAdClick() {
			    }

			    @Override
			    public void onAdDismissed() {
	                hideAd();
			    }

			    @Override
			    public void onAdFailed(String reason) {
		    		hideAd();   	
			    }

				@Override
				public void onLpClosed() {
					hideAd();
				}   	
		    };
		/**
		 * needshow adds the use_dialog_frame and region_click extras to the first request only.
		 */
		private void initBaiduSplashAD(ViewGroup container,boolean needshow) {
			LocalADMgr.getInstance().onShowSplash(UmengEventTracker.SPLASHAD);
			 ImageView welcomeBottom = (ImageView)containview.findViewById(R.id.welcome_bottom);
			    if(welcomeBottom != null)
			        welcomeBottom.setImageResource(LocalADMgr.getInstance().welcomeBottomID());
			    if(containview != null)
			            containview.setVisibility(View.VISIBLE);
		   spparentview = container;
		   RequestParameters requestParameters = new RequestParameters.Builder().build();
		   if(needshow)
		    requestParameters = new RequestParameters.Builder()
				   .addExtra("use_dialog_frame", "true").addExtra("region_click","true").build();
	        // Each new Baidu splash starts again from the first id in splasharr.
	        nsplashindex = 0;
	        SplashAd splashAd = new SplashAd(context, LocalADMgr.BD_Splash_ID1, requestParameters, bdlistener);
	        splashAd.loadAndShow(container);
	        // This 6000 ms fallback also covers the retries and the TT fallback launched from
	        // bdlistener, which arm no timer of their own.
	        MessageManager.getInstance().asyncRun(6000,new MessageManager.Runner()
			{

				@Override
				public void call() {
					hideAd();
				}			
			});
		}		
	/**
	 * Implemented by the screen that hosts the splash.
	 */
	public interface SplashDelegate
	{
		void initUI();
		void hideAD();
	}
	/**
	 * Ids tried in order by bdlistener; the first entry is the one initBaiduSplashAD loads.
	 */
	String[] splasharr = {LocalADMgr.BD_Splash_ID1,LocalADMgr.BD_Splash_ID2,LocalADMgr.BD_Splash_ID3};
	/**
	 * TT fallback reached from the Baidu failure chain. Unlike initTTSplashAD it leaves the
	 * welcome area alone and starts no timer, and it checks delegate before hideAd on its early
	 * exits.
	 */
	void  loadTTSplashAD(ViewGroup container)
	{
		TTAdManager mttmr = LocalADMgr.getInstance().getTTMgr();
		if(mttmr == null)
		{
			if(delegate != null)
				hideAd();
			return;
		}
		
		TTAdNative mTTAdNative = mttmr.createAdNative(context);
		if (mTTAdNative == null)
		{
			if(delegate!= null)
				hideAd();
			return;
		}
		mTTAdNative.loadSplashAd(new AdSlot.Builder().setCodeId(LocalADMgr.TT_MOB_SPLASH_ID)
				.setSupportDeepLink(true)
				.setImageAcceptedSize(480, 800)
				.build(), new TTAdNative.SplashAdListener() {
			@Override
			public void onError(int i, String s) {
				hideAd();
				UmengEventTracker.trackSplashStatus("tt_onError");
			}

			@Override
			public void onTimeout() {
				hideAd();
				UmengEventTracker.trackSplashStatus("tt_onTimeout");
			}

			@Override
			public void onSplashAdLoad(TTSplashAd ad) {
				if (ad == null) {
					return;
				}
		        View view = ad.getSplashView();
		        container.removeAllViews();
		        container.addView(view);
		        ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
		            @Override
		            public void onAdClicked(View view, int type) {
		            	if(type == 4)
		            		 BaseToast.show("开始下载");
		                UmengEventTracker.trackSplashStatus("tt_onAdClicked");
		            }

		            @Override
		            public void onAdShow(View view, int type) {
		                delegate.initUI();
		                UmengEventTracker.trackSplashStatus("tt_onAdShow");
		            }

		            @Override
		            public void onAdSkip() {
		            	hideAd();
		            }

		            @Override
		            public void onAdTimeOver() {
		            	hideAd();
		            }
		        });				
			}
		},3000);		
	}
}
