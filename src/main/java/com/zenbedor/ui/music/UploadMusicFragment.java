/*
 * Builds the screen for publishing an audio post: the user writes a description, picks a local
 * audio file, a cover image and an optional tag, then taps the right-hand title button to publish.
 * One shared click listener handles the return button, the publish button and the two picker
 * panels. The tag list is fetched from the server on every view creation. Publishing checks the
 * inputs, fills the shared musicItem and hands it to UploadMusicMgr, which reports start, progress
 * and finish back through the UploadDelegate methods that drive the loading overlay.
 */
package com.zenbedor.ui.music;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.uilib.MultipleTextView;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.social.PickImageControl;
import com.zenbedor.ui.video.upload.UploadDelegate;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UploadMusicFragment extends BaseSwipeFragment implements UploadDelegate {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root=inflater.inflate(R.layout.uploadmusic_fragment, container,false);
		
		((TextView)root.findViewById(R.id.tv_Title)).setText("发布音频");
		root.findViewById(R.id.returnbtn).setOnClickListener(l);
		
		TextView rightbtn=(TextView) root.findViewById(R.id.tv_Right);
		rightbtn.setText("发布");
		rightbtn.setVisibility(View.VISIBLE);
		rightbtn.setOnClickListener(l);
		
		root.findViewById(R.id.addmusicpanel).setOnClickListener(l);
		root.findViewById(R.id.coverpanel).setOnClickListener(l);
		
		// Kept because the click listener, the tag callback and the upload callbacks all look up
		// their views through this root after onCreateView has returned.
		rootview=root;
		
		tagarrtv=(MultipleTextView) root.findViewById(R.id.tagtv);
		tagarrtv.setOnMultipleTVItemClickListener(new MultipleTextView.OnMultipleTVItemClickListener() {
			
			@Override
			public void onMultipleTVItemClick(View view, int position) {
				// Clicks at positions with no matching entry in arrtags are ignored; before the
				// tag request returns, arrtags is empty, so every click is ignored.
				if(position<arrtags.size())
				{
					String tag=arrtags.get(position);
					((TextView)rootview.findViewById(R.id.tagsel)).setText(tag);
					strtags=tag;
				}
			}
			
			@Override
			public void onCloseClick(View view, int position) {
				
			}
		});
		
		// Runs on every view creation, so the tag list is requested again each time the view is
		// rebuilt.
		requesttags();
		
		return root;
	}
	void requesttags()
	{
		GaoINet net=new GaoINet();
		// Both cache flags are off, so each request goes to the server and its reply is never
		// stored.
		net.setCacheReadAllowed(false);
		net.setCacheWriteAllowed(false);
		net.requestAsync("http://api.example/fuciyuanphp/getlist.php?act=getmusictags&"+UrlManagerUtils.getUrlSuffix(),new GaoINet.Delegate() {
			@Override
			public void onGaoNetResponseComplete(String data) {
				if(TextUtils.isEmpty(data))
					return;
				Map<String, String> rt=JsonUtils.jsonToMap(data);
				if(rt!=null)
				{
					String stags=rt.get("result");
					if(!TextUtils.isEmpty(stags))
					{
						ArrayList<String> mtags=JsonUtils.jsonToList(stags);
						if(mtags!=null&&mtags.size()>0)
						{
							// One extra entry is appended after the server's tags, and arrtags is
							// rebuilt from the same list, so a clicked position maps to the same
							// tag text in both.
							mtags.add("其他");
							tagarrtv.setTextViews(mtags);
							
							arrtags.clear();
							arrtags.addAll(mtags);
						}
					}
				}
			}
		});
		
	}
	/**
	 * The one item that both pickers fill in and that the publish button hands to the manager, so
	 * its fields persist across picks.
	 */
	public MusicItem musicItem=new MusicItem();
	
	private View rootview;
	void setMusicStatus()
	{
		MusicItem item=musicItem;
		if(item==null)
			return;
		// The name line is shown and the add-music hint hidden only when a name is present; an
		// item with an empty name leaves the view unchanged.
		if(!TextUtils.isEmpty(item.name))
		{
			TextView t=(TextView) rootview.findViewById(R.id.musicname);
			t.setText(item.name+"-"+item.artist);
			t.setVisibility(View.VISIBLE);
			rootview.findViewById(R.id.addmusic).setVisibility(View.INVISIBLE);
		}
		
	}
	public void setSelectMusic(MusicItem item)
	{
		// Copies only the audio fields, so the cover path, tag and description already stored on
		// musicItem survive picking another track.
		musicItem.filepath=item.filepath;
		musicItem.filesize=item.filesize;
		musicItem.artist=item.artist;
		musicItem.name=item.name;
		musicItem.duration=item.duration;
		musicItem.bitrate=item.bitrate;
		musicItem.format=item.format;
		setMusicStatus();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data) {
		if(resultCode==Activity.RESULT_OK)
		{
			List<String> imgs=PickImageControl.getInstance().onActivityResult(requestCode, resultCode, data);
			if(imgs.size()>0)
			{
				// Only the first returned path is used, and it is stored only if it decodes to a
				// bitmap; a failed decode keeps the previous cover and its preview.
				Bitmap bm=ImageManager.getBitmap(imgs.get(0),false);
				if(bm!=null)
				{
					musicItem.thumbpath=imgs.get(0);
					ImageView imgv=(ImageView) rootview.findViewById(R.id.thumb);
					imgv.setImageBitmap(bm);
					imgv.setVisibility(View.VISIBLE);
					((ImageView) rootview.findViewById(R.id.addimg)).setVisibility(View.GONE);
				}
			}
		}
	}
	private int coverchange=0;
	View.OnClickListener l=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.tv_Right)
			{
				// Checks run in order (text present, at least 5 characters, cover chosen, audio
				// chosen, cover size), and the first failure shows a toast and stops the publish.
				String content=((EditText)rootview.findViewById(R.id.contentedit)).getText().toString();
				if(TextUtils.isEmpty(content))
				{
					BaseToast.show("说点什么吧");
					return;
				}
				if(content.length()<5)
				{
					BaseToast.show("描述不能少于五个字哦");
					return;
				}
				if(TextUtils.isEmpty(musicItem.thumbpath))
				{
					BaseToast.show("请选择一张图片作为封面");
					return;
				}
				if(TextUtils.isEmpty(musicItem.filepath))
				{
					BaseToast.show("请选择音频文件");
					return;
				}
				
				// The limit is 1024*1024*2 = 2,097,152 bytes, so a 2,200,000-byte cover is
				// rejected.
				if(KwFileUtils.getFileSize(musicItem.thumbpath)>1024*1024*2)
				{
					BaseToast.show("封面图片文件超过2兆，请压缩之后上传");
					return;
				}
				
				if(TextUtils.isEmpty(strtags)==false&&strtags!="其他")
				{
					musicItem.tag=strtags;
				}
				else
					musicItem.tag="";
				musicItem.description=content;
				// The fragment itself is the delegate, so the manager's callbacks come back to
				// onUploadStart, onUploadProgress and onUploadFinish below.
				UploadMusicMgr.getInstance().uploadMusic(musicItem,UploadMusicFragment.this);
			}
			else if(v.getId()==R.id.addmusicpanel)
			{
				LocalMusicFragment mf=new LocalMusicFragment();
				mf.setReturnFrag(UploadMusicFragment.this);
				FragmentControl.getInstance().showMainFrag(mf,"LocalMusicFragment");
			}
			else if(v.getId()==R.id.coverpanel)
			{
				ArrayList<String> tmp=new ArrayList<String>();
				// The current cover, if any, goes to the image picker as the starting selection.
				if(TextUtils.isEmpty(musicItem.thumbpath)==false)
					tmp.add(musicItem.thumbpath);
				
				PickImageControl.getInstance().jumpToPickImagesPage(UploadMusicFragment.this, tmp,1);
			}
			else if(v.getId()==R.id.returnbtn)
			{
				close();
			}
		}
	};
	ArrayList<String> arrtags=new ArrayList<String>();
	MultipleTextView tagarrtv;
	String strtags;
	@Override
	public void onUploadStart() {
		// Shows the overlay and hides the keyboard so the form cannot be edited while the upload
		// runs.
		rootview.findViewById(R.id.loading).setVisibility(View.VISIBLE);
		UIUtils.hideKeyboard(getActivity());
	}
	@Override
	public void onUploadProgress(int percent) {
		((TextView)rootview.findViewById(R.id.loadingtip)).setText("正在发布音频"+percent+"%");
	}
	@Override
	public void onUploadFinish(boolean success) {
		if(success)
		{
			// On success the screen is closed; on failure the overlay is hidden and the inputs
			// stay as they were, so the user can publish again.
			close();
			BaseToast.show("发布成功,审核通过之后将会展示给大家");
		}
		else
		{
			rootview.findViewById(R.id.loading).setVisibility(View.INVISIBLE);
			BaseToast.show("发布失败,请稍后重试");
			MobclickAgent.onEvent(MainActivity.getInstance(),"uploadanimfail");
		}
	}

	public static final String Tag="UploadMusicFragment";
	@Override
	public void Resume() {
		super.Resume();
		// The page start here and the page end in Pause use the same Tag name, so the analytics
		// record each visit as one page span.
		MobclickAgent.onPageStart(Tag);
	}
	
	@Override
	public void Pause() {
		super.Pause();
		MobclickAgent.onPageEnd(Tag);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
