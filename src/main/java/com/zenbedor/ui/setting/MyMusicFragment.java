/*
 * Lists the user's liked songs from the module list manager, newest-added first, in a plain
 * ListView. The same likeidarr list feeds both the adapter and the click handler, so a row
 * position maps directly to a song. A tap hands the whole list and the tapped index to
 * MusicControl, then opens MusicPlayActivity.
 */
package com.zenbedor.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.mod.list.MusicList;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.music.MusicPlayActivity;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.yourking.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyMusicFragment extends BaseSwipeFragment {

    public final static String Tag = "MyMusicFragment";

    private String key;
    private String name;

    private StaggeredMyMusicAdapter adapter;


    ListView m_xListView;

    /**
     * Arguments are attached only when key is non-empty; otherwise key and name are not read back
     * in onCreateView.
     */
    public static final MyMusicFragment newInstance(String key, String name) {
        MyMusicFragment f = new MyMusicFragment();
        if (!TextUtils.isEmpty(key)) {
            Bundle bundle = new Bundle(1);
            bundle.putString("key", key);
            bundle.putString("name", name);
            f.setArguments(bundle);
        }
        return f;
    }

    /**
     * The click listener indexes into this list, so it must keep the same order as the rows given
     * to the adapter.
     */
    ArrayList<MusicItem> likeidarr = new ArrayList<>();

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            key = bundle.getString("key");
            name = bundle.getString("name");
        }

        View root = inflater.inflate(R.layout.mymusic_fragment, container, false);
        BaseImageView btn = (BaseImageView) root.findViewById(R.id.returnbtn);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                MyMusicFragment.this.close();
            }

        });

        TextView tv = (TextView) root.findViewById(R.id.headtitle);

        MusicList musicList = ModMgr.getListMgr().getMusicList();
        // Rebuilt on each onCreateView, so recreating the view does not list the songs twice.
        likeidarr = new ArrayList<>();
        for (int i = musicList.size() - 1; i >= 0; i--) {
            likeidarr.add(musicList.get(i));
        }
        // The title count equals the number of rows, since every song is listed.
        tv.setText("我喜欢的音乐(" + musicList.size() + "首)");

        m_xListView = (ListView) root.findViewById(R.id.waterfall_list);

        adapter = new StaggeredMyMusicAdapter(root.getContext());
        m_xListView.setAdapter(adapter);
        // The adapter gets the same list object the listener reads.
        adapter.addItemTop(likeidarr);
        m_xListView.setOnItemClickListener(listener);

        return root;
    }

    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // No header view is added here, so position is a direct index into likeidarr: tapping
            // the second row passes index 1, the second-newest song. The whole list is handed
            // over, not a single song.
            MusicControl.getInstance().playList(likeidarr, position, "mymusic");
            // The player screen opens after playback is requested through MusicControl.
            Intent intent = new Intent(getContext(), MusicPlayActivity.class);
            getContext().startActivity(intent);
        }
    };

    /**
     * A value set here is replaced in onCreateView whenever arguments exist.
     */
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * The page-start event here is paired with onPageEnd in Pause.
     */
    public void Resume() {
        super.Resume();


        MobclickAgent.onPageStart(Tag);
    }

    public void Pause() {
        super.Pause();


        MobclickAgent.onPageEnd(Tag);
    }

    @Override
    public void onDestroy() {


        super.onDestroy();
    }
}
