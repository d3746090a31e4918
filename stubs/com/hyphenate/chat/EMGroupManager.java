// Stand-in for the Hyphenate chat SDK's EMGroupManager: groups on the in-memory server. The async
// calls answer before they return.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;

public class EMGroupManager {
    public EMGroup getGroup(String groupId) {
        return EMServer.get().getGroup(groupId);
    }

    public List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
        return EMServer.get().joinedGroups(EMClient.getInstance().requireUser());
    }

    public void asyncGetJoinedGroupsFromServer(EMValueCallBack<List<EMGroup>> callback) {
        try {
            callback.onSuccess(getJoinedGroupsFromServer());
        } catch (HyphenateException e) {
            callback.onError(e.getErrorCode(), e.getDescription());
        }
    }

    public EMCursorResult<EMGroupInfo> getPublicGroupsFromServer(int pageSize, String cursor) throws HyphenateException {
        EMClient.getInstance().requireUser();
        return EMServer.get().publicGroups(pageSize, cursor);
    }

    public void asyncJoinGroup(String groupId, EMCallBack callback) {
        try {
            EMServer.get().addMember(groupId, EMClient.getInstance().requireUser());
            callback.onSuccess();
        } catch (HyphenateException e) {
            callback.onError(e.getErrorCode(), e.getDescription());
        }
    }

    public EMCursorResult<String> fetchGroupMembers(String groupId, String cursor, int pageSize) throws HyphenateException {
        EMClient.getInstance().requireUser();
        return EMServer.get().members(groupId, cursor, pageSize);
    }

    /**
     * Any logged-in user can add members here, with no check on the caller; the SDK lets only the
     * group's owner or an admin add members.
     */
    public void asyncAddUsersToGroup(String groupId, String[] newMembers, EMCallBack callback) {
        try {
            EMClient.getInstance().requireUser();
            for (String member : newMembers) {
                EMServer.get().addMember(groupId, member);
            }
            callback.onSuccess();
        } catch (HyphenateException e) {
            callback.onError(e.getErrorCode(), e.getDescription());
        }
    }
}
