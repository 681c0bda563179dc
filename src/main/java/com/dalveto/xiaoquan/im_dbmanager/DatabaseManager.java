/*
 * Stores the chat client's local data in one SQLite database per tag, through ORMLite DAOs for
 * conversations, per-space profile rows, messages and cached users, and turns those rows into and
 * out of the IM-layer types (IMConv, IMMsg, IMSpaceInfo, IMUserInfo). Callers must run
 * initDatabase first: it builds the single shared instance, opens the helper and DAOs, loads the
 * per-user notify map from shared preferences, and marks leftover SENDING messages as FAILED.
 * Several conversation display fields are kept in the JSON attrs column; writes update that JSON,
 * and convCompatible copies it back onto the entity's fields on every read. Multi-row changes run
 * inside ORMLite transactions, and SQL errors are logged rather than rethrown.
 */
package com.dalveto.xiaoquan.im_dbmanager;

import android.content.Context;
import android.text.TextUtils;

import com.dalveto.xiaoquan.im_bean.Conversation;
import com.dalveto.xiaoquan.im_bean.MeConversationInfo;
import com.dalveto.xiaoquan.im_bean.Msg;
import com.dalveto.xiaoquan.im_bean.UserCache;
import com.dalveto.xiaoquan.im_data.IMConv;
import com.dalveto.xiaoquan.im_data.IMConvType;
import com.dalveto.xiaoquan.im_data.IMMsg;
import com.dalveto.xiaoquan.im_data.IMMsgStatus;
import com.dalveto.xiaoquan.im_data.IMMsgType;
import com.dalveto.xiaoquan.im_data.IMUserInfo;
import com.dalveto.xiaoquan.im_data.UserInfoCacheManager;
import com.dalveto.xiaoquan.im_model.Constant;
import com.dalveto.xiaoquan.im_model.User;
import com.dalveto.xiaoquan.im_utils.JsonUtils;
import com.dalveto.xiaoquan.im_utils.Logger;
import com.dalveto.xiaoquan.im_utils.MD5;
import com.dalveto.xiaoquan.im_utils.Utils;
import com.dalveto.xiaoquan.utils.IMDataHelper.IMSpaceInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Database manager
 */

public class DatabaseManager {

    /**
     * Log tag for the few calls that pass one; most error logs here use a plain message instead.
     */
    private final static String TAG = DatabaseManager.class.getCanonicalName();
    /**
     * Static database name, rebuilt in each constructor as "hub_android_" plus the tag, so each
     * tag gets its own database.
     */
    private static String DB_NAME = "";
    /**
     * Single shared instance; stays null until initDatabase runs, and is replaced by each later
     * initDatabase call.
     */
    private static DatabaseManager sInstance;

    private Context context;
    private String tag;
    private DatabaseHelper databaseHelper;
    /**
     * DAOs come from databaseHelper in the constructor, and every method checks them for null
     * before use.
     */
    private Dao<Conversation, Integer> conversationsDao;
    private Dao<MeConversationInfo, Integer> meConversationInfoDao;
    private Dao<Msg, Integer> msgsDao;
    private Dao<UserCache, Integer> userCacheDao;

    /**
     * The order matters: the helper must exist before the DAOs are read from it, and
     * mMsgNotifyList must be set before setConvMsgNotify, which returns at once while the map is
     * null.
     */
    protected DatabaseManager(Context context, String tag) {
        this.context = context;
        this.tag = tag;
        DB_NAME = "hub_android_" + tag;
        databaseHelper = new DatabaseHelper(context, DB_NAME);
        conversationsDao = databaseHelper.getConversationsDao();
        meConversationInfoDao = databaseHelper.getMeConversationInfoDao();
        msgsDao = databaseHelper.getMsgsDao();
        userCacheDao = databaseHelper.getUserCacheDao();

        // The notify map is stored per logged-in user, under that user's id followed by
        // "_notifylist", as a JSON object.
        String notifyListHashMapStr = User.getSharedPreferences().getString(User.getCurrentUserId() + "_notifylist", null);
        if (notifyListHashMapStr != null && !TextUtils.isEmpty(notifyListHashMapStr)) {
            mMsgNotifyList = JsonUtils.fromJsonString(notifyListHashMapStr, HashMap.class);
        } else {
            mMsgNotifyList = new HashMap<>();
        }
        // Forces the notice conversation's notify flag to true on every start and saves the map
        // back, whatever was stored before.
        setConvMsgNotify(MD5.md5("com.dalveto.xiaoquan.notice"), true);//notice conversation
    }

    /**
     * Builds the instance, then turns any message still marked SENDING from an earlier run into
     * FAILED, since no send can still be in progress. It then asks the user-info cache to load its
     * database data for the same tag.
     */
    public static void initDatabase(Context context, String tag) {
        sInstance = new DatabaseManager(context, tag);
        sInstance.fixMsgsStatus();
        UserInfoCacheManager.getInstance().initDbData(tag);
    }

    /**
     * Returns whatever initDatabase stored; callers must have run initDatabase first.
     */
    public static DatabaseManager getInstance() {
        if (sInstance == null) {
            new RuntimeException("DatabaseManager instance is null, please call HubIM.init(Context)");
        }
        return sInstance;
    }

    public static DatabaseHelper getDatabaseHelper() {
        return getInstance().databaseHelper;
    }


