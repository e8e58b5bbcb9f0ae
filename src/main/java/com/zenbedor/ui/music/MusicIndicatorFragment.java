/*
 * The top-level music section, built on IndicatorFragment. It supplies the tab list (every tab is
 * a MusicFragment) and, on each page change, saves the current tab and calls that tab's loadData,
 * so pages load when first selected. A floating button checks storage permission, then login, and
 * then opens an upload-choice dialog. One shared click listener serves the dialog buttons and the
 * reward-ad panel. Each onCreateView records the fragment in a static field for getInstance.
 */
package com.zenbedor.ui.music;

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
import com.zenbedor.ui.taptap.ui.MakeTapActivity;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.video.upload.UploadAnimFragment;
import com.zenbedor.yourking.R;

import java.util.List;

public class MusicIndicatorFragment extends IndicatorFragment {
    public static final String Tag="MusicIndicatorFragment";
    /**
     * null until the first onCreateView. After that it holds the most recently created instance.
     */
    private static MusicIndicatorFragment instance=null;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The superclass call builds m_rootView, which every lookup below depends on, so it has to
        // come first.
        View retview=super.onCreateView(inflater,container,savedInstanceState);
        View floatbtn=m_rootView.findViewById(R.id.floatbtn);
        View adpanel=m_rootView.findViewById(R.id.rewardpanel);
        // The reward panel starts hidden and only reacts to clicks once something else makes it
        // visible.
        adpanel.setVisibility(View.INVISIBLE);
        adpanel.setOnClickListener(onclick);
        m_rootView.findViewById(R.id.closerewardad).setOnClickListener(onclick);

        floatbtn.setVisibility(View.VISIBLE);
        floatbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission is checked before login. Each failed check starts its request and
                // returns, so the user has to tap again afterwards.
                if (!AppInfo.hasStoragePermissions(getActivity())) {
                    AppInfo.requestStoragePermissions(getActivity());
                    return;
                }
                if (!ModMgr.getUserMgr().isLogin()) {
                    ModMgr.getUserMgr().Login(getActivity());
                    return;
                }

                // Each tap builds a new dialog and stores it in uptipdialog, so the listener
                // branches can dismiss it.
                uptipdialog = new Dialog(getActivity(), R.style.edit_AlertDialog_style);
                uptipdialog.setContentView(R.layout.uploadtip);
                uptipdialog.show();
                uptipdialog.findViewById(R.id.uploadpic).setOnClickListener(onclick);
                uptipdialog.findViewById(R.id.uploadanim).setOnClickListener(onclick);
                uptipdialog.findViewById(R.id.uploadmusic).setOnClickListener(onclick);
                uptipdialog.findViewById(R.id.uploadtap).setOnClickListener(onclick);
                // Zero offsets are written into the window's layout params and then pushed back to
                // the window.
                WindowManager.LayoutParams layoutParams = uptipdialog.getWindow().getAttributes();
                layoutParams.x = 0;
                layoutParams.y = 0;
                uptipdialog.onWindowAttributesChanged(layoutParams);
            }
        });

        instance = this;

        return retview;
    }

    public static MusicIndicatorFragment getInstance() {
        return instance;
    }

    public int curUploadPicNum = 0;
    public int curUploadAnimNum = 0;

    @Override
    protected int supplyTabs(List<TabInfo> tabs) {
        // A reduced set of 5 tabs is used when either check is true; otherwise there are 8. Ids
        // run consecutively from 1 in both sets, and "推荐", "流行" and "英文" keep ids 1 to 3 in both.
        if (AppInfo.isForbIP()||LocalADMgr.getInstance().isDelayShowAD()) {
            int id = 1;
            tabs.add(new TabInfo(id, "推荐", "hot", MusicFragment.class));
            tabs.add(new TabInfo(id + 1, "流行", "tag_liuxing", MusicFragment.class));
            tabs.add(new TabInfo(id + 2, "英文", "tag_yingwen", MusicFragment.class));
            tabs.add(new TabInfo(id + 3, "纯音", "tag_chunyinyue", MusicFragment.class));
            tabs.add(new TabInfo(id + 4, "日系", "tag_rixi", MusicFragment.class));
        } else {
            int id = 1;
            tabs.add(new TabInfo(id, "推荐", "hot", MusicFragment.class));
            tabs.add(new TabInfo(id + 1, "流行", "tag_liuxing", MusicFragment.class));
            tabs.add(new TabInfo(id + 2, "英文", "tag_yingwen", MusicFragment.class));
            tabs.add(new TabInfo(id + 3, "广播剧", "tag_guangbo", MusicFragment.class));
            tabs.add(new TabInfo(id + 4, "古风", "tag_gufeng", MusicFragment.class));
            tabs.add(new TabInfo(id + 5, "纯音", "tag_chunyinyue", MusicFragment.class));
            tabs.add(new TabInfo(id + 6, "日系", "tag_rixi", MusicFragment.class));
            tabs.add(new TabInfo(id + 7, "最新", "recent", MusicFragment.class));
        }
        return 0;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // mCurrentTab is read after the superclass has handled the change and is stored under
        // appconfig/pic_tab without a forced flush.
        ConfMgr.setIntValue("appconfig", "pic_tab", mCurrentTab, false);
        // The tab fragment may not exist yet, so the null check is needed. Repeat calls on a
        // MusicFragment do nothing after its first load.
        BaseFragment frag = (BaseFragment) mTabs.get(position).fragment;
        if (frag != null)
            frag.loadData();
    }

    private boolean binitdata = false;
    Dialog uptipdialog;
    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.uploadpic) {
                if (uptipdialog != null)
                    uptipdialog.dismiss();
                Intent intent = new Intent(getActivity(), UploadPicFragment.class);
                startActivity(intent);

            } else if (v.getId() == R.id.uploadanim) {
                if (uptipdialog != null)
                    uptipdialog.dismiss();
                // A limit of 0 or less turns the check off. With the default of 4 and
                // curUploadAnimNum at 4, the toast shows and the upload screen does not open. The
                // dialog is already dismissed before this check.
                int maxnum = ConfMgr.getIntValue("appconfig", "server_upload_max", 4);
                if (maxnum > 0 && curUploadAnimNum >= maxnum) {
                    BaseToast.show("不要刷屏哦，过会儿再发布吧");
                    return;
                }
                FragmentControl.getInstance().showMainFrag(new UploadAnimFragment(), "UploadAnimFragment");
            } //广告页点击事件
            else if (v.getId() == R.id.rewardpanel) {
                // The tap on the panel itself plays a reward video for the "cp" placement.
                SocialMgr.getInstance().showRewardVideo("cp", getActivity());
            } //广告页关闭按钮点击事件
            else if (v.getId() == R.id.closerewardad) {
                // Closing only hides the panel; the video is not started.
                m_rootView.findViewById(R.id.rewardpanel).setVisibility(View.INVISIBLE);
            } else if (v.getId() == R.id.uploadmusic) {
                if (uptipdialog != null)
                    uptipdialog.dismiss();
                FragmentControl.getInstance().showMainFrag(new UploadMusicFragment(), "UploadMusicFragment");
            } else if (v.getId() == R.id.uploadtap) {
                if (uptipdialog != null)
                    uptipdialog.dismiss();
                Intent intent = new Intent(getActivity(), MakeTapActivity.class);
                startActivity(intent);
            }
        }
    };


    //用户未登录弹窗
    DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            ModMgr.getUserMgr().Login(getActivity());
        }
    };


}
