/*
 * Plays a local video file in a loop on a SurfaceView, taking the file and thumbnail paths from
 * the url and thumb intent extras. The surface callback attaches the player's display once the
 * surface exists. The prepared listener sizes the view to the screen width at the video's aspect
 * ratio and starts looping. Tapping anywhere closes the activity, and pause, resume and destroy
 * follow the activity lifecycle.
 */
package com.zenbedor.ui.video.upload;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.yourking.R;

import java.io.IOException;

public class PreviewAnimActivity extends Activity {
	private MediaPlayer player;
	private SurfaceView surfaceView;
	private SurfaceHolder holder;
	private String url;
	private String thumb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.previewanim_activity);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		url = "";
		getIntentData(this.getIntent());

		int width = 0, height = 0;

		// The thumbnail's size is kept as a fallback aspect ratio for when the player reports a
		// video width of zero.
		Bitmap thumbbmp = ImageManager.getBitmap(thumb, false);
		if (thumbbmp != null) {
			width = thumbbmp.getWidth();
			height = thumbbmp.getHeight();
		}

		player = new MediaPlayer();
		try {
			player.setDataSource(this, Uri.parse(url));
			holder = surfaceView.getHolder();
			holder.addCallback(new MyCallBack());
			player.prepare();
			final int frameWidth = width;
			final int frameHeight = height;
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					int videoHeight = player.getVideoHeight();
					int videoWidth = player.getVideoWidth();
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView
							.getLayoutParams();
					// The height is scaled from DeviceInfo.WIDTH with integer arithmetic. For
					// example, a width of 1080 with a 1280x720 video gives 1080*720/1280 = 607.
					if (videoWidth == 0) {
						lp.height = (DeviceInfo.WIDTH * frameHeight / frameWidth);
					} else {
						lp.height = (DeviceInfo.WIDTH * videoHeight / videoWidth);
					}
					lp.addRule(RelativeLayout.CENTER_VERTICAL);
					surfaceView.setLayoutParams(lp);
					player.start();
					player.setLooping(true);
				}
			});

		} catch (IOException e) {
			e.printStackTrace();
		}

		findViewById(R.id.rootview).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * A null intent leaves url and thumb unchanged. Missing extras set them to null.
	 */
	private void getIntentData(Intent intent) {
		if (intent != null) {
			url = intent.getStringExtra("url");
			thumb = intent.getStringExtra("thumb");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getIntentData(intent);

	}

	/**
	 * Binds the player to the surface as soon as the surface is created. Size changes and
	 * destruction are not handled.
	 */
	private class MyCallBack implements SurfaceHolder.Callback {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			player.setDisplay(holder);
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

		}

	}

	@Override
	public void onPause() {
		super.onPause();
		if (player != null) {
			player.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (player != null) {
			player.start();
		}

	}

	@Override
	public void onDestroy() {
		// Stops the player only while it is playing, then releases it before the base teardown.
		if (player.isPlaying()) {
			player.stop();
		}
		player.release();
		super.onDestroy();
	}
}
