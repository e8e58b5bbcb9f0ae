/*
 * Builds the tabbed video screen on top of IndicatorFragment and adds a floating upload button and
 * a reward-ad panel, whose clicks all go through one shared listener. The upload button opens a
 * dialog whose four choices lead to picture, video, music or tap creation screens. supplyTabs
 * decides which tab pages exist. onPageSelected stores the current tab in config and asks the
 * selected page to load its data. The most recently created view registers itself in a static
 * field so other code can reach it through getInstance.
 */
package com.zenbedor.ui.video;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.comic.IndicatorFragment;
import com.zenbedor.ui.cp.UploadPicFragment;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.music.UploadMusicFragment;
import com.zenbedor.ui.taptap.ui.MakeTapActivity;
import com.zenbedor.ui.taptap.ui.TapLibFragment;
import com.zenbedor.ui.tv.TVlibFragment;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.video.list.AnimListFragment;
import com.zenbedor.ui.video.upload.UploadAnimFragment;
import com.zenbedor.yourking.R;

import java.util.List;

public class AnimIndicatorFragment extends IndicatorFragment {


    public static final String Tag = "AnimIndicatorFragment";
    public int curUploadPicNum = 0;
    public int curUploadAnimNum = 0;
    private boolean binitdata = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {


        View view = super.onCreateView(inflater, container, savedInstanceState);
        View uploadbtn = m_rootView.findViewById(R.id.floatbtn);

        View rewardpanel = m_rootView.findViewById(R.id.rewardpanel);

        // The reward panel starts hidden. Its close button hides it again, and tapping the panel
        // itself opens a reward video for "cp".
        rewardpanel.setVisibility(View.INVISIBLE);
        rewardpanel.setOnClickListener(onclick);
        m_rootView.findViewById(R.id.closerewardad).setOnClickListener(onclick);		


        uploadbtn.setVisibility(View.VISIBLE);
        uploadbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Storage permission is checked first, then login. A missing step is requested and
                // the tap ends there, so the user must tap again after granting permission or
                // logging in.
                if (AppInfo.hasStoragePermissions(getActivity()) == false) {
                    AppInfo.requestStoragePermissions(getActivity());
                    return;
                }
                if (ModMgr.getUserMgr().isLogin() == false) {
                    ModMgr.getUserMgr().Login(getActivity());
                    return;
                }
                uptipdialog = new Dialog(getActivity(), R.style.edit_AlertDialog_style);  
                uptipdialog.setContentView(R.layout.uploadtip);
                uptipdialog.show();
                uptipdialog.findViewById(R.id.uploadpic).setOnClickListener(onclick);
                uptipdialog.findViewById(R.id.uploadanim).setOnClickListener(onclick);
                uptipdialog.findViewById(R.id.uploadmusic).setOnClickListener(onclick);
                uptipdialog.findViewById(R.id.uploadtap).setOnClickListener(onclick);

                // Zeroing x and y removes any offset from the dialog's default position before the
                // changed attributes are applied.
                WindowManager.LayoutParams p = uptipdialog.getWindow().getAttributes();  //获取对话框当前的参数值  
                p.x = 0;
                p.y = 0;
                uptipdialog.onWindowAttributesChanged(p);
            }
        });
        // The static instance is set only here, so getInstance returns null until a view has been
        // created and afterwards points to the most recent one.
        instance = this;
        return view;	
    }

    Dialog uptipdialog;
    /**
     * One listener serves the four dialog choices and the two reward-panel views, telling them
     * apart by view id. Each dialog choice dismisses the dialog before acting.
     */
    View.OnClickListener onclick = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.uploadpic) {
                if (uptipdialog != null)
                    uptipdialog.dismiss();
                Intent intent = new Intent(getActivity(), UploadPicFragment.class); 
                startActivity(intent);
            }
            else if (v.getId() == R.id.uploadanim) {
                if (uptipdialog != null)
                    uptipdialog.dismiss();
                
                // server_upload_max defaults to 4, and a value of 0 or less switches the check
                // off. With a limit of 4 and curUploadAnimNum already 4, only the toast shows and
                // no upload screen opens. The dialog has been dismissed in either case.
                int uploadnum = ConfMgr.getIntValue("appconfig", "server_upload_max", 4);
                if (uploadnum > 0 && curUploadAnimNum >= uploadnum) {
                    BaseToast.show("不要刷屏哦，过会儿再发布吧");
                    return;
                }
                FragmentControl.getInstance().showMainFrag(new UploadAnimFragment(), "UploadAnimFragment");
            }
            else if (v.getId() == R.id.rewardpanel) {
                SocialMgr.getInstance().showRewardVideo("cp", getActivity());
            }
            else if (v.getId() == R.id.closerewardad) {
                m_rootView.findViewById(R.id.rewardpanel).setVisibility(View.INVISIBLE);
            }
            else if (v.getId() == R.id.uploadmusic) {
                if (uptipdialog != null)
                    uptipdialog.dismiss();
                FragmentControl.getInstance().showMainFrag(new UploadMusicFragment(), "UploadMusicFragment");
            }
            else if (v.getId() == R.id.uploadtap) {
                if (uptipdialog != null)
                    uptipdialog.dismiss();
                Intent intent = new Intent(getActivity(), MakeTapActivity.class);
                startActivity(intent);
            }
        }
    };
	
    static private AnimIndicatorFragment instance;
    public static AnimIndicatorFragment getInstance() {
        return instance;
    }

    @Override
    protected int supplyTabs(List<TabInfo> tabs) {


       // All six tabs appear only when ads are not delayed and the IP is not forbidden; otherwise
       // only the three AnimFragment tabs are added. Those three differ only by their key:
       // classic, wallpaper or recent.
       if (LocalADMgr.getInstance().isDelayShowAD() == false && (AppInfo.isForbIP() == false)) {
            tabs.add(new TabInfo(0, "热门", "classic", AnimFragment.class));
            tabs.add(new TabInfo(1, "动态壁纸", "wallpaper", AnimFragment.class));
            tabs.add(new TabInfo(2, "最新", "recent", AnimFragment.class));
            tabs.add(new TabInfo(3, "产粮", "", TapLibFragment.class));
            tabs.add(new TabInfo(4, "视频番", "", AnimListFragment.class));
            tabs.add(new TabInfo(5, "放映厅", "", TVlibFragment.class));
        }
        else {
            tabs.add(new TabInfo(0, "热门", "classic", AnimFragment.class));
            tabs.add(new TabInfo(1, "动态壁纸", "wallpaper", AnimFragment.class));
            tabs.add(new TabInfo(2, "最新", "recent", AnimFragment.class));
        }


        return 0;
    }

    @Override
    public void onPageSelected(int pos) {
        super.onPageSelected(pos);

        // The value saved under "pic_tab" is mCurrentTab as left by the base class, not pos.
        ConfMgr.setIntValue("appconfig", "pic_tab", mCurrentTab, false);

        // Loading is skipped when the tab's page fragment is still null. The cast requires every
        // tab page to be a BaseFragment.
        BaseFragment frag = (BaseFragment)mTabs.get(pos).fragment;
        if (frag != null) {
            frag.loadData();
        }
    }

    /**
     * Dialog button listener that sends the user to the login flow.
     */
    DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ModMgr.getUserMgr().Login(getActivity());
        }
    };

}
