/*
 * Uploads a tap and its first part in stages: the cover image goes to OSS, then each role face
 * image that has a path, then the tap and part data are posted to an HTTP API. Start, progress and
 * a final success or failure are reported to an UploadDelegate. One shared instance keeps the
 * whole upload state in fields (delegate, tapitem, partitem, upstatus, uproleindex), so a new call
 * overwrites the state of any upload still running. Each OSS success callback reads upstatus to
 * pick the next step. When addpart is set, the cover stage and the new-tap request are skipped.
 */
package com.zenbedor.ui.taptap.mod;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.KwThreadPool.JobType;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.messagemgr.MessageManager.Runner;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.taptap.data.RoleItem;
import com.zenbedor.ui.taptap.data.TapPartItem;
import com.zenbedor.ui.taptap.data.TaptapItem;
import com.zenbedor.ui.taptap.data.TextItem;
import com.zenbedor.ui.video.upload.UploadDelegate;
import com.zenbedor.yourking.App;
import com.zenbedor.yourking.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;

public class UploadTapMgr {
  /**
   * Created lazily by getInstance; every caller shares its upload state.
   */
  private static UploadTapMgr g_instance;

  private int uid;

  private String bucket;

  private OSS oss;

  private UploadDelegate delegate;

  /**
   * The first entry of tapitem.partarr; it is the only part this class uploads.
   */
  private TapPartItem partitem;

  private TaptapItem tapitem;

  /**
   * True when a part is added to an existing tap, which skips the cover upload and the uploadtap
   * request.
   */
  public boolean mbaddpart;

  /**
   * Index in partitem.rolearr of the role being uploaded; -1 before any role, so getNextUpRole
   * starts its search at index 0.
   */
  private int uproleindex = 0;

  /**
   * Stage values for upstatus, which decides what an OSS success does next and which progress band
   * is shown.
   */
  public static final int UPINIT = 0;

  public static final int UPCOVER = 1;

  public static final int UPROLE = 2;

  public static final int UPDATA = 3;

  public static final int UPFINISH = 4;

  private int upstatus = UPINIT;

  public String getcoverpathfromtoken(String ossToken) {
    return "tmp/tap/thumb/" + ossToken;
  }

  public String getrolefromtoken(String ossToken) {

    // Underscores in the token become path separators, so token "a_b_c" gives the key
    // "tap/role/a/b/c.jpg".
    return "tap/role/" + ossToken.replace("_", "/") + ".jpg";
  }

  public String getcovertoken(String picpath) {
    long filesize = KwFileUtils.getFileSize(picpath);
    KwDate kwdate = new KwDate();
    String todaysk = String.valueOf(kwdate.today());
    // The key is hour times minute, mod 100: at 13:45 it is 585 % 100 = 85.
    int minhourkey =
        kwdate.getCurHour() * kwdate.getCurMinute() % 100;
    int random1000000 = new Random().nextInt(1000000);
    // uid and file size are joined to the random number with no separator: random 123, uid 7 and
    // size 4096 give "<today>_85_12374096".
    return todaysk + "_" + minhourkey + "_" + random1000000 + uid
        + filesize;
  }

  public String getroletoken(RoleItem item) {
    KwDate kwdate = new KwDate();
    String todaysk = String.valueOf(kwdate.today());
    int minhourkey =
        kwdate.getCurHour() * kwdate.getCurMinute() % 100;
    int random1000000 = new Random().nextInt(1000000);
    // Same format as the cover token, but it ends with the role id instead of the file size.
    return todaysk + "_" + minhourkey + "_" + random1000000 + uid
        + item.id;
  }


  /**
   * Last progress value sent to the delegate; a new value is sent only when the total rises by
   * more than 5 points.
   */
  int lastpercent = 0;


  /**
   * Reads the OSS bucket and client from App once, so every upload uses them.
   */
  UploadTapMgr() {
    bucket = App.getInstance().getOssBucket();
    oss = App.getInstance().getOssClient();
  }

  public static UploadTapMgr getInstance() {
    if (g_instance == null)
      g_instance = new UploadTapMgr();
    return g_instance;
  }

