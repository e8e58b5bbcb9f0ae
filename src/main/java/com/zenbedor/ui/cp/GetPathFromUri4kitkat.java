/*
 * Resolves a picked image's Uri to a path by trying three cases in order. A file Uri gives its own
 * path, a media-documents id is looked up in the external images table, and any other content Uri
 * is queried for its data column. For anything else the Uri's path is returned as it is.
 */
package com.zenbedor.ui.cp;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns the Uri of a picked image into a file path: file Uris, media store Uris and, since KitKat,
 * media documents.
 */
public class GetPathFromUri4kitkat {

	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();
		// Checked before the plain content case, because document Uris also have the content
		// scheme but must be mapped to the images table by their id.
		if (DocumentsContract.isDocumentUri(context, uri)
				&& "com.android.providers.media.documents".equals(uri.getAuthority())) {
			// The document id is "type:id", e.g. "image:42".
			String id = DocumentsContract.getDocumentId(uri).split(":")[1];
			return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					MediaStore.Images.Media._ID + "=?", new String[] { id });
		}
		if ("content".equalsIgnoreCase(uri.getScheme()))
			return getDataColumn(context, uri, null, null);
		return uri.getPath();
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, selection, args, null);
		if (cursor == null)
			return null;
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
