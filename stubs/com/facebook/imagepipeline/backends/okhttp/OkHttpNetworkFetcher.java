// A small replacement for the library Fresco imagepipeline-okhttp (OkHttp 2 backend), written from
// the app's callers: a Fresco 1.13 NetworkFetcher that fetches image URIs with OkHttp 2.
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
        Request request = new Request.Builder().url(fetchState.getUri().toString()).get().build();
        final Call call = client.newCall(request);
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
            public void onResponse(Response response) {
                ResponseBody body = response.body();
                try {
                    if (!response.isSuccessful()) {
                        callback.onFailure(new IOException("HTTP " + response.code() + " for " + response.request().urlString()));
                        return;
                    }
                    callback.onResponse(body.byteStream(), (int) body.contentLength());
                } catch (IOException e) {
                    onFailure(response.request(), e);
                } finally {
                    try {
                        body.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        });
    }
}
