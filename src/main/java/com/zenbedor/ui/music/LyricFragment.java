/*
 * Shows the lyrics for the track that MusicControl is currently playing, or an upload button when
 * no matching lyric is available. loaddata clears the old lyric and sends a MUSIC_LYRIC request
 * keyed by the track id. onGaoNetResponseComplete stores the parsed result, and setLyricStatus
 * decides which of the two views is visible. A single click listener handles three actions:
 * opening the uploader's profile, uploading lyrics (which requires login and passes a duration
 * rule), and reporting a lyric error.
 */
package com.zenbedor.ui.music;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbedor.base.bean.LyricItem;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.yourking.R;

public class LyricFragment extends Fragment implements GaoINet.Delegate {
    View rootview;
    RequestDispatcher m_dispatcher;
    LyricItem lyricItem;
    MusicItem musicItem;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.lyric_fragment, container, false);
        TextView tv = (TextView) rootview.findViewById(R.id.uplyric);
        tv.setOnClickListener(onclick);
        // lyricItem is still null at this point, so this call shows the upload button until a
        // response arrives.
        setLyricStatus();
        loaddata(MusicControl.getInstance().getPlayMusic());
        return rootview;
    }
    public void loaddata(MusicItem musicItem) {
        // Calls made before onCreateView, or with a null track, are ignored and send no request;
        // the previous state stays in place.
        if (rootview == null)
            return;
        if (musicItem == null)
            return;
        this.musicItem = musicItem;
        // Clearing the lyric and restoring the button text and enabled state undoes a tags-only
        // state left by the previous track, so stale content doesn't show while the new request is
        // pending.
        lyricItem = null;
        TextView tv = (TextView) rootview.findViewById(R.id.uplyric);
        tv.setText("上传歌词");
        tv.setEnabled(true);
        setLyricStatus();
        // Each load replaces the dispatcher reference with a new request for the track id written
        // as a string.
        m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.MUSIC_LYRIC, musicItem.id + "", this);
        m_dispatcher.refresh(false);
    }


    @Override
    public void onGaoNetResponseComplete(String response) {
        // Empty or unparseable responses leave the upload-button state that loaddata set.
        if (TextUtils.isEmpty(response))
            return;
        LyricItem item = RequestUtils.parseLyricItem(response);
        if (item == null)
            return;
        // A positive id marks a real lyric. setLyricStatus shows it only if its sid matches the
        // current track. Otherwise, non-empty tags are shown as text on the disabled upload
        // button. If the id is 0 or less and the tags are empty, nothing changes.
        if (item.id > 0) {
            lyricItem = item;
            setLyricStatus();
        } else if (!TextUtils.isEmpty(item.tags)) {
            lyricItem = item;
            TextView tv = (TextView) rootview.findViewById(R.id.uplyric);
            tv.setText(lyricItem.tags);
            tv.setEnabled(false);
        }
    }

    public void setEmptyLyric(){
        if (rootview == null)
            return;
        ScrollView panel = (ScrollView) rootview.findViewById(R.id.lyricpanel);
        TextView tv = (TextView) rootview.findViewById(R.id.uplyric);
        panel.setVisibility(View.INVISIBLE);
        tv.setVisibility(View.INVISIBLE);
    }


    public void setLyricStatus() {
        if (rootview == null)
            return;
        TextView tv = (TextView) rootview.findViewById(R.id.uplyric);
        ScrollView panel = (ScrollView) rootview.findViewById(R.id.lyricpanel);
        // Any mismatch hides the panel. For example, a late response with sid 42 arriving while
        // track 43 is loaded keeps the upload button showing.
        if (lyricItem == null || musicItem == null || lyricItem.sid != musicItem.id) {
            panel.setVisibility(View.INVISIBLE);
            tv.setVisibility(View.VISIBLE);
        } else {
            // The scroll position is reset so each newly shown lyric starts at its top.
            panel.scrollTo(0,0);
            ((TextView) rootview.findViewById(R.id.lyrictext)).setText(lyricItem.strcontent);
            TextView tvuser = (TextView) rootview.findViewById(R.id.upuser);
            tvuser.setText("上传者："+lyricItem.uname);
            tvuser.setOnClickListener(onclick);
            tvuser = (TextView) rootview.findViewById(R.id.lyricreport);
            tvuser.setOnClickListener(onclick);
            panel.setVisibility(View.VISIBLE);
            tv.setVisibility(View.INVISIBLE);
        }
    }
    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.upuser) {
                UserItem user = new UserItem();
                // Only the uploader's id is copied into the UserItem passed to the profile screen.
                user.id = lyricItem.uid;
                SocialMgr.getInstance().showUserActivity(user);
            }
            else if (v.getId() == R.id.uplyric) {
                // A user who is not logged in is sent to login, and the upload screen is not
                // opened on this tap.
                if (!ModMgr.getUserMgr().isLogin()) {
                    ModMgr.getUserMgr().Login(getActivity());
                    return;
                }
                if (musicItem == null)
                    return;
                // only the uploader may add lyrics to tracks longer than 15 minutes
                if ((ModMgr.getUserMgr().getUserID() == musicItem.uid)||(musicItem.duration <= 900)) {
                    Intent intent = new Intent(v.getContext(), UpLyricActivity.class);
                    Bundle bundle = new Bundle();
                    // The track is serialized into a Bundle under "music", and that Bundle is
                    // itself stored as the extra "music". The receiving activity must unwrap both
                    // levels.
                    bundle.putSerializable("music", musicItem);
                    intent.putExtra("music", bundle);
                    startActivity(intent);
                }
                else
                {
                    BaseToast.show("15分钟以上的音乐只有上传者本人能上传歌词");
                }
            }
            else if (v.getId() == R.id.lyricreport) {
                if(lyricItem==null)
                    return;
                if (!ModMgr.getUserMgr().isLogin()) {
                    BaseToast.show("需要登录才能报错歌词");
                    ModMgr.getUserMgr().Login(getActivity());
                    return;
                }
                // The report carries the current track and the stored lyric's id.
                ReportMgr.getInst().reportlyricerror(musicItem,lyricItem.id,getActivity());
            }
        }
    };

    DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {

        }
    };
}
