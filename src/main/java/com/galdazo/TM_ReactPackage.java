/*
 * React Native package that registers three TM native modules and two view managers,
 * TM_RNGraffitiViewManager and AutoCropViewManager. Each list is created fresh every time React
 * asks for it.
 */
package com.galdazo;

import com.galdazo.graffiti.TM_RNGraffitiViewManager;
import com.galdazo.tm.TMImageModule;
import com.galdazo.tm.TM_DownloadModule;
import com.galdazo.tm.TM_NativeModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

public class TM_ReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds new module objects bound to the given context.
        return Arrays.<NativeModule>asList(
                new TM_DownloadModule(reactContext),
                new TMImageModule(reactContext),
                new TM_NativeModule(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(
                new TM_RNGraffitiViewManager(reactContext),
                new AutoCropViewManager()
        );
    }
}
