/*
 * Registers the shared PermissionManage module with React Native, passing on the activity this
 * package was built with, and adds no view managers.
 */
package com.galdazo.permission;

import com.galdazo.MainActivity;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PermissionManagePackage implements ReactPackage {
    private MainActivity activity = null;

    public PermissionManagePackage(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Going through getInstance means repeated calls return the first instance with its
        // original context and activity.
        return Arrays.<NativeModule>asList(
                PermissionManage.getInstance(reactContext,activity)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
