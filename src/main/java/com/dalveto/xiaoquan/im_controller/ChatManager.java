/*
 * Manages the single IM client connection and routes its events. init must run first: it starts
 * the message accept thread, registers the typed-message handler and installs this object as the
 * client event handler. openClientWithSelfId opens the client, and the open callback, pause and
 * resume each set connect and report it to connectionListener. Incoming messages reach onMessage
 * and are posted as a (message, conversation) pair to the accept thread's handler. Helpers filter
 * and rewrite system messages, sum unread counts from the local database and page through
 * conversation history.
 */
package com.dalveto.xiaoquan.im_controller;

import android.content.Context;
import android.os.Message;
import android.util.Pair;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMClientEventHandler;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationEventHandler;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.dalveto.xiaoquan.im_data.GiftAnimationMsgManager;
import com.dalveto.xiaoquan.im_data.IMConv;
import com.dalveto.xiaoquan.im_data.IMMsg;
import com.dalveto.xiaoquan.im_dbmanager.DatabaseManager;
import com.dalveto.xiaoquan.im_messagehelp.MessageHandler;
import com.dalveto.xiaoquan.im_messagehelp.MessageHelp;
import com.dalveto.xiaoquan.im_messagelist.MessageListFragment;
import com.dalveto.xiaoquan.im_model.User;
import com.dalveto.xiaoquan.im_service.ConversationManager;
import com.dalveto.xiaoquan.im_utils.JsonUtils;
import com.dalveto.xiaoquan.im_utils.Logger;
import com.dalveto.xiaoquan.im_utils.Utils;
import com.dalveto.xiaoquan.utils.IMDataHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ChatManager
 * ChatManager是一个单例类,负责整个IM服务的管理
 *
 */

public class ChatManager extends AVIMClientEventHandler {


    private ChatManagerAdapter chatManagerAdapter;
    private static ChatManager chatManager;
    private AVIMClient imClient;
    private String selfId;
    private static Context context;
    private MessageAcceptThread messageAcceptThread;
    private MessageHandler messageHandler;
    private MessageHelp messageHelp;
    private EventBus eventBus;
    /**
     * Starts as the static default listener. Static fields are initialized before getInstance can
     * build an instance, so it is never null at construction.
     */
    private ConnectionListener connectionListener = defaultConnectListener;
    private boolean connect = false;

    public interface ConnectionListener {
        void onConnectionChanged(boolean connect);
    }

    /**
     * On each connection change it asks for conversation info to be refreshed, then refreshes the
     * message list screen if one exists.
     */
    public static ConnectionListener defaultConnectListener = new ConnectionListener() {
        @Override
        public void onConnectionChanged(boolean connect) {

            ChatManager.getInstance().updataConnectionData(connect);
            MessageListFragment fragment = MessageListFragment.getInstance();
            if (fragment != null) {
                fragment.refreshIMStatus();
            }

        }
    };

    /**
     * Keyed by the space id as a string, for example spaceId 42 is stored under "42", matching the
     * String argument of isMySpace.
     */
    private static Map<String, IMDataHelper.IMSpaceInfo> meRealSpaceInfoCached = new HashMap<>();

    public static synchronized ChatManager getInstance() {
        if (chatManager == null) {
            chatManager = new ChatManager();
        }
        return chatManager;
    }

