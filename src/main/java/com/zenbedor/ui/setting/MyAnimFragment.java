/*
 * Lists the videos the user has liked in a waterfall list, using two lists from the module list
 * manager. Entries from the list-of-lists come first and are flagged with blistpara, followed by
 * the single videos, each group in reverse order. A tap on a flagged entry fetches that list's
 * detail over the network and starts PlayAnimActivity. A tap on a single video pushes an
 * AnimPageFragment instead. Analytics page events follow Resume and Pause.
 */
package com.zenbedor.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.base.bean.AnimListItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.mod.list.AnimList;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.video.AnimPageFragment;
import com.zenbedor.ui.video.PlayAnimActivity;
import com.zenbedor.ui.waterfall.StaggeredMyAnimAdapter;
import com.zenbedor.yourking.R;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class MyAnimFragment extends BaseSwipeFragment {

    public final static String Tag = "MyAnimFragment";

    private String key;
    private String name;

    private StaggeredMyAnimAdapter adapter;


    XListView m_xListView;

    /**
     * Arguments are attached only when key is non-empty; otherwise getArguments() returns null
     * later and key and name keep their current values. Bundle(1) is only an initial capacity, so
     * both entries are still stored.
     */
    public static final MyAnimFragment newInstance(String key, String name) {
        MyAnimFragment f = new MyAnimFragment();
        if (!TextUtils.isEmpty(key)) {
            Bundle bundle = new Bundle(1);
            bundle.putString("key", key);
            bundle.putString("name", name);
            f.setArguments(bundle);
        }
        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Arguments are re-read on every view creation, so they override any value set earlier
        // through setKey.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            key = bundle.getString("key");
            name = bundle.getString("name");
        }

        View root = inflater.inflate(R.layout.myanim_fragment, container, false);
        BaseImageView btn = (BaseImageView) root.findViewById(R.id.returnbtn);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                MyAnimFragment.this.close();
            }

        });

        TextView tv = (TextView) root.findViewById(R.id.headtitle);

        // liked anim lists first (newest first), then liked single videos
        ArrayList<VideoItem> aList = new ArrayList<VideoItem>();
        AnimList animList = ModMgr.getListMgr().getAnimArrList();
        for (int i = animList.size() - 1; i >= 0; i--) {
            VideoItem ai = animList.get(i);
            // The flag is set on the item taken from the manager's list, and the click listener
            // later uses it to tell list entries from single videos.
            ai.blistpara = true;
            aList.add(ai);
        }
        AnimList anims = ModMgr.getListMgr().getAnimList();
        for (int i = anims.size() - 1; i >= 0; i--) {
            aList.add(anims.get(i));
        }
        // The count covers only single videos: with 3 lists and 5 videos the title shows 5 while 8
        // rows are listed.
        tv.setText("我喜欢的视频(" + anims.size() + "个)");

        m_xListView = (XListView) root.findViewById(R.id.waterfall_list);
        // Paging and pull-to-refresh are off because every item is handed to the adapter at once
        // below.
        m_xListView.setPullLoadEnable(false);
        m_xListView.setPullRefreshEnable(false);

        adapter = new StaggeredMyAnimAdapter(root.getContext());
        m_xListView.setAdapter(adapter);
        // The combined list goes in as one batch, keeping the order built above.
        adapter.addItemTop(aList);
        m_xListView.setOnItemClickListener(listener);

        return root;
    }

    PLA_AdapterView.OnItemClickListener listener = new PLA_AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
            // The item is looked up through the list view instead of the parent argument; a null
            // result makes the tap do nothing.
            VideoItem info = (VideoItem) m_xListView.getItemAtPosition(position);
            if (info != null) {
                if (info.blistpara == true) {
                    // Only id, thumb and title are copied, with title taken from localtag; the
                    // rest of the AnimListItem is filled in by parsing the detail response.
                    final AnimListItem item = new AnimListItem();
                    item.id = info.id;
                    item.thumb = info.thumb;
                    item.title = info.localtag;
                    requestlistpart(item);

                } else {
                    AnimPageFragment fragmentAnimPage = AnimPageFragment.newInstance(info, "myanim");
                    FragmentControl.getInstance().showMainFrag(fragmentAnimPage, "AnimPageFragment");
                }
            }
        }
    };


    /**
     * Fetches a list's detail by id and opens the player for it. Cache reading and writing are
     * both enabled, so a repeated tap on the same list may be answered from cache. An empty
     * response is dropped silently, and a parse failure shows a toast.
     */
    void requestlistpart(final AnimListItem info) {
        GaoINet netrequest = new GaoINet();
        netrequest.setCacheReadAllowed(true);
        netrequest.setCacheWriteAllowed(true);
        String surl = "http://api.example/fuciyuanphp/getlist.php?act=getanimarrdetail&listid=" + info.id + "&" + UrlManagerUtils.getUrlSuffix();
        netrequest.requestAsync(surl, new GaoINet.Delegate() {
            public void onGaoNetResponseComplete(final String realres) {
                if (TextUtils.isEmpty(realres)) {
                    return;
                }

                boolean b = RequestUtils.parseAnimlistDetailJson(realres, info);
                if (b == false) {
                    BaseToast.show("数据解析错误，稍后再试");
                    return;
                }
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                Intent intent = new Intent(activity, PlayAnimActivity.class);
                Bundle bundle = new Bundle();
                // The filled item and a source tag are nested in a bundle stored under the extra
                // key "anim", not placed directly on the intent.
                bundle.putSerializable("animlist", info);
                bundle.putSerializable("source", "animlist");
                intent.putExtra("anim", bundle);
                // getActivity() gives null once the fragment is detached. If the response arrives
                // after the screen has closed, nothing is started.
                activity.startActivity(intent);
            }
        });
    }

    /**
     * A value set here is replaced in onCreateView whenever arguments exist.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Only delegates to the base close.
     */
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
