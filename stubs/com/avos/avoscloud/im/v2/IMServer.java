/*
 * Stands in for the LeanCloud IM SDK (not the vendor's code): the "server" of the in-process IM
 * stand-in. It keeps the clients by id, the conversations (members, name, attributes, creator)
 * with their stored messages, the messages still to be handed to members whose client was not
 * open when they were sent (handed over when that client opens, as an IM service delivers
 * offline messages), and the files of sent file messages. Everything here runs under the lock of
 * this class; what the app sees (callbacks, handlers, events) is posted to the main thread.
 */
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class IMServer {
    static final int EVENT_INVITED = 1;
    static final int EVENT_JOINED = 2;
    static final int EVENT_KICKED = 3;
    static final int EVENT_LEFT = 4;

    static final class Conv {
        final String id;
        final String creator;
        String name;
        final List<String> members = new ArrayList<>();
        final Map<String, Object> attributes = new HashMap<>();
        /** Stored messages in the order they were sent. */
        final List<AVIMMessage> messages = new ArrayList<>();

        Conv(String id, String creator) {
            this.id = id;
            this.creator = creator;
        }
    }

    private static final Map<String, AVIMClient> clients = new HashMap<>();
    private static final Map<String, Conv> conversations = new LinkedHashMap<>();
    private static final Map<String, List<AVIMMessage>> undelivered = new HashMap<>();

    private IMServer() {
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    static synchronized AVIMClient client(String clientId) {
        AVIMClient client = clients.get(clientId);
        if (client == null) {
            client = new AVIMClient(clientId);
            clients.put(clientId, client);
        }
        return client;
    }

    static synchronized Conv find(String conversationId) {
        return conversationId == null ? null : conversations.get(conversationId);
    }

    static synchronized List<Conv> all() {
        return new ArrayList<>(conversations.values());
    }

    static synchronized Conv create(String creator, String name, List<String> members, Map<String, Object> attributes) {
        Conv conv = new Conv(newId(), creator);
        conv.name = name;
        if (members != null) {
            for (String member : members) {
                if (!conv.members.contains(member)) {
                    conv.members.add(member);
                }
            }
        }
        if (!conv.members.contains(creator)) {
            conv.members.add(creator);
        }
        if (attributes != null) {
            conv.attributes.putAll(attributes);
        }
        conversations.put(conv.id, conv);
        return conv;
    }

    /**
     * Hands a stored message to the member's client if it is open now, else keeps it until that
     * client opens.
     */
    static synchronized void deliverOrKeep(String memberId, AVIMMessage stored) {
        AVIMClient client = clients.get(memberId);
        if (client != null && client.open) {
            deliver(client, stored);
        } else {
            keep(memberId, stored);
        }
    }

    private static void keep(String memberId, AVIMMessage stored) {
        List<AVIMMessage> list = undelivered.get(memberId);
        if (list == null) {
            list = new ArrayList<>();
            undelivered.put(memberId, list);
        }
        list.add(stored);
    }

    /**
     * Called when a client opens: what was sent to it meanwhile is handed over, in order.
     */
    static synchronized void deliverKept(AVIMClient client) {
        List<AVIMMessage> list = undelivered.remove(client.getClientId());
        if (list != null) {
            for (AVIMMessage stored : list) {
                deliver(client, stored);
            }
        }
    }

    private static void deliver(final AVIMClient receiver, final AVIMMessage stored) {
        post(new Runnable() {
            @Override
            public void run() {
                AVIMConversation conversation;
                AVIMClient sender;
                AVIMConversation senderConversation = null;
                synchronized (IMServer.class) {
                    // Closed again before the hand-over ran: keep it for the next open.
                    if (!receiver.open) {
                        keep(receiver.getClientId(), stored);
                        return;
                    }
                    conversation = receiver.conversationFor(stored.getConversationId(), true);
                    sender = clients.get(stored.getFrom());
                    if (sender != null && sender.open) {
                        senderConversation = sender.conversationFor(stored.getConversationId(), false);
                    }
                }
                AVIMMessage message = stored.copy();
                for (AVIMMessageHandler handler : AVIMMessageManager.handlersFor(message)) {
                    handler.onMessage(message, conversation, receiver);
                }
                if (senderConversation != null) {
                    AVIMMessage receipt = stored.copy();
                    for (AVIMMessageHandler handler : AVIMMessageManager.handlersFor(receipt)) {
                        handler.onMessageReceipt(receipt, senderConversation, sender);
                    }
                }
            }
        });
    }

    /**
     * Gives a membership event to the member's client when it is open.
     */
    static synchronized void event(String memberId, final String conversationId, final int kind, final List<String> members, final String by) {
        final AVIMClient target = clients.get(memberId);
        if (target == null || !target.open) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                AVIMConversationEventHandler handler = AVIMMessageManager.getConversationEventHandler();
                if (handler == null) {
                    return;
                }
                AVIMConversation conversation;
                synchronized (IMServer.class) {
                    conversation = target.conversationFor(conversationId, true);
                }
                if (kind == EVENT_INVITED) {
                    handler.onInvited(target, conversation, by);
                } else if (kind == EVENT_JOINED) {
                    handler.onMemberJoined(target, conversation, members, by);
                } else if (kind == EVENT_KICKED) {
                    handler.onKicked(target, conversation, by);
                } else {
                    handler.onMemberLeft(target, conversation, members, by);
                }
            }
        });
    }

    /**
     * Copies the local file of a file message into the stand-in's file store; the stored copy's
     * path becomes the message's file url.
     */
    static void upload(AVIMTypedMessage message) throws IOException {
        if (message.localFilePath == null || message.fileUrl != null) {
            return;
        }
        File source = new File(message.localFilePath);
        File store = new File(System.getProperty("java.io.tmpdir"), "avim-files");
        if (!store.isDirectory() && !store.mkdirs()) {
            throw new IOException("cannot create " + store);
        }
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        File target = new File(store, newId() + (dot >= 0 ? name.substring(dot) : ""));
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        message.fileUrl = target.getAbsolutePath();
    }
}
