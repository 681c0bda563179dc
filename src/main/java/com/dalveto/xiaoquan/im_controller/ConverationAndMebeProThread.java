/*
 * Runs conversation and member work on a single background daemon thread, one task at a time in
 * the order it was queued. Tasks come in through addRunable, or through UpdataMyConversationList
 * and the two Runnable classes, and each returns its result on its own through EventBus or a
 * main-thread Handler. ForMeConvInfoRunable saves the user's spaces and then queues the
 * conversation query. ChatFragmentRunable loads messages off the main thread and then signals the
 * fragment's handler. A failing task is logged and the loop moves on to the next one.
 */
package com.dalveto.xiaoquan.im_controller;

import android.content.Context;
import android.os.Handler;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.dalveto.xiaoquan.im_dbmanager.DatabaseManager;
import com.dalveto.xiaoquan.im_fragment.ChatFragment;
import com.dalveto.xiaoquan.im_model.EventBusNotice;
import com.dalveto.xiaoquan.im_model.User;
import com.dalveto.xiaoquan.im_service.ConversationManager;
import com.dalveto.xiaoquan.im_utils.Logger;
import com.dalveto.xiaoquan.utils.IMDataHelper;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 会话与成员数据的后台处理线程：addRunable 加入的任务按顺序在这里执行（读写数据库、同步请求服务器），
 * 结果由任务自己通过主线程的 Handler 或 EventBus 交回界面。
 */
public class ConverationAndMebeProThread extends Thread {
    /**
     * ChatFragmentRunable 载入完成后发给 ChatFragment 的 what。
     */
    public static final int CHAT_FRAGMENT_LOADED = 18;

    /**
     * Created and started on first use by getInstance.
     */
    private static ConverationAndMebeProThread instance;

    /**
     * Unbounded FIFO queue: add never blocks, and tasks run in the order they were added.
     */
    private final LinkedBlockingQueue<Runnable> runables = new LinkedBlockingQueue<Runnable>();

    /**
     * synchronized so that two concurrent first calls cannot create and start two threads.
     */
    public static synchronized ConverationAndMebeProThread getInstance() {
        if (instance == null) {
            instance = new ConverationAndMebeProThread();
            instance.start();
        }
        return instance;
    }

    private ConverationAndMebeProThread() {
        super("ConverationAndMebeProThread");
        // As a daemon, this thread does not keep the process alive once only daemon threads
        // remain.
        setDaemon(true);
    }

    public void addRunable(Runnable runable) {
        runables.add(runable);
    }

    @Override
    public void run() {
        while (true) {
            try {
                // take blocks until a task arrives. An interrupt ends the thread, and any other
                // exception from a task is logged while the loop goes on to the next task.
                runables.take().run();
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                Logger.e("ConverationAndMebeProThread", e);
            }
        }
    }

    /**
     * 查询当前用户所在的全部会话，缓存到 ConversationManager 并更新数据库中已有的会话，
     * 完成后标记第一次初始化结束并通知会话列表刷新。
     */
    public void UpdataMyConversationList() {
        // Only the query setup runs on this thread. findInBackground returns at once, so done runs
        // later, possibly after following tasks have started.
        addRunable(new Runnable() {
            @Override
            public void run() {
                AVIMConversationQuery q = ChatManager.getInstance().getQuery();
                // With no query available the task ends here, and noticeFirstInitEnd and the
                // refresh event are not posted.
                if (q == null) {
                    return;
                }
                // Keeps only conversations whose "m" members field contains the current user's id.
                q.whereContainsIn("m", Collections.singletonList(User.getCurrentUserId()));
                // Tries the network first and falls back to the cached result if that fails.
                q.setQueryPolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
                q.findInBackground(new AVIMConversationQueryCallback() {
                    @Override
                    public void done(List<AVIMConversation> conversations, AVIMException e) {
                        if (e != null) {
                            Logger.e("UpdataMyConversationList", e);
                            return;
                        }
                        // null：当前用户不在任何会话中
                        if (conversations != null) {
                            for (AVIMConversation conversation : conversations) {
                                ConversationManager.getInstance().registerConversation(conversation);
                                ConversationManager.getInstance().updateAVIMConvAbeToDatabase(conversation);
                            }
                        }
                        // Reached for an empty or null result as well, so the first-init flag is
                        // set even when the user has no conversations.
                        ConversationManager.getInstance().noticeFirstInitEnd();
                        EventBus.getDefault().post(new EventBusNotice.UpdataConversation());
                    }
                });
            }
        });
    }

    /**
     * 连接上服务器后取当前用户所在的空间（会话的归属），存入 ChatManager 与数据库，再更新会话列表。
     */
    public class ForMeConvInfoRunable implements Runnable {
        private String uid;
        private Context context;

        public ForMeConvInfoRunable(String uid, Context context) {
            this.uid = uid;
            this.context = context;
        }

        @Override
        public void run() {
            try {
                // Synchronous request, so this thread, and every queued task behind it, waits for
                // the reply.
                List<IMDataHelper.IMSpaceInfo> spaceInfos = IMDataHelper.syncGetSpaceInfo(context);
                // 期间已换了用户时不保存
                if (spaceInfos != null && uid.equals(User.getCurrentUserId())) {
                    ChatManager.registerForMeConversationInfo(spaceInfos);
                    DatabaseManager.getInstance().updateAndClear(spaceInfos);
                }
            } catch (Exception e) {
                Logger.e("ForMeConvInfoRunable", e);
            }
            // Queued after the save attempt whatever happened, including a failure or a change of
            // user, so the conversation list is still refreshed.
            UpdataMyConversationList();
        }
    }

    /**
     * ChatFragment 从数据库载入下一批消息，完成后以 CHAT_FRAGMENT_LOADED 通知 handler（主线程）。
     */
    public class ChatFragmentRunable implements Runnable {
        private ChatFragment chatFragment;
        private Handler handler;

        public ChatFragmentRunable(ChatFragment chatFragment, Handler handler) {
            this.chatFragment = chatFragment;
            this.handler = handler;
        }

        @Override
        public void run() {
            // onRefresh runs on this background thread, and the handler then delivers
            // CHAT_FRAGMENT_LOADED to its own looper.
            chatFragment.onRefresh();
            handler.sendEmptyMessage(CHAT_FRAGMENT_LOADED);
        }
    }
}
