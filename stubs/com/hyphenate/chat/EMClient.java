// Stand-in for the Hyphenate chat SDK's EMClient: this device's session with the in-memory chat
// server (EMServer). Calls answer before they return.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {
    private static EMClient instance;
    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMPushManager pushManager = new EMPushManager();
    private final CopyOnWriteArrayList<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private volatile String currentUser;
    private volatile boolean connected;

    public static synchronized EMClient getInstance() {
        if (instance == null) {
            instance = new EMClient();
        }
        return instance;
    }

    /** Nothing to set up: the server is in memory, and within one process there is no login to restore. */
    public void init(Context context, EMOptions options) {
    }

    public void login(String username, String password, EMCallBack callback) {
        try {
            EMServer.get().checkPassword(username, password);
        } catch (HyphenateException e) {
            callback.onError(e.getErrorCode(), e.getDescription());
            return;
        }
        currentUser = username;
        connected = true;
        for (EMConnectionListener listener : connectionListeners) {
            listener.onConnected();
        }
        callback.onSuccess();
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        currentUser = null;
        connected = false;
        callback.onSuccess();
    }

    public void createAccount(String username, String password) throws HyphenateException {
        EMServer.get().createAccount(username, password);
    }

    /** Logs every device of the account out; this one too, when it is logged in as that user. */
    public void kickAllDevices(String username, String password) throws HyphenateException {
        EMServer.get().checkPassword(username, password);
        if (username.equals(currentUser)) {
            disconnected(EMError.USER_KICKED_BY_OTHER_DEVICE);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.addIfAbsent(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMPushManager pushManager() {
        return pushManager;
    }

    String requireUser() throws HyphenateException {
        String user = currentUser;
        if (user == null || !connected) {
            throw new HyphenateException(EMError.USER_NOT_LOGIN, "not logged in");
        }
        return user;
    }

    /** The server closed the session; a login elsewhere or a kick also ends the login. */
    void disconnected(int errorCode) {
        connected = false;
        if (errorCode != EMError.SERVER_NOT_REACHABLE) {
            currentUser = null;
        }
        for (EMConnectionListener listener : connectionListeners) {
            listener.onDisconnected(errorCode);
        }
    }
}
