/*
 * Shows a screen where the user attaches a local video and a description and uploads them to the
 * TV whose id is passed in the fragment arguments. The "addanim" button opens LocalAnimFragment,
 * which reports the picked clip back through setAnimInfo; that stores it in animInfo and swaps the
 * add button for a thumbnail. The upload button checks the description and animInfo, then passes
 * the TV id, text and clip to UploadTvMgr. Progress and the result come back through updelegate,
 * which drives the loading overlay and, on success, replaces this screen with MyTvFragment.
 */
package com.zenbedor.ui.tv.up;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.video.upload.AnimInfo;
import com.zenbedor.ui.video.upload.LocalAnimFragment;
import com.zenbedor.ui.video.upload.PreviewAnimActivity;
import com.zenbedor.ui.video.upload.UploadDelegate;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;

public class UploadTvVideoFragment extends BaseSwipeFragment {
	public static final String Tag = "UploadTvVideoFragment";
	View rootview;
	/**
	 * Stays null until setAnimInfo accepts a clip, and is reset to null by the delete button; the
	 * upload and preview buttons both test it.
	 */
	private AnimInfo animInfo = null;
	/**
	 * Read from the "tid" argument in onCreateView; it stays 0 when the fragment was built without
	 * arguments.
	 */
	private int mtvid;

	/**
	 * Use this instead of the bare constructor so the TV id survives in the arguments bundle under
	 * "tid".
	 */
	public static final UploadTvVideoFragment newInstance(int iid) {
		UploadTvVideoFragment f = new UploadTvVideoFragment();
		Bundle bundle = new Bundle(1);
		bundle.putInt("tid", iid);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mtvid = bundle.getInt("tid");
		}
		rootview = inflater.inflate(R.layout.uptvvideo_fragment, container,
				false);
		((TextView) rootview.findViewById(R.id.tv_Title)).setText("添加视频");
		TextView okbtn = ((TextView) rootview.findViewById(R.id.tv_Right));
		okbtn.setText("上传");
		okbtn.setVisibility(View.VISIBLE);
		rootview.findViewById(R.id.tv_Right).setOnClickListener(onclick);
		rootview.findViewById(R.id.returnbtn).setOnClickListener(onclick);
		rootview.findViewById(R.id.addanim).setOnClickListener(onclick);
		rootview.findViewById(R.id.playanim).setOnClickListener(onclick);
		rootview.findViewById(R.id.delview).setOnClickListener(onclick);
		return rootview;
	}

	/**
	 * Must run after onCreateView because it touches rootview. A null clip is ignored, and one
	 * with dur below 60 is rejected with a toast and leaves any earlier clip in place, e.g. dur 59
	 * is refused and dur 60 is kept.
	 */
	public void setAnimInfo(AnimInfo info) {
		if (info == null) {
			return;
		}
		if (info.dur < 60) {
			BaseToast.show("不能上传小于1分钟的视频");
			return;
		}
		animInfo = info;
		rootview.findViewById(R.id.addanim).setVisibility(View.INVISIBLE);
		rootview.findViewById(R.id.animpic).setVisibility(View.VISIBLE);
		ImageView show = (ImageView) rootview.findViewById(R.id.showanim);
		show.setImageBitmap(ImageManager.getBitmap(info.thumbpath, false));
	}

	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The description is checked before the clip, so with both missing only the
			// description toast appears.
			if (v.getId() == R.id.tv_Right) {
				String strcontent = ((EditText) rootview
						.findViewById(R.id.contentedit)).getText().toString();
				if (TextUtils.isEmpty(strcontent)) {
					BaseToast.show("描述不能为空");
					return;
				}
				if (animInfo == null) {
					BaseToast.show("视频不能为空");
					return;
				}
				UploadTvMgr.getInstance().uploadvideo(mtvid, strcontent,
						animInfo, updelegate);
			} else if (v.getId() == R.id.returnbtn) {
				close();
			} else if (v.getId() == R.id.addanim) {
				LocalAnimFragment animlocal = new LocalAnimFragment();
				// LocalAnimFragment is handed this fragment as its return target with the same 60
				// limit that setAnimInfo enforces.
				animlocal.setReturnFrag(UploadTvVideoFragment.this);
				animlocal.setlimitdur(60);
				FragmentControl.getInstance().showMainFrag(animlocal,
						"LocalAnimFragment");
			} else if (v.getId() == R.id.playanim) {
				if (animInfo != null) {
					Intent it = new Intent(MainActivity.getInstance(),
							PreviewAnimActivity.class);
					it.putExtra("url", animInfo.filepath);
					it.putExtra("thumb", animInfo.thumbpath);
					MainActivity.getInstance().startActivity(it);
				}
			} else if (v.getId() == R.id.delview) {
				// Only the local selection is cleared; the thumbnail bitmap in showanim is not
				// reset and is replaced by the next setAnimInfo.
				animInfo = null;
				rootview.findViewById(R.id.addanim).setVisibility(View.VISIBLE);
				rootview.findViewById(R.id.animpic).setVisibility(
						View.INVISIBLE);
			}
		}
	};

	UploadDelegate updelegate = new UploadDelegate() {
		@Override
		public void onUploadStart() {
			rootview.findViewById(R.id.loading).setVisibility(View.VISIBLE);
			UIUtils.hideKeyboard(getActivity());
		}

		@Override
		public void onUploadProgress(int percent) {
			((TextView) rootview.findViewById(R.id.loadingtip)).setText("上传进度："
					+ percent + "%");
		}

		@Override
		public void onUploadFinish(boolean isok) {
			// The overlay is hidden for both outcomes; only success closes this screen and opens
			// MyTvFragment, while failure keeps the form filled for a retry.
			rootview.findViewById(R.id.loading).setVisibility(View.INVISIBLE);
			if (isok) {
				BaseToast.show("上传成功，可以继续添加视频");
				close();
				MyTvFragment mytv = new MyTvFragment();
				FragmentControl.getInstance().showMainFrag(mytv,
						"MyTvFragment");
			} else {
				BaseToast.show("上传失败，请稍后再试");
			}
		}
	};
}
