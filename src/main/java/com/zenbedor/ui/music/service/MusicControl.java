/*
 * Gives the interface one entry point for playback: each method forwards to the AudioPlayer
 * singleton, and the calls that can start sound (playList, Resume, PlayOrResume) first call
 * MusicService.connect so the service is started and bound. playList also sends the start action
 * to the service, whose onStartCommand then calls AudioPlayer.play on the list just set.
 */
package com.zenbedor.ui.music.service;

import com.zenbedor.base.bean.MusicItem;

import java.util.ArrayList;

/**
 * 音乐的主要控制类
 * 提供AudioPlayer的方法
 * 供界面调用
 *
 */
public class MusicControl {
    private static MusicControl g_instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static MusicControl getInstance() {
        if (g_instance == null)
            g_instance = new MusicControl();
        return g_instance;
    }

    MusicControl() {}

    /**
     * 播放音乐
     **/
    public void playList(ArrayList<MusicItem> list,int position,String classname) {
        // Connects before the early return below, so even tapping the current item brings up the
        // service.
        MusicService.connect();
        // The tapped item already current keeps playing: AudioPlayer.playList keeps it too.
        if (position < list.size() && list.get(position) == getPlayMusic())
            return;
        // Reached when position is past the end, or when the item there is not the same object
        // (==) as the current one; an equal but distinct MusicItem still comes through here.
        AudioPlayer.getInstance().playList(list,position,classname);
        // Sent after AudioPlayer.playList has stored the queue, so when onStartCommand handles
        // ACTION_START and calls play(), the new list and position are already in place.
        MusicService.startPlayerService();
    }


    public MusicItem getPlayMusic(){
        return AudioPlayer.getInstance().getPlayMusic();
    }

    public ArrayList<MusicItem> getPlayList(){
        return AudioPlayer.getInstance().getPlayList();
    }
    /**
     * 暂停音乐
     **/
    public void Pause() {
        // Pause, seek, nextMusic and preMusic do not call connect; they act on the player as it
        // is.
        AudioPlayer.getInstance().Pause();
    }

    public void removeMusicFromList(MusicItem musicItem) {
        AudioPlayer.getInstance().removeMusicFromList(musicItem);
    }
    /**
     * 设置播放模式
     * **/
    public void setPlayMode(int mode) {
        AudioPlayer.getInstance().setPlayMode(mode);
    }
    /**
     * 获取播放模式
     * **/
    public int getPlayMode(){
        return AudioPlayer.getInstance().getPlayMode();
    }

    /**
     * 继续播放音乐
     **/
    public void Resume() {
        MusicService.connect();
        AudioPlayer.getInstance().Resume();
    }
    /**
     * 继续或暂停
     * **/
    public  void PlayOrResume(){
        MusicService.connect();
        AudioPlayer.getInstance().PlayOrResume();
    }

    /**
     * 判断是否正在播放音乐
     * **/
    public boolean isPlaying(){
        return AudioPlayer.getInstance().isPlaying();
    }

    /**
     * 获取当前播放音乐的时长
     * @return
     */
    public int getDuration() {
        return AudioPlayer.getInstance().getDuration();
    }
    /**
     * 获取当前的播放进度
     * @return
     */
    public int getCurrentPosition() {
        return AudioPlayer.getInstance().getCurrentPosition();
    }
    /**
     * 设置播放音乐的位置
     * @param progress
     */
    public void seek(int progress) {
        AudioPlayer.getInstance().seek(progress);
    }
    /**播放下一个*/
    public void nextMusic(){
        AudioPlayer.getInstance().nextMusic();
    }
    /**播放上一个*/
    public void preMusic(){
        AudioPlayer.getInstance().preMusic();
    }

}
