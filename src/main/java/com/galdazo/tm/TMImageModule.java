/*
 * Exposes image and file helpers to JavaScript as AndroidTMImageModule. It can encode a local
 * image or file as Base64, download an image into the app-specific image_download folder named by
 * the URL's id query parameter, and read that saved image back by id. Each bridge method posts its
 * work to the shared TM_RNWorker pool and settles its Promise from that pool thread, rejecting
 * with code "native" on failure. loadImage, getImageBase64ById and getImagePathById all build the
 * same "<id>.jpg" file in that folder, so a path written by one is found by the others.
 */
package com.galdazo.tm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 *
 * @NativeModule 图片处理
 */
public class TMImageModule extends ReactContextBaseJavaModule {

    /**
     * Name under which JavaScript reaches this module; JS code must use exactly this string.
     */
    public static final String MODULE_NAME = "AndroidTMImageModule";

    public TMImageModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    /**
     *
     * @param  path 图片路径 转成base64字符
     */
    @ReactMethod
    public void getImageBase64(
            final String path,
            final Promise promise
    ) {
        // Decoding and compressing run on the worker pool instead of the bridge thread; the
        // Promise is resolved or rejected from that pool thread once the task finishes.
        TM_RNWorker.getDefault().post(new Runnable() {
            @Override
            public void run() {
                try {
                    //读取照片，图片转base64编码
                    final Bitmap bitmap = BitmapFactory.decodeFile(path);
                    // If the path cannot be decoded, decodeFile returns null and the compress call
                    // below throws, which the catch turns into a rejection.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Re-encodes as lossless PNG whatever the source format was, so the result is
                    // PNG bytes rather than the file's own bytes; PNG ignores the quality
                    // argument.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);//png 全质量
                    // Base64.DEFAULT inserts a line break every 76 output characters, so
                    // JavaScript receives a multi-line string.
                    String value = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                    //完成
                    promise.resolve(value);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any exception, a null bitmap included, settles the Promise as rejected so
                    // the JS call does not wait forever.
                    promise.reject("native", ex);
                }
            }
        });
    }

