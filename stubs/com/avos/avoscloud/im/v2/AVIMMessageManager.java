/*
 * Stands in for the LeanCloud IM SDK (not the vendor's code): where the app registers what
 * receives messages and membership events. One handler per message class: registering again for
 * the same class replaces it, so a repeated init does not hand each message over twice. A message
 * goes to every handler whose class it is an instance of.
 */
package com.avos.avoscloud.im.v2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AVIMMessageManager {
    private static final Map<Class<? extends AVIMMessage>, AVIMMessageHandler> handlers = new LinkedHashMap<>();
    private static AVIMConversationEventHandler conversationEventHandler;

    public static synchronized void registerMessageHandler(Class<? extends AVIMMessage> clazz, AVIMMessageHandler handler) {
        handlers.put(clazz, handler);
    }

    public static synchronized void setConversationEventHandler(AVIMConversationEventHandler handler) {
        conversationEventHandler = handler;
    }

    static synchronized AVIMConversationEventHandler getConversationEventHandler() {
        return conversationEventHandler;
    }

    static synchronized List<AVIMMessageHandler> handlersFor(AVIMMessage message) {
        List<AVIMMessageHandler> result = new ArrayList<>();
        for (Map.Entry<Class<? extends AVIMMessage>, AVIMMessageHandler> entry : handlers.entrySet()) {
            if (entry.getKey().isInstance(message)) {
                result.add(entry.getValue());
            }
        }
        return result;
    }
}
