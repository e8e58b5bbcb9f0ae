/*
 * Hosts the tap editor: MakeTapFragment is the base screen, and MakeRoleFragment and
 * UploadTapFragment are added over it and removed again as panels. onCreate starts a blank item
 * with one part, swaps in an item passed in the intent, then swaps in a saved draft whose id
 * matches. The first part is handed to the editor. The single live instance is stored statically
 * so the fragments can call back through getInstance. Back-key handling, the close dialog and
 * image-crop results all pass through here. Draft saving and loading share a file path built from
 * a config key.
 */
package com.zenbedor.ui.taptap.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.ui.taptap.data.TapPartItem;
import com.zenbedor.ui.taptap.data.TaptapItem;
import com.zenbedor.ui.user.ImgUtil;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.BaseFragmentActivity;
import com.zenbedor.yourking.R;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.ucrop.UCrop;

import java.io.Serializable;
import java.util.ArrayList;

public class MakeTapActivity extends BaseFragmentActivity {
	/**
	 * Set near the end of onCreate and never cleared; getInstance returns null before the first
	 * onCreate.
	 */
	static MakeTapActivity _ins;
	
	MakeRoleFragment rolefragment;
	/**
	 * Both panel flags mirror whether the panel fragment is added, so repeated show or hide
	 * requests return early.
	 */
	boolean bshowrolepanel = false;
	UploadTapFragment uptapfragment;
	boolean bshowuppanel = false;
	ImageWorker m_imgWorker;
	TaptapItem mtapitem;
	TapPartItem curtappart;
	MakeTapFragment tapfragment;
	/**
	 * Minimum word count read from config in onCreate, 500 when the key is absent; only exposed
	 * through getmWordMin.
	 */
	int mWordMin;
	boolean bupdatepart=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_imgWorker = new ImageWorker(this, 200, 200);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
		setContentView(R.layout.picpreview_activity);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// A new item starts with one empty part. The part object is also kept as curtappart, for
		// the case where nothing replaces the item.
		mtapitem = new TaptapItem();
		mtapitem.partarr=new ArrayList<TapPartItem>();
		curtappart=new TapPartItem();
		mtapitem.partarr.add(curtappart);
		// An item passed under "tap" in the "tap" bundle replaces the blank one and marks this
		// session as an update.
		Bundle data = this.getIntent().getBundleExtra("tap");
		if(data!=null){
			Serializable para = data.getSerializable("tap");
			if(para!=null){
				mtapitem=(TaptapItem) para;
				bupdatepart=true;
			}
		}
		
