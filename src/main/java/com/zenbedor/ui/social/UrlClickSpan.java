/*
 * Makes a link inside text tappable. When the user's vip status is 1, a tap opens the URL in
 * BrowserActivity. Any other status shows a dialog instead, whose positive button starts login or,
 * for a logged-in user, opens VipInfoActivity. The span draws in the common blue color with no
 * underline.
 */
package com.zenbedor.ui.social;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.setting.VipInfoActivity;
import com.zenbedor.yourking.App;
import com.zenbedor.yourking.R;

public class UrlClickSpan extends ClickableSpan{

	Context mContext;
	String mUrl;
	public UrlClickSpan(Context context, String url)
	{
		mContext = context;
		mUrl = url;
	}
	@Override
	public void onClick(View v) {
		// Only the exact value 1 opens the page; every other status falls through to the dialog.
		if(ModMgr.getUserMgr().vipStatus() == 1)
		{//在应用内置浏览器中打开
			Intent intent = new Intent(mContext, BrowserActivity.class);
			intent.putExtra("url", mUrl);
			intent.putExtra("title", "网页详情");
			mContext.startActivity(intent);
		}
		else
		{		
			new AlertDialog.Builder(mContext)
			.setMessage("直接打开链接暂时只对会员开放哦:")
			.setPositiveButton("开通会员", loginListener)
			.setNegativeButton("取消", null)
			.show();		}
	}
	@Override
	public void updateDrawState(TextPaint ds) {
		// Runs after super so the color and underline set by the default span are overwritten.
		super.updateDrawState(ds);
		ds.setColor(mContext.getResources().getColor(R.color.common_blue));
		ds.setUnderlineText(false);      //去掉下划线
	}
	DialogInterface.OnClickListener loginListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(!ModMgr.getUserMgr().isLogin())
			{
				// The cast requires the span to be built with an Activity context; any other
				// Context throws ClassCastException here.
				ModMgr.getUserMgr().Login((Activity)mContext);
	
			}
			else
			{
				Intent intent = new Intent(mContext,  VipInfoActivity.class);
				mContext.startActivity(intent);
			}
		}
	};	
	
	/**
	 * Puts mUrl on the clipboard. Any exception from the clipboard is swallowed, and the toast is
	 * shown either way.
	 */
	DialogInterface.OnClickListener copyListener = new DialogInterface.OnClickListener() {
		@Override
    public void onClick(DialogInterface dialog, int which) {
				try {
					ClipboardManager cmb = (ClipboardManager)App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(mUrl);
				} catch (Exception e) {
			}
			BaseToast.show("复制链接成功");
		}
	};	
}
