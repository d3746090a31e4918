// Stand-in for React Native's ReactInstanceManager. It builds the host's packages once, when a root
// view first starts the app, keeps their modules in the ReactApplicationContext and their view
// managers by name, and forwards the activity's lifecycle to the modules. The JS engine and bundle
// are not part of this project, so nothing is loaded or run.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager {
    private final Context mApplicationContext;
    private final ReactNativeHost mHost;
    private final Map<String, ViewManager> mViewManagers = new LinkedHashMap<>();
    private ReactApplicationContext mCurrentReactContext;

    ReactInstanceManager(Context applicationContext, ReactNativeHost host) {
        mApplicationContext = applicationContext;
        mHost = host;
    }

    public void createReactContextInBackground() {
        if (mCurrentReactContext != null) {
            return;
        }
        ReactApplicationContext reactContext = new ReactApplicationContext(mApplicationContext);
        for (ReactPackage reactPackage : mHost.getPackages()) {
            reactContext.getNativeModules().addAll(reactPackage.createNativeModules(reactContext));
            for (ViewManager viewManager : reactPackage.createViewManagers(reactContext)) {
                mViewManagers.put(viewManager.getName(), viewManager);
            }
        }
        for (NativeModule module : reactContext.getNativeModules()) {
            module.initialize();
        }
        mCurrentReactContext = reactContext;
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public ViewManager createViewManager(String viewManagerName) {
        return mViewManagers.get(viewManagerName);
    }

    public List<String> getViewManagerNames() {
        return new ArrayList<>(mViewManagers.keySet());
    }

    public void onHostResume(Activity activity) {
        mCurrentReactContext.onHostResume(activity);
    }

    public void onHostPause() {
        mCurrentReactContext.onHostPause();
    }

    public void onHostDestroy() {
        mCurrentReactContext.onHostDestroy();
    }
}
