/*
 * Keeps media clips linked to a member row through a foreignMsid key in the per-user database. A
 * lazily built singleton takes the clip DAO from HubDBHelper. addMediaClip4Member stamps each clip
 * with the key and writes the batch under a savepoint. deleteMemberByForeignMsid removes all clips
 * for a key, and queryMediaClip4Member reads them back. XQSpaceMemberDao calls delete and then add
 * to replace a member's clips, and calls the query when loading a member.
 */
package com.dalveto.xiaoquan.utils.db;

import android.content.Context;

import com.dalveto.xiaoquan.model.QXMediaClip;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;

/**
 * 圈子文件信息表
 *
 */

public class XQMediaClipDao {
    private static XQMediaClipDao instance;
    private HubDBHelper hubDBHelper;
    private static BaseDaoImpl<QXMediaClip, String> dao;
    private static Context mContext;

    private XQMediaClipDao(Context context) {
        try {
            hubDBHelper = HubDBHelper.getHubDBHelper(context);
            dao = (BaseDaoImpl<QXMediaClip, String>) hubDBHelper.getDao(QXMediaClip.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public synchronized static XQMediaClipDao getInstance(Context context) {
        if (instance == null) {
            synchronized (XQMediaClipDao.class) {
                if (instance == null) {
                    instance = new XQMediaClipDao(context);
                    mContext = context;
                }
            }
        }
        return instance;
    }

    public static void clearInstance() {
        try {
            instance = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false if a write, the commit or the connection release throws. On a failed write the
     * savepoint is rolled back before the finally block runs.
     */
    public boolean addMediaClip4Member(String msid, final List<QXMediaClip> qxMediaClipList) {
        boolean isSuccess = true;
        AndroidDatabaseConnection connection = null;
        Savepoint savepoint = null;
        try {
            final String pointName = "member";
            connection = new AndroidDatabaseConnection(HubDBHelper.getHubDBHelper(mContext).getWritableDatabase(), true);
            connection.setAutoCommit(true);
            savepoint = connection.setSavePoint(pointName);

            for (QXMediaClip qxMediaClip : qxMediaClipList) {
                // Setting the key before saving links the clip to its member; both the query and
                // the delete in this class match on this column.
                qxMediaClip.setForeignMsid(msid);
                // createOrUpdate works by the clip's id, so a clip already stored under the same
                // id is overwritten and moved to this msid.
                dao.createOrUpdate(qxMediaClip);
            }

        } catch (SQLException e) {
            isSuccess = false;
            try {
                connection.rollback(savepoint);
            } catch (SQLException e1) {
            }
        } finally {
            try {
                // Commits only when no write failed; a failed batch was already rolled back in the
                // catch.
                if (isSuccess && !connection.isClosed()) {
                    connection.commit(savepoint);
                }
                dao.endThreadConnection(connection);
            } catch (SQLException e) {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * Deletes every clip whose foreignMsid equals the argument. Deleting zero rows still returns
     * true; false means a SQL error occurred.
     */
    public boolean deleteMemberByForeignMsid(String foreignMsid) {
        boolean isSuccess = true;
        DeleteBuilder<QXMediaClip, String> deleteBuilder = dao.deleteBuilder();
        try {
            deleteBuilder.setWhere(deleteBuilder.where().eq("foreignMsid", foreignMsid));
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Returns an empty list when no clip matches or when the query throws.
     */
    public List<QXMediaClip> queryMediaClip4Member(String foreignMsid) {
        QueryBuilder<QXMediaClip, String> queryBuilder = dao.queryBuilder();
        List<QXMediaClip> qxMediaClipList = new ArrayList<>();
        try {
            qxMediaClipList = queryBuilder.where().eq("foreignMsid", foreignMsid).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return qxMediaClipList;
    }

    public BaseDaoImpl<QXMediaClip, String> getDao() {
        return this.dao;
    }
}
