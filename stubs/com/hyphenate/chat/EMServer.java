// Stand-in for the Hyphenate chat server, which is the vendor's cloud: an in-memory server with
// accounts, public groups and their members, each user's conversations, unread counts and read
// acks. It is not part of the SDK's API: the SDK stand-in calls it, and a test or a run plays the
// other side through its public methods (other users' messages, reads, logins, a dropped link).
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMServer {
    private static EMServer instance;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> pushNicknames = new HashMap<>();
    private final Map<String, EMGroup> groups = new LinkedHashMap<>();
    private final Map<String, Map<String, EMConversation>> conversations = new HashMap<>();
    private long lastMsgTime;

    public static synchronized EMServer get() {
        if (instance == null) {
            instance = new EMServer();
        }
        return instance;
    }

    public synchronized void createAccount(String username, String password) throws HyphenateException {
        if (passwords.containsKey(username)) {
            throw new HyphenateException(EMError.USER_ALREADY_EXIST, "user already exists");
        }
        passwords.put(username, password);
    }

    synchronized void checkPassword(String username, String password) throws HyphenateException {
        if (!passwords.containsKey(username)) {
            throw new HyphenateException(EMError.USER_NOT_FOUND, "user not found");
        }
        if (!passwords.get(username).equals(password)) {
            throw new HyphenateException(EMError.USER_AUTHENTICATION_FAILED, "invalid password");
        }
    }

    synchronized void setPushNickname(String username, String nickname) {
        pushNicknames.put(username, nickname);
    }

    public synchronized String getPushNickname(String username) {
        return pushNicknames.get(username);
    }

    /** Creates a public group with the given members and returns its id. */
    public synchronized String createPublicGroup(String name, String... members) {
        String groupId = String.valueOf(100000 + groups.size());
        EMGroup group = new EMGroup(groupId, name);
        Collections.addAll(group.members, members);
        groups.put(groupId, group);
        return groupId;
    }

    synchronized EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }

    synchronized List<EMGroup> joinedGroups(String username) {
        List<EMGroup> joined = new ArrayList<>();
        for (EMGroup group : groups.values()) {
            if (group.members.contains(username)) {
                joined.add(group);
            }
        }
        return joined;
    }

    synchronized EMCursorResult<EMGroupInfo> publicGroups(int pageSize, String cursor) {
        List<EMGroupInfo> infos = new ArrayList<>();
        for (EMGroup group : groups.values()) {
            infos.add(new EMGroupInfo(group.getGroupId(), group.getGroupName()));
        }
        return page(infos, cursor, pageSize);
    }

    synchronized EMCursorResult<String> members(String groupId, String cursor, int pageSize) throws HyphenateException {
        return page(requireGroup(groupId).members, cursor, pageSize);
    }

    synchronized void addMember(String groupId, String username) throws HyphenateException {
        EMGroup group = requireGroup(groupId);
        if (!group.members.contains(username)) {
            group.members.add(username);
        }
    }

    private EMGroup requireGroup(String groupId) throws HyphenateException {
        EMGroup group = groups.get(groupId);
        if (group == null) {
            throw new HyphenateException(EMError.GROUP_INVALID_ID, "group " + groupId + " not found");
        }
        return group;
    }

    private static <T> EMCursorResult<T> page(List<T> all, String cursor, int pageSize) {
        int from = cursor == null || cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
        int to = Math.min(all.size(), from + pageSize);
        return new EMCursorResult<>(new ArrayList<>(all.subList(from, to)));
    }

    synchronized Map<String, EMConversation> conversationsOf(String username) {
        return conversations.computeIfAbsent(username, u -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    synchronized EMConversation conversation(String username, String conversationId, EMConversation.EMConversationType type) {
        return conversationsOf(username).computeIfAbsent(conversationId, id -> new EMConversation(id, type));
    }

    /** The user's conversation, or null when it has none with that user or group. */
    public synchronized EMConversation getConversation(String username, String conversationId) {
        return conversationsOf(username).get(conversationId);
    }

    /** Stores the sender's copy and gives each recipient its own; a connected recipient hears of it. */
    synchronized void deliver(EMMessage message) {
        message.setMsgTime(lastMsgTime = Math.max(System.currentTimeMillis(), lastMsgTime + 1));
        boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
        EMConversation.EMConversationType type = group
                ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat;
        conversation(message.getFrom(), message.getTo(), type).append(message);
        List<String> recipients = group ? getGroup(message.getTo()).members : Collections.singletonList(message.getTo());
        for (String recipient : recipients) {
            if (!recipient.equals(message.getFrom())) {
                EMMessage copy = message.copyReceived();
                conversation(recipient, copy.conversationId(), type).append(copy);
                if (isOnline(recipient)) {
                    EMClient.getInstance().chatManager().onMessageReceived(Collections.singletonList(copy));
                }
            }
        }
    }

    /** Another user sends a text to a user, or into a group, with the app's sender attributes. */
    public EMMessage sendText(String from, String to, EMMessage.ChatType chatType, String text,
                              String nickName, String mobile, String userId) {
        EMMessage message = new EMMessage(EMMessage.Type.TXT, new EMTextMessageBody(text), from, to);
        message.setChatType(chatType);
        message.setAttribute("nickName", nickName);
        message.setAttribute("mobile", mobile);
        message.setAttribute("userId", userId);
        deliver(message);
        return message;
    }

    /** The reader reads its single chat with the sender; the sender's messages there become acked. */
    public synchronized void readMessages(String reader, String sender) {
        EMConversation readerSide = getConversation(reader, sender);
        if (readerSide != null) {
            readerSide.markAllMessagesAsRead();
        }
        EMConversation senderSide = getConversation(sender, reader);
        if (senderSide == null) {
            return;
        }
        List<EMMessage> acked = new ArrayList<>();
        for (EMMessage message : senderSide.getAllMessages()) {
            if (message.direct() == EMMessage.Direct.SEND && !message.acked) {
                message.acked = true;
                acked.add(message);
            }
        }
        if (isOnline(sender) && !acked.isEmpty()) {
            EMClient.getInstance().chatManager().onMessageRead(acked);
        }
    }

    /** The user logs in on another device, which ends this device's login with code 206. */
    public void loginOnOtherDevice(String username) {
        if (isOnline(username)) {
            EMClient.getInstance().disconnected(EMError.USER_LOGIN_ANOTHER_DEVICE);
        }
    }

    /** The link to this device drops; the login is kept for the next connect. */
    public void dropConnection() {
        EMClient.getInstance().disconnected(EMError.SERVER_NOT_REACHABLE);
    }

    private static boolean isOnline(String username) {
        EMClient client = EMClient.getInstance();
        return username.equals(client.getCurrentUser()) && client.isConnected();
    }
}
