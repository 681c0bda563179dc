/*
 * Static entry points that bring the IM layer up and down around the app's login state. init
 * stores the context, wires ChatManager to the conversation event handler and a notification
 * adapter, and immediately calls loginEnd if a token is already saved. loginEnd resets per-user
 * caches and opens the client for a user id. logoutEnd closes the client and clears the same
 * caches. loginEnd and logoutEnd use the static context and adapter that init sets.
 */
package com.dalveto.xiaoquan.im_controller;

import android.content.Context;

import com.dalveto.xiaoquan.im_data.SmileyManager;
import com.dalveto.xiaoquan.im_dbmanager.DatabaseManager;
import com.dalveto.xiaoquan.im_model.User;
import com.dalveto.xiaoquan.im_service.ChatManagerAdapterImpl;
import com.dalveto.xiaoquan.im_service.ConversationManager;
import com.dalveto.xiaoquan.im_utils.Utils;
import com.dalveto.xiaoquan.model.QXUser;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.IMDataHelper;

import java.util.ArrayList;

/**
 * IM 的入口：HubApp 启动时 init，用户登录（注册）成功后 loginEnd，退出登录时 logoutEnd。
 */
public class HubIM {
    /**
     * Set only by init; loginEnd passes it to the database and needs init to have run first.
     */
    private static Context context;
    private static ChatManagerAdapterImpl chatManagerAdapter;

    public static Context getContext() {
        return context;
    }

    /**
     * 注册消息、会话事件的处理和通知；上次登录未退出时直接登录 IM。
     * CurrentUser 须已 loadFromLocal。
     */
    public static void init(Context ctx) {
        context = ctx;
        User.setSharedPrefereces(context);
        ChatManager chatManager = ChatManager.getInstance();
        chatManager.init(context);
        chatManager.setConversationEventHandler(ConversationManager.getEventHandler());
        chatManagerAdapter = new ChatManagerAdapterImpl(context);
        chatManager.setChatManagerAdapter(chatManagerAdapter);

        QXUser user = CurrentUser.getUser();
        // A saved non-empty token counts as still logged in, so the IM login starts without
        // waiting for the server.
        if (user != null && !Utils.checkStrinIsNull(user.getToken())) {
            loginEnd(String.valueOf(user.getId()));
        }
    }

    /**
     * 打开该用户的数据库、收藏的表情和 IM 客户端。连接成功后 ChatManager 会在后台取空间和会话信息。
     */
    public static void loginEnd(String uid) {
        User.setLastLoginUid(uid);
        User.setLoginState(true);
        // The user's database and smiley data are set up before openClientWithSelfId, which is
        // called last.
        DatabaseManager.initDatabase(context, uid);
        SmileyManager.getInstance().initData(uid);
        // 上一个用户的会话缓存与空间不再适用
        ConversationManager.getInstance().clearConversationCached();
        // An empty list drops the previous user's spaces until ChatManager loads them again after
        // connecting.
        ChatManager.registerForMeConversationInfo(new ArrayList<IMDataHelper.IMSpaceInfo>());
        ChatManager.getInstance().openClientWithSelfId(uid, null);
    }

    /**
     * 关闭 IM 客户端，清除会话缓存和消息通知。
     */
    public static void logoutEnd() {
        User.setLoginState(false);
        // The adapter is null until init has run.
        if (chatManagerAdapter != null) {
            chatManagerAdapter.cancelAllNotification();
        }
        // Closed with no callback, and the connection flag is cleared at once instead of waiting
        // for the close to finish.
        ChatManager.getInstance().closeWithCallback(null);
        ChatManager.getInstance().setConnect(false);
        ConversationManager.getInstance().clearConversationCached();
        ChatManager.registerForMeConversationInfo(new ArrayList<IMDataHelper.IMSpaceInfo>());
    }
}
