/*
 * Drives the chat screen and chat notifications end to end through HXManage, the chat SDK and
 * EMServer. Each test starts a fresh app, logs in through HXManage where it needs to, and uses
 * EMServer to send messages as other users so that the app sees them arrive. It checks that
 * opening a chat caches the contact, that sending carries the saved profile and reaches JS, and
 * that a notification tap opens the right chat.
 */
package com.galdazo.HyphenateModule;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.galdazo.AppRun;
import com.galdazo.MainActivity;
import com.galdazo.R;
import com.galdazo.tm.TM_NativeModule;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMServer;
import com.hyphenate.chat.EMTextMessageBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static com.galdazo.AppRun.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private ActivityController<MainActivity> app;
    private HXManage hx;

    @Before
    public void startApp() throws Exception {
        // A fresh start per test clears the singletons, so no login or listener carries over from
        // an earlier test.
        app = AppRun.start();
        hx = AppRun.module(app.get(), HXManage.class);
    }

    @Test
    public void getChatConversationOpensTheChatAndCachesASingleChatsContact() throws Exception {
        // The contact is expected under the chat id: its title at bob, its mobile at bob_mobile
        // and its user id at bob_userId.
        hx.getChatConversation("bob", "Bob", 1, "139", "u-bob");
        Intent opened = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(app.get());
        assertEquals("Bob|139|u-bob", pres.getString("bob", "") + "|" + pres.getString("bob_mobile", "") + "|" + pres.getString("bob_userId", ""));
        // Building the activity from the started intent shows that its extras carry the title.
        assertEquals("Bob", Robolectric.buildActivity(ChatActivity.class, opened).setup().get().getTitle());
    }

    @Test
    public void chatActivitySendsTextWithTheSavedNickNameAndTellsJs() throws Exception {
        HXManageTest.login(hx, "me", "pw");
        hx.setNickName("Me", "138", "u-me");
        // A message sent before the screen opens is shown from the stored history and is marked
        // read in onCreate.
        EMServer.get().sendText("bob", "me", EMMessage.ChatType.Chat, "hi", "Bob", "139", "u-bob");
        hx.getChatConversation("bob", "Bob", 1, "139", "u-bob");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(app.get()).getNextStartedActivity()).setup().get();
        ListView list = chat.findViewById(R.id.chat_messages);
        // One line from history, and me's conversation with bob has no unread messages left.
        assertEquals(1, list.getCount());
        assertEquals(0, EMServer.get().getConversation("me", "bob").getUnreadMsgCount());

        // Clicking with an empty field must leave bob's side holding only the first message.
        chat.findViewById(R.id.chat_send).performClick();
        EMConversation atBob = EMServer.get().getConversation("bob", "me");
        assertEquals("an empty field sends nothing", 1, atBob.getAllMessages().size());

        EditText input = chat.findViewById(R.id.chat_input);
        input.setText("hello");
        chat.findViewById(R.id.chat_send).performClick();
        // Idling the main looper runs the work posted there, such as the local broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        EMMessage received = atBob.getLastMessage();
        assertEquals("hello", ((EMTextMessageBody) received.getBody()).getMessage());
        // The receiving side reads the attributes ChatActivity copied from what setNickName saved.
        assertEquals("Me|138|u-me", received.getStringAttribute("nickName") + "|" + received.getStringAttribute("mobile")
                + "|" + received.getStringAttribute("userId"));
        assertEquals("", input.getText().toString());
        // The sent line is already in the list, without any reply from bob.
        assertEquals(2, list.getCount());
        assertTrue(js().contains("onSendMessage {message=hello}"));

        // Bob's reply reaches the open screen through its listener, which posts to the UI thread,
        // hence the idle before counting.
        EMServer.get().sendText("bob", "me", EMMessage.ChatType.Chat, "back", "Bob", "139", "u-bob");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getCount());
    }

    @Test
    public void afterAgreePrivacyAReceivedMessageIsNotifiedAndTappingItOpensTheChat() throws Exception {
        NotificationManager notifications = app.get().getSystemService(NotificationManager.class);
        HXManageTest.login(hx, "me", "pw");
        EMServer.get().sendText("bob", "me", EMMessage.ChatType.Chat, "hi [:D]", "Bob", "139", "u-bob");
        assertEquals("no notification before the privacy terms are agreed", 0, shadowOf(notifications).size());

        AppRun.module(app.get(), TM_NativeModule.class).agreePrivacy();
        // This is the first message after agreePrivacy, and it alone produces a notification.
        EMServer.get().sendText("bob", "me", EMMessage.ChatType.Chat, "hi [:D]", "Bob", "139", "u-bob");
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        // The ticker comes from the app's info provider: the sender's nickname, a colon and the
        // text as the provider rewrites it.
        assertEquals("Bob:hi [表情]", posted.get(0).tickerText.toString());

        // Handing the notification's saved intent to the running activity as a new intent imitates
        // a tap; MainActivity then starts the chat.
        app.newIntent(shadowOf(posted.get(0).contentIntent).getSavedIntent());
        Intent opened = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        // The extras name bob's id, his nickname as title and a single chat.
        assertEquals("bob|Bob|1", opened.getStringExtra("userId") + "|" + opened.getStringExtra("chatTitle") + "|" + opened.getIntExtra("chatType", 0));
        // JS also hears updateCallHistory with the contact's name and user id.
        assertTrue(js().contains("updateCallHistory {isChat=true, userName=Bob, userId=u-bob}"));
    }
}
