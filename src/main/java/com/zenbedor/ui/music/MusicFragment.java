/*
 * One music-list tab page. Its view is inflated empty, and a MusicListWaterfall is built from the
 * key set by setKey only on the first loadData call. Visibility hints that arrive before the
 * waterfall exists are remembered and applied when it is created, and later hints are forwarded
 * directly. onDestroy releases the waterfall, and Resume and Pause report page start and end to
 * analytics.
 */
package com.zenbedor.ui.music;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.cp.UploadPicFragment;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.video.upload.UploadAnimFragment;
import com.zenbedor.ui.waterfall.MusicListWaterfall;
import com.zenbedor.yourking.R;
import com.umeng.analytics.MobclickAgent;

public class MusicFragment extends BaseFragment {
    public static final String Tag = "MusicFragment";
    View rootview;
    /**
     * Guards loadData so that each fragment instance builds its waterfall at most once. The flag
     * stays true after onDestroy, so the waterfall is not rebuilt.
     */
    boolean bload = false;
    private MusicListWaterfall mWaterfall = null;
    /**
     * setKey has to be called before the first loadData, because the key is read only when the
     * waterfall is built.
     */
    private String strKey = "";
    /**
     * Holds the latest visibility hint so it can be applied at creation when setUserVisibleHint
     * ran first.
     */
    boolean binitvisible;
    Dialog uptipdialog;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.music_fragment, container, false);
        return rootview;
    }

    public void setKey(String key) {
        this.strKey = key;
    }


    @Override
    public void loadData() {
        if (!bload) {
            bload = true;
            // The same key goes to both the constructor and createView.
            mWaterfall = new MusicListWaterfall(strKey);
            mWaterfall.createView(rootview, strKey, getActivity());
            mWaterfall.setVisible(binitvisible);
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
        if (mWaterfall != null) {
            mWaterfall.destroy();
            mWaterfall = null;
        }
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        binitvisible = isVisibleToUser;

        if (mWaterfall != null) {
            mWaterfall.setVisible(isVisibleToUser);
        }
    }

    public int curUploadPicNum = 0;
    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.uploadpic) {
                // Each branch closes the upload-choice dialog, if one is set, before moving to
                // another screen.
                if (uptipdialog != null)
                    uptipdialog.dismiss();
                Intent intent = new Intent(getActivity(), UploadPicFragment.class);
                startActivity(intent);

            } else if (v.getId() == R.id.uploadanim) {
                if (uptipdialog != null)
                    uptipdialog.dismiss();
                // A new fragment instance is shown on every click under a fixed tag.
                FragmentControl.getInstance().showMainFrag(new UploadAnimFragment(), "UploadAnimFragment");
            } else if (v.getId() == R.id.uploadmusic) {
                if (uptipdialog != null)
                    uptipdialog.dismiss();
                FragmentControl.getInstance().showMainFrag(new UploadMusicFragment(), "UploadMusicFragment");
            }
        }
    };

    //用户未登录弹窗
    DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // Starts the login flow from this fragment's activity whatever button was pressed.
            ModMgr.getUserMgr().Login(getActivity());
        }
    };


}