    /**
     * Deletes every row of a table with a raw statement. Single quotes in the name are doubled so
     * the name stays inside the quoted identifier. Null or empty input is ignored, and SQL errors
     * are only logged.
     */
    public <T, D> void clearTable(Dao<T, D> dao, String tableName) {
        if (dao == null || tableName == null || TextUtils.isEmpty(tableName))
            return;
        try {
            dao.executeRaw("delete from '" + tableName.replace("'", "''") + "'");
        } catch (SQLException e) {
            Logger.e(TAG, "clearTable " + tableName, e);
        }
    }

    /**
     * Maps a conversation id to a Boolean notify flag; filled from shared preferences in the
     * constructor and written back in full on every setConvMsgNotify.
     */
    private HashMap<String, Object> mMsgNotifyList;

    /**
     * 查询会话基础信息
     *
     * @param spaceId
     * @return
     */
    public MeConversationInfo queryMeConversationInfo(String spaceId) {
        // Returns the first ME_CONVERATION_INFO row for the space, or null for a null or empty id,
        // a missing row or a SQL error.
        if (spaceId != null && !TextUtils.isEmpty(spaceId)) {
            if (meConversationInfoDao != null) {
                try {
                    QueryBuilder<MeConversationInfo, Integer> builder = meConversationInfoDao.queryBuilder();
                    builder.where().eq("SPACE_ID", spaceId);
                    return builder.queryForFirst();
                } catch (SQLException e) {
                    Logger.e("failed", e);
                }
            }
        }
        return null;
    }

    /**
     * 查询会话
     *
     * @param conversationId
     * @return
     */
    public Conversation queryConversation(String conversationId) {
        // Looks up by CONV_ID and returns the first match, with its attrs copied onto its fields;
        // returns null when nothing matches or the query fails.
        if (TextUtils.isEmpty(conversationId))
            return null;
        if (conversationsDao != null) {
            QueryBuilder<Conversation, Integer> builder = conversationsDao.queryBuilder();
            try {
                Where<Conversation, Integer> where = builder.where();
                where.eq("CONV_ID", conversationId);
                Conversation conversation = builder.queryForFirst();
                convCompatible(conversation);
                return conversation;
            } catch (SQLException e) {
                Logger.e("failed", e);
            }
        }
        return null;
    }

    /**
     * Only a conversation whose attrs JSON holds space_type equal to CONVERSATION_TYPE_SPACE
     * counts. Other conversations with the same SPACE_ID, such as chats, are skipped, and null
     * comes back if none qualifies.
     */
    public Conversation queryConvBySpaceId(String spaceId) {
        if (TextUtils.isEmpty(spaceId))
            return null;
        if (conversationsDao != null) {
            QueryBuilder<Conversation, Integer> builder = conversationsDao.queryBuilder();
            try {
                builder.where().eq("SPACE_ID", spaceId);
                List<Conversation> mConvertion = builder.query();
                // Walks every row with this SPACE_ID and returns the first qualifying one; rows
                // with missing or unparsable attrs are passed over.
                for (Conversation conv : mConvertion) {
                    HashMap<String, Object> attrs = JsonUtils.fromJsonString(conv.getAttrs(), HashMap.class);
                    if (attrs != null && attrs.get("space_type") != null) {
                        int type = (int) attrs.get("space_type");
                        if (type == Constant.CONVERSATION_TYPE_SPACE) {
                            convCompatible(conv);
                            return conv;
                        }
                    }
                }
            } catch (SQLException e) {
                Logger.e("failed", e);
            }
        }
        return null;
    }

    /**
     * Clears both the unread column and the at_on_unread mark in attrs, so no unread or @ badge is
     * left behind. A missing conversation is a no-op.
     */
    public void resetConvUnreadCount(String convId) {
        if (convId != null && !TextUtils.isEmpty(convId)) {
            Conversation conversation = queryConversation(convId);
            if (conversation != null) {
                conversation.setUnreadCount(0);

                HashMap<String, Object> oldAttrsMap = JsonUtils.fromJsonString(conversation.getAttrs(), HashMap.class);
                if (oldAttrsMap != null) {
                    // at_on_unread is only reset when the stored attrs parse as JSON.
                    oldAttrsMap.put("at_on_unread", 0);
                }
                conversation.setAttrs(JsonUtils.toJsonString(oldAttrsMap));
                try {
                    conversationsDao.update(conversation);
                } catch (SQLException e) {
                    Logger.e("failed", e);
                }
            }
        }
    }

    /**
     * 获取会话未读数量，会话不存在返回0
     *
     * @param spaceId 会话的ID
     */
    public int getUnreadCount(String spaceId) {
        // Goes through queryConvBySpaceId, so only the space-type conversation of that space is
        // counted; a space with no such conversation gives 0.
        Conversation conversation = queryConvBySpaceId(spaceId);
        if (conversation != null) {
            return conversation.getUnreadCount();
        }
        return 0;
    }

    /**
     * 删除会话
     *
     * @param convId 会话ID
     */
    public void deleteConversation(String convId) {
        // Removes only the conversation row; its messages in the msgs table stay until clearMsgs
        // runs.
        if (convId != null && !TextUtils.isEmpty(convId)) {
            Conversation conversation = queryConversation(convId);
            if (conversation != null) {
                try {
                    conversationsDao.delete(conversation);
                } catch (SQLException e) {
                    Logger.e(TAG, "deleteConversation", e);
                }
            }
        }
    }

