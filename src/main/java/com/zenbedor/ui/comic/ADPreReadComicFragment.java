/*
 * onCreateView either fills the feed-ad layout and starts a countdown on the skip button or, when
 * no ad is ready, schedules openReader. Every way out (end of countdown, skip click, no ad) goes
 * through openReader, which stops the timer and swaps this page for a ReadComicFragment built from
 * the stored arguments. onDestroy also stops the timer.
 */
package com.zenbedor.ui.comic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.ComicPart;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.utils.KwTimer;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.R;

/**
 * Shown instead of the reader when LocalADMgr asks for an ad before a chapter: one feed ad from
 * LocalADMgr.getFeedRes() for a few seconds (or until skipped), then this page gives way to
 * ReadComicFragment with the same comic and part. Without a ready ad the reader opens at once.
 */
public class ADPreReadComicFragment extends BaseSwipeFragment {
	public static final String Tag = "ADPreReadComicFragment";
	/**
	 * Seconds the ad stays up; the skip label starts at this number.
	 */
	static final int SHOW_SECONDS = 5;
	View rootview;
	KwTimer timer;
	/**
	 * Lowered by one on each timer tick.
	 */
	int secondsLeft = SHOW_SECONDS;

	/**
	 * Keeps the arguments ReadComicFragment.newInstance gives the reader (keys "comicInfo" and
	 * "comicPart").
	 */
	public static final ADPreReadComicFragment newInstance(ComicInfoBase comicInfoBase, ComicPart part) {
		ADPreReadComicFragment f = new ADPreReadComicFragment();
		// Taking the arguments from a ReadComicFragment keeps the keys identical to the ones
		// openReader reads back.
		f.setArguments(ReadComicFragment.newInstance(comicInfoBase, part).getArguments());
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootview = inflater.inflate(R.layout.adprereadcomic_fragment, container, false);
		// null means no ad is ready to show.
		final FeedAD ad = LocalADMgr.getInstance().getFeedRes();
		if (ad == null) {
			// Opened after this page has been added, so FragmentControl closes this page.
			MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
				@Override
				public void call() {
					openReader();
				}
			});
			return rootview;
		}
		View adview = rootview.findViewById(R.id.feed_ad);
		((TextView) adview.findViewById(R.id.native_title)).setText(ad.getTitle());
		((TextView) adview.findViewById(R.id.native_text)).setText(ad.getDesc());
		ImageView picview = (ImageView) adview.findViewById(R.id.picview);
		new ImageWorker(getActivity(), 0, 0).loadImage("", ad.getImgUrl(), picview);
		ad.onShow(adview);
		adview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks on the ad go to the ad itself and do not open the reader.
				ad.onClick(v);
			}
		});

		final TextView skipbtn = (TextView) rootview.findViewById(R.id.skipbtn);
		skipbtn.setText("跳过 " + secondsLeft);
		// Skipping opens the reader at once, and openReader stops the countdown.
		skipbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openReader();
			}
		});
		timer = new KwTimer(new KwTimer.Listener() {
			@Override
			public void onTimer(KwTimer t) {
				// With SHOW_SECONDS at 5, the label reads 5, 4, 3, 2, 1, and the fifth tick
				// reaches 0 and opens the reader.
				secondsLeft--;
				if (secondsLeft <= 0) {
					openReader();
				} else {
					skipbtn.setText("跳过 " + secondsLeft);
				}
			}
		});
		// Started with 1000 so that each tick counts off one second of the label.
		timer.start(1000);
		return rootview;
	}

	/** Replaces this page with the reader. */
	void openReader() {
		// timer is null on the no-ad path, hence the check; stopping it keeps the countdown from
		// calling openReader again.
		if (timer != null)
			timer.stop();
		// The bundle holds the comicInfo and comicPart entries that newInstance put there.
		Bundle bundle = getArguments();
		close();
		FragmentControl.getInstance().showMainFrag(
				ReadComicFragment.newInstance((ComicInfoBase) bundle.getSerializable("comicInfo"),
						(ComicPart) bundle.getSerializable("comicPart")),
				"ReadComicFragment");
	}

	@Override
	public void onDestroy() {
		// Leaving with Back stops the countdown, so the reader does not open afterwards.
		if (timer != null)
			timer.stop();
		super.onDestroy();
	}
}
