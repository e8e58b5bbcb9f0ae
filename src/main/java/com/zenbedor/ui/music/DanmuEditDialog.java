/*
 * Bottom-anchored input dialog for writing a comment and posting it through the DanMuControl given
 * by setControl. Both the send button and the keyboard's send action call sendDanmu. sendDanmu
 * checks the text and the current song, then calls postdanmu with the player position. The draft
 * is kept in a static field, so reopening the dialog restores it. The result delegate closes the
 * dialog and clears the draft on success, or shows a failure toast otherwise.
 */
package com.zenbedor.ui.music;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.yourking.R;

import java.util.ArrayList;

public class DanmuEditDialog extends Dialog {
    protected Activity mContext;
    protected Window window = null;
    ArrayList<VideoItem> arrAnim = new ArrayList<>();

    /**
     * Builds the layout in the constructor, so the dialog is ready before show().
     */
    public DanmuEditDialog(Activity context, int theme) {
        super(context, theme);
        this.mContext = context;
        initDialog();
    }

    public DanmuEditDialog(Activity context) {
        this(context, R.style.action_dialog_fullscreen);
    }

    DanMuControl danMuControl;

    public void setControl(DanMuControl danMuControl) {
        this.danMuControl = danMuControl;
    }

    /**
     * Sets the window animation style before showing; dismiss does the same before closing.
     */
    @Override
    public void show() {
        window = getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);
        super.show();
    }

    @Override
    public void dismiss() {
        window = getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);

        super.dismiss();
    }

    /**
     * Static, so the draft is shared by every instance and outlives a dismissed dialog. It is
     * emptied only after a successful send.
     */
    static String strtext;

    private void initDialog() {
        setContentView(R.layout.danmu_edit_dialog);
        setCanceledOnTouchOutside(true);

        Window win = this.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Full width, height fitted to content, anchored to the bottom.
        win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);//设置宽高
        winParams.gravity = Gravity.BOTTOM;
        win.setAttributes(winParams);

        findViewById(R.id.senddmbtn).setOnClickListener(clickListener);

        EditText etext = (EditText) (findViewById(R.id.danmtv));
        etext.setFocusable(true);
        etext.setFocusableInTouchMode(true);
        etext.requestFocus();
        // Restores the saved draft with the cursor at its end.
        if (!TextUtils.isEmpty(strtext)) {
            etext.setText(strtext);
            etext.setSelection(strtext.length());
        }

        etext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Saves the draft on every edit.
                strtext = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionID, KeyEvent event) {
                // The send action is consumed here; other actions return false so the default
                // handling runs.
                if (actionID == EditorInfo.IME_ACTION_SEND) {
                    sendDanmu();
                    return true;
                }
                return false;
            }
        });

        // Keeps the soft keyboard showing with the focused input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.senddmbtn) {
                sendDanmu();
            }
        }
    };

    /**
     * Rejects empty text and text longer than 30 characters as counted by String.length() (31
     * fails). The player position at send time becomes the comment's time.
     */
    void sendDanmu() {
        if (!ModMgr.getUserMgr().isLogin()) {
            ModMgr.getUserMgr().Login(mContext);
            dismiss();
        }

        EditText etext = (EditText) (findViewById(R.id.danmtv));
        String content = etext.getText().toString();
        if (TextUtils.isEmpty(content)) {
            BaseToast.show("弹幕不能为空");
            return;
        }
        if (content.length() > 30) {
            BaseToast.show("每条弹幕字数不能超过30个字");
            return;
        }

        int curtime = MusicControl.getInstance().getCurrentPosition();
        MusicItem curMusic = MusicControl.getInstance().getPlayMusic();
        // Posting needs both a playing song and a control; otherwise the user sees a "no song
        // playing" toast.
        if (curMusic != null && danMuControl != null) {
            danMuControl.postdanmu(content, curtime, curMusic, delegate);

        } else {
            BaseToast.show("没有播放歌曲");
        }
    }

    /**
     * Called by postdanmu after a reply. true closes the dialog and clears the shared draft; false
     * keeps the text so the user can retry.
     */
    ResultDelegate delegate = new ResultDelegate() {
        @Override
        public void onResult(boolean bres) {
            if (bres) {
                DanmuEditDialog.this.dismiss();
                strtext = "";
                BaseToast.show("发送成功");

            } else {
                BaseToast.show("发送失败，请稍后再试");
            }
        }
    };
}
