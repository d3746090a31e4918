/*
 * Bridges a chat SDK client (EMClient) to React Native JavaScript as the native module "HXManage".
 * Calls from JS log in or out, list and search conversations, look up and join groups, and open
 * the native chat screen. SDK message and connection events, and one local broadcast action, are
 * forwarded to JS as emitted events. The login path runs logout, then login, and, only when the
 * user is not found, account creation and a second login. Each successful login adds the listeners
 * and registers this module with MainActivity. The module keeps some state between calls: the last
 * credentials, the contact-name map pushed from JS, and a retry counter for group joining.
 * Conversation titles come from message attributes, and fall back to default SharedPreferences
 * entries written by getChatConversation.
 */
package com.galdazo.HyphenateModule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galdazo.MainActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMCursorResult;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupInfo;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.model.EaseNotifier;
import com.hyphenate.easeui.utils.ImojiUtils;
import com.hyphenate.easeui.utils.PreferenceUtils;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The message and connection listeners are held in fields, so the same objects that addListener
 * attaches can later be detached in onHostDestroy.
 */
public class HXManage extends ReactContextBaseJavaModule implements onReactEvent {
  EMClient client = EMClient.getInstance();
  private ReactApplicationContext mContext;
  private LocalBroadcastManager localBroadcastManager;
  private IntentFilter intentFilter;
  private LocalReceiver localReceiver;
  private MainActivity activity;
  EMConversation conversationCurrent;
  TimerTask task;
  Timer timer;
  /**
   * Stored by login before any SDK call and read by resetLogin to log in again with the same
   * account. Both stay null until login has been called once.
   */
  String userName;
  String userPwd;
  /**
   * Maps a conversation id to a display name. It is supplied by JS through updateContactList and
   * read by getAllConversations for the "name" field, which falls back to the id when this is null
   * or has no such key.
   */
  private ReadableMap contactDict;
  /**
   * Counts consecutive failed joinAll attempts. It is set back to 0 after a successful pass, or
   * once the retry limit is reached.
   */
  private int retryCount = 0;
  private static HXManage instance;
  /**
   * Lazy singleton. The first call with a non-null context creates the module, and later calls
   * ignore their arguments and return that same object. If no instance exists yet and the context
   * is null, it returns null.
   */
  public static HXManage getInstance(ReactApplicationContext reactContext,MainActivity activity){
    if(instance == null && reactContext != null){
      instance = new HXManage(reactContext, activity);
    }
    return instance;
  }