    private ChatManager() {
        eventBus = EventBus.getDefault();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * A null list leaves the cache as it is, while an empty list clears it.
     */
    public static void registerForMeConversationInfo(List<IMDataHelper.IMSpaceInfo> meRealSpaceInfo) {
        if (null != meRealSpaceInfo) {
            meRealSpaceInfoCached.clear();
            for (IMDataHelper.IMSpaceInfo space : meRealSpaceInfo) {
                meRealSpaceInfoCached.put("" + space.spaceId, space);
            }
        }
    }

    public boolean isMySpace(String spaceId) {
        if (Utils.checkStrinIsNull(spaceId)) {
            return false;
        } else {
            // While the cache is empty, every non-empty id counts as the user's own space;
            // otherwise the id must be a cached key.
            return meRealSpaceInfoCached.isEmpty() || meRealSpaceInfoCached.containsKey(spaceId);
        }
    }

    public void init(Context context) {
        ChatManager.context = context;
        messageHandler = new MessageHandler();
        messageHelp = new MessageHelp();
        messageAcceptThread = new MessageAcceptThread();
        messageAcceptThread.start();
        // Registers the handler for all typed messages; the accept thread must already be running,
        // because onMessage posts to it.
        AVIMMessageManager.registerMessageHandler(AVIMTypedMessage.class, messageHandler);
        AVIMClient.setClientEventHandler(this);
    }

    //更新当前连接的状态下载收到信息
    public void updataConnectionData(boolean connect) {
        // Queues the conversation info task only on a successful connection and only while the
        // first-init state is false.
        if (connect && !ConversationManager.getInstance().getFirstInitState()) {
            ConverationAndMebeProThread.getInstance().addRunable(
                    ConverationAndMebeProThread.getInstance().new ForMeConvInfoRunable(User.getCurrentUserId(), context));
        }
    }

    public void setConversationEventHandler(AVIMConversationEventHandler eventHandler) {
        AVIMMessageManager.setConversationEventHandler(eventHandler);
    }

    public void setConnectionListener(ConnectionListener listener) {
        connectionListener = listener;
    }

    /**
     * When no client exists, this reopens one with the stored selfId. The open is asynchronous, so
     * the returned client may not be connected yet, and it is null if selfId is null or empty.
     */
    public AVIMClient getImClient() {
        if (imClient == null) {
            openClientWithSelfId(selfId, null);
        }
        return imClient;
    }

    public String getSelfId() {
        return this.selfId;
    }

    public MessageHelp getMessageHelp() {
        return this.messageHelp;
    }

    /**
     * An empty or null selfId is ignored completely: no client is created and the callback is
     * never called.
     */
    public void openClientWithSelfId(final String selfId, final AVIMClientCallback callback) {
        if (!Utils.checkStrinIsNull(selfId)) {
            this.selfId = selfId;
            imClient = AVIMClient.getInstance(selfId, "Mobile");
            if (imClient != null) {
                imClient.open(new AVIMClientCallback() {
                    @Override
                    public void done(AVIMClient client, AVIMException e) {
                        if (e != null) {
                            connect = false;
                            if (connectionListener != null) {
                                connectionListener.onConnectionChanged(connect);
                            }
                        } else {
                            //到这里就是已经链接上服务器
                            connect = true;
                            if (connectionListener != null) {
                                connectionListener.onConnectionChanged(connect);
                            }
                        }

                        // The connection listener has already been told the outcome by the time
                        // the caller's callback runs.
                        if (callback != null) {
                            callback.done(client, e);
                        }
                    }
                });
            }
        }
    }

    /**
     * Only checks that the receipt carries an id; a null id throws NullPointerException.
     */
    public void onMessageReceipt(AVIMTypedMessage message, AVIMConversation conversation) {
        if (message.getMessageId() == null)
            throw new NullPointerException("message id is null");
    }

    public void onMessage(AVIMTypedMessage avimTypedMessage, AVIMConversation conversation) {
        // Requires init to have run, because messageAcceptThread is created there.
        MessageAcceptThread.AcceptHandler acceptHandler = messageAcceptThread.getAcceptHandler();
        Message msg = Message.obtain();
        // MSG_ACCEPT and a (message, conversation) pair are what the accept thread receives.
        msg.what = MessageAcceptThread.MSG_ACCEPT;
        msg.obj = new Pair<>(avimTypedMessage, conversation);
        acceptHandler.sendMessage(msg);
    }

    /**
     * Returns true only for system messages that do not concern the current user; filtered never
     * changes, so everything else returns false.
     */
    public boolean systemMsgFiltration(IMMsg imMsg) {
        boolean filtered = false;
        Object detailObj = imMsg.getAttr("detail");
        Object obj;
        if (detailObj != null) {
            String detail = (String) detailObj;
            HashMap<String, Object> systemMsgMap = JsonUtils.fromJsonString(detail, HashMap.class);
            if (systemMsgMap != null) {
                try {
                    String type = (String) systemMsgMap.get("type");
                    // Type "3" is handed to the gift animation manager and is never filtered. Any
                    // other type is checked against the current user.
                    if (type.equals("3")) {
                        GiftAnimationMsgManager.getInstance().addGiftSystemMsg((String) imMsg.getAttr("spaceId"), detail, imMsg.sendTime);
                    } else {
                        String senderId = (String) systemMsgMap.get("senderId");
                        String senderName = (String) systemMsgMap.get("senderName");
                        String receiverId = (String) systemMsgMap.get("receiverId");
                        String receiverName = (String) systemMsgMap.get("receiverName");
                        obj = systemMsgMap.get("uids");
                        ArrayList<String> uids = null;
                        if (obj != null) {
                            uids = JsonUtils.fromJsonString(obj.toString(), ArrayList.class);
                        }
                        // Filtering applies in two cases. The first is when sender and receiver
                        // are both present and the user is neither of them. The second is when a
                        // uids list is present and does not contain the user. Otherwise the text
                        // may be rewritten.
                        String myUid = User.getCurrentUserId();
                        // 与自己无关的系统消息需要过滤掉
                        if ((senderId != null && receiverId != null && (!myUid.equals(senderId) && !myUid.equals(receiverId))) ||
                                (uids != null && !uids.contains(myUid))) {
                            return true;
                        } else {
                            if (receiverId != null && receiverName != null) {
                                // Worked example: type "1", receiverId is the user, senderName "B"
                                // and another sender gives the text "我打开了B的宝箱". If the user opened
                                // their own chest, the text becomes "我打开了自己的宝箱".
                                if (type.equals("1")) {
                                    String receiverStr = receiverName;
                                    if (myUid.equals(receiverId)) {
                                        receiverStr = "我";
                                    }
                                    receiverStr += "打开了";

                                    if (myUid.equals(senderId)) {
                                        if (receiverId.equals(senderId)) {
                                            receiverStr += "自己";
                                        } else {
                                            receiverStr += "你";
                                        }
                                    } else {
                                        receiverStr += senderName;
                                    }
                                    receiverStr += "的宝箱";
                                    imMsg.text = receiverStr;
                                } else if (type.equals("2")) {
                                    // The text is rewritten only when the user is the receiver or
                                    // the sender; otherwise the message keeps its text.
                                    String robContent = (String) systemMsgMap.get("robContent");
                                    if (myUid.equals(receiverId)) {
                                        imMsg.text = "我抽到了" + robContent;
                                    } else if (myUid.equals(senderId)) {
                                        imMsg.text = receiverName + "抽到了" + robContent;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A missing "type" or a wrong value type ends here, and the message is not
                    // filtered.
                    e.printStackTrace();
                }
            }
        }
        return filtered;
    }

    // 检查是否有未显示数据
    public void checkUnreadMessage() {
        int noReadCnt = getUnreadMessageCount();
        IMDataHelper.refreshNoRead(HubIM.getContext(), noReadCnt);
    }

    // 获得未显示数据
    private int getUnreadMessageCount() {
        int numCount = 0;
        List<IMConv> convs = DatabaseManager.getInstance().loadConvs();
        if (convs == null) {
            return numCount;
        }

        // Only conversations for which getConvMsgNotify is false are counted. For example, unread
        // counts of 3 and 5, where the second conversation has it true, give 3.
        for (IMConv conv : convs) {
            if (!DatabaseManager.getInstance().getConvMsgNotify(conv.getConvId())) {
                numCount += conv.unreadCount;
            }
        }
        return numCount;
    }

    /**
     * If no client exists, getImClient first reopens one with the stored selfId, then closes it.
     */
    public void closeWithCallback(final AVIMClientCallback callback) {
        if (getImClient() != null) {
            getImClient().close(new AVIMClientCallback() {
                @Override
                public void done(AVIMClient avimClient, AVIMException e) {
                    if (e != null) {
                        Logger.e("closeWithCallback", e);
                    }
                    if (callback != null) {
                        callback.done(avimClient, e);
                    }
                }
            });
        }
        // The client and selfId are cleared at once, before the asynchronous close completes, so
        // later getImClient calls return null until a new open.
        this.imClient = null;
        selfId = null;
    }

    public AVIMConversationQuery getQuery() {
        // Returns null when no client can be obtained, for example after closeWithCallback.
        return getImClient() != null ? getImClient().getQuery() : null;
    }

    /**
     * A pause and a resume each report the new state through the same listener as the open result.
     */
    @Override
    public void onConnectionPaused(AVIMClient client) {
        connect = false;
        if (connectionListener != null) {
            connectionListener.onConnectionChanged(connect);
        }
    }

    @Override
    public void onConnectionResume(AVIMClient client) {
        connect = true;
        if (connectionListener != null) {
            connectionListener.onConnectionChanged(connect);
        }
    }

    @Override
    public void onClientOffline(AVIMClient client, int code) {
    }

    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }

    public ChatManagerAdapter getChatManagerAdapter() {
        return chatManagerAdapter;
    }

    public void setChatManagerAdapter(ChatManagerAdapter chatManagerAdapter) {
        this.chatManagerAdapter = chatManagerAdapter;
    }

    //查询会话的历史消息
    public void queryMessages(AVIMConversation imConversation, String messageId, long timestamp, int limit, final AVIMTypedMessagesArrayCallback callback) {
        // The conversation must not be null; messageId, timestamp and limit are passed through
        // unchanged to the SDK query.
        imConversation.queryMessages(messageId, timestamp, limit, new AVIMMessagesQueryCallback() {
            @Override
            public void done(List<AVIMMessage> avimMessages, AVIMException e) {
                if (e != null) {
                    // On error the callback still receives a non-null empty list together with the
                    // exception.
                    callback.done(new ArrayList<AVIMTypedMessage>(), e);
                } else {
                    List<AVIMTypedMessage> typedMessages = new ArrayList<>();
                    for (AVIMMessage message : avimMessages) {
                        // Messages that are not typed messages are dropped, so the list may hold
                        // fewer than limit items.
                        if (message instanceof AVIMTypedMessage) {
                            typedMessages.add((AVIMTypedMessage) message);
                        }
                    }
                    callback.done(typedMessages, null);
                }
            }
        });
    }

}
