/*
 * Stores the members of each space, keyed by an msid built as member id + "_" + space id, so one
 * user can have a separate row in every space. Inserting or updating a member first deletes the
 * clips stored under that msid in XQMediaClipDao and then saves the member's current media list
 * there. Reading a single member reattaches its clips, while reading by space returns member rows
 * without them. Like the other DAOs, it is a lazily built singleton over HubDBHelper.
 */
package com.dalveto.xiaoquan.utils.db;

import android.content.Context;

import com.dalveto.xiaoquan.model.QXMember;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;

/**
 * 圈子成员信息表
 *
 */

public class XQSpaceMemberDao {
    private static XQSpaceMemberDao instance;
    private HubDBHelper hubDBHelper;
    /**
     * Per instance, unlike the static dao fields of the other classes in this package. It is null
     * if getDao threw in the constructor.
     */
    private BaseDaoImpl<QXMember, String> dao;
    private static Context mContext;

    private XQSpaceMemberDao(Context context) {
        try {
            hubDBHelper = HubDBHelper.getHubDBHelper(context);
            dao = (BaseDaoImpl<QXMember, String>) hubDBHelper.getDao(QXMember.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public synchronized static XQSpaceMemberDao getInstance(Context context) {
        if (instance == null) {
            synchronized (XQSpaceMemberDao.class) {
                if (instance == null) {
                    instance = new XQSpaceMemberDao(context);
                    mContext = context;
                }
            }
        }
        return instance;
    }

    /**
     * Only SQL exceptions from member writes make this return false. The boolean results of the
     * clip calls are not checked, and those calls catch their own SQL errors.
     */
    public boolean insertSpaceMembers(final List<QXMember> qxMemberList, String spaceId) {
        boolean isSuccess = true;
        AndroidDatabaseConnection connection = null;
        Savepoint savepoint = null;
        try {
            final String pointName = "member";
            connection = new AndroidDatabaseConnection(HubDBHelper.getHubDBHelper(mContext).getWritableDatabase(), true);
            connection.setAutoCommit(true);
            savepoint = connection.setSavePoint(pointName);
            for (QXMember qxMember : qxMemberList) {
                qxMember.setSpaceId(spaceId);
                // Example: member id 7 in space 12 gets msid "7_12"; queryMemberInfoInSpace
                // rebuilds the same string to find the member.
                qxMember.setMsid(qxMember.getId() + "_" + spaceId);
                // Old clips are cleared first, so a member whose media list is null ends up with
                // no stored clips rather than stale ones.
                XQMediaClipDao.getInstance(mContext).deleteMemberByForeignMsid(qxMember.getMsid());
                if (qxMember.getMedia() != null) {
                    XQMediaClipDao.getInstance(mContext).addMediaClip4Member(qxMember.getMsid(), qxMember.getMedia());
                }
                // The member row is saved after its clips, using the msid set above.
                dao.createOrUpdate(qxMember);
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
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * Returns member rows only; their media lists are not loaded from XQMediaClipDao here.
     */
    public List<QXMember> queryMembersBySpaceId(String spaceId) {
        List<QXMember> memberList = new ArrayList<>();
        try {
            QueryBuilder<QXMember, String> queryBuilder = dao.queryBuilder();
            memberList = queryBuilder.where().eq("spaceId", spaceId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return memberList;
    }

    /**
     * Removes the member rows of the space; the clips stored under their msids stay in the clip
     * table.
     */
    public boolean deleteMemberBySpaceId(String spaceId) {
        boolean isSuccess = true;
        DeleteBuilder<QXMember, String> deleteBuilder = dao.deleteBuilder();
        try {
            deleteBuilder.setWhere(deleteBuilder.where().eq("spaceId", spaceId));
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }

    public QXMember queryMemberInfoInSpace(String uid, String spaceId) {
        QueryBuilder<QXMember, String> queryBuilder = dao.queryBuilder();
        // The blank member is returned only if the query throws; when no row matches, the result
        // is null.
        QXMember qxMember = new QXMember();
        try {
            qxMember = queryBuilder.where().eq("msid", uid + "_" + spaceId).queryForFirst();
            if (qxMember != null) {
                // Clips are looked up with the same msid string that was used to find the member.
                qxMember.setMedia(XQMediaClipDao.getInstance(mContext).queryMediaClip4Member(uid + "_" + spaceId));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return qxMember;
    }

    /**
     * msid is rebuilt from id and spaceId, so both must be set before calling. Returns false
     * when an error occurs.
     */
    public boolean updateMemberInfoInSpace(QXMember qxMember) {
        boolean isSuccess = true;
        try {
            qxMember.setMsid(qxMember.getId() + "_" + qxMember.getSpaceId());
            // isSuccess first takes the delete result and is then ANDed with the add result, so
            // either failure gives false. The member row is still saved afterwards.
            isSuccess = XQMediaClipDao.getInstance(mContext).deleteMemberByForeignMsid(qxMember.getMsid());
            if (qxMember.getMedia() != null) {
                isSuccess = XQMediaClipDao.getInstance(mContext).addMediaClip4Member(qxMember.getMsid(), qxMember.getMedia()) && isSuccess;
            }
            dao.createOrUpdate(qxMember);
        } catch (SQLException e) {
            e.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Only the singleton is dropped; the next getInstance call builds a fresh DAO from whatever
     * HubDBHelper is current then.
     */
    public static void clearInstance() {
        try {
            instance = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
