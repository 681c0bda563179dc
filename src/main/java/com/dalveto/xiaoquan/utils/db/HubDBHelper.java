/*
 * Opens a per-user SQLite database through ORMLite, with the file named after the id of the user
 * current at first use, and creates tables for the four model classes. One shared helper lives in
 * a static field. getHubDBHelper builds it lazily, and clearInstance closes and discards it, so
 * the next call opens the database of whoever is then the current user. On any version change all
 * four tables are dropped and recreated, so stored rows are discarded rather than migrated.
 */
package com.dalveto.xiaoquan.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalveto.xiaoquan.model.QXMediaClip;
import com.dalveto.xiaoquan.model.QXMember;
import com.dalveto.xiaoquan.model.QXNotifyMessage;
import com.dalveto.xiaoquan.model.QXSpace;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class HubDBHelper extends OrmLiteSqliteOpenHelper {

    private static HubDBHelper instance;
    /**
     * Raising this value makes onUpgrade run on existing installs, which wipes and recreates all
     * four tables.
     */
    private static final int DB_VERSION = 5;

    private HubDBHelper(Context context, String dbName) {
        super(context, dbName, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // If one createTable throws, the tables after it are not created; the error is printed
            // and not rethrown.
            TableUtils.createTable(connectionSource, QXNotifyMessage.class);
            TableUtils.createTable(connectionSource, QXSpace.class);
            TableUtils.createTable(connectionSource, QXMember.class);
            TableUtils.createTable(connectionSource, QXMediaClip.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag makes ORMLite ignore drop errors such as a missing table, so the
            // upgrade still reaches onCreate.
            TableUtils.dropTable(connectionSource, QXNotifyMessage.class, true);
            TableUtils.dropTable(connectionSource, QXSpace.class, true);
            TableUtils.dropTable(connectionSource, QXMember.class, true);
            TableUtils.dropTable(connectionSource, QXMediaClip.class, true);

            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public synchronized static HubDBHelper getHubDBHelper(Context context) {
        if (instance == null) {
            synchronized (HubDBHelper.class) {
                if (instance == null) {
                    // The file name comes from the user current at this first call. Later calls
                    // return this same helper until clearInstance runs.
                    instance = new HubDBHelper(context, CurrentUser.getUser().getId() + ".db");
                }
            }
        }
        return instance;
    }

    /**
     * The DAO classes in this package keep their own singletons built from this helper, so they
     * have separate clearInstance methods.
     */
    public static void clearInstance() {
        try {
            if (null != instance) {
                if (instance.isOpen()) {
                    instance.close(); // 资源释放
                }
            }
            instance = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
