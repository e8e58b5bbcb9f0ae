/*
 * Edits the description of one TvItem. The item arrives serialized in the fragment arguments, and
 * its current des fills the text field. The right-hand title button sends the new text through
 * TvDataMgr.modifytvdata and closes the fragment only when the delegate reports success.
 */
package com.zenbedor.ui.tv.up;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbedor.base.bean.TvItem;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.yourking.R;

public class ModifyTvFragment extends BaseSwipeFragment {
	public static final String Tag="ModifyTvFragment";
	View rootview;
	private TvItem  mtvitem;
	/**
	 * The confirm and return buttons share this listener and are told apart by view id. Empty
	 * text, or text equal to the item's current des, returns before any request is made, so
	 * unchanged input never reaches TvDataMgr.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.tv_Right){
				EditText destv = (EditText)rootview.findViewById(R.id.desview);
				String des = destv.getText().toString();
				if(TextUtils.isEmpty(des) || des.equals(mtvitem.des))return;
				TvDataMgr.getInstance().modifytvdata(mtvitem.id, des, new ResultDelegate() {
					@Override
					public void onResult(boolean bsucc) {
						if(bsucc){
							close();
						}else{
							// On failure the fragment stays open with the edited text still in
							// place, so the user can confirm again.
							BaseToast.show("修改失败，请稍后再试");
						}
					}
				});
			}else if (v.getId() == R.id.returnbtn) {
				close();
			}
		}
	};
	public ModifyTvFragment(){
	}
	/**
	 * Stores the item under the "tvitem" key, which onCreateView reads back.
	 */
	public static final ModifyTvFragment newInstance(TvItem item){
		ModifyTvFragment f = new ModifyTvFragment();
		Bundle bundle = new Bundle(1);
		bundle.putSerializable("tvitem", item);
		f.setArguments(bundle);
		return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Bundle bundle = getArguments();
		// Without arguments mtvitem stays null and the text field is left blank.
		if(bundle!=null){
			mtvitem = (TvItem)bundle.getSerializable("tvitem");
		}
		View view= inflater.inflate(R.layout.modifytv_fragment, container, false);
		rootview = view;
		view.findViewById(R.id.tv_Right).setOnClickListener(onclick);
		view.findViewById(R.id.returnbtn).setOnClickListener(onclick);
		TextView tv_Title = (TextView)view.findViewById(R.id.tv_Title);
		tv_Title.setText("修改直播公告");
		TextView FinishBtn =(TextView) view.findViewById(R.id.tv_Right);
		FinishBtn.setOnClickListener(onclick);
		FinishBtn.setText("确认");
		FinishBtn.setVisibility(View.VISIBLE);
		if(mtvitem!=null){
			EditText destv = (EditText)rootview.findViewById(R.id.desview);
			destv.setText(mtvitem.des);
		}
		return view;
	}
	
}
