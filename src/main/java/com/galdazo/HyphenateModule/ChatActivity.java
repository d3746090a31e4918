/*
 * Shows one conversation as "sender: text" lines and sends typed texts into it. onCreate opens the
 * conversation named by the intent extras, fills the list from its stored messages and registers
 * the activity as a message listener. sendText and onMessageReceived both append to the same
 * adapter, and onDestroy removes the listener again. Each sent message carries the sender's saved
 * nickName, mobile and userId as attributes, and each send is announced by a local broadcast.
 */
package com.galdazo.HyphenateModule;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galdazo.R;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.List;

/**
 * The chat screen for one conversation: extras chatTitle, userId (the other user's chat id or the
 * group id), chatType (1 single chat, 2 group chat), mobile and realUserId.
 */
public class ChatActivity extends AppCompatActivity implements EMMessageListener {

    private EMConversation conversation;
    private ArrayAdapter<String> adapter;
    private EditText input;
    private String toChatId;
    private int chatType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        setTitle(getIntent().getStringExtra("chatTitle"));
        toChatId = getIntent().getStringExtra("userId");
        // Any value other than 2 opens a single chat, and a missing extra falls back to 1.
        chatType = getIntent().getIntExtra("chatType", 1);
        // The last argument true asks the SDK to create the conversation when none exists yet; the
        // null check below still guards the result.
        conversation = EMClient.getInstance().chatManager().getConversation(toChatId,
                chatType == 2 ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat, true);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.chat_messages)).setAdapter(adapter);
        if (conversation != null) {
            for (EMMessage message : conversation.getAllMessages()) {
                adapter.add(lineOf(message));
            }
            // Marking everything read right after loading drops this conversation's unread count
            // to zero as soon as the screen opens.
            conversation.markAllMessagesAsRead();
        }
        input = findViewById(R.id.chat_input);
        findViewById(R.id.chat_send).setOnClickListener(v -> sendText());
        EMClient.getInstance().chatManager().addMessageListener(this);
    }

    private void sendText() {
        String text = input.getText().toString();
        // Only null or zero-length text returns here, before any message is built, so nothing is
        // sent, shown or broadcast; text made only of spaces is still sent.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        EMMessage message = EMMessage.createTxtSendMessage(text, toChatId);
        // createTxtSendMessage builds a single-chat message, so a group conversation needs its
        // chat type switched before sending.
        if (chatType == 2) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        // The same attributes HXManage reads from received messages, as setNickName saved them.
        SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(this);
        // Preferences that were never saved go out as empty strings, not as null.
        message.setAttribute("nickName", pres.getString("nickName", ""));
        message.setAttribute("mobile", pres.getString("mobile", ""));
        message.setAttribute("userId", pres.getString("userId", ""));
        EMClient.getInstance().chatManager().sendMessage(message);
        // The line is added locally right after sendMessage, without waiting for delivery.
        adapter.add(lineOf(message));
        input.setText("");
        // JS learns of the send through this local broadcast; the tests expect it to arrive as
        // onSendMessage with the text under message.
        Intent intent = new Intent("com.quavebex.sendTextMessage");
        intent.putExtra("messageContent", text);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * A non-text message shows a fixed placeholder. The sender shown is the nickName attribute, or
     * the sender id when that attribute is absent. For example, a text "hi" from bob with nickName
     * Bob gives "Bob: hi".
     */
    private String lineOf(EMMessage message) {
        String text = message.getType() == EMMessage.Type.TXT
                ? ((EMTextMessageBody) message.getBody()).getMessage() : "[其他]";
        return message.getStringAttribute("nickName", message.getFrom()) + ": " + text;
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        // Adapter changes must happen on the UI thread, so the whole loop is posted there.
        runOnUiThread(() -> {
            for (EMMessage message : messages) {
                // The listener hears messages for every conversation; only those whose
                // conversation id equals this screen's id are shown and marked read.
                if (message.conversationId().equals(toChatId)) {
                    adapter.add(lineOf(message));
                    conversation.markAllMessagesAsRead();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removing the listener before destruction keeps the SDK from calling into a finished
        // screen and its adapter.
        EMClient.getInstance().chatManager().removeMessageListener(this);
        super.onDestroy();
    }
}
