/*
 * Runs the admin moderation actions: hiding or taking offline pictures, feeds and videos, muting a
 * user for three days, clearing server caches and marking a comic page. Each public method first
 * records its target in a field or opens a dialog, and the dialog listener reads that field when a
 * button is pressed. The network call then runs as a MessageManager.Runner on KwThreadPool, builds
 * a setproperty.php GET URL with UrlManagerUtils.getUrlSuffix appended, and treats only the body
 * "ok" as success. The two recent-check ids are set by their setters and later used as rid by
 * adminClearServerCache.
 */
package com.zenbedor.ui.user;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.zenbedor.base.bean.ComicPart;
import com.zenbedor.base.bean.ComicPicItem;
import com.zenbedor.base.bean.FeedItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;

import java.util.ArrayList;

public class AdminMgr {
	private static AdminMgr g_instance = null;

	/**
	 * Creates the single instance lazily on the first call, so all callers share the pending
	 * targets and recent-check ids.
	 */
	public static AdminMgr getInstance() {
		if (g_instance == null)
			g_instance = new AdminMgr();
		return g_instance;
	}

	/**
	 * Sent as rid by adminClearServerCache when para is "clfeedrecent"; stays 0 until
	 * setCheckRecentFeedID runs.
	 */
	private int recentcheckid;
	private int recentcheckpicid;
	/**
	 * These four hold the target of the most recently opened dialog. The listeners read them when
	 * a button is pressed, so opening another dialog of the same kind first replaces the item that
	 * gets acted on.
	 */
	PicItem delpic;
	FeedItem delfeed;
	UserItem forbuser;
	VideoItem delanim;
	private int usertype;
	int adminuid;
	ArrayList<Integer> reportusers = new ArrayList<Integer>();

	/**
	 * The positive button deletes and the neutral button takes the picture offline; both share
	 * deletePicListener, which tells them apart by which.
	 */
	public void deletePic(PicItem item, Context cxt) {
		delpic = item;
		AlertDialog dialog = new AlertDialog.Builder(cxt)
				.setTitle("删除图片").setMessage("删除图片" + delpic.tags)
				.setPositiveButton("删除", deletePicListener)
				.setNegativeButton("取消", null)
				.setNeutralButton("下线", deletePicListener).show();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
	}

	public void delfeed(FeedItem item, Context cxt) {
		delfeed = item;
		AlertDialog dialog = new AlertDialog.Builder(cxt).setTitle("删除feed")
				.setMessage("删除feed" + delfeed.id)
				.setPositiveButton("删除", deleteFeedListener)
				.setNegativeButton("取消", null)
				.setNeutralButton("下线", deleteFeedListener).show();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
	}

