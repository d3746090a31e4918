/*
 * Exercises the native modules against a MockWebServer on loopback: ending the process, file
 * downloads shared through the FileProvider, Base64 image and file reading, an id-keyed image
 * cache, and the auto-crop view's size. Each test gets a fresh server and activity, and failures
 * are asserted through the Answer's error string. Request counts on the server show when the cache
 * or the input checks stop a call before any network access.
 */
package com.galdazo.tm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;
import android.view.View;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ViewManager;
import com.galdazo.AppRun;
import com.galdazo.MainActivity;
import com.scanlibrary.AutoCropView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TmModulesTest {
    private final MockWebServer server = new MockWebServer();
    private MainActivity activity;
    private TMImageModule images;

    @Before
    public void startApp() throws Exception {
        // Port 0 lets the system pick a free port. server.url() then builds URLs for whichever
        // port was chosen.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        activity = AppRun.start().get();
        images = AppRun.module(activity, TMImageModule.class);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * A 4×3 solid PNG. The later pixel reads at (3,2) and the intrinsic width of 4 depend on this
     * size.
     */
    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static Bitmap decode(Object base64) {
        byte[] bytes = Base64.decode((String) base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void notAgreePrivacyEndsTheProcess() {
        AppRun.module(activity, TM_NativeModule.class).notAgreePrivacy();
        // Robolectric records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void downloadFileSavesTheBodyAndTheProviderSharesIt() throws Exception {
        server.enqueue(new MockResponse().setBody("%PDF-1.4 report"));
        File target = new File(activity.getExternalFilesDir(null), "report.pdf");
        AppRun.Answer answer = new AppRun.Answer();
        AppRun.module(activity, TM_DownloadModule.class).downloadFile(server.url("/report.pdf").toString(), target.getPath(), answer);
        // The download resolves with the absolute path of the written file.
        assertEquals(target.getAbsolutePath(), answer.get());
        assertEquals("%PDF-1.4 report", new String(Files.readAllBytes(target.toPath())));

        Uri uri = FileProvider.getUriForFile(activity, "com.galdazo.fileprovider", target);
        // The provider maps the external files directory to the "downloads" path segment, and the
        // content URI opens the same bytes.
        assertEquals("content://com.galdazo.fileprovider/downloads/report.pdf", uri.toString());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertEquals("%PDF-1.4 report", new String(in.readAllBytes()));
        }

        server.enqueue(new MockResponse().setResponseCode(404).setBody("no such file"));
        File missing = new File(activity.getExternalFilesDir(null), "missing.pdf");
        AppRun.Answer notFound = new AppRun.Answer();
        AppRun.module(activity, TM_DownloadModule.class).downloadFile(server.url("/missing.pdf").toString(), missing.getPath(), notFound);
        assertNull(notFound.get());
        // An HTTP error rejects with the status and leaves no partial file behind.
        assertEquals("download failed: HTTP 404", notFound.error);
        assertFalse(missing.exists());
        AppRun.Answer badUrl = new AppRun.Answer();
        // A URL without a scheme is rejected with its own message before any request is made.
        AppRun.module(activity, TM_DownloadModule.class).downloadFile("report.pdf", missing.getPath(), badUrl);
        assertNull(badUrl.get());
        assertEquals("invalid url: report.pdf", badUrl.error);
    }

    @Test
    public void imagesAndFilesComeBackAsBase64() throws Exception {
        File photo = new File(activity.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), png(Color.RED));
        AppRun.Answer image = new AppRun.Answer();
        images.getImageBase64(photo.getPath(), image);
        assertEquals(Color.RED, decode(image.get()).getPixel(1, 1));
        AppRun.Answer file = new AppRun.Answer();
        images.getFileBase64(photo.getPath(), file);
        // The file variant returns the PNG bytes unchanged, while the image variant re-encodes the
        // decoded bitmap.
        assertArrayEquals(png(Color.RED), Base64.decode((String) file.get(), Base64.DEFAULT));
        AppRun.Answer missing = new AppRun.Answer();
        images.getFileBase64(new File(activity.getCacheDir(), "none").getPath(), missing);
        missing.get();
        assertTrue(missing.error.contains("FileNotFoundException"));

        // Masking with 0xF0F0F0 keeps the top nibble of each colour and drops alpha. Pure red
        // 0xFFFF0000 becomes 0xF00000, so small JPEG drift still passes.
        assertEquals("JPEG keeps the colour", 0xF00000, decode(TMImageModule.getImageBase64(photo.getPath())).getPixel(0, 0) & 0xF0F0F0);
        Bitmap blue = TMImageModule.getBitmapFromBase64(TMImageModule.getBase64FromBitmap(decode(Base64.encodeToString(png(Color.BLUE), 0))));
        assertEquals(Color.BLUE, blue.getPixel(2, 2));
    }

    @Test
    public void loadImageKeepsTheImageByItsIdAndServesItFromTheCache() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(png(Color.GREEN))));
        String url = server.url("/img?id=42").toString();
        AppRun.Answer first = new AppRun.Answer();
        images.loadImage(url, true, first);
        // The cache file is named from the "id" query parameter, here 42.
        assertEquals(TMImageModule.getImagePathById(activity, "42"), first.get());
        AppRun.Answer cached = new AppRun.Answer();
        images.loadImage(url, true, cached);
        assertEquals(first.value, cached.get());
        // The second load is served from the cache, so the server saw only one request.
        assertEquals(1, server.getRequestCount());

        AppRun.Answer byId = new AppRun.Answer();
        images.getImageBase64ById("42", byId);
        assertEquals(Color.GREEN, decode(byId.get()).getPixel(3, 2));

        AppRun.Answer climbing = new AppRun.Answer();
        // An id that climbs out of the directory is rejected before fetching, which is why the
        // request count stays at 1.
        images.loadImage(server.url("/img?id=../../secret").toString(), false, climbing);
        assertNull(climbing.get());
        assertEquals("invalid image id: ../../secret", climbing.error);
        assertEquals(1, server.getRequestCount());

        server.enqueue(new MockResponse().setResponseCode(500));
        AppRun.Answer failed = new AppRun.Answer();
        images.loadImage(server.url("/img?id=7").toString(), true, failed);
        assertNull(failed.get());
        assertEquals("download failed: HTTP 500", failed.error);
        // A failed download leaves no cache file for that id.
        assertFalse(new File(TMImageModule.getImagePathById(activity, "7")).exists());
        AppRun.Answer badUrl = new AppRun.Answer();
        images.loadImage("img?id=7", true, badUrl);
        assertNull(badUrl.get());
        assertEquals("invalid url: img?id=7", badUrl.error);
    }

    @Test
    public void autoCropViewShowsTheImageAtTheGivenSize() {
        ViewManager<AutoCropView> manager = AppRun.viewManager(activity, "AutoCropView");
        AutoCropView view = AppRun.createView(activity, manager);
        manager.updateProperties(view, JavaOnlyMap.of("viewData", JavaOnlyMap.of(
                "imageData", Base64.encodeToString(png(Color.BLUE), Base64.DEFAULT), "width", 120.0, "height", 80.0)));
        // MeasureSpec.UNSPECIFIED equals 0, so both specs carry no size, and the 120×80 comes from
        // the view data alone.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals("120x80", view.getMeasuredWidth() + "x" + view.getMeasuredHeight());
        // The drawable keeps the PNG's own width of 4, while the view takes the requested size.
        assertEquals(4, view.getDrawable().getIntrinsicWidth());
    }
}
