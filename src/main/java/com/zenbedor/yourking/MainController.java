/*
 * Builds and drives the main screen: a TabHost whose tabs each hold one fragment, taken from one
 * of two tab tables (five tabs with an app tab, or four without it) chosen in onCreate from ad and
 * IP flags. onCreate creates the tabs, installs the tab-change listener, adds all fragments in one
 * transaction and attaches this object and newob to MessageManager. After that, user-manager
 * callbacks switch between the user face and the feedback text, new-tag callbacks show badges, and
 * music callbacks show the play panel and spin its cover. onCreate must run before pause, resume,
 * setCurrentTab or any callback, since m_tabHost, playmusicpanel and m_imgWorker are assigned
 * there; onDestroy detaches the three observers.
 */
package com.zenbedor.yourking;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.smallpiccache.SmallPicCacheMgr;
import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.IMusicObserver;
import com.zenbedor.core.observers.IUserMgrObserver;
import com.zenbedor.core.observers.ext.NewTagObserver;
import com.zenbedor.mod.comiclib.FavoriteMgr;
import com.zenbedor.ui.cp.CPIndicatorFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.fragment.ViewController;
import com.zenbedor.ui.music.MusicPlayActivity;
import com.zenbedor.ui.music.MusicTabFragment;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.search.SearchOtherFragment;
import com.zenbedor.ui.setting.SettingFragment;
import com.zenbedor.ui.setting.app.AppFragment;
import com.zenbedor.ui.social.VipRankTipFragment;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.video.AnimIndicatorFragment;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.lang.reflect.Constructor;

public class MainController extends ViewController implements IUserMgrObserver, IMusicObserver {

	/**
	 * Created in onCreate with 200 by 200 and used only to load the playing track's cover into the
	 * music panel.
	 */
	ImageWorker m_imgWorker;
	@Override
	protected void pause() {
		// Forwards pause to the current tab's fragment; the index is checked against whichever tab
		// table is active, and m_tabHost must already be set by onCreate.
		int nindex = m_tabHost.getCurrentTab();
		if (nindex < m_fragmentInfo.length)
			((Fragment) frags[m_tabHost.getCurrentTab()]).onPause();
	}

	@Override
	protected void resume() {
		int nindex = m_tabHost.getCurrentTab();
		if (nindex < m_fragmentInfo.length)
			((Fragment) frags[m_tabHost.getCurrentTab()]).onResume();
	}

	private TabHost m_tabHost;

	public MainController(Activity mainact) {
		super(mainact);
	}

	private View getTabView() {
		return View.inflate(mainActivity, R.layout.tabbtn, null);
	}

	/**
	 * One row of a tab table: strTabName keys the tab icon, strTabID is the TabHost tag, iViewID
	 * is the content container, strTag is the fragment tag and strTitle feeds changeTitle.
	 */
	class FragmentInfo {
		public String strTabID;
		public String strTabName;
		public int iViewID;
		public Class fragmentClass;
		public String strTag;
		public String strTitle;

		public FragmentInfo(String strTabName, String strTabID, int iViewID,
				Class fragmentClass, String strTag, String strTitle) {
			this.strTabName = strTabName;
			this.strTabID = strTabID;
			this.iViewID = iViewID;
			this.fragmentClass = fragmentClass;
			this.strTag = strTag;
			this.strTitle = strTitle;
		}

		public Fragment createFragment() {
			Fragment fm = null;
			try {
				Class[] types = new Class[0];
				// Needs a public no-argument constructor on fragmentClass; any reflection failure
				// is printed and null is returned.
				Constructor constructor = fragmentClass.getConstructor(types);
				fm = (Fragment) constructor.newInstance();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return fm;
		}
	};

	/**
	 * Index i ties together tab i, frags[i] and the title, so the order here is the on-screen tab
	 * order; tab ids run tab0 to tab4.
	 */
	private FragmentInfo[] m_fragmentInfo = {
			new FragmentInfo("home", "tab0", R.id.tabview1,
					CPIndicatorFragment.class, "CPIndicatorFragment", "图片"),
			new FragmentInfo("anim", "tab1", R.id.tabview2,
					AnimIndicatorFragment.class, "AnimIndicatorFragment","视频"),
			new FragmentInfo("music", "tab2", R.id.tabview3,
					MusicTabFragment.class, "MusicIndicatorFragment","音乐"),
			new FragmentInfo("app", "tab3", R.id.tabview4,
					AppFragment.class, "AppFragment", "应用"),
			new FragmentInfo("fav", "tab4", R.id.tabview5,
					SettingFragment.class, "SettingFragment", "设置"),			
	};

