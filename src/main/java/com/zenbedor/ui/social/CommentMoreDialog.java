/*
 * A full-width action sheet at the bottom of the screen for one comment, offering cancel, reply,
 * copy, delete and report. initDialog builds the layout and routes every panel's click to the
 * shared listener l. That listener closes the sheet and acts on the comment, type and delegate
 * given to setComment. Delete first opens a confirmation dialog, whose positive button runs mLsn1.
 * setComment should be called before any panel is tapped, since every action reads commentInfo.
 */
package com.zenbedor.ui.social;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.yourking.App;
import com.zenbedor.yourking.R;

public class CommentMoreDialog extends Dialog {

    protected Window window = null;
    View copypanel;

    public CommentMoreDialog(Context context, int theme) {
        super(context, theme);
        // Needed by the report call and by the delete confirmation, which is built after this
        // sheet is dismissed.
        this.mContext = context;
        initDialog();
    }

    public CommentMoreDialog(Context context) {
        this(context, R.style.action_dialog_fullscreen);
    }

    protected Context mContext;

    String type;
    CommentInfo commentInfo;
    commentdelegate delegate;

    public void setComment(String type, CommentInfo commentInfo, commentdelegate delegate) {
        this.commentInfo = commentInfo;
        this.delegate = delegate;
        this.type = type;
    }

    /**
     * The panels are found in initDialog during construction, so after that the null check always
     * passes and the row is removed from the layout.
     */
    public void hidedeletebtn() {
        if (deletepanel != null) {
            deletepanel.setVisibility(View.GONE);
        }
    }

    public void hidecopybtn() {
        if (copypanel != null) {
            copypanel.setVisibility(View.GONE);
        }
    }

    public interface commentdelegate {
        void deleteComment(CommentInfo comment);

        void replyComment(CommentInfo comment);
    }

    /**
     * The window animation is set again on each show and dismiss, so both transitions use
     * dialogWindowAnim.
     */
    public void show() {
        window = this.getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);
        super.show();

    }

    View.OnClickListener l = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            if (arg0.getId() == R.id.cancelpanel) {
                dismiss();
            } else if (arg0.getId() == R.id.reportpanel) {
                ReportMgr.getInst().reportComment(commentInfo, type, mContext);
                dismiss();
            } else if (arg0.getId() == R.id.replypanel) {

                // Closes the sheet before calling the delegate; without a delegate the tap only
                // closes the sheet.
                dismiss();
                if (delegate != null) {
                    delegate.replyComment(commentInfo);
                }

            } else if (arg0.getId() == R.id.copypanel) {

                // Uses the older text-only ClipboardManager. Any exception while getting the
                // service or setting the text shows a failure toast and returns early, which
                // leaves the sheet open. Success shows a toast and closes the sheet.
                try {
                    ClipboardManager cmb = (ClipboardManager) App.
                            getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(commentInfo.content);
                } catch (Exception e) {
                    BaseToast.show("复制评论失败");
                    return;
                }
                BaseToast.show("复制评论成功");
                dismiss();
            } else if (arg0.getId() == R.id.deletepanel) {
                dismiss();
                // Deletion does not happen here. The sheet closes and a confirmation dialog opens
                // on mContext. Only its positive button reaches mLsn1; the negative button just
                // closes it.
                new AlertDialog.Builder(mContext)
                        .setMessage("确定要删除评论吗?")
                        .setPositiveButton("确定", mLsn1)
                        .setNegativeButton("取消", null).show();
            }
        }
    };

    DialogInterface.OnClickListener mLsn1 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (delegate != null) {
                delegate.deleteComment(commentInfo);
            }
        }
    };

    View replypanel;
    View deletepanel;
    View reportpanel;

    private void initDialog() {
        setContentView(R.layout.comment_more_dialog);
        // The width fills the screen and gravity is set to bottom, so the sheet sits along the
        // lower edge. A touch outside it cancels the sheet.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams layout = window.getAttributes();
        layout.gravity = Gravity.BOTTOM;
        window.setAttributes(layout);
        findViewById(R.id.cancelpanel).setOnClickListener(l);
        replypanel = findViewById(R.id.replypanel);
        replypanel.setOnClickListener(l);
        copypanel = findViewById(R.id.copypanel);
        copypanel.setOnClickListener(l);
        deletepanel = findViewById(R.id.deletepanel);
        deletepanel.setOnClickListener(l);
        reportpanel = findViewById(R.id.reportpanel);
        reportpanel.setOnClickListener(l);

    }

    public void dismiss() {
        window = this.getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);
        super.dismiss();
    }

}