  /**
   * Does nothing until login has stored credentials. Its callbacks are empty, so the outcome is
   * not reported to JS, and neither addListener nor registerListener runs here.
   */
  public void resetLogin() {
    if (userName != null && userPwd != null) {
      Log.d("环信重新登录", "resetLogin: ");
      client.login(userName, userPwd, new EMCallBack() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(int code, String error) {
        }

        @Override
        public void onProgress(int progress, String status) {

        }
      });
    }
  }
  @Override
  public String getName() {
    return "HXManage";
  }


  /**
   * Resuming the host emits onNewMessage with no payload, so JS can refresh its lists. Destroying
   * the host detaches the SDK listeners and the local receiver. initNotify sits inside a try
   * block, so a failure while setting up notifications does not stop the module from being built.
   */
  public HXManage(ReactApplicationContext reactContext, MainActivity activity) {
    super(reactContext); //required by React Native
    this.mContext = reactContext;
    this.activity = activity;
    Log.i("aaaaa", "name:" + reactContext.getPackageName());
    this.mContext.addLifecycleEventListener(new LifecycleEventListener() {
      @Override
      public void onHostResume() {
        sendEvent("onNewMessage", null);
      }

      @Override
      public void onHostPause() {

      }

      @Override
      public void onHostDestroy() {
        if (client != null) {
          client.chatManager().removeMessageListener(msgListener);
          client.removeConnectionListener(mConnectListener);
        }
        if (localBroadcastManager != null && localReceiver != null) {
          localBroadcastManager.unregisterReceiver(localReceiver);
        }
      }
    });
    try {
      initNotify();
    } catch (Exception e) {

    }
  }

  /**
   * Installs a notification info provider on the EaseUI notifier. Only getLatestText and
   * getLaunchIntent compute values; the other three return null or 0.
   */
  private void initNotify() {
    EaseUI.getInstance().getNotifier().setNotificationInfoProvider(new EaseNotifier.EaseNotificationInfoProvider() {
      @Override
      public String getTitle(EMMessage emMessage) {
        //you can update title here
        return null;
      }

      @Override
      public int getSmallIcon(EMMessage emMessage) {
        //you can update icon here
        return 0;
      }

      @Override
      public String getDisplayedText(EMMessage message) {
        return null;
      }

      @Override
      public String getLatestText(EMMessage message, int fromUsersNum, int messageNum) {
        // If reading the "nickName" attribute throws, nickName stays the empty string, and a text
        // message "hi" then yields ":hi".
        String nickName = "";
        try {
          nickName = message.getStringAttribute("nickName");
        } catch (HyphenateException e) {
          e.printStackTrace();
        }
        String ticker = null;
        // Only text, image and voice messages get a ticker. Any other type leaves ticker null, so
        // the method returns null. A text "hi" from nickName "Ann" gives "Ann:hi".
        if (message.getType() == EMMessage.Type.TXT) {
          ticker = ImojiUtils.replaceImoji(((EMTextMessageBody) message.getBody()).getMessage());
        } else if (message.getType() == EMMessage.Type.IMAGE) {
          ticker = "[图片]";
        } else if (message.getType() == EMMessage.Type.VOICE) {
          ticker = "[语音]";
        }
        if (nickName == null || ticker == null) {
          return null;
        }
        return nickName + ":" + ticker;

      }

      @Override
      public Intent getLaunchIntent(EMMessage message) {
        //you can set what activity you want display when user click the notification
        boolean isSingle = message.getChatType().ordinal() == 0;
        String chatTitle = "";
        String mobile = "";
        String realUserId = "";
        Log.i("getLaunchIntent", "message:" +message.toString());
        Log.i("getLaunchIntent", "chatType:" + message.getChatType().ordinal());
        // For a single chat, the title, mobile and real user id come from message attributes. For
        // a group, the title is looked up from the group id in getTo(). If an attribute read
        // throws, the fields not yet read keep "".
        try {
          if (isSingle) {
            chatTitle = message.getStringAttribute("nickName");
            mobile = message.getStringAttribute("mobile");
            realUserId = message.getStringAttribute("userId");
          }else{
            chatTitle = getGroupNameById(message.getTo());
          }
        } catch (HyphenateException e) {
          e.printStackTrace();
        }
        // The extras use the same keys that getChatConversation puts on its ChatActivity intent.
        // chatType is the ordinal plus one, so a single chat (ordinal 0) arrives as 1, the value
        // that getChatConversation treats as a single chat.
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.setAction("goToChat");
        intent.putExtra("chatTitle", chatTitle);
        // In a single chat the peer is the sender. In a group the chat is identified by the group
        // id, which is the message's recipient.
        intent.putExtra("userId", isSingle ? message.getFrom() : message.getTo());
        intent.putExtra("chatType", message.getChatType().ordinal() + 1);
        intent.putExtra("mobile", mobile);
        intent.putExtra("realUserId", realUserId);
        return intent;
      }
    });
  }


  /**
   * Reads the group from the SDK's group manager instead of fetching it from the server. When the
   * group is not known, the id itself is returned, so an unknown group "123" is titled "123".
   */
  private String getGroupNameById(String groupId) {
    String groupName = "";
    EMGroup emGroup = EMClient.getInstance().groupManager().getGroup(groupId);
    Log.i("getGroupNameById","groupId:" + groupId);
    if (emGroup != null) {
      groupName = emGroup.getGroupName();
      Log.i("getGroupNameById","groupName:" + groupName);
    }else{
      groupName = groupId ;
    }
    return groupName;
  }


  /**
   * params may be null. The onNewMessage events carry no payload, so JS must query again to see
   * what changed.
   */
  private void sendEvent(String eventName, @Nullable WritableMap params) {
    getReactApplicationContext().getJSModule(RCTNativeAppEventEmitter.class).emit(eventName, params);
  }


  // 添加消息监听
  public void addListener() {
    // 设置在SDK中的消息监听
    client.chatManager().addMessageListener(msgListener);
    client.addConnectionListener(mConnectListener);

    //创建过滤器
    intentFilter = new IntentFilter();
    // The filter holds only this one action. LocalReceiver turns each matching broadcast into an
    // onSendMessage event.
    intentFilter.addAction("com.quavebex.sendTextMessage");
    //创建广播接收者对象
    localBroadcastManager = LocalBroadcastManager.getInstance(getCurrentActivity());
    // The receiver object is created once and then reused. If it already exists, it is
    // unregistered before registering again with the new filter, so repeated logins leave a single
    // registration.
    if (localReceiver != null) {
      localBroadcastManager.unregisterReceiver(localReceiver);
    } else {
      localReceiver = new LocalReceiver();
    }
    localBroadcastManager.registerReceiver(localReceiver, intentFilter);
  }

  //  消息监听
  private EMMessageListener msgListener = new EMMessageListener() {

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
      //收到消息
      sendEvent("onNewMessage", null);
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
      //收到透传消息
    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {
      //收到已读回执
      sendEvent("onNewMessage", null);
    }

    @Override
    public void onMessageDelivered(List<EMMessage> message) {
      //收到已送达回执
    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {
      //消息状态变动
    }

    @Override
    public void onMessageRecalled(List<EMMessage> messages) {
    }
  };

  private EMConnectionListener mConnectListener = new EMConnectionListener() {
    public void onDisconnected(int code) {
      // 账号在其他设备登录
      if (code == EMError.USER_LOGIN_ANOTHER_DEVICE) {
        // Only this disconnect code is forwarded, as onKickedEvent with an empty map.
        WritableMap params = Arguments.createMap();
        sendEvent("onKickedEvent", params);
      }
    }

    public void onConnected() {
    }

  };


  // 登录环信
  @ReactMethod
  public void login(final String strUser, final String strPwd, final Callback successCallback) {
    // The credentials are saved before any network call, so resetLogin has them even if this login
    // fails.
    userPwd = strPwd;
    userName = strUser;
    Log.i("HuanxingChat", " login strUser:" + strUser);


    try {
      // Any exception from kicking other sessions is swallowed, so the login sequence continues
      // either way.
      client.kickAllDevices(strUser, strPwd);
    } catch (HyphenateException e) {
    }
    // The login task runs only from the logout callback, so logout always finishes before login
    // starts. The timer is a daemon (true), so a pending login does not keep the process alive, and
    // its task cancels it, so the timer's thread ends after the one login.
    final Timer timer = new Timer(true);
    TimerTask task = new TimerTask() {
      public void run() {
        timer.cancel();
        client.login(strUser, strPwd, new EMCallBack() {
          @Override
          public void onSuccess() {
            // JS is told of success with {error: 0} before the listeners are attached and the
            // joined groups are fetched. A failure in the group fetch is only printed and does not
            // change the result already reported.
            WritableMap params = Arguments.createMap();
            params.putInt("error", 0);
            successCallback.invoke(params);
            Log.i("HuanxingChat", "登录成功");
            // The group fetch is a blocking server call made on the callback's thread.
            // registerListener then hooks this module to MainActivity so that it can forward
            // events.
            addListener();
            try {
              EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
            } catch (HyphenateException e) {
              e.printStackTrace();
            }
            registerListener();
          }

          @Override
          public void onError(int code, String error) {
            WritableMap params = Arguments.createMap();
            // Only USER_NOT_FOUND leads to creating the account and logging in again. Every other code
            // goes back to JS as {error: code}. A React Native Callback may be invoked only once,
            // and each path here invokes successCallback exactly once.
            if (code == EMError.USER_NOT_FOUND) {
              Log.i("HuanxingChat", "需要新注册");
              registerAndRelogin(strUser, strPwd, successCallback);
            } else {
              Log.i("HuanxingChat", "登录失败:" + code);
              params.putInt("error", code);
              successCallback.invoke(params);
            }
          }

          @Override
          public void onProgress(int progress, String status) {

          }
        });

      }
    };
    // Logout comes first, and both its success and its error schedule the login task with zero
    // delay, so login is attempted whatever the logout result.
    client.logout(true, new EMCallBack() {
      @Override
      public void onSuccess() {
        Log.i("HuanxingChat", "退出登录成功");
        timer.schedule(task, 0);
      }

      @Override
      public void onError(int code, String error) {
        Log.i("HuanxingChat", "退出登录失败:" + code);
        timer.schedule(task, 0);
      }

      @Override
      public void onProgress(int progress, String status) {

      }
    });
  }

  //设置用户手机号码
  @ReactMethod
  public void setMobile(String mobile, Callback callback) {
    try {
      PreferenceUtils.setPrefString(getReactApplicationContext(), "mobile", mobile);
      WritableMap params = Arguments.createMap();
      params.putInt("error", 0);
      callback.invoke(params);
    } catch (Exception e) {
      WritableMap params = Arguments.createMap();
      params.putInt("error", 1);
      callback.invoke(params);
    }
  }

  // 退出登录
  @ReactMethod
  public void logOut(final Callback successCallback) {
    // Only the local receiver is detached here. The SDK message and connection listeners stay
    // attached until onHostDestroy. The callback receives true or false according to the logout
    // result.
    if (localBroadcastManager != null && localReceiver != null) {
      localBroadcastManager.unregisterReceiver(localReceiver);
    }
    client.logout(true, new EMCallBack() {
      @Override
      public void onSuccess() {
        successCallback.invoke(true);
      }

      @Override
      public void onError(int code, String message) {
        successCallback.invoke(false);
      }

      @Override
      public void onProgress(int progress, String status) {

      }
    });
  }


  @ReactMethod
  public void getRegistrationID(final Callback callback) {
  }


  @ReactMethod
  public void getChatConversation(String chatid, String chatTitle, int chatType, String mobile, String realUserId) {

    // The screen is started with request code 100, and this module is registered as the activity's
    // event listener so that events from the chat can reach JS.
    Intent intent = new Intent(getCurrentActivity(), ChatActivity.class);
    intent.putExtra("chatTitle", chatTitle);
    intent.putExtra("userId", chatid);
    intent.putExtra("chatType", chatType);
    intent.putExtra("mobile", mobile);
    intent.putExtra("realUserId", realUserId);

    getCurrentActivity().startActivityForResult(intent, 100);
    registerListener();
    // For a single chat (chatType 1), the title, mobile and real id are saved under keys derived
    // from the chat id; for "u1" they are "u1", "u1_mobile" and "u1_userId". The conversation
    // listings read these keys when no message from the other side exists.
    if (chatType == 1) {
      SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(mContext);
      pres.edit().putString(chatid, chatTitle).commit();
      pres.edit().putString(chatid + "_mobile", mobile).commit();
      pres.edit().putString(chatid + "_userId", realUserId).commit();
    }

  }

  @ReactMethod
  public void updateContactList(ReadableMap dic) {
    // The map is kept as given and replaces any earlier one, so names for ids missing from the
    // latest map fall back to the id.
    contactDict = dic;
  }

  @ReactMethod
  public void getAllUnreadMessageCount(final Callback callback) {
    // Passes the SDK's total unread count over all conversations to the callback as a plain
    // number.
    callback.invoke(EMClient.getInstance().chatManager().getUnreadMessageCount());
  }

  // 获取所有的会话组
  @ReactMethod
  public void getAllConversations(final Callback callback) {
    // loadConversationList returns only conversations that contain at least one message, in no
    // particular order, so they are sorted here.
    List<EMConversation> adapter = loadConversationList();
    Collections.sort(adapter, new Comparator<EMConversation>() {

      @Override
      public int compare(EMConversation lhs, EMConversation rhs) {
        EMMessage lastMessage = lhs.getLastMessage();
        EMMessage lastMessage2 = rhs.getLastMessage();
        if (lastMessage.getMsgTime() > lastMessage2.getMsgTime()) {
          return -1;
        } else if (lastMessage.getMsgTime() == lastMessage2.getMsgTime()) {
          return 0;
        } else {
          return 1;
        }
      }
    });

    WritableArray dataArray = Arguments.createArray();
    for (int i = 0; i < adapter.size(); i++) {
      EMConversation conversation = adapter.get(i);
      WritableMap conDic = Arguments.createMap();
      EMMessage lastMessage = conversation.getLastMessage();
      String chatid = conversation.conversationId();
      conDic.putString("id", chatid);
      conDic.putMap("message", messageToDictionary(lastMessage));
      String chatTitle = "";
      if (contactDict != null && contactDict.hasKey(chatid)) {
        chatTitle = contactDict.getString(chatid);
      } else {
        chatTitle = chatid;
      }
      conDic.putString("name", chatTitle);
      conDic.putInt("unreadCount", conversation.getUnreadMsgCount());
      conDic.putInt("type", conversation.getType().ordinal());
      boolean isSingle = conversation.getType().ordinal() == 0;
      String title = "";
      String mobile = "";
      String userId = "";
      // Stays -1 for groups and for single chats whose last message was received. For a last
      // message sent by this user it becomes 1 if acked and 0 if not.
      int isReadStatus = -1;
      Log.i("getAllConversations", "isSingle:" + isSingle + " conversationId:" + chatid + "type:" + conversation.getType());
      // In a single chat, the newest message from the other side supplies the nickName, mobile and
      // userId attributes. If the other side has never written, the values saved by
      // getChatConversation are read from preferences, defaulting to "".
      if (isSingle) {
        EMMessage latestMessageFromOthers = conversation.getLatestMessageFromOthers();
        if (latestMessageFromOthers == null) {
          SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(mContext);
          title = pres.getString(chatid, "");
          mobile = pres.getString(chatid + "_mobile", "");
          userId = pres.getString(chatid + "_userId", "");
        } else {
          try {
            title = latestMessageFromOthers.getStringAttribute("nickName");
            mobile = latestMessageFromOthers.getStringAttribute("mobile");
            userId = latestMessageFromOthers.getStringAttribute("userId");
          } catch (HyphenateException e) {
            e.printStackTrace();
          }
        }
        if (lastMessage.direct() == EMMessage.Direct.SEND) {
          isReadStatus = lastMessage.isAcked() ? 1 : 0;
        }
      } else {
        title = getGroupNameById(chatid);
      }
      // A null or empty title, from a missing attribute or an unsaved preference, falls back to
      // the conversation id.
      if (title == null || title.equals("")) {
        title = chatid;
      }
      conDic.putString("title", title);
      conDic.putString("mobile", mobile);
      conDic.putString("userId", userId);
      conDic.putInt("isReadStatus", isReadStatus);
      dataArray.pushMap(conDic);
    }
    callback.invoke(dataArray);
  }

  // 查询聊天记录
  @ReactMethod
  public void getChatHistory(String str, final Callback callback) {
    List<EMConversation> adapter = loadConversationList();

    WritableArray dataArray = Arguments.createArray();
    for (EMConversation conversation : adapter) {
      List<EMMessage> allMessages = conversation.getAllMessages();
      WritableMap conDic = Arguments.createMap();
      List<String> historyArr = new ArrayList<>();
      // Uses conversation.getAllMessages(), so only the messages the conversation currently holds
      // are searched.
      for (EMMessage message : allMessages) {
        if (message.getType() == EMMessage.Type.TXT) {
          String ticker = ((EMTextMessageBody) message.getBody()).getMessage();
          if (ticker.contains(str)) {
            historyArr.add(ticker);
          }
        }

      }
      if (historyArr.size() > 0) {
        boolean isSingle = conversation.getType().ordinal() == 0;
        String title = "";
        String mobile = "";
        String userId = "";
        if (isSingle) {
          EMMessage latestMessageFromOthers = conversation.getLatestMessageFromOthers();
          if (latestMessageFromOthers == null) {
            SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(mContext);
            title = pres.getString(conversation.conversationId(), "");
            mobile = pres.getString(conversation.conversationId() + "_mobile", "");
            userId = pres.getString(conversation.conversationId() + "_userId", "");
          } else {
            try {
              title = latestMessageFromOthers.getStringAttribute("nickName");
              mobile = latestMessageFromOthers.getStringAttribute("mobile");
              userId = latestMessageFromOthers.getStringAttribute("userId");
            } catch (HyphenateException e) {
              e.printStackTrace();
            }
          }
        } else {
          title = getGroupNameById(conversation.conversationId());
        }
        if (title == null || title.equals("")) {
          title = conversation.conversationId();
        }
        conDic.putString("title", title);
        conDic.putString("mobile", mobile);
        conDic.putString("userId", userId);
        conDic.putInt("type", conversation.getType().ordinal());
        conDic.putString("id", conversation.conversationId());
        conDic.putInt("historyNum", historyArr.size());
        // historyNum is the number of matching messages, and lastHistory is the last match in
        // message-list order. Matches "a1", "a2" give historyNum 2 and lastHistory "a2".
        conDic.putString("lastHistory", historyArr.get(historyArr.size() - 1));
        dataArray.pushMap(conDic);
      }
    }
    callback.invoke(dataArray);
  }

  // 获取加入组的信息
  @ReactMethod
  void getJoinedGroup(final Callback callback) {
    WritableArray dataArray = Arguments.createArray();
    try {
      List<EMGroup> groupInfos = EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
      for (EMGroup group : groupInfos) {
        WritableMap conDic = Arguments.createMap();
        conDic.putString("group", group.getGroupName());
        dataArray.pushMap(conDic);
      }
    } catch (HyphenateException e) {
      e.printStackTrace();
    }
    callback.invoke(dataArray);
  }


  @ReactMethod
  public void setNickName(String nickName, String mobile, String userId) {
    try {
      client.pushManager().updatePushNickname(nickName);
      saveNickName(nickName, mobile, userId);
    } catch (HyphenateException e) {

    }
  }

  /**
   * Writes nickName, mobile and userId to default preferences, each with its own synchronous
   * commit.
   */
  private void saveNickName(String nickName, String mobile, String userId) {
    SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(mContext);
    pres.edit().putString("nickName", nickName).commit();
    pres.edit().putString("mobile", mobile).commit();
    pres.edit().putString("userId", userId).commit();
  }


  //加入群组
  @ReactMethod
  public void joinAllGroups(final ReadableArray groupNames) {
    // joinAll makes blocking server calls, so it runs on a new thread each time.
    new Thread(new Runnable() {
      public void run() {
        joinAll(groupNames);
      }
    }).start();
  }

  /**
   * First keeps the requested names that match no joined group exactly. Then, for each one, it
   * searches one page of up to 5000 public groups and asynchronously joins the first group with
   * that exact name. Requesting ["A","B"] while already in "A", with public group "B" as "g2",
   * joins only "g2". Names with no public match are skipped.
   */
  private void joinAll(final ReadableArray groupNames) {
    Log.i("HuanxingChat", "joinAllGroups 进入主体:");
    // The array's elements are used as strings, so JS must pass an array of group names.
    ArrayList<String> items_s = (ArrayList) groupNames.toArrayList();
    ArrayList<String> groupsJoinedCur = new ArrayList<String>();
    try {
      EMCursorResult<EMGroupInfo> groupsC = EMClient.getInstance().groupManager().getPublicGroupsFromServer(5000, "");
      List<EMGroup> groups = EMClient.getInstance().groupManager().getJoinedGroupsFromServer(); //需异步处理
      for (int i = 0; i < items_s.size(); i++) {
        boolean isIn = false;
        String groupcur = items_s.get(i);
        for (int j = 0; j < groups.size(); j++) {
          EMGroup group = groups.get(j);
          if (group.getGroupName().equals(groupcur)) {
            isIn = true;
            break;
          }
        }
        if (!isIn) {
          groupsJoinedCur.add(groupcur);
        }
      }
      for (int i = 0; i < groupsJoinedCur.size(); i++) {
        String groupcur = groupsJoinedCur.get(i);
        boolean isIn = false;
        String curId = "";
        for (int j = 0; j < groupsC.getData().size(); j++) {
          EMGroupInfo group = groupsC.getData().get(j);
          if (group.getGroupName().equals(groupcur)) {
            curId = group.getGroupId();
            isIn = true;
            break;
          }
        }
        if (isIn) {
          Log.i("HuanxingChat", "存在直接加入:" + curId);
          EMClient.getInstance().groupManager().asyncJoinGroup(curId, new EMCallBack() {
            @Override
            public void onSuccess() {
              Log.i("HuanxingChat", "直接加入成功");
            }

            @Override
            public void onError(int i, String s) {
              Log.i("HuanxingChat", "直接加入成功失败:" + s);
            }

            @Override
            public void onProgress(int i, String s) {

            }
          });
        }
      }
      retryCount = 0;
    } catch (HyphenateException e) {
      e.printStackTrace();
      Log.i("HuanxingChat", "error in joinAllGroups:" + e.getMessage());
      // After a failure it waits 2 seconds and, while fewer than 5 retries have run, calls
      // joinAllGroups again on a new thread. That gives at most six attempts in all before the
      // counter is reset.
      try {
        Thread.sleep(2000);
      } catch (InterruptedException ie) {
        // ignore this error.
      }
      //如果超过5次就不加群了
      if (retryCount < 5) {
        retryCount++;
        Log.i("HuanxingChat", "joinAllGroups 重试count:" + retryCount);
        joinAllGroups(groupNames);
      } else {
        retryCount = 0;
      }
    }
  }


  @ReactMethod
  public void searchInGroupWith(String search, String uniCodeSearch, final Callback successCallback) {
    // Groups are fetched asynchronously, but each group's member list is then fetched with a
    // blocking call inside the success callback.
    EMClient.getInstance().groupManager().asyncGetJoinedGroupsFromServer(new EMValueCallBack<List<EMGroup>>() {
      @Override
      public void onSuccess(List<EMGroup> emGroups) {
        WritableMap conDic = Arguments.createMap();
        WritableArray groupArr = Arguments.createArray();
        WritableArray groupMemArr = Arguments.createArray();
        for (int i = 0; i < emGroups.size(); i++) {
          EMGroup gro = emGroups.get(i);
          // A group's name is added to groupName when it contains the search string. Its members
          // are still checked against uniCodeSearch either way.
          if (gro.getGroupName().contains(search)) {
            WritableMap curDic = Arguments.createMap();
            curDic.putString("group", gro.getGroupName());
            groupArr.pushMap(curDic);
          }
          try {
            String strGroupId = gro.getGroupId();
            EMCursorResult<String> result = EMClient.getInstance().groupManager().fetchGroupMembers(strGroupId, null, 2000);
            List<String> strArrMem = result.getData();
            for (int j = 0; j < strArrMem.size(); j++) {
              // A member id is split on "_", and its last part is used as the name: "p_q_r" gives
              // "r".
              String[] aStrData = strArrMem.get(j).split("_");
              if (aStrData.length > 0) {
                String strRealName = aStrData[aStrData.length - 1];
                Log.i("searchInGroupWith", "realName:" + strRealName);
                boolean isUniCodeSearched = false;
                // A name containing "-" needs a uniCodeSearch of at least 4 characters that it
                // contains. Other names only need to contain it. So "ab" matches "xab" but not
                // "x-ab".
                if (strRealName.contains("-") && strRealName.contains(uniCodeSearch)) {
                  if (uniCodeSearch.length() >= 4) {
                    isUniCodeSearched = true;
                  }
                }
                if (!strRealName.contains("-") && strRealName.contains(uniCodeSearch)) {
                  isUniCodeSearched = true;
                }
                if (isUniCodeSearched) {
                  WritableMap curMemDic = Arguments.createMap();
                  curMemDic.putString("group", gro.getGroupName());
                  curMemDic.putString("name", strRealName);
                  groupMemArr.pushMap(curMemDic);
                  // At most one matching member is reported per group.
                  break;
                }
              }
            }
          } catch (HyphenateException e) {
            e.printStackTrace();
          }
        }
        conDic.putArray("groupName", groupArr);
        conDic.putArray("groupMember", groupMemArr);
        successCallback.invoke(conDic);
      }

      @Override
      public void onError(int i, String s) {
        WritableMap conDic = Arguments.createMap();
        successCallback.invoke(conDic);
      }
    });
  }

  // 根据projectCode查找群组，已加入则直接回调群组ID，否则加入同名公开群后回调群组ID
  @ReactMethod
  public void getPublicGroupByProjectCode(final String projectCode,final Callback successCallback) {
    // Runs on a new thread because both group lookups are blocking server calls.
    new Thread(new Runnable() {
      // Held as a field of the runnable, not as a local, so the join callbacks can read it after
      // it is assigned.
      String groupId = "";

      public void run() {
        try {
          Log.i("HuanxingChat", "开始执行 getPublicGroupByProjectCode");
          List<EMGroup> groups = EMClient.getInstance().groupManager().getJoinedGroupsFromServer(); //需异步处理
          for (int j = 0; j < groups.size(); j++) {
            EMGroup group = groups.get(j);
            // A group already joined with exactly this name answers at once with its id, and no
            // public search takes place.
            if (group.getGroupName().equals(projectCode)) {
              successCallback.invoke(group.getGroupId());
              return;
            }
          }
          EMCursorResult<EMGroupInfo> groupsC = EMClient.getInstance().groupManager().getPublicGroupsFromServer(5000, "");
          Log.i("HuanxingChat", "当前共有" + groupsC.getData().size() + "个公开群");
          for (int i = 0; i < groupsC.getData().size(); i++) {
            EMGroupInfo group = groupsC.getData().get(i);
            if (group.getGroupName().equals(projectCode)) {
              groupId = group.getGroupId();
              break;
            }
          }
          // When no public group has the name either, run returns here without invoking
          // successCallback.
          if (groupId.equals("")) { //没找到
            return;
          }
          // The callback receives the group id whether the join succeeds or fails.
          EMClient.getInstance().groupManager().asyncJoinGroup(groupId, new EMCallBack() {
            @Override
            public void onSuccess() {
              Log.i("HuanxingChat", "加入群组成功");
              successCallback.invoke(groupId);
            }

            @Override
            public void onError(int i, String s) {
              Log.i("HuanxingChat", "加入群组失败:" + s);
              successCallback.invoke(groupId);
            }

            @Override
            public void onProgress(int i, String s) {

            }
          });
        } catch (HyphenateException e) {
          e.printStackTrace();
          Log.i("HuanxingChat", "异常原因:" + e.getMessage());
          // A failed lookup answers the empty id, so JS is not left waiting.
          successCallback.invoke(groupId);
        }
      }
    }).start();
  }

  /**
   * Fetches up to 2000 current members. If that fetch throws, the list stays empty and every given
   * member is added. Members are compared ignoring case, so "Bob" is skipped when "bob" is
   * present. Each absent member is added in its own async request, with a 100 ms pause between
   * requests, and one shared callback that only logs.
   */
  private void addMembersToGroup(String groupId, String[] members) {
    List<String> curMembers = new ArrayList<>();
    try {
      // 获取群成员
      EMCursorResult<String> result = EMClient.getInstance().groupManager().fetchGroupMembers(groupId, "", 2000);
      List<String> strArrMem = result.getData();
      curMembers.addAll(strArrMem);
    } catch (HyphenateException e) {
      // ignore this exception
    }
    Log.i("HuanxingChat", "这个群里已有:" + curMembers.size() + "个人");
    EMCallBack emCallBack = new EMCallBack() {
      @Override
      public void onSuccess() {
        Log.i("HuanxingChat", "添加组员成功");
      }

      @Override
      public void onError(int i, String s) {
        Log.i("HuanxingChat", "添加组员失败:" + s);
      }

      @Override
      public void onProgress(int i, String s) {

      }
    };
    for (int i = 0; i < members.length; i++) {
      String curMem = members[i];
      boolean isIn = false;
      for (int j = 0; j < curMembers.size(); j++) {
        Log.i("HuanxingChat", "这个群里的:" + curMembers.get(j));
        if (curMem.toLowerCase().equals(curMembers.get(j).toLowerCase())) {
          Log.i("HuanxingChat", "此人已经在群里:" + curMembers.get(j));
          isIn = true;
          break;
        }
      }
      if (!isIn) {
        EMClient.getInstance().groupManager().asyncAddUsersToGroup(groupId, new String[]{curMem}, emCallBack);
        try {
          Thread.sleep(100);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }

  }

  /**
   * The map is iterated inside a lock on the map itself. The last-message time is paired with each
   * conversation, but the list is returned in map iteration order. getAllConversations sorts its
   * copy; getChatHistory does not.
   */
  protected List<EMConversation> loadConversationList() {
    // 获取所有会话，包括陌生人
    Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
    List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
    // 只保留有消息的会话
    synchronized (conversations) {
      for (EMConversation conversation : conversations.values()) {
        if (conversation.getAllMessages().size() != 0) {
          sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
        }
      }
    }

    List<EMConversation> list = new ArrayList<EMConversation>();
    for (Pair<Long, EMConversation> sortItem : sortList) {
      list.add(sortItem.second);
    }
    return list;
  }

  // 构造消息数据
  public WritableMap messageToDictionary(EMMessage message) {
    WritableMap dictionary = Arguments.createMap();
    switch (message.getType()) {

      case TXT: { //文本消息
        EMTextMessageBody body = ((EMTextMessageBody) message.getBody());
        dictionary.putString("type", "text");
        dictionary.putString("text", body.getMessage());

        break;
      }
      case IMAGE: { //图片消息
        dictionary.putString("type", "image");
        dictionary.putString("text", "[图片]");
        break;
      }

      case VOICE: { //声音消息
        dictionary.putString("type", "voice");
        dictionary.putString("text", "[语音]");
        break;
      }
      default: {
        dictionary.putString("type", "other");
        dictionary.putString("text", "[其他]");
      }
    }

    if (EMMessage.Direct.RECEIVE == message.direct()) {
      dictionary.putBoolean("isSelf", false);
    } else {
      dictionary.putBoolean("isSelf", true);
    }
    dictionary.putDouble("time", message.getMsgTime());
    dictionary.putString("clientId", message.getFrom());
    dictionary.putString("nickName", message.getStringAttribute("nickName", ""));

    return dictionary;
  }

  // 注册环信账户并重新登录
  private void registerAndRelogin(final String strUser, final String strPwd, final Callback successCallback) {
    try {
      client.createAccount(strUser, strPwd);
      client.login(strUser, strPwd, new EMCallBack() {
        public void onSuccess() {
          WritableMap dictionary = Arguments.createMap();
          Log.i("HuanxingChat", "新注册并登录成功");
          dictionary.putInt("error", 0);
          successCallback.invoke(dictionary);
          addListener();
          registerListener();
        }

        public void onError(int code, String error) {
          WritableMap dictionary = Arguments.createMap();
          dictionary.putInt("error", code);
          successCallback.invoke(dictionary);
        }

        @Override
        public void onProgress(int progress, String status) {

        }

      });
    } catch (HyphenateException e) {
      WritableMap dictionary = Arguments.createMap();
      dictionary.putInt("error", 1);
      e.printStackTrace();
      successCallback.invoke(dictionary);
    }
  }


  /**
   * Prefers the current activity, cast to MainActivity, then the activity given at construction.
   * With neither, it only logs. The registered module receives events through sendEventToRN.
   */
  private void registerListener() {

    if (getCurrentActivity() != null) {
      Log.i("HuanxingChat", "注册11111");
      ((MainActivity) getCurrentActivity()).setOnReactEventListener(this);
    } else if (activity != null) {
      Log.i("HuanxingChat", "注册22222");
      activity.setOnReactEventListener(this);
    } else {
      Log.i("HuanxingChat", "注册33333");
    }
  }

  // 接收本地广播，转发给RN
  class LocalReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String str = intent.getStringExtra("messageContent");
      Log.d("HXManage LocalReceiver ", str);
      WritableMap dictionary = Arguments.createMap();
      dictionary.putString("message", str);
      sendEvent("onSendMessage", dictionary);
    }
  }

  /**
   * The onReactEvent entry point that lets MainActivity emit any event to JS through this module's
   * emitter.
   */
  @Override
  public void sendEventToRN(String eventName, WritableMap params) {
    sendEvent(eventName, params);
  }
}
