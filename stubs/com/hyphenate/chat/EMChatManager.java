// Stand-in for the Hyphenate chat SDK's EMChatManager: the logged-in user's conversations on the
// in-memory server, sending, and the listeners for what arrives. Sending delivers before it returns.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final CopyOnWriteArrayList<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    public void addMessageListener(EMMessageListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    public Map<String, EMConversation> getAllConversations() {
        String user = EMClient.getInstance().getCurrentUser();
        return user == null ? Collections.emptyMap() : EMServer.get().conversationsOf(user);
    }

    public int getUnreadMessageCount() {
        int count = 0;
        for (EMConversation conversation : getAllConversations().values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        String user = EMClient.getInstance().getCurrentUser();
        if (user == null) {
            return null;
        }
        return createIfNotExists ? EMServer.get().conversation(user, id, type) : EMServer.get().getConversation(user, id);
    }

    public void sendMessage(EMMessage message) {
        EMServer.get().deliver(message);
    }

    void onMessageReceived(List<EMMessage> messages) {
        // Listeners run on the sender's thread before sending returns, whereas the SDK calls them
        // on its own thread.
        for (EMMessageListener listener : listeners) {
            listener.onMessageReceived(messages);
        }
    }

    void onMessageRead(List<EMMessage> messages) {
        for (EMMessageListener listener : listeners) {
            listener.onMessageRead(messages);
        }
    }
}
