// A plain stand-in for Fresco (com.facebook.fresco 1.13 is not used: see README), written from the app's callers:
// the called members only; pictures are fetched from their URI, kept in a disk cache file and decoded with BitmapFactory.
package com.facebook.imagepipeline.backends.okhttp;

import android.net.Uri;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;

/** Fetches the pictures' URIs with OkHttp 2. */
public class OkHttpNetworkFetcher {
	private final OkHttpClient client;

	public OkHttpNetworkFetcher(OkHttpClient client) {
		this.client = client;
	}

	public InputStream fetch(Uri uri) throws IOException {
		Response response = client.newCall(new Request.Builder().url(uri.toString()).get().build()).execute();
		if (!response.isSuccessful()) {
			response.body().close();
			throw new IOException("HTTP " + response.code() + " " + uri);
		}
		return response.body().byteStream();
	}
}
