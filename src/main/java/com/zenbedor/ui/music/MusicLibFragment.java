/*
 * A music-library tab page that inflates the userpic_fragment layout and, on the first loadData,
 * builds a MusicLibWaterfall from the key set by setKey. Resume and Pause report page start and
 * end to analytics, and onDestroy releases the waterfall.
 */
package com.zenbedor.ui.music;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.waterfall.MusicLibWaterfall;
import com.zenbedor.yourking.R;
import com.umeng.analytics.MobclickAgent;

public class MusicLibFragment extends BaseFragment {
    public static final String Tag = "MusicLibFragment";
    View rootview;
    boolean bload = false;
    private MusicLibWaterfall mWaterfall = null;
    private String strKey = "";

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        rootview = inflater.inflate(R.layout.userpic_fragment, container, false);
        return rootview;
    }

    public void setKey(String key) {
        this.strKey = key;
    }


    @Override
    public void loadData() {
        // The flag is set before the waterfall is built, so each instance builds at most one.
        // Unlike MusicFragment, no visibility state is passed on.
        if (bload == false) {
            bload = true;
            mWaterfall = new MusicLibWaterfall(strKey);
            mWaterfall.createView(rootview, strKey, getActivity());
        }
    }


    public void Resume() {
        super.Resume();
        MobclickAgent.onPageStart(Tag);
    }

    public void Pause() {
        super.Pause();
        MobclickAgent.onPageEnd(Tag);
    }

    public void onDestroy() {
        super.onDestroy();
        // After release the field is null, and bload stays true, so a later loadData does not
        // rebuild the waterfall.
        if (mWaterfall != null) {
            mWaterfall.destroy();
            mWaterfall = null;
        }
    }
    public int curUploadPicNum = 0;


    //用户未登录弹窗
    DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // Starts the login flow from this fragment's activity.
            ModMgr.getUserMgr().Login(getActivity());
        }
    };


}
