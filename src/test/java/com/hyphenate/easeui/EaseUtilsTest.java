/*
 * Covers three helpers from the chat UI package: the photo picker popup, JSON conversion and the
 * emoji token replacement. The popup test checks that showing it dims the activity window and that
 * every way of dismissing it restores full alpha. The JSON and emoji tests are pure string checks.
 */
package com.hyphenate.easeui;

import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galdazo.AppRun;
import com.galdazo.MainActivity;
import com.hyphenate.easeui.ui.PicTakerPopWindow;
import com.hyphenate.easeui.utils.ImojiUtils;
import com.hyphenate.easeui.utils.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EaseUtilsTest {

    /**
     * The popup signals its dimming by lowering the activity window's alpha, not its own.
     */
    private static float alpha(MainActivity activity) {
        return activity.getWindow().getAttributes().alpha;
    }

    @Test
    public void picTakerShowsDimmedAndCancelOrATapAboveThePanelDismisses() throws Exception {
        MainActivity activity = AppRun.start().get();
        View root = activity.findViewById(android.R.id.content);
        List<Integer> clicked = new ArrayList<>();
        PicTakerPopWindow popup = new PicTakerPopWindow(activity, v -> clicked.add(v.getId()), "拍照");
        popup.showAtLocation(root, Gravity.BOTTOM, 0, 0);
        // Showing is completed on the main looper, so it is idled before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        View content = popup.getContentView();
        assertEquals("拍照", ((TextView) content.findViewById(R.id.btn_take_phone)).getText().toString());
        assertEquals("取消", ((TextView) content.findViewById(R.id.btn_cancel)).getText().toString());
        assertTrue(popup.isShowing());
        assertEquals(0.4f, alpha(activity), 0);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);

        content.findViewById(R.id.btn_cancel).performClick();
        assertFalse(popup.isShowing());
        assertEquals(1.0f, alpha(activity), 0);
        // Cancel both dismisses the popup and reports its id to the listener passed in.
        assertEquals(List.of(R.id.btn_cancel), clicked);

        popup.showAtLocation(root, Gravity.BOTTOM, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // A positive top means there is space above the panel where an outside tap can land.
        int top = content.findViewById(R.id.pop_layout).getTop();
        assertTrue(top > 0);
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP is what the popup reacts to. Five pixels below the panel's top is
        // inside it, and five above is outside it.
        content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, top + 5, 0));
        assertTrue("a tap on the panel keeps it", popup.isShowing());
        content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, top - 5, 0));
        assertFalse(popup.isShowing());
        assertEquals(1.0f, alpha(activity), 0);
    }

    @Test
    public void jsonUtilWritesWholeDoublesAsIntegersAndReadsMalformedJsonAsNull() {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("whole", 2.0);
        values.put("half", 2.5);
        values.put("huge", 1e12);
        values.put("none", null);
        // A LinkedHashMap fixes the key order. 2.0 is written as 2, 1e12 keeps Java's 1.0E12 form,
        // and a null value is written out.
        assertEquals("{\"whole\":2,\"half\":2.5,\"huge\":1.0E12,\"none\":null}", JsonUtil.toJson(values));
        assertEquals("text", JsonUtil.paramValue2String("text"));
        assertEquals("[1,2]", JsonUtil.paramValue2String(new int[]{1, 2}));
        assertNull(JsonUtil.fromJson("{broken", Map.class));
        // Both malformed JSON and the literal null give null, and a JSON number reads back as the
        // Double 3.0.
        assertNull(JsonUtil.fromJson("null", Map.class));
        assertEquals(3.0, JsonUtil.fromJson("{\"a\":3}", Map.class).get("a"));
    }

    @Test
    public void imojiUtilsReplacesEveryEmojiToken() {
        // Only emoji tokens such as [:D] and [(k)] become [表情]; an ordinary bracketed [x] stays,
        // and null gives an empty string.
        assertEquals("hi[表情][表情] [x]", ImojiUtils.replaceImoji("hi[:D][(k)] [x]"));
        assertEquals("", ImojiUtils.replaceImoji(null));
    }
}
