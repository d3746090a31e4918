/*
 * Checks the graffiti view and the watermark helpers on a Robolectric activity that renders
 * bitmaps natively, so the colours of real pixels can be asserted. The end-to-end test draws a
 * stroke through the view manager, saves the result and reads the JPEG back. The other tests call
 * the static watermark helpers directly. Expected sizes come from the same StaticLayout
 * measurement the watermark text gets, plus a fixed padding.
 */
package com.galdazo.graffiti;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ViewManager;
import com.galdazo.AppRun;
import com.galdazo.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraffitiTest {
    private MainActivity activity;
    private float density;

    @Before
    public void startApp() throws Exception {
        activity = AppRun.start().get();
        // The scale of the display, needed to turn the 16 dp padding of the saved strip into
        // pixels.
        density = activity.getResources().getDisplayMetrics().density;
    }

    private static Bitmap photo(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * A tolerance below 40 per channel absorbs JPEG loss and anti-aliasing. Alpha is ignored.
     */
    private static boolean near(int pixel, int color) {
        return Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.green(pixel) - Color.green(color)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    /** The height the text takes at the watermark's 30 px bold, wrapped at the photo's width less 30. */
    private static int textHeight(String text, int w) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(30);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        // The expected heights below hold only while these spacing and padding arguments match the
        // ones the watermark text is laid out with.
        return new StaticLayout(text, paint, w - 30, Layout.Alignment.ALIGN_NORMAL, 1f, 0.5f, true).getHeight();
    }

    private static void touch(TM_RNGraffitiView view, int action, float x, float y) {
        // A down time of 0 and a meta state of 0 are enough here, because the view only reads the
        // action and the coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void aStrokeDrawnOnThePhotoIsSavedWithTheWatermarkStripBelow() throws Exception {
        File photoFile = new File(activity.getCacheDir(), "photo.png");
        WaterMakeTool.saveBitmapToFile(photoFile, photo(300, 200, Color.BLUE));
        ViewManager<TM_RNGraffitiView> manager = AppRun.viewManager(activity, "TM_RNGraffitiView");
        TM_RNGraffitiView view = AppRun.createView(activity, manager);
        // The view is twice the photo in each direction, so a horizontal stroke at view row 200
        // lands on photo row 100 (200 / 400 × 200), which is the row the red check reads.
        view.layout(0, 0, 600, 400);
        manager.updateProperties(view, JavaOnlyMap.of("imagePath", photoFile.getPath(), "watermark", "line one\nline two"));
        touch(view, MotionEvent.ACTION_DOWN, 20, 200);
        touch(view, MotionEvent.ACTION_MOVE, 580, 200);
        touch(view, MotionEvent.ACTION_UP, 580, 200);

        File saved = new File(activity.getCacheDir(), "saved.jpg");
        manager.receiveCommand(view, "save", JavaOnlyArray.of(saved.getPath()));
        // AppRun.js() records each event sent to JS as "name {map}".
        assertTrue(AppRun.js().contains("onGraffitiSaved {path=" + saved.getPath() + "}"));
        try (FileInputStream in = new FileInputStream(saved)) {
            // Every JPEG starts with the SOI marker bytes 0xFF 0xD8, so this proves the format
            // regardless of the file name.
            assertEquals("JPEG", 0xFFD8, (in.read() << 8) | in.read());
        }
        Bitmap result = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(300, result.getWidth());
        // The saved height is the 200 px photo, plus the two-line text height, plus 16 dp of
        // padding converted with the density.
        assertEquals(200 + textHeight("line one\nline two", 300) + (int) (16 * density), result.getHeight());
        assertTrue("the stroke", near(result.getPixel(150, 100), Color.RED));
        // Row 50 is away from the stroke, so the photo's blue must survive untouched.
        assertTrue("the photo", near(result.getPixel(150, 50), Color.BLUE));
    }

    @Test
    public void createWatermarkReturnsTheSourceWithoutTextOrWhenTheTextIsTooWide() {
        Bitmap src = photo(300, 300, Color.BLUE);
        assertSame(src, WaterMakeTool.createWatermark(activity, src, "", 0));
        // Both the empty text and the over-wide text return the very same instance, not a copy.
        assertSame(src, WaterMakeTool.createWatermark(activity, src, "a text far wider than a third of the photo", 0));
        Bitmap marked = WaterMakeTool.createWatermark(activity, src, "2019", 0);
        assertNotSame(src, marked);
        assertTrue(near(marked.getPixel(10, 10), Color.BLUE));
        boolean white = false;
        // The text's exact position is not fixed, so the check scans the bottom-right 60×30 corner
        // for any near-white pixel.
        for (int x = 240; x < 300; x++) {
            for (int y = 270; y < 300; y++) {
                white |= near(marked.getPixel(x, y), Color.WHITE);
            }
        }
        assertTrue("the text at the bottom right", white);
    }

    @Test
    public void createWatermark2DarkensABandAtTheBottom() {
        Bitmap marked = WaterMakeTool.createWatermark2(activity, photo(300, 300, Color.WHITE), "note");
        assertEquals(300, marked.getHeight());
        assertTrue(near(marked.getPixel(5, 5), Color.WHITE));
        // A half-opaque black band over white gives about 127 per channel.
        assertTrue(near(marked.getPixel(5, 295), Color.rgb(127, 127, 127)));
    }

    @Test
    public void createWatermarkBitmapMakesAWhiteStripThatAppendsBelowThePhoto() {
        assertNull(WaterMakeTool.createWatermarkBitmap(activity, 300, ""));
        Bitmap strip = WaterMakeTool.createWatermarkBitmap(activity, 300, "note");
        // The strip height is the measured text height plus 20, and its width is the requested
        // 300.
        assertEquals(300 + "x" + (textHeight("note", 300) + 20), strip.getWidth() + "x" + strip.getHeight());
        assertTrue(near(strip.getPixel(2, 2), Color.WHITE));
        Bitmap joined = WaterMakeTool.bitmapAppend(photo(300, 100, Color.BLUE), strip);
        assertEquals(100 + strip.getHeight(), joined.getHeight());
        assertTrue(near(joined.getPixel(2, 2), Color.BLUE));
        // Row 102 lies below the 100 rows of the photo, so it falls inside the appended white
        // strip.
        assertTrue(near(joined.getPixel(2, 102), Color.WHITE));
    }
}
