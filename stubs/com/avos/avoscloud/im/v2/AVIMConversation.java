/*
 * Stands in for the LeanCloud IM SDK (not the vendor's code): one client's view of a
 * conversation in the in-process stand-in. Name and attributes set here stay local until
 * updateInfoInBackground; fetchInfoInBackground reads the server's state again. Members are
 * added, kicked or quit on the server at once, with events to the other members' open clients.
 * A member's message is stored with a new id and time and handed to every other member. All
 * callbacks run on the main thread.
 */
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVIMConversation {
    private final AVIMClient client;
    private final String conversationId;
    private String creator;
    private String name;
    private List<String> members = new ArrayList<>();
    private Map<String, Object> attributes = new HashMap<>();

    AVIMConversation(AVIMClient client, String conversationId) {
        this.client = client;
        this.conversationId = conversationId;
    }

    /**
     * Takes the server's state. Called under IMServer's lock.
     */
    synchronized void update(IMServer.Conv conv) {
        creator = conv.creator;
        name = conv.name;
        members = new ArrayList<>(conv.members);
        attributes = new HashMap<>(conv.attributes);
    }

    public String getConversationId() {
        return conversationId;
    }

    public synchronized List<String> getMembers() {
        return Collections.unmodifiableList(members);
    }

    public synchronized String getName() {
        return name;
    }

    public synchronized void setName(String name) {
        this.name = name;
    }

    public synchronized String getCreator() {
        return creator;
    }

    public synchronized Object getAttribute(String key) {
        return attributes.get(key);
    }

    public synchronized void setAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    /**
     * Saves this object's name and attributes on the server.
     */
    public void updateInfoInBackground(AVIMConversationCallback callback) {
        AVIMException error;
        synchronized (IMServer.class) {
            IMServer.Conv conv = IMServer.find(conversationId);
            error = check(conv, false);
            if (error == null) {
                synchronized (this) {
                    conv.name = name;
                    conv.attributes.clear();
                    conv.attributes.putAll(attributes);
                }
            }
        }
        answer(callback, error);
    }

    public void fetchInfoInBackground(AVIMConversationCallback callback) {
        AVIMException error;
        synchronized (IMServer.class) {
            IMServer.Conv conv = IMServer.find(conversationId);
            error = check(conv, false);
            if (error == null) {
                update(conv);
            }
        }
        answer(callback, error);
    }

    /**
     * The ones not yet in become members; they get onInvited, the members already in onMemberJoined.
     */
    public void addMembers(List<String> memberIds, AVIMConversationCallback callback) {
        AVIMException error;
        List<String> added = new ArrayList<>();
        List<String> others = new ArrayList<>();
        synchronized (IMServer.class) {
            IMServer.Conv conv = IMServer.find(conversationId);
            error = check(conv, false);
            if (error == null) {
                others.addAll(conv.members);
                for (String memberId : memberIds) {
                    if (!conv.members.contains(memberId)) {
                        conv.members.add(memberId);
                        added.add(memberId);
                    }
                }
                update(conv);
            }
        }
        answer(callback, error);
        if (error == null && !added.isEmpty()) {
            String by = client.getClientId();
            for (String memberId : added) {
                if (!memberId.equals(by)) {
                    IMServer.event(memberId, conversationId, IMServer.EVENT_INVITED, null, by);
                }
            }
            for (String memberId : others) {
                if (!memberId.equals(by)) {
                    IMServer.event(memberId, conversationId, IMServer.EVENT_JOINED, added, by);
                }
            }
        }
    }

    /**
     * Removes members; they get onKicked, the members left onMemberLeft.
     */
    public void kickMembers(List<String> memberIds, AVIMConversationCallback callback) {
        AVIMException error;
        List<String> removed = new ArrayList<>();
        List<String> left = new ArrayList<>();
        synchronized (IMServer.class) {
            IMServer.Conv conv = IMServer.find(conversationId);
            error = check(conv, false);
            if (error == null) {
                for (String memberId : memberIds) {
                    if (conv.members.remove(memberId)) {
                        removed.add(memberId);
                    }
                }
                left.addAll(conv.members);
                update(conv);
            }
        }
        answer(callback, error);
        if (error == null && !removed.isEmpty()) {
            String by = client.getClientId();
            for (String memberId : removed) {
                if (!memberId.equals(by)) {
                    IMServer.event(memberId, conversationId, IMServer.EVENT_KICKED, null, by);
                }
            }
            for (String memberId : left) {
                if (!memberId.equals(by)) {
                    IMServer.event(memberId, conversationId, IMServer.EVENT_LEFT, removed, by);
                }
            }
        }
    }

    /**
     * This client leaves the conversation; the members left get onMemberLeft.
     */
    public void quit(AVIMConversationCallback callback) {
        AVIMException error;
        List<String> left = new ArrayList<>();
        String self = client.getClientId();
        synchronized (IMServer.class) {
            IMServer.Conv conv = IMServer.find(conversationId);
            error = check(conv, true);
            if (error == null) {
                conv.members.remove(self);
                left.addAll(conv.members);
                update(conv);
            }
        }
        answer(callback, error);
        if (error == null) {
            for (String memberId : left) {
                IMServer.event(memberId, conversationId, IMServer.EVENT_LEFT, Collections.singletonList(self), self);
            }
        }
    }

    /**
     * Only a member can send. The message gets the server's id and time and this client as
     * sender; its file, if any, is stored; a copy is kept for history and handed to every other
     * member's handler (at once if that member's client is open, else when it opens). The flag is
     * accepted as given; a receipt always goes back to an open sender.
     */
    public void sendMessage(AVIMMessage message, int messageFlag, AVIMConversationCallback callback) {
        AVIMException error;
        AVIMMessage stored = null;
        List<String> receivers = new ArrayList<>();
        synchronized (IMServer.class) {
            IMServer.Conv conv = IMServer.find(conversationId);
            error = check(conv, true);
            if (error == null) {
                try {
                    if (message instanceof AVIMTypedMessage) {
                        IMServer.upload((AVIMTypedMessage) message);
                    }
                    message.setConversationId(conversationId);
                    message.setMessageId(IMServer.newId());
                    message.setTimestamp(System.currentTimeMillis());
                    message.setFrom(client.getClientId());
                    stored = message.copy();
                    conv.messages.add(stored);
                    for (String memberId : conv.members) {
                        if (!memberId.equals(client.getClientId())) {
                            receivers.add(memberId);
                        }
                    }
                } catch (IOException e) {
                    error = new AVIMException("file upload failed: " + e.getMessage());
                }
            }
        }
        answer(callback, error);
        for (String memberId : receivers) {
            IMServer.deliverOrKeep(memberId, stored);
        }
    }

    /**
     * Stored messages older than the one with messageId (or, when that is not given or not found,
     * older than timestamp; 0 means the newest), at most limit of them, oldest first.
     */
    public void queryMessages(String messageId, long timestamp, int limit, final AVIMMessagesQueryCallback callback) {
        AVIMException error;
        final List<AVIMMessage> result = new ArrayList<>();
        synchronized (IMServer.class) {
            IMServer.Conv conv = IMServer.find(conversationId);
            error = check(conv, false);
            if (error == null) {
                int end = -1;
                if (messageId != null) {
                    for (int i = 0; i < conv.messages.size(); i++) {
                        if (messageId.equals(conv.messages.get(i).getMessageId())) {
                            end = i;
                            break;
                        }
                    }
                }
                if (end < 0) {
                    end = 0;
                    while (end < conv.messages.size() && (timestamp <= 0 || conv.messages.get(end).getTimestamp() < timestamp)) {
                        end++;
                    }
                }
                for (int i = Math.max(0, end - limit); i < end; i++) {
                    result.add(conv.messages.get(i).copy());
                }
            }
        }
        final AVIMException queryError = error;
        IMServer.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.done(queryError == null ? result : null, queryError);
                }
            }
        });
    }

    private AVIMException check(IMServer.Conv conv, boolean memberOnly) {
        if (!client.open) {
            return client.notOpen();
        }
        if (conv == null) {
            return new AVIMException("conversation " + conversationId + " not found");
        }
        if (memberOnly && !conv.members.contains(client.getClientId())) {
            return new AVIMException("client " + client.getClientId() + " is not a member of " + conversationId);
        }
        return null;
    }

    private void answer(final AVIMConversationCallback callback, final AVIMException error) {
        IMServer.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.done(error);
                }
            }
        });
    }
}
