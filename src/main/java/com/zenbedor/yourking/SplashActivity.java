/*
 * Shows an ad splash screen when LocalADMgr says one is due, and otherwise closes at once.
 * SplashControl draws into the inflated root view and calls hideAD through its delegate when the
 * ad ends, which finishes the activity.
 */
package com.zenbedor.yourking;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.config.SplashControl;
import com.zenbedor.ui.fragment.FragmentControl;

public class SplashActivity extends Activity{
 

	SplashControl splashControl;
@Override
    protected void onCreate(Bundle savedInstanceState) {  
	  View v  = View.inflate(this, R.layout.activity_splash, null);
	   setContentView(v);
	   super.onCreate(savedInstanceState);
	 
	   if( LocalADMgr.getInstance().showSplash())
	   {
		   splashControl = new SplashControl();
		   splashControl.showSplash((ViewGroup) v, this, false,new SplashControl.SplashDelegate() {
			@Override
			public void initUI() {
				
			}

			@Override
			public void hideAD() {
				SplashActivity.this.hideAD();
				
			}
		});

	   }
	   else
		   finish();
}
	/**
	 * isDestroyed exists only from API 17 on, so older devices finish without the check.
	 */
	void hideAD()
	{

    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
    		  if(!this.isDestroyed()){
    		   this.finish();
    		  }  
    		 } else {
    			 finish();
    		 }
    
	 };
	

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	
	
	 /**
	  * FragmentControl gets the key first. The back key is then consumed, so back cannot close the
	  * splash.
	  */
	 @Override
	    public final boolean  onKeyDown(int key,KeyEvent e)
	    {
	    	if (FragmentControl.getInstance().onKeyDown(key, e))
	    		return true;
	    	if(key==KeyEvent.KEYCODE_BACK)
	        {
	        	return true;
	        }

	        return super.onKeyDown(key, e);
	    }
	
}
