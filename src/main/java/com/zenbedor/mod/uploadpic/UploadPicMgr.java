/*
 * Uploads images in two stages on a pool thread. uploadPic checks login, ban status and each
 * file's type and size on the caller's thread. Each file is then sent to the upload endpoint,
 * which turns it into a server token, and all tokens are posted together with the channel ID,
 * flags, comments and tags. The buploading flag rejects a second request while one runs; it is set
 * just before the thread starts and cleared only in notifyFailed or notifySuccess, which also call
 * the delegate.
 */
package com.zenbedor.mod.uploadpic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UploadPicMgr implements IUploadPic {
	boolean buploading = false;

	public int uploadPic(final int cpID, final boolean original,
			final boolean followable, final ArrayList<String> filePaths,
			final String comments, final String tags,
			final IUploadPicResult delegate) {
		// Checks that return early come before buploading is set, so a rejected call leaves no
		// upload marked as running.
		if (buploading) {
			return RET_FAILED_OTHER;
		}
		if (!ModMgr.getUserMgr().isLogin()) {
			return RET_FAILED_NOT_LOGIN;
		}
		if (ModMgr.getUserMgr().isforbiduser()) {
			BaseToast.show(R.string.forbidtip);
			return RET_FAILED_OTHER;
		}
		if (delegate == null) {
			return RET_FAILED_OTHER;
		}

		// Accepted extensions are jpg, jpeg, png and gif in any case; a GIF over 2 MiB (2,097,152
		// bytes) is refused with a toast. An empty list passes here and later fails in the
		// background because no token is gathered.
		for (String filepath : filePaths) {
			final long fileSize = KwFileUtils.getFileSize(filepath);
			String fileType = KwFileUtils.getFileExtension(filepath);
			if (fileSize > 1024 * 1024 * 2
					&& !TextUtils.isEmpty(fileType)
					&& ("gif".equals(fileType.toLowerCase()))) {
				BaseToast.show("GIF文件过大,请发布2M以下的GIF");
				return RET_FAILED_TOO_BIG;
			}
			if (TextUtils.isEmpty(fileType)) {
				return RET_FAILED_FORMAT;
			}
			fileType = fileType.toLowerCase();
			if (!fileType.equals("jpg") && !fileType.equals("jpeg")
					&& !fileType.equals("png") && !fileType.equals("gif"))
				return RET_FAILED_FORMAT;

		}
		// The user ID is read once here and reused for every request in the batch.
		final int i = ModMgr.getUserMgr().getUserID();
		buploading = true;
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, new Runnable() {
			@Override
			public void run() {
				final ArrayList<String> list_token = new ArrayList<String>();
				ArrayList<String> list_filetype = new ArrayList<String>();
				ArrayList<Integer> list_filesize = new ArrayList<Integer>();
				for (String filepath : filePaths) {
					String fileType = null;

					fileType = KwFileUtils.getFileExtension(filepath);
					fileType = fileType.toLowerCase();
					// A jpeg file is copied under a millisecond-timestamp name with a jpg
					// extension and sent as jpg; if the copy fails, the original path and jpeg
					// type are kept.
					if ("jpeg".equals(fileType)) {
						String fName = "";
						String tm = String
								.valueOf(System.currentTimeMillis());
						fName = KwDirs.getDir(6) + tm
								+ ".jpg";
						if (true == KwFileUtils.fileCopy(filepath, fName)) {
							fileType = "jpg";
							filepath = fName;
						}
					}
					long fileSize = KwFileUtils.getFileSize(filepath);
					// set when a compressed temporary copy is uploaded
					boolean isexist = false;
					// Non-GIF files over 1 MiB are re-encoded; a null result skips that file
					// without failing the batch, so the batch fails only when every file is
					// skipped.
					if (fileSize > 1024 * 1024
							&& !"gif".equals(fileType)) {
						String path = UploadPicMgr.getCompressedPath(
								MainActivity.getInstance(), filepath);
						if (path == null) {
							continue;
						}
						filepath = path;
						isexist = true;
						fileSize = (int) KwFileUtils.getFileSize(filepath);
					}

					HashMap<String, String> kvs = UrlManagerUtils
							.getUrlSuffixMap();
					kvs.put("loginuid", String.valueOf(i));
					kvs.put("filetype", fileType);
					kvs.put("filesize", String.valueOf(fileSize));
					StringBuilder url = new StringBuilder(
							"http://upload.picapp.example/upload");
					url.append("?");
					url.append(UrlManagerUtils.getUrlSuffix());
					String ret = HttpSession.getStringByPostEncrypt(
							url.toString(), kvs, filepath);
					// An empty reply is retried once before the whole batch is failed.
					if (TextUtils.isEmpty(ret)) {
						ret = HttpSession.getStringByPostEncrypt(
								url.toString(), kvs, filepath);
					}

					if (TextUtils.isEmpty(ret)) {
						notifyFailed(delegate);
						return;
					}
					// The reply must be a JSON object with success equal to ok and a result
					// holding a JSON list whose first element carries a token; any gap fails the
					// whole batch, dropping tokens already gathered.
					Map<String, String> rt = JsonUtils.jsonToMap(ret);
					if (rt != null && rt.size() != 0) {
						if (!"ok".equals(rt.get("success"))) {
							notifyFailed(delegate);
							return;
						}
						ret = rt.get("result");
						if (TextUtils.isEmpty(ret)) {
							notifyFailed(delegate);
							return;
						}

						ArrayList<String> lst = JsonUtils.jsonToList(ret);
						if (lst == null || lst.size() == 0) {
							notifyFailed(delegate);
							return;
						}
						Map<String, String> pic = JsonUtils.jsonToMap(lst
								.get(0));
						if (pic == null || pic.size() == 0) {
							notifyFailed(delegate);
							return;
						}
						String token = pic.get("token");
						if (TextUtils.isEmpty(token)) {
							notifyFailed(delegate);
							return;
						}
						list_token.add(token);
						list_filetype.add(fileType);
						list_filesize.add((int) fileSize);
						// Only the compressed temporary copy is removed, after its token is
						// stored.
						if (isexist) {
							KwFileUtils.deleteFile(filepath);
						}
					} else {
						notifyFailed(delegate);
						return;
					}
				}
				if (list_token.size() == 0) {
					notifyFailed(delegate);
					return;
				}

				UrlManagerUtils.getUrlSuffixMap();
				HashMap<String, String> maps = UrlManagerUtils
						.getUrlSuffixMap();
				maps.put("cpid", String.valueOf(cpID));
				maps.put("original", original == true ? String.valueOf(1)
						: String.valueOf(0));
				maps.put("followable", followable == true ? "1" : "0");
				maps.put("loginuid", String.valueOf(i));
				ArrayList<String> images = new ArrayList<String>();
				// Builds a JSON array by hand, one object per token joined by commas, so two
				// uploads give [item0,item1]; the three lists share indices because each iteration
				// appends to all of them together.
				String data = "[";
				for (int j = 0; j < list_token.size(); j++) {
					HashMap<String, String> mapitem = new HashMap<String, String>();
					String ft = list_filetype.get(j);
					int fs = list_filesize.get(j);
					mapitem.put("filetype", ft);
					mapitem.put("fsize", String.valueOf(fs));
					mapitem.put("token", list_token.get(j));
					String item = JsonUtils.mapToJson(mapitem);
					images.add(item);
					data = data + item;
					if (j != list_token.size() - 1) {
						data += ",";
					}
				}
				data = data + "]";

				maps.put("data", data);
				maps.put("comments", comments);
				maps.put("tags", tags);
				StringBuilder url = new StringBuilder(
						"http://api.picapp.example/uploadpicarr");
				url.append("?");
				url.append(UrlManagerUtils.getUrlSuffix());

				// The final post is also retried once on an empty reply, and handleRet decides the
				// outcome.
				String ret = HttpSession.getStringByPost(url.toString(), maps,
						true);
				if (TextUtils.isEmpty(ret)) {
					ret = HttpSession.getStringByPost(url.toString(), maps,
							true);
				}

				handleRet(ret, delegate);
			}
		});
		return RET_SUCCESS;
	}

	/**
	 * Reports success only for a non-empty JSON object whose success field is ok; everything else
	 * fails.
	 */
	private void handleRet(String ret, IUploadPicResult r) {
		if (TextUtils.isEmpty(ret)) {
			notifyFailed(r);
			return;
		}
		Map<String, String> rt = JsonUtils.jsonToMap(ret);
		if (rt == null || rt.size() == 0) {
			notifyFailed(r);
			return;
		}
		if (!"ok".equals(rt.get("success"))) {
			notifyFailed(r);
			return;
		}

		notifySuccess(r);
	}

	private void notifyFailed(final IUploadPicResult delegate) {
		MessageManager.getInstance().syncRun(new MessageManager.Runner() {

			@Override
			public void call() {
				// Cleared inside the runner and before the delegate call, so a delegate that
				// starts a new upload is not turned away.
				buploading = false;
				delegate.IUploadPicResult_onFailed();
			}
		});
	}

	private void notifySuccess(final IUploadPicResult delegate) {
		MessageManager.getInstance().syncRun(new MessageManager.Runner() {

			@Override
			public void call() {
				buploading = false;
				delegate.IUploadPicResult_onSuccess();
			}
		});
	}

	@Override
	public void init() {

	}

	@Override
	public void release() {
	}

	/**
	 * Returns the path of a downsampled, re-encoded copy of path, or null when decoding or writing
	 * fails, memory runs out, or a PNG stays over 1 MiB.
	 */
	public static String getCompressedPath(Context context, String path) {
		Bitmap b = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int curWidth = opts.outWidth;

			// The sample size is the integer ratio of width to 1500, so a 4000-pixel-wide image
			// gives 4000 / 1500 = 2, and a width of 1500 or less gives 1.
			opts.inSampleSize = 1;
			int maxwidth = 1500;
			if (curWidth > maxwidth) {
				opts.inSampleSize = curWidth / maxwidth;
			}

			opts.inJustDecodeBounds = false;
			b = BitmapFactory.decodeFile(path, opts);
			String tm = String.valueOf(System.currentTimeMillis());
			File pic = new File(KwDirs.getDir(6));
			String fmt = KwFileUtils.getFileExtension(path);
			// The copy keeps the source extension and is named by the current milliseconds in the
			// same directory used for jpeg copies.
			File f = new File(pic + "/" + tm + '.' + fmt);
			if (f.exists()) {
				f.delete();
			}

			// PNG when the extension is png in any case, otherwise JPEG.
			final Bitmap.CompressFormat format = !TextUtils.isEmpty(fmt)
					&& ("png".equals(fmt.toLowerCase())) ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG;
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int quality = 76;
				b.compress(format, quality, baos);
				int size = baos.toByteArray().length;
				// PNG is lossless and ignores quality, so this single attempt decides whether it
				// fits.
				if (format == Bitmap.CompressFormat.PNG && size > 1024 * 1024) {
					return null;
				}

				// JPEG quality steps down by 10 from 76 (66, 56, and so on) until the output fits
				// in 1 MiB or quality reaches 0 or less.
				while (size > 1024 * 1024 && quality > 0) {
					baos.reset();
					quality -= 10;
					b.compress(format, quality, baos);
					size = baos.toByteArray().length;
				}
				FileOutputStream fos = new FileOutputStream(f);
				fos.write(baos.toByteArray());
				fos.flush();
				fos.close();
				return f.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}
}