  public void uploadtap(TaptapItem item, UploadDelegate dele,
      boolean addpart) {
    // A forbidden user sees a toast and nothing else; the delegate gets no callback.
    if (ModMgr.getUserMgr().isforbiduser()) {
      BaseToast.show(R.string.forbidtip);
      return;
    }
    delegate = dele;
    uid = ModMgr.getUserMgr().getUserID();
    if (delegate != null) {
      delegate.onUploadStart();
    }
    tapitem = item;
    mbaddpart = addpart;
    uproleindex = -1;
    // A tap without parts fails at once.
    if (tapitem.partarr == null || tapitem.partarr.size() <= 0) {
      delegate.onUploadFinish(false);
      return;
    }
    partitem = tapitem.partarr.get(0);
    // 打开了新建分支
    if (mbaddpart) {
      // Adding a part: the upload starts with the first role that has a face image, or goes
      // straight to the data post if there is none.
      RoleItem ritem = getNextUpRole(partitem);
      if (ritem != null) {
        ritem.ossToken = getroletoken(ritem);
        asyncPutObj(getrolefromtoken(ritem.ossToken),
            ritem.facepath);
        upstatus = UPROLE;
      } else {
        upstatus = UPDATA;
        uploadData();
      }
    }
    // 新建塔塔
    else {
      // The cover token is kept on tapitem because uploadData sends it as "token".
      tapitem.ossToken = getcovertoken(item.thumbpath);
      upstatus = UPCOVER;
      asyncPutObj(
          getcoverpathfromtoken(tapitem.ossToken),
          item.thumbpath);
    }
  }

