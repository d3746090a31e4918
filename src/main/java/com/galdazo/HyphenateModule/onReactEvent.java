/*
 * Callback taking an event name and its parameter map, used by MainActivity.
 */
package com.galdazo.HyphenateModule;

import com.facebook.react.bridge.WritableMap;

public interface onReactEvent {

    void sendEventToRN(String eventName, WritableMap params);

}
