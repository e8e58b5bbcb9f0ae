/*
 * Edits the role list of one tap part in a panel hosted by MakeTapActivity. setTapPart keeps the
 * original part and hands the editing to a clone, and one shared click listener handles return,
 * add, delete, face picking and confirm. Confirm checks that every role has a face and a name,
 * assigns the clone's role and text lists to the original, then asks the activity to hide the
 * panel and refresh its text. A picked face image is cropped, and the result reaches this fragment
 * through setRoleThumb.
 */
package com.zenbedor.ui.taptap.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.ui.social.PickImageControl;
import com.zenbedor.ui.taptap.data.RoleItem;
import com.zenbedor.ui.taptap.data.TapPartItem;
import com.zenbedor.ui.taptap.data.TextItem;
import com.zenbedor.ui.user.ImgUtil;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.R;

import java.util.ArrayList;
import java.util.List;

public class MakeRoleFragment  extends Fragment{
	public static  String Tag="MakeRoleFragment";
	private View rootview;
	Activity mActivity;
	RoleAdapter madapter;
	ImageWorker m_imgWorker;
	TapPartItem mtapitem;
	TapPartItem moldtapitem;// 原始的tappart，编辑在副本上进行，确定后才写回
	/**
	 * The role whose face was tapped, remembered so that setRoleThumb, called later when the crop
	 * finishes, knows which role gets the image.
	 */
	RoleItem changeroleitem;
	/**
	 * Set when the panel opens because the part has no roles yet; then return and confirm behave
	 * differently from a panel opened later.
	 */
	boolean bFirstPanel = false;
	/**
	 * Kept in a field because the delete is finished later by the dialog's listener mLsn1.
	 */
	RoleItem delroleitem;
	public void setbFirstPanel() {
		this.bFirstPanel = true;
	}
	public boolean isFirstPanel() {
		return bFirstPanel;
	}
	public void setImageWork(ImageWorker imgWorker) {
		this.m_imgWorker = imgWorker;
	}
	 DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				deleteRoleItem(delroleitem);				
			}
		};
	/**
	 * One listener serves every clickable view; role rows carry their RoleItem as the view tag.
	 */
	View.OnClickListener l = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.returnbtn) {
				// On the first panel there is no editor beneath to return to, so return goes
				// straight to the activity's close dialog. Otherwise the panel is only hidden, and
				// the lists are not assigned back as the confirm button does.
				if (bFirstPanel) {
					MakeTapActivity.getInstance().close();
				} else {
					MakeTapActivity.getInstance().showRolePanel(false);
				}
			} else if (v.getId() == R.id.userface) {
				changeroleitem = (RoleItem) v.getTag();
				ImgUtil.choicePhoto(mActivity);
			} else if (v.getId() == R.id.deleterole) {
				delroleitem = (RoleItem) v.getTag();
				boolean bdel = false;
				// The user is only asked to confirm when at least one text line uses the role's
				// id; otherwise the role is deleted at once.
				if (mtapitem.textarr!=null&&mtapitem.textarr.size()>0) {
					for (int i = mtapitem.textarr.size() - 1; i > -1; i--) {
						TextItem item = mtapitem.textarr.get(i);
						if (item.roleid == delroleitem.id) {
							bdel = true;
							break;
						}
					}
				}
				if (bdel) {
					new AlertDialog.Builder(mActivity).setMessage("删除人物也会同时删除文中该人物的对话，是否要删除\n")
					.setPositiveButton("确定", mLsn1).setNegativeButton("取消", null)
					.show();
				} else {
					deleteRoleItem(delroleitem);
				}
				
			} else if (v.getId() == R.id.addrolebtn) {
				if (mtapitem.rolearr.size() > 30) {
					BaseToast.show("最多创建30个人物");
					return;
				}
				// The new id is one above the largest in the list. For ids 2 and 3 the new role
				// gets 4; because maxRoleId starts at 2, an empty list also gives 3.
				int newid = maxRoleId() + 1;
				RoleItem item = new RoleItem();
				item.id = newid;
				mtapitem.rolearr.add(item);
				// The adapter gets the whole list again, and the notify call redraws the rows.
				madapter.addItems(mtapitem.rolearr);
				madapter.notifyDataSetChanged();
			}else if (v.getId() == R.id.tv_Right) {
				boolean bfillName = true;
				for (int i = 0; i < mtapitem.rolearr.size(); i++) {
					RoleItem item = mtapitem.rolearr.get(i);
					// A role passes if it has a local face path or a face url, and also has a
					// name; the first role that fails stops the loop.
					if (((!TextUtils.isEmpty(item.facepath)) || (!TextUtils.isEmpty(item.faceurl)))
							&& (!TextUtils.isEmpty(item.name))) {
						continue;
					} else {
						bfillName = false;
						break;
					}
				}
				if (!bfillName) {
					new AlertDialog.Builder(mActivity).setTitle("提示")
					.setMessage("人物信息不玩善，请确保头像和人物名字都设定完成\n")
					.setPositiveButton("确定", null)
					.show();
				}else{
					// The original part now holds the same list objects as the clone, so later
					// changes through either one show in both.
					moldtapitem.rolearr=mtapitem.rolearr;
					moldtapitem.textarr=mtapitem.textarr;
					MakeTapActivity.getInstance().showRolePanel(false);
					MakeTapActivity.getInstance().refreshTapText();
				}
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rolemake_fragment, container, false);
		mActivity=getActivity();
		rootview = view;
		TextView tv = (TextView) view.findViewById(R.id.tv_Title);
		tv.setText("人物设定");
		tv.requestFocus();
		view.findViewById(R.id.returnbtn).setOnClickListener(l);
		TextView tv_right = (TextView) view.findViewById(R.id.tv_Right);
		tv_right.setText("确定");
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(l);
		ListView rolelist = (ListView) view.findViewById(R.id.rolelistview);
		madapter = new RoleAdapter(l, m_imgWorker);
		rolelist.setAdapter(madapter);
		// With fewer than two roles, the list is replaced by two empty roles with ids 2 and 3, so
		// a single existing role is dropped. This dereferences mtapitem, so setTapPart must have
		// been called before the view is created.
		if(mtapitem.rolearr==null||mtapitem.rolearr.size()<2){
		mtapitem.rolearr=new ArrayList<RoleItem>();
		RoleItem item = new RoleItem();
		item.id = 2;
		mtapitem.rolearr.add(item);
		item = new RoleItem();
		item.id = 3;
		mtapitem.rolearr.add(item);
		}
		madapter.addItems(mtapitem.rolearr);
		return view;
	}

	public void close() {
		
	}

	/**
	 * Must come before onCreateView. The original is kept only for the write-back on confirm.
	 */
	public void setTapPart(TapPartItem part) {
		moldtapitem=part;
		this.mtapitem=part.clone();
	}
    /**
     * Returns the largest role id, but never less than 2.
     */
    int maxRoleId(){
    	int iMax=2;
    	for (int i = 0; i < mtapitem.rolearr.size(); i++) {
    		if(mtapitem.rolearr.get(i).id>iMax){
    			iMax=mtapitem.rolearr.get(i).id;
    		}				
			}
    	return iMax;
    }
    /**
     * Walks the texts from the end so that removing one does not shift the entries still to be
     * checked; every text with the role's id goes, then the role itself.
     */
    void deleteRoleItem(RoleItem delitem){
    	if (mtapitem.textarr!=null&&mtapitem.textarr.size()>0) {
				for (int i = mtapitem.textarr.size() - 1; i > -1; i--) {
					TextItem item = mtapitem.textarr.get(i);
					if (item.roleid == delitem.id) {
						mtapitem.textarr.remove(item);
					}
				}
			}
    	mtapitem.rolearr.remove(delitem);
		madapter.addItems(mtapitem.rolearr);
		madapter.notifyDataSetChanged();
    }
	/**
	 * Does nothing when no face was tapped first, since changeroleitem is still null.
	 */
	public void setRoleThumb(String imgPath) {
		if(changeroleitem!=null){
		changeroleitem.facepath=imgPath;
		madapter.notifyDataSetChanged();
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// The picker's result is only sent on to cropping. The cropped file reaches setRoleThumb
		// through MakeTapActivity's crop-result case.
		List<String> pathes = PickImageControl.getInstance().onActivityResult(requestCode, resultCode, data);
		if (pathes.size() > 0) {
			String imgPath = pathes.get(0);
			// GIFs are refused before cropping. The crop uses a 1:1 aspect and writes into the
			// KwDirs.getDir(25) directory.
			if ("gif".equals(KwFileUtils.getFileExtension(imgPath))) {
				BaseToast.show("封面不能是gif格式哦");
				return;
			}

			Uri uri = Uri.parse(imgPath);
			ImgUtil.startUCrop(mActivity, uri, 1, 1, true, KwDirs.getDir(25));
		}
		super.onActivityResult(requestCode, resultCode, data);

	}
}