	/**
	 * Has no app tab, so settings moves to tab3 and no tab4 exists; onCreate swaps this in for
	 * m_fragmentInfo when any delay or forbidden-IP flag is set.
	 */
	private FragmentInfo[] m_delayfragmentInfo = {
			new FragmentInfo("pic", "tab0", R.id.tabview1,
					CPIndicatorFragment.class, "CPIndicatorFragment", "图片"),
			new FragmentInfo("anim", "tab1", R.id.tabview2,
					AnimIndicatorFragment.class, "AnimIndicatorFragment","视频"),
			new FragmentInfo("music", "tab2", R.id.tabview3,
					MusicTabFragment.class, "MusicIndicatorFragment","音乐"),
			new FragmentInfo("fav", "tab3", R.id.tabview4,
					SettingFragment.class, "SettingFragment", "设置"),			
	};
	/**
	 * Sized from the default table at construction; onCreate swaps in fragsDelay together with the
	 * table so both keep the same length.
	 */
	private Fragment[] frags = new Fragment[m_fragmentInfo.length];
	private Fragment[] fragsDelay = new Fragment[m_delayfragmentInfo.length];

	/**
	 * Index of the last selected tab whose fragment exists; the search bar reads it to choose the
	 * search type.
	 */
	int nseltab;

	/**
	 * Gives 4 when the delay tab set is active, else 5. The tab listener uses it to
	 * find which tab index hides the maintab_tips badge.
	 */
	private int gettabcount() {
		if (m_fragmentInfo == m_delayfragmentInfo) {
			return 4;
		} else {
			return 5;
		}
	}

	/**
	 * Stays false until setPlayStatus finds a current track; from then on the tab listener
	 * controls the panel's visibility.
	 */
	private boolean bshowmusicplay;
	private View playmusicpanel;
	
	public void onCreate() {
		nseltab = 0;
		
		m_imgWorker = new ImageWorker(mainActivity, 200, 200);
		
		// Any one of the three flags selects the four-tab table, and the choice holds for the life
		// of this controller.
		if (LocalADMgr.getInstance().isDelayShowAD()||AppInfo.isForbIP() ||
				LocalADMgr.getInstance().isDelayAppTab()) {
			m_fragmentInfo = m_delayfragmentInfo;

			frags = fragsDelay;
		}
		m_tabHost = (TabHost) mainActivity.findViewById(R.id.myTabHost);
		LogMgr.d("MainController", "onCreate");
		// setup is required before addTab on a TabHost obtained through findViewById.
		m_tabHost.setup();
		for (int i = 0; i < m_fragmentInfo.length; i++) {
			View tabview = getTabView();
			BaseImageView iconimg = (BaseImageView) tabview
					.findViewById(R.id.tip_image);
			
			iconimg.setStatusImage(m_fragmentInfo[i].strTabName, mainActivity);

			m_tabHost.addTab(m_tabHost.newTabSpec(m_fragmentInfo[i].strTabID)
					.setIndicator(tabview).setContent(m_fragmentInfo[i].iViewID));
		}

		m_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {			

			@Override
			public void onTabChanged(String tabId) {
				if(bshowmusicplay){
					// In the four-tab set no tab4 exists, so there the panel shows only on the
					// music tab.
					if("tab2".equals(tabId)||  "tab4".equals(tabId))
					{
						//只有特定的tab 才能听歌
						playmusicpanel.setVisibility(View.VISIBLE);
					}else {
						playmusicpanel.setVisibility(View.INVISIBLE);
					}
				}
				
				if ("tab2".equals(tabId)) {			
					View musictip =	mainActivity.findViewById(R.id.musictip);
					musictip.setVisibility(View.INVISIBLE);
					// Opening the music tab hides its tip and stores 100 under musictiptimes; the
					// app tab below does the same with apptiptimes.
					ConfMgr.setIntValue("appconfig", "musictiptimes",
							100, false);
				}

				// "tab3" is the app tab; in the delay set, which has no app tab, it is settings.
				if ("tab3".equals(tabId)) {			
					View musictip =	mainActivity.findViewById(R.id.apptip);
					musictip.setVisibility(View.INVISIBLE);
					ConfMgr.setIntValue("appconfig", "apptiptimes",
							100, false);
				}
			
				// Maps the tab id back to its table index; before the fragments are created below,
				// frags[i] is null, so nseltab keeps its value and the badge is left alone.
				for (int i = 0; i < m_fragmentInfo.length; i++) {
					if (tabId.contentEquals(m_fragmentInfo[i].strTabID)) {
						if (frags[i] != null) {
							nseltab = i;
							// The badge is hidden when the selected index is gettabcount() - 1.
							// That is index 3 when the delay tab set is active,
							// otherwise 4.
							if (i == gettabcount() - 1) {
								View newtips = mainActivity.findViewById(R.id.maintab_tips);
								newtips.setVisibility(View.INVISIBLE);
							}
						}
						break;
					}
				}
			}
		});
		// Runs before any fragment exists, so the listener cannot update nseltab for this call.
		setCurrentTab(0);

