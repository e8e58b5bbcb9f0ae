/*
 * Shows the signed-in user's own TV room. On create it requests the user's room list. If a room
 * exists, the first one fills the header and its videos load into a MyTvDataAdapter. Otherwise a
 * per-user config flag decides between the upload panel and a check-in task panel. The task panel
 * reads watch time and chat counts kept in ConfMgr and allows one check-in per day; two check-ins
 * set the upload flag. All buttons share one listener that opens upload, edit, sort or playback
 * screens, and sort mode is confirmed or undone through the adapter.
 */
package com.zenbedor.ui.tv.up;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.bean.TvData;
import com.zenbedor.base.bean.TvItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.tv.PlayTVActivity;
import com.zenbedor.ui.tv.TvLibResponse;
import com.zenbedor.ui.tv.TvVideoResponse;
import com.zenbedor.ui.video.upload.PreviewAnimActivity;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.R;

import java.util.LinkedList;

public class MyTvFragment extends BaseSwipeFragment {
	public static final String Tag="MyTvFragment";
	View rootview;
	TvItem  mtvitem;
	View errorpanel;
	View emptypanel;
	View contentpanel;
	View uppanel;
	ImageWorker  m_imgWorker;
	MyTvDataAdapter madapter;
	public MyTvFragment(){
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container, Bundle savedInstanceState) {
		View view= inflater.inflate(R.layout.mytv_fragment, container, false);
		m_imgWorker = new ImageWorker(getContext(), 200, 200);	
		rootview = view;
		TextView tv_Title = (TextView)rootview.findViewById(R.id.tv_Title);
		tv_Title.setText("我的放映厅");
		TextView FinishBtn =(TextView) rootview.findViewById(R.id.tv_Right);
		FinishBtn.setText("前往直播间》");
		// Stays hidden until loadusertvdata receives at least one video.
		FinishBtn.setVisibility(View.INVISIBLE);
		FinishBtn.setOnClickListener(onclick);
		errorpanel = rootview.findViewById(R.id.errpanel);
		emptypanel = rootview.findViewById(R.id.emptypanel);
		contentpanel = rootview.findViewById(R.id.mypanel);
		uppanel = rootview.findViewById(R.id.uppanel);
		
		rootview.findViewById(R.id.okbtn).setOnClickListener(onclick);
		rootview.findViewById(R.id.upbtn).setOnClickListener(onclick);
		rootview.findViewById(R.id.returnbtn).setOnClickListener(onclick);
		rootview.findViewById(R.id.addvideo).setOnClickListener(onclick);
		rootview.findViewById(R.id.modifyinfo).setOnClickListener(onclick);
		rootview.findViewById(R.id.sortvideo).setOnClickListener(onclick);
		rootview.findViewById(R.id.sortok).setOnClickListener(onclick);
		rootview.findViewById(R.id.sortcancel).setOnClickListener(onclick);
		// The request answers asynchronously. Its handlers reach settvstatus and loadusertvdata,
		// which use madapter, assigned just below.
		loadmytv();
		madapter = new MyTvDataAdapter(getActivity());
		ListView mytvlist = (ListView) rootview.findViewById(R.id.videolist);
		mytvlist.setAdapter(madapter);
		mytvlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				// Rows do nothing in sort mode. Otherwise the video url opens in
				// PreviewAnimActivity with an empty thumbnail.
				if(madapter.isEdit())return;
				TvData tvdata = (TvData) madapter.getItem(index);
				String thumbimg="";
			    Intent mIntent = new Intent(getActivity(), PreviewAnimActivity.class);
                mIntent.putExtra("url", tvdata.url);
                mIntent.putExtra("thumb", thumbimg);
                getActivity().startActivity(mIntent);
	
			}
		});		
		return view;
	}
	void loadmytv(){
		// A logged-out user gets no request, and all panels keep their layout visibility.
		if(!ModMgr.getUserMgr().isLogin())return;
		GaoINet gaoinet = new GaoINet();
		// Both cache flags are off, so each open fetches the current list.
		gaoinet.setCacheReadAllowed(false);
		gaoinet.setCacheWriteAllowed(false);
		String url =  "http://tv.example/php/tv/gettvlist.php?act=getusertvdata&userid=";
		url += ModMgr.getUserMgr().getUserID()+"&"+UrlManagerUtils.getUrlSuffix();
		gaoinet.requestAsync(url, new GaoINet.Delegate() {
				@Override
				public void onGaoNetResponseComplete(String text) {
					// An empty or missing response counts as a load error.
					if(TextUtils.isEmpty(text)){
						errorpanel.setVisibility(View.VISIBLE);
					}else{
						TvLibResponse res= RequestUtils.parseTVJson(text);
						// Only the first room in the list is used.
						if(res.dataList.size()>0){
							contentpanel.setVisibility(View.VISIBLE);
							mtvitem = res.dataList.get(0);
							settvstatus(mtvitem);
							loadusertvdata();
						}else{
							// The flag defaults to true when unset, so a user with no stored value
							// sees the upload panel directly.
							if(ConfMgr.getBoolValue("appconfig", "uptvright"+ModMgr.getUserMgr().getUserID(),true)){
								emptypanel.setVisibility(View.INVISIBLE);
								uppanel.setVisibility(View.VISIBLE);
							}else{
								emptypanel.setVisibility(View.VISIBLE);
								uppanel.setVisibility(View.INVISIBLE);
								setEmptypanel();
							}
						}
					}
				}
			});		
	}
	void setEmptypanel(){
		TextView tip3 = (TextView) rootview.findViewById(R.id.tip3);
		// tvtaskokcount counts daily check-ins. At 2 or more, the upload flag is stored, the
		// counter is reset and the upload panel replaces the task panel.
		int taskokcount = ConfMgr.getIntValue("appconfig", "tvtaskokcount", 0);
		if(taskokcount==0){
			tip3.setText("(现在进度0/2)");
		}else if(taskokcount==1){
			tip3.setText("(现在进度1/2)");
		}else{
			ConfMgr.setBoolValue("appconfig", "uptvright"+ModMgr.getUserMgr().getUserID(),true,false);
			ConfMgr.setIntValue("appconfig", "tvtaskokcount",0,false);
			emptypanel.setVisibility(View.INVISIBLE);
			uppanel.setVisibility(View.VISIBLE);
			return;
		}
		int ok = 0;
		TextView tip2 = (TextView) rootview.findViewById(R.id.tip2);
		TextView tip4 = (TextView) rootview.findViewById(R.id.tip4);
		// tvlooktime is compared with 10*60 to match the ten-minute task, so it is counted in
		// seconds.
		int looktime = ConfMgr.getIntValue("appconfig", "tvlooktime", 0);
		int chatcount = ConfMgr.getIntValue("appconfig", "tvchatcount", 0);
		if(looktime<10*60){
			tip2.setText("1、在一起看频道观看视频10分钟。[未完成]");
			tip2.setTextColor(0xFF333333);
		}else{
			tip2.setText("1、在一起看频道观看视频10分钟。[已完成]");
			tip2.setTextColor(0xFF4BA7F6);
			ok++;
		}
		if(chatcount<10){
			tip4.setText("2、在一起看频道发送弹幕10条。[未完成]");
			tip4.setTextColor(0xFF333333);
		}else{
			tip4.setText("2、在一起看频道发送弹幕10条。[已完成]");
			tip4.setTextColor(0xFF4BA7F6);
			ok++;
		}
		TextView okbtn = (TextView) rootview.findViewById(R.id.okbtn);
		// The check-in button is enabled only when both tasks are complete.
		if(ok==2){
			TextView tvoktip =  (TextView) rootview.findViewById(R.id.oktip);
			tvoktip.setText("");
			tvoktip.setVisibility(View.VISIBLE);
			okbtn.setTextColor(0xFF4BA7F6);
			okbtn.setEnabled(true);
		}else{
			okbtn.setTextColor(0xFFCCCCCC);
			okbtn.setEnabled(false);
		}
	}
	/**
	 * Records one daily check-in. Here okbtn is the tip text view and okview is the button.
	 */
	void upTaskOK(){
		TextView okbtn = (TextView) rootview.findViewById(R.id.oktip);
		TextView okview = (TextView) rootview.findViewById(R.id.okbtn);
		KwDate date = new KwDate();
		String today = date.today();
		String lastdate = ConfMgr.getStringValue("appconfig", "tvtaskokdate","");
		// A stored date equal to today shows the already-checked-in message and stops without
		// counting.
		if(lastdate.equals(today)){
			okbtn.setText("今天已经打过卡了，明天再来吧");
			okbtn.setVisibility(View.VISIBLE);
			return;
		}
		TextView tip3 = (TextView) rootview.findViewById(R.id.tip3);
		// The stored count is incremented first. For example, a stored 0 becomes 1 and shows
		// progress 1/2, while a stored 1 becomes 2, sets the flag and writes 0.
		int taskokcount = ConfMgr.getIntValue("appconfig", "tvtaskokcount", 0)+1;
		if(taskokcount==0){
			tip3.setText("(现在进度0/2)");
		}else if(taskokcount==1){
			tip3.setText("(现在进度1/2)");
		}else{
			ConfMgr.setBoolValue("appconfig", "uptvright"+ModMgr.getUserMgr().getUserID(),true,false);
			taskokcount = 0;
			emptypanel.setVisibility(View.INVISIBLE);
			uppanel.setVisibility(View.VISIBLE);
		}
		// Once the permission is granted, the count written below starts again at 0.
		ConfMgr.setStringValue("appconfig", "tvtaskokdate",today,false);		
		ConfMgr.setIntValue("appconfig", "tvtaskokcount",taskokcount,false);
		// Both task counters are cleared after each check-in, so both tasks must be done again
		// before the next one.
		ConfMgr.setIntValue("appconfig", "tvlooktime",0,false);
		ConfMgr.setIntValue("appconfig", "tvchatcount",0,false);
		okview.setTextColor(0xFFCCCCCC);
		okview.setEnabled(false);
		
	}
	void loadusertvdata(){
		// Skips the request when no room is loaded or the room id is 0.
		if(mtvitem==null || mtvitem.id==0)return;
		GaoINet gaoinet = new GaoINet();
		gaoinet.setCacheReadAllowed(false);
		gaoinet.setCacheWriteAllowed(false);
		String url =  "http://tv.example/php/tv/gettvlist.php?act=gettvdatalist&"
				+"tid="+mtvitem.id+"&"+UrlManagerUtils.getUrlSuffix();
		gaoinet.requestAsync(url, new GaoINet.Delegate() {
				@Override
				public void onGaoNetResponseComplete(String text) {
					if(TextUtils.isEmpty(text)){
						errorpanel.setVisibility(View.VISIBLE);
					}else{
						TvVideoResponse res= RequestUtils.parseTVDataJson(text);
						// An empty or unparsed video list leaves the adapter and the live-room
						// button unchanged.
						if(res!=null && res.dataList.size()>0){
							TextView rightbtn = (TextView) rootview.findViewById(R.id.tv_Right);
							rightbtn.setVisibility(View.VISIBLE);
							// addItemTop replaces the rows, so repeated loads do not duplicate
							// them. Notifying here is needed because addItemTop does not.
							madapter.addItemTop(res.dataList);
							madapter.notifyDataSetChanged();
						}
					}
				}
			});		
	}
    View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.okbtn){
				upTaskOK();
			}else if(v.getId() == R.id.upbtn){
				close();
				FragmentControl.getInstance().showMainFrag(new UploadTvFragment(), "UploadTvFragment");
			}else if (v.getId() == R.id.returnbtn) {
				close();
			}else if(v.getId()==R.id.tv_Right){
			      Intent mIntent = new Intent(v.getContext(), PlayTVActivity.class);
			      Bundle bundle = new Bundle();
			      // PlayTVActivity gets the room as a serializable inside a nested Bundle stored
			      // under "tv".
			      bundle.putSerializable("tvitem", mtvitem);			      
			      mIntent.putExtra("tv", bundle);
			      getActivity().startActivity(mIntent);
			}else if(v.getId()==R.id.addvideo){
				close();
				// Reads mtvitem.id, so it expects a room to have been loaded.
				FragmentControl.getInstance().showMainFrag(UploadTvVideoFragment.newInstance(mtvitem.id), "UploadTvVideoFragment");
			}else if(v.getId()==R.id.modifyinfo){
				FragmentControl.getInstance().showMainFrag(ModifyTvFragment.newInstance(mtvitem), "ModifyTvFragment");
			}else if(v.getId()==R.id.sortvideo){
				// The adapter snapshots the order before the sort controls appear.
				madapter.setEditMode(true);
				showsortpanel(true);
			}else if(v.getId()==R.id.sortok){
				// The live, possibly reordered list is sent. If the call fails, edit mode stays on
				// so the user can retry or cancel.
				LinkedList<TvData> list = madapter.getArrList();
				TvDataMgr.getInstance().sorttvdata(mtvitem,list, new ResultDelegate() {
					@Override
					public void onResult(boolean bsucc) {
						if(bsucc){
							madapter.setEditMode(false);
							showsortpanel(false);
						}else{
							BaseToast.show("调整失败，请稍后再试");
						}
					}
				});	
			}else if(v.getId()==R.id.sortcancel){
				// Restores the order saved when sorting began.
				madapter.cancelEdit();
				showsortpanel(false);
			}
		}
	};
	void showsortpanel(boolean bshow){
		View sorttip = rootview.findViewById(R.id.sortpanel); 
		View todolist = rootview.findViewById(R.id.todopanel);
		if(bshow){
			sorttip.setVisibility(View.VISIBLE);
			todolist.setVisibility(View.INVISIBLE);
		}else{
			sorttip.setVisibility(View.INVISIBLE);
			todolist.setVisibility(View.VISIBLE);		
		}
	}
	void settvstatus(TvItem item){
		if(item==null)return;
		// The adapter needs the room id for its delete requests.
		madapter.settvid(item.id);
		TextView idview = (TextView) rootview.findViewById(R.id.idview);
		idview.setText("房间号：" + item.id);
		TextView titleview = (TextView) rootview.findViewById(R.id.titleview);
		titleview.setText("名字：" + item.title);
		TextView desview = (TextView) rootview.findViewById(R.id.desview);
		desview.setText("公告：" + item.des);
		ImageView coverimg = (ImageView) rootview.findViewById(R.id.coverview);
		m_imgWorker.loadImage("", item.thumb,  coverimg);
		
	}
	
}
