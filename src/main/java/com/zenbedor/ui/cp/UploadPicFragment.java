/*
 * Collects images, a caption and tags, then submits them through the upload manager and waits for
 * the IUploadPicResult callbacks. Images come from the picker, the drawing screen (request code
 * 100) or setImageuri. The filepaths list drives everything: each entry has an item view in the
 * gallery panel whose id is 1001 plus its index, and setImageArr, setImageuri and removeControl
 * keep those ids matched. Submitting sets buploading and shows the loading view. The callbacks
 * hide it and clear the flag; on success they also update stored counters, remember the first
 * path, save the tags to history and finish the activity.
 */
package com.zenbedor.ui.cp;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.PicChannelItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.image.BitmapUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.uilib.MultipleTextView;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.mod.uploadpic.IUploadPicResult;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.setting.VipInfoFragment;
import com.zenbedor.ui.social.PickImageControl;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.R;
import com.umeng.analytics.MobclickAgent;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * 添加图片
 * 
 */
public class UploadPicFragment extends Activity
        implements IUploadPicResult {
	public static final String Tag = "UploadPicFragment";
	/**
	 * Cap enforced by the add-picture button and the drawing result; the picker is also told this
	 * limit.
	 */
	final int MAXPIC = 9;
	int sexlevel = 0;

	PicChannelItem channelitem;
	ImageWorker m_imgWorker;
	TextView picnumView;
	View rootview;
	int uploadpic_limit;
	boolean blimit = false;
	/**
	 * Selected image paths in display order; the index of each path also fixes its item view id
	 * (1001 + index).
	 */
	ArrayList<String> filepaths = new ArrayList<String>();
	/**
	 * Set only when uploadPic returns 0 and cleared by either result callback; it blocks a second
	 * submit while one is pending.
	 */
	boolean buploading;

	MultipleTextView tagview;
	/**
	 * Tags for this post, with no duplicates; they are joined with single spaces on submit and
	 * saved to history on success.
	 */
	ArrayList<String> tagarrs = new ArrayList<String>();

	MultipleTextView.OnMultipleTVItemClickListener mulclick;
	MultipleTextView.OnMultipleTVItemClickListener oldmulclick;

	public UploadPicFragment() {
		mulclick = new MultipleTextView.OnMultipleTVItemClickListener() {
			@Override
			public void onMultipleTVItemClick(View view, int position) {			
			}

			@Override
			public void onCloseClick(View view, int position) {
				// The position comes from the tag view and is bounds-checked before removal; the
				// view is then redrawn from the updated list.
				if (position < tagarrs.size()) {
					String tag = tagarrs.get(position);
					tagarrs.remove(tag);
					tagview.setTextViews(tagarrs);
				}
			}
		};
		
		oldmulclick = new MultipleTextView.OnMultipleTVItemClickListener() {
			@Override
			public void onMultipleTVItemClick(View view, int position) {
				// The position indexes taghistory in its reversed order from onCreate, so it
				// matches what the history view shows.
				if(position < taghistory.size())
				{
					String tag = taghistory.get(position);
					if(isListContain(tagarrs,tag))
					{
						BaseToast.show("已经添加了该标签");
					}else{
						tagarrs.add(tag);
						tagview.setVisibility(View.VISIBLE);
						tagview.setTextViews(tagarrs);	
					}				
				}
			}

			@Override
			public void onCloseClick(View view, int position) {
				
			}
		};
		
	}
	
	/**
	 * Field initializers run before the constructor body, so the listeners above always see a
	 * non-null list. They read the field at click time and so pick up the list that onCreate
	 * assigns.
	 */
	ArrayList<String> taghistory = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Thumbnails are decoded through the worker at 400x400; setImageuri subsamples its own
		// decode for 400x400 through BitmapUtils.
		m_imgWorker = new ImageWorker(this, 400, 400);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
		setContentView(R.layout.uploadpic_fragment);

		rootview = findViewById(R.id.root);

		TextView title = (TextView) rootview.findViewById(R.id.tv_Title);
		title.setText("发布图片");
		TextView submbtn = (TextView) rootview.findViewById(R.id.tv_Right);
		submbtn.setText("发布");
		submbtn.setVisibility(View.VISIBLE);
		submbtn.setOnClickListener(clickLsn);

		picnumView = (TextView) rootview.findViewById(R.id.picnum);
		// The counter starts empty and is rewritten as filepaths.size() + "/" + MAXPIC after each
		// change.
		picnumView.setText("0" + "/" + 9);

		View selbtn = rootview.findViewById(R.id.addpicview);
		selbtn.setOnClickListener(clickLsn);

		View backbtn = rootview.findViewById(R.id.returnbtn);
		backbtn.setOnClickListener(clickLsn);
		View addbtn = rootview.findViewById(R.id.addtag);
		addbtn.setOnClickListener(clickLsn);
		
		View addtextpic = rootview.findViewById(R.id.addtextpic);
		addtextpic.setOnClickListener(clickLsn);
		
		tagview = (MultipleTextView) rootview.findViewById(R.id.tagview);
		tagview.setClose(true);
		tagview.setOnMultipleTVItemClickListener(mulclick);
		
		taghistory = TagMgr.getInstance().getUsedTags();
		
		if(taghistory.size() > 0)
		{
			// Reversed so the most recently recorded tags appear first, assuming TagMgr returns
			// them oldest first.
			Collections.reverse(taghistory);
			rootview.findViewById(R.id.tagtip).setVisibility(View.VISIBLE);
			MultipleTextView oldTagview = (MultipleTextView) rootview.findViewById(R.id.oldtag);
			oldTagview.setOnMultipleTVItemClickListener(oldmulclick);
			oldTagview.setVisibility(View.VISIBLE);
			oldTagview.setTextViews(taghistory);
		}

	}
	
	/**
	 * Linear search using equals, so a null tag never matches and a null element in the list would
	 * throw.
	 */
	boolean isListContain(ArrayList<String>lst,String tag)
	{
		for(String item : lst)
		{
			if(item.equals(tag))
			{
				return true;
			}
		}
		return false;
	}

	View.OnClickListener clickLsn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.addpicview) {// add more picture
				if (filepaths.size() >= MAXPIC) {
					BaseToast.show("一次最多只能加入9张图片");
					return;
				}
				PickImageControl.getInstance().jumpToPickImagesPage(UploadPicFragment.this,
						filepaths, MAXPIC);
			} else if (v.getId() == R.id.delview) {// remove selected picture
				// Each delete button carries its path as a tag, and the index is looked up again
				// at click time because removals shift positions. indexOf returns -1 if the path
				// is gone, which removeControl ignores.
				String path = (String) v.getTag();
				int pos = filepaths.indexOf(path);
				removeControl(pos);
			} else if (v.getId() == R.id.tv_Right) {// submit upload
				if (buploading) {
					BaseToast.show("正在发布内容");
					return;
				}
				if (filepaths.size() == 0)
					return;
				
				
				// Refuses to resubmit when the first image equals the first image of the last
				// successful upload, which IUploadPicResult_onSuccess records.
				if(!TextUtils.isEmpty(PicLikeMgr.getInst().prepicpath))
				{
					if(PicLikeMgr.getInst().prepicpath.equals(filepaths.get(0)))
					{
						BaseToast.show("您刚刚发布过相同的图片哦,待会再发布吧");
						return;
					}
				}
				
				
				if(tagarrs.size() == 0)
				{
					BaseToast.show("请添加标签，输入之后按“添加”按钮");
					return;
				}
				

				// Joins tags with single spaces, for example ["a","b","c"] gives "a b c". Tags
				// never contain spaces because the add-tag branch strips them.
				String taginfo = "";
				for (String tag : tagarrs) {
					if (TextUtils.isEmpty(taginfo)) {
						taginfo = tag;
					} else {
						taginfo = taginfo + " " + tag;
					}
				}
			
				CheckBox followtip = (CheckBox) rootview
						.findViewById(R.id.followtip);
				String msg = ((TextView) rootview.findViewById(R.id.contentedit))
						.getText().toString();
				int rsult = ModMgr.getuploadPicMgr().uploadPic(-1, false,
						followtip.isChecked(), filepaths, msg, taginfo,
						UploadPicFragment.this);
				
				// Return code 0 means the upload started. Codes 5, 4 and 1 each show their own
				// message, and any other code is silent and leaves the screen usable.
				if (rsult == 0) {

					buploading = true;
					UIUtils.hideKeyboard(UploadPicFragment.this);
					rootview.findViewById(R.id.loading).setVisibility(
							View.VISIBLE);
				} else if (rsult == 5) {
					BaseToast.show("不支持该图片格式的上传,请上传JPG,PNG,GIF格式的图");
				} else if (rsult == 4) {
					BaseToast.show("图片文件太大了哦");
				} else if (rsult == 1) {
					BaseToast.show("您还没有登录");
				}
			} else if (v.getId() == R.id.returnbtn) {// return
				close();
			} else if (v.getId() == R.id.picview) {// preview picture
				String path = (String) v.getTag();
				new ImagePreviewDialog(UploadPicFragment.this, path,
						m_imgWorker).show();

			} else if (v.getId() == R.id.addtag) {
				TextView view = (TextView) rootview.findViewById(R.id.cpedit);
				String text = view.getText().toString();
				// The count check runs before the text is validated, so a full tag list rejects
				// input without reading it.
				if (tagarrs.size() > 8) {
					BaseToast.show("最多只能添加8个标签");
					return;
				}
				
				// Removes every space, ASCII comma and "。" anywhere in the text. For example "a
				// b,c" becomes "abc", and input made only of those characters is rejected as
				// empty.
				String finaltext = text.replaceAll(" ", "")
						.replaceAll(",", "").replaceAll("。", "");
				if (TextUtils.isEmpty(finaltext)) {
					BaseToast.show("不符合规则的标签");
					return;
				}
				
				if(isListContain(tagarrs,finaltext))
				{
					BaseToast.show("已经添加了该标签");
					return;
				}

				tagarrs.add(finaltext);
				tagview.setVisibility(View.VISIBLE);
				tagview.setTextViews(tagarrs);
				view.setText("");
			}else if(v.getId() == R.id.addtextpic)
			{
				Intent intent = new Intent(UploadPicFragment.this,PicPaintActivity.class);
				startActivityForResult(intent, 100);  
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 100)
		{
			// Result of the drawing screen started with code 100: its "path" extra is appended to
			// a copy of the current list, and the whole gallery is rebuilt through setImageArr.
			Bundle b = data.getExtras();
			String pathname = b.getString("path");
			List<String> files = new ArrayList<String>();
			if (filepaths.size() < MAXPIC) 
			{
				files.addAll(filepaths);
				files.add(pathname);
				setImageArr(files);
			}
			else
			{
				BaseToast.show("一次最多上传9张图片");
			}
			return;
		}
		// Any other request is handed to PickImageControl; a non-null list replaces the current
		// selection.
		List<String> ret = PickImageControl.getInstance().onActivityResult(
				requestCode, resultCode, data);
		if (ret != null) {		
			setImageArr(ret);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void setImageArr(List<String> path) {
		// Clears filepaths and the old item views first. Callers therefore pass the full desired
		// list, not only the new items.
		removeAllControl();
		
		
		
		boolean bInsideImage = false;
		
		boolean bHeic = false;

		String gif = KwDirs.getDir(18);
		for (String item : path) {
			// Paths containing the KwDirs.getDir(18) directory, and files whose extension is
			// exactly lowercase "heic", are dropped. Each kind produces one toast after the loop,
			// however many files matched.
			if(item.contains(gif))
			{
				bInsideImage = true;
				continue;
			}
			String extension =  KwFileUtils.getFileExtension(item);
			if("heic".equals(extension))
			{
				bHeic = true;
				continue;
			}
			
			filepaths.add(item);
		}
		
		
		
		if(bInsideImage){
			BaseToast.show("从腐次元中保存的图片不能被再次上传哦");
		}
		
		if(bHeic){
			BaseToast.show("暂时不支持heif格式的图片上传哦");
		}
		picnumView.setText(filepaths.size() + "/" + MAXPIC);
		LayoutInflater lonf = LayoutInflater.from(this);
		LinearLayout itemRoot = (LinearLayout) rootview
				.findViewById(R.id.gallerypanel);
		
		// Walks backwards and inserts each view at index 0, so the final order matches filepaths.
		// With three paths, i=2 goes in first, then 1 and 0 are each put in front, giving 0,1,2
		// with ids 1001 to 1003.
		for (int i = filepaths.size() - 1; i >= 0; i--) {
			String item = filepaths.get(i);
			View view = lonf.inflate(R.layout.upload_item, null);
			view.setId(1001 + i);
			itemRoot.addView(view, 0);

			HorizontalScrollView hview = (HorizontalScrollView) rootview
					.findViewById(R.id.picpanel);
			hview.fullScroll(View.FOCUS_RIGHT);

			View btn = view.findViewById(R.id.delview);
			btn.setTag(item);
			btn.setOnClickListener(clickLsn);

			ImageView tv = (ImageView) view.findViewById(R.id.picview);
			
			// The same path is passed as both the cache key and the source.
			m_imgWorker.loadImage(item,item, tv);
			tv.setTag(item);
			tv.setOnClickListener(clickLsn);
		}
	}

	public void setImageuri(Uri uri) {
		// The URI is resolved to a file path so that duplicate checks and delete tags use the same
		// form as filepaths.
		String imageuri = GetPathFromUri4kitkat.getPath(this, uri);

		if(imageuri.contains(KwDirs.getDir(18)))
		{
			BaseToast.show("请不要上传从腐次元中保存的图片哦");
			return;
		}
		
		if(filepaths.indexOf(imageuri) != -1)
		{
			BaseToast.show("图片已经被加入了");
			return;
		}
		filepaths.add(imageuri);
		picnumView.setText(filepaths.size() + "/" + MAXPIC);
		LayoutInflater lonf = LayoutInflater.from(this);
		View view = lonf.inflate(R.layout.upload_item, null);
		// After the add, size equals index + 1, so 1000 + size matches the 1001 + index scheme
		// used elsewhere.
		view.setId(1000 + filepaths.size());
		LinearLayout itemRoot = (LinearLayout) rootview
				.findViewById(R.id.gallerypanel);
		itemRoot.addView(view, filepaths.size() - 1);

		HorizontalScrollView hview = (HorizontalScrollView) rootview
				.findViewById(R.id.picpanel);
		hview.fullScroll(View.FOCUS_RIGHT);

		View btn = view.findViewById(R.id.delview);
		btn.setTag(imageuri);
		btn.setOnClickListener(clickLsn);

		ContentResolver cr = UploadPicFragment.this.getContentResolver();
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// The first pass reads only the dimensions to compute a sample size for 400x400. The
			// stream is opened again for the real decode because the first pass consumed it.
			BitmapFactory.decodeStream(cr.openInputStream(uri), null, opts);
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = BitmapUtils.calculateInSampleSize(opts, 400, 400);
			Bitmap bitmap = BitmapFactory.decodeStream(cr.openInputStream(uri), null, opts);
			ImageView tv = (ImageView) view.findViewById(R.id.picview);
			tv.setImageBitmap(bitmap);
			tv.setOnClickListener(clickLsn);
			tv.setTag(imageuri);

		} catch (FileNotFoundException e) {
			// If the file cannot be opened, the path and item view stay in the list, but the image
			// has no bitmap or preview click.
			Log.e("Exception", e.getMessage(), e);
		}
	}

	private void removeControl(int which) {
		if (which < 0) {
			return;
		} else {
			if (which >= filepaths.size()) {
				return;
			} else {
				filepaths.remove(which);
				picnumView.setText(filepaths.size() + "/" + MAXPIC);
				LinearLayout itemRoot = (LinearLayout) rootview
						.findViewById(R.id.gallerypanel);
				// View ids follow indexes, so the removed item is found by 1001 + which.
				View view = itemRoot.findViewById(1001 + which);
				itemRoot.removeView(view);
				// keep item view ids in step with their index in filepaths
				for (int j = which; j < filepaths.size(); j++) {
					// Shifts each later id down by one. With ids 1001 to 1003 and index 0 removed,
					// 1002 becomes 1001 and 1003 becomes 1002.
					View next = itemRoot.findViewById(1002 + j);
					if (next != null)
						next.setId(1001 + j);
				}
			}
		}
	}

	private void removeAllControl() {
		LinearLayout itemRoot = (LinearLayout) rootview
				.findViewById(R.id.gallerypanel);
		// Runs before filepaths.clear() because the ids to remove are derived from its current
		// size.
		for (int i = 0; i < filepaths.size(); i++) {
			View view = itemRoot.findViewById(1001 + i);
			itemRoot.removeView(view);
		}
		filepaths.clear();
		picnumView.setText("0" + "/" + MAXPIC);
	}

	
	DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			FragmentControl.getInstance().showMainFrag(
					new VipInfoFragment(), "VipInfoFragment");
		}
	};

	
	// 统计
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(Tag);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(Tag);
	}

	@Override
	public void onDestroy() {
		// Cleared so that upload callbacks arriving after destruction return early instead of
		// touching views.
		rootview = null;
		super.onDestroy();

	}

	@Override
	public void IUploadPicResult_onSuccess() {
		if (rootview == null)
			return;
		rootview.findViewById(R.id.loading).setVisibility(View.INVISIBLE);
		BaseToast.show("发布图片成功");
		long time = ConfMgr.getLongValue("appconfig", "upload_pic_time", 0);
		// The first-upload timestamp is written only while the stored value is still 0, so later
		// successes keep it; the count is incremented on every success.
		if (time == 0) {
			ConfMgr.setLongValue("appconfig", "upload_pic_time",
					System.currentTimeMillis(), false);
		}
		int num = ConfMgr.getIntValue("appconfig", "upload_pic_num", 0) + 1;
		ConfMgr.setIntValue("appconfig", "upload_pic_num", num, false);
		if(filepaths.size() > 0)
		{
			// Remembered for the duplicate check in the submit branch.
			PicLikeMgr.getInst().prepicpath = filepaths.get(0);
			
		}
		close();
		
		// Runs after close(), which only requests finish, so tagarrs is still intact when it is
		// saved to history.
		TagMgr.getInstance().addTags(tagarrs);
		buploading = false;
	}

	@Override
	public void IUploadPicResult_onFailed() {
		if (rootview == null)
			return;
		rootview.findViewById(R.id.loading).setVisibility(View.INVISIBLE);
		BaseToast.show("上传图片失败，请稍后再试");
		buploading = false;

	}

	public void close() {
		this.finish();
	}
}
