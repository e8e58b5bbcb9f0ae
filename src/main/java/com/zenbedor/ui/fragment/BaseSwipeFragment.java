/*
 * Closable fragment that makes its root view clickable, and whose close asks FragmentControl to
 * close a fragment; its empty Resume drops the inherited loadData call.
 */
package com.zenbedor.ui.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class BaseSwipeFragment extends BaseFragment{
	static final String  Tag = "BaseSwipeFragment";
	boolean bActive = false;
	
	@Override
	public void onViewCreated (View view, Bundle savedInstanceState ){
		super.onViewCreated(view,savedInstanceState);
		// A clickable root consumes touches so they don't reach views beneath it.
		if (view != null)
		    view.setClickable(true);

	}
	
	public void close(){
		FragmentControl.getInstance().closeFragment();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();


	}
	
	
	public void Resume(){
		
	}
	public void Pause(){
		
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e){
		return false;
	}
	
	
	

}
