/*
 * A React Native module that lets JavaScript request one Android permission. requestTmPermission
 * switches to the activity's UI thread and calls PermissionUtils.checkRequestPermission with the
 * activity's RxPermissions. The JS callback then gets a map whose isAllow flag is true or false. A
 * single static instance, made by getInstance and returned by PermissionManagePackage, also
 * forwards native events to JavaScript through sendEventToRN.
 */
package com.galdazo.permission;

import androidx.annotation.Nullable;

import com.galdazo.HyphenateModule.onReactEvent;
import com.galdazo.MainActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.hyphenate.easeui.utils.PermissionUtils;

public class PermissionManage extends ReactContextBaseJavaModule implements onReactEvent {

    /**
     * The first call with a non-null context sets this, and later calls return it with its first
     * context and activity.
     */
    private static PermissionManage instance;

    private ReactApplicationContext mContext;

    private MainActivity activity = null;

    public static PermissionManage getInstance(ReactApplicationContext reactContext, MainActivity activity) {
        // Returns null when no instance exists yet and the context is null.
        if (instance == null && reactContext != null) {
            instance = new PermissionManage(reactContext, activity);
        }
        return instance;
    }

    public PermissionManage(ReactApplicationContext reactContext, MainActivity activity) {
        //required by React Native
        super(reactContext);

        mContext = reactContext;
        this.activity = activity;
    }

    /**
     * Emits through RCTNativeAppEventEmitter on the context given to super, the same one kept in
     * mContext.
     */
    private void sendEvent(String eventName, @Nullable WritableMap params) {
        getReactApplicationContext()
                .getJSModule(RCTNativeAppEventEmitter.class)
                .emit(eventName, params);
    }

    // 请求某个权限，如果允许则直接回复信息，如果不允许，则要先弹框申请，同意后，回复信息，拒绝后，给予拒绝信息。
    // 其中参数：“Manifest.permission.CAMERA”
    @ReactMethod
    public void requestTmPermission(String permission, Callback successCallback) {
        // React methods run off the main thread, so the permission check is posted to the
        // activity's UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionUtils.checkRequestPermission(activity, permission, activity.getRxPermissions(), new PermissionUtils.OnPermissionResultListener() {
                    @Override
                    public void allow() {
                        // The result is posted back to the UI thread, and the same callback
                        // reports both outcomes, since a React Native Callback may be invoked only
                        // once.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WritableMap event = Arguments.createMap();
                                event.putBoolean("isAllow", true);
                                successCallback.invoke(event);
                            }
                        });
                    }

                    @Override
                    public void cancel() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WritableMap event = Arguments.createMap();
                                // Denial reports isAllow false through that same callback, not an
                                // error path.
                                event.putBoolean("isAllow", false);
                                successCallback.invoke(event);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void sendEventToRN(String toTarget, WritableMap writableMap) {
        // The onReactEvent hook uses toTarget as the event name that JavaScript listens for.
        sendEvent(toTarget, writableMap);
    }

    @Override
    public String getName() {
        // Tell React the name of the module
        return "PermissionManage";
    }
}
