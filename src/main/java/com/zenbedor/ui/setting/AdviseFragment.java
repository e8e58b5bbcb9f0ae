/*
 * Collects user feedback from a contact field and a message field, read when either the title's
 * right button or the send button is tapped. A non-empty message is posted to a feedback endpoint
 * from a pool thread. The bsending flag is shared by the click handler and that worker, and it
 * rejects a post while an earlier one has not yet finished. On success the flag is cleared inside
 * a MessageManager.syncRun callback that also closes the screen; on failure it is cleared
 * directly. Closing the screen always hides the soft keyboard first.
 */
package com.zenbedor.ui.setting;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.yourking.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class AdviseFragment extends BaseSwipeFragment {
	/**
	 * Kept from onCreateView so the shared click listener, which only gets the tapped button, can
	 * find the input fields.
	 */
	View rootview;
	boolean bsending;
	public static final String Tag = "AboutFragment";

	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			EditText edtqq = (EditText) rootview.findViewById(R.id.qq);
			EditText edtcontent = (EditText) rootview
					.findViewById(R.id.contentedit);

			final String strqq = edtqq.getText().toString();
			final String strcontent = edtcontent.getText().toString();

			// Only the message is required; an empty contact field is still sent as an empty
			// value.
			if (TextUtils.isEmpty(strcontent)) {
				BaseToast.show("请写下你的反馈建议哦");
				return;
			}
			KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, new Runnable() {

				@Override
				public void run() {
					if (bsending) {
						BaseToast.show("正在发送，请稍候");
						return;
					}
					// Set before the request starts and cleared on both outcomes, so a tap during
					// a pending post only shows the please-wait toast.
					bsending = true;
					StringBuilder sb = new StringBuilder(
							"http://api.example/php/");
					sb.append("getlist.php?act=").append("useradvise")
							.append("&model=")
							.append(Build.MODEL).append("&osver=")
							.append(Build.VERSION.RELEASE).append("&")
							.append(UrlManagerUtils.getUrlSuffix());
					HashMap<String, String> map = new HashMap<String, String>();
					// The message is URL-encoded as UTF-8 before going into the POST map, but the
					// contact value goes in as typed. If encoding throws, the map has no content
					// entry at all.
					try {
						map.put("content", URLEncoder.encode(strcontent, "utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					map.put("qq", strqq);
					// Only a response body of exactly "ok" counts as success; any other body,
					// including null, takes the failure branch.
					boolean bok = "ok".equals(HttpSession.getStringByPost(sb.toString(),map,false));
					if (bok) {
						MessageManager.getInstance().syncRun(new MessageManager.Runner() {
							@Override
							public void call() {
								bsending = false;
								BaseToast.show("反馈成功");
								close();
							}
						});
					} else {

						bsending = false;
						BaseToast.show("发送失败，请待会再试");
					}
				}
			});

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.advise_fragment, container, false);
		rootview = view;
		BaseImageView coma = (BaseImageView) view.findViewById(R.id.returnbtn);
		coma.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();

			}
		});

		view.findViewById(R.id.tv_Right).setOnClickListener(onclick);
		view.findViewById(R.id.sendbtn).setOnClickListener(onclick);

		return view;
	}

	@Override
	public void close() {
		// The keyboard is hidden while the activity is still reachable, before the base class
		// closes the fragment.
		UIUtils.hideKeyboard(getActivity());
		super.close();
	}

}