		FragmentTransaction fts = ((FragmentActivity) mainActivity)
				.getSupportFragmentManager().beginTransaction();
		// Each fragment goes into its tab's container under its tag in a single transaction;
		// commitAllowingStateLoss does not throw if the activity state was already saved.
		for (int i = 0; i < m_fragmentInfo.length; i++) {
			frags[i] = m_fragmentInfo[i].createFragment();
			fts.add(m_fragmentInfo[i].iViewID, frags[i],
					m_fragmentInfo[i].strTag);
		}
		// 去掉动画！

		fts.setTransition(0);
		fts.commitAllowingStateLoss();

		TextView ftext = (TextView) mainActivity.findViewById(R.id.feedback);
		// Shows the user face when logged in and the feedback text otherwise; both views then
		// share the click listener.
		setLoginStatus(ModMgr.getUserMgr().isLogin());
		ftext.setOnClickListener(listener);
		ImageView uface = (ImageView) mainActivity.findViewById(R.id.userface);
		uface.setOnClickListener(listener);

		EditText et = (EditText) mainActivity.findViewById(R.id.search_bar_et);
		if (!AppInfo.isForbIP())
			et.setHint("搜图片.视频.轻音.次元号");
		// Not focusable, so a tap opens the search fragment through touchListener instead of
		// raising the keyboard.
		et.setFocusable(false);
		et.setOnTouchListener(touchListener);
		
