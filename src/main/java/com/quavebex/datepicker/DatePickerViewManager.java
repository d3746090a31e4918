/*
 * Bridges the wheel view to React Native. Props set its items, centre item, looping and unit, and
 * each selection becomes an onDidSelect app event. setData rebuilds the items and then reapplies
 * the remembered centre item, so the order in which JS sends data and centerItem doesn't matter.
 */
package com.quavebex.datepicker;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows WheelView to JavaScript as DatePickerView. JS hears onDidSelect with {value} when the wheel
 * settles.
 */
public class DatePickerViewManager extends SimpleViewManager<WheelView> {
    /** The centre item JS set on each wheel: JS may send it before the data it names. */
    private final Map<WheelView, String> centerItems = new WeakHashMap<>();

    @Override
    public String getName() {
        return "DatePickerView";
    }

    @Override
    protected WheelView createViewInstance(final ThemedReactContext reactContext) {
        WheelView wheelView = new WheelView(reactContext);
        // The listener captures the themed context the view was created in, and events go out
        // through that context's emitter.
        wheelView.setOnDidSelectListener(new WheelView.OnDidSelectListener() {
            @Override
            public void onDidSelect(Object obj) {
                WritableMap event = Arguments.createMap();
                // valueOf turns a null selection into the text "null".
                event.putString("value", String.valueOf(obj));
                reactContext.getJSModule(RCTNativeAppEventEmitter.class).emit("onDidSelect", event);
            }
        });
        return wheelView;
    }

    @ReactProp(name = "data")
    public void setData(WheelView view, ReadableArray data) {
        // Clearing first makes each data prop replace the items instead of adding to them.
        view.clearData();
        for (int i = 0; i < data.size(); i++) {
            view.addData(data.getString(i));
        }
        view.notifyDataSetChanged();
        // The centre item JS set earlier is applied again to the new items; when none was set, the
        // wheel keeps the position the rebuild gives it.
        String centerItem = centerItems.get(view);
        if (centerItem != null) {
            view.setCenterItem(centerItem);
        }
    }

    @ReactProp(name = "centerItem")
    public void setCenterItem(WheelView view, String item) {
        // The item is remembered per view even when the current data doesn't contain it yet, so
        // that setData can apply it later.
        centerItems.put(view, item);
        view.setCenterItem(item);
    }

    @ReactProp(name = "circle")
    public void setCircle(WheelView view, boolean circle) {
        view.setCircle(circle);
    }

    @ReactProp(name = "unit")
    public void setUnit(WheelView view, String unit) {
        // Writing the field doesn't redraw by itself, hence the invalidate.
        view.unit = unit;
        view.invalidate();
    }
}
