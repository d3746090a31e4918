/*
 * Registers the scan library's AutoCropView with React Native as AutoCropView; React builds each
 * view through createViewInstance, then the viewData prop forwards its imageData string and its
 * width and height to that view.
 */
package com.galdazo;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.scanlibrary.AutoCropView;

public class AutoCropViewManager extends SimpleViewManager<AutoCropView> {

    private static final String RCT_CLASS = "AutoCropView";
    /**
     * Keeps only the last view created, because each new instance overwrites it.
     */
    private AutoCropView myView;
    @Override
    protected AutoCropView createViewInstance(ThemedReactContext reactContext) {
        myView = new AutoCropView(reactContext);
        return myView;
    }

    @ReactProp(name = "viewData")
    public void setViewData(AutoCropView scanView, ReadableMap data) {
        scanView.setBitmap(data.getString("imageData"));
        scanView.setWidthAndHeight(data.getDouble("width"), data.getDouble("height"));
    }

    @Override
    public String getName() {
        return RCT_CLASS;
    }
}
