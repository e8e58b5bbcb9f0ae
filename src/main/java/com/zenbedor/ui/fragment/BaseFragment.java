/*
 * Fragment base whose final onResume and onPause drive overridable Resume and Pause hooks, with
 * Resume calling loadData when bneedloaddata is set. Under FragmentControl, bActive pairs each
 * Resume with one later Pause.
 */
package com.zenbedor.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

public class BaseFragment extends Fragment{
	static final String Tag = "BaseFragment";

	public boolean  bInFragmentControl=true;
	boolean   bActive = false;
	public boolean bneedloaddata = false;
	@Override
	public void onViewCreated (View view, Bundle savedInstanceState ){
		super.onViewCreated(view,savedInstanceState);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	
	public void Resume(){
		if (bneedloaddata)
		    loadData();
		
	}
	public void Pause(){
		
	}
	public void loadData(){
		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent e){
		return false;
	}
	
	@Override
	public final void onResume(){
		super.onResume();
		// Outside FragmentControl there is no bActive tracking, so every system callback reaches
		// the hook.
		if (!bInFragmentControl){
			Resume();
			return;
		}
		if (bActive == false){
			// A fragment resumed while another sits on top stays inactive, so neither Resume nor
			// the later Pause runs for it.
			if ((FragmentControl.getInstance().getTopFragment() == this) 
					|| (FragmentControl.getInstance().getTopFragment() == null)){
				bActive = true;
				Resume();
			}
		}
	}
	
	@Override
	public final void onPause(){
		super.onPause();
		if (!bInFragmentControl){
			Pause();
			return;
		}
		if (bActive){
			bActive = false;
			Pause();
		}
	}
	
	
	
	
	
	

}
