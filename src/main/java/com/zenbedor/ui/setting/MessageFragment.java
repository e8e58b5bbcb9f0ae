/*
 * Shows the reminder messages page. It reuses the comic subscription layout, retitles the header
 * and lets a message waterfall build its content into that view. Analytics page tracking starts
 * when the view is created and ends in onDestroy.
 */
package com.zenbedor.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.waterfall.MessageWaterfall;
import com.zenbedor.yourking.R;
import com.umeng.analytics.MobclickAgent;

public class MessageFragment extends BaseSwipeFragment
{
    public final static String Tag = "MessageFragment";
    private MessageWaterfall   mWaterfall;
    View.OnClickListener       onclick = new View.OnClickListener()
                                       {

                                           @Override
                                           public void onClick(View v)
                                           {
                                               if (v.getId() == R.id.returnbtn)
                                               {
                                                   close();
                                               }
                                           }
                                       };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.comicsub_fragment, container, false);
        BaseImageView iv = (BaseImageView) view.findViewById(R.id.returnbtn);
        iv.setOnClickListener(onclick);
        // The layout is shared, so the header text is replaced with the reminders title.
        TextView tv = (TextView) view.findViewById(R.id.headtitle);
        tv.setText("提醒");
        mWaterfall = new MessageWaterfall();
        mWaterfall.createView(view);
        // Paired with onPageEnd in onDestroy, so the analytics page time covers the fragment's
        // lifetime, not each resume.
        MobclickAgent.onPageStart(Tag);
        return view;
    }

    @Override
    public void Resume()
    {
        super.Resume();
    }

    @Override
    public void Pause()
    {
        super.Pause();
    }

    @Override
    public void onDestroy()
    {
        MobclickAgent.onPageEnd(Tag);
        super.onDestroy();
    }
}
