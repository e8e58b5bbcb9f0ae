/*
 * A full-width sheet at the bottom of the screen with actions about one user: cancel, report,
 * change name and change face. The constructor builds the layout and hides the two edit entries.
 * setUser, called after construction, stores the user and, when the logged-in user is looking at
 * their own profile, reveals editing and hides reporting. Every action dismisses the dialog, and
 * show and dismiss both apply the window animation first.
 */
package com.zenbedor.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.user.UserFaceActivity;
import com.zenbedor.ui.user.UserNameActivity;
import com.zenbedor.yourking.R;

public class UserMoreDialog extends Dialog {
	

	protected Context mContext;

	protected Window window = null;

	private UserItem userItem;
	/**
	 * One listener serves all four panels and dispatches by view id. Reporting passes userItem, so
	 * it is null unless setUser ran first.
	 */
	View.OnClickListener l = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.cancelpanel) {
				UserMoreDialog.this.dismiss();
			}
			else if (v.getId() == R.id.reportpanel) {
				ReportMgr.getInst().reportUser(userItem, mContext);
				UserMoreDialog.this.dismiss();
			}
			else if (v.getId()==R.id.namechange) {
				// Both edit screens are started from the context passed to the constructor.
				Intent intent = new Intent(mContext, UserNameActivity.class);
				mContext.startActivity(intent);
				UserMoreDialog.this.dismiss();
			}
			else if (v.getId()==R.id.facechange) {
				Intent intent = new Intent(mContext, UserFaceActivity.class);
				mContext.startActivity(intent);
				UserMoreDialog.this.dismiss();
			}
		}
	};
	
	
	
	public UserMoreDialog(Context context) {
		// With no theme given, the full-screen action dialog style is used.
		this(context, R.style.action_dialog_fullscreen);
	}

	public UserMoreDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;	
		// The layout is built inside the constructor, so setUser can look up views right away.
		initDialog();
	}
	
	public void setUser(UserItem item) {
		userItem = item;
		if (ModMgr.getUserMgr().isLogin()) {
			// own profile: allow editing instead of reporting
			if (userItem != null && ModMgr.getUserMgr().getUserID() == userItem.id) {
				findViewById(R.id.namechange).setVisibility(View.VISIBLE);
				findViewById(R.id.facechange).setVisibility(View.VISIBLE);
				findViewById(R.id.reportpanel).setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void show() {
		// The animation is reapplied before both showing and dismissing, so both transitions use
		// the same style.
		this.window = this.getWindow();
		this.window.setWindowAnimations(R.style.dialogWindowAnim);
    	super.show();
	}
	
	@Override
	public void dismiss() { 
		this.window = this.getWindow();
		this.window.setWindowAnimations(R.style.dialogWindowAnim);
    	super.dismiss();
    }
	
	private void initDialog() {
		setContentView(R.layout.user_more_dialog);
		setCanceledOnTouchOutside(true);
		Window win = getWindow();
		// Full width, wrapped height and bottom gravity place the content as a sheet along the
		// bottom edge.
		win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		win.setAttributes(lp);
		findViewById(R.id.cancelpanel).setOnClickListener(l);
		View namechange = (View) findViewById(R.id.namechange);
		namechange.setOnClickListener(l);
		namechange.setVisibility(View.GONE);
		View facechange = (View) findViewById(R.id.facechange);
		facechange.setOnClickListener(l);
		facechange.setVisibility(View.GONE);
		findViewById(R.id.reportpanel).setOnClickListener(l);
	}

}
