/*
 * Shows the track that MusicControl is currently playing, with its cover and background images,
 * uploader details, like and comment counts, a seek bar with an "mm:ss|mm:ss" time label, a
 * play-mode icon, a danmaku overlay and a comment panel that slides over the page. onCreateView
 * wires every button to one shared click listener, starts a KwTimer whose ticks refresh the
 * progress and the danmaku clock, and registers the fragment for music events through
 * MessageManager. onDestroy undoes all three. Playback callbacks, and Resume after a track change,
 * rebuild the page through setViewStatus. Comments are fetched lazily by a RequestDispatcher
 * created when the panel opens; commentdel merges each returned page into the adapter, and a user
 * drag to the top of the list asks for the next page. rootview must be assigned before any helper
 * that looks views up by id.
 */
package com.zenbedor.ui.music;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.KwTimer;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.IMusicObserver;
import com.zenbedor.ui.comic.CommentLikeMgr;
import com.zenbedor.ui.comic.ViewPagerCompat;
import com.zenbedor.ui.common.CommentListAdapter;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.cp.ConfigConstants;
import com.zenbedor.ui.cp.InstrumentedDraweeView;
import com.zenbedor.ui.cp.PerfListener;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.CommentResponse;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.music.service.AudioPlayer;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.setting.VipInfoActivity;
import com.zenbedor.ui.social.CommentMoreDialog;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.App;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;
import com.umeng.analytics.MobclickAgent;

public class MusicPlayFragment extends BaseSwipeFragment implements IMusicObserver {
    public static final   String Tag   = "MusicPlayFragment";
    /**
     * Feeds the pager at the top of the page; it receives the current track through setMusic
     * whenever the page is rebuilt.
     */
    MusicPageAdapter      madapter;

    ImageWorker           m_imgWorker;
    MusicItem             musicItem;
    /**
     * Becomes true only when the user starts a touch scroll on the comment list. onScroll requires
     * it before loading another page, so scrolling done by the code cannot trigger a load.
     */
    boolean binitscroll   = false;

    SeekBar               mSeekBar;
    View rootview;
    /**
     * Created in onCreateView and stopped in onDestroy; each tick updates the seek bar, the time
     * text and the danmaku position.
     */
    KwTimer               timer;
    DanMuControl          danMuControl;

    /**
     * Number of list rows before a later page is merged. It is used afterwards to put the user
     * back on the row they were reading.
     */
    int commentpagesize = 0;
    RequestorFactory.RequestPara requestPara;
    CommentListAdapter    commentAdapter;
    View commentpanel;
    ListView commentlist;
    /**
     * Set while a page request is in flight so that repeated onScroll calls at the top send only
     * one request; commentdel clears it when any response arrives.
     */
    boolean bloadMoreComment = false;
    boolean bneedMoreComment = false;//是否需要请求更新评论

    /**
     * Whether the comment panel is currently shown; showCommentView returns early when asked for
     * the state it is already in.
     */
    boolean bcurShowCommentView;
    /**
     * The track whose comments are loaded. It is compared by reference with musicItem to decide
     * whether the dispatcher and the list must be discarded.
     */
    MusicItem commentMusicItem;
    private RequestDispatcher m_commentdispatcher;
    /**
     * An empty replyID means a new top-level comment. replycomment fills both fields; a successful
     * post or clearreply empties them.
     */
    String replyID ="";
    String replyName = "";
    /**
     * View id given to the drawee view that is built in code, so that setControlStatus can find it
     * again with findViewById.
     */
    final int TAG_DRAWEE_V     = 10000;

    View commentheadview;

