/*
 * Keeps one process-wide logged-in user. It is read once from the private "Settings" preferences
 * as fastjson text and written back on each change. loadFromLocal must run first: until it does,
 * getUser returns null and setCurrentUser does nothing.
 */
package com.dalveto.xiaoquan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.dalveto.xiaoquan.model.QXUser;

public class CurrentUser {
    public static final  String SP_SETTINGS      = "Settings";
    private static final String KEY_CURRENT_USER = "CURRENT_USER";

    private static CurrentUser mCurrentUser;
    private static Context     mCtx;

    private QXUser mUser;


    /**
     * Starts from an empty QXUser and replaces it only when the stored string is non-empty, so a
     * missing or cleared entry yields a blank user rather than null.
     */
    private CurrentUser(Context context) {
        mCtx = context;

        if (mUser == null) {
            mUser = new QXUser();

            SharedPreferences settings = mCtx.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
            String            curUser  = settings.getString(KEY_CURRENT_USER, "");
            if (!"".equals(curUser)) {
                this.mUser = JSON.parseObject(curUser, QXUser.class);
            }
        }
    }

    public static CurrentUser loadFromLocal(Context context) {
        mCtx = context;
        if (mCurrentUser == null) {
            mCurrentUser = new CurrentUser(mCtx);
        }
        return mCurrentUser;
    }


    public static QXUser getUser() {
        return mCurrentUser == null ? null : loadFromLocal(mCtx).mUser;
    }

    /**
     * Updates memory and storage together. Null stores an empty string, which the constructor
     * treats as no saved user. apply() writes to disk asynchronously.
     */
    public static void setCurrentUser(QXUser user) {
        if (mCurrentUser != null) {
            loadFromLocal(mCtx).mUser = user;

            SharedPreferences settings = mCtx.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE);
            if (user == null) {
                settings.edit().putString(KEY_CURRENT_USER, "").apply();
            } else {
                settings.edit().putString(KEY_CURRENT_USER, JSON.toJSONString(user)).apply();
            }
        }
    }
}
