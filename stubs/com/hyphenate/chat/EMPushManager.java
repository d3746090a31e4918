// Stand-in for the Hyphenate chat SDK's EMPushManager: the nickname shown in push notifications.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

public class EMPushManager {
    public void updatePushNickname(String nickname) throws HyphenateException {
        EMServer.get().setPushNickname(EMClient.getInstance().requireUser(), nickname);
    }
}
