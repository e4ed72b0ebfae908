/*
 * Sends asynchronous GETs through one shared OkHttpClient and builds downloads on top of them.
 * download enqueues a get, streams the body into the file, and then calls either onFailure or
 * onSuccess, not both.
 */
package com.welvelia.setting.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Requests to the market server. Answers come on OkHttp's threads.
 */
public class Network {
    private static final OkHttpClient client = new OkHttpClient();

    public interface DownloadCallback {
        void onSuccess();

        void onFailure();

        void onProgress(int percent);
    }

    public static Call get(String url, Callback callback) {
        // enqueue returns at once, and a cancelled call ends in onFailure.
        Call call = client.newCall(new Request.Builder().url(url).build());
        call.enqueue(callback);
        return call;
    }

    /**
     * Saves url into file, telling the progress in percent. Cancelling the returned Call stops it.
     */
    public static Call download(String url, final File file, final DownloadCallback callback) {
        return get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    // A non-2xx status takes the same path as a broken stream, so an error page is
                    // not saved as the file.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    file.getParentFile().mkdirs();
                    // contentLength is -1 when the server sends no length, and progress is then
                    // not reported, which avoids dividing by it.
                    long total = body.contentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (total > 0) {
                                // Computed in long before the cast: 4096 of 8192 bytes gives
                                // 409600 / 8192 = 50.
                                callback.onProgress((int) (done * 100 / total));
                            }
                        }
                    }
                } catch (IOException e) {
                    // Also reached when the file cannot be opened or written.
                    callback.onFailure();
                    return;
                }
                callback.onSuccess();
            }
        });
    }
}