    /**
     *
     * @param  path 文件路径 转成base64字符
     */
    @ReactMethod
    public void getFileBase64(
            final String path,
            final Promise promise
    ) {
        TM_RNWorker.getDefault().post(new Runnable() {
            @Override
            public void run() {
                BufferedSource source = null;
                try {
                    source = Okio.buffer(Okio.source(new File(path)));
                    // Reads the whole file into memory and encodes the raw bytes unchanged, unlike
                    // getImageBase64, which re-encodes to PNG; a missing file throws and is
                    // rejected.
                    String result = source.readByteString().base64();
                    promise.resolve(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    promise.reject("native", e);
                } finally {
                    // source stays null if opening failed, so only an opened stream is closed; a
                    // close error is only logged because the Promise is already settled.
                    if (source != null) {
                        try {
                            source.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     *
     * @param  imageId 图片id 转成base64字符
     */
    @ReactMethod
    public void getImageBase64ById(
            final String imageId,
            final Promise promise
    ) {
        TM_RNWorker.getDefault().post(new Runnable() {
            @Override
            public void run() {
                try {
                    ReactApplicationContext context = getReactApplicationContext();
                    // App-specific external directory shared with loadImage; Android returns null
                    // here when external storage is unavailable, and isInFolder then checks
                    // against the working directory.
                    File saveFolder = context.getExternalFilesDir("image_download");
                    File saveFile = new File(saveFolder, imageId + ".jpg");
                    // Rejects ids that leave the folder once resolved, e.g. an id of "../x"
                    // canonicalises to a file beside image_download rather than inside it.
                    if (!isInFolder(saveFolder, saveFile)) {
                        promise.reject("native", "invalid image id: " + imageId);
                        return;
                    }
                    //读取照片，图片转base64编码
                    final Bitmap bitmap = BitmapFactory.decodeFile(saveFile.getAbsolutePath());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);//png 全质量
                    String value = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                    //完成
                    promise.resolve(value);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    promise.reject("native", ex);
                }
            }
        });
    }

    /**
     *
     * @NativeModule 图片下载保存
     */
    @ReactMethod
    public void loadImage(
            final String url,
            final boolean useCache,
            final Promise promise
    ) {
        TM_RNWorker.getDefault().post(new Runnable() {
            @Override
            public void run() {
                // Checked before anything else because getImageIdFromURL parses the URL again and
                // uses the result without a null check.
                if (HttpUrl.parse(url) == null) {
                    promise.reject("native", "invalid url: " + url);
                    return;
                }
                // The file name comes from the id query parameter, e.g. a query of ?id=42 gives
                // "42" and the file 42.jpg, so different URLs with the same id share one file.
                String imageId = getImageIdFromURL(url);
                ReactApplicationContext context = getReactApplicationContext();
                File saveFolder = context.getExternalFilesDir("image_download");
                File saveFile = new File(saveFolder, imageId + ".jpg");
                try {
                    // Same containment check as getImageBase64ById, done before any cache hit or
                    // write so an id with path segments cannot read or replace files outside the
                    // folder.
                    if (!isInFolder(saveFolder, saveFile)) {
                        promise.reject("native", "invalid image id: " + imageId);
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    promise.reject("native", e);
                    return;
                }
                //取缓存
                if (useCache) {
                    // With useCache an existing file is returned without any freshness check; with
                    // it false the image is downloaded again and the file rewritten.
                    if (saveFile.exists()) {
                        promise.resolve(saveFile.getAbsolutePath());
                        return;
                    }
                }
                //下载
                OkHttpClient client = getOkHttpClient(null);
                // Plain GET through a default client; execute below blocks until the response
                // arrives, which is why this runs on the worker pool.
                Request request = new Request.Builder()
                        .get()
                        .url(url)
                        .build();
                BufferedSink sink = null;
                Response response = null;
                try {
                    //接收请求
                    response = client.newCall(request).execute();
                    // Non-2xx responses are rejected before the sink opens, so an existing saved
                    // file keeps its contents.
                    if (!response.isSuccessful()) {
                        promise.reject("native", "download failed: HTTP " + response.code());
                        return;
                    }
                    // Okio.sink creates the file or truncates an existing one, so this only
                    // happens after a successful response.
                    sink = Okio.buffer(Okio.sink(saveFile));
                    // Streams the body to disk in buffered chunks rather than loading it whole
                    // into memory.
                    sink.writeAll(response.body().source());
                    sink.flush();
                    //完成结果
                    promise.resolve(saveFile.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                    promise.reject("native", e);
                } finally {
                    // Closing the response releases its connection and body stream; the sink is
                    // closed separately because it holds the file handle.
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

    /**
     * Builds from the given client's builder to keep its settings, or a default client when null;
     * both download paths pass null, so each download gets a freshly built client.
     */
    protected static OkHttpClient getOkHttpClient(OkHttpClient client) {
        // Certificate and hostname checks use the platform defaults
        OkHttpClient.Builder builder;
        if (client == null) {
            builder = new OkHttpClient.Builder();
        } else {
            builder = client.newBuilder();
        }
        return builder.build();
    }

    /**
     * Compares canonical paths, which resolve ".." segments and symbolic links, so the check sees
     * where the file really lands.
     */
    private static boolean isInFolder(@Nullable File folder, File file) throws IOException {
        String basePath = (folder != null ? folder : new File("")).getCanonicalPath();
        String targetPath = file.getCanonicalPath();
        // The trailing separator stops a sibling sharing the prefix from matching, e.g. base
        // /x/image_download/ does not prefix /x/image_download2/a.jpg.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return targetPath.startsWith(basePath);
    }

    @Nullable
    private static String getImageIdFromURL(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // Returns null when the query has no id parameter; httpUrl itself is not null-checked, so
        // callers must first confirm the URL parses.
        return httpUrl.queryParameter("id");
    }

    /**
     * Builds the same path loadImage writes to, without checking that the file exists or that the
     * id stays inside the folder.
     */
    public static String getImagePathById(Context context, String imageId) {
        File saveFolder = context.getExternalFilesDir("image_download");
        File saveFile = new File(saveFolder, imageId + ".jpg");
        return saveFile.getAbsolutePath();
    }

    /**
     * Unlike the bridge method of the same name, this returns JPEG bytes decoded as RGB_565, which
     * drops alpha and halves per-pixel memory compared with ARGB_8888.
     */
    public static String getImageBase64(String path) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;

        // 读取照片，图片转base64编码，并压缩
        final Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int iQuality = 95;
        bitmap.compress(Bitmap.CompressFormat.JPEG, iQuality, baos);
        // Integer division means another pass runs only once the output reaches 11 MB; e.g. 10.9
        // MB gives 10 and stops, while 12 MB retries at quality 85, then 75.
        while ((baos.size()/ (1024 * 1024)) > 10) {  // 循环判断如果压缩后图片是否大于10 MB,大于继续压缩
            baos.reset();
            iQuality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, iQuality, baos);
        }
        // Logs the final size in whole kilobytes.
        Log.d("compress to size: ", baos.size() / 1024 + "Kb");
        try {
            baos.flush();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // toByteArray still works after close, since closing a ByteArrayOutputStream has no
        // effect.
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    public static Bitmap getBitmapFromBase64(String base64String) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        // Malformed Base64 makes decode throw IllegalArgumentException; bytes that are not an
        // image make decodeByteArray return null.
        byte[] bytes = Base64.decode(base64String, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
    }

    /**
     * Lossless PNG counterpart of the static JPEG encoder, keeping alpha, and matching the
     * encoding the bridge methods return.
     */
    public static String getBase64FromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);//png 全质量
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }
}
