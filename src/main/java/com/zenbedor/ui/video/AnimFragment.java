/*
 * A fragment that shows a waterfall list for a key, creating it lazily the first time loadData
 * runs. onCreateView inflates the root view, setKey stores the key that loadData passes to
 * AnimLibWaterfall, and onDestroy destroys the waterfall; Resume and Pause report page start and
 * end to analytics under Tag.
 */
package com.zenbedor.ui.video;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.waterfall.AnimLibWaterfall;
import com.zenbedor.yourking.R;
import com.umeng.analytics.MobclickAgent;

public class AnimFragment extends BaseFragment {
    public static final String Tag = "AnimFragment";
    private String strKey = "";
    View rootview;
    private AnimLibWaterfall mWaterfall;
    boolean bload = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.userpic_fragment, container, false);
        return rootview;
    }

    public void setKey(String key) {
        strKey = key;
    }

    @Override
    public void loadData() {
        // bload makes creation happen only once; setKey must come before the first loadData, and
        // onCreateView must have run, because the waterfall is built into rootview.
        if (!bload) {
            bload = true;
            mWaterfall = new AnimLibWaterfall(strKey);
            mWaterfall.createView(rootview, strKey, getActivity());
        }
    }

    @Override
    public void Resume() {
        super.Resume();
        MobclickAgent.onPageStart(Tag);
    }

    @Override
    public void Pause() {
        super.Pause();
        MobclickAgent.onPageEnd(Tag);
    }

    public int curUploadPicNum = 0;

    /**
     * On click, it starts the login flow with the fragment's activity.
     */
    DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ModMgr.getUserMgr().Login(getActivity());
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWaterfall != null) {
            mWaterfall.destroy();
            mWaterfall = null;
        }
    }
}
