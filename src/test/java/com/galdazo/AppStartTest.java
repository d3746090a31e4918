/*
 * Checks that launching MainActivity brings the app up as its manifest and packages set it up: the
 * application class, a dialog shown at start, and a gesture-handler root view running the collectE
 * component with targetType 2. It also checks the exact native modules and view managers, in
 * order, and that PermissionManage and HXManage each hold the launching activity.
 */
package com.galdazo;

import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModule;
import com.galdazo.HyphenateModule.HXManage;
import com.galdazo.permission.PermissionManage;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The README's start command runs this: it prints what the app registered. */
    @Test
    public void appStartsFromItsManifestAndBuildsItsPackagesWithMainActivity() throws Exception {
        MainActivity activity = AppRun.start().get();
        assertTrue(activity.getApplication() instanceof MainApplication);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The first child of the content frame is the root view MainActivity set as its content.
        ReactRootView root = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(root instanceof RNGestureHandlerEnabledRootView);
        assertEquals("collectE", root.getJSModuleName());
        assertEquals(2, root.getAppProperties().getInt("targetType"));
        assertSame(activity, held(AppRun.module(activity, PermissionManage.class)));
        assertSame(activity, held(AppRun.module(activity, HXManage.class)));

        ReactInstanceManager manager = activity.getReactInstanceManager();
        List<String> modules = new ArrayList<>();
        for (NativeModule module : manager.getCurrentReactContext().getNativeModules()) {
            modules.add(module.getName());
        }
        System.out.println("native modules: " + modules);
        System.out.println("view managers: " + manager.getViewManagerNames());
        // The lists are compared as strings, so adding, removing or reordering modules or packages
        // fails this test.
        assertEquals("[TM_DownloadAndroid, AndroidTMImageModule, TMNativeModule, PermissionManage, HXManage]", modules.toString());
        assertEquals("[DatePickerView, TM_RNGraffitiView, AutoCropView]", manager.getViewManagerNames().toString());
    }

    private static Object held(Object module) throws Exception {
        // Reads a private field named activity; a module without such a field makes
        // getDeclaredField throw.
        Field field = module.getClass().getDeclaredField("activity");
        field.setAccessible(true);
        return field.get(module);
    }
}
