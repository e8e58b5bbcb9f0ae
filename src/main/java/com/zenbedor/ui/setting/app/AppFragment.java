/*
 * Shows a list of apps in an XListView with pull-to-refresh and pull-to-load both turned off,
 * backed by a StaggeredAppAdapter. onCreateView inflates the layout, attaches the adapter and at
 * once starts an asynchronous fetch of the app list. The response callback parses the JSON into
 * AppItem objects and replaces the adapter's contents. Resume forwards to the adapter so feed ads
 * are placed again each time the fragment resumes. The adapter must exist before loaddata runs,
 * because the callback writes into it.
 */
package com.zenbedor.ui.setting.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.yourking.R;

import java.util.ArrayList;
import java.util.Map;

import me.maxwin.view.XListView;

public class AppFragment extends BaseSwipeFragment {
    public static final String Tag = "AppFragment";

    XListView m_xListView;
    StaggeredAppAdapter m_catAdapter;
    View rootview;

    @Override
    public void Resume() {
        // The null check covers calls that arrive before onCreateView has created the adapter.
        if(m_catAdapter != null){
            m_catAdapter.resume();
        }
    }


    @Override
    public void Pause() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        bInFragmentControl = false;
        View view = inflater
                .inflate(R.layout.music_fragment, container, false);
        rootview = view;
        m_xListView = (XListView) view.findViewById(R.id.waterfall_list);
        m_xListView.setPullLoadEnable(false);
        m_xListView.setPullRefreshEnable(false);

        m_catAdapter = new StaggeredAppAdapter(getActivity());
        m_xListView.setAdapter(m_catAdapter);
        loaddata();
        return view;
    }


    void loaddata() {
        GaoINet inet = new GaoINet();
        inet.setCacheReadAllowed(true);
        inet.setCacheWriteAllowed(true);
        String url = "http://you.example/apiphp/getlist.php?act=getapplist&"+ UrlManagerUtils.getUrlSuffix();
        inet.requestAsync(url,new com.zenbedor.ui.emojinet.GaoINet.Delegate() {
            @Override
            public void onGaoNetResponseComplete(String respond) {
                // An empty or null response leaves the current list as it is.
                if(TextUtils.isEmpty(respond))
                    return;
                KwDebug.mustMainThread();
                ArrayList<AppItem> arrappinfo = parseAppData(respond);
                // addItemTop clears the adapter first, so each response replaces the whole list
                // rather than appending to it.
                m_catAdapter.addItemTop(arrappinfo);
                m_catAdapter.notifyDataSetChanged();
            }
        });

    }



    /**
     * Returns an empty list unless the JSON object has success equal to "ok" and a list entry.
     * Each element of that list is parsed as its own JSON object and turned into an AppItem, so a
     * response with success "ok" and a two-element list yields two items in the same order.
     */
    ArrayList<AppItem> parseAppData(String str) {
        ArrayList<AppItem> arr = new ArrayList<>();
        Map<String, String> map = JsonUtils.jsonToMap(str);
        if (map != null) {
            String success = map.get("success");
            String liststr = map.get("list");
            if ("ok".equals(success) && liststr != null) {
                ArrayList<String> alist = JsonUtils.jsonToList(liststr);
                for (int i = 0; i < alist.size(); i++) {
                    Map<String, String> mapfx = JsonUtils.jsonToMap(alist.get(i));
                    AppItem info = AppItem.parseApp(mapfx);
                    arr.add(info);
                }

            }
        }
        return arr;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
