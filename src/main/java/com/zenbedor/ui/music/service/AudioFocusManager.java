/*
 * Turns audio focus changes into calls on the shared AudioPlayer instance, so music pauses,
 * resumes or plays quieter as other audio takes focus and gives it back. AudioPlayer requests
 * focus from play and Resume, and the platform then reports every change to onAudioFocusChange on
 * that same object. The one piece of state is a flag recording whether a pause came from a
 * temporary loss, which decides whether regaining focus restarts playback.
 */
package com.zenbedor.ui.music.service;

import android.content.Context;
import android.media.AudioManager;

import com.zenbedor.base.log.LogMgr;

//Audio焦点处理
public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener 
{
	private static final String TAG = "AudioFocusManager";
	
	private AudioManager audioManager;
	/**
	 * Set only when a transient loss actually paused audio that was playing, and cleared on every
	 * gain, so regaining focus resumes only music this class paused itself.
	 */
	private boolean isPausedByFocusLossTransient = false;//是否因短暂丢失焦点而暂停
	
	//构造方法
    public AudioFocusManager(Context context) 
    {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    //请求焦点
    public boolean requestAudioFocus() 
    {
        int result = audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        return (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
    }

    //放弃焦点
    public void abandonAudioFocus() 
    {
        audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) 
    {
        switch (focusChange) 
        {
            case AudioManager.AUDIOFOCUS_GAIN://重新获得焦点
                // 重新获得焦点
                if (isPausedByFocusLossTransient) 
                {
                	AudioPlayer.getInstance().Resume();
                }
                // Runs on every gain, whether or not a transient pause happened, so a volume
                // halved by ducking always returns to full.
                AudioPlayer.getInstance().setVolume(1.0f, 1.0f);
                isPausedByFocusLossTransient = false;
                LogMgr.d(TAG,"重新获得焦点");
                break;
            case AudioManager.AUDIOFOCUS_LOSS://永久丢失焦点，如被其他播放器抢占
                // 永久丢失焦点，如被其他播放器抢占
                LogMgr.d(TAG,"永久丢失焦点，如被其他播放器抢占");
                // Playback is paused on permanent loss and focus is given up.
                if (AudioPlayer.getInstance().isPlaying()) 
                {
                	AudioPlayer.getInstance().Pause();
                }
                // After abandoning, this listener gets no further changes until AudioPlayer
                // requests focus again in play or Resume.
                abandonAudioFocus();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT://短暂丢失焦点，如来电
                // 短暂丢失焦点，如来电 
                if (AudioPlayer.getInstance().isPlaying()) 
                {
                	AudioPlayer.getInstance().Pause();
                    isPausedByFocusLossTransient = true;
                    LogMgr.d(TAG,"短暂丢失焦点，如来电");
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK://瞬间丢失焦点，如通知
                // 瞬间丢失焦点，如通知
                AudioPlayer.getInstance().setVolume(0.5f, 0.5f);
                LogMgr.d(TAG,"瞬间丢失焦点，如通知");
                break;
        }
    }
}
