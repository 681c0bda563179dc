/*
 * Keeps small per-user values in the private "space" SharedPreferences file. Each key is built
 * from a fixed prefix, the current user's id and, for space-specific values, a space id. Setters
 * write with apply, which persists in the background, while putValue commits synchronously. The
 * guarded accessors do nothing when the context is null, and the getters then return their
 * defaults. Every per-user accessor calls CurrentUser.getUser().getId(), so it expects a current
 * user to be set.
 */
package com.dalveto.xiaoquan.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

    public static final String USER = "user";
    public static final String SPACE = "space";
    public static final String KEY_SPACE = "key_space";
    public static String COUNTRY_CODE  = "COUNTRY_CODE";    //国家代码
    public static String VESION_CODE   = "VESION_CODE";    //当前的版本
    public static String COUNTRY_LIST  = "COUNTRY_LIST";   //国家列表
    public static String KEY_APPLY_READ_COUNT = "apply_read";  //申请已读的数量
    public static String KEY_NOTICE_READ_COUNT = "notice_read"; //公告已读的数量
    private static String spaceListIsShowNavigationBar;
    /**
     * Wall-clock milliseconds of the last setUserGoldInGot call made with a non-null context; it
     * stays 0 until then.
     */
    public static long goldRefreshTime = 0;


   // 记录空间列表的添加好友是否需要显示
    public static void setSpaceListIsShowNavigationBar(Context context, String isShowNavigationBar) {
        if(null != context){
            SharedPreferences settings = context.getSharedPreferences(SPACE, Context.MODE_PRIVATE);
            // The key is "list" followed by the user id, so each account keeps its own flag in the
            // shared file.
            settings.edit().putString("list" + CurrentUser.getUser().getId(), isShowNavigationBar).apply();
        }
    }

    public static String getSpaceListIsShowNavigationBar(Context context) {
        String spaceList = "";
        if(null != context){
            SharedPreferences settings = context.getSharedPreferences(SPACE, Context.MODE_PRIVATE);
            // Returns "" both when the context is null and when nothing was stored.
            spaceList = settings.getString("list"+CurrentUser.getUser().getId(), "");
        }
        return spaceList;
    }


    // 记录空间详情的邀请视图是否需要显示
    public static void setSpaceDetailIsInvite(Context context,String spaceId,String isNaciability) {
        if(null != context) {
            SharedPreferences settings = context.getSharedPreferences(SPACE, Context.MODE_PRIVATE);
            // The key joins the "space" prefix, the user id and the space id with no separator.
            settings.edit().putString(SPACE +CurrentUser.getUser().getId()+spaceId, isNaciability).apply();
        }
    }


    public static String getSpaceDetailIsShowInviteView(Context context,String spaceId){
        String isNaciability = "";
        if(null != context){
            SharedPreferences settings = context.getSharedPreferences(SPACE, Context.MODE_PRIVATE);
            // A stored value comes back as is; "" means either nothing was stored or the context
            // was null.
            isNaciability = settings.getString(SPACE +CurrentUser.getUser().getId()+spaceId, "");
        }
        return isNaciability;
    }

        // 设置空间更新的时间
    public static void setSpaceUpdateTime(Context context,String updateTime){
        if(null != context){
            SharedPreferences settings = context.getSharedPreferences(SPACE, Context.MODE_PRIVATE);
            // The key is scoped by user id; the member-update keys below are scoped by space id as
            // well.
            settings.edit().putString("space_update" + CurrentUser.getUser().getId(), updateTime).apply();
        }
    }

    public static String getSpaceUpdateTime(Context context){
        String updateTime = "";
        if(null != context){
            SharedPreferences settings = context.getSharedPreferences(SPACE, Context.MODE_PRIVATE);
            updateTime = settings.getString("space_update" + CurrentUser.getUser().getId(), "");
        }
        return updateTime;
    }

    public static void setSpaceMemberUpdateTime(Context context, String spaceId,String lastTime){
        if(null != context){
            SharedPreferences settings = context.getSharedPreferences(SPACE, Context.MODE_PRIVATE);
            settings.edit().putString("memberupdate" + CurrentUser.getUser().getId()+spaceId, lastTime).apply();
        }
    }

    public static String getgSpaceMemberUpdateTime(Context context,String spaceId){
        String updateTime = "";
        if(null != context){
            SharedPreferences settings = context.getSharedPreferences(SPACE, Context.MODE_PRIVATE);
            updateTime = settings.getString("memberupdate" + CurrentUser.getUser().getId()+spaceId, "");
        }
        return updateTime;
    }

    public static void setUserGoldInGot(Context context, String money) {
        if(null != context) {
            // The timestamp is taken before the write is queued, so it records the handover rather
            // than the moment apply finishes.
            goldRefreshTime = System.currentTimeMillis();
            SharedPreferences settings = context.getSharedPreferences(SPACE, Context.MODE_PRIVATE);
            settings.edit().putString("gold" + CurrentUser.getUser().getId(), money).apply();
        }
    }

    public static String getUserGoldInGot(Context context) {
        String userGold = "0";
        if(null != context){
            SharedPreferences settings = context.getSharedPreferences(SPACE, Context.MODE_PRIVATE);
            // Defaults to "0" rather than "", both when no gold value is stored and when the
            // context is null.
            userGold = settings.getString("gold"+CurrentUser.getUser().getId(), "0");
        }
        return userGold;
    }

    /**
     * Stores a read count under "apply" plus the user id.
     */
    public static void setApplyReadCount(Context context, int count) {
        if(null != context) {
            SharedPreferences settings = context.getSharedPreferences(SPACE, Context.MODE_PRIVATE);
            settings.edit().putInt("apply" + CurrentUser.getUser().getId(), count).apply();
        }
    }

    public static int getApplyReadCount(Context context) {
        int applyReadCount = 0;
        if(null != context){
            SharedPreferences settings = context.getSharedPreferences(SPACE, Context.MODE_PRIVATE);
            // Gives 0 when this user's key was never written.
            applyReadCount = settings.getInt("apply"+CurrentUser.getUser().getId(), 0);
        }
        return applyReadCount;
    }

    public static void setNoticeReadCount(Context context, int count) {
        if(null != context) {
            SharedPreferences settings = context.getSharedPreferences(SPACE, Context.MODE_PRIVATE);
            // Stored as an int under "notice" plus the user id; getNoticeReadCount reads it back
            // as 0 when it is absent.
            settings.edit().putInt("notice" + CurrentUser.getUser().getId(), count).apply();
        }
    }

    public static int getNoticeReadCount(Context context) {
        int noticeReadCount = 0;
        if(null != context){
            SharedPreferences settings = context.getSharedPreferences(SPACE, Context.MODE_PRIVATE);
            noticeReadCount = settings.getInt("notice"+CurrentUser.getUser().getId(), 0);
        }
        return noticeReadCount;
    }

    /**
     * 保存数据到 SharedPreferences
     */
    public static void putValue(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(SPACE, Context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread. The key is used exactly as given,
        // with no user id, and context must be non-null here.
        sp.edit().putString(key, value).commit();
    }

        /**
         * 根据指定key从文件space中获取值value
         * 若context为null则返回空字符串，若没有该key则返回null
         */
        public static String getValue(Context context, String key) {
            if(null == context)
                return "";
            SharedPreferences sp = context.getSharedPreferences(SPACE, Context.MODE_PRIVATE);
            String value = sp.getString(key, null);
            return value;
        }
}
