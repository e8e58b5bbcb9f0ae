/*
 * Lists the audio files found by a media-library scan, plays a preview of whichever row is tapped,
 * and passes that row back when the right-hand "选择" button is pressed. A row tap stores the chosen
 * item in musicItem, and the button listener reads it later. If the fragment set through
 * setReturnFrag is an UploadMusicFragment, it receives the item; either way this screen then
 * closes. One MediaPlayer is reused for every preview and is stopped when the page pauses.
 */
package com.zenbedor.ui.music;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.video.upload.ScanMgr;
import com.zenbedor.yourking.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class LocalMusicFragment extends BaseSwipeFragment {
    public static final String Tag = "LocalMusicFragment";
    ListView m_xListView;
    Fragment frag;
    StaggeredLocalMusicAdapter m_catAdapter;
    /**
     * A single player lives as long as the fragment and is reset before each preview rather than
     * being recreated.
     */
    MediaPlayer player = new MediaPlayer();

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.localmusic_fragment, container, false);
        TextView tv = (TextView) rootview.findViewById(R.id.tv_Title);
        tv.setText("本地音频");
        rootview.findViewById(R.id.returnbtn).setOnClickListener(clickListener);
        tv = (TextView) rootview.findViewById(R.id.tv_Right);
        tv.setText("选择");
        tv.setVisibility(View.VISIBLE);
        tv.setOnClickListener(clickListener);
        m_xListView = (ListView) rootview.findViewById(R.id.waterfall_list);
        m_xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 // The item is stored and marked in the adapter before playback starts, so it
                 // stays selected even if the preview below fails.
                 musicItem =(MusicItem)m_catAdapter.getItem(position);
                 m_catAdapter.selectItem(musicItem);
                 // preview the selected file
                 try {
                        // stop and reset return the player to the idle state that setDataSource
                        // requires. prepare is synchronous and runs on the UI thread. Any
                        // exception leaves the row selected but silent.
                        player.stop();
                        player.reset();
                        player.setDataSource(musicItem.filepath);
                        player.prepare();
                        player.start();
                  }
                  catch(Exception err)
                  {

                  }
            }
        });

        m_catAdapter = new StaggeredLocalMusicAdapter(rootview.getContext());
        m_xListView.setAdapter(m_catAdapter);
        // The scan runs synchronously while the view is being built, and its results are added at
        // the top of the adapter.
        List<MusicItem> listauth = ScanMgr.getInstance().scanAudioMediaLib();
        m_catAdapter.addItemTop(listauth);
        return rootview;
    }


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_Right) {
                // If no row has been tapped yet, a toast is shown and the screen stays open.
                if(musicItem==null)
                {
                    BaseToast.show("请选择要上传的音频文件");
                    return;
                }
                // When frag is null or another type, the selection is not delivered, but the
                // screen still closes.
                if (frag instanceof UploadMusicFragment)
                    ((UploadMusicFragment) frag).setSelectMusic(musicItem);
                close();
            }
            else if (v.getId() == R.id.returnbtn) {
                close();
            }
        }
    };

    public void setReturnFrag(Fragment frag) {
        this.frag = frag;
    }


    public void Resume(){
        super.Resume();
        MobclickAgent.onPageStart(Tag);
    }

    public void Pause(){
        super.Pause();
        // Stopping here keeps a preview from playing after the page is left.
        player.stop();
        MobclickAgent.onPageEnd(Tag);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Stays null until the first row tap. The "选择" check depends on that.
     */
    MusicItem musicItem;

}
