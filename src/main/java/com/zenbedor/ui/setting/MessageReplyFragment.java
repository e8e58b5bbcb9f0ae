/*
 * Shows a reply box for a comment on a feed item, with the quoted comment above it. setInfo must
 * be called before onCreateView, because the view reads commentInfo to build the quote. On send,
 * the typed text is checked and then passed to one of three posting methods, chosen by
 * datainfo.type. Each method casts datainfo to its own item class, may prefix the text with a
 * mention, and posts through a manager singleton. It closes the screen only when the manager
 * reports success.
 */
package com.zenbedor.ui.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.FollowItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.UIUtils;
import com.zenbedor.mod.manager.CommentMgr;
import com.zenbedor.ui.comic.CommentLikeMgr;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.taptap.data.TapPartItem;
import com.zenbedor.ui.taptap.data.TaptapItem;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.R;
import com.umeng.analytics.MobclickAgent;

public class MessageReplyFragment extends BaseSwipeFragment {

    View rootview;
    FollowItem datainfo;
    CommentInfo commentInfo;

    public final static String Tag = "MessageReplyFragment";

    /**
     * One handler serves both the back button and the send button, telling them apart by view id.
     */
    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.returnbtn) {
                close();
            } else if (view.getId() == R.id.tv_Right) {

                EditText et = (EditText) rootview.findViewById(R.id.contentview);
                String content = et.getText().toString();
                // Empty input stops here with a toast, so no request is made.
                if (TextUtils.isEmpty(content)) {
                    BaseToast.show("请输入回复内容");
                    return;
                }
                // Only types 1, 2 and 4 post anything; any other type falls through with no
                // request and no message to the user.
                if (datainfo.type == 1) {
                    postpiccomment(content);
                } else if (datainfo.type == 2) {
                    postanimcomment(content);
                } else if (datainfo.type == 4) {
                    posttapcomment(content);

                }
            }
        }
    };
    ImageWorker m_imgWorker;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootview = inflater.inflate(R.layout.messagereply_fragment, container, false);

        BaseImageView btn = (BaseImageView) rootview.findViewById(R.id.returnbtn);
        btn.setOnClickListener(onclick);

        TextView tv = (TextView) rootview.findViewById(R.id.headtitle);
        tv.setText("回复评论");

        rootview.findViewById(R.id.tv_Right).setOnClickListener(onclick);

        TextView oldtv = (TextView) rootview.findViewById(R.id.oldtext);

        // For example, username "u1" and content "hi" are shown as "@u1:hi".
        String showinfo = "@" + commentInfo.username + ":" + commentInfo.content;

        oldtv.setText(showinfo);

        // This page-start event is paired with the onPageEnd call in onDestroy.
        MobclickAgent.onPageStart(Tag);
        return rootview;
    }

    /**
     * Stores both references as given; call this before the view is created so onCreateView and
     * the posting methods can read them.
     */
    void setInfo(FollowItem datainfo, CommentInfo replyinfo) {
        this.datainfo = datainfo;
        this.commentInfo = replyinfo;
    }

    /**
     * Requires datainfo to be a VideoItem, which the type 2 branch assumes.
     */
    void postanimcomment(String content) {
        VideoItem anim = (VideoItem) datainfo;

        String replyuid = commentInfo.rid;

        String showinfo = commentInfo.username;
        // The mention is added only when rid is non-empty: rid "7", username "u1" and text "ok"
        // are sent as "@u1 ok", while an empty rid sends "ok" unchanged.
        if (!TextUtils.isEmpty(replyuid)) {
            showinfo = "@" + showinfo + " ";
            content = showinfo + content;
        }

        // rid goes along as the reply target even when it is empty; the fourth argument is null
        // here, unlike the picture path.
        CommentLikeMgr.getInst().postAnimComment(content, commentInfo.rid, anim, null, new ResultDelegate() {
            @Override
            public void onResult(boolean bOk) {
                // On failure nothing happens here, so the screen stays open and the typed text
                // remains.
                if (bOk) {

                    EditText et = (EditText) rootview.findViewById(R.id.contentview);
                    UIUtils.hideKeyboard(et);
                    close();
                }
            }
        });
    }

    /**
     * Requires datainfo to be a PicItem (type 1); the text gets the same mention prefix as the
     * video path.
     */
    void postpiccomment(String content) {
        PicItem picItem = (PicItem) datainfo;
        String replyuid = commentInfo.rid;

        String showinfo = commentInfo.username;
        if (!TextUtils.isEmpty(replyuid)) {
            showinfo = "@" + showinfo + " ";
            content = showinfo + content;
        }

        CommentMgr.getInst().postPicComment(content, commentInfo.rid, picItem, "", new ResultDelegate() {
            @Override
            public void onResult(boolean bOk) {
                if (bOk) {
                    EditText et = (EditText) rootview.findViewById(R.id.contentview);
                    UIUtils.hideKeyboard(et);
                    close();
                }
            }
        });
    }

    /**
     * Requires datainfo to be a TaptapItem, and it must also have at least one part to post
     * against.
     */
    void posttapcomment(String content) {

        TaptapItem tapItem = (TaptapItem) datainfo;

        String replyuid = commentInfo.rid;


        String showinfo = commentInfo.username;
        if (!TextUtils.isEmpty(replyuid)) {
            showinfo = "@" + showinfo + " ";
            content = showinfo + content;
        }

        TapPartItem tItem = null;
        // Only the first part is used as the target.
        if (tapItem.partarr != null && tapItem.partarr.size() > 0) {
            tItem = tapItem.partarr.get(0);
        }
        // With a null or empty partarr the method returns without posting and without a toast.
        if (tItem == null) {
            return;
        }

        CommentMgr.getInst().postTapComment(content, commentInfo.rid, tapItem, tItem, new ResultDelegate() {
            @Override
            public void onResult(boolean bOk) {
                if (bOk) {
                    EditText et = (EditText) rootview.findViewById(R.id.contentview);
                    UIUtils.hideKeyboard(et);
                    close();
                }
            }
        });
    }

    /**
     * Resume and Pause only delegate to the base class; analytics for this page run in
     * onCreateView and onDestroy.
     */
    public void Resume() {
        super.Resume();

    }

    public void Pause() {
        super.Pause();


    }

    @Override
    public void onDestroy() {


        // This closes the page-start event opened in onCreateView.
        MobclickAgent.onPageEnd(Tag);
        super.onDestroy();
    }
}
