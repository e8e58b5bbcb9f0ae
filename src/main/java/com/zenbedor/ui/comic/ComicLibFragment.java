/*
 * Shows a comic library screen: it inflates a layout whose bottom panel starts hidden, and it
 * fills the root view with a ComicLibWaterfall built from the key given through setKey. The
 * panel's open-VIP button asks a logged-out user to log in and otherwise opens VipInfoFragment.
 * setKey must run before the first loadData, because the key is read only when the waterfall is
 * built. Resume and Pause report page start and end to the analytics agent under Tag, and
 * onDestroy releases the waterfall.
 */
package com.zenbedor.ui.comic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.setting.VipInfoFragment;
import com.zenbedor.ui.waterfall.ComicLibWaterfall;
import com.zenbedor.yourking.R;
import com.umeng.analytics.MobclickAgent;

/*
 * 分类界面，包含一组瀑布流作为子界面
 */
public class ComicLibFragment extends BaseFragment {
	
	public final static String Tag = "ComicLibFragment";
	View rootview;
	private ComicLibWaterfall mWaterfall;
	boolean bload = false;
	private String strKey;
	
	public ComicLibFragment() {
	}
	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A logged-out user only gets the login flow; the VIP screen opens on a later click
			// once logged in.
			if(!ModMgr.getUserMgr().isLogin())
			{
				ModMgr.getUserMgr().Login(getActivity());
				return ;
			}
			 FragmentControl.getInstance().showMainFrag(
					 new VipInfoFragment(),
						"VipInfoFragment");
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(
				R.layout.comiclib_fragment, container,
				false);
		View bottompanel = root.findViewById(R.id.bottompanel);
		bottompanel.setVisibility(View.INVISIBLE);
		bottompanel.findViewById(R.id.openvip).setOnClickListener(onclick);
		rootview = root;
		// Clearing the flag for each new view lets the next loadData build a waterfall on this
		// view, not on the one the old waterfall was made for.
		bload = false;
		return root;
	}
	
	@Override
	public void loadData() {
		// The waterfall is built once per view, on the first loadData after onCreateView has set
		// rootview; earlier calls do nothing and later calls for the same view are ignored.
		if (!bload && rootview != null) {
			bload = true;
			// Destroys the waterfall bound to a previous view before a new one is built on
			// rootview.
			if (mWaterfall != null)
				mWaterfall.destroy();
			mWaterfall = new ComicLibWaterfall(strKey);
			mWaterfall.createView(rootview);
		}
	}
	
	public void setKey(String strKey) {
		this.strKey  = strKey;
	}

	@Override
	public void Resume() {
		super.Resume();
		MobclickAgent.onPageStart(Tag);
	}

	@Override
	public void Pause() {
		super.Pause();
		MobclickAgent.onPageEnd(Tag);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mWaterfall != null)
	    {
	    	mWaterfall.destroy();
			mWaterfall = null;
	    }	
	}
}
