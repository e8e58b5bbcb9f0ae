/*
 * Lists the videos that ScanMgr finds on the device so the user can pick one for an upload screen.
 * onCreateView either shows the result ScanMgr already holds or starts a scan with this fragment
 * as delegate. scanprogress and scanfinish then replace the adapter contents. Tapping an item
 * applies the daily and member limits read from ConfMgr, then hands its AnimInfo to the fragment
 * given in setReturnFrag and closes.
 */
package com.zenbedor.ui.video.upload;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.setting.VipInfoActivity;
import com.zenbedor.ui.tv.up.UploadTvVideoFragment;
import com.zenbedor.yourking.R;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class LocalAnimFragment extends BaseSwipeFragment implements
		ScanMgr.scanDelegate {
	XListView m_xListView;
	StaggeredLocalAnimAdapter m_catAdapter;
	View loading;
	/**
	 * Target that receives the chosen AnimInfo, set through setReturnFrag. While it is null, a tap
	 * still shows any tip but hands nothing over.
	 */
	Fragment frag;
	public static final String Tag = "LocalAnimFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.localanim_fragment,
				container, false);

		TextView tv = (TextView) rootview.findViewById(R.id.tv_Title);
		tv.setText("本地视频");
		rootview.findViewById(R.id.returnbtn).setOnClickListener(
				clickListener);
		tv = (TextView) rootview.findViewById(R.id.tv_Right);
		tv.setText("重新扫描");
		tv.setVisibility(View.VISIBLE);
		tv.setOnClickListener(clickListener);

		m_xListView = (XListView) rootview.findViewById(R.id.waterfall_list);
		m_xListView.setPullLoadEnable(false);
		m_xListView.setPullRefreshEnable(false);

		PLA_AdapterView.OnItemClickListener lis = new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				KwDate t = new KwDate();
				String today = t.today();
				boolean bthelimit = ConfMgr.getBoolValue("appconfig",
						"server_onceupanim", true);
				boolean blimit = true;
				String datestr = ConfMgr.getStringValue("appconfig",
						"upanimtime", "");
				// Evaluates as (bthelimit and no stored upanimtime) or (today sorts after
				// upanimtime). Example: with the limit on and upanimtime empty, blimit is true;
				// with upanimtime equal to today, blimit is false.
				if (bthelimit == true && TextUtils.isEmpty(datestr)
						|| today.compareTo(datestr) > 0) {
					blimit = true;
				} else {
					blimit = false;
				}

				// When both flags are true the user only gets a warning toast, and the selection
				// carries on.
				if (bthelimit && blimit) {
					BaseToast.show("非会员用户每天只能上传1个本地视频，请谨慎选择");

				}
				// 满足条件，非会员、允许分享本地动画
				AnimInfo animInfo = (AnimInfo) m_xListView
						.getItemAtPosition(position);
				boolean limitVip = ConfMgr.getBoolValue("appconfig",
						"server_viplocalanim", false);
				// The member dialog blocks the pick only when server_viplocalanim is on, blimit is
				// false, the source matches the 本地 label and vipStatus is not 1. Its text depends
				// on whether the daily limit applies.
				if (limitVip && blimit == false
						&& animInfo.source == "本地"
						&& ModMgr.getUserMgr().vipStatus() != 1) {
					String tip = "";
					if (bthelimit) {
						tip = "因为带宽各方面的问题，非会员每天只能发布一个本地视频，现在开通会员有更多优惠哦";
					} else {
						tip = "因为带宽各方面的问题，本地视频上传暂时只对会员开放";
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(
							LocalAnimFragment.this.getContext());
					builder.setMessage(tip)
							.setPositiveButton("开通会员", mLsn1)
							.setNegativeButton("取消", null).show();

					return;
				}
				// Only UploadAnimFragment and UploadTvVideoFragment targets receive the AnimInfo.
				// For any other target this fragment stays open.
				if (animInfo != null && frag != null) {
					if (frag instanceof UploadAnimFragment) {
						UploadAnimFragment uf = (UploadAnimFragment) frag;
						uf.setAnimInfo(animInfo);
						LocalAnimFragment.this.close();
					} else if (frag instanceof UploadTvVideoFragment) {
						((UploadTvVideoFragment) frag).setAnimInfo(animInfo);
						LocalAnimFragment.this.close();
					}
				}

			}
		};
		m_xListView.setOnItemClickListener(lis);

		m_catAdapter = new StaggeredLocalAnimAdapter(rootview.getContext());

		m_xListView.setAdapter(m_catAdapter);
		loading = rootview.findViewById(R.id.loading);

		// Status 2 lets the held result be shown at once. Any other status starts scanAllVideo and
		// shows the loading view until scanfinish hides it.
		if (ScanMgr.getInstance().getScanStatus() == 2) {

			ArrayList<AnimInfo> tmpInfo = ScanMgr.getInstance()
					.getScanResult();

			m_catAdapter.addItemTop(tmpInfo);

		} else {
			ScanMgr.getInstance().scanAllVideo(this);
			loading.setVisibility(View.VISIBLE);

		}
		return rootview;
	}

	int mlimitdur = 0;

	public void setReturnFrag(Fragment f) {
		frag = f;
	}

	/**
	 * Positive button of the member dialog: opens VipInfoActivity from the hosting activity.
	 */
	DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			Activity actvity = LocalAnimFragment.this.getActivity();

			Intent intent = new Intent(actvity, VipInfoActivity.class);
			actvity.startActivity(intent);

		}
	};
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final int id = v.getId();
			if (id == R.id.returnbtn) {
				LocalAnimFragment.this.close();

			} else if (id == R.id.tv_Right) {
				// a scan is already running
				if (ScanMgr.getInstance().getScanStatus() == 1) {
					return;
				}
				// Status 1 returns above, so a second rescan is never started while one runs.
				ScanMgr.getInstance().rescanAllVideo(LocalAnimFragment.this);

				loading.setVisibility(View.VISIBLE);

			}
		}

	};

	public LocalAnimFragment() {

	}

	public void Resume() {
		super.Resume();
		MobclickAgent.onPageStart(Tag);
	}

	public void Pause() {
		super.Pause();
		MobclickAgent.onPageEnd(Tag);
	}

	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void scanprogress(ArrayList<AnimInfo> result) {
		// Each progress batch replaces the whole list, because addItemTop clears before adding.
		if (m_catAdapter != null) {
			m_catAdapter.addItemTop(result);

			m_catAdapter.notifyDataSetChanged();

		}
	}

	@Override
	public void scanfinish() {
		if (m_catAdapter != null) {
			ArrayList<AnimInfo> result = ScanMgr.getInstance()
					.getScanResult();
			// With an empty final result, the list from earlier progress calls is left as it is.
			// Only the loading view is hidden and a toast is shown.
			if (result.size() == 0) {
				loading.setVisibility(View.INVISIBLE);
				BaseToast.show("没有扫描到任何视频");
				return;
			}
			m_catAdapter.addItemTop(result);

			m_catAdapter.notifyDataSetChanged();
			loading.setVisibility(View.INVISIBLE);
		}
	}

	public void setlimitdur(int seconds) {
		mlimitdur = seconds;
	}
}
