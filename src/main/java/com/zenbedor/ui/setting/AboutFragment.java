/*
 * Builds the About screen by inflating its layout and wiring the return button to close the
 * fragment. It fills in the version text, and a tap on that text shows the distribution channel in
 * a toast.
 */
package com.zenbedor.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.yourking.R;

public class AboutFragment extends BaseSwipeFragment{


	public static final String Tag = "AboutFragment";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.about_fragment, container, false);
		BaseImageView coma = (BaseImageView) view.findViewById(R.id.returnbtn);
		coma.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
				
			}
		});
		TextView tvversion = (TextView) view.findViewById(R.id.about_text);
		// The layout's own text is used as the format pattern, so it must contain a placeholder
		// that fits AppInfo.VERSION_CODE. String.format ignores extra arguments, so a pattern
		// without a placeholder is shown unchanged.
		tvversion.setText(String.format(tvversion.getText().toString(),AppInfo.VERSION_CODE));
		tvversion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaseToast.show(AppInfo.CHANNEL);
				
			}
		});
		
		return view;
	}
}
