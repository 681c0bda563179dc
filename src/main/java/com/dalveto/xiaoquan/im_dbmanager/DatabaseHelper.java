/*
 * Opens an ORMLite SQLite database (file name given by the caller) holding the four IM tables
 * listed in TABLES. onCreate creates any missing table, and onUpgrade drops all four and recreates
 * them through onCreate. Each DAO is created on first request and then reused. SQL failures are
 * logged rather than thrown, so a failed getDao leaves that getter returning null.
 */
package com.dalveto.xiaoquan.im_dbmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalveto.xiaoquan.im_bean.Conversation;
import com.dalveto.xiaoquan.im_bean.MeConversationInfo;
import com.dalveto.xiaoquan.im_bean.Msg;
import com.dalveto.xiaoquan.im_bean.UserCache;
import com.dalveto.xiaoquan.im_utils.Logger;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * IM 本地数据库（每个登录用户一个文件）：会话、自己的圈子信息、消息、用户信息缓存四张表。
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * 升级版本号时 onUpgrade 删掉所有表再重建，本地缓存全部清空
     */
    private static final int DB_VERSION = 1;

    /**
     * Both creation and dropping walk this array, so a new table class has to be added here to
     * exist at all.
     */
    private static final Class<?>[] TABLES = {Conversation.class, MeConversationInfo.class, Msg.class, UserCache.class};

    /**
     * Cached DAOs, filled in lazily by the getters.
     */
    private Dao<Conversation, Integer> conversationsDao;
    private Dao<MeConversationInfo, Integer> meConversationInfoDao;
    private Dao<Msg, Integer> msgsDao;
    private Dao<UserCache, Integer> userCacheDao;

    public DatabaseHelper(Context context, String dbName) {
        super(context, dbName, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // createTableIfNotExists leaves existing tables as they are. An exception stops the
            // loop, so the tables after the failing one are not created.
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            Logger.e("DatabaseHelper onCreate", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // With ignoreErrors true, a table that is already missing does not abort the drop
                // loop.
                TableUtils.dropTable(connectionSource, table, true);
            }
            // Recreation reuses onCreate, so both paths build the same four tables.
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            Logger.e("DatabaseHelper onUpgrade", e);
        }
    }

    /**
     * 以下取 dao 失败时返回 null，调用方会跳过对应的表操作
     */
    public Dao<Conversation, Integer> getConversationsDao() {
        if (conversationsDao == null) {
            conversationsDao = dao(Conversation.class);
        }
        return conversationsDao;
    }

    public Dao<MeConversationInfo, Integer> getMeConversationInfoDao() {
        if (meConversationInfoDao == null) {
            meConversationInfoDao = dao(MeConversationInfo.class);
        }
        return meConversationInfoDao;
    }

    public Dao<Msg, Integer> getMsgsDao() {
        if (msgsDao == null) {
            msgsDao = dao(Msg.class);
        }
        return msgsDao;
    }

    public Dao<UserCache, Integer> getUserCacheDao() {
        if (userCacheDao == null) {
            userCacheDao = dao(UserCache.class);
        }
        return userCacheDao;
    }

    /**
     * Returns null instead of throwing. Because the getter caches only a non-null DAO, it tries
     * again on the next call.
     */
    private <T> Dao<T, Integer> dao(Class<T> clazz) {
        try {
            return getDao(clazz);
        } catch (SQLException e) {
            Logger.e("DatabaseHelper getDao " + clazz.getSimpleName(), e);
            return null;
        }
    }
}
