/*
 * Drives the user/settings page: it inflates one layout, sends every tappable row through a single
 * click listener, and keeps badges, counters, login state, VIP text and the cache size up to date.
 * Three message-bus observers are attached in onCreateView and detached in onDestroy: the list
 * observer, the new-tag observer and the fragment itself as user-manager observer. Bus callbacks,
 * network delegates and background jobs all write back through the shared rootview field, so each
 * helper assumes onCreateView has already run. Trial VIP state lives in a stored "freevipdate"
 * config string: getFreeVip writes it and onCreateView reads it.
 */
package com.zenbedor.ui.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.smallpiccache.SmallPicCacheMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.KwTimer;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.INewTagObserver;
import com.zenbedor.core.observers.IUserMgrObserver;
import com.zenbedor.core.observers.ext.ListObserver;
import com.zenbedor.core.observers.ext.NewTagObserver;
import com.zenbedor.mod.list.ComicList;
import com.zenbedor.mod.list.ListType;
import com.zenbedor.ui.comic.ComicUpdateMgr;
import com.zenbedor.ui.comic.MyComicFragment;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.social.BrowserActivity;
import com.zenbedor.ui.user.CommentIndicatorFragment;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.umengkit.ClaimStoreStars;
import com.zenbedor.yourking.App;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

/**
 * Implements IUserMgrObserver so that login, logout, info refresh, VIP and ad-removal events from
 * the user manager redraw the header area.
 */
public class SettingFragment extends BaseFragment implements IUserMgrObserver {

    public static final String Tag = "SettingFragment";
    KwTimer sTimer;
    /**
     * Root of the inflated layout, set in onCreateView; almost every method finds its views
     * through it, so none of them may run before the view exists.
     */
    private View rootview = null;

