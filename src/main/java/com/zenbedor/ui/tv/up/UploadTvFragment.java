/*
 * Screen for opening a TV listing: the user types a name and a description, picks a cover picture
 * and taps the right-hand title button to submit. The cover passes through ImgUtil's photo choice
 * and then a UCrop crop, and only the cropped file's path is kept. Submitting hands the name,
 * description and cover path to the shared UploadTvMgr. That manager's callbacks, received in
 * updelegate, drive the progress bar and, on success, replace this screen with MyTvFragment.
 */
package com.zenbedor.ui.tv.up;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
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
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.user.ImgUtil;
import com.zenbedor.ui.video.upload.UploadDelegate;
import com.zenbedor.yourking.R;
import com.yalantis.ucrop.UCrop;

public class UploadTvFragment extends BaseSwipeFragment {
    public static final String Tag="UploadTvFragment";
 
    /**
     * Path of the cropped cover; it stays null until a crop returns a file that decodes to a
     * bitmap.
     */
    String picpath;
    
	View rootview;
	
	/**
	 * All three clickable views wired in onCreateView share this listener, which tells them apart
	 * by view id.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {
		public void onClick(View v) {
			if(v.getId()== R.id.tv_Right)
			{
				EditText titleview = (EditText) rootview.findViewById(R.id.titleview);
				EditText desview   = (EditText) rootview.findViewById(R.id.desview);
				String title = titleview.getText().toString();
				String des   = desview.getText().toString();
				// The checks run in the order title, description, cover; only the first missing
				// field is reported, and nothing is sent.
				if(TextUtils.isEmpty(title))
				{
					BaseToast.show("名字不能为空");
					return;
				}
				if(TextUtils.isEmpty(des))
				{
					BaseToast.show("公告不能为空");
					return;
				}
				if(TextUtils.isEmpty(picpath))
				{
					BaseToast.show("封面不能为空");
					return;
				}
				UploadTvMgr.getInstance().uploadtv( title, des, picpath, updelegate);
				
			}
			else if(v.getId()==R.id.returnbtn)
				close();
			else if (v.getId() == R.id.coverview) {
				ImgUtil.choicePhoto(UploadTvFragment.this);
			}

		}
	};
	
	/**
	 * Receives UploadTvMgr's callbacks for the cover upload and the server call that follows it.
	 */
	UploadDelegate updelegate = new UploadDelegate()
	{
		@Override
		public void onUploadStart() {
			rootview.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
		}

		@Override
		public void onUploadProgress(int percent) {
			
		}

		@Override
		public void onUploadFinish(boolean isok) {
			rootview.findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
			// On success this screen is closed first, and then the listing screen is shown as a
			// new main fragment.
			if (isok) {
				BaseToast.show("开通成功，快去添加视频了吧");
				close();
				FragmentControl.getInstance().showMainFrag(new MyTvFragment(),"MyTvFragment");
			} else {
				BaseToast.show("开通失败，请稍后再试");
			}
		}
		
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		rootview = inflater.inflate(R.layout.uploadtv_fragment, container, false);
		TextView titleview = (TextView) rootview.findViewById(R.id.tv_Title);
		titleview.setText("开通放映厅");
		TextView rightview = (TextView) rootview.findViewById(R.id.tv_Right);
		rightview.setText("开通");
		rightview.setVisibility(View.VISIBLE);
		rootview.findViewById(R.id.tv_Right).setOnClickListener(onclick);
		rootview.findViewById(R.id.returnbtn).setOnClickListener(onclick);
		rootview.findViewById(R.id.coverview).setOnClickListener(onclick);
		return rootview;
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] paramArrayOfInt) {
		// Only request code 4 is handled here; a grant opens the album, while a denial or an empty
		// result array shows a toast instead.
		if (requestCode == 4) {
			if (paramArrayOfInt.length > 0 && paramArrayOfInt[0] == PackageManager.PERMISSION_GRANTED) {
				ImgUtil.openAlbum(this);
			} else {
				BaseToast.show("选择图库需要同意权限");
			}
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, including a cancelled pick or crop, is ignored, and
		// picpath keeps its old value.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:// 拍照
				// Both the camera and the album results are fed into UCrop, whose output returns
				// under UCrop.REQUEST_CROP; the two paths pass different crop arguments.
				ImgUtil.startUCrop(this, ImgUtil.imageUri, 1, 1, true);
				break;
			case 2:// 相册
				if (data != null) {
					try {
						ImgUtil.startUCrop(this, data.getData(), 80, 48, false);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				break;
			case UCrop.REQUEST_CROP:// 裁剪
				final Uri resultUri = UCrop.getOutput(data);
				Bitmap bitmap = ImageManager.getBitmap(resultUri.getPath(), false);
				// If the cropped file can't be decoded, both the cover image and picpath stay as
				// they were.
				if (bitmap == null)
					return;
				picpath= resultUri.getPath();
				

				ImageView coverview = (ImageView) rootview.findViewById(R.id.coverview);
				coverview.setImageBitmap(bitmap);
				break;

			default:
				break;
			}
		}
	}
}
