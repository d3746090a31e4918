/*
 * React Native package that registers one native module, the HXManage instance obtained from the
 * bridge context and the MainActivity given to the constructor, and no view managers.
 */
package com.galdazo.HyphenateModule;

import com.galdazo.MainActivity;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class HXManagePackage implements ReactPackage {

    /**
     * Passed unchanged to HXManage.getInstance on each createNativeModules call.
     */
    private MainActivity activity;

    public HXManagePackage(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(HXManage.getInstance(reactContext, activity));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