	// mLsn2 stores the draft name under this key. For the name "savetmp" the path built here,
	// getDir(25) + "savetmp" + ".tmp", is the same file that mLsn2 writes.
	String tapfilename = ConfMgr.getStringValue("appconfig", "tapsavetmp", "");
	if (!TextUtils.isEmpty(tapfilename)) {
			String tmpName = KwDirs.getDir(25) + tapfilename + ".tmp";
			TaptapItem tmpItem = mtapitem.loadfromfile(tmpName);
			if (tmpItem != null) {
				// A draft is used only when its id equals the current item's id. For example, a
				// draft with id 7 is taken only while editing item 7.
				if ((mtapitem != null) && (mtapitem.id == tmpItem.id)) {
					mtapitem = tmpItem;
				} else if ((mtapitem == null) && (tmpItem.id == 0)) {
					mtapitem = tmpItem;
				// 本对象是新生成的
				}
			}
		}
	  mWordMin= ConfMgr.getIntValue("appconfig", "server_tapwordmin", 500);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		tapfragment = new MakeTapFragment();
		tapfragment.setImageWork(m_imgWorker);
		transaction.add(R.id.container, tapfragment);
		transaction.commit();	
		// The part is chosen after the commit; commit is asynchronous, so the fragment gets its
		// part before its view is created.
		if(mtapitem.partarr!=null&&mtapitem.partarr.size()>0){
			curtappart=mtapitem.partarr.get(0);
		}
		tapfragment.setTapPart(curtappart);
		_ins = this;
		// A part without roles opens the role panel first. The flag is set here because
		// showMakeRole is called directly, not through showRolePanel. The panel is marked first so
		// its return button closes the activity.
		if(curtappart.rolearr==null||curtappart.rolearr.size()==0){
			bshowrolepanel=true;
			showMakeRole(true);
			rolefragment.setbFirstPanel();
		}
	}
	public int getmWordMin() {
		return mWordMin;
	}
	public static MakeTapActivity getInstance() {
		return _ins;
	}
	/**
	 * Each show makes a new fragment, whose setTapPart makes a fresh clone of curtappart. A hide
	 * removes whatever fragment was last made, so a hide needs an earlier show.
	 */
	private void showMakeRole(boolean bshow) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction;
		if (bshow) {
			transaction = fragmentManager.beginTransaction();
			rolefragment = new MakeRoleFragment();
			rolefragment.setImageWork(m_imgWorker);
			rolefragment.setTapPart(curtappart);
			transaction.add(R.id.container, rolefragment);
			transaction.commit();
		} else {
			transaction = fragmentManager.beginTransaction();
			transaction.remove(rolefragment);
			transaction.commit();
		}
	}
	/**
	 * The upload fragment gets the whole item, not only the current part.
	 */
	public void showUploadPanel(boolean bshowpanel){
		if(bshowuppanel==bshowpanel){
			return;
		}
		bshowuppanel=bshowpanel;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction;
		if(bshowpanel){
			transaction = fragmentManager.beginTransaction();
			uptapfragment = new UploadTapFragment();
			uptapfragment.setTapItem(mtapitem);
			transaction.add(R.id.container, uptapfragment);
			transaction.commit();
		}else{
			transaction = fragmentManager.beginTransaction();
			transaction.remove(uptapfragment);
			transaction.commit();
		}
	}
	public void showRolePanel(boolean bshow) {
		if(bshow==bshowrolepanel){
			return;
		}
		showMakeRole(bshow);
		bshowrolepanel=bshow;
	}
	/**
	 * Leaves without saving anything.
	 */
	DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};
	/**
	 * Saves the whole item as a draft and records its name in config, so the next onCreate finds
	 * and reloads it.
	 */
	DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		String tmpName = KwDirs.getDir(25) +"savetmp.tmp";
		ConfMgr.setStringValue("appconfig", "tapsavetmp", "savetmp", false);
		mtapitem.savetofile(tmpName);
		finish();
		}
	};
	/**
	 * Called by the role panel after confirm, so the editor shows the changed roles and texts.
	 */
	public void refreshTapText(){
		tapfragment.refreshText();
		tapfragment.resetRolePanel();
	}
	public void close() {
		// Saving a draft is only offered once the current part has at least one role.
		if (curtappart.rolearr!=null&&curtappart.rolearr.size()>0) {
			new AlertDialog.Builder(this).setTitle("关闭提示").setMessage("内容未发布，确定放弃该次产粮？")
			.setPositiveButton("确定", mLsn1).setNeutralButton("保存草稿", mLsn2).setNegativeButton("取消", null)
			.show();
		} else {
			new AlertDialog.Builder(this).setTitle("关闭提示").setMessage("内容未发布，确定放弃该次产粮？")
			.setPositiveButton("确定", mLsn1).setNegativeButton("取消", null)
			.show();
		}
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:// 拍照  相机
					ImgUtil.startUCrop(this, ImgUtil.imageUri, 1, 1, true);
					break;
				case 2:// 图库
					if (data != null) {
					try {
						ImgUtil.startUCrop(this, data.getData(), 1, 1, true);
					} catch (Exception e) {
						e.printStackTrace();
						}
					}
					break;
				// The cropped image goes to the role panel; this assumes rolefragment has been
				// created.
				case UCrop.REQUEST_CROP:                      
					final Uri resultUri = UCrop.getOutput(data);
					rolefragment.setRoleThumb(resultUri.getPath());
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * onCreate does not run again here; storing the intent only makes later getIntent calls return
	 * the new one.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		return;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Reports resume and pause to the MobclickAgent analytics library.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(bshowrolepanel&&(rolefragment!=null)&&(!rolefragment.isFirstPanel())){
				showRolePanel(false);
				return true;
			}
			if(bshowuppanel&&(uptapfragment!=null)){
				showUploadPanel(false);
				return true;
			}else{
			close();
			return true;
			}
			} //end switch
		return super.onKeyDown(keyCode, event);
	}
}
