/*
 * Bottom-anchored, full-width dialog that lists the play queue through PlaylistAdapter. The
 * constructor builds the view, loads MusicControl's queue, scrolls to the playing item and
 * registers the dialog as a music observer; dismiss unregisters it. Play-start, real-start and
 * change-music callbacks redraw the rows so the highlight follows playback. Tapping a row asks
 * MusicControl to play the queue from that position.
 */
package com.zenbedor.ui.music;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.IMusicObserver;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.yourking.R;

import java.util.ArrayList;

public class PlaylistControl extends Dialog implements IMusicObserver {

	protected Window window = null;
	protected Activity mContext;


	VideoItem curAnimitem;

	ArrayList<VideoItem> arrAnim = new ArrayList<VideoItem>();

	PlaylistAdapter adapter;
	public PlaylistControl(Activity context, int theme) {
		super(context, theme);
		this.mContext = context;		
		// All setup, including attaching the observer, happens only here, once per instance.
		initDialog();
	}

	public PlaylistControl(Activity context) {
		this(context,R.style.action_dialog_fullscreen);
	}
	
	public void setAnim(VideoItem anim)
	{
		this.curAnimitem = anim;
	}
	
	@Override
	public void show()
	{
		window = getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		super.show();
	}
	
	@Override
	public void dismiss()
	{
		window = getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		super.dismiss();
		// Detaching after super.dismiss stops later music callbacks from redrawing an adapter
		// whose dialog is closed.
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_MUSIC, this);
	}
	
	private void initDialog()
	{
		this.setContentView(R.layout.playlist_dialog);
		this.setCanceledOnTouchOutside(true);
		Window dialogWindow = getWindow();
		// Width matches the screen and height wraps the list; together with BOTTOM gravity the
		// dialog sits along the bottom edge.
		dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		dialogWindow.setAttributes(lp);
		
		ListView listview = (ListView)findViewById(R.id.waterfall_list);
		adapter = new PlaylistAdapter(getContext());
		listview.setAdapter(adapter);
		
		ArrayList<MusicItem> arrItems = MusicControl.getInstance().getPlayList();
		adapter.addItemTop(arrItems);
		MusicItem item = MusicControl.getInstance().getPlayMusic();
		if(item != null)
		{
			int sel = arrItems.indexOf(item);
			// Index 0 is already at the top, and -1 means the playing item is not in the queue, so
			// only positive indexes scroll.
			if(sel > 0)
			{
				listview.setSelection(sel);
			}
		}
		adapter.notifyDataSetChanged();
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// A new ArrayList copy of the queue is passed to playList, and pos indexes the
				// same order the adapter shows, since both come from getPlayList.
				ArrayList<MusicItem> list = new ArrayList<MusicItem>();
				list.addAll(MusicControl.getInstance().getPlayList());
				MusicControl.getInstance().playList(list, pos, "playlist");
			}
		});
		
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MUSIC, this);
	}

	@Override
	public void IMusicObserver_PlayStart() {
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}


	@Override
	public void IMusicObserver_PlayPause(boolean paush) {

	}

	@Override
	public void IMusicObserver_PlayRealStart() {
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void IMusicObserver_PlayProgress(int progress) {

	}

	@Override
	public void IMusicObserver_ChangeMusic() {
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void IMusicObserver_SeekComplete() {
	}

	@Override
	public void IMusicObserver_PlayComplete() {
	}
}
