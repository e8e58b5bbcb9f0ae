/*
 * Shows the detail page for one comic: a header with cover, metadata and action buttons sits above
 * a sectioned list that holds the comic's parts and its latest comments. The comic passed in
 * through the arguments is completed by a COMIC_INFO request. Its response is parsed into that
 * same comicInfo object, refreshInfo redraws the header, and bLoadSucess is set; reading, storing,
 * download mode and the cover button all wait on that flag. A second request delivers comment
 * pages to commentdel, which fills the comment section and keeps a footer while more remain, and
 * LoadMore asks for further pages. The comment bar posts new comments or replies, and replyID
 * carries the comment being answered from replyComment to postComment.
 */
package com.zenbedor.ui.comic;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.melnodex.mobads.baidu.INativeResponse;
import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.ComicPart;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.smallpiccache.SmallPicCacheMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.mod.comiclib.FavoriteMgr;
import com.zenbedor.mod.list.ComicList;
import com.zenbedor.mod.list.ListType;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.CommentResponse;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.search.SearchOtherFragment;
import com.zenbedor.ui.setting.VipInfoFragment;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.umengkit.UmengShare;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Serves as the network delegate for the info request, as the delegate of the sectioned list
 * adapter, and as the comment adapter's reply callback; the comment request has its own delegate,
 * commentdel.
 */