    /**
     * Returns false for a null or empty id and for an unknown conversation.
     */
    public boolean isConversationTop(String convId) {
        boolean isTop = false;

        if (convId != null && !TextUtils.isEmpty(convId)) {
            Conversation conversation = queryConversation(convId);
            if (conversation != null) {
                isTop = conversation.getTopConversation();
            }
        }

        return isTop;
    }

    /**
     * @param convId
     * @param isTop  false 取消置顶
     */
    public void setConversationTop(String convId, boolean isTop) {
        // TOP_TIME is stamped only when pinning, so pinned chats sort newest-pinned first.
        // Unpinning keeps the old time, which does not matter because unpinned chats sort by
        // LATEST_MSG_TIME.
        if (convId != null && !TextUtils.isEmpty(convId)) {
            Conversation conversation = queryConversation(convId);
            if (conversation != null) {
                if (isTop) {
                    conversation.setTopTime(System.currentTimeMillis());
                }
                conversation.setTopConversation(isTop);
                try {
                    conversationsDao.update(conversation);
                } catch (SQLException e) {
                    Logger.e("failed", e);
                }
            }
        }
    }

    /**
     * Returns only CHAT-type conversations: pinned ones first, newest pin first, then unpinned
     * ones, newest message first. Each has its attrs copied onto its fields. If the second query
     * fails, the pinned ones already collected are still returned.
     */
    public List<Conversation> queryConvs() {
        ArrayList<Conversation> convs = new ArrayList<>();
        if (conversationsDao != null) {
            try {
                QueryBuilder<Conversation, Integer> builder = conversationsDao.queryBuilder();
                builder.orderBy("TOP_TIME", false).where()
                        .eq("TOP_CONVERSATION", true)
                        .and()
                        .eq("TYPE", IMConvType.CHAT.ordinal());

                List<Conversation> singleList = builder.query();
                if (singleList != null && singleList.size() > 0) {
                    convs.addAll(singleList);
                }

                // reset() drops the first query's ORDER BY and WHERE; without it the second query
                // would add to them rather than replace them.
                builder.reset();
                builder.orderBy("LATEST_MSG_TIME", false).where()
                        .eq("TOP_CONVERSATION", false)
                        .and()
                        .eq("TYPE", IMConvType.CHAT.ordinal());
                singleList = builder.query();

                if (singleList != null && singleList.size() > 0) {
                    convs.addAll(singleList);
                }
            } catch (SQLException e) {
                Logger.e("failed", e);
            }
        }

        for (Conversation c : convs) {
            convCompatible(c);
        }

        return convs;
    }

    /**
     * Collects the ids of every conversation of any type, unlike queryConvs, which keeps CHAT
     * only; duplicates collapse in the set.
     */
    public HashSet<String> getConversationIds() {
        HashSet<String> cids = new HashSet<>();
        if (conversationsDao != null) {
            try {
                List<Conversation> allconv = conversationsDao.queryForAll();
                for (Conversation conv : allconv) {
                    cids.add(conv.getConvId());
                }
            } catch (SQLException e) {
                Logger.e("failed", e);
            }
        }
        return cids;
    }


    /**
     * Copies display values kept in attrs JSON (space id, title, icon, member count and ids, last
     * sender, text, message type) onto the entity's fields. Attrs wins over the stored columns,
     * and keys missing from attrs leave the fields as they are. insertAndIncrtUnread updates attrs
     * rather than these columns, so this step brings those changes to readers.
     */
    private void convCompatible(Conversation c) {
        if (c == null)
            return;
        String attrs = c.getAttrs();
        if (attrs == null || TextUtils.isEmpty(attrs)) {
            return;
        }

        HashMap<String, Object> oldAttrsMap = JsonUtils.fromJsonString(attrs, HashMap.class);
        if (oldAttrsMap != null) {

            Object val = oldAttrsMap.get("spaceId");
            if (val != null) {
                c.setSpaceId((String) val);
            }

            val = oldAttrsMap.get("title");
            if (val != null) {
                c.setConvTitle((String) val);
            }

            val = oldAttrsMap.get("conv_icon");
            if (val != null) {
                c.setConvIconUrl((String) val);
            }

            val = oldAttrsMap.get("conv_member");
            if (val != null) {
                c.setMemberCount((int) val);
            }

            val = oldAttrsMap.get("member_id");
            if (val != null) {
                c.setMemberIds((String) val);
            }

            val = oldAttrsMap.get("sender_id");
            if (val != null) {
                c.setLastSenderId((String) val);
            }

            val = oldAttrsMap.get("text");
            if (val != null) {
                c.setTextMsg((String) val);
            }

            val = oldAttrsMap.get("immsg_type");
            if (val != null) {
                c.setLastMsgType((int) val);
            }
        }
    }


    /**
     * Returns up to limits messages of one conversation, newest SEND_TIME first. A fromRecordId
     * above 0 keeps only rows whose _id is lower, so passing the smallest record id of the last
     * page gives the next older page. For example, fromRecordId 120 with limits 20 gives the 20
     * latest messages among ids below 120. Returns null on error.
     */
    public List<Msg> queryMsgs(String conversationId, long fromRecordId, long limits) {
        if (msgsDao != null) {
            QueryBuilder<Msg, Integer> builder = msgsDao.queryBuilder();
            try {
                builder.orderBy("SEND_TIME", false);
                builder.limit(limits);
                if (fromRecordId > 0) {
                    builder.where()
                            .lt("_id", fromRecordId)
                            .and()
                            .eq("CONVERATION_ID", conversationId);
                } else {
                    builder.where().eq("CONVERATION_ID", conversationId);
                }
                return builder.query();
            } catch (SQLException e) {
                Logger.e("failed", e);
            }
        }
        return null;
    }

