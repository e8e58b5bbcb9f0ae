package com.zenbedor.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.FollowItem;
import com.zenbedor.base.bean.MessageInfo;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.ui.cp.PicPreviewActivity;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.taptap.data.TaptapItem;
import com.zenbedor.ui.taptap.ui.TapReadActivity;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.video.PlayAnimActivity;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;

public class MessageMoreDialog extends Dialog
{
    public static final String     MESSAGE_CACHE_CATEGORY = "MESSAGE_CACHE";
    protected Window               window                 = null;
    protected Context              mContext;
    Deletedelegate                 deldelegate;
    MessageInfo                    messageInfo;
    /**
     * 0 means view the fetched post and 1 means reply to it; it is set before the asynchronous
     * request and read only in its callback.
     */
    int                            todotype               = 0;
    View.OnClickListener           clickListener          = new View.OnClickListener()
                                                          {

                                                              @Override
                                                              public void onClick(View v)
                                                              {
                                                                  if (v.getId() == R.id.morebtn)
                                                                  {
                                                                      // Only comment messages can be fetched; for other
                                                                      // messages the dialog just closes.
                                                                      if (messageInfo instanceof CommentInfo)
                                                                          requestMore((CommentInfo) messageInfo);
                                                                      dismiss();
                                                                  } else if (v.getId() == R.id.replybtn)
                                                                  {
                                                                      // Messages of type 0 cannot be replied to, so a
                                                                      // toast is shown and the dialog stays open.
                                                                      if (messageInfo.type == 0)
                                                                      {
                                                                          BaseToast.show("柚次元暂时不支持日常的回复");
                                                                          return;
                                                                      }
                                                                      todotype = 1;
                                                                      if (messageInfo instanceof CommentInfo)
                                                                          requestMore((CommentInfo) messageInfo);
                                                                      dismiss();
                                                                  } else if (v.getId() == R.id.deletebtn)
                                                                  {
                                                                      // The confirmation is a separate dialog, so it stays
                                                                      // on screen after this sheet is dismissed, and mLsn1
                                                                      // runs later.
                                                                      new AlertDialog.Builder(mContext).setMessage("删除这条提醒?")
                                                                              .setPositiveButton("确定", mLsn1)
                                                                              .setNegativeButton("取消", null).show();

                                                                      dismiss();
                                                                  } else if (v.getId() == R.id.cancelpanel)
                                                                  {
                                                                      dismiss();
                                                                  }
                                                              }
                                                          };
    /**
     * Removes the reminder on the server side through the social manager, then lets the caller
     * update its own list.
     */
    DialogInterface.OnClickListener mLsn1                  = new DialogInterface.OnClickListener()
                                                           {
                                                               public void onClick(DialogInterface dialog, int which)
                                                               {
                                                                   SocialMgr.getInstance().deleteRemindMsg(messageInfo.msgid);
                                                                   if (deldelegate != null)
                                                                       deldelegate.delelemessage(messageInfo);
                                                               }
                                                           };

    /**
     * Implemented by whoever shows the dialog, to remove the deleted message from its display.
     */
    public interface Deletedelegate
    {
        void delelemessage(MessageInfo info);
    }

    public MessageMoreDialog(Context context)
    {
        this(context, R.style.action_dialog_fullscreen);
    }

    public MessageMoreDialog(Context context, int theme)
    {
        // Views are built in the constructor, so the buttons are wired before the first show.
        super(context, theme);
        mContext = context;
        initDialog();
    }

    public void setMessageInfo(MessageInfo info)
    {
        messageInfo = info;
    }

    public void setDeldelegate(Deletedelegate delegate)
    {
        deldelegate = delegate;
    }

    @Override
    public void show()
    {
        // The animation style is applied before each show and dismiss, so both directions use the
        // dialog window animation.
        window = getWindow();

        window.setWindowAnimations(R.style.dialogWindowAnim);

        super.show();
    }

