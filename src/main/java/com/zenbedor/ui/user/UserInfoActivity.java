/*
 * Shows one user's profile page. It reads a serialized UserItem and an optional start tab from the
 * intent, fills the header views (name, avatars, badges, counts) and hosts four fragments in a
 * tabbed pager, each keyed by that user's id. refresh() first paints whatever the item already
 * holds, then asks SocialMgr for fresh data and repaints on success; the follow status is fetched
 * on a pool thread and applied through MessageManager.syncRun. The shared useritem field is read
 * and changed by every callback. When the viewed user is the logged-in user, the follow buttons
 * are hidden and a new-fans badge compares the fan count with a stored baseline.
 */
package com.zenbedor.ui.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.ActivityManager;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.setting.UserMoreDialog;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.BaseCompatActivity;
import com.zenbedor.yourking.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends BaseCompatActivity {
    /**
     * Placeholder until onCreate replaces it from the intent; all view-filling methods and network
     * callbacks read and change this one instance.
     */
    UserItem useritem = new UserItem();
    View m_rootView;
    ImageView followbtn;
    TextView followbtn1;
    ImageWorker imageWorker;
    /**
     * Pager index selected at the end of onCreate; 0 is the first (picture) tab, and the "tab"
     * extra overrides it when present.
     */
    int defaluttab = 0;
    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    private List<MyFragment> bodyFragments;

    @Override
    protected void onResume() {
        super.onResume();
        ActivityManager.getActivityManager().activityOnResume(this);
    }

    protected void onPause() {
        super.onPause();
        ActivityManager.getActivityManager().activityOnPause(this);
    }

    /**
     * Uses the same keys as onCreate's extras bundle; each value is replaced only when the bundle
     * holds a non-null entry, so otherwise the current values stay.
     */
    public void setIntent(Bundle savedInstanceState) {
        Serializable useritemSer = savedInstanceState.getSerializable("user");
        if (useritemSer != null) useritem = (UserItem) useritemSer;
        Serializable val = savedInstanceState.getSerializable("tab");
        // The cast requires the "tab" entry to be an Integer; any other Serializable type throws
        // ClassCastException.
        if (val != null) defaluttab = (Integer) val;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent tent = getIntent();
        // The extras are nested: the intent holds a Bundle under "user", which holds the UserItem
        // under "user" and an optional "tab". The click handler builds its FansActivity intents
        // with the same layout.
        Bundle parambuder = tent.getBundleExtra("user");
        useritem = (UserItem) parambuder.getSerializable("user");
        Serializable val = parambuder.getSerializable("tab");
        if (val != null) defaluttab = (Integer) val;

        setContentView(R.layout.userinfotest);
        m_rootView = findViewById(R.id.rootview);

        // Must follow setContentView and the m_rootView lookup, because initcontrol finds every
        // view under the root; it also runs the first refresh.
        initcontrol();

        tabLayout = (TabLayout) findViewById(R.id.community_container_tab_layout);
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        bodyFragments = new ArrayList<>();
        MyFragment selffragment = new UserPicFragment();
        // Each fragment gets the viewed user's id as a decimal string, e.g. id 42 gives "42";
        // UserMusicFragment compares this key with the logged-in id to decide whether pull refresh
        // is on.
        selffragment.setKey("" + useritem.id);
        MyFragment VideoFragment = new UserVideoFragment();
        VideoFragment.setKey("" + useritem.id);
        MyFragment MusicFragment = new UserMusicFragment();
        MusicFragment.setKey("" + useritem.id);
        MyFragment TapFragment = new UserTapFragment();
        TapFragment.setKey("" + useritem.id);
        // The order of these adds fixes tab positions 0 to 3, which defaluttab indexes into.
        bodyFragments.add(selffragment);
        bodyFragments.add(VideoFragment);
        bodyFragments.add(MusicFragment);
        bodyFragments.add(TapFragment);

        // The adapter returns the prebuilt fragments instead of creating new ones, and each tab
        // title comes from the fragment's own title.
        FragmentPagerAdapter bodyAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return bodyFragments.get(position);
            }

            @Override
            public int getCount() {
                return bodyFragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                MyFragment fragment = bodyFragments.get(position);
                return fragment.getmTitle();
            }
        };
        viewPager.setAdapter(bodyAdapter);

        // With four pages, a limit of 3 keeps every other page alive around whichever page is
        // selected, so switching tabs does not tear fragments down.
        viewPager.setOffscreenPageLimit(3);
        //加载viewpager
        tabLayout.setupWithViewPager(viewPager);
        // Done after the adapter and tabs are attached; ViewPager clamps an index outside 0 to 3
        // to the valid range.
        viewPager.setCurrentItem(defaluttab);
    }

    void initcontrol() {
        followbtn = m_rootView.findViewById(R.id.followbtn);
        followbtn1 = m_rootView.findViewById(R.id.followbtn1);
        // On the user's own profile both follow buttons are hidden; INVISIBLE still keeps their
        // layout space.
        if (useritem.id == ModMgr.getUserMgr().getUserID()) {
            followbtn.setVisibility(View.INVISIBLE);
            followbtn1.setVisibility(View.INVISIBLE);
        }

        followbtn.setOnClickListener(onclick);
        followbtn1.setOnClickListener(onclick);
        m_rootView.findViewById(R.id.agepanel).setOnClickListener(onclick);
        m_rootView.findViewById(R.id.fanspanel).setOnClickListener(onclick);
        m_rootView.findViewById(R.id.concernpanel).setOnClickListener(onclick);
        m_rootView.findViewById(R.id.title_back_btn).setOnClickListener(onclick);
        m_rootView.findViewById(R.id.title_more_btn).setOnClickListener(onclick);
        m_rootView.findViewById(R.id.title_back_btn1).setOnClickListener(onclick);
        m_rootView.findViewById(R.id.portrait_layout).setOnClickListener(onclick);
        m_rootView.findViewById(R.id.user_header).setOnClickListener(onclick);
        m_rootView.findViewById(R.id.user_header1).setOnClickListener(onclick);

        // Created before refresh(), because inituserstatus uses it to load the avatar into three
        // image views at 200x200.
        imageWorker = new ImageWorker(this, 200, 200);

        refresh();
    }

    public void refresh() {
        // Local data is painted first, then fetched from the server. Own-profile counts are
        // painted from the cached item right away, and follow status comes last; that request
        // returns early for the own profile or when nobody is logged in.
        inituserstatus();
        requestUserInfo();
        if (useritem.id == ModMgr.getUserMgr().getUserID()) {
            setusersocial();
        }
        requestFollowStatus();
    }

    void requestFollowStatus() {
        if (!ModMgr.getUserMgr().isLogin()) {
            return;
        }
        // Made final so the worker-thread runner below can capture it.
        final int uid = ModMgr.getUserMgr().getUserID();

        if (uid == useritem.id) {
            return;
        }

        final MessageManager.Runner runner = new MessageManager.Runner() {
            @Override
            public void call() {
                // The query carries the follower id, the target id and the shared suffix from
                // UrlManagerUtils.
                String url = "http://api.social.example/php/community/social.php?act=getfowllowstatus&from=" + uid + "&to=" + useritem.id + "&" + UrlManagerUtils.getUrlSuffix();
                // A blocking request, which is why the runner is run on the pool thread started at
                // the end of this method.
                final String str = HttpSession.getString(url);

                // The item and the views are not touched on the pool thread; the reply is handed
                // to MessageManager.syncRun, which does that work.
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        // An empty reply, such as from a failed request, leaves followstauts and
                        // the buttons unchanged.
                        if (TextUtils.isEmpty(str)) {
                            return;
                        }

                        // Only the exact body "1" means following; any other non-empty body sets
                        // the status to 0 without repainting the buttons.
                        if ("1".equals(str)) {
                            useritem.followstauts = 1;
                            setfollowstatus();
                        } else {
                            useritem.followstauts = 0;
                        }
                    }
                });


            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
    }

    void requestUserInfo() {
        // fetchUserInfo fills the passed item itself; on success the header and counts are
        // repainted from it, and on failure only a toast is shown.
        SocialMgr.getInstance().fetchUserInfo(useritem, new ResultDelegate() {
            @Override
            public void onResult(boolean bSuccess) {
                if (bSuccess) {
                    inituserstatus();
                    setusersocial();
                } else {
                    BaseToast.show("获取用户信息失败");
                }
            }
        });
    }

    void setusersocial() {
        if (ModMgr.getUserMgr().getUserID() == useritem.id) {
            // The stored fans_num is the fan count the owner last saw, written when the fans panel
            // is opened; -1 is the default when nothing is stored. Stored 10 with 13 fans gives
            // the badge "+3".
            int fannum = ConfMgr.getIntValue("appconfig", "fans_num", -1);
            if (useritem.fannum > fannum) {
                TextView tv = m_rootView.findViewById(R.id.newfans);
                tv.setText("+" + (useritem.fannum - fannum));
                tv.setVisibility(View.VISIBLE);
            }
        }


        TextView tv = m_rootView.findViewById(R.id.fannum);
        tv.setText("" + useritem.fannum);
        tv = m_rootView.findViewById(R.id.follownum);
        tv.setText("" + useritem.follownum);


        tv = m_rootView.findViewById(R.id.agenum);
        // The age panel text comes from UserItem.getFuTime.
        tv.setText(useritem.getFuTime());
    }

    void inituserstatus() {
        // On the user's own profile the more button gets the settings icon, and the name and
        // avatar come from the logged-in user manager, overriding the fetched values.
        ImageView moreBtn = m_rootView.findViewById(R.id.title_more_btn);
        if (ModMgr.getUserMgr().getUserID() == useritem.id) {
            moreBtn.setImageResource(R.drawable.userset);
            useritem.name = ModMgr.getUserMgr().getUserName();
            useritem.upic = ModMgr.getUserMgr().getUserPicUrl();
        }

        TextView tv = m_rootView.findViewById(R.id.title_text);
        // The title is always rewritten, but the name and avatar are set only when non-empty, so
        // earlier values stay on screen otherwise.
        tv.setText("次元号:" + useritem.id);
        if (!TextUtils.isEmpty(useritem.name)) {
            tv = m_rootView.findViewById(R.id.user_name_tv);
            tv.setText(useritem.name);
        }
        if (!TextUtils.isEmpty(useritem.upic)) {
            ImageView view = m_rootView.findViewById(R.id.userpanelbk);
            // The same avatar URL is set as the tag and loaded into the background panel and both
            // header views.
            view.setTag(useritem.upic);
            imageWorker.loadImage("", useritem.upic, view);
            view = m_rootView.findViewById(R.id.user_header);
            view.setTag(useritem.upic);
            imageWorker.loadImage("", useritem.upic, view);
            view = m_rootView.findViewById(R.id.user_header1);
            view.setTag(useritem.upic);
            imageWorker.loadImage("", useritem.upic, view);
        }
        // This method only turns the forbidden and admin badges on; their hidden state comes from
        // the layout.
        if (useritem.stat == 1) {
            m_rootView.findViewById(R.id.user_forbid).setVisibility(View.VISIBLE);
        }
        if (useritem.admintype > 0) {
            TextView admin = m_rootView.findViewById(R.id.user_admin);
            admin.setVisibility(View.VISIBLE);
            // An admintype above 3 shows the badge with whatever text the layout holds.
            if (useritem.admintype == 1) {
                admin.setText("图片管理员");
            } else if (useritem.admintype == 2) {
                admin.setText("官方账号");
            } else if (useritem.admintype == 3) {
                admin.setText("日常管理员");
            }
        }
        View vipview = m_rootView.findViewById(R.id.vip);
        // Unlike the badges above, the VIP mark is set both ways on every call.
        if (useritem.bvip) {
            vipview.setVisibility(View.VISIBLE);
        } else {
            vipview.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * One listener serves every clickable view and dispatches on the view id.
     */
    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.followbtn || view.getId() == R.id.followbtn1) {
                if (!ModMgr.getUserMgr().isLogin()) {
                    BaseToast.show("请先登录哦");
                    return;
                }

                // Both follow buttons stay disabled until followuser's callback, or cancelling
                // the unfollow dialog, re-enables them.
                followbtn.setClickable(false);
                followbtn1.setClickable(false);

                // Status 0 follows at once. Otherwise a confirmation dialog decides: mLsn
                // unfollows, and mCancelLsn re-enables the buttons on the negative button or on
                // cancel.
                if (useritem.followstauts == 0) {
                    followuser(true);
                } else {
                    new AlertDialog.Builder(UserInfoActivity.this).setMessage("你不再关注 " + useritem.name + "了吗?").setPositiveButton("不关注了", mLsn)
                            .setNegativeButton("取消", mCancelLsn).show().setOnCancelListener(mCancelLsn);
                }
            } else if (view.getId() == R.id.user_header || view.getId() == R.id.user_header1) {

                // A header tap on someone else's profile does something only for admins (admin
                // type above 0), who get AdminMgr.forbiduser; on the user's own profile it opens
                // the same dialog as the more button.
                if (ModMgr.getUserMgr().getUserID() != useritem.id) {
                    if (ModMgr.getUserMgr().getAdminType() > 0) {
                        AdminMgr.getInstance().forbiduser(useritem, view.getContext());
                    }
                    return;
                }

                UserMoreDialog dialog = new UserMoreDialog(UserInfoActivity.this);
                dialog.setUser(useritem);
                dialog.show();
            } else if (view.getId() == R.id.agepanel) {
                BaseToast.show("从注册腐次元账号这天开始");
            } else if (view.getId() == R.id.fanspanel) {
                // Opening the user's own fans list hides the new-fans badge and stores the current
                // count as the baseline that setusersocial compares against.
                if (ModMgr.getUserMgr().getUserID() == useritem.id) {
                    TextView tv = m_rootView.findViewById(R.id.newfans);
                    tv.setVisibility(View.GONE);
                    ConfMgr.setIntValue("appconfig", "fans_num", useritem.fannum, false);
                }
                Intent intent = new Intent(UserInfoActivity.this, FansActivity.class);
                Bundle parambuder = new Bundle();
                parambuder.putSerializable("user", useritem);
                // Type 0 is sent from the fans panel and type 1 from the concern panel below.
                parambuder.putSerializable("type", 0);
                intent.putExtra("user", parambuder);
                startActivity(intent);
            } else if (view.getId() == R.id.concernpanel) {
                Intent intent = new Intent(UserInfoActivity.this, FansActivity.class);
                Bundle parambuder = new Bundle();
                parambuder.putSerializable("user", useritem);
                parambuder.putSerializable("type", 1);
                intent.putExtra("user", parambuder);
                startActivity(intent);
            } else if (view.getId() == R.id.title_back_btn || view.getId() == R.id.title_back_btn1) {
                UserInfoActivity.this.finish();
            } else if (view.getId() == R.id.title_more_btn) {
                UserMoreDialog dialog = new UserMoreDialog(UserInfoActivity.this);
                dialog.setUser(useritem);
                dialog.show();
            }
        }
    };


    /**
     * Positive button of the unfollow confirmation dialog.
     */
    DialogInterface.OnClickListener mLsn = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int i) {
            followuser(false);
        }
    };

    /**
     * Cancel button, back key or outside touch on the unfollow confirmation.
     */
    class CancelListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
        /**
         * Forwards to onCancel, so the negative button and a dialog cancel share one re-enable
         * path.
         */
        public void onClick(DialogInterface dialog, int i) {
            onCancel(dialog);
        }

        public void onCancel(DialogInterface dialog) {
            followbtn.setClickable(true);
            followbtn1.setClickable(true);
        }
    }
    CancelListener mCancelLsn = new CancelListener();

    /**
     * SocialMgr performs the follow or unfollow. The callback always re-enables both buttons, but
     * only on success does it change followstauts, show a toast and repaint the buttons; on
     * failure the state stays and no toast is shown.
     */
    void followuser(final boolean bfollow) {
        SocialMgr.getInstance().followuser(bfollow, useritem, new ResultDelegate() {
            @Override
            public void onResult(boolean bSuccess) {
                followbtn.setClickable(true);
                followbtn1.setClickable(true);
                if (bSuccess) {
                    if (bfollow) {
                        useritem.followstauts = 1;
                        BaseToast.show("关注成功");
                    } else {
                        useritem.followstauts = 0;
                        BaseToast.show("取消关注成功");
                    }
                    setfollowstatus();
                }
            }
        });
    }

    void setfollowstatus() {
        // Followed: the first button is shown as selected and the second is hidden. Otherwise the
        // first is unselected and the second is shown.
        if (useritem.followstauts == 1) {
            followbtn.setSelected(true);
            followbtn1.setVisibility(View.INVISIBLE);
        } else {
            followbtn.setSelected(false);
            followbtn1.setVisibility(View.VISIBLE);
        }
    }

}
