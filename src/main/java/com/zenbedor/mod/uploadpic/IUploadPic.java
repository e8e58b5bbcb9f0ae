/*
 * Module contract for posting one or more local images, with comments and tags, to a channel; the
 * int return reports only whether the request was accepted, and the final outcome arrives through
 * IUploadPicResult.
 */
package com.zenbedor.mod.uploadpic;

import com.zenbedor.core.modulemgr.IModuleBase;

import java.util.ArrayList;

public interface IUploadPic extends IModuleBase {

    /**
     * Consecutive codes 0 to 6; RET_SUCCESS means the upload was started, not finished.
     */
    public static final int RET_SUCCESS = 0;
    public static final int RET_FAILED_NOT_LOGIN = RET_SUCCESS + 1;
    public static final int RET_FAILED_NO_COMMENTS = RET_FAILED_NOT_LOGIN + 1;
    public static final int RET_FAILED_NO_TAGS = RET_FAILED_NO_COMMENTS + 1;
    public static final int RET_FAILED_TOO_BIG = RET_FAILED_NO_TAGS + 1;
    public static final int RET_FAILED_FORMAT = RET_FAILED_TOO_BIG + 1;
    public static final int RET_FAILED_OTHER = RET_FAILED_FORMAT + 1;

    /**
     * 
     * @param cpID
     *            微频道ID
     * @param original
     *            是否原创。false表示转发
     * @param comments
     *            微音说
     * @param tags
     *            微频道标签
     * @param delegate
     *            上传结果的回调函数。成功时回调onSuccess，失败时回调onFailed
     * @return 上传图片的结果
     */
    public int uploadPic(int cpID, boolean original,
            boolean followable, ArrayList<String> filepaths,
            String comments, String tags, IUploadPicResult delegate);

}
