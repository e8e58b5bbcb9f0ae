/*
 * Plays a list of music items through one shared Android MediaPlayer and sends each state change
 * to music observers. Callers load a list with playList and then call play, which may turn aside
 * to a drama ad through countPlayMusicNum; playback continues when DramaAdControl calls
 * onADFinish. Prepare, completion, error and seek callbacks, from both the platform player and the
 * IMediaPlayer interface, all pass into the same private handlers. Those handlers move through the
 * list according to the play mode and retry or skip items that fail. AudioFocusManager calls back
 * into Pause, Resume and setVolume.
 */
package com.zenbedor.ui.music.service;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.messagemgr.MessageManager.Caller;
import com.zenbedor.core.observers.IMusicObserver;
import com.zenbedor.ui.music.MusicLikeMgr;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.App;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class AudioPlayer implements IMediaPlayer.OnCompletionListener,IMediaPlayer.OnInfoListener,
	IMediaPlayer.OnPreparedListener,IMediaPlayer.OnErrorListener,IMediaPlayer.OnSeekCompleteListener,
	MediaPlayer.OnPreparedListener,MediaPlayer.OnInfoListener,MediaPlayer.OnErrorListener,MediaPlayer.OnSeekCompleteListener,MediaPlayer.OnCompletionListener
	,DramaAdControl.DramaAdDelegate
{
	
	/**
	 * musiclist is the order actually played, shuffled in random mode, and curIndex points into
	 * it; originmusiclist keeps the caller's order for getPlayList and for rebuilding musiclist
	 * when the mode changes.
	 */
	ArrayList<MusicItem> musiclist = new ArrayList<MusicItem>();
	MediaPlayer player = null;
	private static AudioPlayer g_instance = null;
	public static AudioPlayer getInstance()
	{
		if(g_instance == null)
		{
			g_instance = new AudioPlayer();
		}
		return g_instance;
	}
	

	int curIndex;
	MusicItem curItem;
	public static int PLAYMODE_SINGLE = 1;
	public static int PLAYMODE_CICLELIST = 2;
	public static int PLAYMODE_RAND = 3;
	private int playMode = PLAYMODE_CICLELIST;
	int retrytime = 0;
	int errortime = 0;
	AudioFocusManager audioFocusManager;
	
	ArrayList<MusicItem> originmusiclist = new ArrayList<MusicItem>();
	/**
	 * Only selects the list and current item; nothing plays until play is called. An index past
	 * the end, or an item that is the same reference as curItem, leaves all state unchanged. In
	 * random mode curIndex becomes the item's position in the shuffled copy.
	 */
	public void playList(ArrayList<MusicItem> listContent, int curIndex,String strSource)
	{
		if(listContent.size() <= curIndex)
		{
			return;
		}
		
		MusicItem curitem = listContent.get(curIndex);
		if(curitem == curItem)
		{
			return;
		}
		source = strSource;
		musiclist.clear();
		originmusiclist.clear();
		originmusiclist.addAll(listContent);
		if(listContent.size() <= curIndex)
		{
			return;
		}
		if(playMode==PLAYMODE_RAND)
		{
			ArrayList<MusicItem> retlist = getRandList(listContent);
			int index = retlist.indexOf(curitem);
			musiclist.addAll(retlist);
			this.curIndex = index;
			curItem = curitem;
		}else
		{
			musiclist.addAll(listContent);
			this.curIndex = curIndex;
			curItem =listContent.get(curIndex);
		}
	}
	

	/**
	 * Shuffles a copy by swapping each position i with a random position in [0, size) and leaves
	 * the input unchanged. For three items, i=0 with gid=2 swaps the first and last items, and i=1
	 * and i=2 then each swap again unless gid equals i.
	 */
	public ArrayList<MusicItem> getRandList(ArrayList<MusicItem> listContent)
	{
		ArrayList<MusicItem> retlist = new ArrayList<MusicItem>();
		retlist.addAll(listContent);
		int size = listContent.size();
		Random rd = new Random();
		for(int i = 0;i < retlist.size();i++)
		{
			int gid = rd.nextInt(size);
			if(i == gid)
			{
				continue;
			}
			MusicItem item = retlist.get(i);
			retlist.set(i, retlist.get(gid));
			retlist.set(gid, item);
		}
		return retlist;
	}

	public MusicItem getPlayMusic()
	{
		return curItem;
	}
	
	public ArrayList<MusicItem> getPlayList()
	{
		return originmusiclist;
	}
	
	public void initplayer()
	{
		if (player == null)
		{
			player = new MediaPlayer();
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnInfoListener(this);
			player.setOnErrorListener(this);
			player.setOnSeekCompleteListener(this);
		}
		audioFocusManager = new AudioFocusManager(App.getInstance());
	}
	
	public void setVolume(float left,float right)
	{
		if(player != null)
		{
			player.setVolume(left, right);
		}
	}

	MusicItem countMusic;
	long curplaytime = 0;
	boolean playsuccess;
	public void play()
	{
		if (curItem == null)
			return;

		retrytime = 0;
		
		playsuccess = false;
		// When the drama ad check takes over, it has already stopped the player and shown the
		// prompt, so play ends here; onADFinish calls play again after a rewarded ad.
		if(this.countPlayMusicNum())
		{
			return;
		}
		
	    // An event is flagged for logging only for an item that is not liked and whose id is not
	    // yet in logplay.
	    boolean needlog = !MusicLikeMgr.getInst().isMusicLiked(curItem);
		if (needlog){
			if( logplay.contains(curItem.id)){
				needlog = false;
			}else{
				logplay.add(curItem.id);
			}
		}
		
		UmengEventTracker.trackPlayMusic(this.curItem, needlog, source);
		
		// The player reads the item through the app's proxy URL. prepareAsync returns at once and
		// output starts in onPreparedFunc, so PlayStart below is sent before any audio is heard.
		String url = App.getProxy().getProxyUrl(curItem.url);
		try {
			Notifier.getInstance().showPlayInfo(this.curItem);
			initplayer();
			player.stop();
			player.reset();
			player.setDataSource(url);
			player.prepareAsync();
			
			if(!audioFocusManager.requestAudioFocus())
			{
				LogMgr.e("","获取音频焦点失败");
			}
		} catch (Exception e) {
		}
		
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_MUSIC, new Caller<IMusicObserver>() {
			@Override
			public void call()
			{
				ob.IMusicObserver_PlayStart();
			}
		});
	}
	
	/**
	 * Returns true when an ad must replace playback of curItem. It first credits the previous
	 * item: if that item's duration exceeded 15*60 and it started more than 1000*60*10 ms ago, the
	 * stored dramaplaycount rises by one, and a reward ad is preloaded. For example, a long item
	 * started at time t and replaced at t+11 min raises the count from 1 to 2.
	 */
	private boolean countPlayMusicNum()
	{
		if(!LocalADMgr.getInstance().showDramaAD())
		{
			return false;
		}
		
		if(curPlayNum == -1)
		{
			curPlayNum = ConfMgr.getIntValue("appconfig","dramaplaycount",0);
		}
		
		Date curdate = new Date();
		long curtime = curdate.getTime();
		if(countMusic != null && countMusic.duration > 15*60)
		{
			if(curtime - curplaytime > 1000*60*10 && curplaytime > 0)
			{
				curPlayNum++;
				 ConfMgr.setIntValue("appconfig", "dramaplaycount", curPlayNum, false);
			}
			
			DramaAdControl.getInstance().readyRewardAd();
		}
		countMusic = curItem;
		curplaytime = curtime;
		if(countMusic != null)
		{
			try {
				// The ad applies only to a long new item when isNeedShowDramaAD agrees. A bundled
				// clip announces it, the main player is paused, stopped and reset, and
				// mCurPosition is cleared, so a later Resume restarts through play instead of
				// seeking.
				if(countMusic.duration > 15*60 && isNeedShowDramaAD())
				{
					MediaPlayer mediaPlayer=new MediaPlayer();		
					AssetFileDescriptor fd = App.getInstance().getAssets().openFd("dramaad.mp3");
					mediaPlayer.setDataSource(fd.getFileDescriptor(),fd.getStartOffset(),fd.getLength());
					fd.close();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp)
						{
							mp.start();
						}
					});
					mediaPlayer.prepareAsync();
					this.Pause();
					
					if(player!=null){
						player.stop();
						player.reset();
						mCurPosition = -1;
					}
					
					DramaAdControl.getInstance().showDramaADTip(this);
					return true;
				}
			} catch (Exception e) {
			}
		}
		return false;
	}
	
	/**
	 * Zeroing the count and curplaytime means the check inside play starts again from zero and
	 * does not credit the item just interrupted.
	 */
	@Override
	public void onADFinish(boolean success)
	{
		if(success)
		{
			curPlayNum = 0;
			curplaytime = 0;
			ConfMgr.setIntValue("appconfig", "dramaplaycount", 0, false);
			this.play();
		}
	}
	
	
	int curPlayNum = -1; 
	String strinitdramadate = "";
	/**
	 * The first threshold of a day is dramaadstartsep (default 2). Reaching it stores today's
	 * date, and after that dramaadsep (default 1) applies until the date changes. Example: on a
	 * new day a count of 2 returns true if the ad is ready; after the reward resets the count, a
	 * count of 1 is enough.
	 */
	private boolean isNeedShowDramaAD()
	{
		if(!LocalADMgr.getInstance().showDramaAD())
		{
			return false;
		}
		if(!ConfMgr.getBoolValue("appconfig","dramaad",true))
		{
			return false;
		}
		int dramaadstartsep = ConfMgr.getIntValue("appconfig","dramaadstartsep",2);
		int dramaadsep = ConfMgr.getIntValue("appconfig","dramaadsep",1);
		KwDate curdate = new KwDate();
		String strdate  = curdate.toDateString();
		if(!TextUtils.isEmpty(strinitdramadate) && strinitdramadate.equals(strdate))
		{
			
		}else
		{
			dramaadsep = dramaadstartsep;
		}
		
		if(curPlayNum >= dramaadsep)
		{
			if(dramaadsep == dramaadstartsep)
			{
				strinitdramadate = strdate;
			}
			if(!DramaAdControl.getInstance().isADReady())
			{
				return false;
			}else
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Saves the position so Resume can seek back to it; when the player is missing or not playing,
	 * nothing happens and no observer event is sent.
	 */
	public void Pause()
	{
		if(player != null && player.isPlaying())
		{
			mCurPosition = player.getCurrentPosition();
			player.pause();
			Notifier.getInstance().showPlayInfo(this.curItem);
			MessageManager.getInstance().syncNotify(MessageID.OBSERVER_MUSIC, new Caller<IMusicObserver>() {
				@Override
				public void call()
				{
					ob.IMusicObserver_PlayPause(false);
				}
			});
		}
	}

	public void removeMusicFromList(MusicItem curitem)
	{
		if(originmusiclist!=null){
			originmusiclist.remove(curitem);
			musiclist.remove(curitem);
		}
	}
	
	/**
	 * Rebuilds musiclist from originmusiclist, shuffled for random mode and in caller order
	 * otherwise, then moves curIndex to curItem's new position (-1 if absent). Current playback is
	 * not interrupted.
	 */
	public void setPlayMode(int strPlayMode)
	{
		
		if(strPlayMode == playMode)
		{
			return;
		}
		if(strPlayMode ==PLAYMODE_RAND)
		{
			ArrayList<MusicItem> retlist = getRandList(originmusiclist);
			musiclist.clear();
			musiclist.addAll(retlist);
			if(curItem != null)
			{
				this.curIndex = retlist.indexOf(curItem);
			}

		}else
		{
			musiclist.clear();
			musiclist.addAll(originmusiclist);
			if(curItem != null)
			{
				this.curIndex = musiclist.indexOf(curItem);
			}
		}
		this.playMode = strPlayMode;
	}
	
	public int getPlayMode()
	{
		return playMode;
	}

	/**
	 * Millisecond position saved by Pause; -1 means there is no resume point, so Resume restarts
	 * curItem through play, which includes the ad check.
	 */
	private long mCurPosition = -1;
	public void Resume()
	{
		if(player== null)
		{
			return;
		}
		if(!player.isPlaying())
		{
			//有暂停位置则从该位置继续播放，否则重新播放
			if(mCurPosition != -1){
				player.seekTo((int)mCurPosition);
				player.start();
				Notifier.getInstance().showPlayInfo(this.curItem);
				if(audioFocusManager != null){
					audioFocusManager.requestAudioFocus();
				}
				mCurPosition = -1;
			}else{
				play();
			}
			MessageManager.getInstance().syncNotify(MessageID.OBSERVER_MUSIC, new Caller<IMusicObserver>() {
				@Override
				public void call()
				{
					ob.IMusicObserver_PlayPause(true);
				}
			});
		}
	}
	public void PlayOrResume()
	{
		if(player== null)
		{
			return;
		}
		if(player.isPlaying())
		{
			Pause();
		}else
		{
			Resume();
		}
	}
	

	public boolean isPlaying()
	{
		if(player != null)
		return player.isPlaying();
		else
			return false;
	}

	public int getDuration()
	{
		if(player != null)
			return (int) player.getDuration();
		else
			return 0;
	}
	
	public int getCurrentPosition()
	{
		if(player != null)
			return (int) player.getCurrentPosition();
		else
			return 0;
	}

	public void seek(int msec)
	{
		try {
			if(player != null)
				player.seekTo(msec);
		} catch (IllegalStateException e)
		{
		}
	}
	
	public void nextMusic()
	{
		if(musiclist.size() <= 1)
		{
			return;
		}
		curIndex++;
		if(curIndex >= musiclist.size())
		{
			curIndex = 0;
		}
		curItem =musiclist.get(curIndex);
		play();
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_MUSIC, new Caller<IMusicObserver>() {
			@Override
			public void call()
			{
				ob.IMusicObserver_ChangeMusic();
			}
		});
	}
	
	public void preMusic()
	{
		if(musiclist.size() <= 1)
		{
			return;
		}
		this.curIndex--;
		if(this.curIndex < 0)
		{
			this.curIndex = musiclist.size()-1;
		}
		curItem =musiclist.get(this.curIndex);
		play();
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_MUSIC, new Caller<IMusicObserver>() {
			@Override
			public void call()
			{
				ob.IMusicObserver_ChangeMusic();
			}
		});
	}

	@Override
	public void onPrepared(IMediaPlayer player)
	{
		onPreparedFunc();
	}

	/**
	 * Starts output, clears the consecutive error count and marks the item as successfully
	 * prepared, which onCompletionFunc requires before it advances.
	 */
	private void onPreparedFunc() {
		player.start();
		errortime = 0;
		playsuccess = true;
		Notifier.getInstance().showPlayInfo(this.curItem);
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_MUSIC, new Caller<IMusicObserver>() {
			@Override
			public void call()
			{
				ob.IMusicObserver_PlayRealStart();
			}
		});
	}

	@Override
	public void onCompletion(IMediaPlayer player)
	{
		onCompletionFunc();
	}

	/**
	 * Advances only after a successful prepare and while fewer than 5 errors have happened in a
	 * row. Single mode replays curItem; list and random modes move to the next index with
	 * wrap-around.
	 */
	private void onCompletionFunc() {
		if(musiclist.size() > 0 && errortime < 5)
		{
			if(playsuccess )
			{
				if(playMode == PLAYMODE_CICLELIST || playMode == PLAYMODE_RAND)
				{
					curIndex++;
					if(curIndex>=musiclist.size())
					{
						curIndex = 0;
					}
					curItem =musiclist.get(curIndex);
				}
				play();
			}
		}
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_MUSIC, new Caller<IMusicObserver>() {
			@Override
			public void call()
			{
				ob.IMusicObserver_PlayComplete();
			}
		});
	}

	@Override
	public boolean onError(IMediaPlayer player, int what, int extra)
	{
		onErrorFunc();
		return true;
	}

	/**
	 * Retries the current item once per play call, loading curItem.url directly rather than the
	 * proxy URL. Later errors add to errortime: below 5 the next item is tried, at 5 the player
	 * stops moving on, and both paths show the toast.
	 */
	private void onErrorFunc() {
		playsuccess = false;
		if(retrytime == 0 && curItem != null)
		{
			MobclickAgent.onEvent(App.getInstance(), "playmusicretry");
			retrytime = 1;
			try
			{
				player.stop();
				player.reset();
				player.setDataSource(curItem.url);
				player.prepareAsync();
			} catch (Exception e)
			{
				BaseToast.show("播放错误1，请检查网络连接，也可以联系官方QQ：123456789");
				MobclickAgent.onEvent(App.getInstance(), "playmusicerror");
			}
				return;
		}
		errortime++;
		if(errortime >= 5)
		{
			
		}else
		{
			curIndex++;
			if(curIndex>=musiclist.size())
			{
				curIndex = 0;
			}
			curItem =musiclist.get(curIndex);
			play();
		}
		BaseToast.show("播放错误2，请检查网络连接，也可以联系官方QQ：123456789");
		MobclickAgent.onEvent(App.getInstance(), "playmusicerror");
	}

	@Override
	public void onSeekComplete(IMediaPlayer player)
	{
		onSeekCompleteFunc();
	}

	private void onSeekCompleteFunc() {
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_MUSIC, new Caller<IMusicObserver>() {
			@Override
			public void call()
			{
				ob.IMusicObserver_SeekComplete();
			}
		});
	}

	public void release()
	{
		player.release();
		player = null;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		onCompletionFunc();
	}

	/**
	 * Returning false tells the platform player the error was not handled, so it also calls
	 * onCompletion; with playsuccess false, that call does not advance.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		onErrorFunc();
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		onPreparedFunc();
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		onSeekCompleteFunc();
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public boolean onInfo(IMediaPlayer mp, int what, int extra) {
		return true;
	}

	String source;
	ArrayList<Integer> logplay=new ArrayList<Integer>();
}
