/*
 * Keeps the user's report and block state for pictures, comics, videos, feed posts, comments,
 * users, lyrics and music, and shows the dialogs that collect a report reason. Most report methods
 * open a single-choice dialog whose listener writes the tapped row into the shared reportWhich
 * field. Its positive button then maps that index to a reason and calls an add method, which
 * starts a background HTTP request and records the item id in an in-memory list. For some kinds it
 * also saves the lists to report.json and notifies report observers. The is...Report methods
 * answer later checks from those lists, and loadReport restores the pic, anim, feed and comic
 * lists from the file. Since reportWhich, breporting and the pending-item fields live on one
 * shared object, only the most recently opened dialog's selection counts.
 */
package com.zenbedor.ui.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.FeedItem;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.IReportObserver;
import com.zenbedor.ui.music.UpLyricActivity;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.umengkit.UmengEventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Single process-wide instance; every field below is state on that one object, shared by all
 * dialogs it opens.
 */
public class ReportMgr {
    private ReportMgr() {
    }

    /**
     * Created eagerly at class load, so getInst never returns null and needs no locking.
     */
    private static ReportMgr instance = new ReportMgr();

    public static ReportMgr getInst() {
        return instance;
    }

    /**
     * Stores the item in forbidPic for mLsn1, then asks whether to block pictures carrying these
     * tags. When the appconfig/forbidtag setting is non-empty, its current comma-separated list is
     * appended to the message. The positive button adds the tags through mLsn1, the neutral button
     * clears the list through mLsn2, and cancel does nothing.
     */
    public void forbidPic(PicItem item, Context context) {
        forbidPic = item;
        StringBuilder msg = new StringBuilder();
        msg.append("是否要屏蔽标签中包含#").append(item.tags).append("#的图片");
        String tagsstr = ConfMgr.getStringValue(
                "appconfig", "forbidtag", "");
        if (!TextUtils.isEmpty(tagsstr)) {
            msg.append("（现有屏蔽词:").append(tagsstr).append(")");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(msg
                .toString());
        builder.setPositiveButton("屏蔽", mLsn1)
                .setNeutralButton("清空屏蔽词", mLsn2).setNegativeButton("取消", null)
                .show();
    }

    /**
     * Pending picture for mLsn1; each forbidPic call overwrites it.
     */
    PicItem forbidPic;
    /**
     * Appends the trimmed tags of forbidPic to the stored comma-separated list, unless an existing
     * entry already occurs inside them. Example: stored "cat,dog" with tags "hotdog" contains
     * "dog", so nothing is added and no toast appears; tags "bird" turns the list into
     * "cat,dog,bird". Empty tags do nothing at all.
     */
    DialogInterface.OnClickListener mLsn1 = new android.content.DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (!TextUtils.isEmpty(forbidPic.tags)) {
                String temp = forbidPic.tags.trim();
                String tagsstr = ConfMgr.getStringValue(
                        "appconfig", "forbidtag", "");
                boolean bcontain = false;
                if (!TextUtils.isEmpty(tagsstr)) {
                    String[] tags = tagsstr.split(",");
                    for (int i = 0; i < tags.length; i++) {
                        // The test is whether the new tags contain a stored entry, not the
                        // reverse, so a short stored entry suppresses any longer tag string that
                        // includes it.
                        if (temp.contains(tags[i])) {
                            bcontain = true;
                            break;
                        }
                    }
                    if (!bcontain) {
                        ConfMgr.setStringValue(
                                "appconfig", "forbidtag",
                                tagsstr + "," + temp, false);
                        BaseToast.show("加入屏蔽词");
                    }
                } else {
                    // With no stored list, the new value is the tags alone, so no leading comma is
                    // written.
                    ConfMgr.setStringValue("appconfig",
                            "forbidtag", temp, false);
                    BaseToast.show("加入屏蔽词");
                }
            }
        }
    };
    /**
     * Writes an empty string, which isPicReport and mLsn1 both treat as having no block list.
     */
    DialogInterface.OnClickListener mLsn2 = new android.content.DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ConfMgr.setStringValue("appconfig",
                    "forbidtag", "", false);
            BaseToast.show("清空屏蔽词成功");
        }
    };
    /**
     * Pending picture for the positive-button handler built in reportPic.
     */
    PicItem reportPic;
    /**
     * Row order fixes the reason mapping in reportPic: index 0 is TORT_REPORT, 1 SEX_REPORT, 2
     * AD_REPORT, 3 OTHER_REPORT.
     */
    private final String[] reprotitems = new String[] { "该图片侵权", "图片含有色情淫秽",
            "图片宣群或是广告", "图片辣眼睛" };

    /**
     * Reason codes sent as the reason query parameter by the picture, video and feed requests.
     */
    public static final String TORT_REPORT = "TORT";
    public static final String SEX_REPORT = "SEX";
    public static final String AD_REPORT = "AD";
    public static final String OTHER_REPORT = "OTHER";
    
    /**
     * Opens the picture report dialog. Unlike reportAnim and reportFeed, it does not first check
     * whether the picture was already reported; that check happens only when the user picks a
     * reason.
     */
    public void reportPic(PicItem item, Context context) {
        reportPic = item;
        String title = "您要举报“" + item.username + "”上传的图片，请选择原因：";
        // Cleared so a selection left over from an earlier dialog is not taken as this one's
        // choice.
        reportWhich = -1;
        // The positive button starts with a null listener and is rewired after show(). getButton
        // only returns the button once the dialog is shown, and a View.OnClickListener set
        // directly does not auto-dismiss, so the dialog can stay open when no reason is chosen.
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(reprotitems, -1, onchoose)
                .setNegativeButton("取消", null).setPositiveButton("举报", null)
                .create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // -1 means no row has been tapped yet; the dialog stays open and a prompt
                        // is shown.
                        if (reportWhich == -1) {
                            BaseToast.show("请选择举报原因");
                            return;
                        }
                        if (reportPic == null) {
                            return;
                        }
                        if (reportWhich == 0) {
                            addPicReport(reportPic, TORT_REPORT);
                        } else if (reportWhich == 1) {
                            addPicReport(reportPic, SEX_REPORT);
                        } else if (reportWhich == 2) {
                            addPicReport(reportPic, AD_REPORT);
                        } else if (reportWhich == 3) {
                            addPicReport(reportPic, OTHER_REPORT);
                        }
                        // Reset before dismissing so the next dialog starts with no selection.
                        reportWhich = -1;
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Selection index shared by every reason dialog, written by onchoose or onclick; -1 means
     * none.
     */
    int reportWhich;
    /**
     * Records the tapped row index; the dialog's positive handler reads it later.
     */
    DialogInterface.OnClickListener onchoose = new android.content.DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            reportWhich = which;
        }
    };

    /**
     * Reported ids are kept as strings. Pictures, videos and feeds store item.id + "", comics
     * store rid, and comments store type + "_" + rid. Only the pic, comic, anim and feed lists are
     * written by saveReport.
     */
    private ArrayList<String> reportcomicarr = new ArrayList<String>();
    private ArrayList<String> reportpicarr = new ArrayList<String>();
    private ArrayList<String> reportcommentarr = new ArrayList<String>();
    private ArrayList<String> reportanimarr = new ArrayList<String>();
    private ArrayList<String> reportfeedarr = new ArrayList<String>();

    /**
     * Busy flag for picture, video and feed reports and for lyric and music requests. It is set
     * before a request starts and cleared when the request's runner finishes, so a second
     * submission while one is pending is refused.
     */
    boolean breporting = false;

    /**
     * Returns true when the picture's id was reported, or when any stored block tag of two or more
     * characters occurs in its tags. Example: stored "a,sea" with tags "seaside" skips "a" for
     * being too short, then matches "sea" and returns true. When the block list is non-empty,
     * item.tags must be non-null.
     */
    public boolean isPicReport(PicItem item) {
        if (item == null)
            return false;
        int finds = reportpicarr.indexOf(item.id + "");
        if (finds != -1) {
            return true;
        }
        String tagsstr = ConfMgr.getStringValue(
                "appconfig", "forbidtag", "");
        if (!TextUtils.isEmpty(tagsstr)) {
            String[] tags = tagsstr.split(",");
            for (int i = 0; i < tags.length; i++) {
                // One-character entries are ignored here, although mLsn1 still counts them when
                // deciding whether to add new tags.
                if (tags[i].length() >= 2 && item.tags.contains(tags[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Order: set the flag, start the request, show success, record the id, save, notify. The
     * success toast and the local record do not wait for the server's reply or depend on its
     * result.
     */
    private void addPicReport(final PicItem item, final String reason) {
        if (breporting) {
            BaseToast.show("正在举报上一张图片，请稍候");
            return;
        }
        breporting = true;
        sendReportMsg(item, reason);
        BaseToast.show("举报成功");
        reportpicarr.add(item.id + "");
        saveReport();
        // Observers receive the reported item asynchronously, for example so a list can drop it.
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_REPORT,
                new MessageManager.Caller<IReportObserver>() {
                    @Override
                    public void call() {
                        ob.IReportObserver_PicReport(item);
                    }
                });
    }

    /**
     * Sends a GET with act=reportpic, rid set to the id, the reason code and the shared URL
     * suffix, on a thread-pool job. The response is discarded, and breporting is cleared once the
     * call returns.
     */
    private void sendReportMsg(final PicItem item, final String reason) {
        MessageManager.Runner runner = new MessageManager.Runner() {
            @Override
            public void call() {
                HttpSession
                        .getString("http://api.example/server/setproperty.php?act=reportpic&rid="
                                + item.id
                                + "&reason="
                                + reason
                                + "&"
                                + UrlManagerUtils.getUrlSuffix());
                breporting = false;
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
    }

    /**
     * Looks the comic up by its rid string in the comic list.
     */
    public boolean isComicReport(ComicInfoBase item) {
        if (item == null)
            return false;
        int finds = reportcomicarr.indexOf(item.rid);
        if (finds != -1)
            return true;
        return false;
    }

    /**
     * Has no busy flag and makes no request of its own. It records the rid, saves, passes the
     * reason only to the event tracker, and notifies observers.
     */
    public void addComicReport(ComicInfoBase item, String reason) {
        BaseToast.show("举报成功");
        reportcomicarr.add(item.rid);
        saveReport();
        UmengEventTracker.trackComicReport(item, reason);
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_REPORT,
                new MessageManager.Caller<IReportObserver>() {
                    @Override
                    public void call() {
                        ob.IReportObserver_ComicReport(item);
                    }
                });
    }

    /**
     * Joined to the KwDirs.getDir(9) directory by plain string concatenation in both loadReport
     * and saveReport.
     */
    public static final String REPORT_FILENAME = "report.json";

    /**
     * Reads a JSON object whose pic, anim, feed and comic keys each hold a JSON list string. A
     * list is replaced only when its value is non-empty and parses to non-null, so absent keys
     * leave the current list as it is. A missing file returns with no change.
     */
    public void loadReport() {
        String path = KwDirs.getDir(9) + REPORT_FILENAME;
        if (!KwFileUtils.isExist(path)) {
            return;
        }
        String json = KwFileUtils.fileRead(path);
        if (!TextUtils.isEmpty(json)) {
            Map<String, String> mapstr = JsonUtils.jsonToMap(json);
            String picjson = mapstr.get("pic");
            if (!TextUtils.isEmpty(picjson)) {
                ArrayList<String> picarr = JsonUtils.jsonToList(picjson);
                if (picarr != null) {
                    reportpicarr = picarr;
                }
            }
            String animjson = mapstr.get("anim");
            if (!TextUtils.isEmpty(animjson)) {
                ArrayList<String> animarr = JsonUtils.jsonToList(animjson);
                if (animarr != null) {
                    reportanimarr = animarr;
                }
            }
            String feedjson = mapstr.get("feed");
            if (!TextUtils.isEmpty(feedjson)) {
                ArrayList<String> feedarr = JsonUtils.jsonToList(feedjson);
                if (feedarr != null) {
                    reportfeedarr = feedarr;
                }
            }
            String comicjson = mapstr.get("comic");
            if (!TextUtils.isEmpty(comicjson)) {
                ArrayList<String> comicarr = JsonUtils.jsonToList(comicjson);
                if (comicarr != null) {
                    reportcomicarr = comicarr;
                }
            }
        }
    }

    /**
     * Returns the result of writeFile, or false when nothing was written. The comment, lyric and
     * music lists are not part of the file.
     */
    public boolean saveReport() {
        String path = KwDirs.getDir(9) + REPORT_FILENAME;
        String picjson = JsonUtils.listToJson(reportpicarr);
        String comicjson = JsonUtils.listToJson(reportcomicarr);
        String animjson = JsonUtils.listToJson(reportanimarr);
        String feedjson = JsonUtils.listToJson(reportfeedarr);
        // Nothing is written when all four lists serialize to empty. Otherwise each list is stored
        // under its own key, and empty ones are left out.
        if (TextUtils.isEmpty(picjson) && TextUtils.isEmpty(comicjson)
                && TextUtils.isEmpty(animjson) && TextUtils.isEmpty(feedjson)) {
            return false;
        }
        Map<String, String> mapstr = new HashMap<String, String>();
        if (!TextUtils.isEmpty(picjson)) {
            mapstr.put("pic", picjson);
        }
        if (!TextUtils.isEmpty(animjson)) {
            mapstr.put("anim", animjson);
        }
        if (!TextUtils.isEmpty(comicjson)) {
            mapstr.put("comic", comicjson);
        }
        if (!TextUtils.isEmpty(feedjson)) {
            mapstr.put("feed", feedjson);
        }
        String str = JsonUtils.mapToJson(mapstr);
        // getBytes() uses the platform default charset, which on Android is UTF-8.
        return KwFileUtils.writeFile(path, str.getBytes());
    }

    // 动画举报
    VideoItem reportanim;
    /**
     * Index 3 maps to OTHER_REPORT, which addAnimReport handles as a local block only, with no
     * request sent.
     */
    private final String[] reprotitems1 = new String[] { "该视频侵权", "视频含有色情淫秽",
            "视频宣群或是广告", "屏蔽该视频" };

    /**
     * Refuses early when the video is already in the anim list, then follows the same dialog
     * pattern as reportPic.
     */
    public void reportAnim(VideoItem item, Context context) {
        if (isAnimReport(item)) {
            BaseToast.show("您已经举报了该视频,请等候审核人员处理");
            return;
        }
        reportanim = item;
        String title = "您要举报“" + item.uname + "”上传的视频，请选择原因：";
        reportWhich = -1;
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(reprotitems1, -1, onchoose)
                .setNegativeButton("取消", null).setPositiveButton("举报", null)
                .create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (reportWhich == -1) {
                            BaseToast.show("请选择举报原因");
                            return;
                        }
                        if (reportanim == null) {
                            return;
                        }
                        if (reportWhich == 0) {
                            addAnimReport(reportanim, TORT_REPORT);
                        } else if (reportWhich == 1) {
                            addAnimReport(reportanim, SEX_REPORT);
                        } else if (reportWhich == 2) {
                            addAnimReport(reportanim, AD_REPORT);
                        } else if (reportWhich == 3) {
                            addAnimReport(reportanim, OTHER_REPORT);
                        }
                        reportWhich = -1;
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Same as sendReportMsg but with act=reportanim; it also clears breporting after the call
     * returns.
     */
    private void sendAnimReportMsg(final VideoItem item, final String reason) {
        MessageManager.Runner runner = new MessageManager.Runner() {
            @Override
            public void call() {
                HttpSession
                        .getString("http://api.example/server/setproperty.php?act=reportanim&rid="
                                + item.id
                                + "&reason="
                                + reason
                                + "&"
                                + UrlManagerUtils.getUrlSuffix());
                breporting = false;
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
    }

    public boolean isAnimReport(VideoItem item) {
        if (item == null)
            return false;
        int finds = reportanimarr.indexOf(item.id + "");
        if (finds != -1)
            return true;
        return false;
    }

    /**
     * The busy check comes first, so even the local block is refused while another request is
     * pending. The OTHER path adds the id without a request, without saving and without notifying
     * observers. That id stays in memory until a later saveReport writes the whole list.
     */
    private void addAnimReport(final VideoItem item, final String reason) {
        if (breporting) {
            BaseToast.show("正在举报上一个视频，请稍候");
            return;
        }
        if (OTHER_REPORT.equals(reason)) {
            // 本地屏蔽
            reportanimarr.add(item.id + "");
            BaseToast.show("屏蔽成功,刷新列表即可");
            return;
        }
        // Apart from the request type and the observer call, this path matches addPicReport.
        breporting = true;
        sendAnimReportMsg(item, reason);
        BaseToast.show("举报成功");
        reportanimarr.add(item.id + "");
        saveReport();
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_REPORT,
                new MessageManager.Caller<IReportObserver>() {
                    @Override
                    public void call() {
                        ob.IReportObserver_AnimReport(item);
                    }
                });
    }

    /**
     * Follows the reportAnim pattern: an early refusal when already reported, then a dialog using
     * reprotitems2.
     */
    public void reportFeed(FeedItem item, Context context) {
        if (isFeedReport(item)) {
            BaseToast.show("您已经举报了该帖子,请等候审核人员处理");
            return;
        }
        reportFeed = item;
        String title = "您要举报“" + item.uname + "”发布的帖子，请选择原因：";
        reportWhich = -1;
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(reprotitems2, -1, onchoose)
                .setNegativeButton("取消", null).setPositiveButton("举报", null)
                .create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (reportWhich == -1) {
                            BaseToast.show("请选择举报原因");
                            return;
                        }
                        if (reportFeed == null) {
                            return;
                        }
                        // Here the mapping is 0 SEX_REPORT, 1 AD_REPORT, 2 TORT_REPORT, 3
                        // OTHER_REPORT, following the row order of reprotitems2 rather than that
                        // of the picture list.
                        if (reportWhich == 0) {
                            addFeedReport(reportFeed, SEX_REPORT);
                        } else if (reportWhich == 1) {
                            addFeedReport(reportFeed, AD_REPORT);
                        } else if (reportWhich == 2) {
                            addFeedReport(reportFeed, TORT_REPORT);
                        } else if (reportWhich == 3) {
                            addFeedReport(reportFeed, OTHER_REPORT);
                        }
                        reportWhich = -1;
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Row order fixes the reason mapping in reportFeed's handler; the last row triggers the
     * local-block path.
     */
    private final String[] reprotitems2 = new String[] { "该帖子含有色情淫秽内容",
            "该帖子宣群或是广告", "该帖子侵权", "屏蔽该帖子" };
    FeedItem reportFeed;

    /**
     * Works like addAnimReport, including the local-only OTHER path, but notifies no observers
     * after saving.
     */
    private void addFeedReport(final FeedItem item, final String reason) {
        if (breporting) {
            BaseToast.show("正在举报上一个视频，请稍候");
            return;
        }
        if (OTHER_REPORT.equals(reason)) {
            reportfeedarr.add(item.id + "");
            BaseToast.show("屏蔽成功,刷新列表即可");
            return;
        }
        breporting = true;
        sendFeedReportMsg(item, reason);
        BaseToast.show("举报成功");
        reportfeedarr.add(item.id + "");
        saveReport();
    }

    /**
     * Sends act=reportfeed with the id and reason code; the response is ignored and breporting is
     * cleared afterwards.
     */
    private void sendFeedReportMsg(final FeedItem item, final String reason) {
        MessageManager.Runner runner = new MessageManager.Runner() {
            @Override
            public void call() {
                HttpSession
                        .getString("http://api.example/server/setproperty.php?act=reportfeed&rid="
                                + item.id
                                + "&reason="
                                + reason
                                + "&"
                                + UrlManagerUtils.getUrlSuffix());
                breporting = false;
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
    }

    /**
     * Looks the post up by item.id + "" in the feed list, which also holds locally blocked posts.
     */
    public boolean isFeedReport(FeedItem item) {
        if (item == null)
            return false;
        int finds = reportfeedarr.indexOf(item.id + "");
        if (finds != -1)
            return true;
        return false;
    }

    // 评论举报
    CommentInfo reportcomment;
    /**
     * These label strings are sent as the reason text by sendCommentReportMsg, not mapped to
     * reason codes.
     */
    private final String[] reportcommentitem = new String[] { "垃圾广告",
            "侮辱谩骂", "色情内容", "嘲讽/不友善" };
    /**
     * Does the same as onchoose; the comment dialog uses it.
     */
    DialogInterface.OnClickListener onclick = new android.content.DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            reportWhich = which;
        }
    };

    /**
     * The positive button uses the standard mLsn4 listener, so the dialog closes on any press,
     * even when no reason is chosen and only a prompt toast shows. The already-reported check uses
     * the same type_rid key that addCommentReport stores.
     */
    public void reportComment(CommentInfo item, String type, Context context) {
        // Cleared before the early return too, so a selection left over from any other dialog
        // cannot leak into mLsn4.
        reportWhich = -1;
        if (ReportMgr.getInst().isCommentReport(item, type)) {
            BaseToast.show("您已举报过该评论");
            return;
        }
        reportcomment = item;
        commenttype = type;
        String title = "您要举报“" + item.username + "”的评论，请选择原因：";
        new android.app.AlertDialog.Builder(context).setTitle(title)
                .setSingleChoiceItems(reportcommentitem, -1, onclick)
                .setNegativeButton("取消", null).setPositiveButton("举报", mLsn4)
                .show();
    }

    /**
     * Comment type for the pending comment; it forms part of the stored key and the request's type
     * parameter.
     */
    String commenttype;
    /**
     * Checks that the index is within reportcommentitem, then reports with that row's label text
     * as the reason.
     */
    DialogInterface.OnClickListener mLsn4 = new android.content.DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (reportWhich == -1) {
                BaseToast.show("请选择举报原因");
                return;
            }
            if (reportcomment == null) {
                return;
            }
            if (reportcommentitem.length > reportWhich && reportWhich >= 0) {
                ReportMgr.getInst().addCommentReport(reportcomment,
                        reportcommentitem[reportWhich], commenttype);
            }
        }
    };

    /**
     * Builds the key as type + "_" + rid; for example type "music" and rid "42" give "music_42".
     */
    public boolean isCommentReport(CommentInfo item, String type) {
        if (item == null)
            return false;
        String key = type + "_" + item.rid;
        int finds = reportcommentarr.indexOf(key);

        if (finds != -1)
            return true;
        return false;
    }

    /**
     * The toast and the local record happen even when sendCommentReportMsg returned early because
     * another comment request was in flight. The comment list is not saved to the file.
     */
    public void addCommentReport(CommentInfo item, String reason, String type) {
        sendCommentReportMsg(item, reason, type);
        BaseToast.show("举报成功");
        reportcommentarr.add(type + "_" + item.rid);
    }

    /**
     * Busy flag for comment requests only, separate from breporting.
     */
    boolean breportingcomment;

    /**
     * While a comment request is pending, further calls return without sending. Otherwise it sends
     * act=reportcomment with rid, the reason text and the type, then clears the flag.
     */
    private void sendCommentReportMsg(final CommentInfo item,
            final String reason, final String type) {
        if (breportingcomment) {
            return;
        }
        breportingcomment = true;
        MessageManager.Runner runner = new MessageManager.Runner() {
            @Override
            public void call() {
                HttpSession
                        .getString("http://api.example/server/community/social.php?act=reportcomment&rid="
                                + item.rid
                                + "&reason="
                                + reason
                                + "&type=" + type
                                + "&"
                                + UrlManagerUtils.getUrlSuffix());
                breportingcomment = false;
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
    }

    // 举报用户相关代码

    public void reportUser(final UserItem useritem, Context context) {
        // Without a logged-in user, only a toast is shown and no dialog opens.
        if (!ModMgr.getUserMgr().isLogin()) {
            BaseToast.show("举报用户需要先登录哦");
            return;
        }
        StringBuilder title = new StringBuilder();
        title.append("您要举报用户“").append(useritem.name).append("”，请选择原因：");
        reportWhich = -1;
        // Uses onchoose and rewires the positive button after show(), as in reportPic, so the
        // dialog stays open until a reason is chosen.
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context).setTitle(title)
                .setSingleChoiceItems(reprotuseritems, -1, onchoose)
                .setNegativeButton("取消", null).setPositiveButton("举报", null)
                .create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (reportWhich == -1) {
                            BaseToast.show("请选择举报原因");
                            return;
                        }
                        // Reporting one's own id returns silently and leaves the dialog open.
                        if (useritem.id == ModMgr.getUserMgr().getUserID()) {
                            return;
                        }
                        // The reason sent is the row index plus one, so the four rows map to 1–4.
                        // In the result callback, true shows thanks and false shows an
                        // already-reported message. No local list is kept for users.
                        SocialMgr.getInstance().reportuser(useritem.id,
                                reportWhich + 1, "", new ResultDelegate() {
                            @Override
                            public void onResult(boolean bsuccess) {
                                if (bsuccess) {
                                    BaseToast.show("举报成功,谢谢");
                                } else {
                                    BaseToast.show("您已经举报过该用户");
                                }
                            }
                        });
                        // Dismissed right after starting the request, before any result arrives.
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Row order defines the 1–4 reason values passed to SocialMgr.reportuser.
     */
    private final String[] reprotuseritems = new String[] { "发布广告,宣群",
            "发布淫秽色情内容", "人身攻击我", "侵权" };
    /**
     * Lyric ids whose error report got an "ok" reply, held in memory only.
     */
    ArrayList<String> arrreportlyric = new ArrayList<String>();
    private final String[] lyricreprotitems = new String[] { "歌词和歌曲对不上",
            "歌词内容违规" };

    /**
     * A lyric already in arrreportlyric is refused. The chosen row only has to be set; it is not
     * sent, since the request carries only lyricid.
     */
    public void reportlyricerror(final MusicItem item, final int lyricid,
            final Context context) {
        if (arrreportlyric.indexOf(lyricid + "") != -1) {
            BaseToast.show("已报错该歌词");
            return;
        }
        reportWhich = -1;
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context)
                .setTitle("请选择歌词错误的原因")
                .setSingleChoiceItems(lyricreprotitems, -1, onchoose)
                .setNegativeButton("取消", null).setPositiveButton("报错", null)
                .create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (reportWhich == -1) {
                            BaseToast.show("请选择报错原因");
                            return;
                        }
                        // Shares breporting with the picture, video and feed reports, so a pending
                        // request of any of those kinds silently blocks this one.
                        if (breporting) {
                            return;
                        }
                        breporting = true;
                        MessageManager.Runner runner = new MessageManager.Runner() {
                            @Override
                            public void call() {
                                // The GET runs on a thread-pool job. Its reply is handed to
                                // MessageManager.syncRun, whose runner clears the flag and builds
                                // the follow-up dialog there.
                                final String ret = HttpSession
                                        .getString("http://api.example/server/getmusiclist.php?act=lyricerrorreport&lyricid="
                                                + lyricid
                                                + "&"
                                                + UrlManagerUtils.getUrlSuffix());
                                MessageManager.getInstance().syncRun(
                                        new MessageManager.Runner() {
                                            @Override
                                            public void call() {
                                                breporting = false;
                                                // Any reply other than exactly "ok", including null,
                                                // records nothing and shows no message, so the user
                                                // may report again.
                                                if (!"ok".equals(ret)) {
                                                    return;
                                                }
                                                arrreportlyric.add(lyricid + "");
                                                // Kept for mLsn3, which starts the upload screen
                                                // from this context with this item.
                                                mUplyricContext = context;
                                                upLyricMusic = item;
                                                new AlertDialog.Builder(context)
                                                        .setMessage(
                                                                "歌词报错成功，您可以上传正确的歌词，是否现在上传？")
                                                        .setPositiveButton(
                                                                "现在上传", mLsn3)
                                                        .setNegativeButton(
                                                                "取消", null)
                                                        .show();
                                            }
                                        });
                            }
                        };
                        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);

                        // Dismissed as soon as the request starts, before the reply; a success
                        // prompt may appear later.
                        reportWhich = -1;
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Set only when a lyric report succeeds, then read by mLsn3; a newer successful report
     * overwrites them.
     */
    Context mUplyricContext;
    MusicItem upLyricMusic;
    /**
     * Starts UpLyricActivity with the music item put in a Bundle under "music", and that Bundle
     * put in the intent under the extra "music".
     */
    DialogInterface.OnClickListener mLsn3 = new android.content.DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(mUplyricContext, UpLyricActivity.class);
            Bundle bdle = new Bundle();
            bdle.putSerializable("music", upLyricMusic);
            intent.putExtra("music", bdle);
            mUplyricContext.startActivity(intent);
        }
    };

    /**
     * Music ids whose report got an "ok" reply, held in memory only.
     */
    ArrayList<String> arrreportmusic = new ArrayList<String>();
    private final String[] musicreprotitems = new String[] { "淫秽色情", "恶意攻击谩骂",
            "政治反动", "其他原因" };

    /**
     * Follows the same flow as reportlyricerror. The chosen reason row only has to be set; it is
     * not sent with the request.
     */
    public void reportmusic(final int musicid, final Context context) {
        if (arrreportmusic.indexOf(musicid + "") != -1) {
            BaseToast.show("已举报该音频");
            return;
        }
        reportWhich = -1;
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context)
                .setTitle("请选择举报类型")
                .setSingleChoiceItems(musicreprotitems, -1, onchoose)
                .setNegativeButton("取消", null).setPositiveButton("举报", null)
                .create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (reportWhich == -1) {
                            BaseToast.show("请选择举报原因");
                            return;
                        }
                        if (breporting) {
                            return;
                        }
                        breporting = true;
                        MessageManager.Runner runner = new MessageManager.Runner() {
                            @Override
                            public void call() {
                                // Only musicid and the shared URL suffix go into the request.
                                final String ret = HttpSession
                                        .getString("http://api.example/server/getmusiclist.php?act=musicreport&musicid="
                                                + musicid
                                                + "&"
                                                + UrlManagerUtils
                                                        .getUrlSuffix());
                                MessageManager.getInstance().syncRun(
                                        new MessageManager.Runner() {
                                            @Override
                                            public void call() {
                                                breporting = false;
                                                // A non-"ok" reply clears the busy flag but records
                                                // nothing and shows no message.
                                                if (!"ok".equals(ret)) {
                                                    return;
                                                }
                                                BaseToast.show("音频举报成功");
                                                arrreportmusic.add(musicid + "");
                                            }
                                        });
                            }
                        };
                        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
                        reportWhich = -1;
                        dialog.dismiss();
                    }
                });
    }
}
