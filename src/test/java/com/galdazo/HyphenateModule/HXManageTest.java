/*
 * Tests HXManage's JS-facing methods against the chat SDK and EMServer: login, logout, profile
 * saving, conversation lists, unread counts, history search, groups and the events JS hears. login
 * waits for the listener-registration log as well as for the answer, so that later sends are
 * heard. call turns any callback or promise method into a blocking result, and field picks one key
 * out of every map in a returned array. Messages from other users go through send, which gives
 * each sender a fixed nickname, mobile and user id derived from the sender's name.
 */
package com.galdazo.HyphenateModule;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.galdazo.AppRun;
import com.galdazo.MainActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static com.galdazo.AppRun.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HXManageTest {
    private ActivityController<MainActivity> app;
    private HXManage hx;
    private EMServer server;

    @Before
    public void startApp() throws Exception {
        app = AppRun.start();
        hx = AppRun.module(app.get(), HXManage.class);
        server = EMServer.get();
    }

    /** Logs in through JS's call and waits until the listeners are attached, as the login's last step. */
    static Object login(HXManage hx, String user, String password) throws Exception {
        // The count is taken before the call, so the wait below needs a new log, not one left by
        // an earlier login in the same test.
        int registered = AppRun.logs("HuanxingChat", "注册");
        AppRun.Answer answer = new AppRun.Answer();
        hx.login(user, password, answer);
        Object result = answer.get();
        // A failed login is returned without waiting, because no registration log is expected
        // after it.
        if (((ReadableMap) result).getDouble("error") == 0) {
            AppRun.waitFor(() -> AppRun.logs("HuanxingChat", "注册") > registered);
        }
        return result;
    }

    /**
     * Blocks until the method answers, up to Answer's 10-second limit.
     */
    private Object call(java.util.function.Consumer<AppRun.Answer> method) throws Exception {
        AppRun.Answer answer = new AppRun.Answer();
        method.accept(answer);
        return answer.get();
    }

    private static List<Object> field(Object array, String key) {
        List<Object> values = new ArrayList<>();
        for (Object item : ((ReadableArray) array).toArrayList()) {
            // Each item has to be a map; a key it lacks adds null to the list.
            values.add(((ReadableMap) item).toHashMap().get(key));
        }
        return values;
    }

    private void send(String from, String to, String text) {
        // For example, send("bob", "me", "hi") goes out with nickname BOB, mobile 139bob and user
        // id u-bob.
        server.sendText(from, to, EMMessage.ChatType.Chat, text, from.toUpperCase(), "139" + from, "u-" + from);
    }

    @Test
    public void loginRegistersAnUnknownUserAndAnswersOtherErrorsWithTheirCode() throws Exception {
        // The first login of an unknown user is expected to log one new registration and leave me
        // connected as the current user.
        assertEquals(0.0, ((ReadableMap) login(hx, "me", "pw")).getDouble("error"), 0);
        assertEquals(1, AppRun.logs("HuanxingChat", "需要新注册"));
        assertEquals("me", EMClient.getInstance().getCurrentUser());
        assertTrue(EMClient.getInstance().isConnected());

        // A wrong password for the now-registered user answers error 202 and leaves no login
        // behind.
        assertEquals(202.0, ((ReadableMap) login(hx, "me", "wrong")).getDouble("error"), 0);
        assertFalse(EMClient.getInstance().isLoggedInBefore());
    }

    @Test
    public void logOutEndsTheLogin() throws Exception {
        login(hx, "me", "pw");
        assertEquals(true, call(hx::logOut));
        assertFalse(EMClient.getInstance().isLoggedInBefore());
    }

    @Test
    public void setMobileAndSetNickNameSaveWhatChatSendsWith() throws Exception {
        // setMobile saves even without a login.
        assertEquals(0.0, ((ReadableMap) call(a -> hx.setMobile("138", a))).getDouble("error"), 0);
        SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(app.get());
        assertEquals("138", pres.getString("mobile", null));

        hx.setNickName("Me", "137", "u-me");
        assertNull("not logged in: the push nickname fails and nothing is saved", pres.getString("nickName", null));
        login(hx, "me", "pw");
        hx.setNickName("Me", "137", "u-me");
        // After login the push nickname reaches the server, and nickname, mobile and user id are
        // all saved.
        assertEquals("Me", server.getPushNickname("me"));
        assertEquals("Me|137|u-me", pres.getString("nickName", "") + "|" + pres.getString("mobile", "") + "|" + pres.getString("userId", ""));
    }

    @Test
    public void getAllConversationsListsNewestFirstWithNamesUnreadCountsAndReadStatus() throws Exception {
        login(hx, "me", "pw");
        // The order of events fixes the expected newest-first order: bob's message, then the sends
        // to carol and erin, then carol's read, then dave's group post last. The read adds no
        // message, so carol stays behind erin.
        String group = server.createPublicGroup("projA", "me", "dave");
        send("bob", "me", "hi [:D]");
        EMMessage toCarol = EMMessage.createTxtSendMessage("for carol", "carol");
        EMClient.getInstance().chatManager().sendMessage(toCarol);
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("unread", "erin"));
        server.readMessages("carol", "me");
        server.sendText("dave", group, EMMessage.ChatType.GroupChat, "group hello", "Dave", "", "");
        // name takes the contact list value where one is given and otherwise the id; title is the
        // group name or the sender's nickname.
        hx.updateContactList(JavaOnlyMap.of("bob", "Bobby"));

        Object list = call(hx::getAllConversations);
        assertEquals(List.of(group, "erin", "carol", "bob"), field(list, "id"));
        assertEquals(List.of(group, "erin", "carol", "Bobby"), field(list, "name"));
        assertEquals(List.of("projA", "erin", "carol", "BOB"), field(list, "title"));
        // Only received messages count as unread, one each from dave and bob; own sends count
        // nothing.
        assertEquals(List.of(1, 0, 0, 1), field(list, "unreadCount"));
        // The expected isReadStatus is 1 for a sent message the peer has read (carol), 0 for one
        // not yet read (erin), and -1 where the last message was received.
        assertEquals(List.of(-1, 0, 1, -1), field(list, "isReadStatus"));
        // type is 1 for the group conversation and 0 for the single chats.
        assertEquals(List.of(1, 0, 0, 0), field(list, "type"));
        // Index 3 is bob's conversation, last in the newest-first list.
        Object fromBob = get(((ReadableArray) list).toArrayList().get(3), "message");
        // The message map keeps the raw text unchanged and marks it as not the user's own.
        assertEquals("text|hi [:D]|false|BOB", get(fromBob, "type") + "|" + get(fromBob, "text") + "|"
                + get(fromBob, "isSelf") + "|" + get(fromBob, "nickName"));
    }

    private static List<String> members(String groupId) {
        return EMClient.getInstance().groupManager().getGroup(groupId).getMembers();
    }

    private static Object get(Object map, String key) {
        return ((ReadableMap) map).toHashMap().get(key);
    }

    @Test
    public void getAllUnreadMessageCountCountsEveryConversation() throws Exception {
        login(hx, "me", "pw");
        send("bob", "me", "one");
        send("bob", "me", "two");
        send("carol", "me", "three");
        // Two unread messages from bob plus one from carol, across both conversations, give 3.
        assertEquals(3, call(hx::getAllUnreadMessageCount));
    }

    @Test
    public void getChatHistoryFindsTextMessagesCaseSensitively() throws Exception {
        login(hx, "me", "pw");
        send("bob", "me", "apple pie");
        send("bob", "me", "Apple tart");
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("apple juice", "bob"));
        send("carol", "me", "banana");

        // The match is case-sensitive, so "Apple tart" doesn't count. bob's received "apple pie"
        // and the user's own "apple juice" both do, giving 2, with the newest match as
        // lastHistory.
        Object found = call(a -> hx.getChatHistory("apple", a));
        assertEquals(List.of("bob"), field(found, "id"));
        assertEquals(List.of(2), field(found, "historyNum"));
        assertEquals(List.of("apple juice"), field(found, "lastHistory"));
        assertEquals(List.of("BOB"), field(found, "title"));
    }

    @Test
    public void getJoinedGroupListsTheGroupsThisUserIsIn() throws Exception {
        login(hx, "me", "pw");
        server.createPublicGroup("in", "me");
        server.createPublicGroup("out", "bob");
        // Only groups that contain me are listed, by name under group.
        assertEquals(List.of("in"), field(call(hx::getJoinedGroup), "group"));
    }

    @Test
    public void joinAllGroupsJoinsPublicGroupsByNameAndSkipsJoinedOnes() throws Exception {
        login(hx, "me", "pw");
        String joined = server.createPublicGroup("A", "me");
        String open = server.createPublicGroup("B", "bob");
        String other = server.createPublicGroup("C", "bob");
        // A is already joined and left alone, B is open and gets joined, and X names no group. C
        // isn't named, so me never joins it.
        hx.joinAllGroups(JavaOnlyArray.of("A", "B", "X"));
        // Joining finishes in the background, so poll until me appears among B's members.
        AppRun.waitFor(() -> members(open).contains("me"));
        // Exactly one log with that prefix is expected, for B, the only group this call joined.
        assertEquals(1, AppRun.logs("HuanxingChat", "存在直接加入"));
        assertEquals(List.of("me"), members(joined));
        assertFalse(members(other).contains("me"));
    }

    @Test
    public void searchInGroupWithNeedsFourCharactersForNamesWithADash() throws Exception {
        login(hx, "me", "pw");
        // The expected member names drop everything up to the last underscore: x_y_Tom is found as
        // Tom and p_ab-12 as ab-12.
        server.createPublicGroup("工程一", "me", "x_y_Tom", "p_ab-12");
        server.createPublicGroup("其他", "me", "q_Ann");

        // "12" is contained in ab-12 but, at two characters, finds no dashed member, while the
        // group name 工程一 contains 工程.
        Object short_ = call(a -> hx.searchInGroupWith("工程", "12", a));
        assertEquals(List.of("工程一"), field(get(short_, "groupName"), "group"));
        assertEquals(List.of(), field(get(short_, "groupMember"), "name"));
        // "b-12" has four characters and matches ab-12, while 无 matches no group name.
        Object long_ = call(a -> hx.searchInGroupWith("无", "b-12", a));
        assertEquals(List.of(), field(get(long_, "groupName"), "group"));
        assertEquals(List.of("ab-12"), field(get(long_, "groupMember"), "name"));
        // A name without a dash already matches with two characters.
        assertEquals(List.of("Tom"), field(get(call(a -> hx.searchInGroupWith("无", "To", a)), "groupMember"), "name"));
    }

    @Test
    public void getPublicGroupByProjectCodeAnswersAJoinedGroupOrJoinsTheNamedOne() throws Exception {
        login(hx, "me", "pw");
        String joined = server.createPublicGroup("P1", "me");
        String open = server.createPublicGroup("P2", "bob");
        // A group already joined answers its id directly.
        assertEquals(joined, call(a -> hx.getPublicGroupByProjectCode("P1", a)));
        // An open group not yet joined is joined first, then its id is answered.
        assertEquals(open, call(a -> hx.getPublicGroupByProjectCode("P2", a)));
        assertTrue(members(open).contains("me"));
        server.dropConnection();
        // With the connection dropped, even the joined group's lookup answers an empty string.
        assertEquals("a failed lookup answers no group", "", call(a -> hx.getPublicGroupByProjectCode("P1", a)));
    }

    @Test
    public void jsHearsOfNewMessagesReadAcksResumesAndKicks() throws Exception {
        login(hx, "me", "pw");
        send("bob", "me", "hi");
        // One incoming message is expected to produce two onNewMessage events, each with a null
        // payload.
        assertEquals(List.of("onNewMessage null", "onNewMessage null"), js());
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("yo", "bob"));
        // The read ack for the message sent to bob adds a third event.
        server.readMessages("bob", "me");
        assertEquals(3, js().size());
        // Pausing and resuming the activity adds a fourth.
        app.pause().resume();
        assertEquals(4, js().size());
        server.loginOnOtherDevice("me");
        // A login on another device kicks this one, and JS hears onKickedEvent with an empty map.
        assertEquals("onKickedEvent {}", js().get(4));
    }

    @Test
    public void jsHearsEachEventOnceHoweverOftenTheUserLoggedIn() throws Exception {
        // Three logins in a row must not stack listeners.
        for (int i = 0; i < 3; i++) {
            login(hx, "me", "pw");
        }
        int heard = js().size();
        send("bob", "me", "hi");
        server.loginOnOtherDevice("me");
        // Counting only the events after the logins, one message and one kick produce one event
        // each.
        assertEquals(List.of("onNewMessage null", "onKickedEvent {}"), js().subList(heard, js().size()));
    }

    @Test
    public void mainActivityLogsInAgainOnResumeAfterTheConnectionDropped() throws Exception {
        login(hx, "me", "pw");
        // With the connection dropped, only the resume below brings it back.
        server.dropConnection();
        assertFalse(EMClient.getInstance().isConnected());
        app.pause().resume();
        assertTrue(EMClient.getInstance().isConnected());
    }
}
