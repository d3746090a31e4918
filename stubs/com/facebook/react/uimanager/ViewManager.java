// Stand-in for React Native's ViewManager: creates a native view for JS, sets its props through the
// @ReactProp setters and hands it JS's commands.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;

public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    /**
     * Setters are found by reflection on each call and get the raw map value, with none of React
     * Native's type conversion or defaults.
     */
    public void updateProperties(T viewToUpdate, ReadableMap props) {
        for (Method method : getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop != null && props.hasKey(prop.name())) {
                try {
                    method.invoke(this, viewToUpdate, props.toHashMap().get(prop.name()));
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("prop " + prop.name(), e);
                }
            }
        }
    }

    public void receiveCommand(T root, String commandId, ReadableArray args) {
    }
}
