/*
 * Lists the user's liked pictures from the module list manager in a waterfall list, newest-added
 * first by reversing the stored order. The rows are held in likeidarr and given to the adapter in
 * one batch, with paging and refresh turned off. A tap fetches the current post for that picture
 * by id. If the server marks the post as deleted, the like is removed. Otherwise the parsed item
 * opens in PicPreviewActivity, started from the MainActivity instance.
 */
package com.zenbedor.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.base.bean.FollowItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.mod.list.PicList;
import com.zenbedor.ui.cp.PicLikeMgr;
import com.zenbedor.ui.cp.PicPreviewActivity;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class MyFuPicFragment extends BaseSwipeFragment {

    public final static String Tag = "MyFuPicFragment";

    private String key;
    private String name;

    private StaggeredMyPicAdapter adapter;


    XListView m_xListView;

    /**
     * Arguments are attached only for a non-empty key, so without a key getArguments() is null and
     * key and name are left untouched.
     */
    public static final MyFuPicFragment newInstance(String key, String name) {
        MyFuPicFragment f = new MyFuPicFragment();
        if (!TextUtils.isEmpty(key)) {
            Bundle bundle = new Bundle(1);
            bundle.putString("key", key);
            bundle.putString("name", name);
            f.setArguments(bundle);
        }
        return f;
    }
    /**
     * Rows are rebuilt on each onCreateView, so a second call does not add the liked items again.
     */
    ArrayList<PicItem> likeidarr= new ArrayList<>();

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            key = bundle.getString("key");
            name = bundle.getString("name");
        }

        View root = inflater.inflate(R.layout.myfupic_fragment, container, false);
        BaseImageView btn = (BaseImageView) root.findViewById(R.id.returnbtn);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                MyFuPicFragment.this.close();
            }
        });

        TextView tv = (TextView) root.findViewById(R.id.headtitle);
        PicList picList = ModMgr.getListMgr().getPicList();

        likeidarr = new ArrayList<>();
        // Walks backwards, so a stored list [a, b, c] becomes rows [c, b, a].
        for (int i = picList.size() - 1; i >= 0; i--) {
            likeidarr.add(picList.get(i));
        }


        // Unlike the video screen, this count equals the number of rows shown.
        tv.setText("我喜欢的图片(" + picList.size() + "组)");

        m_xListView = (XListView) root.findViewById(R.id.waterfall_list);
        m_xListView.setPullLoadEnable(false);
        m_xListView.setPullRefreshEnable(false);

        adapter = new StaggeredMyPicAdapter(root.getContext());
        m_xListView.setAdapter(adapter);
        adapter.addItemTop(likeidarr);
        m_xListView.setOnItemClickListener(listener);


        return root;

    }


    PLA_AdapterView.OnItemClickListener listener = new PLA_AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
            // A tap on a position with no item, such as null from getItemAtPosition, is ignored.
            PicItem info = (PicItem) parent.getItemAtPosition(position);
            if (info != null) {
                requestMore(info);
            }
        }
    };

    /**
     * Fetches the post behind a liked picture by its id, then either drops the like or opens a
     * preview.
     */
    void requestMore(final PicItem info) {
        GaoINet netrequest = new GaoINet();
        // Both cache directions are off, so each tap asks the server and sees a deletion as soon
        // as the server reports it.
        netrequest.setCacheReadAllowed(false);
        netrequest.setCacheWriteAllowed(false);
        String surl = "http://api.example/fuciyuanphp/community/social.php?act=getonecontent&rid=" + info.id + "&type=1&" + UrlManagerUtils.getUrlSuffix();
        netrequest.requestAsync(surl, new GaoINet.Delegate() {
            public void onGaoNetResponseComplete(final String realres) {
                if (TextUtils.isEmpty(realres)) {
                    return;
                }
                // An empty response or an unparsable result ends the tap silently, with no toast.
                final FollowItem item = RequestUtils.parseOneMessageContent(realres);
                if (item == null) {
                    return;
                }
                // type -1: the original post was deleted on the server
                if (item.type == -1) {
                    BaseToast.show("源贴已经被删除.从喜欢中删除");
                    // The like is removed by the tapped item's id, not by the id of the parsed
                    // item.
                    PicLikeMgr.getInst().removeLike(info.id);
                    return;
                }
                // The activity is started from MainActivity.getInstance(), so the launch does not
                // need this fragment to be attached when the response arrives.
                Intent intent = new Intent(MainActivity.getInstance(), PicPreviewActivity.class);
                Bundle bundle = new Bundle();
                // The request asks for type=1 content and the parsed FollowItem is cast to PicItem
                // for both the bundle and the tracking call.
                bundle.putSerializable("pic", (PicItem) item);
                bundle.putSerializable("source", "feed");
                intent.putExtra("pic", bundle);
                UmengEventTracker.trackPicPreview((PicItem) item);
                MainActivity.getInstance().startActivity(intent);

            }
        });

    }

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
