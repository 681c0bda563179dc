/*
 * Keeps an in-memory cache of chat conversations keyed by conversation id, each stamped with its
 * last refresh time, and keeps the local database rows in step with it. Lookups return the cached
 * object at once. When it is older than three minutes or a refresh is forced, they also fetch
 * fresh data in the background, write member and title data to the database and post
 * UpdataConversation on the EventBus. The static event handler feeds membership changes into the
 * same path, and updateAllCachedConvAttribute re-queries every cached id at most once per five
 * seconds. The cache belongs to the instance, but the first-init flag and throttle time are
 * static, and remote queries all go through ChatManager's query object.
 */
package com.dalveto.xiaoquan.im_service;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationEventHandler;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.dalveto.xiaoquan.im_controller.ChatManager;
import com.dalveto.xiaoquan.im_controller.ConverationAndMebeProThread;
import com.dalveto.xiaoquan.im_data.IMConv;
import com.dalveto.xiaoquan.im_data.IMUserInfo;
import com.dalveto.xiaoquan.im_data.UserInfoCacheManager;
import com.dalveto.xiaoquan.im_dbmanager.DatabaseManager;
import com.dalveto.xiaoquan.im_model.Constant;
import com.dalveto.xiaoquan.im_model.EventBusNotice;
import com.dalveto.xiaoquan.im_model.User;
import com.dalveto.xiaoquan.im_utils.JsonUtils;
import com.dalveto.xiaoquan.im_utils.Logger;
import com.dalveto.xiaoquan.im_utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationManager {
    private static ConversationManager conversationManager;
    private Map<String, ConversationUpdateRecord> mCachedConv;
    /**
     * Static and separate from the cache map. It is set by noticeFirstInitEnd and cleared by
     * clearConversationCached.
     */
    private static boolean mFirstInitEnd = false;
    private static long lastUpdateCachedConvAbeTime = 0;
    private static EventBus eventBus = EventBus.getDefault();

    /**
     * Handles membership events. Join and leave share one update path, while kick and invite only
     * log.
     */
    private static AVIMConversationEventHandler eventHandler = new AVIMConversationEventHandler() {
        // Re-caches the conversation, which resets its timestamp, and writes the current member
        // count and JSON member list to the database without changing the unread count. It then
        // forces a lookup, so the server data is fetched again and the list event is posted once
        // it arrives.
        private void OnUpdateConversationInfo(AVIMConversation avimConversation) {

            ConversationManager.getInstance().registerConversation(avimConversation);

            //数据库要更新的会话信息
            IMConv conv = new IMConv();
            conv.setConvId(avimConversation.getConversationId());
            conv.setMemberNum(avimConversation.getMembers().size());
            conv.setMemberIdList(JsonUtils.toJsonString(avimConversation.getMembers()));
            DatabaseManager.getInstance().insertAndIncrtUnread(conv, Constant.UNREAD_COUNT_UNCHANGED);
            //强制刷新会话信息
            ConversationManager.getInstance().lookUpConversationById(avimConversation.getConversationId(), true);

        }

        public void onMemberLeft(AVIMClient client, AVIMConversation conv, List<String> members, String kickedBy){

            Logger.d("Has user leaves");

            OnUpdateConversationInfo(conv);
        }

        /**
         * 当前用户接收到服务器其他用户加入某一对话的通知事件处理
         * @param client
         * @param conv
         * @param members
         * @param invitedBy
         */
        public void onMemberJoined(AVIMClient client, AVIMConversation conv, List<String> members, String invitedBy){

            Logger.d("Has user joined");

            OnUpdateConversationInfo(conv);
        }

        /**
         * 当前登录用户被踢出某一对话的通知事件处理
         * @param client
         * @param conv
         * @param kickedBy
         */
        public void onKicked(AVIMClient client, AVIMConversation conv, String kickedBy){

            Logger.d("Kicked out the current user");
        }

        /**
         * 邀请当前登录用户加入某一对话的通知事件处理
         * @param client
         * @param conv
         * @param invitedBy
         */
        public void onInvited(AVIMClient client, AVIMConversation conv, String invitedBy){

            Logger.d("Invited the current user");
        }
    };

    /**
     * Lazily creates one shared instance; synchronized so that concurrent first calls create only
     * one.
     */
    public static synchronized ConversationManager getInstance() {

        if (conversationManager == null) {
            conversationManager = new ConversationManager();
        }
        return conversationManager;
    }

    public static AVIMConversationEventHandler getEventHandler() {
        return eventHandler;
    }

    public ConversationManager() {

        mCachedConv = new HashMap<String, ConversationUpdateRecord>();
    }
    /**
     * 通过ID号查会话信息
     * @param ids
     * @param callback
     */
    public void findConversationsByConversationIds(List<String> ids,  AVIMConversationQueryCallback callback){
        // An empty id list answers at once on the calling thread with an empty list and no error.
        // When ChatManager returns no query, the callback is never invoked.
        if (ids.size() > 0){
            AVIMConversationQuery q = ChatManager.getInstance().getQuery();
            if (q != null) {
                q.whereContainsIn(Constant.OBJECT_ID, ids);
                // NETWORK_ELSE_CACHE asks the server first and falls back to the SDK's cached
                // result if the network request fails.
                q.setQueryPolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
                q.findInBackground(callback);
            }
        }else{
            callback.done(new ArrayList<AVIMConversation>(), null);
        }
    }

    /**
     * 通过空间ID号查会话信息
     * @param ids
     * @param callback
     */
    public void findConversationsBySpaceId(String ids, AVIMConversationQueryCallback callback) {
        AVIMConversationQuery q = ChatManager.getInstance().getQuery();
        if (q != null) {
            // Matches conversations whose spaceId attribute equals the given id and whose type is
            // the space code 1.
            q.whereEqualTo("attr.spaceId", ids);
            q.whereEqualTo("attr.type",Constant.CONVERSATION_TYPE_SPACE);
            q.setQueryPolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
            q.findInBackground(callback);
        }
    }

    /**
     *
     * @param spaceId 空间ID号
     * @param idOthers 会话的ccid属性
     * @param chatType 会话类型
     * @param callback
     */
    public void findConversationsBySingle(String spaceId,String idOthers, int chatType,AVIMConversationQueryCallback callback){
        AVIMConversationQuery q = ChatManager.getInstance().getQuery();
        if (q != null) {
            // All three attribute conditions must match. As above, a null query means the callback
            // is never invoked.
            q.whereEqualTo("attr.spaceId", spaceId);
            q.whereEqualTo("attr.ccid",idOthers);
            q.whereEqualTo("attr.type", chatType);

            q.setQueryPolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
            q.findInBackground(callback);
        }
    }

    /**
     * 当第一次异步更新会话本地缓存完成后，调用此函数激活会话列表刷新
     */
    public void noticeFirstInitEnd() {
        mFirstInitEnd = true;
        // Also marks ChatManager as connected.
        ChatManager.getInstance().setConnect(true);
    }

    /**
     * 获取第一次异步更新会话本地缓存完成的状态
     *
     * @return true:本地缓存全部更新完成;false:本地缓存正在更新
     */
    public boolean getFirstInitState() {
        return mFirstInitEnd;
    }

    /**
     * 清除会话缓存
     */
    public void clearConversationCached() {
        // Clears the first-init flag too, so a later lookup miss will again trigger a list
        // refresh.
        mFirstInitEnd = false;

        mCachedConv.clear();
    }

    /**
     * 缓存会话信息，同时设置当前时间
     *
     * @param conversation
     */
    public void registerConversation(AVIMConversation conversation) {
        if (conversation != null) {
            // Replaces any earlier record for the id, so its refresh time restarts now.
            mCachedConv.put(conversation.getConversationId(), new ConversationUpdateRecord(conversation));
        }
    }

    /**
     * 已登录时更新当前用户的会话列表
     */
    public void checkConversationNet() {
        if (User.getLoginState()) {
           ConverationAndMebeProThread.getInstance().UpdataMyConversationList();
        }
    }
    /**
     * 通过会话ID在缓存中查询对应的会话信息。会话信息的更新的策略为，如果当前缓存中会话信息距上次更新的时间超过超时值，
     * 或者强制更新时，异步请求更新数据再返回缓存中的会话信息，否则直接返回缓存中的会话信息
     *
     * @param conversationId
     * @param isForceUpdate
     * @return 缓存中的会话信息
     */
    public AVIMConversation lookUpConversationById(String conversationId, boolean isForceUpdate) {
        AVIMConversation conversation = null;
        // Returns null when the id fails Utils.checkStrinIsNull's test or is not cached. A miss
        // before first init completes starts a list refresh via checkConversationNet; a miss after
        // it does nothing more.
        if (!Utils.checkStrinIsNull(conversationId)) {
            final ConversationUpdateRecord convUpateRecord = mCachedConv.get(conversationId);
            if (convUpateRecord == null) {
                if (!mFirstInitEnd) {
                    checkConversationNet();
                }
            } else {
                // Staleness check. For a record cached at t=0, a lookup at t=200000 exceeds 180000
                // ms and refetches, while one at t=100000 returns the cache without a request
                // unless forced.
                if ((System.currentTimeMillis() - convUpateRecord.getLastUpdateTime() > Constant.UPDATE_CONV_DATA_INTERVAL) || isForceUpdate) {
                    final AVIMConversation tempAvimConv = convUpateRecord.getAvimConversation();
                    tempAvimConv.fetchInfoInBackground(new AVIMConversationCallback() {
                                                           @Override
                                                           public void done(AVIMException e) {
                                                               // On failure the timestamp is not advanced, so the
                                                               // next lookup retries. On success the database row
                                                               // is refreshed and the list is notified.
                                                               if (e == null) {
                                                                   convUpateRecord.UpdateLastTime();
                                                                   updateAVIMConvAbeToDatabase(tempAvimConv);
                                                                   eventBus.post(new EventBusNotice.UpdataConversation());
                                                               }
                                                           }
                                                       }
                    );
                }

                // Returns the cached object immediately without waiting; the background fetch was
                // started on this same object.
                conversation = convUpateRecord.getAvimConversation();
            }
        }

        return conversation;
    }

    public void updateAVIMConvAbeToDatabase(AVIMConversation avimConversation){
        if (avimConversation != null) {
            // Only conversations already stored locally are updated; an id with no row is ignored.
            IMConv imConv = DatabaseManager.getInstance().loadConvById(avimConversation.getConversationId());
            if (imConv != null){
                imConv.setMemberNum(avimConversation.getMembers().size());
                imConv.setMemberIdList(JsonUtils.toJsonString(avimConversation.getMembers()));

                // The stored chat type, not the server attribute, selects what to refresh. A space
                // chat gets its name and spaceAvatar icon, a group chat only its name, and a
                // single chat the other member's nickname and avatar.
                int tempChatType = imConv.getChatType();
                if (tempChatType == Constant.CONVERSATION_TYPE_SPACE){
                    imConv.setConvTitle(avimConversation.getName());
                    imConv.setConvIconURL((String) avimConversation.getAttribute("spaceAvatar"));
                }else if (tempChatType == Constant.CONVERSATION_TYPE_GROUP){
                    imConv.setConvTitle(avimConversation.getName());
                }else if (tempChatType == Constant.CONVERSATION_TYPE_SINGLE){
                    String myUID = User.getCurrentUserId();
                    String otherID = null;
                    List<String> tempMembers = avimConversation.getMembers();
                    // The other party is the first member whose id differs from the saved current
                    // user id. If none differs, otherID stays null when passed to the user-info
                    // cache.
                    for (String tempID:tempMembers){
                        if (!tempID.equals(myUID)){
                            otherID = tempID;
                            break;
                        }
                    }
                    IMUserInfo tempUserInfo = UserInfoCacheManager.getInstance().getImUserInfo(otherID,imConv.getSpaceId());
                    // When no user info is returned, the row keeps its previous title and icon.
                    if (tempUserInfo != null){
                        imConv.setConvIconURL(tempUserInfo.getHeadPortraitUrl());
                        imConv.setConvTitle(tempUserInfo.getNickName());
                    }
                }

                DatabaseManager.getInstance().insertAndIncrtUnread(imConv,Constant.UNREAD_COUNT_UNCHANGED);
            }
        }
    }

    //主动定时刷新会话属性函数，用于刷新会话基本属性
    public void updateAllCachedConvAttribute(){
        if (mCachedConv != null && !mCachedConv.isEmpty()) {
            long currentTime = System.currentTimeMillis();
            // The call proceeds only if at least 5000 ms have passed since the last one. For
            // example, with the last call at 10000, a call at 14000 does nothing and one at 15000
            // queries. The timestamp is set before the query, so a failed query still counts.
            if ((currentTime - lastUpdateCachedConvAbeTime) >= Constant.INITIATIVE_UPDATE_CONVATTRIBUTE_INTERVAL){
                lastUpdateCachedConvAbeTime = currentTime;
                // Snapshot of the cached ids taken now; conversations cached after this point are
                // not part of this query.
                List<String> list = new ArrayList<String>(mCachedConv.keySet());
                findConversationsByConversationIds(list, new AVIMConversationQueryCallback() {
                    @Override
                    public void done(List<AVIMConversation> avimConversations, AVIMException e) {
                        // With a null result list nothing is cached or written, and no event is
                        // posted.
                        if (avimConversations != null){
                            // Each returned conversation is re-cached and then written to its
                            // database row. Re-caching resets its timestamp, so lookups within the
                            // next three minutes skip their own fetch.
                            for (AVIMConversation tempConv : avimConversations){
                                //缓存新Conv属性
                                registerConversation(tempConv);
                                //更新数据库对应Conv属性
                                updateAVIMConvAbeToDatabase(tempConv);
                            }
                            //通知会话列表刷新
                            eventBus.post(new EventBusNotice.UpdataConversation());
                        }
                    }
                });
            }
        }
    }

    /**
     * Pairs a cached conversation with the time it was last cached or successfully fetched.
     */
    public class ConversationUpdateRecord {
        private AVIMConversation avimConversation;
        private long lastUpdateTime;

        ConversationUpdateRecord(AVIMConversation avimConversation) {
            this.avimConversation = avimConversation;
            lastUpdateTime = System.currentTimeMillis();
        }

        public AVIMConversation getAvimConversation() {
            return avimConversation;
        }

        public long getLastUpdateTime() {
            return lastUpdateTime;
        }

        public void UpdateLastTime() {
            lastUpdateTime = System.currentTimeMillis();
        }
    }
}
