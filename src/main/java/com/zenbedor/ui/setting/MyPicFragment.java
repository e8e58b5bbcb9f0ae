/*
 * Shows a user's pictures by handing the inflated layout to a UserPicWaterfall built from the key
 * argument, under a title built from the name argument. The waterfall is created in onCreateView
 * and destroyed in onDestroy, with analytics page events in Resume and Pause.
 */
package com.zenbedor.ui.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.waterfall.UserPicWaterfall;
import com.zenbedor.yourking.R;
import com.umeng.analytics.MobclickAgent;

public class MyPicFragment extends BaseSwipeFragment {

    public final static String Tag = "MyPicFragment";

    private String key;
    private String name;
    private UserPicWaterfall mWaterfall;


    /**
     * Arguments are attached only for a non-empty key; without them key and name stay null unless
     * setKey was called.
     */
    public static final MyPicFragment newInstance(String key, String name) {
        MyPicFragment f = new MyPicFragment();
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

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            key = bundle.getString("key");
            name = bundle.getString("name");
        }

        View root = inflater.inflate(R.layout.mypic_fragment, container, false);
        BaseImageView btn = (BaseImageView) root.findViewById(R.id.returnbtn);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                MyPicFragment.this.close();
            }

        });

        TextView tv = (TextView) root.findViewById(R.id.headtitle);


        // With no arguments, name is null and Java string concatenation prints it as "null" before
        // the suffix.
        tv.setText(name + "的腐图");

        // The waterfall is built from whatever key holds at this point, which may be null.
        mWaterfall = new UserPicWaterfall(key);
        mWaterfall.createView(root, "mine", getActivity());

        return root;
    }

    /**
     * A value set here is replaced in onCreateView whenever arguments exist.
     */
    public void setKey(String key) {
        this.key = key;
    }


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
        // The waterfall is destroyed after the base class has run, and the field is cleared so
        // this fragment keeps no reference to it.
        mWaterfall.destroy();
        mWaterfall = null;
    }
}
