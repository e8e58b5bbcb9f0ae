/*
 * Plays one live TV room: the TvItem passed in the "tv" intent bundle names the room,
 * requesttvdata fetches its current stream URL and start offset, and play hands them to a
 * MediaPlayer drawing on a SurfaceView. onPrepared sizes the surface and starts playback, and when
 * a stream completes or errors the data is fetched again. Alongside the video, ChatMgr carries the
 * room's chat: incoming lines feed a list in portrait and a danmaku overlay in fullscreen, and the
 * user's own echoed line clears the input box. The flags mbfullscreen, mbshowfloat and the two
 * panel flags decide which views are visible, and each setter returns early when the state is
 * unchanged. Watch time and chat counts are kept in ConfMgr under "appconfig".
 */
package com.zenbedor.ui.tv;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.TvData;
import com.zenbedor.base.bean.TvItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseActivity;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwTimer;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.ext.UserMgrObserver;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.tv.chat.ChatDMControl;
import com.zenbedor.ui.tv.chat.ChatListAdapter;
import com.zenbedor.ui.tv.chat.ChatMessageInfo;
import com.zenbedor.ui.tv.chat.ChatMgr;
import com.zenbedor.ui.tv.chat.ChatUserAdapter;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import master.flame.danmaku.ui.widget.DanmakuView;

public class PlayTVActivity extends BaseActivity {

	private SurfaceView surfaceView;
	private SurfaceHolder holder;
	private MediaPlayer player;
	private ProgressBar progressBar;
	View rootview;
	TextView desview;
	TextView timeview;
	TvItem tvitem;
	ImageWorker m_imgWorker;
	/**
	 * URL currently loaded into the player; play compares against it to choose between a seek and
	 * a full reset, and onCompletion clears it so the next fetch always reloads.
	 */
	String curPlayUrl;
	KwTimer timer;
	int retrytime=0;
	/**
	 * Last parsed server reply, handed to the video list panel when it opens.
	 */
	TvData curtvdata;
	boolean mbfullscreen=false;
	/**
	 * Time of the last single tap on doublepanel in portrait, used to detect a double tap; 0 means
	 * no tap is pending.
	 */
	private long mLastClickTime = 0;
	boolean mbshowuserpanel=false;
	boolean mbshowvideopanel=false;
	TvVideoListWaterfall mTvVideoWaterfall;
	/**
	 * Start position in seconds from the server; it is multiplied by 1000 for seekTo and reapplied
	 * in onPrepared after start.
	 */
	int moffset;
	/**
	 * Counts one-second timer ticks since creation, whether or not the video is playing.
	 */
	int playingsec=0;

	//聊天
	ListView  mChatListView;
	ChatListAdapter chatListAdapter;
	ListView  mUserListView;
	ChatUserAdapter userListAdapter;
	//弹幕控制
	ChatDMControl mChatDMControl;

	/**
	 * Text of the last message sent; an incoming line with this text and the current user's name
	 * is treated as its echo.
	 */
	String postcontent;
	/**
	 * Persisted count of chats sent, which grows only up to 10.
	 */
	int tvchatcount;
	/**
	 * Persisted total seconds watched across sessions.
	 */
	int tvwatchtime;
	/**
	 * Wall-clock ms when this screen was created; onDestroy uses it to add this session's
	 * duration.
	 */
	long tvopentime;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The caller must supply a "tv" bundle holding a serialized TvItem under "tvitem"; later
        // lines read its fields directly.
        Bundle datas = getIntent().getBundleExtra("tv");
		TvItem fa = (TvItem)datas.getSerializable("tvitem");
		if (fa!=null){
			this.tvitem=fa;
		}
        setContentView(R.layout.tvplay_activity);
        rootview=findViewById(R.id.rootview);
		surfaceView = (SurfaceView) rootview.findViewById(R.id.surfaceView);
		progressBar = (ProgressBar) rootview.findViewById(R.id.progressBar);

