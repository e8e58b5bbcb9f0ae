/*
 * Screen for submitting lyrics for one track. onCreate takes the MusicItem from the "music" bundle
 * extra and shows its name and artist. The right-hand button checks login and a minimum length;
 * uplyricdata then posts the user id, track id and text on a KwThreadPool thread. The response
 * goes back through MessageManager.syncRun. If the JSON "success" field is "ok", it shows a toast
 * and closes the screen; otherwise it shows an error toast and allows another try.
 */
package com.zenbedor.ui.music;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.yourking.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UpLyricActivity extends Activity {

	MusicItem musicItem;
	public void setMusic(MusicItem item)
	{
		musicItem = item;
	}

	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.righttv:
				// Without a login the tap is ignored and no message is shown.
				if(!ModMgr.getUserMgr().isLogin())
					return;
				
				EditText editView = (EditText) findViewById(R.id.lyric);
				String input = editView.getText().toString();
				// lyrics shorter than 50 characters are rejected
				if(TextUtils.isEmpty(input) || input.length() < 50)
				{
					BaseToast.show("请输入正确的歌词");
					return;
				}
				
				uplyricdata(input);
				
				break;
			}
		}
	};
	
	 @Override
	    protected void onNewIntent(Intent intent) 
	    {
	        super.onNewIntent(intent);
	        setIntent(intent);
	    }

	    @Override
	    public void onConfigurationChanged(Configuration newConfig) 
	    {
	        super.onConfigurationChanged(newConfig);
	    }
	    
	    
	    @Override
	    protected void onResume() {
	        super.onResume();
	       
	    }

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.uplyric_fragment);

			// Callers must put a Bundle under "music" that holds the MusicItem, also under
			// "music"; without the outer Bundle the next line throws. An item found here replaces
			// one set through setMusic.
			Bundle bundle = getIntent().getBundleExtra("music");
			Serializable obj = bundle.getSerializable("music");
			if(obj != null)
			{
				musicItem = (MusicItem) obj;
			}
			
			if(musicItem != null)
			{
				TextView info = (TextView) this.findViewById(R.id.musicinfo);
				info.setText(musicItem.name + "_" + musicItem.artist);
			}
			
			View v = this.findViewById(R.id.righttv);
			v.setOnClickListener(onclick);

		}

	    private void getIntentData(Intent intent)
	    {
	    }

	    @Override
	    public final boolean onKeyDown(int keyCode, KeyEvent event) 
	    {  
	        return super.onKeyDown(keyCode, event);
	    }

	    
	    /**
	     * Set when a post starts and cleared only on failure, since success finishes the activity;
	     * a tap while a post is running only shows a wait toast.
	     */
	    boolean bposting = false; 
	    void uplyricdata(final String lyric)
	    {
	    	// Copied into final locals so the background thread uses the item and user id as they
	    	// were at the time of the tap.
	    	final MusicItem item = this.musicItem;
	    	if(item == null)
	    		return ;
	    	
	    	if(bposting)
	    	{
				BaseToast.show("正在上传，请稍后");
	    		return;
	    	}
	    	
	    	final int uid = ModMgr.getUserMgr().getUserID(); 
	    	bposting = true;
			
			MessageManager.Runner farRunner = new MessageManager.Runner()
			{

				@Override
				public void call() {
					
					HttpSession session = new HttpSession();
					// Sent without HttpSession encryption, with uid, sid (the track id) and lyric
					// as the posted parameters.
					session.setUseEncrypt(false);
			        HashMap<String, String> params = new HashMap<String, String>();
			        params.put("uid", "" + uid);
			        params.put("sid", "" + item.id);
			        params.put("lyric", lyric);

					String url = "http://upload.example/uploaddata.php?act=uploadlyric&app=FuCiYuan";
					final HttpResult rt = session.post(url, params);
					MessageManager.getInstance().syncRun(new MessageManager.Runner() {
						
						@Override
						public void call() {
							String str = rt.dataToString();
							Map<String, String> map = null;
							// An empty body leaves map null, which goes to the failure branch, as
							// does any "success" value other than "ok".
							if(!TextUtils.isEmpty(str))
								map = JsonUtils.jsonToMap(str);
							
							if(map != null && "ok".equals(map.get("success")))
							{
								BaseToast.show("上传成功，请等待审核");
								finish();
								
							}else
							{
								BaseToast.show("上传失败，请稍后再试");
								bposting = false;
							}
								
						}
					});
					
				}
			};
			KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, farRunner);
	    
		
			
	    }
}
