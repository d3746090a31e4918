package com.hyphenate.easeui;

import android.content.Context;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.model.EaseNotifier;

import java.util.List;

/**
 * Starts the chat SDK and posts a notification for every message received. The notifier exists
 * from getInstance() on, so its info provider can be set before init.
 */
public class EaseUI {
    private static EaseUI instance;

    private final EaseNotifier notifier = new EaseNotifier();

    private boolean sdkInited = false;

    public synchronized static EaseUI getInstance() {
        if (instance == null) {
            instance = new EaseUI();
        }
        return instance;
    }

    public synchronized void init(Context context, EMOptions options) {
        if (sdkInited) {
            return;
        }
        EMClient.getInstance().init(context, options);
        notifier.init(context.getApplicationContext());
        EMClient.getInstance().chatManager().addMessageListener(new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                for (EMMessage message : messages) {
                    notifier.onNewMsg(message);
                }
            }
        });
        sdkInited = true;
    }

    public EaseNotifier getNotifier() {
        return notifier;
    }
}