		desview=(TextView)rootview.findViewById(R.id.desview);
		timeview=(TextView)rootview.findViewById(R.id.timeview);
		View userlayer=rootview.findViewById(R.id.userlayer);
		userlayer.setOnClickListener(onclick);
		m_imgWorker=new ImageWorker(this,200,200);
        final ImageView imageView=(ImageView)rootview.findViewById(R.id.userface);
        m_imgWorker.loadImage("",fa.upic,imageView);
        imageView.setOnClickListener(onclick);
        TextView title=(TextView)rootview.findViewById(R.id.tvtitle);
        title.setText(fa.title);
		TextView rank=(TextView)rootview.findViewById(R.id.tvrank);
		rank.setText("热度："+fa.rank);
		// The player is created here but gets a display only once the surface exists, in
		// MyCallBack.surfaceCreated.
		holder = surfaceView.getHolder();
		holder.addCallback(new MyCallBack());
		player = new MediaPlayer();
		player.setOnPreparedListener(preparedListener);
		player.setOnCompletionListener(completionListener);
		player.setOnErrorListener(errorListener);
		requesttvdata();
		// Ticks every second: refreshes the time label only while playing, but counts playingsec
		// on every tick.
		timer=new KwTimer(new KwTimer.Listener() {
			@Override
			public void onTimer(KwTimer timer) {
				if (player!=null){
					if (player.isPlaying())
						setSeekProgress();
				}
				playingsec++;
			}
		});
		timer.start(1000);
		// Background music is paused so it does not play over the stream.
		if (MusicControl.getInstance().isPlaying())
			MusicControl.getInstance().Pause();
		//处理按钮操作
		rootview.findViewById(R.id.returnbtn).setOnClickListener(onclick);
		rootview.findViewById(R.id.sendbtn).setOnClickListener(onclick);
		rootview.findViewById(R.id.retrybtn).setOnClickListener(onclick);
		rootview.findViewById(R.id.fullbtn).setOnClickListener(onclick);
		rootview.findViewById(R.id.doublepanel).setOnClickListener(onclick);
		rootview.findViewById(R.id.onlineuser).setOnClickListener(onclick);
		rootview.findViewById(R.id.closeuser).setOnClickListener(onclick);
		rootview.findViewById(R.id.userpanel).setOnClickListener(onclick);
		rootview.findViewById(R.id.tvvideolist).setOnClickListener(onclick);
		rootview.findViewById(R.id.videopanel).setOnClickListener(onclick);
		rootview.findViewById(R.id.restorebtn).setOnClickListener(onclick);
		EditText editText=(EditText)rootview.findViewById(R.id.commentbar);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				if(i == android.view.inputmethod.EditorInfo.IME_ACTION_SEND) {
					sendMessage();
				}
				return false;
			}
		});
		// Joins the chat room for this item's id; the delegate gets raw message bodies and parses
		// them itself.
		ChatMgr.getInst().intoroom(tvitem.id,new ChatMgr.RefreshRoomDelegate() {
			@Override
			public void onMessage(String body) {
				ChatMessageInfo info=new ChatMessageInfo();
				RequestUtils.parseOneChatMessage(body,info);
				if (!TextUtils.isEmpty(info.strcontent)){
					chatListAdapter.addItem(info);
					chatListAdapter.notifyDataSetChanged();
					mChatListView.smoothScrollToPosition(chatListAdapter.getCount() - 1);
					// Users who are not logged in are matched under the name "游客".
					String curname=ModMgr.getUserMgr().getUserName();
					if (!ModMgr.getUserMgr().isLogin())
						curname="游客";

					boolean donedelete=false;
					// Echo of our own message: clears and unfocuses the input, hides the keyboard,
					// counts the chat and empties postcontent. Example: after sending "hi" as a
					// guest, a line "hi" from "游客" clears the box; a second "hi" does not, because
					// postcontent is now empty.
					if (info.strcontent.equals(postcontent)&&(info.strname.equals(curname))){
						if (tvchatcount<10){
							tvchatcount++;ConfMgr.setIntValue("appconfig","tvchatcount",tvchatcount,false);
						}
						UmengEventTracker.tracktvchat(tvitem);
						EditText editText=(EditText)rootview.findViewById(R.id.commentbar);
						editText.setText("");
						editText.clearFocus();
						editText.setHint("和直播间的朋友聊会天吧");
						UIUtils.hideKeyboard(editText);
						postcontent="";
						donedelete=true;
					}
					// Danmaku are added only in fullscreen, where the chat list is hidden;
					// donedelete tells the control whether the line is the user's own echo.
					if (mbfullscreen) {
						mChatDMControl.addDanmaku(info.strcontent,donedelete);
					}
				}
			}

			@Override
			public void onLogin(String json) {
				ChatMessageInfo info=new ChatMessageInfo();
				RequestUtils.parseOneChatMessage(json,info);
				// Join notices from guests or unnamed users are kept out of the chat list, but
				// their user lists are still merged below.
				if (!TextUtils.isEmpty(info.strname)&&!info.strname.equals("游客")){
					chatListAdapter.addItem(info);
					chatListAdapter.notifyDataSetChanged();
					mChatListView.smoothScrollToPosition(chatListAdapter.getCount() - 1);
				}


				if (info.arrusers!=null&&info.arrusers.size()>0){
					userListAdapter.addItemTop(info.arrusers);
					userListAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onClientList(String json) {
				// Parsed users go to the top of the user list; an empty list changes nothing.
				ArrayList<UserItem> arrusers=RequestUtils.parseTvClientList(json);
				if (arrusers.size()>0){
					userListAdapter.addItemTop(arrusers);
					userListAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onLogout(String json) {
			}
		});
		//聊天显示
		chatListAdapter=new ChatListAdapter();
		mChatListView=(ListView)rootview.findViewById(R.id.message_list);
		mChatListView.setAdapter(chatListAdapter);

		userListAdapter=new ChatUserAdapter(this);
		mUserListView=(ListView)rootview.findViewById(R.id.userlist);
		mUserListView.setAdapter(userListAdapter);

		//创建弹幕
		mChatDMControl=new ChatDMControl();
		DanmakuView danmuView=(DanmakuView)rootview.findViewById(R.id.danmuview);
		mChatDMControl.initDanMu(danmuView);

		loadHistoryMessage();

		//add message
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USERMGR,userob);
		// Persisted counters are read here, and tvopentime marks this session's start for
		// onDestroy.
		tvwatchtime=ConfMgr.getIntValue("appconfig","tvlooktime",0);
		tvchatcount=ConfMgr.getIntValue("appconfig","tvchatcount",0);
		tvopentime=new Date().getTime();

		UmengEventTracker.tracktvplay(tvitem);
		setrestorestatus();
    }

    void setrestorestatus(){
		TextView textView=(TextView)rootview.findViewById(R.id.restorebtn);
		if (TvRestoreMgr.getInstance().isRestoreTv(this.tvitem)){
			textView.setText("已订阅");
		}
		else
			textView.setText("订阅");
	}
    //加载历史消息
	void loadHistoryMessage(){
		// Room owners, logged in with the item's uid, load 50 history lines; everyone else loads
		// 15.
		int pagesize=15;
		if (ModMgr.getUserMgr().isLogin()&&tvitem.uid==ModMgr.getUserMgr().getUserID())
			pagesize=50;
		GaoINet net=new GaoINet();
		net.setCacheReadAllowed(false);
		net.setCacheWriteAllowed(false);
		// The chat host comes from ConfMgr key tvchaturl, with the address shown as fallback.
		net.requestAsync("http://"+ConfMgr.getStringValue("appconfig","tvchaturl","203.0.113.10")+"/chat/chatmgr.php?cmd=history&"+"pagesize="+pagesize+"&room_id="+tvitem.id+"&"+ UrlManagerUtils.getUrlSuffix(), new GaoINet.Delegate() {
			@Override
			public void onGaoNetResponseComplete(String response) {
				if (TextUtils.isEmpty(response))
					return;
				ArrayList<ChatMessageInfo> arr=RequestUtils.parseChatMessageList(response);
				if (arr.size()>0){
					// The parsed list is reversed before being appended at the end, then the view
					// scrolls to the last row.
					Collections.reverse(arr);
					chatListAdapter.addItemLast(arr);
					chatListAdapter.notifyDataSetChanged();
					mChatListView.smoothScrollToPosition(chatListAdapter.getCount() - 1);
				}
			}
		});
	}

	void showuserpanel(boolean bshow){
		// Returns early when the panel is already in the requested state, so requestuserlist is
		// sent only on an actual open.
		if (bshow==mbshowuserpanel)
			return;
		mbshowuserpanel=bshow;
		View panel=rootview.findViewById(R.id.userpanel);
		if (bshow){
			panel.setVisibility(View.VISIBLE);
			ChatMgr.getInst().requestuserlist();
		}
		else
			panel.setVisibility(View.INVISIBLE);
	}

	void showvideopanel(boolean bshow){
		if (bshow==mbshowvideopanel)
			return;
		mbshowvideopanel=bshow;
		View panel=rootview.findViewById(R.id.videopanel);
		if (bshow){
			panel.setVisibility(View.VISIBLE);
			// The waterfall is built on first open; later opens only pass it the latest curtvdata.
			if (mTvVideoWaterfall==null){
				mTvVideoWaterfall=new TvVideoListWaterfall();
				mTvVideoWaterfall.createView(panel,this,tvitem,curtvdata);
			}
			else{
				mTvVideoWaterfall.setCurTvData(curtvdata);
			}
		}
		else
			panel.setVisibility(View.INVISIBLE);
	}

    /**
     * One listener serves every clickable view, dispatching on view id.
     */
    View.OnClickListener onclick=new View.OnClickListener(){
        @Override
        public void onClick(View view) {
			if (view.getId()==R.id.returnbtn){
				// Back leaves fullscreen first; only a second back finishes the activity.
				if (mbfullscreen)
					setFullScreen(false);
				else
					finish();
			}
			else if (view.getId()==R.id.sendbtn){
				sendMessage();
			}
			else if (view.getId()==R.id.retrybtn){
				// Retry hides the error panel, refetches the stream and reconnects chat.
				showErrorView(false);
				requesttvdata();
				ChatMgr.getInst().reconnect();
			}
			else if (view.getId()==R.id.userlayer){
				if (tvitem!=null){
					AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
					builder.setTitle("直播公告").setMessage(tvitem.des).setPositiveButton("确定", null);
					builder.show();
				}

			}
			else if (view.getId()==R.id.userface){
				UserItem userItem=new UserItem();
				userItem.id=tvitem.uid;userItem.upic=tvitem.upic;userItem.name=tvitem.uname;
				SocialMgr.getInstance().showUserActivity(userItem,2);
			}
			else if (view.getId()==R.id.fullbtn){
				setFullScreen(!mbfullscreen);
			}
			else if (view.getId()==R.id.doublepanel){
				// In fullscreen a single tap toggles the header and comment bar; in portrait only
				// a double tap within 500 ms toggles fullscreen. Example: taps at 1000 ms and 1300
				// ms toggle (300 < 500) and reset mLastClickTime to 0, so a third tap at 1400 ms
				// starts a new pair.
				if (mbfullscreen){
					showfloatview(!mbshowfloat);
				}
				else{
					if(System.currentTimeMillis() - mLastClickTime < 500){
						//双击事件
						setFullScreen(!mbfullscreen);
						mLastClickTime = 0;
					}
					else{
						mLastClickTime = System.currentTimeMillis();
					}
				}
			}
			else if (view.getId()==R.id.onlineuser){
				showuserpanel(true);
			}
			else if (view.getId()==R.id.closeuser||view.getId()==R.id.userpanel){
				showuserpanel(false);
			}
			else if (view.getId()==R.id.tvvideolist){
				showvideopanel(true);
			}
			else if (view.getId()==R.id.closevideo||view.getId()==R.id.videopanel){
				showvideopanel(false);
			}
			else if (view.getId()==R.id.restorebtn){
				// Toggles the subscription in TvRestoreMgr, then refreshes the button label.
				if (TvRestoreMgr.getInstance().isRestoreTv(tvitem)){
					TvRestoreMgr.getInstance().removeTv(tvitem);
				}
				else{
					TvRestoreMgr.getInstance().addTv(tvitem);
				}
				setrestorestatus();
			}
        }
    };
	MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mediaPlayer) {
			// In portrait the surface fills the width and keeps the video's aspect ratio; in
			// fullscreen it fits the video against the device sides. With no reported size (width
			// 0) the height falls back to 9/16 of DeviceInfo.WIDTH.
			int height = player.getVideoHeight();
			int width = player.getVideoWidth();
			retrytime=0;
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
			if (width ==0){
				params.height = DeviceInfo.WIDTH*9/16;
			}
			else if (!mbfullscreen){
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				// Example: DeviceInfo.WIDTH 1080 and a 1280x720 video give height 1080*720/1280 =
				// 607. removeRule needs API 17, so older devices keep any CENTER_VERTICAL rule
				// left from fullscreen.
				params.height = DeviceInfo.WIDTH*height/width;
				if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.JELLY_BEAN_MR1)
					params.removeRule(RelativeLayout.CENTER_VERTICAL);
			}
			else{
				// A video wider than HEIGHT/WIDTH fills the width and is centered vertically;
				// otherwise height is pinned to WIDTH and width scales. Example: WIDTH 1080,
				// HEIGHT 2340, video 1280x720: 1.78 < 2.17, so height 1080 and width 1080*1280/720
				// = 1920.
				if (1.0*width/height>1.0*DeviceInfo.HEIGHT/DeviceInfo.WIDTH){
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					params.height = DeviceInfo.HEIGHT*height/width;
				}
				else{
					params.height = DeviceInfo.WIDTH;
					params.width = DeviceInfo.WIDTH*width/height;
				}
			}
			View splitVertical = findViewById(R.id.sep);
			// The separator is hidden for portrait-shaped video and in fullscreen.
			if (height>width||mbfullscreen)
				splitVertical.setVisibility(View.GONE);
			else
				splitVertical.setVisibility(View.VISIBLE);
			surfaceView.setLayoutParams(params);
			progressBar.setVisibility(View.INVISIBLE);
			// Playback starts before the seek, so moffset seconds are skipped once the stream
			// runs; an offset of 0 plays from the start.
			player.start();
			if (moffset>0)
				player.seekTo(moffset*1000);
			player.setLooping(false);
			showErrorView(false);
		}
	};
	MediaPlayer.OnErrorListener errorListener=new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
			showErrorView(true);
			// Returning false makes MediaPlayer also call onCompletion, which refetches the stream
			// data.
			return false;
		}
	};
	MediaPlayer.OnCompletionListener completionListener=new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Clearing the URL makes play treat the next reply as new, so even the same URL gets a
			// full reset and prepare.
			curPlayUrl="";
			requesttvdata();
		}
	};

	private class MyCallBack implements SurfaceHolder.Callback {

		public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j,
				int k) {
		}

		public void surfaceCreated(SurfaceHolder surfaceholder) {
			player.setDisplay(surfaceholder);
		}

		public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		}
	}

	UserMgrObserver userob=new UserMgrObserver(){
		@Override
		public void IUserMgrObserver_LoginSuccess() {
			ChatMgr.getInst().login();
		};
	};

	void sendMessage(){
		// Forbidden users and empty input send nothing, silently; over 300 characters shows a
		// toast instead.
		if (ModMgr.getUserMgr().isforbiduser())
			return;
		EditText editText=(EditText)rootview.findViewById(R.id.commentbar);
		String comment=editText.getText().toString();
		if (TextUtils.isEmpty(comment))
			return;
		if (comment.length()>300){
			BaseToast.show("弹幕不能过长");
			return;
		}
		// The input is not cleared here but when the server echoes the message back in onMessage.
		postcontent=comment;
		ChatMgr.getInst().sendmessage(comment);
	}

	void setSeekProgress(){
		timeview.setText("");
		int duration = player.getDuration();
		// Example: duration 3725000 ms and position 125000 ms show "02:05|62:05"; minutes are not
		// folded into hours. A duration of 0 leaves the label empty.
		if (duration!=0){
			int pos=player.getCurrentPosition()/1000;
			String curmin=String.format("%02d",pos/60);
			String cursec=String.format("%02d",pos%60);
			duration=duration/1000;
			String dmin=String.format("%02d",duration/60);
			String dsec=String.format("%02d",duration%60);
			timeview.setText(curmin+":"+cursec+"|"+dmin+":"+dsec);
		}
	}


	void play(String url,int offset){
		if (tvitem==null||player==null)
			return;
		try {

			moffset=offset;
			// Same URL: seek to the new offset and resume without preparing again. New URL: stop,
			// reset and load it, and onPrepared applies moffset later.
			if (curPlayUrl!=null&&curPlayUrl.equals(url)){
				player.seekTo(moffset*1000);
				player.start();
			}
			else{
				if (player.isPlaying())
					player.stop();
				player.reset();
				player.setDataSource(this, Uri.parse(url));
				curPlayUrl=url;
				// onPrepared sizes the surface and starts playback once the source is ready.
				player.prepareAsync();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void showErrorView(boolean bshow){
		View view=rootview.findViewById(R.id.errorpanel);
		if (bshow)
			view.setVisibility(View.VISIBLE);
		else
			view.setVisibility(View.INVISIBLE);
	}
	boolean brequesting=false;
	void requesttvdata(){
		if (tvitem==null)
			return;
		// Only one stream request runs at a time; the flag clears when the response arrives,
		// whatever it holds.
		if (brequesting)return;
		brequesting=true;
		progressBar.setVisibility(View.VISIBLE);
		GaoINet net=new GaoINet();
		net.setCacheReadAllowed(false);
		net.setCacheWriteAllowed(false);
		net.requestAsync("http://tv.example/fuciyuanphp/tv/gettvlist.php?act=gettvdata"+"&tid="+tvitem.id+"&"+UrlManagerUtils.getUrlSuffix(), new GaoINet.Delegate() {
			@Override
			public void onGaoNetResponseComplete(String result) {
				progressBar.setVisibility(View.INVISIBLE);
				brequesting=false;
				// An empty reply shows the error panel with its retry button.
				if (TextUtils.isEmpty(result)){
					showErrorView(true);
					return;
				}
				KwDebug.mustMainThread();
				TvData tvdata=parsetvdata(result);
				desview.setText("");
				if (tvdata!=null){
					curtvdata=tvdata;
					// A nonzero status shows the server's msg as a toast and leaves the player
					// unchanged.
					if (tvdata.status!=0)
						BaseToast.show(tvdata.msg);
					else{
						play(tvdata.url,tvdata.offset);
						desview.setText(tvdata.des);
					}
				}
				else{
					showErrorView(true);
				}
			}
		});
	}

	TvData parsetvdata(String info){
		TvData data=new TvData();
		// Expected shape: top-level success "ok" and status, with tvdata holding a nested JSON
		// string for id, url, offset and des. Numbers go through String2Int with 0 as fallback.
		Map<String, String> intro = JsonUtils.jsonToMap(info);
		if (intro != null) {
			String success=intro.get("success");
			String status=intro.get("status");
			if (success!=null&&success.equals("ok")&&status!=null){
				data.status=StringUtils.String2Int(status,0);
				if (data.status!=0){
					data.msg=intro.get("msg");
				}
				else{
					String tvdataobj=intro.get("tvdata");
					intro=JsonUtils.jsonToMap(tvdataobj);
					// If tvdata does not parse, status is kept but url, offset and des stay at
					// their defaults.
					if (intro==null)
						return data;
					String idd=intro.get("id");
					if (idd!=null)
						data.id=StringUtils.String2Int(idd,0);
					String url=intro.get("url");
					if (url!=null)
						data.url=url;
					idd=intro.get("offset");
					if (idd!=null)
						data.offset=StringUtils.String2Int(idd,0);

					idd=intro.get("des");
					if (idd!=null)
						data.des=idd;
				}
			}
		}
		return data;
	}

	boolean bpause=false;
	@Override
	public void onPause() {
		super.onPause();
		// Marks the pause so onResume knows to refetch; the first onResume after onCreate does
		// nothing extra.
		bpause=true;
		if (player!=null){
			player.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (bpause){
			bpause=false;
			// The stream data is refetched, so play seeks to the server's current offset instead
			// of continuing from the paused position.
			requesttvdata();
			ChatMgr.getInst().resume();
		}
	}

	@Override
	public void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (player.isPlaying()) {
			player.stop();
		}
		player.release();
		player=null;
		if (timer!=null)
			timer.stop();
		// Watch time is added only while the stored total is under 600 s. Example: stored 500, a
		// 200 s session stores 700, and later sessions add nothing.
		if (tvwatchtime<600){
			long curtime=new Date().getTime();
			int sec=(int)((curtime-tvopentime)/1000);
			if (sec>0){
				tvwatchtime+=sec;
				ConfMgr.setIntValue("appconfig","tvlooktime",tvwatchtime,false);
			}
		}
		// Leaves the chat room and detaches the login observer attached in onCreate.
		ChatMgr.getInst().outroom();
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USERMGR,userob);
		super.onDestroy();
	}

	void resetvideosize(){
		if (player == null) {
			return;
		}
		int height = player.getVideoHeight();
		int width = player.getVideoWidth();
		retrytime=0;
		// An unknown video size is treated as 160x90, so the sizing below uses a 16:9 ratio.
		if (width ==0){
			width=160;
			height=90;
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
		// Same sizing rules as onPrepared, rerun after a fullscreen change.
		if (!mbfullscreen){
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = DeviceInfo.WIDTH*height/width;
			if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.JELLY_BEAN_MR1)
				params.removeRule(RelativeLayout.CENTER_VERTICAL);
		}
		else{
			if (1.0*width/height>1.0*DeviceInfo.HEIGHT/DeviceInfo.WIDTH){
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = DeviceInfo.HEIGHT*height/width;
			}
			else{
				params.height = DeviceInfo.WIDTH;
				params.width = DeviceInfo.WIDTH*width/height;
			}
		}
		surfaceView.setLayoutParams(params);
		View splitVertical = findViewById(R.id.sep);
		if (height>width||mbfullscreen)
			splitVertical.setVisibility(View.GONE);
		else
			splitVertical.setVisibility(View.VISIBLE);
	}
	boolean mbshowfloat=true;
	void showfloatview(boolean bshow){
		if (bshow==mbshowfloat)
			return;
		mbshowfloat=bshow;
		View headpanel=rootview.findViewById(R.id.headpanel);
		View interactpanel=rootview.findViewById(R.id.commenttodo);
		if (bshow){
			headpanel.setVisibility(View.VISIBLE);
			interactpanel.setVisibility(View.VISIBLE);
		}
		else{
			headpanel.setVisibility(View.INVISIBLE);
			interactpanel.setVisibility(View.INVISIBLE);
		}
		// Showing the float views in fullscreen schedules an auto-hide after 3000 ms; the callback
		// rechecks mbfullscreen, so a return to portrait in the meantime keeps them visible.
		if (mbfullscreen&&mbshowfloat){
			MessageManager.getInstance().asyncRun(3000, new MessageManager.Runner() {
				@Override
				public void call() {
					if (mbfullscreen){
						showfloatview(false);
					}
				}
			});
		}
	}

	void setFullScreen(boolean bfull){
		// Returns early when unchanged, which also avoids repeated orientation requests.
		if (bfull==mbfullscreen)
			return;
		mbfullscreen=bfull;
		Button btn=(Button)rootview.findViewById(R.id.fullbtn);
		View interactpanel=rootview.findViewById(R.id.commenttodo);
		if (bfull){
			// Fullscreen locks landscape with the sensor picking the side, hides the chat list,
			// starts danmaku and hides the controls after 3 s.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			btn.setBackgroundResource(R.drawable.minscreen);
			mChatListView.setVisibility(View.INVISIBLE);
			mChatDMControl.startdanmu();
			MessageManager.getInstance().asyncRun(3000, new MessageManager.Runner() {
				@Override
				public void call() {
					if (mbfullscreen){
						showfloatview(false);
					}
				}
			});
		}
		else{
			// Portrait restores the chat list, stops danmaku and shows the controls again.
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			btn.setBackgroundResource(R.drawable.fullscreen);
			mChatListView.setVisibility(View.VISIBLE);
			mChatDMControl.stopdanmu();
			showfloatview(true);

		}
		// The surface is resized for the new mode from the current video size.
		resetvideosize();
	}
}