    /**
     * True between Pause and Resume; while it is set, IMusicObserver_PlayStart does not rebuild
     * the page.
     */
    boolean bpause;
    private final PerfListener mPerfListener;
    /**
     * The bundle is stored as the fragment arguments; onCreateView reads it back and passes it to
     * setIntent.
     */
    public static final MusicPlayFragment newInstance(Bundle bundle){
        MusicPlayFragment fragment = new MusicPlayFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    public MusicPlayFragment() {
        super();
        bpause = false;
        mPerfListener = new PerfListener();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        m_imgWorker = new ImageWorker(getContext(), 0, 0);


        Bundle bd = getArguments();
        if (bd != null) {
            this.setIntent(bd);
        }

        // rootview is assigned at once, because every helper called below looks up its views
        // through it.
        View rootView= inflater.inflate(R.layout.musicplayfragment, container, false);
        this.rootview = rootView;
        RelativeLayout imgcontent = (RelativeLayout)rootView.findViewById(R.id.image_content);

        // The background drawee view is built in code instead of the layout; createView handles an
        // uninitialised image pipeline.
        InstrumentedDraweeView drawView = createView();
        drawView.setId(TAG_DRAWEE_V);
        imgcontent.addView(drawView);
        //返回键
        rootView.findViewById(R.id.returnbtn).setOnClickListener(onclick);
        //点击专辑进入个人中心
        rootView.findViewById(R.id.userlayer).setOnClickListener(onclick);
        //播放
        rootView.findViewById(R.id.playbtn).setOnClickListener(onclick);
        //上一首
        rootView.findViewById(R.id.prebtn).setOnClickListener(onclick);
        //下一首
        rootView.findViewById(R.id.nextbtn).setOnClickListener(onclick);
        //收藏
        rootView.findViewById(R.id.likebtn).setOnClickListener(onclick);
        rootView.findViewById(R.id.commentshowbtn).setOnClickListener(onclick);
        //评论的相关事件
        rootView.findViewById(R.id.commentreturnbtn).setOnClickListener(onclick);
        rootView.findViewById(R.id.sendbtn).setOnClickListener(onclick);
        rootView.findViewById(R.id.downbtn1).setOnClickListener(onclick);
        rootView.findViewById(R.id.morebtn1).setOnClickListener(onclick);
        rootView.findViewById(R.id.playmode).setOnClickListener(onclick);
        rootView.findViewById(R.id.playlist).setOnClickListener(onclick);
        View viewedit = rootView.findViewById(R.id.danmuedit);
        viewedit.setOnClickListener(onclick);
        ImageView imgview = (ImageView)rootView.findViewById(R.id.danmubtn);
        imgview.setOnClickListener(onclick);

        //顶部轮播器
        LyricFragment lyric = new LyricFragment();
        // The adapter also listens for page changes, so it is added to the pager as both adapter
        // and listener.
        madapter = new MusicPageAdapter(getActivity(),getChildFragmentManager(),rootView);
        ViewPagerCompat pager = (ViewPagerCompat) rootView.findViewById(R.id.pager);
        pager.setAdapter(madapter);
        pager.addOnPageChangeListener(madapter);
        // Must run after rootview is set, since it reads the play-mode icon from it.
        setPlayModeStatus();
        this.mSeekBar = (SeekBar) rootview.findViewById(R.id.playseek);
        // A snapshot of the playing track. Resume and showCommentView later compare it by
        // reference to detect a change of track.
        musicItem = MusicControl.getInstance().getPlayMusic();
        madapter.setMusic(musicItem);
        timer = new KwTimer(new KwTimer.Listener() {
            @Override
            public void onTimer(KwTimer kwTimer) {
                //设置播放进度
                setSeekProgress();
                if(danMuControl!=null) {
                    danMuControl.updateTime();
                }
            }
        });
        this.mSeekBar.setOnSeekBarChangeListener(onseekchange);//歌曲播放进度拖动
        // The timer is started with 1000 as its interval; the listener is attached to the seek bar
        // first, so drags are handled from the first tick on.
        timer.start(1000);
        // The page is filled from MusicControl right away instead of waiting for the first
        // observer callback or timer tick.
        setControlStatus(musicItem);
        setPlayStatus(MusicControl.getInstance().isPlaying());
        setSeekProgress();

        // The adapter receives comDialogdelegate, so that choosing reply in a comment's
        // more-dialog goes to replycomment.
        commentAdapter = new CommentListAdapter(getActivity(),comDialogdelegate);
        commentpanel = rootview.findViewById(R.id.comment_panel);
        commentlist = (ListView) rootView.findViewById(R.id.comment_list);
        // The header's container view is the loading indicator for older pages. It is shown when a
        // request is sent and hidden when any response arrives.
        View headview = LayoutInflater.from(getActivity()).inflate(R.layout.commenthead,null);
        commentheadview = headview .findViewById(R.id.container);
        // The header is added before setAdapter, as older ListView versions require. It takes row
        // 0 and is counted by getCount.
        commentlist.addHeaderView(headview);
        commentlist.setAdapter(commentAdapter);




        commentlist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // 标记手指滑动过
                    binitscroll = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // A new page is requested only when the list is scrolled to its first row, no
                // request is in flight, a dispatcher exists, more pages remain and the user
                // dragged.
                if (firstVisibleItem == 0) {
                    if (!bloadMoreComment && m_commentdispatcher!=null && bneedMoreComment) {
                        if (binitscroll) {
                            bloadMoreComment = true;
                            m_commentdispatcher.requestNextPage();
                            // Clearing the flag limits each drag to one request; another touch
                            // scroll is needed to load the page after it.
                            binitscroll = false;//此处必须为false
                            commentheadview.setVisibility(View.VISIBLE);

                        }
                    }
                }
            }
        });
        // The danmaku state is restored inside initDanMu; its isShowDM value picks the toggle icon
        // and whether the edit entry is visible.
        danMuControl = new DanMuControl();
        danMuControl.initDanMu(rootview);

        if(danMuControl.isShowDM()) {
            imgview.setImageResource(R.drawable.dmontip);
            viewedit.setVisibility(View.VISIBLE);
        }else{
            imgview.setImageResource(R.drawable.dmofftip);
            viewedit.setVisibility(View.INVISIBLE);
        }
        // Paired with detachMessage in onDestroy, so the observer callbacks only reach a fragment
        // whose views exist.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MUSIC, this);

        return rootView;
    }


    /**
     * Maps the current play mode to its icon. A mode outside the three known ones leaves the icon
     * unchanged.
     */
    void setPlayModeStatus(){
        int mode = MusicControl.getInstance().getPlayMode();
        ImageView imgv = (ImageView) rootview.findViewById(R.id.playmode);
        if (mode == AudioPlayer.PLAYMODE_CICLELIST) {
            imgv.setImageResource(R.drawable.cicleplay);
        } else if (mode == AudioPlayer.PLAYMODE_SINGLE) {
            imgv.setImageResource(R.drawable.singleplay);
        }else if (mode == AudioPlayer.PLAYMODE_RAND) {
            imgv.setImageResource(R.drawable.randplay);
        }
    }


    /**
     * Handed to CommentListAdapter; its replyComment is forwarded to replycomment.
     */
    CommentMoreDialog.commentdelegate comDialogdelegate = new CommentMoreDialog.commentdelegate() {

        @Override
        public void replyComment(CommentInfo commentInfo) {
            replycomment(commentInfo);
        }

        @Override
        public void deleteComment(CommentInfo commentInfo) {

        }
    };

    /**
     * Logged-out users are sent to login and the reply state stays untouched. Otherwise the reply
     * target is stored for postcomment, the input gets a "reply to name:" hint and the keyboard
     * opens.
     */
    void replycomment(CommentInfo commentInfo) {
        if (!ModMgr.getUserMgr().isLogin()) {
            ModMgr.getUserMgr().Login(getActivity());
            return;
        }
        replyID = commentInfo.rid;
        replyName = commentInfo.username;
        EditText et = (EditText) rootview.findViewById(R.id.commentbar);
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        et.setHint("回复" + commentInfo.username + ":");
        UIUtils.showKeyboard(et);
    }

    SeekBar.OnSeekBarChangeListener onseekchange = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags by the user update the label; changes made by setSeekProgress are skipped
            // here, and that method writes the label itself.
            if (fromUser) {

                // A duration of 0 means no length is known yet, so the label is left alone and the
                // division below is avoided.
                int dur = MusicControl.getInstance().getDuration();
                if (dur == 0)
                    return;
                // Progress is treated as a percentage of the duration, which is in milliseconds.
                // Example: progress 40 and duration 245000 give 98000 ms, so 98 s, so
                // "01:38|04:05". The product fits in an int for durations up to about 21,474,836
                // ms.
                int sec = (progress * dur / 100) / 1000;
                String sszm = String.format("%02d", sec / 60);
                String sszs = String.format("%02d", sec % 60);

                int totle = (dur / 1000);
                String tsszm = String.format("%02d", totle / 60);
                String tsszs = String.format("%02d", totle % 60);

                // The same time id as in setSeekProgress, so both code paths write to one label.
                TextView timeText = (TextView) rootview.findViewById(com.alipay.sdk.R.id.time);
                timeText.setText(sszm + ":" + sszs + "|" + tsszm + ":" + tsszs);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {//当手指从bar上抬起
            if (seekBar != null) {
                int dur = MusicControl.getInstance().getDuration();
                int progress = seekBar.getProgress() * dur / 100;
                MusicControl.getInstance().seek(progress);
            }
        }
    };
    /**
     * One listener serves every clickable control; each branch is picked by the clicked view's id.
     */
    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.returnbtn) {
                close();
            } else if (v.getId() == R.id.userlayer) {
                // A uid of 0 is treated as "no uploader", so no profile is opened.
                if (musicItem == null || musicItem.uid == 0)
                    return;
                UserItem userItem = new UserItem();
                userItem.id = musicItem.uid;
                userItem.upic = musicItem.upic;
                userItem.name = musicItem.uname;
                SocialMgr.getInstance().showUserActivity(userItem,2);
            } else if (v.getId() == R.id.playbtn) {
                MusicControl.getInstance().PlayOrResume();
            } else if (v.getId() == R.id.prebtn) {
                MusicControl.getInstance().preMusic();
            } else if (v.getId() == R.id.nextbtn) {
                MusicControl.getInstance().nextMusic();
            } else if (v.getId() == R.id.likebtn) {
                // Unliking is only a local removal; liking also posts to the server. The heart
                // icon is refreshed in both cases, but the count text is not.
                if (MusicLikeMgr.getInst().isMusicLiked(musicItem)) {
                    MusicLikeMgr.getInst().removeLike(musicItem);
                } else {
                    MusicLikeMgr.getInst().addMusicLiked(musicItem);
                    MusicLikeMgr.getInst().postServerLike(musicItem);
                    BaseToast.show("收藏歌曲可以在“我的-\u2661轻音”中找到");
                }

                refreshLikeStatus(musicItem);
            } else if (v.getId() == R.id.sendbtn) {
                // Sending needs a login. The text in the input is passed as it is to postcomment.
                if (!ModMgr.getUserMgr().isLogin()) {
                    ModMgr.getUserMgr().Login(getActivity());
                    return;
                }
                EditText tv = (EditText) rootview.findViewById(R.id.commentbar);

                String comment = tv.getText().toString();
                postcomment(comment);
            }else if (v.getId() == R.id.commentshowbtn|| v.getId()==R.id.floatpanel) {
                showCommentView(true);
            } else if (v.getId() == R.id.commentreturnbtn) {
                showCommentView(false);
            } else if(v.getId() == R.id.downbtn1){
                // Any vipStatus other than 1 goes either to login (when logged out) or to the VIP
                // info screen; only 1 starts a download of the playing track.
                if(ModMgr.getUserMgr().vipStatus()!= 1) {
                    if (!ModMgr.getUserMgr().isLogin()) {
                        ModMgr.getUserMgr().Login(getActivity());
                        return;
                    }
                    Intent intent = new Intent(getActivity(), VipInfoActivity.class);
                    getActivity().startActivity(intent);
                }else{
                    //下载当前音乐
                    MusicLikeMgr.getInst().saveMusic(MusicControl.getInstance().getPlayMusic(),getActivity());
                    BaseToast.show("开始下载轻音");
                }
            } else if(v.getId() == R.id.morebtn1){
                MusicMoreDialog dialog = new MusicMoreDialog(getActivity());
                dialog.setMusic(MusicControl.getInstance().getPlayMusic());
                dialog.show();
            } else if(v.getId() == R.id.playmode){
                //切换点播放模式
                int playmode = AudioPlayer.getInstance().getPlayMode();
                int nextMode = playmode;
                if(playmode == AudioPlayer.PLAYMODE_CICLELIST){
                    nextMode = AudioPlayer.PLAYMODE_SINGLE;
                    BaseToast.show("单曲循环");
                }else if(playmode == AudioPlayer.PLAYMODE_SINGLE){
                    nextMode = AudioPlayer.PLAYMODE_RAND;
                    BaseToast.show("随机播放");
                }else if(playmode == AudioPlayer.PLAYMODE_RAND){
                    nextMode = AudioPlayer.PLAYMODE_CICLELIST;
                    BaseToast.show("列表循环");
                }
                MusicControl.getInstance().setPlayMode(nextMode);
                setPlayModeStatus();

            } else if(v.getId() == R.id.playlist){
                PlaylistControl playlistControl = new PlaylistControl(getActivity());
                playlistControl.show();
            } else if(v.getId() == R.id.danmubtn){
                //显示弹幕
                View viewedit = rootview.findViewById(R.id.danmuedit);
                // Toggles the danmaku overlay and switches the icon. The edit entry becomes
                // INVISIBLE, not GONE, so the layout does not move.
                if(danMuControl.isShowDM()) {
                    ((ImageView)v).setImageResource(R.drawable.dmofftip);
                    danMuControl.showDM(false);
                    BaseToast.show("弹幕已关闭");
                    viewedit.setVisibility(View.INVISIBLE);
                }else{
                    ((ImageView)v).setImageResource(R.drawable.dmontip);
                    danMuControl.showDM(true);
                    BaseToast.show("弹幕已打开");
                    viewedit.setVisibility(View.VISIBLE);
                }
            } else if(v.getId() == R.id.danmuedit){
                //打开弹幕
                DanmuEditDialog editDialog = new DanmuEditDialog(getActivity());
                editDialog.setControl(danMuControl);
                editDialog.show();
            }
        }
    };
    void postcomment(String comment ) {
        String content = comment;

        if (!TextUtils.isEmpty(replyID)) {
            content = "@" + replyName + " " + comment;
        }
        CommentLikeMgr.getInst().postMusicComment(content, replyID, commentMusicItem, new ResultDelegate() {
            @Override
            public void onResult(boolean bSuccess) {
                // On success the input and the reply state are reset, and the dispatcher reloads
                // from the first page. The dispatcher exists here because the panel was opened to
                // post.
                if (bSuccess) {
                    EditText et = (EditText) rootview.findViewById(R.id.commentbar);
                    et.setText("");
                    et.clearFocus();
                    et.setHint("说点什么吧");
                    UIUtils.hideKeyboard(et);
                    replyID = "";
                    replyName = "";
                    m_commentdispatcher.refresh(false);
                }
            }
        });
    }

    /**
     * Handles every comment response, for the first page and for later ones.
     */
    GaoINet.Delegate commentdel = new GaoINet.Delegate() {
        @Override
        public void onGaoNetResponseComplete(String s) {
            // The loading flag and indicator are reset before any check, so an empty or late
            // response cannot leave them stuck.
            bloadMoreComment = false;
            commentheadview.setVisibility(View.GONE);
            // A response that arrives with no dispatcher is dropped.
            if (m_commentdispatcher == null)
                return;
            if (!TextUtils.isEmpty(s)) {
                TextView tv = (TextView) commentpanel.findViewById(R.id.commenttitle);
                CommentResponse cr = RequestUtils.parseCommentJson(s);
                    // An empty list only resets the title. Nothing is merged and bneedMoreComment
                    // keeps its old value.
                    if (cr.commentList.isEmpty()) {
                        tv.setText(" 评论");
                    } else {
                        commentpagesize = commentlist.getCount();//记录停留时位置
                        // On the first page the total page count, the hot comments and the "(N条)"
                        // title are set, and the items are added with addItemTop; later pages use
                        // addItemLast.
                        if (m_commentdispatcher.curIsFirstPage()) {
                            m_commentdispatcher.setTotalPage(cr.iTotalPage);
                            if(cr.hotcommentList.size()>0)
                                commentAdapter.addItemHot(cr.hotcommentList);
                            if (cr.iTotalNum != 0) {
                                tv.setText(" 评论" + "(" + cr.iTotalNum + "条)");
                                commentAdapter.setTotalNum(cr.iTotalNum);
                            } else {
                                tv.setText(" 评论");
                            }
                            commentAdapter.addItemTop(cr.commentList);
                        } else {
                            commentAdapter.addItemLast(cr.commentList);
                        }
                        // After each merged page, this flag decides whether a drag to the top may
                        // request more.
                        bneedMoreComment = m_commentdispatcher.hasMorePage();
                        commentAdapter.notifyDataSetChanged();

                        // The first page scrolls smoothly to the last row, and binitscroll is
                        // reset so that this movement cannot trigger a load. A later page selects
                        // count minus the earlier count. Example: 21 rows before and 41 after
                        // select row 20.
                        if (m_commentdispatcher.curIsFirstPage()) {
                            binitscroll = false;
                            commentlist.smoothScrollToPosition(commentlist.getCount()-1);

                        } else {
                            commentlist.setSelection(commentlist.getCount() - commentpagesize);
                        }
                    }
                }
            }
    };

    /**
     * Showing the panel for another track discards the old dispatcher and list. A new dispatcher
     * is created with the track id as a string, and refresh(false) runs on every show. Hiding only
     * sets INVISIBLE, so reopening for the same track reuses the dispatcher.
     */
    void showCommentView(boolean bShow) {
        if (bcurShowCommentView == bShow)
            return;
        //确定当前的audio
        if (bShow) {
            if(commentMusicItem!=musicItem){
                commentMusicItem = musicItem;
                m_commentdispatcher = null;
                commentAdapter.clearItem();
            }

            clearreply();
            commentpanel.setVisibility(View.VISIBLE);
            if (m_commentdispatcher == null) {
                commentAdapter.setMusic(commentMusicItem);
                m_commentdispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.MUSIC_COMMENT, "" + commentMusicItem.id, commentdel);
            }
            m_commentdispatcher.refresh(false);
        } else {
            commentpanel.setVisibility(View.INVISIBLE);
        }
        bcurShowCommentView = bShow;
    }


    /**
     * Returns the input to a new top-level comment: both reply fields are emptied and the default
     * hint comes back.
     */
    public void clearreply() {
        replyID = "";
        replyName = "";
        EditText et = (EditText) rootview.findViewById(R.id.commentbar);
        et.setHint("说点什么吧");
    }

    /**
     * If the constructor throws NullPointerException, Fresco is initialised with the app's
     * pipeline config and the view is built once more. A second failure propagates to the caller.
     */
    protected InstrumentedDraweeView createView() {
        GenericDraweeHierarchy hierarchy = ConfigConstants.getGenericDraweeHierarchy(getContext());
        InstrumentedDraweeView draweeView = null;
        try {
            draweeView = new InstrumentedDraweeView(getContext(), hierarchy);
        } catch (NullPointerException np) {
            Fresco.initialize(App.getInstance(), ConfigConstants.getImagePipelineConfig(App.getInstance()));
        }
        if (draweeView == null) {
            draweeView = new InstrumentedDraweeView(getContext(), hierarchy);
        }
        return draweeView;
    }



    public void setIntent(Bundle intent){
    }
    /**
     * The timer and the danmaku are shut down before the observer is detached. Setting
     * danMuControl to null makes the timer callback, Resume and Pause skip it.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        if(timer!=null)timer.stop();
        if(danMuControl!=null) {
            danMuControl.release();
            danMuControl = null;
        }
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_MUSIC, this);
    }
    @Override
    public void close() {
        // Inside MainActivity the fragment is removed through FragmentControl; in any other host
        // activity the whole activity finishes.
        if (MainActivity.getInstance() == getActivity()) {//宿主页面
            FragmentControl.getInstance().closeFragment();
        } else {//其他页面走Activity关闭
            getActivity().finish();
        }
    }


    /**
     * Chooses the selected or the dark heart from MusicLikeMgr's current state for the given
     * track.
     */
    void refreshLikeStatus( MusicItem musicItem) {
        ImageView likestatus = (ImageView) rootview.findViewById(R.id.likestatus);
        if (MusicLikeMgr.getInst().isMusicLiked(musicItem)) {
            likestatus.setImageResource(R.drawable.fav_mark_sel);
        } else {
            likestatus.setImageResource(R.drawable.fav_markdark);
        }
    }
    /**
     * Fills every track-dependent view; a null item leaves the page as it is. Text fields are only
     * overwritten when their source value is present.
     */
    public void setControlStatus(MusicItem musicItem) {
        if (musicItem == null)
            return;

        ImageView userface = (ImageView) rootview.findViewById(R.id.userface);
        if (!TextUtils.isEmpty(musicItem.upic))
            m_imgWorker.loadImage("", musicItem.upic, userface);
        else
            userface.setImageResource(R.drawable.userdefault);


        ImageView bkv = (ImageView) rootview.findViewById(R.id.bkview);
        if (!TextUtils.isEmpty(musicItem.thumb)) {
            m_imgWorker.loadImage("", musicItem.thumb, bkv);
        }

        TextView username = (TextView) rootview.findViewById(R.id.username);
        if (!TextUtils.isEmpty(musicItem.uname)) {
            // When uname is set but pubtime is empty, the placeholder "无名" is shown instead.
            if (!TextUtils.isEmpty(musicItem.pubtime)) {
                username.setText(musicItem.uname + " " + musicItem.pubtime);
            }else{
                username.setText("无名");
            }
        }

        TextView contenttv = (TextView) rootview.findViewById(R.id.contentview);
        contenttv.setText(musicItem.description);

        TextView infotv = (TextView) rootview.findViewById(R.id.infotv);
        StringBuilder sbInfo = new StringBuilder();
        if (!TextUtils.isEmpty(musicItem.name)) {
            sbInfo.append(musicItem.name);
            if (!TextUtils.isEmpty(musicItem.artist)) {
                sbInfo.append("-").append(musicItem.artist);
            }
            infotv.setText(sbInfo.toString());
        }

        TextView tv = (TextView) rootview.findViewById(R.id.likenum);
        // A count of 0 or less shows the label text "收藏" (and below, "评论") instead of a number.
        if(musicItem.prefer>0) {
            tv.setText(""+musicItem.prefer);
        }else{
            tv.setText("收藏");
        }

        tv = (TextView) rootview.findViewById(R.id.showcomment);
        if(musicItem.commentnum>0){
            tv.setText(""+musicItem.commentnum);
        }else{
            tv.setText("评论");
        }
        refreshLikeStatus(musicItem);
        String backurl= musicItem.thumb == null ? "" : musicItem.thumb;

        //背景图，去掉url中的参数部分
        int index = backurl.lastIndexOf("?");
        if (index >= 0) {
            backurl = backurl.substring(0,index);
        }
        InstrumentedDraweeView mDraweeView = (InstrumentedDraweeView) rootview.findViewById(TAG_DRAWEE_V);
        mDraweeView.initInstrumentation(backurl, mPerfListener);

        ViewGroup.LayoutParams lp= mDraweeView.getLayoutParams();
        // The drawee view is set to DeviceInfo.WIDTH by DeviceInfo.HEIGHT, and new params are only
        // assigned when the check finds a difference.
        if(null==lp || lp.height != DeviceInfo.WIDTH || lp.width != DeviceInfo.HEIGHT) {
            lp = new RelativeLayout.LayoutParams(DeviceInfo.WIDTH, DeviceInfo.HEIGHT);
            mDraweeView.setLayoutParams(lp);
        }

        // ConfigConstants builds the request and controller for the stripped URL; CENTER_CROP
        // fills the screen-sized view without distortion.
        ImageRequest request = ConfigConstants.getImageRequest(mDraweeView, backurl);

        DraweeController controller = ConfigConstants.getDraweeController(request, mDraweeView);
        mDraweeView.setController(controller);
        // 居中裁切
        mDraweeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * The height keeps the image's aspect ratio at parentWidth; for example, an 800x600 image in a
     * 1080 parent gives 600*1080/800 = 810. A zero imageWidth falls back to maxHeight.
     */
    private void updateImageLayout(View imageView, int parentWidth, int maxHeight, int imageWidth, int imageHeight) {
        int height;
        if (0 != imageWidth) {
            height = imageHeight * parentWidth / imageWidth;
        } else {
            height = maxHeight;
        }
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        if (null == lp || lp.height != height || lp.width != parentWidth) {
            lp = new RelativeLayout.LayoutParams(parentWidth, maxHeight);
            imageView.setLayoutParams(lp);
        }
    }
    /**
     * The selected state marks "not playing", so the button's drawable state follows playback
     * inversely.
     */
    public void setPlayStatus(boolean bPlaying){
        Button btn = (Button) rootview.findViewById(R.id.playbtn);
        if(bPlaying){
            btn.setSelected(false);
        }else{
            btn.setSelected(true);
        }
    }

    /**
     * Syncs the bar and the label with the player. Example: position 98000 and duration 245000
     * give progress 40 (integer division) and "01:38|04:05". A duration of 0 returns before the
     * division.
     */
    void setSeekProgress(){
        int dur = MusicControl.getInstance().getDuration();
        if (dur == 0)
            return;
        //更新播放进度条
        int playDur = MusicControl.getInstance().getCurrentPosition();
        int progress = playDur * 100 / dur;
        this.mSeekBar.setProgress(progress);

        //更新播放进度文字
        int sec = (MusicControl.getInstance().getCurrentPosition()/1000);
        String sszm = String.format("%02d", sec / 60);
        String sszs = String.format("%02d", sec % 60);
        int totle = (dur / 1000);
        String tsszm = String.format("%02d", totle / 60);
        String tsszs = String.format("%02d", totle % 60);
        TextView v = (TextView) rootview.findViewById(com.alipay.sdk.R.id.time);
        v.setText( sszm + ":" + sszs
                + "|" + tsszm + ":" + tsszs);
    }
    // IMusicObserver
    public void IMusicObserver_ChangeMusic() {
    }
    /**
     * Ignored while paused; Resume catches up by comparing tracks by reference.
     */
    public void IMusicObserver_PlayStart() {
        if(bpause)
            return;
        setViewStatus();
    }
    /**
     * Re-reads the playing track and refreshes the control views and the pager, then shows the
     * playing state.
     */
    void setViewStatus(){
        musicItem = MusicControl.getInstance().getPlayMusic();
        setControlStatus(musicItem);
        madapter.setMusic(musicItem);
        setPlayStatus(true);
    }
    public void IMusicObserver_PlayComplete() {
    }
    public void IMusicObserver_PlayRealStart() {
        setPlayStatus(true);
    }

    public void IMusicObserver_PlayPause(boolean bPause){
        setPlayStatus(bPause);
    }
    public void IMusicObserver_PlayProgress(int progress) {
    }

    public void IMusicObserver_SeekComplete() {
    }
    /**
     * Back first closes an open comment panel and consumes the key; otherwise false lets the host
     * handle it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bcurShowCommentView) {
                showCommentView(false);
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the analytics page and clears bpause. The page is rebuilt only when the track changed
     * while it was paused, then the danmaku resumes.
     */
    @Override
    public void Resume() {
        super.Resume();
        MobclickAgent.onPageStart(Tag);
        bpause = false;
        if(MusicControl.getInstance().getPlayMusic()!=musicItem){
            setViewStatus();
        }
        if(danMuControl!=null)danMuControl.resume();
    }

    /**
     * Mirrors Resume: it sets bpause, so PlayStart events are ignored, ends the analytics page and
     * pauses the danmaku.
     */
    @Override
    public void Pause() {
        super.Pause();
        bpause = true;
        MobclickAgent.onPageEnd(Tag);
        if(danMuControl!=null)danMuControl.pause();
    }


}
