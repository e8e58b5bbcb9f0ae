/*
 * A form for publishing a TaptapItem: it collects a cover image, title, description and tag, then
 * hands the item to UploadTapMgr and acts as its UploadDelegate for start, progress and finish
 * callbacks. setTapItem must run before onCreateView, because setTapInfo reads mtapitem while the
 * view is built. An item with a positive id puts the form in add-part mode: the content fields are
 * hidden and only the word minimum is checked before upload. A picked cover arrives in
 * onActivityResult, is checked, stored in thumbpath and shown again through setTapInfo.
 */
package com.zenbedor.ui.taptap.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.social.PickImageControl;
import com.zenbedor.ui.taptap.data.TapPartItem;
import com.zenbedor.ui.taptap.data.TaptapItem;
import com.zenbedor.ui.taptap.data.TextItem;
import com.zenbedor.ui.taptap.mod.UploadTapMgr;
import com.zenbedor.ui.video.upload.UploadDelegate;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UploadTapFragment extends BaseFragment implements
UploadDelegate {

	/**
	 * Set in onCreateView; setTapInfo and the upload callbacks look up views through it, so they
	 * need the view created first.
	 */
	private View rootview;
	ImageWorker m_imgWorker;

	TaptapItem mtapitem;
	/**
	 * Only setTapItem assigns this, and only to true, so it stays true for the fragment's life
	 * once set.
	 */
	boolean baddnewpart;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fatherView = inflater.inflate(R.layout.uploadtap_fragment, container,
				false);
		TextView titleview = (TextView)fatherView.findViewById(R.id.tv_Title);
		titleview.setText("上传封面");
		titleview.requestFocus();

		fatherView.findViewById(R.id.returnbtn).setOnClickListener(clickListener);
		TextView rightview = (TextView) fatherView.findViewById(R.id.tv_Right);
		rightview.setText("发布");
		rightview.setVisibility(View.VISIBLE);
		rightview.setOnClickListener(clickListener);
		fatherView.findViewById(R.id.addpicbtn).setOnClickListener(clickListener);

		rootview = fatherView;
		// Prefills the fields from mtapitem before the content area may be hidden.
		setTapInfo();
		
		if(baddnewpart){
			// INVISIBLE keeps the content area's space in the layout, unlike GONE.
			rootview.findViewById(R.id.conentview).setVisibility(View.INVISIBLE);
		}
		return fatherView;
	}

	/**
	 * Call before the fragment's view is created; id 0 or below keeps the full new-item form.
	 */
	public void setTapItem(TaptapItem item){
		mtapitem = item;
		if(item.id > 0){
			baddnewpart = true;
		}
	}
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tv_Right) {
				// In add-part mode, title, description and cover are not validated; the true flag
				// tells the upload manager this is a new part.
				if(baddnewpart){
					int nwordmin = MakeTapActivity.getInstance().getmWordMin();
					if(getWordNum() < nwordmin){
						BaseToast.show("产粮的对话小说字数不能少于"+nwordmin+"字");
						return;
					}
					UploadTapMgr.getInstance().uploadtap(mtapitem, UploadTapFragment.this,true);
					return;
				}
				// Checks run in order (title, title length, description, cover, word count), and
				// each failure returns before upload. The title is written to mtapitem before
				// later checks, so it stays set even if a later check fails.
				String str1 = ((EditText)rootview.findViewById(R.id.titleview)).getText().toString();
				if(TextUtils.isEmpty(str1)){
					new AlertDialog.Builder(getContext())
					.setMessage("请输入小说名字")
					.setPositiveButton("我知道了", null).show();
					return;
				}
				// length() counts UTF-16 chars, so a 50-character title passes and a 51-character
				// one is rejected.
				if(str1.length() > 50){
					new AlertDialog.Builder(getContext())
					.setMessage("小说名字过长")
					.setPositiveButton("我知道了", null).show();
					return;
				}
				mtapitem.title = str1;

				String str2 = ((EditText)rootview.findViewById(R.id.contentedit)).getText().toString();
				if(TextUtils.isEmpty(str2)){
					new AlertDialog.Builder(getContext())
					.setMessage("请输入内容简介")
					.setPositiveButton("我知道了", null).show();
					return;
				}
				if(TextUtils.isEmpty(mtapitem.thumbpath)){
					new AlertDialog.Builder(getContext())
					.setMessage("请选择一张图片做封面")
					.setPositiveButton("我知道了", null).show();
					return;
				}
				mtapitem.des = str2;

				String str3 = ((EditText)rootview.findViewById(R.id.tagview)).getText().toString();

				// An empty tag field leaves any earlier tag on the item unchanged.
				if(!TextUtils.isEmpty(str3)){
					mtapitem.tag = str3;
				}

				int nwordmin = MakeTapActivity.getInstance().getmWordMin();
				//判断字数
				if(getWordNum() < nwordmin){
					BaseToast.show("产粮的对话小说字数不能少于"+nwordmin+"字");
					return;
				}
				UploadTapMgr.getInstance().uploadtap(mtapitem, UploadTapFragment.this,false);

			} else if (v.getId() == R.id.addpicbtn) {
				// An empty list is passed as the current selection, with at most 1 image to pick.
				ArrayList<String> mImageListSelect = new ArrayList<String>();
				PickImageControl.getInstance().jumpToPickImagesPage(UploadTapFragment.this,
						mImageListSelect, 1);
			}else if(v.getId() == R.id.returnbtn){
				MakeTapActivity.getInstance().showUploadPanel(false);
			} 
		}
	};

	/**
	 * Sums the lengths of the non-empty texts in the first part only. For example, texts "ab" and
	 * "cde" give 5. It gives 0 when there are no parts or the first part has no texts.
	 */
	public int getWordNum(){
		int nnum = 0;
		if(mtapitem.partarr != null && mtapitem.partarr.size() > 0){
			TapPartItem partitem = mtapitem.partarr.get(0);
			if(partitem.textarr != null){
				for(TextItem item : partitem.textarr){
					if(!TextUtils.isEmpty(item.text)){
						nnum += item.text.length();
					}
				}
			}
		}
		return nnum;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks return here, before the super call.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		List<String> imagePaths = PickImageControl.getInstance().onActivityResult(
				requestCode, resultCode, data);
		if (imagePaths != null && imagePaths.size() > 0) {
			String filePath = imagePaths.get(0);
			String type = KwFileUtils.getFileExtension(filePath);
			long size = KwFileUtils.getFileSize(filePath);
			// Only an extension exactly equal to "gif" is rejected by this comparison.
			if ("gif".equals(type)) {
				new AlertDialog.Builder(getContext()).setMessage("封面不能是gif格式哦")
						.setPositiveButton("我知道了", null).show();
				return;
			}
			// 2048 * 1024 = 2097152 bytes; a file of exactly that size is accepted.
			if(size > 2048L * 1024L){
				new AlertDialog.Builder(getContext()).setMessage("图片大小不能大于2M哦")
				.setPositiveButton("我知道了", null).show();
				return;
			}
			mtapitem.thumbpath = imagePaths.get(0);

			setTapInfo();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Fills the cover, description and tag from mtapitem; empty values leave those widgets as they
	 * are. The title field is not filled here.
	 */
	void setTapInfo(){

		ImageView imgview = (ImageView)rootview.findViewById(R.id.addpicbtn);
		if (m_imgWorker == null){
			// Created once and reused on later calls, such as the refresh after a cover is picked.
			m_imgWorker = new ImageWorker(getActivity(), 0, 0);//图片宽高
		}

		if(!TextUtils.isEmpty(mtapitem.thumbpath)){
			// The path serves as both the first argument and the load source.
			m_imgWorker.loadImage(mtapitem.thumbpath, mtapitem.thumbpath, imgview);
		}

		EditText edv2 =  (EditText)rootview.findViewById(R.id.contentedit);
		if(!TextUtils.isEmpty(mtapitem.des)){
			edv2.setText(mtapitem.des);
		}
		EditText edv3 = (EditText)rootview.findViewById(R.id.tagview);
		if(!TextUtils.isEmpty(mtapitem.tag)){
			edv3.setText(mtapitem.tag);
		}

	}

	@Override
	public void onUploadStart() {
		rootview.findViewById(R.id.loading).setVisibility(View.VISIBLE);
		UIUtils.hideKeyboard(getActivity());
	}
	@Override
	public void onUploadProgress(int progress) {
		((TextView)rootview
				.findViewById(R.id.loadingtip))
				.setText("正在发布对话小说"+progress+"%");
	}
	@Override
	public void onUploadFinish(boolean succ) {
		// On success, the hosting activity closes and the "tapsavetmp" config value is set to an
		// empty string.
		if (succ) {
			MakeTapActivity.getInstance().finish();
			BaseToast.show("发布成功,审核通过之后将会展示给大家");	
			ConfMgr.setStringValue("appconfig","tapsavetmp","",false);
		} else {
			// Hiding the loading overlay lets the user edit and tap publish again.
			rootview.findViewById(R.id.loading).setVisibility(View.INVISIBLE);
			BaseToast.show("发布失败,请稍后重试");
			MobclickAgent.onEvent(MainActivity.getInstance(), "uploadtapfail");
		}

	}
}