public class ComicInfoFragment extends BaseSwipeFragment implements GaoINet.Delegate,
        SeparatedListAdapter.ListAdapterDelegate, ComicCommentListAdapter.CommentDelegate {
    public static final String Tag = "ComicInfoFragment";
    /**
     * The comic is stored under the "comicInfo" key only when it is non-null, and onCreateView
     * reads the same key. Without it the fragment shows an empty list with only the header.
     */
    public static final ComicInfoFragment newInstance(ComicInfoBase comicInfo, String title) {
        ComicInfoFragment ret = new ComicInfoFragment();
        if (comicInfo != null) {
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("comicInfo", comicInfo);
            ret.setArguments(bundle);
        }
        return ret;
    }

    /**
     * Becomes true only after a non-empty info response has been parsed. The reading, storing,
     * download-mode and cover actions do nothing until then.
     */
    private boolean bLoadSucess = false;
    private View rootview = null;
    private ComicPartListAdapter listAdapter;

    /**
     * Decoded from the cached thumbnail file, also handed to the share call, and recycled in
     * onDestroy.
     */
    private Bitmap thumbbitmap = null;

    /**
     * True when onCreateView already asked for the thumbnail, so refreshInfo does not ask twice.
     * It stays false when thumbnailImg was empty at creation, which lets refreshInfo request the
     * picture after parsing has filled the field in.
     */
    boolean bloadimage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            Serializable data = bundle.getSerializable("comicInfo");
            if (data != null)
                setComicInfo((ComicInfoBase) data);
        }

        rootview = inflater.inflate(R.layout.comicinfo_fragment, container, false);

        ListView gv = (ListView) rootview.findViewById(R.id.comicinfo_list);
        View head = View.inflate(getActivity(), R.layout.comic_info_header, null);
        // The header is added before the null check, so even a fragment with no comic has its
        // header view. The early return then skips the adapters, the listeners and both requests.
        gv.addHeaderView(head);
        if (comicInfo == null)
            return rootview;

        head.findViewById(R.id.info_comic_report).setOnClickListener(clicklistener);

        // Both sections share one SeparatedListAdapter, with parts added first and comments
        // second. The same adapter is also the list's scroll listener, and this fragment is passed
        // in as its delegate.
        rootAdapter = new SeparatedListAdapter(getActivity(), this);
        listAdapter = new ComicPartListAdapter(rootAdapter);
        listAdapter.setComicInfo(comicInfo);
        rootAdapter.addSection("漫画列表", listAdapter);

        commentAdapter = new ComicCommentListAdapter(getActivity(), rootAdapter, this);
        rootAdapter.addSection("最新评论", commentAdapter);

        ImageView iv = (ImageView) rootview.findViewById(R.id.info_comic_pic);
        iv.setOnClickListener(clicklistener);
        gv.setAdapter(rootAdapter);
        gv.setOnScrollListener(rootAdapter);
        TextView title = (TextView) rootview.findViewById(R.id.tv_Title);
        title.setText(comicInfo.name);
        rootview.findViewById(R.id.bottom_panel).setVisibility(View.GONE);

        EditText cmtbar = (EditText) rootview.findViewById(R.id.commentbar);
        cmtbar.setOnEditorActionListener(editorActionListener);
        // On finger release, a user who is not logged in gets a login prompt, and the event is
        // consumed by returning true. The EditText's own touch handling therefore does not run for
        // that release, so the bar does not start editing.
        cmtbar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!ModMgr.getUserMgr().isLogin()) {
                        new AlertDialog.Builder(getActivity()).setMessage("您还没有登录，是否现在登录？")
                                .setPositiveButton("确定", mLsn2).setNegativeButton("取消", null).show();
                        return true;
                    }
                }
                return false;
            }
        });

        if (!TextUtils.isEmpty(comicInfo.thumbnailImg)) {
            bloadimage = true;
            // The result is decoded from the cache file name rather than taken from the bim
            // argument. The isAdded and rootview check drops results that arrive after the
            // fragment has left its activity.
            SmallPicCacheMgr.asynGetPic(comicInfo.thumbnailImg, new SmallPicCacheMgr.ISmallPicCacheListener() {

                @Override
                public void onGetPicFinish(boolean bOK, String url, String fileName, Object param, Bitmap bim) {
                    if (isAdded() && rootview != null) {
                        thumbbitmap = BitmapFactory.decodeFile(fileName);
                        ImageView iv = (ImageView) rootview.findViewById(R.id.info_comic_pic);
                        iv.setImageBitmap(thumbbitmap);
                    }
                }
            }, null, true, null);
        }

        TextView text = (TextView) head.findViewById(R.id.info_comic_intro);
        text.setOnClickListener(clicklistener);
        text = (TextView) head.findViewById(R.id.info_comic_store);
        text.setOnClickListener(clicklistener);
        // If the comic is already in the LIST_RESTORE list, its unread-update flag is cleared and
        // saved back. The store button then reads as "unfavorite", and the recent part is
        // remembered. A comic no longer in the list (removed elsewhere) is not marked stored.
        ComicList recentlist = ModMgr.getListMgr().getList(ListType.LIST_RESTORE);
        // bRestore is reset first, so a true value left on the passed object does not survive
        // unless the comic is actually found in the stored list below.
        comicInfo.bRestore = false;
        if (recentlist != null) {
            int index = recentlist.indexOfEx(comicInfo);
            if (index != -1) {
                ComicInfoBase tmpbase = recentlist.get(index);
                if (tmpbase.bUpdate) {
                    tmpbase.bUpdate = false;
                    recentlist.comicInfoBeModify(tmpbase);
                }

                text.setText("取消收藏");
                comicInfo.bRestore = true;
                oldRecentPart = comicInfo.recentPart;
            }
        }

        text = (TextView) head.findViewById(R.id.info_share);
        text.setOnClickListener(clicklistener);

        text = (TextView) head.findViewById(R.id.info_cartoonist);
        text.setOnClickListener(clicklistener);

        text = (TextView) head.findViewById(R.id.info_comic_resume);
        text.setOnClickListener(clicklistener);
        text.setText("开始阅读");

        text = (TextView) rootview.findViewById(R.id.tv_Right);
        text.setVisibility(View.VISIBLE);
        text.setOnClickListener(clicklistener);

        TextView tvselect = (TextView) rootview.findViewById(R.id.btnselectall);
        tvselect.setOnClickListener(clicklistener);
        tvselect = (TextView) rootview.findViewById(R.id.btnselectno);
        tvselect.setOnClickListener(clicklistener);

        tvselect = (TextView) rootview.findViewById(R.id.btnstartdown);
        tvselect.setOnClickListener(clicklistener);
        tvselect = (TextView) rootview.findViewById(R.id.btncanceldown);
        tvselect.setOnClickListener(clicklistener);

        ImageView btnback = (ImageView) rootview.findViewById(R.id.returnbtn);
        btnback.setOnClickListener(clicklistener);

        rootview.findViewById(R.id.commentbtn).setOnClickListener(clicklistener);
        m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.COMIC_INFO, comicInfo.rid, this);
        if (comicInfo.bRestore) {
            m_dispatcher.refresh(false);
        } else {
            m_dispatcher.refresh(true);
        }
        m_commentdispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.COMIC_COMMENT, comicInfo.rid, commentdel);
        m_commentdispatcher.refresh(false);
        // The loading indicator stays visible until a non-empty info response hides it. After a
        // failed response it remains visible and a toast is shown instead.
        rootview.findViewById(R.id.loading).setVisibility(View.VISIBLE);
        // Detached again in onDestroy. An early return above skips this call, and onDestroy then
        // skips detachMsg as well, so both must stay in step.
        listAdapter.attachMsg();
        return rootview;
    }

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Both IME_ACTION_NONE and IME_ACTION_SEND post the bar's current text. Every action
            // returns true, so the default editor handling never runs.
            if (actionId == EditorInfo.IME_ACTION_NONE || actionId == EditorInfo.IME_ACTION_SEND) {
                String cmt = ((EditText) rootview.findViewById(R.id.commentbar)).getText().toString();
                postComment(cmt);
            }
            return true;
        }
    };

    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * True means the intro is limited to 3 lines. Each tap flips between 3 and 999 lines, where
     * 999 acts as no practical limit.
     */
    private boolean bIntroFold = true;
    private View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.info_comic_intro) {
                TextView tv = (TextView) v;
                if (bIntroFold) {
                    tv.setMaxLines(999);
                    bIntroFold = false;
                } else {
                    tv.setMaxLines(3);
                    bIntroFold = true;
                }
            } else if (v.getId() == R.id.info_comic_resume) {
                if (bLoadSucess) {
                    // The saved read index is used only when it falls inside arrComicParts;
                    // otherwise the first part is opened. For example, an index of 5 with 3 parts,
                    // or an index of -1, both open part 0. A null or empty part list opens
                    // nothing.
                    int readIndex = CurrentReadPartMgr.getInst().getCurReadIndex(comicInfo.rid);
                    if (comicInfo.arrComicParts != null) {
                        if (readIndex >= 0 && readIndex < comicInfo.arrComicParts.size()) {
                            ComicPart part = comicInfo.arrComicParts.get(readIndex);
                            listAdapter.readPart(part);
                        } else {
                            if (comicInfo.arrComicParts.size() > 0) {
                                ComicPart part = comicInfo.arrComicParts.get(0);
                                listAdapter.readPart(part);
                            }
                        }
                    }
                }
            } else if (v.getId() == R.id.returnbtn) {
                close();
            } else if (v.getId() == R.id.info_share) {
                UmengShare.getInstance().shareComic(comicInfo, "", thumbbitmap, getActivity());
                UmengEventTracker.trackComicShare(comicInfo, "main");
            } else if (v.getId() == R.id.info_comic_store) {
                if (bLoadSucess) {
                    // Removing clears bRestore and deletes the favorite, and the label switches
                    // back. Adding goes through restoreComic and switches the label to the
                    // unfavorite text.
                    if (comicInfo.bRestore) {
                        comicInfo.bRestore = false;
                        FavoriteMgr.getInstance().deleteFavoriteComic(comicInfo);
                        ((TextView) v).setText("收藏");
                    } else {
                        restoreComic(comicInfo);
                        ((TextView) v).setText("取消收藏");
                    }
                }

            } else if (v.getId() == R.id.info_cartoonist) {
                SearchOtherFragment searchfrag = SearchOtherFragment.newInstance(comicInfo.cartoonist, 3);
                FragmentControl.getInstance().showMainFrag(searchfrag, "SearchOtherFragment");
            } else if (v.getId() == R.id.tv_Right) {
                // Users whose vipStatus is anything other than 1 see a dialog that cannot be
                // dismissed by touching outside it. onMenuBtnClick runs in either case and toggles
                // edit mode once the comic has loaded.
                if (ModMgr.getUserMgr().vipStatus() != 1) {
                    AlertDialog dlg = new AlertDialog.Builder(getContext()).setTitle("下载提示").setMessage("会员才可以下载哦")
                            .setPositiveButton("开通会员", mLsn).setNegativeButton("下次再说", null)
                            .show();
                    dlg.setCanceledOnTouchOutside(false);
                }
                onMenuBtnClick();
            } else if (v.getId() == R.id.btnselectall) {
                listAdapter.selectAll();
            } else if (v.getId() == R.id.btnselectno) {
                listAdapter.selectReverse();
            } else if (v.getId() == R.id.btnstartdown) {
                // An empty selection is ignored. Otherwise the daily limit is checked before
                // anything is queued. The selected parts are sorted by index, passed to
                // startDownPart, and the comic is recorded with addDownBook only after queuing.
                // Finally edit mode is closed and the list is refreshed.
                HashSet<ComicPart> downparts = listAdapter.getDownPart();
                if (downparts.size() == 0)
                    return;
                if (!DownLimitMgr.getInst().isCouldDown(comicInfo.rid)) {
                    BaseToast.show("每天最多下载5本漫画");
                    return;
                }
                ArrayList<ComicPart> tempList = sortComicPart(downparts);
                ModMgr.getLocalComicMgr().startDownPart(comicInfo, tempList);
                UmengEventTracker.trackComicDownload(comicInfo);
                BaseToast.show("加入下载队列,可在“我的”中查看");
                DownLimitMgr.getInst().addDownBook(comicInfo.rid);
                onMenuBtnClick();
                listAdapter.refresh();
            } else if (v.getId() == R.id.btncanceldown) {
                onMenuBtnClick();
            } else if (v.getId() == R.id.commentbtn) {
                String cmt = ((EditText) rootview.findViewById(R.id.commentbar)).getText().toString();
                postComment(cmt);
            } else if (v.getId() == R.id.info_comic_report) {
                final String name = comicInfo.name;
                // Item 1 is preselected in the dialog, which matches reportWhich's initial value
                // of 1. Pressing the report button without choosing therefore files the second
                // reason.
                new android.app.AlertDialog.Builder(MainActivity.getInstance())
                        .setTitle("您要举报漫画《" + name + "》，请选择原因：")
                        .setSingleChoiceItems(items, 1, onchoose)
                        .setNegativeButton("取消", null)
                        .setPositiveButton("举报", mLsn3)
                        .show();
            } else if (v.getId() == R.id.info_comic_pic) {
                if (bLoadSucess) {
                    MarkFragment fragment = MarkFragment.newInstance(comicInfo);
                    FragmentControl.getInstance().showMainFrag(fragment, "MarkFragment");
                }
            }
        }
    };

    /**
     * Positive button of the download-for-members dialog. It sends a user who is not logged in to
     * login, and a logged-in user to the membership page.
     */
    DialogInterface.OnClickListener mLsn = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (!ModMgr.getUserMgr().isLogin()) {
                ModMgr.getUserMgr().Login(getActivity());
                return;
            }
            VipInfoFragment fragment = new VipInfoFragment();
            FragmentControl.getInstance().showMainFrag(fragment, "VipInfoFragment");

        }
    };

    /**
     * Positive button of the login prompts shown by the comment bar and by replyComment.
     */
    DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ModMgr.getUserMgr().Login(getActivity());

        }
    };
    /**
     * Holds the index into items last picked in the report dialog. mLsn3 maps 0 to "TORT" and 1 to
     * "SEX", then closes this fragment after filing the report.
     */
    int reportWhich = 1;
    private final String[] items = new String[] { "该漫画侵权", "该漫画含有色情或暴力" };
    DialogInterface.OnClickListener onchoose = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            reportWhich = which;
        }
    };
    DialogInterface.OnClickListener mLsn3 = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (reportWhich == 0) {
                ReportMgr.getInst().addComicReport(comicInfo, "TORT");
            } else if (reportWhich == 1) {
                ReportMgr.getInst().addComicReport(comicInfo, "SEX");
            }
            close();
        }
    };
    String oldRecentPart;

    /**
     * Set by replyComment, passed with the next posted comment, and reset to "" once any post
     * result comes back.
     */
    String replyID;

    ComicCommentListAdapter commentAdapter;
    SeparatedListAdapter rootAdapter;
    View footview;
    boolean bPostingComment = false;

    /**
     * The callback resets the bar whatever bOK says. It empties the text, drops focus, restores
     * the default hint, clears replyID and hides the keyboard, then refreshes the comment request
     * so the list can show the new entry.
     */
    void postComment(String cmt) {
        CommentLikeMgr.getInst().postComicComment(cmt, comicInfo, replyID, new ResultDelegate() {

            @Override
            public void onResult(boolean bOK) {
                EditText cmtBar = (EditText) rootview.findViewById(R.id.commentbar);
                cmtBar.setText("");
                cmtBar.clearFocus();
                cmtBar.setHint("说点什么吧");
                replyID = "";
                UIUtils.hideKeyboard(cmtBar);

                if (m_commentdispatcher != null) {
                    m_commentdispatcher.refresh(false);
                }
            }
        });
    }

    /**
     * Toggles download edit mode. bshowdown true means the download panel is shown and the part
     * list is editable. Before the comic has loaded this does nothing, so the download button's
     * label and panel stay unchanged.
     */
    protected void onMenuBtnClick() {
        if (!bLoadSucess)
            return;
        TextView btn = (TextView) rootview.findViewById(R.id.tv_Right);
        View panel = (View) rootview.findViewById(R.id.down_panel);
        if (bshowdown) {
            panel.setVisibility(View.GONE);
            btn.setText("下载");
            listAdapter.setEditable(false);
        } else {
            panel.setVisibility(View.VISIBLE);
            btn.setText("完成");
            listAdapter.setEditable(true);
        }
        bshowdown = !bshowdown;
    }

    /**
     * Adds the conic argument to favorites, while the tracking event uses the comicInfo field; the
     * only caller passes that same field.
     */
    private void restoreComic(ComicInfoBase conic) {
        UmengEventTracker.trackComicStore(comicInfo, "recentlist");
        FavoriteMgr.getInstance().addFavoriteComic(conic);
    }

    /**
     * Reused by every sortComicPart call, so the list returned by one call is cleared and refilled
     * by the next.
     */
    ArrayList<ComicPart> arrTemplist = new ArrayList<ComicPart>();

    // insertion sort of the selected parts by their index
    private ArrayList<ComicPart> sortComicPart(HashSet<ComicPart> downparts) {
        arrTemplist.clear();
        for (ComicPart part : downparts) {
            if (arrTemplist.size() == 0) {
                arrTemplist.add(part);
                continue;
            }
            // Each part is placed before the first entry with a larger index, or appended when
            // none is larger. For example, if the set yields indexes 7, 2, 5, the list grows [7] →
            // [2,7] → [2,5,7]. Because the comparison is strict, equal indexes keep their arrival
            // order.
            int i = 0;
            for (; i < arrTemplist.size(); i++) {
                if (part.index < arrTemplist.get(i).index) {
                    arrTemplist.add(i, part);
                    break;
                }
            }
            if (i == arrTemplist.size()) {
                arrTemplist.add(part);
            }
        }

        return arrTemplist;
    }

    private RequestDispatcher m_dispatcher;
    private RequestDispatcher m_commentdispatcher;

    private ComicInfoBase comicInfo;

    /**
     * A public no-argument constructor lets the platform recreate the fragment; the comic then
     * comes back from the saved arguments.
     */
    public ComicInfoFragment() {

    }

    private boolean bshowdown = false;

    private void setComicInfo(ComicInfoBase comicInfo) {
        this.comicInfo = comicInfo;
    }

    /**
     * Frees the decoded thumbnail's pixel memory and drops the reference before the base class
     * tears down.
     */
    @Override
    public void onDestroy() {
        if (thumbbitmap != null) {
            thumbbitmap.recycle();
            thumbbitmap = null;
        }
        // listAdapter is created only when a comic was supplied, so a fragment built without one
        // has nothing to detach.
        if (listAdapter != null)
            listAdapter.detachMsg();
        super.onDestroy();
    }

    @Override
    public void Resume() {
        // The feed ad is bound or hidden on every resume. The check on rootAdapter also covers
        // listAdapter, since both are created only when a comic was supplied; it re-marks the read
        // part and redraws the list.
        if (LocalADMgr.getInstance().showComicInfoFeed()) {
            initBanner();
        } else {
            View feedAd = rootview.findViewById(R.id.feed_ad);
            if (feedAd != null) {
                feedAd.setVisibility(View.GONE);
            }
        }
        if (rootAdapter != null) {
            listAdapter.refreshReadPart();
            rootAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills the header from the parsed comicInfo. The score is shown with one decimal place by
     * "##0.0", so 7 becomes "7.0" and 8.26 becomes "8.3". The id is shown with an "fv" prefix.
     */
    void refreshInfo() {
        if (rootview == null)
            return;
        TextView text = (TextView) rootview.findViewById(R.id.tv_Title);
        text.setText(comicInfo.name);

        text = (TextView) rootview.findViewById(R.id.info_id);
        text.setText("fv" + comicInfo.rid);

        text = (TextView) rootview.findViewById(R.id.info_cartoonist);
        text.setText(comicInfo.cartoonist);

        text = (TextView) rootview.findViewById(R.id.info_comic_area);
        text.setText(comicInfo.source);

        text = (TextView) rootview.findViewById(R.id.info_comic_update);
        text.setText(comicInfo.updateTime);

        text = (TextView) rootview.findViewById(R.id.info_comic_intro);
        text.setText(comicInfo.intro);

        text = (TextView) rootview.findViewById(R.id.score);
        text.setText(new DecimalFormat("##0.0").format(comicInfo.score));

        text = (TextView) rootview.findViewById(R.id.scoretip);
        text.setText(comicInfo.scoreNum + "人评分");

        View view = rootview.findViewById(R.id.lib_comic_finish);
        if (comicInfo.bEnd) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }

        text = (TextView) rootview.findViewById(R.id.info_comic_resume);
        // Uses the same bounds test as the resume button, so the label reads "continue" only when
        // a tap would open the saved part, and "start" otherwise.
        int readIndex = CurrentReadPartMgr.getInst().getCurReadIndex(comicInfo.rid);
        if (readIndex >= 0 && comicInfo.arrComicParts != null && readIndex < comicInfo.arrComicParts.size()) {
            text.setText("继续阅读");
        } else {
            text.setText("开始阅读");
        }
        // Requests the thumbnail only when onCreateView did not, that is, when thumbnailImg was
        // empty before the info response arrived.
        if (!bloadimage) {
            SmallPicCacheMgr.asynGetPic(comicInfo.thumbnailImg, new SmallPicCacheMgr.ISmallPicCacheListener() {

                @Override
                public void onGetPicFinish(boolean bOK, String url, String fileName, Object param, Bitmap bim) {
                    if (isAdded() && rootview != null) {
                        thumbbitmap = BitmapFactory.decodeFile(fileName);
                        ImageView iv = (ImageView) rootview.findViewById(R.id.info_comic_pic);
                        iv.setImageBitmap(thumbbitmap);
                    }
                }
            }, null, true, null);
        }
        rootAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGaoNetResponseComplete(String content) {
        // Responses that arrive after the fragment has left its activity are dropped.
        if (!isAdded())
            return;

        if ((m_dispatcher != null) && !TextUtils.isEmpty(content)) {
            rootview.findViewById(R.id.loading).setVisibility(View.INVISIBLE);
            // The content is parsed into the existing comicInfo, so the adapters holding that same
            // object see the new parts. bLoadSucess is set only after the header has been redrawn.
            RequestUtils.parseComicInfo(content, comicInfo);
            refreshInfo();
            bLoadSucess = true;

        } else {
            BaseToast.show("加载失败，请稍后再试");
        }
    }

    private INativeResponse m_nrDDAD;
    /**
     * Once set, it makes initBanner return at once, so Resume binds the ad at most once for this
     * fragment instance.
     */
    private FeedAD m_nrAD;

    private void initBanner() {
        if (m_nrAD != null) {
            return;
        }
        m_nrAD = LocalADMgr.getInstance().getFeedRes();
        // When no feed resource is available, the ad frame is hidden; otherwise its icon, title
        // and text are bound.
        if (m_nrAD == null) {
            View feedAd = rootview.findViewById(R.id.feed_ad);
            if (feedAd != null) {
                feedAd.setVisibility(View.GONE);
            }
        } else {
            View frameAd = rootview.findViewById(R.id.feed_ad);
            if (frameAd != null) {
                frameAd.setVisibility(View.VISIBLE);

                AQuery aq = new AQuery(frameAd);

                m_nrAD.isApp();
                View tip = rootview.findViewById(R.id.gdt_tip);
                if (m_nrAD.getADType() == 1) {
                    tip.setVisibility(View.VISIBLE);
                } else {
                    tip.setVisibility(View.INVISIBLE);
                }
                aq.id(R.id.native_icon_image).image(m_nrAD.getIconUrl(), false, true);
                aq.id(R.id.native_text).text(m_nrAD.getDesc());
                aq.id(R.id.native_title).text(m_nrAD.getTitle());

                m_nrAD.onShow(frameAd);

                frameAd.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        UmengEventTracker.trackFeedAction("info_c");
                        m_nrAD.onClick(v);
                    }
                });
                View vipTip = frameAd.findViewById(R.id.viptip);
                vipTip.setVisibility(View.INVISIBLE);

                View delBtn = frameAd.findViewById(R.id.delete_btn);
                delBtn.setVisibility(View.VISIBLE);
                // The delete button does not hide the ad. It opens the remove-ad dialog when
                // bRemoveAdSale is set, and the membership page otherwise.
                delBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (LocalADMgr.getInstance().bRemoveAdSale) {
                            ModMgr.getUserMgr().ShowRemoveadDialog(getActivity());
                        } else {
                            FragmentControl.getInstance().showMainFrag(new VipInfoFragment(), "VipInfoFragment");
                        }
                    }
                });

            }
        }
    }

    @Override
    public void LoadMore() {
        // The next page is requested only while fewer comments are loaded than commentTotalNum.
        // That total is 0 until a first non-empty page arrives, so nothing is requested before
        // then.
        if (m_commentdispatcher != null && commentAdapter.getList().size() < commentTotalNum) {
            m_commentdispatcher.requestNextPage();
        }
    }

    private int commentTotalNum;
    /**
     * Handles every comment page. An empty comment list returns early, leaving the total, the
     * section titles and the footer unchanged.
     */
    GaoINet.Delegate commentdel = new GaoINet.Delegate() {

        @Override
        public void onGaoNetResponseComplete(String content) {
            if ((m_commentdispatcher != null) && !TextUtils.isEmpty(content)) {
                CommentResponse resp = RequestUtils.parseCommentJson(content);
                if (resp.commentList.isEmpty())
                    return;
                commentTotalNum = resp.iTotalNum;
                // On the first page both section titles are rebuilt. The parts title gains a
                // notice when the VIP section is enabled, the comic is a VIP comic and the user's
                // vipStatus is not 1. The comment title shows the total, so a total of 42 gives
                // "最新评论(42)". Items from this page are added at the top, and later pages are
                // appended.
                if (m_commentdispatcher.curIsFirstPage()) {
                    ArrayList<String> headList = new ArrayList<String>();
                    String headtitle;
                    headtitle = "漫画列表";
                    if (LocalADMgr.getInstance().bVipSection) {
                        if (FavoriteMgr.getInstance().isVipComic(comicInfo) && ModMgr.getUserMgr().vipStatus() != 1) {
                            headtitle = "漫画列表" + "（为缓解服务器压力,最新章节将在第二天依次放出,非会员用户等等就可以看哦,抱歉了)";
                        }
                    }
                    headList.add(headtitle);
                    headList.add("最新评论(" + commentTotalNum + ")");
                    rootAdapter.setHeadTitle(headList);

                    commentAdapter.addItemTop(resp.commentList);

                } else {
                    commentAdapter.addItemLast(resp.commentList);
                }

                // The footer is added when more comments remain and removed once all are loaded.
                // For example, with a total of 25, a first page of 10 adds the footer, and
                // reaching 25 removes it. The null checks keep at most one footer attached.
                if ((commentAdapter.getList().size() < commentTotalNum) && (footview == null)) {
                    ListView gv = (ListView) rootview.findViewById(R.id.comicinfo_list);
                    footview = View.inflate(MainActivity.getInstance(), R.layout.comic_list_footview, null);
                    gv.addFooterView(footview);
                }
                if ((commentAdapter.getList().size() >= commentTotalNum) && (footview != null)) {
                    ListView gv = (ListView) rootview.findViewById(R.id.comicinfo_list);
                    gv.removeFooterView(footview);
                    footview = null;
                }

                rootAdapter.notifyDataSetChanged();
            }

        }
    };

    /**
     * Handles the three targets in the recommend dialog. Each target tracks the choice, sends the
     * recommendation, and then dismisses that dialog if it is showing.
     */
    View.OnClickListener onclick = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
            case R.id.my_rec_wx_tv:

                UmengEventTracker.trackMineRec("weixin");
                UmengShare.getInstance().sendRec(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.my_rec_qq_tv:

                UmengEventTracker.trackMineRec("qq");
                UmengShare.getInstance().sendRec(SHARE_MEDIA.QQ);
                break;
            case R.id.my_rec_circle_tv:

                UmengEventTracker.trackMineRec("circle");
                UmengShare.getInstance().sendRec(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;

            }
            if (recommenddlg != null) {
                recommenddlg.dismiss();
            }

        }
    };
    AlertDialog recommenddlg = null;
    /**
     * Builds the recommend dialog, wires its three targets to onclick, and keeps the shown dialog
     * in recommenddlg so a target tap can dismiss it.
     */
    android.content.DialogInterface.OnClickListener mLsn1 = new android.content.DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            final View itemView = View.inflate(MainActivity.getInstance(), R.layout.recommend_view, null);

            AlertDialog.Builder b = new AlertDialog.Builder(getActivity()).setTitle("推荐给好友")
                    .setView(itemView).setPositiveButton("取消", null);
            itemView.findViewById(R.id.my_rec_wx_tv).setOnClickListener(onclick);
            itemView.findViewById(R.id.my_rec_qq_tv).setOnClickListener(onclick);
            itemView.findViewById(R.id.my_rec_circle_tv).setOnClickListener(onclick);

            AlertDialog dlg = b.show();
            recommenddlg = dlg;

            dlg.setCancelable(true);
            dlg.setCanceledOnTouchOutside(true);
        }
    };

    @Override
    public void replyComment(String cmtID, String name) {
        // Uses the same login gate as the comment bar's touch listener. After login, the next post
        // is sent as a reply through replyID, and the hint names the person being answered.
        if (!ModMgr.getUserMgr().isLogin()) {
            new AlertDialog.Builder(getActivity()).setMessage("您还没有登录，是否现在登录？")
                    .setPositiveButton("确定", mLsn2).setNegativeButton("取消", null).show();
            return;
        }
        replyID = cmtID;
        EditText commentBar = (EditText) rootview.findViewById(R.id.commentbar);
        commentBar.setFocusable(true);
        commentBar.setFocusableInTouchMode(true);
        commentBar.requestFocus();
        commentBar.setHint("回复" + name + ":");
        UIUtils.showKeyboard(commentBar);
    }
}
