/*
 * Stands in for the LeanCloud IM SDK (not the vendor's code): a query over the conversations of
 * the in-process stand-in, made by a client. Keys: "objectId" (the conversation id), "m" (the
 * members) and "attr.<name>" (an attribute). whereEqualTo on the members matches when the id is
 * one of them; whereContainsIn matches when the value (or one of the members) is in the given
 * list. Results come in creation order as that client's conversation objects; when nothing
 * matches the callback gets null, as the callers expect.
 */
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AVIMConversationQuery {
    private final AVIMClient client;
    private final List<Object[]> equalTo = new ArrayList<>();
    private final List<Object[]> containedIn = new ArrayList<>();
    private AVQuery.CachePolicy policy = AVQuery.CachePolicy.NETWORK_ELSE_CACHE;

    AVIMConversationQuery(AVIMClient client) {
        this.client = client;
    }

    public AVIMConversationQuery whereEqualTo(String key, Object value) {
        equalTo.add(new Object[]{key, value});
        return this;
    }

    public AVIMConversationQuery whereContainsIn(String key, Collection<?> values) {
        containedIn.add(new Object[]{key, values});
        return this;
    }

    /**
     * Kept only: the stand-in's store is always reachable, so every policy reads it.
     */
    public void setQueryPolicy(AVQuery.CachePolicy policy) {
        this.policy = policy;
    }

    public void findInBackground(final AVIMConversationQueryCallback callback) {
        final List<AVIMConversation> result = new ArrayList<>();
        AVIMException error = null;
        synchronized (IMServer.class) {
            if (!client.open) {
                error = client.notOpen();
            } else {
                for (IMServer.Conv conv : IMServer.all()) {
                    if (matches(conv)) {
                        result.add(client.conversationFor(conv.id, true));
                    }
                }
            }
        }
        final AVIMException queryError = error;
        IMServer.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.done(result.isEmpty() ? null : result, queryError);
                }
            }
        });
    }

    private boolean matches(IMServer.Conv conv) {
        for (Object[] condition : equalTo) {
            Object value = valueOf(conv, (String) condition[0]);
            boolean ok = value instanceof List ? ((List<?>) value).contains(condition[1]) : equal(value, condition[1]);
            if (!ok) {
                return false;
            }
        }
        for (Object[] condition : containedIn) {
            Object value = valueOf(conv, (String) condition[0]);
            Collection<?> values = (Collection<?>) condition[1];
            boolean ok = false;
            if (value instanceof List) {
                for (Object item : (List<?>) value) {
                    ok = ok || values.contains(item);
                }
            } else {
                ok = values.contains(value);
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    private static Object valueOf(IMServer.Conv conv, String key) {
        if ("objectId".equals(key)) {
            return conv.id;
        }
        if ("m".equals(key)) {
            return conv.members;
        }
        if (key.startsWith("attr.")) {
            return conv.attributes.get(key.substring("attr.".length()));
        }
        return null;
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
