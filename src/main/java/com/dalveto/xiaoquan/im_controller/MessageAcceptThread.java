/*
 * Processes incoming messages one at a time on a dedicated looper thread, apart from the main
 * thread. Each MSG_ACCEPT carries a Pair of the typed message and its conversation. acceptMessage
 * converts the message, drops it if the user is logged out or the system message does not concern
 * them, then stores it and updates the conversation's unread count. It then posts the message and
 * the conversation on EventBus and may raise a notification. It finally asks ChatManager to
 * recount unread messages.
 */
package com.dalveto.xiaoquan.im_controller;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.dalveto.xiaoquan.im_activity.ChatActivity;
import com.dalveto.xiaoquan.im_data.IMConv;
import com.dalveto.xiaoquan.im_data.IMMsg;
import com.dalveto.xiaoquan.im_data.IMMsgStatus;
import com.dalveto.xiaoquan.im_dbmanager.DatabaseManager;
import com.dalveto.xiaoquan.im_messagehelp.MessageHelp;
import com.dalveto.xiaoquan.im_model.Constant;
import com.dalveto.xiaoquan.im_service.ConversationManager;

import de.greenrobot.event.EventBus;

/**
 * 收到消息后的处理线程：ChatManager.onMessage 把 (消息, 会话) 以 MSG_ACCEPT 交给 AcceptHandler，
 * 在这里转换、保存到本地数据库、更新会话列表，再通知聊天页、会话列表和通知栏。
 */
public class MessageAcceptThread extends HandlerThread {
    public static final int MSG_ACCEPT = 1;

    /**
     * Created lazily on the first getAcceptHandler call, and bound to this thread's looper.
     */
    private AcceptHandler acceptHandler;

    public MessageAcceptThread() {
        super("MessageAcceptThread");
    }

    /**
     * 线程 start 之后调用；Looper 未就绪时等待。
     */
    public synchronized AcceptHandler getAcceptHandler() {
        if (acceptHandler == null) {
            acceptHandler = new AcceptHandler(getLooper());
        }
        return acceptHandler;
    }

    public static class AcceptHandler extends Handler {

        public AcceptHandler(Looper looper) {
            super(looper);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ACCEPT) {
                // Unchecked cast: the sender must put a Pair of message and conversation in obj,
                // or a ClassCastException is thrown here.
                Pair<AVIMTypedMessage, AVIMConversation> pair = (Pair<AVIMTypedMessage, AVIMConversation>) msg.obj;
                acceptMessage(pair.first, pair.second);
            }
        }

        private void acceptMessage(AVIMTypedMessage message, AVIMConversation conversation) {
            ChatManager chatManager = ChatManager.getInstance();
            AVIMClient client = chatManager.getImClient();
            // 已退出登录
            if (client == null) {
                // The message is dropped without being stored.
                return;
            }
            MessageHelp messageHelp = chatManager.getMessageHelp();
            IMMsg imMsg = messageHelp.convert2IMMsg(client, message);
            // 与自己无关的系统消息不保存
            if (chatManager.systemMsgFiltration(imMsg)) {
                // Filtered messages return before the conversation is registered or anything is
                // written.
                return;
            }
            ConversationManager.getInstance().registerConversation(conversation);
            // The conversation is registered before the message is inserted.
            DatabaseManager.getInstance().insertMsg(imMsg);

            // 自己（在别处）发的或正在看的会话不计未读，也不提醒
            boolean isMine = imMsg.status == IMMsgStatus.SENT;
            boolean isShowing = conversation.getConversationId().equals(ChatActivity.getCurrentChatConvid());
            IMConv conv = messageHelp.createConvData(conversation, imMsg);
            conv.setAddAtAttrFlag(imMsg.isAtMe());
            // A message from someone else in a conversation that is not open adds one unread. A
            // message sent by the user elsewhere, or arriving in the open chat, resets the count
            // instead.
            DatabaseManager.getInstance().insertAndIncrtUnread(conv,
                    (isMine || isShowing) ? Constant.UNREAD_COUNT_RESET : Constant.UNREAD_COUNT_ADD_ONE);

            // 聊天页（当前会话时）显示这条消息，会话列表刷新
            EventBus.getDefault().post(imMsg);
            EventBus.getDefault().post(conv);

            ChatManagerAdapter adapter = chatManager.getChatManagerAdapter();
            // The notification is skipped for the same two cases that reset the unread count.
            if (!isMine && !isShowing && adapter != null) {
                adapter.shouldShowNotification(ChatManager.getContext(), chatManager.getSelfId(), conversation, imMsg);
            }
            // Recounted after the insert so the total includes this message.
            chatManager.checkUnreadMessage();
        }
    }
}
