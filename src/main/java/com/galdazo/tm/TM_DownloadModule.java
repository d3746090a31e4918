/*
 * Exposes downloadFile to JavaScript as TM_DownloadAndroid: it fetches a URL with a GET request on
 * the shared worker pool and streams the body to a path the caller chooses. It reuses
 * TMImageModule's client factory and follows the same steps as loadImage, but with no folder check
 * and no cache, so whatever path is given is written.
 */
package com.galdazo.tm;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public class TM_DownloadModule extends ReactContextBaseJavaModule {

    /**
     * JS name of this module; callers must use exactly this string.
     */
    public static final String MODULE_NAME = "TM_DownloadAndroid";

    public TM_DownloadModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     *
     * @NativeModule 文件下载保存
     */
    @ReactMethod
    public void downloadFile(
            final String url,
            final String path,
            final Promise promise
    ) {
        // Blocking network and file work runs off the bridge thread; the Promise settles from the
        // pool thread.
        TM_RNWorker.getDefault().post(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                // Unparseable URLs are rejected before any request; the File object above is only
                // created, not opened.
                if (HttpUrl.parse(url) == null) {
                    promise.reject("native", "invalid url: " + url);
                    return;
                }
                //下载
                OkHttpClient client = TMImageModule.getOkHttpClient(null);
                Request request = new Request.Builder()
                        .get()
                        .url(url)
                        .build();
                BufferedSink sink = null;
                Response response = null;
                try {
                    //接收请求
                    response = client.newCall(request).execute();
                    // Non-2xx responses reject before the sink opens, so an existing file at path
                    // keeps its contents.
                    if (!response.isSuccessful()) {
                        promise.reject("native", "download failed: HTTP " + response.code());
                        return;
                    }
                    // Creates the file or truncates an existing one; if the parent directory is
                    // missing this throws and the Promise is rejected.
                    sink = Okio.buffer(Okio.sink(file));
                    sink.writeAll(response.body().source());
                    sink.flush();
                    //完成结果
                    promise.resolve(file.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                    promise.reject("native", e);
                } finally {
                    // The response is closed to free its connection, and the sink separately since
                    // it holds the file handle.
                    if (response != null) {
                        response.close();
                    }
                    if (sink != null) {
                        try {
                            sink.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
}
