/*
 * Shows a comic list screen for one category key. newInstance stores the key in the fragment
 * arguments and onCreateView reads it back. onCreateView sets the header title for four known keys
 * and builds a ComicLibWaterfall for the key on the inflated view. Resume and Pause report page
 * start and end to analytics under Tag + key, and onDestroy destroys the waterfall.
 */
package com.zenbedor.ui.comic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.waterfall.ComicLibWaterfall;
import com.zenbedor.yourking.R;
import com.umeng.analytics.MobclickAgent;

public class ComicSubFragment extends BaseSwipeFragment {

    public static final String Tag = "ComicSubFragment";

    /**
     * An empty key leaves the fragment without arguments, so key stays null unless setKey is
     * called.
     */
    public static final ComicSubFragment newInstance(String key) {

        ComicSubFragment fragment = new ComicSubFragment();

        if(!TextUtils.isEmpty(key)){
            Bundle bundle = new Bundle(1);
            bundle.putString("key", key);
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    private String key;
    private ComicLibWaterfall mWaterfall;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle bundle = getArguments();
        if(bundle != null){
            // Arguments, when present, overwrite any value set earlier through setKey.
            key = bundle.getString("key");
        }

        View view = (View) inflater.inflate(R.layout.comicsub_fragment, container, false);

        BaseImageView mBtnReturn = (BaseImageView) view.findViewById(R.id.returnbtn);
        mBtnReturn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                close();

            }
        });

        TextView back = (TextView) view.findViewById(R.id.headtitle);
        // Any other key keeps the layout's default title.
        if ("comicfinish".equals(key)) {
            back.setText("完结漫");
        } else if ("comicunfinish".equals(key)) {
            back.setText("未完结漫");
        } else if ("comicline".equals(key)) {
            back.setText("条漫");
        } else if ("comicscore".equals(key)) {
            back.setText("好评榜");
        }

        mWaterfall = new ComicLibWaterfall(key);
        mWaterfall.createView(view);

        return view;
    }

    /**
     * Has no effect on the title or list once onCreateView has run, and none when arguments are
     * present; it still changes the analytics page name.
     */
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public void Resume() {
        super.Resume();
        // The page name is Tag joined directly to the key, for example
        // "ComicSubFragmentcomicline".
        MobclickAgent.onPageStart(Tag + key);
    }

    @Override
    public void Pause(){
        super.Pause();
        MobclickAgent.onPageEnd(Tag + key);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // mWaterfall is still null if onCreateView never ran.
        if (mWaterfall != null) {
            mWaterfall.destroy();
            mWaterfall = null;
        }
    }
}