    /**
     * 更新并清理
     */
    public void updateAndClear(final List<IMSpaceInfo> list) {
        // Replaces the whole ME_CONVERATION_INFO table with the given list in one transaction; an
        // empty list simply empties it. If any insert throws, the transaction is rolled back and
        // the old rows stay.
        if (list == null || databaseHelper == null) {
            return;
        }
        ConnectionSource connectionSource = databaseHelper.getConnectionSource();
        if (connectionSource != null) {
            try {
                TransactionManager.callInTransaction(connectionSource, new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        if (meConversationInfoDao != null) {
                            // Table name passed as text, since clearTable runs a raw delete rather
                            // than using the DAO's own table.
                            clearTable(meConversationInfoDao, "ME_CONVERATION_INFO");
                            for (IMSpaceInfo meInfo : list) {
                                meConversationInfoDao.create(imSpaceInfoToMeInfo(meInfo));
                            }
                        }
                        return null;
                    }
                });
            } catch (SQLException e) {
                Logger.e("failed", e);
            }
        }
    }

    /**
     * Stores the numeric space id as its decimal string, so queries by SPACE_ID must use that
     * string form.
     */
    private MeConversationInfo imSpaceInfoToMeInfo(IMSpaceInfo meInfo) {
        MeConversationInfo meConverationInfo = new MeConversationInfo();
        meConverationInfo.setSpaceId(meInfo.spaceId + "");
        meConverationInfo.setSpaceName(meInfo.spaceName);
        meConverationInfo.setSpaceImage(meInfo.spaceImage);
        meConverationInfo.setMemberName(meInfo.memberName);
        meConverationInfo.setMemberImage(meInfo.memberImage);

        return meConverationInfo;
    }

    /**
     * Returns null when no profile row exists for the space.
     */
    public IMSpaceInfo getImSpaceInfo(String spaceId) {
        MeConversationInfo meInfo = queryMeConversationInfo(spaceId);
        return meInfo == null ? null : meInfoToIMSpaceInfo(meInfo);
    }

    private IMSpaceInfo meInfoToIMSpaceInfo(MeConversationInfo meConverationInfo) {
        IMSpaceInfo meInfo = new IMSpaceInfo();
        // Parses the stored string back to a long; a stored id that is not a decimal number makes
        // Long.valueOf throw NumberFormatException.
        meInfo.spaceId = Long.valueOf(meConverationInfo.getSpaceId() + "");
        meInfo.spaceName = meConverationInfo.getSpaceName();
        meInfo.spaceImage = meConverationInfo.getSpaceImage();
        meInfo.memberName = meConverationInfo.getMemberName();
        meInfo.memberImage = meConverationInfo.getMemberImage();
        return meInfo;
    }

    /**
     * Returns every stored space profile in IMSpaceInfo form; empty on error or when the DAO is
     * missing.
     */
    public List<IMSpaceInfo> getForMeConversationInfos() {
        List<IMSpaceInfo> meInfos = new ArrayList<>();
        if (meConversationInfoDao != null) {
            try {
                List<MeConversationInfo> forMeConversationInfos = meConversationInfoDao.queryForAll();
                for (MeConversationInfo meConverationInfo : forMeConversationInfos) {
                    meInfos.add(meInfoToIMSpaceInfo(meConverationInfo));
                }
            } catch (SQLException e) {
                Logger.e("failed", e);
            }
        }
        return meInfos;
    }

    /**
     * Inserts the conversation if it is new, otherwise merges its changes into the stored row.
     * unreadCountState decides the unread counter: RESET sets 0, ADD_ONE adds one, any other value
     * keeps it. A new conversation starts at 0 for RESET or UNCHANGED and at 1 otherwise.
     */
    public void insertAndIncrtUnread(IMConv conv, int unreadCountState) {
        if (conv == null) {
            return;
        }

        if (conversationsDao != null) {
            Conversation c = queryConversation(conv.convId);
            if (c == null) {//if the conversation is not exist on table ,then insert the conversation to database

                // A new row is only created when the incoming conversation has a title and a type;
                // otherwise the call is dropped.
                if (conv.getConvTitle() == null || conv.getIMConvType() == null) {
                    return;
                }

                c = iMConvToconv(conv);
                if (unreadCountState == Constant.UNREAD_COUNT_RESET || unreadCountState == Constant.UNREAD_COUNT_UNCHANGED) {
                    c.setUnreadCount(0);
                } else {
                    c.setUnreadCount(1);
                }

                try {
                    conversationsDao.create(c);
                } catch (SQLException e) {
                    Logger.e(TAG, "insertAndIncrtUnread", e);
                }
            } else {//if the conversation is already exist ,then update the unread count
                int unRead = c.getUnreadCount();
                if (unreadCountState == Constant.UNREAD_COUNT_RESET) {
                    c.setUnreadCount(0);
                } else if (unreadCountState == Constant.UNREAD_COUNT_ADD_ONE) {
                    c.setUnreadCount(unRead + 1);
                } else {
                    c.setUnreadCount(unRead);
                }

                boolean isNewMsg = false;
                // The latest time only moves forward, and a zero time is ignored. For example, a
                // stored 1000 with an incoming 900 keeps 1000 and leaves isNewMsg false, so a late
                // or older event cannot overwrite the last-message preview below.
                if (conv.getLatestMsgTime() != 0 && conv.getLatestMsgTime() >= c.getLatestMsgTime()) {
                    c.setLatestMsgTime(conv.getLatestMsgTime());
                    isNewMsg = true;
                }

                // Changes go into the stored attrs JSON, not into the entity's columns;
                // convCompatible copies them onto the fields on later reads. Empty strings and a
                // member count of 0 leave old values in place.
                HashMap<String, Object> oldAttrsMap = JsonUtils.fromJsonString(c.getAttrs(), HashMap.class);
                if (oldAttrsMap != null) {
                    if (!Utils.checkStrinIsNull(conv.getConvIconUrl())) {
                        oldAttrsMap.put("conv_icon", conv.getConvIconUrl());
                    }

                    if (!Utils.checkStrinIsNull(conv.getConvTitle())) {
                        oldAttrsMap.put("title", conv.getConvTitle());
                    }

                    if (conv.getMemberNum() != 0) {
                        oldAttrsMap.put("conv_member", conv.getMemberNum());
                    }

                    if (!Utils.checkStrinIsNull(conv.getMemberIdList())) {
                        oldAttrsMap.put("member_id", conv.getMemberIdList());
                    }

                    // at_on_unread records the unread count at which the conversation was
                    // @-mentioned. For example, unread 3 plus ADD_ONE with the @ flag set stores
                    // 4.
                    if (conv.getAddAtAttrFlag() && unreadCountState == Constant.UNREAD_COUNT_ADD_ONE) {
                        oldAttrsMap.put("at_on_unread", c.getUnreadCount());
                    }

                    if (unreadCountState == Constant.UNREAD_COUNT_RESET) {
                        oldAttrsMap.put("at_on_unread", 0);
                    }

                    if (isNewMsg) {
                        if (!Utils.checkStrinIsNull(conv.getLastSendText())) {
                            oldAttrsMap.put("text", conv.getLastSendText());
                        }

                        if (!Utils.checkStrinIsNull(conv.getLastSendID())) {
                            oldAttrsMap.put("sender_id", conv.getLastSendID());
                        }

                        if (!Utils.checkStrinIsNull(conv.getLasthSendNickname())) {
                            oldAttrsMap.put("nickname", conv.getLasthSendNickname());
                        }

                        // Compares the message type code with IMConvType.UNKNOWN's ordinal; a
                        // matching code leaves the stored immsg_type as it was.
                        if (conv.getIMMsgType() != IMConvType.UNKNOWN.ordinal()) {
                            oldAttrsMap.put("immsg_type", conv.getIMMsgType());
                        }

                    }
                } else {
                    // When the stored attrs cannot be parsed, the incoming conversation's attrs
                    // replace them entirely.
                    oldAttrsMap = conv.getAttrs();
                }
                c.setAttrs(JsonUtils.toJsonString(oldAttrsMap));

                try {
                    conversationsDao.update(c);
                } catch (SQLException e) {
                    Logger.e("failed", e);
                }
            }
        }
    }

    /**
     * New conversations start unpinned, with TOP_TIME set to now. The unread count copied here is
     * overwritten by insertAndIncrtUnread straight after.
     */
    private Conversation iMConvToconv(IMConv conv) {
        Conversation c = new Conversation();
        c.setConvId(conv.convId);
        c.setConvTitle(conv.getConvTitle());
        c.setConvIconUrl(conv.getConvIconUrl());
        c.setType(conv.type.ordinal());
        c.setSpaceId(conv.getSpaceId());
        c.setMemberCount(conv.getMemberNum());
        c.setMemberIds(conv.getMemberIdList());
        c.setUnreadCount(conv.unreadCount);
        c.setLatestMsgTime(conv.latestMsgTime);
        c.setLastSenderId(conv.getLastSendID());
        c.setTextMsg(conv.getLastSendText());
        c.setLastMsgType(conv.getIMMsgType());
        c.setTopConversation(false);
        c.setTopTime(System.currentTimeMillis());
        c.setAttrs(JsonUtils.toJsonString(conv.attrs));
        return c;
    }

    /**
     * Updates the in-memory map and writes the whole map to shared preferences with commit, which
     * finishes the write before returning. Null or empty ids are ignored.
     */
    public void setConvMsgNotify(String convId, boolean value) {
        if (Utils.checkStrinIsNull(convId) || mMsgNotifyList == null) {
            return;
        } else {
            mMsgNotifyList.put(convId, value);
            User.getSharedPreferences().edit().putString(User.getCurrentUserId() + "_notifylist", JsonUtils.toJsonString(mMsgNotifyList)).commit();
        }
    }

    /**
     * Conversations missing from the map count as not notifying (false).
     */
    public boolean getConvMsgNotify(String convId) {
        boolean isNotify = false;
        if (Utils.checkStrinIsNull(convId) || mMsgNotifyList == null) {
            return isNotify;
        }

        Object tempValue = mMsgNotifyList.get(convId);
        if (tempValue != null)
            isNotify = (boolean) tempValue;
        return isNotify;
    }

    /**
     * load a conversation by id
     *
     * @param convId
     * @return the conversation
     */
    public IMConv loadConvById(String convId) {
        // Goes through queryConversation, so the attrs-to-field copy has run before conversion;
        // unknown ids give null.
        Conversation conversation = queryConversation(convId);
        return conversation == null ? null : convToIMConv(conversation);
    }

    /**
     * load all conversations
     *
     * @return
     */
    public List<IMConv> loadConvs() {
        // Wraps queryConvs, so only CHAT conversations are returned, in pinned-then-recent order.
        List<Conversation> conversations = queryConvs();
        ArrayList<IMConv> ret = new ArrayList<>();
        if (conversations == null || conversations.isEmpty()) {
            return ret;
        }
        for (Conversation conv : conversations) {
            ret.add(convToIMConv(conv));
        }
        return ret;
    }

    /**
     * Carries over id, type, unread count, latest time, pin flag and the attrs map parsed from
     * JSON; the title, icon and other fields are reached only through attrs.
     */
    private IMConv convToIMConv(Conversation conv) {
        if (conv == null)
            return null;
        IMConv imConv = new IMConv();
        imConv.convId = conv.getConvId();
        imConv.type = IMConvType.valueOf(conv.getType());
        imConv.unreadCount = conv.getUnreadCount();
        imConv.latestMsgTime = conv.getLatestMsgTime();
        imConv.isTop = conv.getTopConversation();
        String json = conv.getAttrs();
        imConv.attrs = JsonUtils.fromJsonString(json, HashMap.class);
        return imConv;
    }

    /**
     * Stores enum values by ordinal, so reordering IMMsgType or IMMsgStatus constants would change
     * the meaning of rows already saved.
     */
    private Msg toMsgBean(IMMsg msg) {
        Msg m = new Msg();
        m.setConversationId(msg.convId);
        m.setMsgId(msg.msgId);
        m.setSenderId(msg.senderId);
        m.setType(msg.type.ordinal());
        m.setStatus(msg.status.ordinal());
        m.setSendTime(msg.sendTime);
        m.setMsgContent(msg.text);
        m.setReadCount(msg.readCount);
        String json = JsonUtils.toJsonString(msg.attrs);
        m.setAttrs(json);
        return m;
    }

    /**
     * insert a im msg to database
     *
     * @param msg
     */
    public void insertMsg(IMMsg msg) {
        // A message without a type or status makes toMsgBean fail on ordinal() before the DAO is
        // touched.
        Msg m = toMsgBean(msg);
        if (msgsDao != null) {
            try {
                msgsDao.create(m);
            } catch (SQLException e) {
                Logger.e("failed", e);
            }
        }
    }

    /**
     * update a im msg
     *
     * @param msgId the id of the msg to be updated
     * @param msg   the im msg with the new value;
     */
    public void updateMsg(String msgId, IMMsg msg) {
        // Finds the row by MSG_ID, then replaces every column with the new message's values while
        // keeping the row id and the original send time. The message therefore keeps its place in
        // the SEND_TIME ordering. An unknown msgId is a no-op.
        if (msgsDao != null) {
            QueryBuilder<Msg, Integer> query = msgsDao.queryBuilder();
            try {
                query.where().eq("MSG_ID", msgId);
                Msg _msg = query.queryForFirst();
                if (_msg != null) {
                    Msg m = toMsgBean(msg);
                    m.setId(_msg.getId());
                    m.setSendTime(_msg.getSendTime());
                    msgsDao.update(m);
                }
            } catch (Exception e) {
                Logger.e("failed", e);
            }
        }
    }

    /**
     * fix all msgs status from sending to failed
     */
    public void fixMsgsStatus() {
        // One UPDATE turns every SENDING row into FAILED; run from initDatabase at startup.
        if (msgsDao != null) {
            try {
                UpdateBuilder<Msg, Integer> updateBuilder = msgsDao.updateBuilder();
                updateBuilder.where().eq("STATUS", IMMsgStatus.SENDING.ordinal());
                updateBuilder.updateColumnValue("STATUS", IMMsgStatus.FAILED.ordinal());
                updateBuilder.update();
            } catch (SQLException e) {
                Logger.e("failed", e);
            }
        }
    }

    /**
     * set the message as read
     *
     * @param msgId
     */
    public void setMsgAsRead(String msgId) {
        // Sets readCount to exactly 1 rather than adding to it, so repeated calls leave it at 1.
        // An unknown msgId is a no-op.
        if (msgsDao != null) {
            QueryBuilder<Msg, Integer> query = msgsDao.queryBuilder();
            try {
                query.where().eq("MSG_ID", msgId);
                Msg _msg = query.queryForFirst();
                if (_msg != null) {
                    _msg.setReadCount(1);
                    msgsDao.update(_msg);
                }
            } catch (Exception e) {
                Logger.e("failed", e);
            }
        }
    }

    /**
     * Deletes every row with this MSG_ID, not only the first.
     */
    public void delIMMsg(String msgId) {
        if (msgsDao != null) {
            try {
                DeleteBuilder<Msg, Integer> delete = msgsDao.deleteBuilder();
                delete.where().eq("MSG_ID", msgId);
                delete.delete();
            } catch (SQLException e) {
                Logger.e("failed", e);
            }
        }
    }

    /**
     * load im msgs in the conversation and return them, sort by IMMsg.sendTime desc
     * when fromRecordId <= 0, load messages as you can;
     * when fromRecordId > 0, then you can only load older messages;
     *
     * @param convId       the id of the conversation;
     * @param fromRecordId max record id
     * @param limits       max number of msgs to load
     * @return if there are no more messages older than fromRecordId, return empty list
     */
    public List<IMMsg> loadMsgs(String convId, long fromRecordId, int limits) {
        // Each row is tagged with the passed convId rather than the value read from the row. The
        // result is never null: a failed query gives an empty list.
        List<Msg> msgs = queryMsgs(convId, fromRecordId, limits);
        ArrayList<IMMsg> ret = new ArrayList<>();
        if (msgs != null) {
            for (Msg m : msgs) {
                ret.add(msgToIMMsg(m, convId));
            }
        }
        return ret;
    }

    /**
     * Keeps the database _id as recordId, which callers pass back as fromRecordId to page older
     * messages.
     */
    private IMMsg msgToIMMsg(Msg msg, String cid) {
        IMMsg m = new IMMsg(cid);
        m.recordId = msg.getId();
        m.msgId = msg.getMsgId();
        m.senderId = msg.getSenderId();
        m.type = IMMsgType.valueOf(msg.getType());
        m.status = IMMsgStatus.valueOf(msg.getStatus());
        m.sendTime = msg.getSendTime();
        m.text = msg.getMsgContent();
        m.readCount = msg.getReadCount();
        String json = msg.getAttrs();
        m.attrs = JsonUtils.fromJsonString(json, HashMap.class);
        return m;
    }

    /**
     * Blanks the last-message preview in both the columns and attrs. Both must be cleared, because
     * convCompatible copies attrs over the columns on every read and would otherwise bring the old
     * preview back.
     */
    private void cleanLastMsgInfo(String conversationId) {
        if (conversationsDao != null) {
            try {
                List<Conversation> cacheConversations = conversationsDao.queryForEq("CONV_ID", conversationId);
                if (cacheConversations != null && cacheConversations.size() > 0) {
                    for (Conversation cacheConversation : cacheConversations) {
                        //reset the old message info
                        cacheConversation.setTextMsg("");
                        cacheConversation.setLastMsgType(IMMsgType.TEXT_MINE.ordinal());
                        cacheConversation.setLastSenderId("");

                        String attrs = cacheConversation.getAttrs();
                        if (attrs != null && !TextUtils.isEmpty(attrs)) {
                            HashMap<String, Object> maps = JsonUtils.fromJsonString(attrs, HashMap.class);
                            if (maps != null) {
                                maps.put("immsg_type", IMMsgType.TEXT_MINE.ordinal());
                                maps.put("sender_id", "");
                                maps.put("text", "");
                                cacheConversation.setAttrs(JsonUtils.toJsonString(maps));
                            }
                        }
                        conversationsDao.update(cacheConversation);
                    }
                }
            } catch (SQLException e) {
                Logger.e("failed", e);
            }
        }
    }

    /**
     * Deletes all listed messages in one transaction, so either all go or, if a delete throws,
     * none do. One DeleteBuilder is reset for each id so earlier WHERE clauses do not pile up.
     */
    public void removeMsgs(final List<String> msgIdList) {
        ConnectionSource connectionSource = databaseHelper.getConnectionSource();
        if (connectionSource != null) {
            try {
                TransactionManager.callInTransaction(connectionSource, new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        if (msgsDao != null) {
                            DeleteBuilder<Msg, Integer> deleteBuilder = msgsDao.deleteBuilder();
                            for (String msgId : msgIdList) {
                                deleteBuilder.reset();
                                deleteBuilder.where().eq("MSG_ID", msgId);
                                deleteBuilder.delete();
                            }
                        }
                        return null;
                    }
                });
            } catch (SQLException e) {
                Logger.e("failed", e);
            }
        }
    }

    public void clearMsgs(String conversationId) {
        clearMsgs(conversationId, true);
    }

    /**
     * Deletes the conversation's messages and optionally blanks its last-message preview, all in
     * one transaction. The inner catch logs a failed delete and carries on, so the preview is
     * still cleared and the transaction still commits.
     */
    public void clearMsgs(final String conversationId, final boolean isClearLastMsgInfo) {
        ConnectionSource connectionSource = databaseHelper.getConnectionSource();
        if (connectionSource != null) {
            try {
                TransactionManager.callInTransaction(connectionSource, new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        if (msgsDao != null) {
                            DeleteBuilder<Msg, Integer> deleteBuilder = msgsDao.deleteBuilder();
                            try {
                                deleteBuilder.where().eq("CONVERATION_ID", conversationId);
                                deleteBuilder.delete();
                            } catch (SQLException e) {
                                Logger.e("failed", e);
                            }
                        }
                        if (isClearLastMsgInfo) {
                            cleanLastMsgInfo(conversationId);
                        }
                        return null;
                    }
                });
            } catch (SQLException e) {
                Logger.e("failed", e);
            }
        }
    }

    /**
     * For each conversation of the space, deletes its messages and preview and then the
     * conversation row, then removes the space's profile rows. Each clearMsgs call runs its own
     * transaction, so the work is not a single atomic step.
     */
    public void clearSpaceAllInfo(final String spaceId) {
        if (TextUtils.isEmpty(spaceId)) {
            return;
        }

        if (conversationsDao != null) {
            QueryBuilder<Conversation, Integer> builder = conversationsDao.queryBuilder();
            try {
                List<Conversation> conversations;
                builder.where().eq("SPACE_ID", spaceId);
                conversations = builder.query();
                for (Conversation conv : conversations) {
                    clearMsgs(conv.getConvId());
                    conversationsDao.delete(conv);
                }
            } catch (SQLException e) {
                Logger.e("delete msgs and conversation", e);
            }
        }

        if (meConversationInfoDao != null) {
            DeleteBuilder<MeConversationInfo, Integer> deleteMe = meConversationInfoDao.deleteBuilder();
            try {
                deleteMe.where().eq("SPACE_ID", spaceId);
                deleteMe.delete();
            } catch (SQLException e) {
                Logger.e("delete meConversationInfo", e);
            }
        }
    }

