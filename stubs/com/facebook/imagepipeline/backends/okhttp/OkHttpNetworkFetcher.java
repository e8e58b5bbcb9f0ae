// A small working replacement for Fresco's imagepipeline-okhttp (the OkHttp 2 backend, served only up to 0.9.0,
// older than the Fresco 1.13 the app uses), written from the app's callers: a NetworkFetcher that fetches the
// pictures' URIs with OkHttp 2.
package com.facebook.imagepipeline.backends.okhttp;

import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.FetchState;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

/**
 * Fetches each image URI with one OkHttp GET. A cancellation request on the producer context
 * cancels the call, and a failure after that is reported as a cancellation. A non-2xx status fails
 * with an IOException, and a success streams the body and its length to Fresco's callback.
 */
public class OkHttpNetworkFetcher extends BaseNetworkFetcher<FetchState> {
	private final OkHttpClient client;

	public OkHttpNetworkFetcher(OkHttpClient client) {
		this.client = client;
	}

	@Override
	public FetchState createFetchState(Consumer<EncodedImage> consumer, ProducerContext context) {
		return new FetchState(consumer, context);
	}

	@Override
	public void fetch(FetchState fetchState, final Callback callback) {
		final Call call = client.newCall(new Request.Builder().url(fetchState.getUri().toString()).get().build());
		fetchState.getContext().addCallbacks(new BaseProducerContextCallbacks() {
			@Override
			public void onCancellationRequested() {
				call.cancel();
			}
		});
		call.enqueue(new com.squareup.okhttp.Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				if (call.isCanceled()) {
					callback.onCancellation();
				} else {
					callback.onFailure(e);
				}
			}

			@Override
			public void onResponse(Response response) throws IOException {
				ResponseBody body = response.body();
				try {
					if (!response.isSuccessful()) {
						callback.onFailure(new IOException("HTTP " + response.code() + " " + response.request().urlString()));
						return;
					}
					callback.onResponse(body.byteStream(), (int) body.contentLength());
				} catch (IOException e) {
					callback.onFailure(e);
				} finally {
					body.close();
				}
			}
		});
	}
}
