/*
 * Loads one reward video ad through the ad SDK and asks with a dialog whether to watch it or open
 * VipInfoActivity. It then shows the ad and tells the waiting delegate once the reward is
 * verified. AudioPlayer drives it: readyRewardAd preloads, isADReady gates the prompt, and
 * showDramaADTip takes the player as its delegate. bloadingad, badready and mttRewardVideoAd track
 * the single ad through loading, loaded and shown.
 */
package com.zenbedor.ui.music.service;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.ActivityManager;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.ui.setting.VipInfoActivity;
import com.zenbedor.yourking.MainActivity;

public class DramaAdControl {
	private static DramaAdControl g_instance = null;
	public static DramaAdControl getInstance()
	{
		if(g_instance == null)
		{
			g_instance = new DramaAdControl();
		}
		return g_instance;
	}
	
	DramaAdControl()
	{
		
	}
	
	/**
	 * True from a successful load until the ad is shown; while it is true, readyRewardAd does not
	 * start another load.
	 */
	boolean badready =false;
	public void readyRewardAd()
	{
		if(badready)
		{
			return;
		}
		loadRewardAd();
	}
	
	public boolean isADReady()
	{
		return badready;
	}
	
	AlertDialog curdialog;
	Activity curActivity;
	DramaAdDelegate curdelegate;
	/**
	 * Replaces any open prompt and remembers the delegate and the activity, which the buttons and
	 * the video error dialog use later. Cancel has no listener, so the delegate is not called and
	 * playback stays stopped.
	 */
	public void showDramaADTip(DramaAdDelegate delegate)
	{
		if(curdialog != null)
		{
			curdialog.dismiss();
		}
		curdelegate = delegate;
		curActivity = ActivityManager.getActivityManager().currentActivity();
		if (curActivity == null) {
			curActivity = MainActivity.getInstance();
		}

		curdialog = new AlertDialog.Builder(curActivity).setMessage("非会员需要观看一个广告视频才能继续收听，是否现在观看")
				.setPositiveButton("立即观看",mLsn1).setNeutralButton("开通会员",mLsn2).setNegativeButton("取消", null).show();
		curdialog.setCanceledOnTouchOutside(false);
	}

	DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener()
	{

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			curdialog = null;
			showRewardAdActivity(curActivity);
		}
	};
	
	DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener()
	{
		
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			curdialog = null;
			Activity curActivity = ActivityManager.getActivityManager().currentActivity();
			if (curActivity == null)
			{//兼容异常情况
				curActivity = MainActivity.getInstance();
			}
			curActivity.startActivity(new Intent(curActivity, VipInfoActivity.class));
		}
	};
	
	public static interface DramaAdDelegate
	{
		void onADFinish(boolean success);
	}
	
	
	
	public TTRewardVideoAd mttRewardVideoAd;
	/**
	 * Shows the loaded ad at most once: the reference and the ready flag are cleared right after,
	 * so a later prompt needs a fresh preload.
	 */
	public void showRewardAdActivity(Activity act){
		if(!badready)
		{
			return ;
		}
		if (this.mttRewardVideoAd != null) {

			//在获取到广告后展示
			mttRewardVideoAd.showRewardVideoAd(act);
			mttRewardVideoAd = null;
			badready = false;
		}
	}
	boolean bloadingad = false;
	private void loadRewardAd()
	{
		TTAdNative ttAdNative = LocalADMgr.getInstance().getTTNative();
		if(ttAdNative == null)
		{
			return;
		}
		// Prevents parallel requests. onError and onRewardVideoAdLoad both clear this flag, so
		// after a failed load the next readyRewardAd tries again.
		if(bloadingad)
		{
			return;
		}
		//创建广告请求参数AdSlot
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(LocalADMgr.TT_REWARD_VIDEO_ID)
				.setSupportDeepLink(true)
				.setAdCount(1)
				.setExpressViewAcceptedSize(500,500)
				.setImageAcceptedSize(1080,1920)
				.setUserID("")
				.setOrientation(1)//竖屏
				.setMediaExtra("media_extra").build();
		//请求广告，调用激励视频异步请求接口
		bloadingad = true;
		ttAdNative.loadRewardVideoAd(adSlot, rewardvideoListener);
	}

	TTAdNative.RewardVideoAdListener rewardvideoListener = new TTAdNative.RewardVideoAdListener() {
		@Override
		public void onError(int code, String message) {
			bloadingad = false;
		}

		//视频资源缓存到本地的回调
		@Override
		public void onRewardVideoCached() {
		}

		//视频资源缓存到本地的回调
		@Override
		public void onRewardVideoCached(TTRewardVideoAd ad) {
		}

		@Override
		public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
			bloadingad = false;
			mttRewardVideoAd = ad;
			// The interaction listener is attached before badready is set, so any ad that gets
			// shown reports its reward through rewardListener.
			mttRewardVideoAd.setRewardAdInteractionListener(rewardListener);
			badready = true;
		}


	};

	TTRewardVideoAd.RewardAdInteractionListener rewardListener = new TTRewardVideoAd.RewardAdInteractionListener()
	{

		@Override
		public void onAdShow() {
			//广告显示时的回调，不处理
		}

		@Override
		public void onAdVideoBarClick() {
			//广告点击回调，不处理
		}

		@Override
		public void onAdClose() {
			//广告关闭的回调，不处理
		}

		@Override
		public void onVideoComplete() {
			//视频广告播放完毕的回调，不处理
		}

		@Override
		public void onVideoError() {
			//视频广告播放出错，提示用户
			new AlertDialog.Builder(curActivity).setMessage("广告发生错误，请联系客服qq123456789").setPositiveButton("确定",null).show();
		}

		@Override
		public void onRewardVerify(boolean isvalid, int amount,
								   String msg,int errorcode, String errmsg) {
			//奖励验证通过后通知代理继续播放
			if(isvalid)
			{
				// Only a valid reward reaches the delegate; an invalid one leaves playback
				// stopped.
				if(curdelegate != null)
				{
					curdelegate.onADFinish(true);
				}
			}
		}

		@Override
		public void onSkippedVideo() {
			//跳过视频的回调，不处理
		}

		@Override
		public void onRewardArrived(boolean isRewardValid, int rewarType, Bundle bundle) {
			
		}

	};
}