	public void deleteAnim(VideoItem item, Context cxt) {
		delanim = item;
		AlertDialog dialog = new AlertDialog.Builder(cxt).setTitle("删除视频")
				.setMessage("删除视频" + delanim.description)
				.setPositiveButton("删除", deleteAnimListener)
				.setNegativeButton("取消", null)
				.setNeutralButton("下线", deleteAnimListener).show();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Only the positive and neutral buttons reach here because the negative button has no
	 * listener. Positive maps to type 1 and neutral to type 2, so which is captured final for the
	 * background runner.
	 */
	DialogInterface.OnClickListener deletePicListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, final int which) {
			ModMgr.getUserMgr().getAdminType();
			MessageManager.Runner runner = new MessageManager.Runner() {

				@Override
				public void call() {
					// neutral button takes the item offline, positive deletes it
					int type = 1;
					if (which == DialogInterface.BUTTON_NEUTRAL) {
						type = 2;
					}
					String url = "http://api1.example/fuciyuanphp/setproperty.php?act=hidepic&rid="
							+ delpic.id
							+ "&uid="
							+ delpic.userid
							+ "&type="
							+ type + "&" + UrlManagerUtils.getUrlSuffix();
					String ret = HttpSession.getString(url);
					// Any body other than "ok", including a failed request, produces no toast at
					// all.
					if ("ok".equals(ret)) {
						if (type == 1) {
							BaseToast.show("删除成功");
						} else if (type == 2) {
							BaseToast.show("下线成功");
						}
					}
				}
			};
			KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
		}
	};

	/**
	 * Same type mapping as the picture listener, but success shows the delete toast for both type
	 * 1 and type 2.
	 */
	DialogInterface.OnClickListener deleteFeedListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, final int which) {
			MessageManager.Runner runner = new MessageManager.Runner() {

				@Override
				public void call() {
					int type = 1;
					if (which == DialogInterface.BUTTON_NEUTRAL) {
						type = 2;
					}
					String url = "http://api1.example/fuciyuanphp/setproperty.php?act=hidefeed&rid="
							+ delfeed.id
							+ "&uid="
							+ delfeed.uid
							+ "&type="
							+ type + "&" + UrlManagerUtils.getUrlSuffix();
					String ret = HttpSession.getString(url);
					if ("ok".equals(ret)) {
						BaseToast.show("删除成功");
					}
				}
			};
			KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
		}

	};
	DialogInterface.OnClickListener deleteAnimListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, final int which) {
			MessageManager.Runner runner = new MessageManager.Runner() {

				@Override
				public void call() {
					int type = 1;
					if (which == DialogInterface.BUTTON_NEUTRAL) {
						type = 2;
					}
					String url = "http://api1.example/fuciyuanphp/setproperty.php?act=hideanim&rid="
							+ delanim.id
							+ "&uid="
							+ delanim.uid
							+ "&type="
							+ type + "&" + UrlManagerUtils.getUrlSuffix();
					String ret = HttpSession.getString(url);
					if ("ok".equals(ret)) {
						if (type == 1) {
							BaseToast.show("删除成功");
						} else if (type == 2) {
							BaseToast.show("下线成功");
						}

					}
				}
			};
			KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
		}
	};

	/**
	 * Reasons offered in the mute dialog; the index stored in reportWhich picks the entry that is
	 * URL-encoded into the request.
	 */
	private final String reprotuseritems[] = { "宣群", "色情" };
	int reportWhich;
	/**
	 * Records the checked row only; the request is sent later from the positive button.
	 */
	DialogInterface.OnClickListener onchoose = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			reportWhich = which;
		}
	};

	public void forbiduser(UserItem item, Context cxt) {
		String title = ModMgr.getUserMgr().getUserName() + "确定要禁言用户三天?";
		// Reset to -1 on every open so a reason chosen in an earlier dialog cannot carry over.
		reportWhich = -1;
		forbuser = item;
		adminuid = ModMgr.getUserMgr().getUserID();
		final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(cxt)
				.setTitle(title + "请选择原因：").setSingleChoiceItems(reprotuseritems, -1, onchoose)
				.setNegativeButton("算了", null)
				.setPositiveButton("禁言", null).create();
		dialog.show();
		// replace the default handler so the dialog stays open until a reason is chosen
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View views) {
				if (reportWhich == -1) {
					BaseToast.show("请选择禁言原因");
					return;
				}
				MessageManager.Runner runner = new MessageManager.Runner() {
					@Override
					public void call() {
						// The reason is encoded with Uri.encode because it is non-ASCII text
						// placed in a query parameter.
						String reasontxt = android.net.Uri.encode(reprotuseritems[reportWhich]);
						String url = "http://api2.example/fuciyuanphp/setproperty.php?act=forbiduser&app=FuCiYuan&fday=3&rid="
								+ forbuser.id
								+ "&admin="
								+ adminuid
								+ "&reason="
								+ reasontxt + "&" + UrlManagerUtils.getUrlSuffix();
						String ret = HttpSession.getString(url);
						if ("ok".equals(ret)) {
							BaseToast.show("封禁成功");
						}
					}
				};
				KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
				// The dialog closes as soon as the request is queued, before the server answers,
				// so the toast is the only sign of success.
				dialog.dismiss();
			}
		});
	}

	// 客户端命令行缓存设置。
	public void adminClearServerCache(final String para, final String tip) {
		MessageManager.Runner runner = new MessageManager.Runner() {

			@Override
			public void call() {
				// Any act value is sent as given; the two recent-check acts rebuild the URL to add
				// rid from the stored ids.
				String urlurl = "http://api2.example/fuciyuanphp/setproperty.php?app=FuCiYuan&act="
						+ para;
				if ("clfeedrecent".equals(para)) {
					urlurl = "http://api2.example/fuciyuanphp/setproperty.php?app=FuCiYuan&act="
							+ para + "&rid=" + recentcheckid;
				} else if ("clpicrecent".equals(para)) {
					urlurl = "http://api2.example/fuciyuanphp/setproperty.php?app=FuCiYuan&act="
							+ para + "&rid=" + recentcheckpicid;
				}
				String msg = urlurl + "&" + UrlManagerUtils.getUrlSuffix();
				final String data = HttpSession.getString(msg);
				MessageManager.getInstance().syncRun(
						new MessageManager.Runner() {

							@Override
							public void call() {
								// All "ok" cases toast, the recent-check acts with an approval
								// message and all others with the tip inside the cache-cleared
								// text.
								if ("ok".equals(data)) {
									if ("clfeedrecent".equals(para)) {
										BaseToast.show("审核完成,上线成功");
									} else if ("clpicrecent".equals(para)) {
										BaseToast.show("审核完成,上线成功");
									} else {
										BaseToast.show("清除“”" + tip
												+ "“”缓存成功");
									}
								}
							}
						});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.NET, runner);
	}

	/**
	 * Builds a path from the part id modulo 100 and the picture id modulo 1000. For partInfo.id
	 * "1234", item.id "56789" and a url ending in ".jpg", para is "34/789/56789.jpg". Ids that
	 * String2Int cannot parse count as 0 in the path.
	 */
	public void setSexPage(final ComicPicItem item, final ComicPart partInfo) {
		MessageManager.Runner runner = new MessageManager.Runner() {

			@Override
			public void call() {
				String ext = KwFileUtils.getFileExtension(item.url);
				int excompic = StringUtils.String2Int(partInfo.id, 0);
				int exfdir2comic = excompic % 100;
				int picid = StringUtils.String2Int(item.id, 0);
				int subdir = picid % 1000;
				final String para = exfdir2comic + "/" + subdir + "/"
						 + item.id + "." + ext;
				String url = "http://api2.example/fuciyuanphp/setproperty.php?act=setwu&para="
						+ para + "&sectionid=" + partInfo.id + "&"
						+ UrlManagerUtils.getUrlSuffix();
				final String ret = HttpSession.getString(url);
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						if ("ok".equals(ret)) {
							BaseToast.show("标记成功" + para);
						} else {
							BaseToast.show("标记失败" + para);
						}
					}
				});
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
	}

	public void setCheckRecentFeedID(int id) {
		recentcheckid = id;
	}

	public void setCheckRecentPicID(int id) {
		recentcheckpicid = id;
	}
}
