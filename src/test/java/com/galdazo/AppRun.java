/*
 * Test helper that starts MainActivity through Robolectric and reaches the app's React Native
 * pieces the way JS does. start clears static singletons by reflection, so each test begins as a
 * fresh process. module, viewManager and createView all go through the activity's
 * ReactInstanceManager, and js reads back what JS heard from the ReactNativeJS log tag. waitFor
 * polls for background work, and Answer collects what a native method hands to a JS callback or
 * promise.
 */
package com.galdazo;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** Starts the app as its manifest declares it, and reaches its modules and views the way JS does. */
public final class AppRun {

    /** A new process: the singletons the app and the chat stand-in keep are dropped. */
    public static ActivityController<MainActivity> start() throws Exception {
        // Each pair is a class name and a static field; nulling it makes the next instance lookup
        // build a new object.
        String[][] singletons = {{"com.galdazo.HyphenateModule.HXManage", "instance"},
                {"com.galdazo.permission.PermissionManage", "instance"}, {"com.hyphenate.easeui.EaseUI", "instance"},
                {"com.hyphenate.chat.EMClient", "instance"}, {"com.hyphenate.chat.EMServer", "instance"},
                {"com.hyphenate.easeui.utils.PermissionUtils", "mListener"},
                {"androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance"}};
        for (String[] singleton : singletons) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            // A null target works here because every field listed is static.
            field.set(null, null);
        }
        // setup runs create, start, post-create, resume and visible, so the returned activity is
        // fully shown.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static <T extends NativeModule> T module(MainActivity activity, Class<T> type) {
        // Needs the React context to exist already; getCurrentReactContext gives null before it is
        // created.
        return activity.getReactInstanceManager().getCurrentReactContext().getNativeModule(type);
    }

    /** The view manager JS reaches by the name, and a view it creates in the activity. */
    @SuppressWarnings("unchecked")
    public static <V extends android.view.View> ViewManager<V> viewManager(MainActivity activity, String name) {
        // The cast is unchecked: the caller's V has to match the view type of the manager
        // registered under that name.
        return activity.getReactInstanceManager().createViewManager(name);
    }

    public static <V extends android.view.View> V createView(MainActivity activity, ViewManager<V> manager) {
        ReactApplicationContext context = (ReactApplicationContext) activity.getReactInstanceManager().getCurrentReactContext();
        // The themed context pairs the React context with the activity, as React Native's own view
        // creation does.
        return manager.createView(new ThemedReactContext(context, activity));
    }

    /** What JS has heard so far, as "eventName payload". */
    public static List<String> js() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReactNativeJS")) {
            events.add(item.msg);
        }
        return events;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for at most 500 tries, about 5 seconds, then checks once more, so a
        // condition that turns true at the very end still passes.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static int logs(String tag, String prefix) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Counts only messages that start with the prefix; for example, prefix "a" over "ab"
            // and "ba" counts 1.
            count += item.msg.startsWith(prefix) ? 1 : 0;
        }
        return count;
    }

    /** A JS callback or promise: holds the first value it was given. */
    public static class Answer implements Callback, Promise {
        /**
         * Opens on the first of invoke, resolve or reject; later answers can still overwrite value
         * or error.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        public volatile Object value;
        public volatile String error;

        @Override
        public void invoke(Object... args) {
            // A callback invoked with no arguments answers null.
            value = args.length > 0 ? args[0] : null;
            done.countDown();
        }

        @Override
        public void resolve(Object value) {
            this.value = value;
            done.countDown();
        }

        @Override
        public void reject(String code, String message) {
            // A rejection sets error and leaves value null, so get returns null and callers have
            // to read error.
            error = message;
            done.countDown();
        }

        @Override
        public void reject(String code, Throwable throwable) {
            // The throwable's toString becomes the error message.
            reject(code, String.valueOf(throwable));
        }

        public Object get() throws InterruptedException {
            // Fails the test when nothing answers within 10 seconds.
            assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
            return value;
        }

        public boolean answered() {
            return done.getCount() == 0;
        }
    }
}
