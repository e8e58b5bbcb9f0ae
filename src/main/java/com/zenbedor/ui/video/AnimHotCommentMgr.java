/*
 * Keeps one app-wide switch for animated hot comments, stored in config under "appconfig", and
 * tracks the single HotCommentController currently playing. Video screens hand each new controller
 * to setCurController, which stops the previous one first, and forward playback ticks through
 * updateTime. While the switch is off, both calls do nothing.
 */
package com.zenbedor.ui.video;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.BaseToast;

/**
 * 这是典型的单实例运作模式
 */

public class AnimHotCommentMgr {
    private static AnimHotCommentMgr g_instance = null;

    private AnimHotCommentMgr() {
        bshow = ConfMgr.getBoolValue("appconfig", "showanimhotcomment", true);
    }

    public static AnimHotCommentMgr getInstance() {
        if (g_instance == null)
            g_instance = new AnimHotCommentMgr();
        return g_instance;
    }

    public void setCurController(HotCommentController controller, VideoItem item) {
        if (bshow == false)  {
            return;
        }
        if (this.curcontroller != null) {
            this.curcontroller.stop();
        }
        curcontroller = controller;
        controller.setAnim(item);
    }

    public void updateTime() {
        if (bshow == false)  {
            return;
        }
        if (this.curcontroller != null) {
            this.curcontroller.updateTime();
        }
    }
    
    /**
     * Turning the switch on only sets the flag, so nothing starts until the next setCurController
     * call. Turning it off stops and drops the current controller at once. Either way the choice
     * is written back to config.
     */
    public void showHotComment(boolean bshow) {
        if (bshow == true) {
            this.bshow = true;
            BaseToast.show("下个视频生效");
        }
        else {
            if (this.curcontroller != null) {
                this.curcontroller.stop();
            }
            this.bshow = false;
            this.curcontroller = null;
        }
        ConfMgr.setBoolValue("appconfig", "showanimhotcomment", this.bshow, false);
    }
    
    public boolean isShowHotComment() {
        return this.bshow;
    }
    

    HotCommentController curcontroller;
    boolean bshow = true;
}
