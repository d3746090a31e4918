/*
 * Registers the graffiti view with React Native under the name TM_RNGraffitiView and passes the
 * imagePath and watermark props straight to the view. The save command runs on the view and
 * answers with an onGraffitiSaved event whether saving succeeded or threw.
 */
package com.galdazo.graffiti;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

/**
 * Exposes the graffiti view to JavaScript: props imagePath and watermark, and the command save with
 * the file path to write. JS hears onGraffitiSaved with {path}, or {error} when saving failed.
 */
public class TM_RNGraffitiViewManager extends SimpleViewManager<TM_RNGraffitiView> {

    private static final String RCT_CLASS = "TM_RNGraffitiView";

    /**
     * Used only to reach the JS event emitter once a save finishes.
     */
    private final ReactApplicationContext mContext;

    public TM_RNGraffitiViewManager(ReactApplicationContext reactContext) {
        mContext = reactContext;
    }

    @Override
    public String getName() {
        return RCT_CLASS;
    }

    @Override
    protected TM_RNGraffitiView createViewInstance(ThemedReactContext reactContext) {
        return new TM_RNGraffitiView(reactContext);
    }

    @ReactProp(name = "imagePath")
    public void setImagePath(TM_RNGraffitiView view, String imagePath) {
        view.setImagePath(imagePath);
    }

    @ReactProp(name = "watermark")
    public void setWatermark(TM_RNGraffitiView view, String watermark) {
        view.setWatermark(watermark);
    }

    @Override
    public void receiveCommand(TM_RNGraffitiView view, String commandId, ReadableArray args) {
        if ("save".equals(commandId)) {
            // The first command argument is the target path; it is echoed back on success.
            String path = args.getString(0);
            WritableMap event = Arguments.createMap();
            try {
                view.save(path);
                event.putString("path", path);
            } catch (Exception e) {
                // valueOf turns an exception without a message into the text "null" rather than a
                // null value.
                event.putString("error", String.valueOf(e.getMessage()));
            }
            // The event goes to the app-wide emitter rather than to this view, so every JS
            // listener of onGraffitiSaved hears each save.
            mContext.getJSModule(RCTNativeAppEventEmitter.class).emit("onGraffitiSaved", event);
        }
    }
}
