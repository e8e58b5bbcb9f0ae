/*
 * Lets the user type text that a PaintView renders as a picture, with buttons for a white or black
 * background and a checkbox for an @name watermark. Each edit is copied to strtext and passed to
 * the view. save refuses blank text and asks the view to write a timestamped JPEG. On success it
 * returns the path to the caller and closes.
 */
package com.zenbedor.ui.cp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.yourking.R;

/**
 * Makes a picture from typed text (UploadPicFragment's text picture): the text is drawn by a
 * PaintView on a white or black background, optionally with the user's name as a watermark.
 * "完成" saves it as a JPEG and returns RESULT_OK with the file under the extra "path".
 */
public class PicPaintActivity extends Activity {
	public static final String Tag = "PicPaintActivity";
	PaintView paintView;
	String strtext = "";

	/**
	 * One listener serves all the controls and tells them apart by view id.
	 */
	View.OnClickListener clickLsn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.returnbtn) {
				finish();
			} else if (v.getId() == R.id.bkwhite) {
				// Background type 0 is set by the white button and 1 by the black one.
				paintView.setbktype(0);
			} else if (v.getId() == R.id.bkblack) {
				paintView.setbktype(1);
			} else if (v.getId() == R.id.watermark) {
				paintView.setWaterMark(((CheckBox) v).isChecked());
			} else if (v.getId() == R.id.tv_Right) {
				save();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picpaint_activity);
		((TextView) findViewById(R.id.tv_Title)).setText("文字图片");
		TextView okbtn = (TextView) findViewById(R.id.tv_Right);
		okbtn.setText("完成");
		okbtn.setVisibility(View.VISIBLE);
		okbtn.setOnClickListener(clickLsn);
		findViewById(R.id.returnbtn).setOnClickListener(clickLsn);
		findViewById(R.id.bkwhite).setOnClickListener(clickLsn);
		findViewById(R.id.bkblack).setOnClickListener(clickLsn);
		CheckBox mark = (CheckBox) findViewById(R.id.watermark);
		mark.setOnClickListener(clickLsn);

		paintView = (PaintView) findViewById(R.id.paintview);
		// The starting state matches the controls: a white background, the user's name as the mark
		// text, and the checkbox's current state.
		paintView.setbktype(0);
		paintView.setMarkStr("@" + ModMgr.getUserMgr().getUserName());
		paintView.setWaterMark(mark.isChecked());

		EditText edit = (EditText) findViewById(R.id.contentedit);
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// strtext is kept so that save can check the text without reading the EditText.
				strtext = s.toString();
				paintView.setText(strtext);
			}
		});
	}

	void save() {
		// Trimming treats text made only of spaces or line breaks as empty, so no blank picture is
		// made.
		if (TextUtils.isEmpty(strtext.trim())) {
			BaseToast.show("请先输入文字");
			return;
		}
		// The time in milliseconds gives each file a new name, so earlier pictures are not
		// overwritten.
		final String path = KwDirs.getDir(6) + "paint" + System.currentTimeMillis() + ".jpg";
		// savebitmap answers on a pool thread; the result is handed back on the main thread.
		paintView.savebitmap(path, new ResultDelegate() {
			@Override
			public void onResult(final boolean bsuccess) {
				MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						if (bsuccess) {
							// setResult must come before finish for the caller to receive the
							// path.
							setResult(RESULT_OK, new Intent().putExtra("path", path));
							finish();
						} else {
							BaseToast.show("保存图片失败");
						}
					}
				});
			}
		});
	}
}
