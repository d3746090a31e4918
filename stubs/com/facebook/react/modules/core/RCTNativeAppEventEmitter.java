// Stand-in for React Native's RCTNativeAppEventEmitter: sends an event to JS. Here JS is not
// running, so ReactContext.getJSModule logs each event under the tag "ReactNativeJS".
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public interface RCTNativeAppEventEmitter extends JavaScriptModule {
    void emit(String eventName, Object data);
}
