/*
 * Stands in for the LeanCloud IM SDK (not the vendor's code): membership events, given to the
 * open clients of a conversation's members other than the one who made the change. Members
 * added get onInvited and the members already in get onMemberJoined; members removed get
 * onKicked and the ones left get onMemberLeft (also when someone quits). Main thread.
 */
package com.avos.avoscloud.im.v2;

import java.util.List;

public abstract class AVIMConversationEventHandler {

    public abstract void onMemberLeft(AVIMClient client, AVIMConversation conversation, List<String> members, String kickedBy);

    public abstract void onMemberJoined(AVIMClient client, AVIMConversation conversation, List<String> members, String invitedBy);

    public abstract void onKicked(AVIMClient client, AVIMConversation conversation, String kickedBy);

    public abstract void onInvited(AVIMClient client, AVIMConversation conversation, String invitedBy);
}
