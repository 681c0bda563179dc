/*
 * Stores and reads notification messages in the per-user database. A lazily built singleton takes
 * the message DAO from HubDBHelper once. queryPage reads newest-first pages of either system
 * messages (msgType 1) or all other messages. insertData writes a batch under a savepoint; it
 * merges types 5 and 6 by post and skips other messages whose msgId is already stored. The context
 * given to the first getInstance call is kept and reused to reach the writable database during
 * inserts.
 */
package com.dalveto.xiaoquan.utils.db;

import android.content.Context;

import com.dalveto.xiaoquan.model.QXNotifyMessage;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;

public class MyMsgDao {
    private static MyMsgDao instance;
    private HubDBHelper hubDBHelper;
    /**
     * Static and shared by all callers; it stays null if getDao threw in the constructor.
     */
    private static BaseDaoImpl<QXNotifyMessage, Integer> dao;
    private static Context mContext;

    private MyMsgDao(Context context) {
        try {
            hubDBHelper = HubDBHelper.getHubDBHelper(context);
            dao = (BaseDaoImpl<QXNotifyMessage, Integer>) hubDBHelper.getDao(QXNotifyMessage.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public synchronized static MyMsgDao getInstance(Context context) {
        if (instance == null) {
            synchronized (MyMsgDao.class) {
                if (instance == null) {
                    instance = new MyMsgDao(context);
                    // Only the first caller's context is kept; contexts passed on later calls are
                    // ignored.
                    mContext = context;
                }
            }
        }
        return instance;
    }


    /**
     * queryList
     * @param offset 起始偏移量
     * @param count  本次查询数量
     * @param querySystem true 查询系统消息[msgType==1]，false 查询非系统消息[msgType!=1]
     * @return 消息列表
     */
    public List<QXNotifyMessage> queryPage(long offset, long count,boolean querySystem) {

        // Returned empty if the query throws, so callers see an error the same as no rows.
        List<QXNotifyMessage> infoList = new ArrayList<>();
        try {
            QueryBuilder<QXNotifyMessage, Integer> queryBuilder = dao.queryBuilder();
            // Example: offset 20 with count 10 returns the 21st to 30th newest matching messages.
            queryBuilder.limit(count);                      //本次查询数量
            queryBuilder.offset(offset);                    //设置起始偏移量
            queryBuilder.orderBy("createTime", false);      //倒序查询
            // In the else branch, notIn with the single value 1 selects every msgType other than
            // 1.
            if(querySystem){
                //选择系统消息
                infoList = queryBuilder.where().eq("msgType",1).query();

            }else{
                //选择非系统消息
                infoList = queryBuilder.where().notIn("msgType",1).query();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return infoList;
    }

    public void insertData(final List<QXNotifyMessage> inofs) {
        AndroidDatabaseConnection connection = null;
        Savepoint savepoint = null;
        try {
            // The name is only used to create the savepoint; rollback and commit take the returned
            // Savepoint object.
            final String pointName = "pointName";
            connection = new AndroidDatabaseConnection(HubDBHelper.getHubDBHelper(mContext).getWritableDatabase(), true);
            connection.setAutoCommit(true);
            savepoint = connection.setSavePoint(pointName);
            for (QXNotifyMessage notifyMessage : inofs) {
                QueryBuilder<QXNotifyMessage, Integer> queryBuilder = dao.queryBuilder();
                // Types 5 and 6 keep one row per postId and type. For example, a second type-5
                // message for post 42 overwrites the stored row instead of adding a new one.
                if (notifyMessage.getMsgType() == 5 || notifyMessage.getMsgType() == 6) {
                    queryBuilder.where().eq("postId", notifyMessage.getPostId()).and().eq("msgType", notifyMessage.getMsgType());
                    List<QXNotifyMessage> oldList = queryBuilder.query();
                    if (oldList.size() == 0) {
                        dao.createOrUpdate(notifyMessage);
                    } else {
                        // queryForFirst reruns the same where clause. The stored row's id is
                        // copied onto the incoming message so that update targets that row.
                        QXNotifyMessage storedMessage = queryBuilder.queryForFirst();
                        notifyMessage.setId(storedMessage.getId());
                        dao.update(notifyMessage);
                    }
                } else {
                    // Other types are matched by msgId only. A message whose msgId is already
                    // stored is skipped, not updated.
                    queryBuilder.where().eq("msgId", notifyMessage.getMsgId());
                    List<QXNotifyMessage> oldList = queryBuilder.query();
                    if (oldList.size() == 0) {
                        dao.createOrUpdate(notifyMessage);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            try {
                connection.rollback(savepoint);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            // Clearing the savepoint marks the batch as failed, so the finally block skips the
            // commit.
            savepoint = null;
        } finally {
            try {
                if (savepoint != null && !connection.isClosed()) {
                    connection.commit(savepoint);
                }
                // Reached on both the success and failure paths, so the connection is always
                // handed back through the DAO.
                dao.endThreadConnection(connection);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    public Dao getDao() {
        return dao;
    }

    /**
     * Only the singleton reference is dropped. The static dao and mContext are replaced when the
     * next instance is built.
     */
    public static void clearInstance() {
        try {
            instance = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
