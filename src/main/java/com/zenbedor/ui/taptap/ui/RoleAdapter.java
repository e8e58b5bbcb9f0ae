/*
 * Adapter for editing roles, with one row per RoleItem plus a trailing row holding the add button.
 * Name edits are written straight into the RoleItem by a NameTextWatcher. Clicks on a face, a
 * delete icon or the add button all go to the single listener passed in, which reads the RoleItem
 * from the view tag. Recycled rows reuse the watcher kept in the EditText tag, and
 * mCurrentTouchedIndex gives focus back to the last touched name field when rows are rebound.
 */
package com.zenbedor.ui.taptap.ui;

import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.ui.taptap.data.RoleItem;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.R;

import java.util.ArrayList;

public class RoleAdapter extends BaseAdapter {
	
	/**
	 * Holds a copy of the caller's references; addItems replaces its contents but does not notify,
	 * so the caller must call notifyDataSetChanged.
	 */
	ArrayList<RoleItem> arrRoleItem= new ArrayList<RoleItem>();
	View.OnClickListener onclick;
	ImageWorker m_imgWorker;
	
	public RoleAdapter(View.OnClickListener onclk, ImageWorker imgWork){
		onclick = onclk;
		m_imgWorker= imgWork;
	}
	
	/**
	 * -1 means no name field has been touched yet.
	 */
	int mCurrentTouchedIndex = -1;
	
	// one extra row at the end for the add-role button
	@Override
	 public int getCount() {
		 // With 3 roles the count is 4, and position 3 is the add-button row.
		 return arrRoleItem.size()+1;
	 }

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
    public View getView(int position, View view, ViewGroup parent) {
		
		if(view == null) {
			view = View.inflate(parent.getContext(), R.layout.role_list_item, null);
			EditText et = (EditText) view.findViewById(R.id.nameedit);
			
			// One watcher is created per inflated row and travels with the view through recycling.
			NameTextWatcher nametc = new NameTextWatcher();
			et.addTextChangedListener(nametc);
			et.setTag(nametc);
		}
		
		View panel =view.findViewById(R.id.rolepanel);
		View addbtn = view.findViewById(R.id.addrolebtn);
		if(position == arrRoleItem.size()) {
			panel.setVisibility(View.GONE);
			addbtn.setVisibility(View.VISIBLE);
			addbtn.setOnClickListener(onclick);
		}else {
			RoleItem item = arrRoleItem.get(position);
			panel.setVisibility(View.VISIBLE);
			addbtn.setVisibility(View.GONE);
			ImageView iv =(ImageView) view.findViewById(R.id.userface);
			iv.setOnClickListener(onclick);
			iv.setTag(item);
			
			View imgdel =view.findViewById(R.id.deleterole);
			imgdel.setOnClickListener(onclick);
			imgdel.setTag(item);
			
			EditText et = (EditText) view.findViewById(R.id.nameedit);
			// The watcher is pointed at this row's item before setText, because setText fires
			// afterTextChanged; otherwise the row's previous item would get this item's name.
			NameTextWatcher tw =(NameTextWatcher) et.getTag();
			tw.roleitem = item;
			if(TextUtils.isEmpty(item.name)) {
				et.setText("");
			} else {
				et.setText(item.name);
			}
			// Roles with id 3 or lower cannot be deleted, so their delete icon is hidden but keeps
			// its space.
			if(item.id<=3) {
				imgdel.setVisibility(View.INVISIBLE);
			} else {
				imgdel.setVisibility(View.VISIBLE);
			}

			// A new touch listener is attached on each bind so it records the row's current
			// position.
			et.setOnTouchListener(new OnEditTextTouched(position));
			// Focus is cleared and only the last touched row asks for it again, so a rebind leaves
			// focus in that row's field.
			et.clearFocus();
			if(position== mCurrentTouchedIndex) {
				et.requestFocus();
			}
			
			TextView tv = (TextView) view.findViewById(R.id.roletip);
			if(item.id == 3) {
				tv.setText("\u53f3\u4fa7(\u53d7)");
			}else if(item.id == 2) {
				tv.setText("\u5de6\u4fa7(\u653b)");
			} else {
				tv.setText("\u5de6\u4fa7");
			}
			
			// Neither source shows the upload placeholder, a URL alone loads in the background,
			// and otherwise the local path is read; a null bitmap leaves the image unchanged.
			if(TextUtils.isEmpty(item.facepath) && TextUtils.isEmpty(item.faceurl)) {
				iv.setImageResource(R.drawable.uploadface);
			} else if(TextUtils.isEmpty(item.facepath) && !TextUtils.isEmpty(item.faceurl)) {
				m_imgWorker.loadImage("", item.faceurl, iv);
			} else{
				Bitmap bmp =ImageManager.getBitmap(item.facepath, false);
				if(bmp != null) {
					iv.setImageBitmap(bmp);
				}
			}
			
		}
		
		return view;
	}
	
	private class OnEditTextTouched implements View.OnTouchListener {

        private int position;

		public OnEditTextTouched(int position) {
			this.position = position;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returns false so the EditText still gets the touch and handles focus and the cursor
			// itself.
			if(event.getAction() == MotionEvent.ACTION_UP) {
				mCurrentTouchedIndex = position;
			}
			return false;
		}
	}
	
	
	
	public class NameTextWatcher implements TextWatcher {
		
		public RoleItem roleitem;
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// roleitem stays null until the first bind, so text changes before then are ignored.
			if(roleitem !=null) {
				roleitem.name = s.toString();
			}
		}
		
		
	}

	public void addItems(ArrayList<RoleItem> arrrole){ 
		arrRoleItem.clear();
		arrRoleItem.addAll(arrrole);
	}
}
