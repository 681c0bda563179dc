/*
 * Gives process-wide access to the "im_config" preferences file, which holds the last logged-in
 * user id and the notification switches, plus an in-memory login flag. setSharedPrefereces must
 * run before any other accessor, because every read and write goes through the static sp field,
 * which stays null until then.
 */
package com.dalveto.xiaoquan.im_model;

import android.content.Context;
import android.content.SharedPreferences;

public class User {
    public static SharedPreferences getSharedPreferences() {
        return sp;
    }

    public static SharedPreferences sp;
    /**
     * Kept only in memory, so it reads false again after the process restarts until
     * setLoginState(true) is called. ConversationManager checks it before refreshing the
     * conversation list.
     */
    private static boolean isLoginEnd = false;
    public static final String SPACE_ID = "spaceId";

    public static final String OTHER_UID = "uid";
    public static final String NICKNAME = "nickname";
    public static final String IM_CONFIG = "im_config";
    public static final String LAST_UID = "last_uid";
    public static final String INFO_ID = "infoID";

    public static String getCurrentUserId() {

        // Falls back to the literal "no_login" when no uid has been saved. ConversationManager
        // compares conversation members against this value to find the other party of a single
        // chat.
        return sp.getString(LAST_UID, "no_login");
    }

    public static void setLastLoginUid(String uid) {

        // commit writes synchronously. The notification setters below use apply, which writes in
        // the background instead.
        sp.edit().putString(LAST_UID, uid).commit();
    }

    public static void setSharedPrefereces(Context context) {

        sp = context.getSharedPreferences(IM_CONFIG, Context.MODE_PRIVATE);
    }

    public static void setLoginState(boolean isOrlogin) {
        isLoginEnd = isOrlogin;

    }

    public static boolean getLoginState() {
        return isLoginEnd;
    }

    /**
     * Defaults when unset: messages on, detail off, ringtone on, vibrate on.
     */
    public static boolean isNotifyMsg() {
        return sp.getBoolean("notify_msg", true);
    }

    public static void setNotifyMsg(boolean notifyMsg) {
        sp.edit().putBoolean("notify_msg",notifyMsg).apply();
    }

    public static boolean isNotifyDetail() {
        return sp.getBoolean("notify_detail", false);
    }

    public static void setNotifyDetail(boolean notifyDetail) {
        sp.edit().putBoolean("notify_detail",notifyDetail).apply();
    }

    public static boolean isNotifyRingtone() {
        return sp.getBoolean("notify_ringtone", true);
    }

    public static void setNotifyRingtone(boolean notifyRingtone) {
        sp.edit().putBoolean("notify_ringtone",notifyRingtone).apply();
    }

    public static boolean isNotifyVibrate() {
        return sp.getBoolean("notify_vibrate", true);
    }

    public static void setNotifyVibrate(boolean notifyVibrate) {
        sp.edit().putBoolean("notify_vibrate",notifyVibrate).apply();
    }

}
