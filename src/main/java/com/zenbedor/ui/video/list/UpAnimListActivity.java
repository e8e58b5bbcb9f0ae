/*
 * An activity assembles and submits a list of videos: the user enters a title and description,
 * picks a cover image, and adds videos chosen in CommentOtherActivity. arrvideo holds the chosen
 * items, merged by id. setVideoArrStatus rebuilds the gallery row from arrvideo after each add or
 * delete. One click listener dispatches on view id for every control, including the per-item
 * delete and preview views, whose tags carry their VideoItem. Submit validates the inputs and
 * hands them to UpAnimListMgr, whose delegate closes the activity on success.
 */
package com.zenbedor.ui.video.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.social.PickImageControl;
import com.zenbedor.ui.video.PlayAnimActivity;
import com.zenbedor.ui.video.comment.CommentOtherActivity;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UpAnimListActivity extends Activity  { 
	ImageWorker m_imgWorker;
	String strpicpath;
	/**
	 * Only success is handled here; on failure the activity stays open and the manager shows any
	 * non-empty error toast.
	 */
	ResultDelegate delegate = new ResultDelegate(){
		@Override
		public void onResult(boolean bsuccess ){
		 if(bsuccess){
			 BaseToast.show("提交成功，请等待审核");
			 finish();
		 }
		}
	};
	View.OnClickListener listener= new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	if (v.getId() == R.id.returnbtn){
				finish();
			}else if(v.getId() == R.id.tv_Right){
				// Validation stops at the first failing check: the title needs at least 2
				// characters, the description at least 15, a cover path must be set, and the count
				// check passes from 3 videos up.
				EditText  edittitle =  (EditText)findViewById(R.id.titleview);
				String  strtitle = edittitle.getText().toString();
				if(TextUtils.isEmpty(strtitle)|| strtitle.length()<2){
					BaseToast.show("标题不能为空");
					return;
				}
				EditText  editdes =  (EditText)findViewById(R.id.desview);
				String  strdes = editdes.getText().toString();
				if(TextUtils.isEmpty(strdes)|| strdes.length()<15){
					BaseToast.show("描述不能少于15个字");
					return;
				}
				if( TextUtils.isEmpty(strpicpath )){
					BaseToast.show("请选择封面");
					return ;
				}
				if( arrvideo.size()<3) {
					BaseToast.show("视频不能少于5个");
					return;
				}
				// The manager ignores this call while the user is logged out or a previous upload
				// is still posting, and it stores this same arrvideo reference for its later
				// stages.
				UpAnimListMgr.getInstance().uploadanimlist(strtitle, strdes, strpicpath, arrvideo, delegate);
			}else if(v.getId() == R.id.addanimview){
				Intent intent=new Intent(UpAnimListActivity.this, CommentOtherActivity.class);
				 Bundle bundle = new Bundle();
				 // The current list goes to the picker under "animarr"; its result comes back to
				 // onActivityResult with request code 2.
				 bundle.putSerializable("animarr", arrvideo);
				  
				 intent.putExtra("anim", bundle);
				 startActivityForResult(intent, 2);
			}else if(v.getId() == R.id.delview){
				// The tag was set to this row's item in setVideoArrStatus; removal matches by id
				// and stops at the first match.
				VideoItem info = (VideoItem)v.getTag();
				for (int i = 0; i < arrvideo.size(); i++) {
					VideoItem item = arrvideo.get(i);
					if(  info.id == item.id){
						arrvideo.remove(i);
						break;
					}
				}
				setVideoArrStatus();
			}else if(v.getId() == R.id.picview){
				VideoItem vinfo = (VideoItem)v.getTag(); 
				Intent intent = new Intent(  UpAnimListActivity.this, PlayAnimActivity.class);
			    // Opens the tapped item for playback, passing the item and a "source" marker in a
			    // bundle under "anim".
			    Bundle bundle = new Bundle(1);
			    bundle.putSerializable("anim", vinfo);
			    bundle.putSerializable("source", "other");
			    intent.putExtra("anim",bundle );
			    startActivity(intent);
			} else if (v.getId() == R.id.addpicbtn) {
				// Asks the picker for one image; the chosen path arrives in the else branch of
				// onActivityResult through PickImageControl.
				ArrayList<String> avatarArrs = new ArrayList<String>();
				PickImageControl.getInstance().jumpToPickImagesPage(
							UpAnimListActivity.this, avatarArrs, 1);		
			}
	    }
	 
	}; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upanimlist_fragment);
		TextView textTitle = (TextView) this.findViewById(R.id.tv_Title);
		textTitle.setText("创建视频番");
		
		TextView textright = (TextView) findViewById(R.id.tv_Right);
		textright.setText("提交");
		textright.setVisibility(View.VISIBLE);
		textright.setOnClickListener(listener);
		findViewById(R.id.returnbtn).setOnClickListener(listener);
		
		View addbtn = (ImageView)findViewById(R.id.addanimview);
		addbtn.setOnClickListener(listener);
		
		findViewById(R.id.addpicbtn).setOnClickListener(listener);
		// One ImageWorker loads both the cover preview and every item thumbnail.
		m_imgWorker = new ImageWorker(this, 0, 0);
	}
	
	/**
	 * Chosen videos in display order; onActivityResult keeps their ids unique when merging.
	 */
	ArrayList< VideoItem>  arrvideo = new ArrayList<VideoItem>();
	
    /**
     * 对视频选择或者图库选择进行返回处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Request code 2 is the video picker; every other result, including code 2 with null data,
    	// falls through to the image-picker branch.
    	if (requestCode == 2 && data != null) {
    			 Bundle bProf = data.getBundleExtra("para");
    			 if(bProf != null){
    				 Serializable arr = bProf.getSerializable("videoarr");
    				 if(arr  != null){
    					 ArrayList<VideoItem> adsarr = (ArrayList<VideoItem>)arr;
    					 boolean badd = false;
    					 // An incoming item is appended only if no existing item shares its id;
    					 // for example, existing ids 4,7 plus incoming 7,9 give 4,7,9.
    					 for (VideoItem videoItem : adsarr) {
    						 boolean bhas = false;
		    				 for (int i = 0; i < arrvideo.size(); i++) {
		    					 VideoItem info  = arrvideo.get(i);
		    					 if(info.id == videoItem.id){
		    						 bhas = true;
		    					 }
		    				 }
		    				 if(!bhas){
		    					 arrvideo.add( videoItem);
		    					 badd = true;
		    				 }
						}
    					 // The gallery is rebuilt only when at least one new item was added.
    					 if(badd){
    						setVideoArrStatus(); 
    					 }	
    				 }
    			 }  
    	 	
        } else {  
        	List<String> avatarArrs = PickImageControl.getInstance()
                    .onActivityResult(requestCode, resultCode, data);
        	if (avatarArrs != null && avatarArrs.size() > 0) {
            	String mpath = avatarArrs.get(0);
            	String type = KwFileUtils.getFileExtension(mpath);
            	long size = KwFileUtils.getFileSize(mpath);
            	// GIF covers and files larger than 2*1024*1024 = 2097152 bytes are rejected with a
            	// dialog, and any earlier cover path stays unchanged.
            	if("gif".equals(type) ) {
            		new AlertDialog.Builder(this).setMessage("封面不能是gif格式哦").setPositiveButton("我知道了",null).show();
            		return;
            	}
            	if( size > 2*1024*1024) {
            		new AlertDialog.Builder(this).setMessage("图片大小不能大于3M哦").setPositiveButton("我知道了",null).show();
            		return;
            	}
            	
        		strpicpath = avatarArrs.get(0);
        		
        		ImageView picview = (ImageView) findViewById(R.id.addpicbtn);
        		// The chosen cover is shown inside the add-cover button itself.
        		m_imgWorker.loadImage(strpicpath, strpicpath, picview);
        	}
        }
    	super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Rebuilds the gallery from scratch: it clears the panel, inflates one upload_item per video
     * with item-tagged delete and preview handlers and a numbered label, then, while there are
     * fewer than 100 videos, inserts an add tile at index 0.
     */
    public void setVideoArrStatus(){
        TextView info = (TextView)findViewById(R.id.tipnum); 
        info.setText(arrvideo.size()+"个");
    	LinearLayout  picPanel = (LinearLayout) findViewById(R.id.gallerypanel);
    	picPanel.removeAllViews();
        LayoutInflater mInflater = LayoutInflater.from(this);  
    	for (int i = 0; i < arrvideo.size(); i++) {
    		VideoItem   item = arrvideo.get(i);
    		View layout =  mInflater.inflate( R.layout.upload_item, null); 
    		// Gives each row a distinct id counting up from 1001, so the third video gets 1003.
    		layout.setId(1001 +i);
    		picPanel.addView(layout);
    		HorizontalScrollView scrollview =(HorizontalScrollView) findViewById(R.id.animlist);
    		// Scrolls to the far right after each row is added, which leaves the newest rows in
    		// view.
    		scrollview.fullScroll(View.FOCUS_RIGHT);
    		View  delbtn = (View) layout.findViewById(R.id.delview);
    		delbtn.setTag(item);
    		delbtn.setOnClickListener(listener);
    		ImageView picview = (ImageView)layout.findViewById(R.id.picview); 
    		String strpic = item.thumb;
    		m_imgWorker.loadImage("", strpic, picview);
    		picview.setTag(item);
    		picview.setOnClickListener(listener);
    		View typetip = layout.findViewById(R.id.tipindex);
    		typetip.setVisibility(View.VISIBLE);
    		TextView infotext = (TextView)typetip;
    		
    		// The label counts from 1, so the item at index 0 is numbered 1.
    		infotext.setText("第"+(i+1)+"话");
		} 
    	if(arrvideo.size() <100){
    		View layout =  mInflater.inflate( R.layout.upload_item, null); 
    		picPanel.addView(layout,0);
    		
    		ImageView picview = (ImageView)layout.findViewById(R.id.picview);
    		// 4 is View.INVISIBLE, so the add tile's image and delete views keep their space but
    		// are not shown.
    		picview.setVisibility(4);
    		View delbtn = layout.findViewById(R.id.delview);
    		delbtn.setVisibility(4);
    		View addbtn = layout.findViewById(R.id.addanimview);
    		addbtn.setVisibility(View.VISIBLE);
    		addbtn.setOnClickListener(listener);
    	}
    }
}