    /**
     * Receives new-tag notifications (comic updates, unread messages, comment likes, score
     * changes) and turns them into badge visibility on this page.
     */
    NewTagObserver newob = new NewTagObserver() {
        @Override
        public void INewTagObserver_UpdateComicOver(boolean bnew) {
            // Detached fragments skip the update; returning here avoids touching the page once the
            // fragment is no longer attached.
            if (isDetached()) {
                return;
            }
            // The update tip is hidden with INVISIBLE rather than GONE, so the row keeps its
            // layout space whether or not the tip shows.
            if (bnew) {
                rootview.findViewById(R.id.updatetip).setVisibility(View.VISIBLE);
            } else {
                rootview.findViewById(R.id.updatetip).setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void INewTagObserver_UpdateMessage(int count) {
            if (isDetached()) {
                return;
            }
            View msgicon = rootview.findViewById(R.id.msgcount);
            // Only a positive count matters; the badge shows no number, so a count of 1 and a
            // count of 30 look the same.
            if (count > 0) {
                msgicon.setVisibility(View.VISIBLE);
            } else {
                msgicon.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void INewTagObserver_UpdateCommentLikeAdd(int count) {
            if (isDetached()) {
                return;
            }
            TextView commentLikeCount = rootview.findViewById(R.id.commentlikecount);
            if (count > 0) {
                // The count is shown with a plus sign and a like suffix, e.g. count 5 gives "+5赞";
                // zero or negative hides it.
                commentLikeCount.setText("+" + count + "赞");
                commentLikeCount.setVisibility(View.VISIBLE);
            } else {
                commentLikeCount.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void INewTagObserver_ScoreChange(int sub) {
            // A zero change is ignored. Otherwise setUserInfo first redraws the score line, then
            // the tip shows the delta: +20 gives "+20", and -20 needs no added sign because
            // concatenating the int already yields "-20".
            if (sub != 0) {
                setUserInfo();
                if (sub > 0) {
                    TextView tipview = rootview.findViewById(R.id.scoretip);
                    tipview.setText("+" + sub);
                    tipview.setVisibility(View.VISIBLE);
                } else {
                    TextView tipview = rootview.findViewById(R.id.scoretip);
                    tipview.setText("" + sub);
                    tipview.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment framework adds the returned view
        // to the container itself.
        View view = inflater.inflate(R.layout.setting_fragment, container, false);
        rootview = view;
        // Every row registers the same clickListener, which picks the action by view id, so a new
        // row needs both a registration here and a case in that switch.
        view.findViewById(R.id.login_panel).setOnClickListener(clickListener);
        view.findViewById(R.id.download_panel).setOnClickListener(clickListener);
        view.findViewById(R.id.history_panel).setOnClickListener(clickListener);
        view.findViewById(R.id.clear_cache_panel).setOnClickListener(clickListener);
        view.findViewById(R.id.advise_panel).setOnClickListener(clickListener);
        view.findViewById(R.id.evaluate_panel).setOnClickListener(clickListener);
        view.findViewById(R.id.about_panel).setOnClickListener(clickListener);
        view.findViewById(R.id.local_panel).setOnClickListener(clickListener);
        view.findViewById(R.id.upload_panel).setOnClickListener(clickListener);
        view.findViewById(R.id.videolike).setOnClickListener(clickListener);
        view.findViewById(R.id.musiclike).setOnClickListener(clickListener);
        view.findViewById(R.id.piclike).setOnClickListener(clickListener);
        view.findViewById(R.id.message_panel).setOnClickListener(clickListener);
        view.findViewById(R.id.logout_panel).setOnClickListener(clickListener);
        view.findViewById(R.id.buyvip).setOnClickListener(clickListener);
        view.findViewById(R.id.policy_panel).setOnClickListener(clickListener);
        view.findViewById(R.id.userprotocal_panel).setOnClickListener(clickListener);
        view.findViewById(R.id.mycomment_panel).setOnClickListener(clickListener);
        view.findViewById(R.id.delaccount_panel).setOnClickListener(clickListener);

        // The reward-video row gets a click listener but may be hidden right after, either when
        // ads are set to show with delay or for one specific distribution channel.
        View rewardpanel = view.findViewById(R.id.rewardpanel);
        rewardpanel.setOnClickListener(clickListener);

        if (LocalADMgr.getInstance().isDelayShowAD()) {
            rewardpanel.setVisibility(View.GONE);
        }
        if (AppInfo.CHANNEL.equals("vivo")) {
            rewardpanel.setVisibility(View.GONE);
        }

        view.findViewById(R.id.scoretip).setOnClickListener(clickListener);
        view.findViewById(R.id.scorequest).setOnClickListener(clickListener);
        view.findViewById(R.id.login_success).setOnClickListener(clickListener);
        // Kept in a field because Resume and the click handler both set its selected state from
        // the global night-mode flag.
        nightview = view.findViewById(R.id.nightswitch);
        nightview.setOnClickListener(clickListener);
        view.findViewById(R.id.personswitch).setOnClickListener(clickListener);
        TextView vipcode = view.findViewById(R.id.vipcode);

        // A non-empty date means a trial code was redeemed earlier (getFreeVip stores the time it
        // was redeemed).
        String date = ConfMgr.getStringValue("appconfig", "freevipdate", "");
        if (!TextUtils.isEmpty(date)) {
            // free trial lasts three days from the stored date
            KwDate kwdate = new KwDate(date).increase(86400, 3);
            Date now = new Date();
            // While the trial end lies in the future, the user manager is marked free VIP again
            // each time this view is built. Once it has passed, neither branch touches vipcode, so
            // it keeps its layout visibility and gets no click listener.
            if (kwdate.after(now)) {
                vipcode.setText("会员试用中");
                vipcode.setVisibility(View.VISIBLE);
                ModMgr.getUserMgr().setFreeVip();
            }
        } else {
            // The code-entry label is shown and made clickable only when the ad manager allows the
            // trial and the VIP status is 3; tapping it then opens getFreeVip through the vipcode
            // case.
            if (LocalADMgr.getInstance().bshowviptry == true && ModMgr.getUserMgr().vipStatus() == 3) {
                vipcode.setVisibility(View.VISIBLE);
                vipcode.setOnClickListener(clickListener);
            } else {
                vipcode.setVisibility(View.INVISIBLE);
            }
        }


        // Both fill counters right away: the download count synchronously, the cache size later
        // from a background job.
        setDownCount();
        initCache();
        // These attachments must stay paired with the detachMessage calls in onDestroy, otherwise
        // the bus keeps calling into a dead view.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LIST, listob);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_NEWTAG, newob);
        // Falls back to a fixed account name when the config has no value.
        String weixin = ConfMgr.getStringValue("appconfig", "server_weixin", "腐次元APP");
        TextView wxview = view.findViewById(R.id.weixinname);
        wxview.setText("微信公众号：" + weixin + "（关注有福利哦）");

        // For a user already logged in, the login prompt row is hidden and the header, profile
        // info and like count are filled at once instead of waiting for a login event.
        if (ModMgr.getUserMgr().isLogin()) {
            view.findViewById(R.id.setting00).setVisibility(View.INVISIBLE);
            setLoginStatus(true);
            refreshLikeNum();
        }
        // Attached after the initial login check, so the first state is drawn by this method and
        // later changes arrive through the IUserMgrObserver callbacks.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USERMGR, this);
        // 同步显示会员状态
        setVipTip(ModMgr.getUserMgr().vipStatus());
        // When the social manager reports unread messages, syncNotify calls UpdateMessage(1) on
        // the attached new-tag observers, which includes newob attached just above, so the message
        // badge shows as soon as the page opens.
        if (SocialMgr.getInstance().needLoadNewMessage()) {
            MessageManager.getInstance().syncNotify(MessageID.OBSERVER_NEWTAG, new MessageManager.Caller<INewTagObserver>() {
                @Override
                public void call() {
                    ob.INewTagObserver_UpdateMessage(1);
                }
            });
        }
        return view;
    }

    View nightview;

    /**
     * Shows a dialog for entering a trial code; a correct code starts the trial locally without
     * any network call.
     */
    void getFreeVip() {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout l = (LinearLayout) inflater.inflate(R.layout.freevipdialog, null);
        // The only button carries a cancel label and a null listener, so tapping it just closes
        // the dialog; the real action is the getbtn inside the inflated layout.
        final AlertDialog dlg = new AlertDialog.Builder(getActivity()).setView(l).setTitle("领取规则")
                .setPositiveButton("取消", null).show();
        dlg.setCancelable(true);
        // Back may close the dialog but a tap outside it does not, so a stray touch does not
        // discard a code being typed.
        dlg.setCanceledOnTouchOutside(false);

        l.findViewById(R.id.getbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText code = l.findViewById(R.id.vipcode);
                String word = code.getText().toString();
                // An empty entry is rejected first, so a blank code never counts as a match even
                // if the configured code were blank.
                if (!TextUtils.isEmpty(word) && word.equals(LocalADMgr.getInstance().vipcode)) {
                    // Saves the current time as the trial start; onCreateView later adds three
                    // days to it to decide whether the trial is still running.
                    ConfMgr.setStringValue("appconfig", "freevipdate",
                            new KwDate().toDateTimeString(), false);
                    ModMgr.getUserMgr().setFreeVip();
                    TextView tv = rootview.findViewById(R.id.vipcode);
                    BaseToast.show("三日会员试用领取成功");
                    tv.setText("会员试用中");
                    MobclickAgent.onEvent(MainActivity.getInstance(), "freevipget");
                    dlg.dismiss();
                } else {
                    BaseToast.show("请输入正确的试用码");
                }
            }
        });

    }

    /**
     * Fills the name and status line from the cached UserItem; it does no fetching, so callers
     * must refresh the item first when they need fresh data.
     */
    void setUserInfo() {
        UserItem userItem = ModMgr.getUserMgr().getUserItem();
        TextView userinfo = rootview.findViewById(R.id.userinfo);
        TextView usernameview = rootview.findViewById(R.id.username);
        usernameview.setText(userItem.name);
        // Status 1 shows a muted message, replaced by one with the end date when forbdeadline is
        // set. Any other status shows age and coins, e.g. "腐龄 " + getFuTime() + "  金币 " + 120.
        if (userItem.stat == 1) {
            userinfo.setText("您因被举报多次,已经被禁言");
            if (!TextUtils.isEmpty(userItem.forbdeadline)) {
                userinfo.setText("您因发布违规内容被禁言到" + userItem.forbdeadline);
            }
        } else {
            userinfo.setText("腐龄 " + userItem.getFuTime() + "  金币 " + userItem.score);
        }
        userinfo.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the profile from the server and redraws the info line; the checks on rootview and
     * the main activity keep the request from starting when there is no page to update.
     */
    void refreshZoneMsg() {
        if (rootview != null && MainActivity.getInstance() != null) {
            SocialMgr.getInstance().fetchUserInfo(ModMgr.getUserMgr().getUserItem(), new ResultDelegate() {
                @Override
                public void onResult(boolean success) {
                    // On failure the info line is hidden rather than left showing possibly stale
                    // values.
                    TextView userinfo = rootview.findViewById(R.id.userinfo);
                    if (success) {
                        setUserInfo();
                        userinfo.setVisibility(View.VISIBLE);
                    } else {
                        userinfo.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Measuring the cache may touch storage, so it runs on a pool thread and only the text update
     * is posted back to the UI thread through syncRun.
     */
    void initCache() {
        final MessageManager.Runner o = new MessageManager.Runner() {
            @Override
            public void call() {
                final double temp = RequestorFactory.getCacheSize();
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        // One decimal place, so 12.345 becomes "12.3M".
                        String tv = String.format("%.1f", temp);
                        TextView cacheviewa = rootview.findViewById(R.id.cachesize);
                        cacheviewa.setText(tv + "M");
                    }
                });

            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, o);

    }

    /**
     * 同步用户爱心
     */
    void refreshLikeNum() {
        // Fetches the user's count data and, on success, shows the received-flowers line only when
        // mPicLike is positive, e.g. 7 gives "收到7朵花"; zero leaves the line in its layout state.
        if (brequest) {
            return;
        }
        SocialMgr.getInstance().fetchUserInfoCount(ModMgr.getUserMgr().getUserItem(), new ResultDelegate() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    UserItem user = ModMgr.getUserMgr().getUserItem();
                    // rootview is checked again because the result arrives asynchronously and may
                    // come after the view is gone.
                    if (user.mPicLike > 0 && rootview != null) {
                        TextView likenum = rootview.findViewById(R.id.likenum);
                        likenum.setText("收到" + user.mPicLike + "朵花");
                        likenum.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    boolean brequest = false;

    /**
     * One dispatcher for every tappable view on the page, keyed by view id; several cases return
     * early to send a logged-out user to the login flow instead of opening the target page.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View btn) {
            if (btn == null) {
                return;
            }

            switch (btn.getId()) {
                case R.id.videolike:
                    // The numeric user id is turned into a string by concatenating an empty
                    // string, because the newInstance factories take it as text.
                    FragmentControl.getInstance().showMainFrag(MyAnimFragment.newInstance(ModMgr.getUserMgr().getUserID()
                            + "", ModMgr.getUserMgr().getUserName()), "MyAnimFragment");
                    break;
                case R.id.musiclike:
                    FragmentControl.getInstance().showMainFrag(MyMusicFragment.newInstance(
                            ModMgr.getUserMgr().getUserID()
                                    + "", ModMgr.getUserMgr().getUserName()), "MyMusicFragment");
                    break;
                case R.id.piclike:
                    FragmentControl.getInstance().showMainFrag(MyFuPicFragment.newInstance(
                            ModMgr.getUserMgr().getUserID()
                                    + "", ModMgr.getUserMgr().getUserName()), "MyFuPicFragment");
                    break;
                case R.id.local_panel:
                    // Opening the local comic list clears the update tip here and tells the update
                    // manager the new comics were opened.
                    View view = rootview.findViewById(R.id.updatetip);
                    view.setVisibility(View.INVISIBLE);
                    ComicUpdateMgr.getInst().setNewComicOpen();
                    FragmentControl.getInstance().showMainFrag(new MyComicFragment(), "MyComicFragment");
                    break;
                case R.id.logout_panel:
                    // Logout runs only for a logged-in user; the header is then reset by the
                    // IUserMgrObserver_LoginOut callback, not here.
                    if (!ModMgr.getUserMgr().isLogin()) {
                        return;
                    }
                    ModMgr.getUserMgr().logout();
                    BaseToast.show("登出成功");
                    break;
                case R.id.upload_panel:
                    // Uploads require login: a logged-out tap starts login and opens nothing.
                    if (!ModMgr.getUserMgr().isLogin()) {
                        ModMgr.getUserMgr().Login(getActivity());
                        return;
                    }
                    FragmentControl.getInstance().showMainFrag(MyPicFragment.newInstance(ModMgr.getUserMgr().getUserID()
                            + "",
                            ModMgr.getUserMgr().getUserName()), "MyPicFragment");
                    break;
                case R.id.history_panel:
                    FragmentControl.getInstance().showMainFrag(new HistoryFragment(), "HistoryFragment");
                    break;
                case R.id.download_panel:
                    FragmentControl.getInstance().showMainFrag(new DownFragment(), "HistoryFragment");
                    break;
                case R.id.clear_cache_panel:
                    // The row is disabled and relabelled while the cache is being deleted on a
                    // background thread, which blocks a second clear from starting; the UI-thread
                    // runner restores the label and the enabled state and sets the size to "0M".
                    TextView cacheview = btn.findViewById(R.id.setting2);
                    cacheview.setText("清除数据中...");
                    btn.setEnabled(false);
                    MessageManager.Runner o = new MessageManager.Runner() {
                        @Override
                        public void call() {
                            RequestorFactory.cleanCache();
                            MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                                @Override
                                public void call() {
                                    TextView cacheviewa = btn.findViewById(R.id.setting2);
                                    cacheviewa.setText("清除缓存");
                                    btn.setEnabled(true);
                                    TextView cacheviewb = rootview.findViewById(R.id.cachesize);
                                    cacheviewb.setText("0M");
                                    BaseToast.show("缓存清除完成");
                                }

                            });
                        }
                    };
                    KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, o);
                    break;
                case R.id.advise_panel:
                    FragmentControl.getInstance().showMainFrag(new AdviseFragment(), "AboutFragment");
                    break;
                case R.id.delaccount_panel:
                    // A logged-out user only gets a toast; otherwise a confirm dialog appears and
                    // the delete happens in mLsn2 only after the positive button.
                    if (!ModMgr.getUserMgr().isLogin()) {
                        BaseToast.show("你还没登录账号哦");
                        return;
                    }
                    new AlertDialog.Builder(getContext())
                            .setTitle("注销账号")
                            .setMessage("注销账号会清除您发布的所有内容（图片，视频，产品，评论等)，并且您的腐龄会清零，确定要注销账号吗？")
                            .setPositiveButton("确定", mLsn2).setNegativeButton("取消", null).show();
                    break;
                case R.id.evaluate_panel:
                    ClaimStoreStars.getInstance().open_market(getActivity());
                    break;
                case R.id.about_panel:
                    FragmentControl.getInstance().showMainFrag(new AboutFragment(), "AboutFragment");
                    break;
                case R.id.login_success:
                    UserItem user = ModMgr.getUserMgr().getUserItem();
                    SocialMgr.getInstance().showUserActivity(user);
                    break;
                case R.id.buyvip:
                    if (!ModMgr.getUserMgr().isLogin()) {
                        ModMgr.getUserMgr().Login(getActivity());
                        return;
                    }
                    FragmentControl.getInstance().showMainFrag(new VipInfoFragment(), "VipInfoFragment");
                    break;
                case R.id.scoretip:
                    // Tapping the score tip dismisses it with GONE, unlike the INVISIBLE used
                    // elsewhere, so it gives up its layout space.
                    TextView tv = rootview.findViewById(R.id.scoretip);
                    tv.setVisibility(View.GONE);
                    break;
                case R.id.scorequest:
                    new AlertDialog.Builder(getContext()).setIcon(R.drawable.ic_launcher)
                            .setMessage("金币可以下载视频，兑换换名卡,头像卡,并且解锁更多隐藏功能,赶紧去看视频积攒金币吧（点击右下角的火鸡盘）").setPositiveButton("我知道了", null).show();
                    break;
                case R.id.rewardpanel:
                    SocialMgr.getInstance().showRewardVideo("setting", getActivity());
                    break;
                case R.id.mycomment_panel:
                    if (!ModMgr.getUserMgr().isLogin()) {
                        ModMgr.getUserMgr().Login(getActivity());
                        return;
                    }
                    // The like badge is cleared before the comment page opens, so the count is
                    // treated as seen.
                    TextView commentlikecount = rootview.findViewById(R.id.commentlikecount);
                    commentlikecount.setVisibility(View.INVISIBLE);
                    FragmentControl.getInstance().showMainFrag(new CommentIndicatorFragment(), "CommentIndicatorFragment");
                    break;
                case R.id.message_panel:
                    if (!ModMgr.getUserMgr().isLogin()) {
                        ModMgr.getUserMgr().Login(getActivity());
                        return;
                    }
                    View msgview = rootview.findViewById(R.id.msgcount);
                    msgview.setVisibility(View.INVISIBLE);
                    FragmentControl.getInstance().showMainFrag(new MessageFragment(), "MessageFragment");
                    break;
                case R.id.login_panel:
                    if (!ModMgr.getUserMgr().isLogin()) {
                        ModMgr.getUserMgr().Login(getActivity());
                    }
                    break;
                case R.id.vipcode:
                    getFreeVip();
                    break;
                case R.id.personswitch:
                    // Only flips the view's selected state; this handler changes no setting of its
                    // own.
                    View personview = rootview.findViewById(R.id.personswitch);
                    boolean bcode = personview.isSelected();
                    if (bcode) {
                        personview.setSelected(false);
                    } else {
                        personview.setSelected(true);
                    }
                    break;
                case R.id.nightswitch:

                    // The choice reads the global App.isNightMode flag, not the switch's selected
                    // state, so the switch is brought back in line with the actual mode on each
                    // tap.
                    boolean bopen = App.isNightMode;
                    if (!bopen) {
                        nightview.setSelected(true);
                        MainActivity.getInstance().ChangeToNight();
                    } else {
                        nightview.setSelected(false);
                        MainActivity.getInstance().ChangeToDay();

                    }
                    break;
                case R.id.policy_panel:
                    // Both policy rows open the in-app browser activity with a url and a title
                    // extra, launched from the main activity instance.
                    Intent intent = new Intent(MainActivity.getInstance(), BrowserActivity.class);
                    intent.putExtra("url", "http://appsite.example/share_files/private_policy_you.html");
                    intent.putExtra("title", "隐私协议");
                    MainActivity.getInstance().startActivity(intent);
                    break;
                case R.id.userprotocal_panel:
                    Intent intent2 = new Intent(MainActivity.getInstance(), BrowserActivity.class);
                    intent2.putExtra("url", "http://appsite.example/share_files/user_protocol_you.html");
                    intent2.putExtra("title", "用户协议");
                    MainActivity.getInstance().startActivity(intent2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs the account deletion when the confirm dialog's positive button is pressed.
     */
    DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            SocialMgr.getInstance().deleteAccount(getContext());
        }
    };

    /**
     * List updates of every type arrive here, but only the download list changes this page's
     * download counter.
     */
    private ListObserver listob = new ListObserver() {
        @Override
        public void IListObserver_updateComic(ComicList list) {
            if (list.getType() == ListType.LIST_DOWNLOAD) {
                setDownCount();
            }
        }
    };

    /**
     * An absent or empty download list hides the counter; otherwise it shows the size, e.g. 3
     * items gives "3".
     */
    void setDownCount() {
        TextView downview = rootview.findViewById(R.id.downcount);
        ComicList downlist = ModMgr.getListMgr().getList(ListType.LIST_DOWNLOAD);
        if (downlist == null || downlist.size() == 0) {
            downview.setVisibility(View.INVISIBLE);
        } else {
            downview.setText(downlist.size() + "");
            downview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the last avatar decoded in setUserPicAndName.
     */
    Bitmap userbitmap;

    @Override
    public void Resume() {
        super.Resume();
        MobclickAgent.onPageStart(Tag);
        setUserPicAndName();
        SocialMgr.getInstance().requestRecentMsg(false);
        if (nightview != null) {
            if (App.isNightMode) {
                nightview.setSelected(true);
            } else {
                nightview.setSelected(false);
            }
        }
    }

    @Override
    public void Pause() {
        super.Pause();
        MobclickAgent.onPageEnd(Tag);
    }

    @Override
    public void onDestroy() {
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LIST, listob);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USERMGR, this);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_NEWTAG, newob);
        super.onDestroy();
    }

    @Override
    public void IUserMgrObserver_LoginFailed() {
        setLoginStatus(false);
    }

    @Override
    public void IUserMgrObserver_LoginSuccess() {
        refreshLikeNum();
        setLoginStatus(true);
        SocialMgr.getInstance().requestRecentMsg(true);
    }

    @Override
    public void IUserMgrObserver_LoginOut() {
        SocialMgr.getInstance().clearMessageId();
        setLogoutStatus();
    }

    @Override
    public void IUserMgrObserver_RefreshInfo() {
        setLoginStatus(true);
    }

    /**
     * Shows the login prompt again and makes the login row clickable, undoing what
     * setLoginStatus(true) disabled.
     */
    void setLogoutStatus() {
        rootview.findViewById(R.id.logintip).setVisibility(View.VISIBLE);
        rootview.findViewById(R.id.login_success).setVisibility(View.INVISIBLE);
        rootview.findViewById(R.id.login_fail).setVisibility(View.INVISIBLE);
        rootview.findViewById(R.id.login_panel).setClickable(true);
    }

    void setUserPicAndName() {
        // The avatar loads asynchronously; the callback ignores results once the fragment is no
        // longer added or has no view, and decodes the image from the returned file path instead
        // of using the bitmap argument. The name is set right away without waiting for it.
        SmallPicCacheMgr.asynGetPic(ModMgr.getUserMgr().getUserPicUrl(), new SmallPicCacheMgr.ISmallPicCacheListener() {
            @Override
            public void onGetPicFinish(final boolean success, String url, final String picpath, Object data,
                                       Bitmap bitmap) {
                if (!isAdded()) {
                    return;
                }
                if (rootview == null) {
                    return;
                }
                userbitmap = BitmapFactory.decodeFile(picpath);
                ImageView iv = rootview.findViewById(R.id.userface);
                iv.setImageBitmap(userbitmap);
            }
        }, null, true, null);
        TextView usernameview = rootview.findViewById(R.id.username);
        usernameview.setText(ModMgr.getUserMgr().getUserName());
    }

    /**
     * On success the login row stops being clickable, the success panel shows, the score tip is
     * hidden and the profile is fetched again; on failure only the three panels are switched and
     * the row stays clickable.
     */
    void setLoginStatus(boolean success) {
        if (success) {
            rootview.findViewById(R.id.login_panel).setClickable(false);
            rootview.findViewById(R.id.logintip).setVisibility(View.INVISIBLE);
            rootview.findViewById(R.id.login_success).setVisibility(View.VISIBLE);
            rootview.findViewById(R.id.login_fail).setVisibility(View.INVISIBLE);
            setUserPicAndName();
            TextView tv = rootview.findViewById(R.id.scoretip);
            tv.setVisibility(View.INVISIBLE);
            refreshZoneMsg();
        } else {
            rootview.findViewById(R.id.logintip).setVisibility(View.INVISIBLE);
            rootview.findViewById(R.id.login_success).setVisibility(View.INVISIBLE);
            rootview.findViewById(R.id.login_fail).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void IUserMgrObserver_OpenVip(int vipStatus) {
        setVipTip(vipStatus);
    }

    @Override
    public void IUserMgrObserver_AutoLoginSuccess() {

    }

    @Override
    public void IUserMgrObserver_RemoveAd(boolean btip) {
        if (btip) {
            rootview.findViewById(R.id.removeadtip).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The VIP badge is hidden first and shown again only for status 1, so calling this after a
     * status change removes an old badge.
     */
    void setVipTip(int vipStatus) {

        TextView tv = rootview.findViewById(R.id.viptip);
        View vip = rootview.findViewById(R.id.vip);
        vip.setVisibility(View.INVISIBLE);


        if (vipStatus == 1) { //vip
            vip.setVisibility(View.VISIBLE);
            tv.setTextColor(0xFF333333);
            tv.setText("您已经开通了会员");
            String date = ModMgr.getUserMgr().getVipDeadLine();

            // Without a deadline string the generic VIP message stays and no expiry check runs.
            if (!TextUtils.isEmpty(date)) {
                KwDate base = new KwDate(date);
                // The deadline is moved earlier by decrease(86400, 3); if that moved point still
                // lies after now, the full deadline is shown, otherwise the red warning about
                // fewer than three days left appears.
                base.decrease(86400, 3);
                KwDate now = new KwDate();
                if (base.compareTo(now) > 0) {
                    tv.setText("会员到期时间为" + date + ",点击可续费");
                } else {
                    tv.setTextColor(0xFFFF5A5A);
                    tv.setText("您的会员还有不到3天就到期了,点击续费");
                }
            }
        } else if (vipStatus == 2) {    // vip到期了 续费
            tv.setText("您的会员已过期，点击续费");
        } else if (vipStatus == 4) {    // 验证失败
            tv.setText("验证失败，请重启腐次元试下哦");
        } else {
            tv.setText("开通会员,首冲送福利");
        }
    }
}
