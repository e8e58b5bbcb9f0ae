/*
 * Lets the user pick a tag for one video. It reads the VideoItem from the launching intent, lists
 * AnimTagMgr's tags, and on OK calls AnimTagMgr.postTag with the video and the chosen tag. Tapping
 * a row stores it in seltag and echoes its title. OK with nothing chosen shows a toast and stays
 * open, while cancel or a touch on the root view closes the screen. As a GaoINet.Delegate it saves
 * any non-empty response into ConfMgr under appconfig/tagtext1.
 */
package com.zenbedor.ui.video;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.video.AnimTagMgr.TagItem;
import com.zenbedor.yourking.R;

import java.util.ArrayList;
import java.util.List;

public class AnimTagActivity extends Activity implements GaoINet.Delegate {
    private static final String TAG = "AnimTagActivity";
    /**
     * Null until a row is tapped; the OK branch refuses to post while it is null.
     */
    AnimTagMgr.TagItem seltag;

    public class TagAdapter extends BaseAdapter {
        ArrayList<TagItem> tagarr = new ArrayList<TagItem>();

        @Override
        public int getCount() {
            return tagarr.size();
        }

        @Override
        public Object getItem(int position) {
            return tagarr.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler works from position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled view is offered, then rebinds the title.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.tagtip, null);
            }

            if (tagarr.size() <= position) {
                return convertView;
            }

            TagItem item = tagarr.get(position);
            TextView title = (TextView) convertView.findViewById(R.id.tagtitle);
            title.setText("#" + item.title);

            return convertView;
        }

        /**
         * Replaces the whole list without calling notifyDataSetChanged.
         */
        public void addItemTop(List<TagItem> newAnimitem) {
            tagarr.clear();
            tagarr.addAll(newAnimitem);
        }

    }

    TagAdapter tagAdapter;
    boolean bloaddata = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is requested only below Android O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = this.getIntent();
        // The intent must carry a Bundle under "anim" holding a Serializable VideoItem under
        // "anim", as AnimMoreDialog builds it. If the bundle is missing, getBundleExtra returns
        // null and the next call throws.
        Bundle bundle = intent.getBundleExtra("anim");
        animitem = (VideoItem) bundle.getSerializable("anim");

        setContentView(R.layout.animtagdialog);
        ListView taglist = (ListView) findViewById(R.id.taglist);
        tagAdapter = new TagAdapter();
        taglist.setAdapter(tagAdapter);
        taglist.setOnItemClickListener(onItemClick);
        findViewById(R.id.cancelbtn).setOnClickListener(onclick);
        findViewById(R.id.okbtn).setOnClickListener(onclick);
        // The root touch listener returns false, so the touch is not consumed.
        findViewById(com.umeng.R.id.root).setOnTouchListener(ontouch);
        tagAdapter.addItemTop(AnimTagMgr.getInstance().getTagarr());
    }

    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TagItem item = (TagItem) tagAdapter.getItem(position);
            TextView tv = (TextView) findViewById(R.id.tagtext);
            tv.setText(item.title);
            seltag = item;
        }
    };

    VideoItem animitem;
    View.OnTouchListener ontouch = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            // Any touch event on the root finishes the activity, not only a tap.
            if (v.getId() == com.umeng.R.id.root) {
                finish();
            }
            return false;
        }
    };

    View.OnClickListener onclick = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.cancelbtn) {
                finish();
            } else if (v.getId() == R.id.okbtn) {
                if (seltag == null) {
                    BaseToast.show("请选择合适的标签哦");
                    return;
                }
                if (seltag == null) {
                    return;
                }
                // The screen finishes before postTag is called, so the post runs while the
                // activity is closing.
                finish();
                AnimTagMgr.getInstance().postTag(animitem, seltag);
            }
        }
    };

    @Override
    public void onGaoNetResponseComplete(String response) {
        // Null or empty responses are ignored, so a stored value is never overwritten with an
        // empty one.
        if (TextUtils.isEmpty(response)) {
            return;
        }

        ConfMgr.setStringValue("appconfig", "tagtext1", response, false);

    }

}