    @Override
    public void dismiss()
    {

        window = getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);
        super.dismiss();
    }

    /**
     * The window is full width, as tall as its content and anchored to the bottom, so it appears
     * as a bottom sheet. All four buttons share one click listener that branches on the view id.
     */
    private void initDialog()
    {

        setContentView(R.layout.message_more_dialog);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        // init view
        findViewById(R.id.morebtn).setOnClickListener(clickListener);
        findViewById(R.id.replybtn).setOnClickListener(clickListener);
        findViewById(R.id.deletebtn).setOnClickListener(clickListener);
        findViewById(R.id.cancelpanel).setOnClickListener(clickListener);

    }

    /**
     * Fetches one post by the comment's cid and type, with the cache bypassed for both reading and
     * writing, so the result reflects the server's current state.
     */
    void requestMore(CommentInfo info)
    {
        GaoINet request = new GaoINet();
        request.setCacheReadAllowed(false);
        request.setCacheWriteAllowed(false);
        String url = "http://community.example/php/community/social.php?act=getonecontent&rid=" + info.cid + "&type="
                + info.type + "&" + UrlManagerUtils.getUrlSuffix();

        request.requestAsync(url, new GaoINet.Delegate()
        {

            @Override
            public void onGaoNetResponseComplete(String result)
            {
                // An empty response or one the parser cannot read is ignored without any message
                // to the user.
                if (TextUtils.isEmpty(result))
                {
                    return;
                }
                FollowItem content = RequestUtils.parseOneMessageContent(result);
                if (content == null)
                {
                    return;
                }
                // A parsed type of -1 marks a post that has been removed.
                if (content.type == -1)
                {
                    BaseToast.show("源贴已经被删除");
                    return;
                }
                // The reply path takes priority over viewing, whatever the post type.
                if (todotype == 1)
                {
                    replyComment(content);
                    return;
                }
                // Types 1, 2 and 4 are cast to picture, video and tap items; this relies on the
                // parser returning that subclass for each type. Any other type does nothing.
                if (content.type == 0)
                {
                    BaseToast.show("柚次元不支持日常的查看");
                } else if (content.type == 1)
                {
                    Intent intent = new Intent(MainActivity.getInstance(), PicPreviewActivity.class);
                    Bundle b = new Bundle();
                    PicItem pic = (PicItem) content;
                    b.putSerializable("pic", pic);
                    b.putSerializable("source", "feed");

                    intent.putExtra("pic", b);
                    UmengEventTracker.trackPicPreview(pic);
                    MainActivity.getInstance().startActivity(intent);
                } else if (content.type == 2)
                {
                    VideoItem video = (VideoItem) content;
                    Intent intent = new Intent(MainActivity.getInstance(), PlayAnimActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("anim", video);
                    intent.putExtra("anim", b);

                    MainActivity.getInstance().startActivity(intent);
                    // Passing 0 for both animations turns off the activity transition when the
                    // player opens.
                    MainActivity.getInstance().overridePendingTransition(0, 0);
                } else if (content.type == 4)
                {
                    Intent intent = new Intent(mContext, TapReadActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("tap", content);
                    TaptapItem output = (TaptapItem) content;
                    // The reader gets the first part only when the post has at least one.
                    if (output.partarr != null && output.partarr.size() > 0)
                        b.putSerializable("part", output.partarr.get(0));
                    intent.putExtra("tap", b);

                    MainActivity.getInstance().startActivity(intent);
                }
            }
        });
    }

    /**
     * The cast to CommentInfo holds because this is reached only from requestMore, which is called
     * only after an instanceof CommentInfo check.
     */
    void replyComment(FollowItem content)
    {
        MessageReplyFragment frag = new MessageReplyFragment();
        frag.setInfo(content, (CommentInfo) messageInfo);

        FragmentControl.getInstance().showMainFrag(frag, "MessageReplyFragment");
    }

}
