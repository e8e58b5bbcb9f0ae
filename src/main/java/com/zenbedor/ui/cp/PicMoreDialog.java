/*
 * Shows a bottom-anchored action sheet for one picture, offering search by its tags, save, share,
 * report and cancel. The constructor's initDialog inflates the layout and wires every panel to one
 * click listener, so setPic can look up views straight away. Callers must call setPic before any
 * panel is tapped, because each action reads curPicitem. For picture sets, setPicArrs supplies the
 * items that Save passes to PicLikeMgr.savePicFunc.
 */
package com.zenbedor.ui.cp;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.search.SearchActivity;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.umengkit.UmengShare;
import com.zenbedor.yourking.R;

import java.util.ArrayList;

public class PicMoreDialog extends Dialog {

	protected Activity mContext;
	protected Window window = null;

	PicItem curPicitem;
	/**
	 * Children of a picture set. setPicArrs appends to it, so calling it twice accumulates items.
	 */
	ArrayList<PicItem> arrPic = new ArrayList<PicItem>();
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.searchpanel) {
				Intent intent = new Intent(mContext, SearchActivity.class);
				Bundle bundle = new Bundle();
				// Opens SearchActivity with the tags as the query, tab 0 and a return flag of 1,
				// all bundled under "para".
				bundle.putString("key", curPicitem.tags);
				bundle.putInt("tab", 0);
				bundle.putInt("return", 1);
				intent.putExtra("para", bundle);
				mContext.startActivity(intent);
			} else if (v.getId() == R.id.savepanel) {
				ArrayList<PicItem> arrpic = new ArrayList<PicItem>();
				// A set (childnum > 0) saves all of arrPic; otherwise only the current picture is
				// saved. The sheet closes right away, and permission, score and ad prompts happen
				// inside savePicFunc.
				if (curPicitem.childnum > 0) {
					arrpic.addAll(arrPic);
				} else {
					arrpic.add(curPicitem);
				}
				PicLikeMgr.getInst().savePicFunc(arrpic,mContext);
				PicMoreDialog.this.dismiss();
			} else if (v.getId() == R.id.sharepanel) {
				UmengShare.getInstance().sharePic(curPicitem,null,mContext);
				UmengEventTracker.trackPicShare(curPicitem);
				PicMoreDialog.this.dismiss();
			} else if (v.getId() == R.id.cancelpanel) {
				PicMoreDialog.this.dismiss();
			} else if (v.getId() ==  R.id.reportpanel) {
				ReportMgr.getInst().reportPic(curPicitem, mContext);
				PicMoreDialog.this.dismiss();
			}
		}
	};

	DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			LocalADMgr.getInstance().showRewardAdActivity(mContext);
		}
	};

	public PicMoreDialog(Activity context, int theme) {
		super(context, theme);
		mContext = context;
		initDialog();
	}

	public PicMoreDialog(Activity context) {
		this(context, R.style.action_dialog_fullscreen);
	}

	public void setPic(PicItem curPicitem) {
		this.curPicitem = curPicitem;
		View v = findViewById(R.id.searchpanel);
		// Hides search when tags are empty or only spaces, e.g. "  " becomes "" once spaces are
		// removed.
		if (TextUtils.isEmpty(curPicitem.tags) || TextUtils.isEmpty(curPicitem.tags.replace(" ", ""))) {
			v.setVisibility(View.GONE);
		} else {
			TextView textview = findViewById(R.id.searchtip);
			textview.setText("搜索:" + curPicitem.tags);
			v.setVisibility(View.VISIBLE);
		}
	}

	public void setPicArrs(ArrayList<PicItem> arrpic) {
		arrPic.addAll(arrpic);
	}

	@Override
	public void show() {
		window = getWindow();
		// The window animation is set again before both show and dismiss, so both transitions use
		// dialogWindowAnim.
		window.setWindowAnimations(R.style.dialogWindowAnim);
		super.show();
	}

	@Override
	public void dismiss() {
		window = getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		super.dismiss();
	}

	private void initDialog() {
		this.setContentView(R.layout.pic_more_dialog);
		setCanceledOnTouchOutside(true);
		// set width,height and gravity
		Window window = this.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// Full width and content height, pinned to the bottom of the screen.
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wl.gravity = Gravity.BOTTOM;
		window.setLayout(wl.width, wl.height);
		window.setAttributes(wl);
		
		findViewById(R.id.cancelpanel).setOnClickListener(clickListener);
		findViewById(R.id.savepanel).setOnClickListener(clickListener);
		findViewById(R.id.sharepanel).setOnClickListener(clickListener);
		findViewById(R.id.searchpanel).setOnClickListener(clickListener);
		findViewById(R.id.reportpanel).setOnClickListener(clickListener);
	}

}