//
// User Cache
//

    public void createOrUpdateUser(IMUserInfo user) {
        // getUidOrSpaceId supplies the MSG_USER_ID key that getUserInfo looks up.
        if (userCacheDao != null && user != null) {
            try {
                UserCache userCache = new UserCache();
                userCache.setMsgUserId(user.getUidOrSpaceId());
                userCache.setUserId(user.getPersonalUid());
                userCache.setSpaceId(user.getSpaceId());
                userCache.setAvatarUrl(user.getHeadPortraitUrl());
                userCache.setNickname(user.getNickName());
                userCache.setCustomTitle(user.getCustomTitle());
                userCache.setLevelType(user.getLevelType());

                // A dbIndex of 0 or more is the row id, so createOrUpdate rewrites that row; a
                // negative dbIndex leaves the id unset and a new row is created.
                if (user.getDbIndex() >= 0) {
                    userCache.setId(user.getDbIndex());
                }

                userCacheDao.createOrUpdate(userCache);
            } catch (SQLException e) {
                Logger.e("failed", e);
            }
        }
    }

    /**
     * Saves the whole batch in one transaction; if one write throws, all are rolled back.
     */
    public void createOrUpdateUsers(final List<UserCache> users) {
        ConnectionSource connectionSource = databaseHelper.getConnectionSource();
        if (connectionSource != null) {
            try {
                TransactionManager.callInTransaction(connectionSource, new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        if (userCacheDao != null) {
                            for (UserCache user : users) {
                                userCacheDao.createOrUpdate(user);
                            }
                        }
                        return null;
                    }
                });
            } catch (SQLException e) {
                Logger.e("failed", e);
            }
        }
    }

    /**
     * Returns null only when the user DAO is missing; otherwise a list, which is left partly
     * filled if the query fails.
     */
    public List<IMUserInfo> getAllUserInfoList() {
        List<IMUserInfo> tempInfoList = null;
        if (userCacheDao != null) {
            tempInfoList = new ArrayList<>();
            try {
                QueryBuilder<UserCache, Integer> builder = userCacheDao.queryBuilder();
                List<UserCache> queryResult = builder.query();
                for (UserCache userCache : queryResult) {
                    IMUserInfo user = new IMUserInfo(userCache.getSpaceId(), userCache.getUserId(), userCache.getNickname(), userCache.getCustomTitle(), userCache.getLevelType(), userCache.getAvatarUrl());
                    // Carrying the row id back as dbIndex lets a later createOrUpdateUser rewrite
                    // the same row instead of adding a duplicate.
                    user.setDbIndex(userCache.getId());
                    tempInfoList.add(user);

                }
            } catch (SQLException e) {
                Logger.e("failed", e);
            }
        }
        return tempInfoList;
    }

    /**
     * Gets the user info.
     *
     * @param userId_spaceId the user id_space id
     * @return the user info
     */
    public IMUserInfo getUserInfo(String userId_spaceId) {
        // Looks up by MSG_USER_ID, the key built from getUidOrSpaceId on save; returns null when
        // absent or on error.
        if (userCacheDao != null) {
            QueryBuilder<UserCache, Integer> builder = userCacheDao.queryBuilder();
            try {
                builder.where().eq("MSG_USER_ID", userId_spaceId);
                UserCache userCache = builder.queryForFirst();
                if (userCache != null) {
                    IMUserInfo user = new IMUserInfo(userCache.getSpaceId(), userCache.getUserId(), userCache.getNickname(), userCache.getCustomTitle(), userCache.getLevelType(), userCache.getAvatarUrl());
                    user.setDbIndex(userCache.getId());
                    return user;
                }
            } catch (SQLException e) {
                Logger.e("failed", e);
            }
        }
        return null;
    }

    /**
     * Removes every cached user of the space with one DELETE inside a transaction.
     */
    public void deleteUsersBySpaceId(final String spaceId) {
        ConnectionSource connectionSource = databaseHelper.getConnectionSource();
        if (connectionSource != null) {
            try {
                TransactionManager.callInTransaction(connectionSource, new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        if (userCacheDao != null) {
                            DeleteBuilder<UserCache, Integer> deleteBuilder = userCacheDao.deleteBuilder();
                            deleteBuilder.where().eq("SPACE_ID", spaceId);
                            deleteBuilder.delete();
                        }
                        return null;
                    }
                });
            } catch (SQLException e) {
                Logger.e("failed", e);
            }
        }
    }
}