		// 事件注册
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USERMGR,
				this);

		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_NEWTAG,
				newob);

		ModMgr.getListMgr();


		View baoxiang = mainActivity.findViewById(R.id.baoxiang);
		baoxiang.setVisibility(View.VISIBLE);
		baoxiang.setOnClickListener(listener);
		
		// Shown first and then hidden again when ads are delayed; IUserMgrObserver_RemoveAd can
		// also hide it later.
		if(LocalADMgr.getInstance().isDelayShowAD())
		{
			baoxiang.setVisibility(View.GONE);	
		}
		
		// Same follow-up as IUserMgrObserver_LoginSuccess, for a session that is already logged in
		// at startup.
		if(ModMgr.getUserMgr().isLogin()){
			FavoriteMgr.getInstance().updateFavoriteComic();
			ModMgr.getUserMgr().checkAdmin();
		}
		
		
		//music
		playmusicpanel=mainActivity.findViewById(R.id.musicplaypanel);
		playmusicpanel.setOnClickListener(listener);
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MUSIC, this);
		
		// Covers music that was already playing before this screen was created; later changes
		// arrive through the music observer.
		if(MusicControl.getInstance().isPlaying()){
			setPlayStatus(true);
		}
	}

	@Override
	public void onDestroy() {
		// Detaches the same three observers attached in onCreate, so no callbacks reach the views
		// after destruction.
		super.onDestroy();

		MessageManager.getInstance().detachMessage(
				MessageID.OBSERVER_USERMGR, this);

		MessageManager.getInstance().detachMessage(
				MessageID.OBSERVER_NEWTAG, newob);	
		
		MessageManager.getInstance().detachMessage(
				MessageID.OBSERVER_MUSIC, this);
	}

	/**
	 * Positive counts, or isthis true for comic-over, show the shared maintab_tips badge; zero or
	 * negative counts leave every view unchanged. Only the new-fans count writes a number; the
	 * badge is hidden again when the tab at gettabcount() minus 1 is selected.
	 */
	NewTagObserver newob = new NewTagObserver() {
		public void INewTagObserver_UpdateNewFans(int newfansnum) {

			if (newfansnum > 0) {
				TextView newfans = (TextView) mainActivity.findViewById(R.id.newfans);
				newfans.setText(newfansnum + "");
				newfans.setVisibility(View.VISIBLE);
			}
		}

		public void INewTagObserver_UpdateCommentLikeAdd(int newop) {
			View newa = mainActivity.findViewById(R.id.maintab_tips);
			if (newop > 0){
				newa.setVisibility(View.VISIBLE);	
			}
				
		}

		public void INewTagObserver_UpdateMessage(int newmsg) {		
			View newa = mainActivity.findViewById(R.id.maintab_tips);
			if (newmsg > 0){
				newa.setVisibility(View.VISIBLE);	
			}
		}

		@Override
		public void INewTagObserver_UpdateComicOver(boolean isthis) {
			View newa = mainActivity.findViewById(R.id.maintab_tips);
			if (isthis)
			{
				newa.setVisibility(View.VISIBLE);	
			}
		}

		@Override
		public void INewTagObserver_ScoreChange(int newmsg) {		
			View newa = mainActivity.findViewById(R.id.maintab_tips);
			if (newmsg > 0){
				newa.setVisibility(View.VISIBLE);	
			}
		}

	};

	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View touchedView, MotionEvent event) {
			if (touchedView == null)
				return false;
			int id = touchedView.getId();
			if (id == R.id.search_bar_et) {
				// Every touch on the search bar is consumed, but only ACTION_UP opens search, so
				// one tap gives one fragment.
				if (event.getAction() != MotionEvent.ACTION_UP)
					return true;
				int searchtype = 0;
				// nseltab 0 to 3 map to the same search type; 4, the settings tab in the five-tab
				// set, keeps the default 0.
				switch (nseltab) {
				case 0:
					searchtype = 0;
					break;
				case 1:
					searchtype = 1;
					break;
				case 2:
					searchtype = 2;
					break;
				case 3:
					searchtype = 3;
					break;
				}

				SearchOtherFragment frg = SearchOtherFragment.newInstance(null,
						searchtype);
				FragmentControl.getInstance().showMainFrag(frg,
						"SearchOtherFragment");
				return true;
			}
			return false;
		}
	};

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.feedback) {
				ModMgr.getUserMgr().Login(mainActivity);

			} else if (view.getId() == R.id.userface) {
				// For admin type 2 a tap on the face flips ISFORTIP between "0" and "1", clears
				// tag_added and shows the new value instead of opening the user page.
				if (ModMgr.getUserMgr().getAdminType() == 2) {
					if (AppInfo.ISFORTIP == "0") {
						AppInfo.ISFORTIP = "1";
					} else {
						AppInfo.ISFORTIP = "0";
					}
					UrlManagerUtils.tag_added = null;
					BaseToast.show(AppInfo.ISFORTIP);
					return;
				}
				// Opening the user page hides the new-fans count that
				// INewTagObserver_UpdateNewFans displayed.
				TextView feedback=	(TextView) mainActivity.findViewById(R.id.newfans);
				feedback.setVisibility(View.INVISIBLE);
				SocialMgr.getInstance().showUserActivity(
						ModMgr.getUserMgr().getUserItem());
			}
			else if(view.getId() == R.id.baoxiang){
				FragmentControl.getInstance().showMainFrag(
						new VipRankTipFragment(), "VipRankTipFragment");
			}
			else if(view.getId() == R.id.musicplaypanel){
				//playmusic
				Intent it=new Intent(mainActivity, MusicPlayActivity.class);
				mainActivity.startActivity(it);
			}
		}
	};

	void getUserPic() {
		SmallPicCacheMgr.ISmallPicCacheListener listerner = new SmallPicCacheMgr.ISmallPicCacheListener() {
			@Override
			public void onGetPicFinish(boolean issucc, String filename,
					String path, Object taginfo, Bitmap map) {
				// Failed loads and a missing activity are ignored; the image is decoded from path,
				// not from the map argument.
				if (!issucc)
					return;
				if (mainActivity == null)
					return;
				Bitmap userpic = BitmapFactory.decodeFile(path);
				ImageView uface = (ImageView) mainActivity
						.findViewById(R.id.userface);
				uface.setImageBitmap(userpic);
				uface.setVisibility(View.VISIBLE);
				TextView feedback = (TextView) mainActivity
						.findViewById(R.id.feedback);
				feedback.setVisibility(View.INVISIBLE);
			}

		};
		SmallPicCacheMgr.asynGetPic(ModMgr.getUserMgr().getUserPicUrl(),
				listerner, null, true, null);
	}

	/**
	 * When logged in, the face appears and the feedback text hides only after the picture loads;
	 * when logged out, the switch happens at once.
	 */
	void setLoginStatus(boolean islogin) {
		if (islogin) {
			getUserPic();
		} else {
			ImageView uface = (ImageView) mainActivity
					.findViewById(R.id.userface);
			uface.setVisibility(View.INVISIBLE);
			TextView feedback = (TextView) mainActivity
					.findViewById(R.id.feedback);
			feedback.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void IUserMgrObserver_LoginSuccess() {
		BaseToast.show("登录成功");

		setLoginStatus(true);		
		FavoriteMgr.getInstance().updateFavoriteComic();		
		ModMgr.getUserMgr().checkAdmin();
	}
	
	@Override
	public void IUserMgrObserver_AutoLoginSuccess() {
		

	}
	
	
	@Override
	public void IUserMgrObserver_OpenVip(int viptype) {
		
		

	}
	
	@Override
	public void IUserMgrObserver_LoginFailed() {	
		BaseToast.show("登录失败");
		setLoginStatus(false);
	}

	/**
	 * Restores the feedback text, then tells FavoriteMgr that the user logged out.
	 */
	@Override
	public void IUserMgrObserver_LoginOut() {
		
		setLoginStatus(false);
		
		FavoriteMgr.getInstance().userLogout();
	}

	@Override
	public void IUserMgrObserver_RefreshInfo() {
		// Reloads the face picture after user info changes; visibility changes only if the load
		// succeeds.
		getUserPic();
	}

	@Override
	public void IUserMgrObserver_RemoveAd(boolean rem) {
		// Only true hides the baoxiang view; false leaves it as it is.
		if(rem){
			View baoxiang=		mainActivity.findViewById(R.id.baoxiang);
			baoxiang.setVisibility(View.GONE);
		}
	}
	public void setCurrentTab(int nindex) {
		// Fires the tab listener when the index differs from the current tab, which updates the
		// panel, tips and nseltab.
		m_tabHost.setCurrentTab(nindex);
	}

	/**
	 * Pos must be a valid index into the current m_fragmentInfo: 5 entries, or 4 in the delay set.
	 */
	public void changeTitle(int Pos) {
		TextView title = (TextView)mainActivity.findViewById(R.id.headtitle);
		title.setText(m_fragmentInfo[Pos].strTitle);
	}

	public Fragment getCurFrag() {
		return null;
	}

	@Override
	public void IMusicObserver_ChangeMusic() {
		
	}

	@Override
	public void IMusicObserver_PlayStart() {
		setPlayStatus(true);
	}

	@Override
	public void IMusicObserver_PlayRealStart() {
		
	}

	@Override
	public void IMusicObserver_PlayPause(boolean bplaying) {
		
		// The flag passed in decides between showing the panel and spinning the cover, or pausing
		// the spin.
		setPlayStatus(bplaying);
	}

	@Override
	public void IMusicObserver_PlayProgress(int nposition) {
		
	}

	@Override
	public void IMusicObserver_PlayComplete() {
		
	}

	@Override
	public void IMusicObserver_SeekComplete() {
		
	}
	

	private ObjectAnimator animator;
	/**
	 * On start the panel shows only when MusicControl has a current track. The animator is built
	 * once, on the first start, for the cover view of that moment, and later starts only resume
	 * it. One turn lasts 4000 ms with linear timing, so the cover turns 90 degrees each second and
	 * repeats endlessly. On stop the spin is only paused and the panel stays visible.
	 */
	void setPlayStatus(boolean bstart){
		
		
		
		if(bstart){
			MusicItem current=MusicControl.getInstance().getPlayMusic();
			if(current==null){
				return;
			}
			playmusicpanel.setVisibility(View.VISIBLE);
			ImageView cover = (ImageView) playmusicpanel.findViewById(R.id.cover);
			
			bshowmusicplay=true;
			
			m_imgWorker.loadImage("",current.thumb, cover);
			
			
			if(animator==null){
				animator=ObjectAnimator.ofFloat(cover, "rotation", 0, 360);
				animator.setDuration(4000);
				animator.setInterpolator(new LinearInterpolator());
				animator.setRepeatCount(ObjectAnimator.INFINITE);
				animator.setRepeatMode(ObjectAnimator.RESTART);
				animator.start();
		     }
			// Also runs right after the animator is created; resume changes nothing on an animator
			// that is not paused.
			if(animator!=null){
				animator.resume();
			}
		}else{
			if(animator!=null){
				animator.pause();
			}
		}
	}
}
