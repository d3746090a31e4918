/*
 * Drives the date picker wheel through its React view manager with five rows of 40 px in a 200 px
 * view. Drags are fed as slow touch sequences and the main looper is advanced so the wheel can
 * settle. The centre item is then read, as is the last event sent to JS. Tests cover snapping,
 * clamping, circular wrap, the order in which data and centre arrive, and an empty circular wheel.
 */
package com.quavebex.datepicker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {
    private MainActivity activity;
    private ViewManager<WheelView> manager;
    private WheelView wheel;

    /** Five years in a 200 px wheel of five rows: each item is 40 px high. */
    @Before
    public void showWheel() throws Exception {
        activity = AppRun.start().get();
        manager = AppRun.viewManager(activity, "DatePickerView");
        wheel = AppRun.createView(activity, manager);
        wheel.layout(0, 0, 200, 200);
        // "2021" sits at index 2, so the wheel starts on its middle row, not circular.
        manager.updateProperties(wheel, JavaOnlyMap.of("data", JavaOnlyArray.of("2019", "2020", "2021", "2022", "2023"),
                "centerItem", "2021", "unit", "年", "circle", false));
        draw();
    }

    private void draw() {
        // An offscreen canvas the size of the view, used only to run the drawing code.
        wheel.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
    }

    /** A slow drag by dy, released after the fling window, then the wheel settles. */
    private void drag(float dy) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, 100, 100 + dy, 0));
        Thread.sleep(300);
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 100, 100 + dy, 0));
        // 500 ms of looper time lets the settle animation finish before the index is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void theCentreItemShowsAndADragSettlesOnTheNeighbour() throws Exception {
        assertEquals("2021", wheel.getCenterItem());
        // Dragging up by 38 px is just under one 40 px row, so it snaps to the next year.
        drag(-38);
        assertEquals("2022", wheel.getCenterItem());
        assertEquals("onDidSelect {value=2022}", AppRun.js().get(AppRun.js().size() - 1));
    }

    @Test
    public void getCurrentIndexSnapsToTheNearestItemAndClampsAtTheEnds() throws Exception {
        // 19 px is under half a row, so the wheel stays on index 2; a further 21 is over half, so
        // it moves to 3. The 400 px (ten rows) and 800 px drags clamp at the last and first index.
        drag(-19);
        assertEquals(2, wheel.getCurrentIndex());
        drag(-21);
        assertEquals(3, wheel.getCurrentIndex());
        drag(-400);
        assertEquals(4, wheel.getCurrentIndex());
        drag(800);
        assertEquals(0, wheel.getCurrentIndex());
    }

    @Test
    public void anIndexOutOfRangeLeavesTheCentreItem() {
        // Both indexes are outside 0–4 for five items and leave the centre as it was.
        wheel.setCenterItem(5);
        wheel.setCenterItem(-1);
        draw();
        assertEquals("2021", wheel.getCenterItem());
        wheel.setCenterItem(0);
        draw();
        assertEquals("2019", wheel.getCenterItem());
    }

    @Test
    public void theCentreItemSentWithTheDataWinsWhateverTheOrder() {
        JavaOnlyArray hours = JavaOnlyArray.of("08:00", "08:30", "09:00", "09:30", "10:00");
        // A centre that arrives before its data is kept and applied once the data comes in.
        manager.updateProperties(wheel, JavaOnlyMap.of("centerItem", "09:30"));
        manager.updateProperties(wheel, JavaOnlyMap.of("data", hours));
        draw();
        assertEquals("09:30", wheel.getCenterItem());
        manager.updateProperties(wheel, JavaOnlyMap.of("data", hours, "centerItem", "08:30"));
        draw();
        assertEquals("08:30", wheel.getCenterItem());
    }

    @Test
    public void aCircularWheelDraggedPastItsLastRowReportsTheItemDrawnAtItsCentre() throws Exception {
        manager.updateProperties(wheel, JavaOnlyMap.of("data", JavaOnlyArray.of("A", "B", "C", "D", "E"),
                "centerItem", "E", "unit", "pcs", "circle", true));
        draw();
        // Starting on E, each one-row drag wraps forward, first to A and then to B.
        for (String next : new String[]{"A", "B"}) {
            drag(-40);
            List<String> centre = new ArrayList<>();
            // Collects only text drawn with a baseline between 80 and 120, the band of the middle
            // 40 px row in the 200 px view.
            wheel.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    if (y > 80 && y < 120) {
                        centre.add(text);
                    }
                }
            });
            // The unit is drawn after the item with a space, so the middle row reads "A pcs".
            assertEquals(List.of(next + " pcs"), centre);
            assertEquals("onDidSelect {value=" + next + "}", AppRun.js().get(AppRun.js().size() - 1));
        }
    }

    @Test
    public void theCentreItemIsKnownBeforeTheWheelIsDrawn() throws Exception {
        WheelView fresh = AppRun.createView(activity, manager);
        manager.updateProperties(fresh, JavaOnlyMap.of("data", JavaOnlyArray.of("a", "b", "c", "d", "e")));
        // With no centre given, five items centre on the middle one, and this is known before any
        // draw.
        assertEquals("c", fresh.getCenterItem());
        wheel.setCenterItem("2023");
        assertEquals("2023", wheel.getCenterItem());
        draw();
        manager.updateProperties(wheel, JavaOnlyMap.of("data", JavaOnlyArray.of("x", "y")));
        // "2023" does not exist in the new two-item data, and the centre falls on "y".
        assertEquals("y", wheel.getCenterItem());
    }

    @Test
    public void aCircularWheelWithoutDataDraws() {
        manager.updateProperties(wheel, JavaOnlyMap.of("data", JavaOnlyArray.of(), "circle", true));
        draw();
        // An empty circular wheel draws without items and reports no centre.
        assertEquals(null, wheel.getCenterItem());
    }
}
