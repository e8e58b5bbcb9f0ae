/*
 * Wraps a TT express ad, whose content the SDK renders itself, as a FeedAD. A caller passes an
 * IRenderResult to render, which stores it, attaches interlistener and starts SDK rendering;
 * interlistener later reports success or failure through it and forwards clicks to onAdClick. The
 * text and image getters all return null or false.
 */
package com.zenbedor.base.config;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

public class TTExpressFeedAD extends FeedAD {
	protected Object mData;
	/**
	 * View that onAdShow puts into the container; nothing is added while it is null.
	 */
	View                  mrenderview;
	
	public TTExpressFeedAD(TTNativeExpressAd object) {
		mData = object;
	}

	
	IRenderResult mrenderresult;
	

	 /**
	  * Render results are dropped until render has stored a callback.
	  */
	 TTNativeExpressAd.ExpressAdInteractionListener interlistener = new TTNativeExpressAd.ExpressAdInteractionListener()
	
	{

		@Override
		public void onAdClicked(View view, int type) {
			onAdClick(view);
		}

		@Override
		public void onAdShow(View view, int type) {
		
		}

		@Override
		public void onRenderFail(View view, String msg, int code) {
			if(mrenderresult != null)
				mrenderresult.onRenderFinish(false);
			
		}


		@Override
		public void onRenderSuccess(View view, float width, float height) {
			if(mrenderresult != null)
				mrenderresult.onRenderFinish(true);
		}
	};

    ViewGroup mExpressContainer;
    
    
    
    @Override
    protected void onAdShow(View view) {
        if(mrenderview != null){
        	// The given view must be a ViewGroup; its children are replaced by the rendered view.
        	mExpressContainer = (ViewGroup) view;
    		mExpressContainer.removeAllViews();
    		mExpressContainer.addView(mrenderview);   
        }
    }

    @Override
    protected void onAdClick(View view) {
    }

	@Override
	public int getADType()
	{
		return 5;
	}
	 @Override
	public String getIconUrl()
	{
		return null;
	}
	
	 @Override
		public String getImgUrl(){
			return null;		
		}
		 @Override
		public boolean isApp() {
			return false;
		}

		 @Override
		public String getDesc() {
			return null;
		}

		 @Override
		public String getTitle() {
			return null;
		}	 
		 
		 @Override
		 public boolean isDownloadApp()
		 {

			 return false;
		 }
		 
		
		public interface IRenderResult
		{
			void onRenderFinish(boolean success);
		}
		/**
		 * Stores the callback before rendering starts, so a fast result still reaches it; calling
		 * render again replaces the callback.
		 */
		public void render(IRenderResult render)
		{
			mrenderresult = render;
			TTNativeExpressAd mtvad = ((TTNativeExpressAd)mData);
			mtvad.setExpressInteractionListener(interlistener);
			mtvad.render();
		}
		
		
}