  /**
   * 异步上传
   *
   * @param ossobj 服务器对象名称
   * @param localpath 本地文件路径
   */
  public void asyncPutObj(String ossobj, String localpath) {
    // On an empty object name or a missing local file, the upload fails without starting.
    if (ossobj.equals("")) {
      Log.w("AsyncPutImage", "ObjectNull");
      notifyFail();
      return;
    }

    if (!new File(localpath).exists()) {
      Log.w("AsyncPutImage", "FileNotExist");
      Log.w("LocalFile", localpath);
      notifyFail();
      return;
    }
    PutObjectRequest put = new PutObjectRequest(bucket, ossobj,
        localpath);
    put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
      @Override
      public void onProgress(PutObjectRequest request,
          long currentSize, long totalSize) {
        // Progress of the current file, e.g. 512 of 2048 bytes gives 25.
        int percent =
            (int) (currentSize * 100 / totalSize);
        if (delegate != null && tapitem != null) {
          int totalpercent = 0;
          if (upstatus == UPCOVER)
            totalpercent = (int) (percent * 0.4);
          else if (upstatus == UPROLE) {
            if (partitem.rolearr != null
                && partitem.rolearr.size() > 0) {
              int rolesize = partitem.rolearr.size();
              // The role stage ignores the file's own progress and shows only the role position:
              // with 3 roles and uproleindex 1 it shows 40 + 40 / 3 = 53.
              totalpercent = 40 + uproleindex * 40
                  / rolesize;
            }

          }
          if (totalpercent - lastpercent > 5) {
            lastpercent = totalpercent;
            // The runner reads the lastpercent field when it runs on the MessageManager thread,
            // not the value at the time it was posted.
            MessageManager.getInstance().asyncRun(
                new Runner() {
                  @Override
                  public void call() {
                    delegate.onUploadProgress(lastpercent);
                  }
                });
          }
        }
      }
    });
    oss.asyncPutObject(put,
        new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
          @Override
          public void onSuccess(
              PutObjectRequest request,
              PutObjectResult result) {
            Log.d("PutObject", "UploadSuccess");
            // After the cover, a part with no roles fails. Otherwise the first role with a face
            // image is uploaded, or the data is posted if no role has one.
            if (upstatus == UPCOVER) {
              // 上传角色图片
              if (partitem.rolearr != null
                  && partitem.rolearr.size() > 0) {
                RoleItem ritem =
                    getNextUpRole(partitem);

                if (ritem != null) {
                  ritem.ossToken =
                      getroletoken(ritem);
                  asyncPutObj(
                      getrolefromtoken(
                          ritem.ossToken),
                      ritem.facepath);
                  upstatus = UPROLE;
                } else {
                  // 没有角色就直接上报服务器了
                  upstatus = UPDATA;
                  uploadData();
                }
              } else {
                notifyFail();
                return;

              }

            } else if (upstatus == UPROLE) {
              // After each role, the next role with a face image is uploaded. When none is left,
              // the data post begins.
              RoleItem ritem = getNextUpRole(partitem);
              if (ritem != null) {
                ritem.ossToken =
                    getroletoken(ritem);
                asyncPutObj(
                    getrolefromtoken(ritem.ossToken),
                    ritem.facepath);

              } else {
                upstatus = UPDATA;
                uploadData();
              }
            }
          }

          @Override
          public void onFailure(
              PutObjectRequest request,
              ClientException clientExcepion,
              ServiceException serviceException) {
            // Any OSS failure ends the whole upload with failure.
            notifyFail();
          }
        });
  }

  /**
   * Expects uproleindex to have been reset by uploadtap, because each call continues the search
   * from the last role found.
   */
  RoleItem getNextUpRole(TapPartItem item) {
    RoleItem ritem = null;
    // Searches only after uproleindex and skips roles with no face image; the found role's index
    // becomes uproleindex (it also sets the role band of the progress bar). Null means no role is
    // left to upload.
    for (int i = uproleindex + 1; i < item.rolearr.size(); i++) {
      ritem = item.rolearr.get(i);
      if ((TextUtils.isEmpty(ritem.facepath) == false)) {
        uproleindex = i;
        return ritem;
      }
    }
    return null;
  }


  void uploadData() {
    // Both branches do their network work on a NET pool thread, off the caller's thread.
    if (mbaddpart) {
      Runner runner = new Runner() {
        public void call() {
          uploadtappart(tapitem.id + "");
        }
      };
      KwThreadPool.runThread(JobType.NET, runner);
    } else {
      Runner runner = new Runner() {
        public void call() {
          // 如果建立了新的就不提交数据了
          if (tapitem.id > 0) {
            uploadtappart(tapitem.id + "");

          } else {
            // Thumbnail size is sent as tx/ty; both are 0 when the bitmap cannot be loaded.
            Bitmap bitmap = ImageManager.getBitmap(
                tapitem.thumbpath, false);
            int w = 0;
            int h = 0;
            if (bitmap != null) {
              w = bitmap.getWidth();
              h = bitmap.getHeight();
            }
            HashMap<String, String> params =
                new HashMap<String, String>();
            params.put("uid", uid + "");
            params.put("token", tapitem.ossToken);
            params.put("des", tapitem.des);
            params.put("tx", w + "");
            params.put("ty", h + "");
            params.put("tag", tapitem.tag);
            params.put("title", tapitem.title + "");
            String exit =
                KwFileUtils.getFileExtension(tapitem.thumbpath);
            // The thumbnail type falls back to "jpg" when the path has no extension.
            if (TextUtils.isEmpty(exit)) {
              exit = "jpg";
            }
            params.put("thumbtype", exit);
            String str = JsonUtils.mapToJson(params);
            String urlsuffix =
                UrlManagerUtils.getUrlSuffix();
            String urlString =
                "http://upload.example/api/taptap/"
                    + "uploadtap.php?act=uploadtap&"
                    + urlsuffix;
            HttpSession http = new HttpSession();
            // Session encryption is off. Instead the whole parameter JSON is encrypted with
            // EasyAES and sent as the single "data" field, and an empty encryption result fails
            // the upload.
            http.setUseEncrypt(false);
            String encdata =
                EasyAES.encryptString(str);
            if (TextUtils.isEmpty(encdata)) {
              notifyFail();
              return;
            }
            HashMap<String, String> req =
                new HashMap<String, String>();
            req.put("data", encdata);
            HttpResult jsonres =
                http.post(urlString, req);
            String jsdata = jsonres.dataToString();
            if (TextUtils.isEmpty(jsdata) == false) {
              Map<String, String> map =
                  JsonUtils.jsonToMap(jsdata);
              if (map != null) {
                // Success requires "success" to equal "ok". The returned "tid" is then used for
                // the part request on the same worker thread.
                if ("ok".equals(map.get("success"))) {
                  // 上传塔塔成功
                  String tapid =
                      map.get("tid");
                  uploadtappart(tapid);
                  return;

                }
              }
            }
            notifyFail();
          }
        }
      };
      KwThreadPool.runThread(JobType.NET, runner);
    }
  }

  /**
   * Posts the part for the given tap id on the calling thread. Roles become {id, t, n} objects and
   * lines become {r, t} objects. Every role in rolearr is included, and roles skipped for having
   * no face image keep whatever ossToken they already had.
   */
  private void uploadtappart(final String tapid) {
    // 构造塔塔
    ArrayList<Object> roleJoin =
        new ArrayList<Object>();
    for (RoleItem item : partitem.rolearr) {
      HashMap<String, String> params =
          new HashMap<String, String>();
      params.put("id", "" + item.id);
      params.put("t", item.ossToken);
      params.put("n", item.name);
      Object data = JsonUtils.mapToJsonObj(params);
      roleJoin.add(data);
    }
    // 角色json数组
    JSONArray roleJsonJoin =
        JsonUtils.listobjToJsonObj(roleJoin);
    // 台词json数组
    ArrayList<Object> textJoin =
        new ArrayList<Object>();
    for (TextItem item : partitem.textarr) {
      HashMap<String, String> params =
          new HashMap<String, String>();
      params.put("r", "" + item.roleid);
      params.put("t", item.text);
      Object data = JsonUtils.mapToJsonObj(params);
      textJoin.add(data);
    }
    final JSONArray textJsonJoin =
        JsonUtils.listobjToJsonObj(textJoin);
    HashMap<String, String> params =
        new HashMap<String, String>();
    // Only the tap id is encrypted; the role and text arrays are sent as plain JSON strings.
    params.put("tid", EasyAES.encryptString(tapid));
    params.put("role", roleJsonJoin.toString());
    params.put("texts", textJsonJoin.toString());
    String urlsuffix =
        UrlManagerUtils.getUrlSuffix();
    String urlString =
        "http://upload.example/api/taptap/"
            + "uploadtap.php?act=uploadtappart&"
            + urlsuffix;
    HttpSession http = new HttpSession();
    http.setUseEncrypt(false);
    final HttpResult jsonres =
        http.post(urlString, params);
    // The response is checked inside a MessageManager syncRun. Only "success" equal to "ok" leads
    // to notifySuccess; any other result, including an empty reply or a failed parse, leads to
    // notifyFail.
    MessageManager.getInstance().syncRun(new Runner() {
      @Override
      public void call() {
        String str = jsonres.dataToString();
        if (TextUtils.isEmpty(str) == false) {
          Map<String, String> map =
              JsonUtils.jsonToMap(str);
          if (map != null) {
            if ("ok".equals(map.get("success"))) {
              // 上传塔塔成功
              notifySuccess();
              return;
            }
          }
        }

        notifyFail();
      }
    });

  }

  /**
   * Can be called from OSS callbacks, worker threads or asyncPutObj itself. The final state and
   * delegate callback are moved onto MessageManager's asyncRun thread.
   */
  protected void notifyFail() {
    MessageManager.getInstance().asyncRun(new Runner() {
      @Override
      public void call() {
        upstatus = UPFINISH;
        if (delegate != null) {
          delegate.onUploadFinish(false);
        }
      }
    });
  }

  /**
   * Called only after the part post succeeds; it marks the upload finished and reports true to the
   * delegate.
   */
  protected void notifySuccess() {
    MessageManager.getInstance().asyncRun(new Runner() {
      @Override
      public void call() {
        upstatus = UPFINISH;
        if (delegate != null) {
          delegate.onUploadFinish(true);
        }
      }
    });
  }
}
