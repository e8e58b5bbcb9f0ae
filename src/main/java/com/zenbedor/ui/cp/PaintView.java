/*
 * Renders a block of text centred vertically over a solid background, with an optional small
 * watermark pinned to the bottom, and can write the drawn image to a JPEG file. Each setter stores
 * its value and calls invalidate, so onDraw always paints from the current fields. savebitmap
 * reads the view's drawing cache, which paintInit enables. Every constructor runs paintInit, so
 * the cache is always enabled.
 */
package com.zenbedor.ui.cp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.yourking.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PaintView extends View {

	private TextPaint mPaint;
	private TextPaint mMarkPaint;
	String strtext;
	int bkcolor;
	/**
	 * -1 means no theme has been chosen yet. The first setbktype call therefore applies colours
	 * whatever value it gets.
	 */
	int bktype = -1;//-1默认
	boolean baddwatermark = false;
	String strmark = "";

	public PaintView(Context context) {
		super(context);
		paintInit();
	}

	public PaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paintInit();
	}
	
	public PaintView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
		paintInit();
	}
	
	void setText(String str) {
		this.strtext = str;
		invalidate();
	}
	
	public void setWaterMark(boolean bfag) {
		baddwatermark = bfag;
		invalidate();
	}
	
	public void setMarkStr(String str) {
		strmark = str;
		invalidate();
	}
	
	void setbktype(int _t) {
		// Returns early when the type is unchanged, so no recolour or redraw happens. Type 0 gives
		// dark grey text on white. Every other value gives white text on black with a light
		// watermark.
		if (bktype == _t) return;
		bktype = _t;
		if (_t == 0) {
			mPaint.setColor(0xff333333);
			bkcolor = 0xffffffff;
			mMarkPaint.setColor(0xff999999);
		} else {
			mPaint.setColor(getResources().getColor(R.color.white));
			bkcolor = 0xff000000;
			mMarkPaint.setColor(0xffeeeeee);
		}
		invalidate();
	}
	
	private void paintInit() {
		setDrawingCacheEnabled(true);
		// Alpha is 0, so until setbktype runs the background is fully transparent and drawColor
		// adds nothing.
		bkcolor = 0x00ffffff;
		mPaint = new TextPaint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(0xff333333);
		mPaint.setStyle(Paint.Style.FILL);// 设置实心
		mPaint.setTextSize(40);
		mPaint.setStrokeWidth(5);
		
		mMarkPaint = new TextPaint();
		mMarkPaint.setAntiAlias(true);
		mMarkPaint.setColor(0xff888888);
		mMarkPaint.setStyle(Paint.Style.FILL);// 设置实心
		mMarkPaint.setTextSize(22);
		mMarkPaint.setStrokeWidth(2);
	}
	
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas); 
		canvas.drawColor(bkcolor);
		if (!TextUtils.isEmpty(strtext)) {	
			int w = canvas.getWidth(), h = canvas.getHeight();
			int paddingleft = ScreenUtility.dip2px(10);
			// Wraps the text to the canvas width minus 10 dip of padding on each side. The layout
			// is rebuilt on every draw.
			StaticLayout layout = new StaticLayout(strtext, mPaint, w-paddingleft*2, 
					Layout.Alignment.ALIGN_NORMAL, 1F, 0F, true);
			int H = layout.getHeight();
			canvas.save();
			// 计算偏移量
			canvas.translate(paddingleft, (h - H) / 2);
			layout.draw(canvas);
			canvas.restore();
		}
		
		if (baddwatermark && !TextUtils.isEmpty(strmark)) {
			int w = canvas.getWidth(), h = canvas.getHeight();
			int paddingleft = ScreenUtility.dip2px(10);
			StaticLayout layout = new StaticLayout(strmark, mMarkPaint, w-paddingleft*2, 
					Layout.Alignment.ALIGN_NORMAL, 1F, 0F, true);
			int W = layout.getWidth(), H = layout.getHeight();
			canvas.save();
			// 计算偏移量
			canvas.translate(paddingleft, h - H);
			layout.draw(canvas);
			canvas.restore();
		}
	}
	
	public void savebitmap(final String strpath, final ResultDelegate delegate) {
		MessageManager.Runner run = new MessageManager.Runner() {
			@Override
			public void call() {
				// A null cache is reported as failure without touching the file.
				Bitmap bit = getDrawingCache();
				if (bit == null) {
					if (delegate != null) {
						delegate.onResult(false);
					}
					return;
				}
				File file = new File(strpath);
				try {
					FileOutputStream fos = new FileOutputStream(file);
					// Writes JPEG at quality 50. A file or stream error skips the success callback
					// and falls through to onResult(false) below.
					bit.compress(Bitmap.CompressFormat.JPEG, 50, fos);
					fos.flush();
					fos.close();
					if (delegate != null) {
						delegate.onResult(true);
					}
					return;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (delegate != null) {
					delegate.onResult(false);
				}
			}
			
		};
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, run);
	}
	
}
