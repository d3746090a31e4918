// Stand-in for the Hyphenate chat SDK's EMConnectionListener: the connection to the chat server.
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int errorCode);
}
