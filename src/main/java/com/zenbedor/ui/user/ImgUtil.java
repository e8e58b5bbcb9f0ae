/*
 * Starts the camera or the album to get a picture, and the UCrop screen to crop it, from an
 * activity or a fragment. choicePhoto shows both choices; for each, it starts the picker if the
 * permission is granted and otherwise asks for the permission. Results go to whichever object
 * started the request, so the fragment variants route them to the fragment. The camera photo's Uri
 * is kept in the static imageUri for the caller's onActivityResult.
 */
package com.zenbedor.ui.user;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.utils.KwDirs;
import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * Gets a picture to crop: from the camera (result to request 1, the photo in imageUri) or from the
 * album (request 2, the picture's Uri in the result data), asking first for the camera permission
 * (request 3) or the storage permission (request 4). The caller's onActivityResult passes the
 * picture to startUCrop, whose cropped file comes back to UCrop.REQUEST_CROP.
 */
public class ImgUtil {
	static final int REQUEST_CAMERA = 1;
	static final int REQUEST_ALBUM = 2;
	static final int REQUEST_CAMERA_PERMISSION = 3;
	static final int REQUEST_STORAGE_PERMISSION = 4;

	/** Where the camera writes its photo; set each time the camera is opened. */
	public static Uri imageUri;

	/** Asks camera or album; the results come back to the activity. */
	public static void choicePhoto(Activity activity) {
		choicePhoto(activity, null);
	}

	/** Asks camera or album; the permission and activity results come back to the fragment. */
	public static void choicePhoto(Fragment fragment) {
		choicePhoto(fragment.getActivity(), fragment);
	}

	/**
	 * A null fragment means the activity both makes the requests and receives their results.
	 */
	private static void choicePhoto(final Activity activity, final Fragment fragment) {
		new AlertDialog.Builder(activity).setTitle("选择图片")
				.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (granted(activity, Manifest.permission.CAMERA)) {
							start(activity, fragment, cameraIntent(activity), REQUEST_CAMERA);
						} else {
							// Only the permission is requested here and the picker is not started;
							// the caller's permission result handler decides what follows.
							request(activity, fragment, Manifest.permission.CAMERA, REQUEST_CAMERA_PERMISSION);
						}
					}
				})
				.setNegativeButton("相册", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (granted(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
							start(activity, fragment, albumIntent(), REQUEST_ALBUM);
						} else {
							request(activity, fragment, Manifest.permission.READ_EXTERNAL_STORAGE,
									REQUEST_STORAGE_PERMISSION);
						}
					}
				}).show();
	}

	public static void openCamera(Activity activity) {
		activity.startActivityForResult(cameraIntent(activity), REQUEST_CAMERA);
	}

	public static void openAlbum(Activity activity) {
		activity.startActivityForResult(albumIntent(), REQUEST_ALBUM);
	}

	public static void openAlbum(Fragment fragment) {
		fragment.startActivityForResult(albumIntent(), REQUEST_ALBUM);
	}

	/**
	 * Crops the picture to the ratio ax:ay into the temporary directory; the result comes back to
	 * the activity.
	 *
	 * @param circle true for avatars and role faces; the crop screen used here crops at once,
	 *               without a crop frame, so it changes nothing
	 */
	public static void startUCrop(Activity activity, Uri source, int ax, int ay, boolean circle) {
		// Without an outDir the crop goes to the directory that KwDirs.getDir(6) gives, the same
		// one used for camera photos.
		startUCrop(activity, source, ax, ay, circle, KwDirs.getDir(6));
	}

	/** As startUCrop(Activity, …), with the result coming back to the fragment. */
	public static void startUCrop(Fragment fragment, Uri source, int ax, int ay, boolean circle) {
		// Starting with the fragment makes the crop result arrive in the fragment's
		// onActivityResult.
		crop(source, ax, ay, KwDirs.getDir(6)).start(fragment.getActivity(), fragment);
	}

	/** As startUCrop(Activity, …), writing the cropped file into outDir. */
	public static void startUCrop(Activity activity, Uri source, int ax, int ay, boolean circle,
			String outDir) {
		crop(source, ax, ay, outDir).start(activity);
	}

	private static UCrop crop(Uri source, int ax, int ay, String outDir) {
		// A new name each time, so crops kept by the caller (role faces) are not overwritten.
		Uri destination = Uri.fromFile(new File(outDir, "crop" + System.currentTimeMillis() + ".jpg"));
		// withAspectRatio fixes the crop to ax:ay, for example 1, 1 for a square.
		return UCrop.of(source, destination).withAspectRatio(ax, ay);
	}

	private static Intent cameraIntent(Context context) {
		File photo = new File(KwDirs.getDir(6), "camera" + System.currentTimeMillis() + ".jpg");
		// The authority must match a FileProvider declared for this package, or getUriForFile
		// fails.
		imageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", photo);
		return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
				.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	}

	private static Intent albumIntent() {
		// ACTION_PICK on the external images table returns the chosen image's content Uri in the
		// result data.
		return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}

	private static boolean granted(Activity activity, String permission) {
		return ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
	}

	private static void request(Activity activity, Fragment fragment, String permission, int requestCode) {
		if (fragment != null) {
			// The fragment's requestPermissions delivers the answer to the fragment's
			// onRequestPermissionsResult.
			fragment.requestPermissions(new String[]{permission}, requestCode);
		} else {
			ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
		}
	}

	private static void start(Activity activity, Fragment fragment, Intent intent, int requestCode) {
		if (fragment != null) {
			fragment.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}
}
