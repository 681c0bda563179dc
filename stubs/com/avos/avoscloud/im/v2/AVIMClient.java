/*
 * Stands in for the LeanCloud IM SDK (not the vendor's code): one user's IM client, kept by
 * client id in the in-process stand-in (so two users can be signed in within one process). It
 * opens and closes, creates and queries conversations and keeps one conversation object per
 * conversation id. Callbacks run on the main thread.
 */
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVIMClient {
    private static AVIMClientEventHandler clientEventHandler;

    private final String clientId;
    /** Guarded by IMServer's lock. */
    boolean open;
    private final Map<String, AVIMConversation> conversations = new HashMap<>();

    AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    /**
     * The same object for the same id, whatever the tag (one device per user here).
     */
    public static AVIMClient getInstance(String clientId, String tag) {
        return IMServer.client(clientId);
    }

    /**
     * Kept for the connection events; the in-process stand-in's connections never change, so it
     * is not called.
     */
    public static void setClientEventHandler(AVIMClientEventHandler handler) {
        clientEventHandler = handler;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * After the callback, the messages sent to this client while it was closed are handed over.
     */
    public void open(final AVIMClientCallback callback) {
        synchronized (IMServer.class) {
            open = true;
        }
        IMServer.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.done(AVIMClient.this, null);
                }
            }
        });
        IMServer.deliverKept(this);
    }

    public void close(final AVIMClientCallback callback) {
        synchronized (IMServer.class) {
            open = false;
        }
        IMServer.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.done(AVIMClient.this, null);
                }
            }
        });
    }

    public AVIMConversationQuery getQuery() {
        return new AVIMConversationQuery(this);
    }

    /**
     * This client's object for the conversation, created on first use from what the server
     * holds. It is brought up to date by fetchInfoInBackground, queries, messages and events.
     */
    public AVIMConversation getConversation(String conversationId) {
        synchronized (IMServer.class) {
            return conversationFor(conversationId, false);
        }
    }

    public void createConversation(List<String> members, Map<String, Object> attributes, AVIMConversationCreatedCallback callback) {
        createConversation(members, null, attributes, callback);
    }

    /**
     * The creator becomes a member too; the other members' open clients get onInvited.
     */
    public void createConversation(List<String> members, String name, Map<String, Object> attributes, final AVIMConversationCreatedCallback callback) {
        final AVIMConversation conversation;
        final AVIMException error;
        IMServer.Conv conv = null;
        synchronized (IMServer.class) {
            if (!open) {
                conversation = null;
                error = notOpen();
            } else {
                conv = IMServer.create(clientId, name, members, attributes);
                conversation = conversationFor(conv.id, true);
                error = null;
            }
        }
        IMServer.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.done(conversation, error);
                }
            }
        });
        if (conv != null) {
            for (String member : conversation.getMembers()) {
                if (!member.equals(clientId)) {
                    IMServer.event(member, conv.id, IMServer.EVENT_INVITED, null, clientId);
                }
            }
        }
    }

    /**
     * Must be called under IMServer's lock.
     */
    AVIMConversation conversationFor(String conversationId, boolean refresh) {
        AVIMConversation conversation = conversations.get(conversationId);
        boolean created = conversation == null;
        if (created) {
            conversation = new AVIMConversation(this, conversationId);
            conversations.put(conversationId, conversation);
        }
        if (created || refresh) {
            IMServer.Conv conv = IMServer.find(conversationId);
            if (conv != null) {
                conversation.update(conv);
            }
        }
        return conversation;
    }

    AVIMException notOpen() {
        return new AVIMException("client " + clientId + " is not open");
    }
}
