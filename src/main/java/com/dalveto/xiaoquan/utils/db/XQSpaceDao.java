/*
 * Stores the spaces the user has joined or followed and reads them back in display order. A lazily
 * built singleton takes the space DAO, keyed by Long, from HubDBHelper. queryJoinedSpaces returns
 * pinned joined spaces first and then unpinned ones, each group newest-first; queryFollowedSpaces
 * returns spaces that are followed but not joined. Writes use createOrUpdate, either one at a time
 * or as a batch under a savepoint, and deleteAllSpace empties the table.
 */
package com.dalveto.xiaoquan.utils.db;

import android.content.Context;

import com.dalveto.xiaoquan.model.QXSpace;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;

/**
 * xiaoquan 圈子信息表操作
 */

public class XQSpaceDao {
    private static XQSpaceDao instance;
    private HubDBHelper hubDBHelper;
    private static BaseDaoImpl<QXSpace, Long> dao;
    private static Context mContext;

    private XQSpaceDao(Context context) {
        try {
            hubDBHelper = HubDBHelper.getHubDBHelper(context);
            dao = (BaseDaoImpl<QXSpace, Long>) hubDBHelper.getDao(QXSpace.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public synchronized static XQSpaceDao getInstance(Context context) {
        if (instance == null) {
            synchronized (XQSpaceDao.class) {
                if (instance == null) {
                    instance = new XQSpaceDao(context);
                    mContext = context;
                }
            }
        }
        return instance;
    }

    /**
     * xiaoquan 查询用户加入的圈子(含置顶与非置顶 )
     */
    public List<QXSpace> queryJoinedSpaces() {

        //1) 获取置顶圈子
        List<QXSpace> qxTopSpaceList = new ArrayList<>(); //置顶圈子(按置顶时间降序)
        List<QXSpace> qxUnTopSpaceList = new ArrayList<>();//非置顶圈子(按加入时间降序)

        try {
            // If the DAO could not be obtained in the constructor, this returns an empty list
            // instead of throwing.
            if (dao != null) {
                QueryBuilder<QXSpace, Long> queryBuilder = dao.queryBuilder();

                // Pinned rows are joined rows with isTop equal to 1, newest topTime first.
                qxTopSpaceList = queryBuilder.orderBy("topTime", false).where()
                        .eq("isJoined", true).and().eq("isTop", 1).query();
                //2) 获取非置顶圈子
                qxUnTopSpaceList = dao.queryBuilder().orderBy("joinTime", false).where()
                        .eq("isJoined", true).and().eq("isTop", 0).query();
                //3) 合并 获取最终数据集 --- 置顶 + 非置顶
                qxTopSpaceList.addAll(qxUnTopSpaceList);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The pinned list is returned with the unpinned rows appended. Rows whose isTop is neither
        // 0 nor 1 appear in neither group.
        return qxTopSpaceList;
    }

    //xiaoquan 查询非加入圈子
    public List<QXSpace> queryFollowedSpaces() {
        List<QXSpace> qxSpaceList = new ArrayList<>();
        try {
            QueryBuilder<QXSpace, Long> queryBuilder = dao.queryBuilder();
            // A space that is both joined and followed is left out here; it appears only in
            // queryJoinedSpaces. Rows are ordered newest followTime first.
            qxSpaceList = queryBuilder.orderBy("followTime", false).where().eq("isJoined", false).and()
                    .eq("isFollowed", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return qxSpaceList;
    }

    /**
     * Upserts each space by id inside a savepoint. Returns false if a write throws, after rolling
     * back to the savepoint. Exceptions from the commit or the release are caught and do not
     * change the result.
     */
    public boolean insertSpaceList(final List<QXSpace> qxSpaceList) {
        boolean isSuccess = true;
        AndroidDatabaseConnection connection = null;
        Savepoint savepoint = null;
        try {
            final String pointName = "space";
            connection = new AndroidDatabaseConnection(HubDBHelper.getHubDBHelper(mContext).getWritableDatabase(), true);
            connection.setAutoCommit(true);
            savepoint = connection.setSavePoint(pointName);
            for (QXSpace qxSpace : qxSpaceList) {
                dao.createOrUpdate(qxSpace);
            }

        } catch (SQLException e) {
            isSuccess = false;
            try {
                connection.rollback(savepoint);
            } catch (SQLException e1) {
            }
        } finally {
            try {
                if (isSuccess && !connection.isClosed()) {
                    connection.commit(savepoint);
                }
                dao.endThreadConnection(connection);
            } catch (SQLException e) {
            }
        }
        return isSuccess;
    }

    public boolean deleteAllSpace() {
        boolean isSuccess = true;
        try {
            DeleteBuilder<QXSpace, Long> deleteBuilder = dao.deleteBuilder();
            // With no where clause set, the DeleteBuilder removes every row in the table.
            deleteBuilder.delete();
        } catch (SQLException e) {
            isSuccess = false;
            e.printStackTrace();
        } catch (Exception e) {
            // Non-SQL exceptions, for example from a null dao, also produce false.
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Inserts the space if its id is not stored yet and overwrites that row otherwise; errors are
     * only printed.
     */
    public void updateSpace(QXSpace qxSpace) {
        try {
            dao.createOrUpdate(qxSpace);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public QXSpace querySpaceBySpaceId(String spaceId) {
        // The blank object is returned only when queryForId throws; an id with no row gives null.
        // spaceId must parse as a long, because a NumberFormatException from Long.valueOf is not
        // caught here.
        QXSpace qxSpace = new QXSpace();
        try {
            qxSpace = dao.queryForId(Long.valueOf(spaceId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return qxSpace;
    }

    public BaseDaoImpl<QXSpace, Long> getDao() {
        return this.dao;
    }

    /**
     * Drops only the singleton reference; the next getInstance call reassigns the static dao and
     * context.
     */
    public static void clearInstance() {
        try {
            instance = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
