/*
 * Exposes two privacy-consent callbacks to JavaScript as TMNativeModule. Agreeing logs and calls
 * MainApplication.initHuanXin; declining logs and ends the app's own process at once.
 */
package com.galdazo.tm;

import android.util.Log;

import com.galdazo.MainApplication;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class TM_NativeModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "TMNativeModule";

    public TM_NativeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void agreePrivacy() {
        Log.i("privacy", "agreePrivacy");
        MainApplication.initHuanXin();
    }

    @ReactMethod
    public void notAgreePrivacy() {
        Log.i("privacy", "notAgreePrivacy");
        // Killing our own pid ends the app immediately, so no code after this call runs.
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }
}
