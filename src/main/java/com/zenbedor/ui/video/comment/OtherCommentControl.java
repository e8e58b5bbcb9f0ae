/*
 * Lets adapters query and change a shared ordered video selection.
 */
package com.zenbedor.ui.video.comment;

import com.zenbedor.base.bean.VideoItem;

public interface OtherCommentControl {
    int   getVideoSelIndex(VideoItem item);

    void  selectVideo(VideoItem item);

    void  cancelselVideo(VideoItem item);

}
