/*
 * Shows a full-width action sheet at the bottom of the screen for one music item. The constructor
 * inflates the layout and wires every row to one shared click listener. The download, store and
 * ringtone rows are hidden, so the visible actions are cancel, save thumbnail and report. setMusic
 * must be called before the save or report rows are tapped, since both read curMusicItem.
 */
package com.zenbedor.ui.music;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.ApplicationUtils;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.yourking.R;

import java.io.File;
import java.util.ArrayList;

public class MusicMoreDialog extends Dialog {
	protected Window window = null;
	protected Activity mContext;

	ArrayList<VideoItem> arrAnim = new ArrayList<VideoItem>();
	MusicItem   curMusicItem;
	/**
	 * initDialog runs here, so the views and listeners exist as soon as the dialog is constructed.
	 */
	public MusicMoreDialog(Activity context, int theme) {
		super(context, theme);
		mContext = context;
		this.initDialog();
	}
	public MusicMoreDialog(Activity context) {
		this(context, R.style.action_dialog_fullscreen);
	}
	
	public void setMusic(MusicItem item){
		curMusicItem = item;
	}
	@Override
	public void show() {
		// The window animation is applied again on every show and dismiss, not only at
		// construction.
		window = getWindow();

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

		setContentView(R.layout.music_more_dialog);

		setCanceledOnTouchOutside(true);

		Window win = getWindow();
		// Full width, height fitted to content, and gravity BOTTOM together pin the sheet to the
		// bottom edge.
		win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.gravity = android.view.Gravity.BOTTOM;
		win.setAttributes(lp);

		findViewById(R.id.cancelpanel).setOnClickListener(listener);
		
		View downv = findViewById(R.id.downmusic);
		downv.setOnClickListener(listener);
		// The row keeps its listener while hidden, so making it visible again restores its click
		// branch.
		downv.setVisibility(View.GONE);
			
		View storemusic = findViewById(R.id.storemusic);
		storemusic.setOnClickListener(listener);
		storemusic.setVisibility(View.GONE);
		
		
		findViewById(R.id.saveimage).setOnClickListener(listener);
		findViewById(R.id.reportmusic).setOnClickListener(listener);
		
		View ringtone = findViewById(R.id.ringtone);
		ringtone.setOnClickListener(listener);
		ringtone.setVisibility(View.GONE);
		
	}

	
	
	/**
	 * The name is "f", the current milliseconds, a dot and the URL's extension. At 1234 ms with a
	 * jpg extension, this gives "f1234.jpg" inside directory 18.
	 */
	private String getPicRestorePath(String headurl) {
		String dir = KwDirs.getDir(18);
		String path = dir + "f" + System.currentTimeMillis() + "." + KwFileUtils.getFileExtension(headurl);

		return path;
	}

	/**
	 * Copies the thumbnail out of Fresco's main disk cache and does no download. An image missing
	 * from that cache only produces a failure toast.
	 */
	void savepic(MusicItem info) {
		

		if (TextUtils.isEmpty(info.thumb)) {
			BaseToast.show("图片保存失败");
			return;
		}
		//先获得原始的url地址
		int pos = info.thumb.lastIndexOf("?");
		// Drops any query string, so "a.jpg?w=100" becomes "a.jpg". The cache key is built from
		// this stripped URL, so only an image cached under that exact URL is found.
		String originurl = pos == -1 ? info.thumb : info.thumb.substring(0, pos);
		
		String overurl = originurl;
		ImageRequest request = ImageRequest.fromUri(overurl);
		
		CacheKey cacheKey = DefaultCacheKeyFactory.getInstance()
				.getEncodedCacheKey(request, null);
		
		String userurl = originurl;
		String restorepath = getPicRestorePath(userurl);
		if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
			BinaryResource resource = ImagePipelineFactory.getInstance()
					.getMainFileCache().getResource(cacheKey);
			if (resource == null) {
				BaseToast.show("图片保存失败,请稍后再试");
			} else {
				
				// The cast relies on the main file cache returning a file-backed resource, which
				// is then copied to the new path.
				Boolean r = KwFileUtils.fileCopy(
						(File) ((FileBinaryResource) resource).getFile(),
						new File(restorepath));
				// 保存一下到相册中
				if (r) {
					// The copy is registered as a system image under the item's id.
					ApplicationUtils.notifySystemImage(restorepath, "" + info.id);
					BaseToast.show("图片保存到" + restorepath);
				} else
					BaseToast.show("图片保存失败");
			}
		} else {
			BaseToast.show("图片保存失败");
		}

	}
	
	
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.downmusic) {
				// When permission is missing, this branch requests it and returns with the dialog
				// still open, so the user can tap again.
				if (!AppInfo.hasStoragePermissions(mContext)) {
					AppInfo.requestStoragePermissions(mContext);
					return;
				}
				BaseToast.show("开始下载轻音");

				MusicMoreDialog.this.dismiss();

			}else if (v.getId() == R.id.cancelpanel) {

				MusicMoreDialog.this.dismiss();

			} else if (v.getId() == R.id.saveimage) {

				if (!AppInfo.hasStoragePermissions(mContext)) {
					AppInfo.requestStoragePermissions(mContext);
					return;
				}

				// The dialog closes after the save attempt, whatever the result.
				savepic(curMusicItem);
				MusicMoreDialog.this.dismiss();

			}else if (v.getId() == R.id.reportmusic) {

			// Reporting passes only the item id and the host activity.
			ReportMgr.getInst().reportmusic(curMusicItem.id,  mContext);
			MusicMoreDialog.this.dismiss();
			}
		}
	};

	

}
