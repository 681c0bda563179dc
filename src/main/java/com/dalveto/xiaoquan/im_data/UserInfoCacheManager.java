/*
 * Caches member profiles per circle in memory, keyed by userId + "_" + spaceId, with
 * DatabaseManager as the second level and IMDataHelper network calls as the source. Lookups go to
 * memory, then the database, then an asynchronous fetch whose result arrives later through
 * insertCacheData, so the first lookup of an unknown member returns null. updataSpaceMembersInfo
 * pulls members changed since a per-circle timestamp saved in SharedPreferences and posts
 * ConvMeberChange when any arrive.
 */
package com.dalveto.xiaoquan.im_data;

import com.dalveto.xiaoquan.im_controller.HubIM;
import com.dalveto.xiaoquan.im_dbmanager.DatabaseManager;
import com.dalveto.xiaoquan.im_model.Constant;
import com.dalveto.xiaoquan.im_model.EventBusNotice;
import com.dalveto.xiaoquan.im_model.User;
import com.dalveto.xiaoquan.im_utils.JsonUtils;
import com.dalveto.xiaoquan.im_utils.Utils;
import com.dalveto.xiaoquan.utils.IMDataHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserInfoCacheManager {
    private EventBus eventBus = EventBus.getDefault();
    private String mCacheUid = "";
    /**
     * Circle id mapped to the server time of its last member update; values come from parsed JSON
     * or callbacks, so they are turned into strings before use.
     */
    private HashMap<String, Object> mLastUpdataTimeList = new HashMap<String, Object>();
    Map<String, IMUserInfo> mCacheData = new HashMap<String, IMUserInfo>();

    private static UserInfoCacheManager userInfoCacheManager = null;

    public static synchronized UserInfoCacheManager getInstance() {
        if (null == userInfoCacheManager) {
            userInfoCacheManager = new UserInfoCacheManager();
        }
        return userInfoCacheManager;
    }

    public void initDbData(String uid) {
        // Runs only for a non-empty, new user id; it drops all cached profiles and reloads that
        // user's timestamps.
        if ((Utils.checkStrinIsNull(uid)) || (uid.equals(mCacheUid))) {
            return;
        }
        mCacheUid = uid;
        mCacheData.clear();
        mLastUpdataTimeList.clear();
        String jsonStr = User.getSharedPreferences().getString(mCacheUid + "_updatetimelist", null);
        if (!Utils.checkStrinIsNull(jsonStr)) {
            mLastUpdataTimeList = JsonUtils.fromJsonString(jsonStr, HashMap.class);
        }
    }

    public void updataSpaceMembersInfo(final String spaceId) {
        if ((Utils.checkStrinIsNull(spaceId)) || (false == User.getLoginState())) {
            return;
        }
        String timeStamp = null;
        Object tempValue = mLastUpdataTimeList.get(spaceId);
        if (null != tempValue) {
            timeStamp = tempValue + "";
        }
        // A circle never updated sends "0" as its timestamp.
        if (Utils.checkStrinIsNull(timeStamp)) {
            timeStamp = "0";
        }
        IMDataHelper.getUpdatedMemberLitBySpaceId(HubIM.getContext(), spaceId, timeStamp, new IMDataHelper.IMDataCallback2<IMDataHelper.IMUpdatedMemberList>() {
            @Override
            public void onData(IMDataHelper.IMUpdatedMemberList callback) {
                if (callback == null) {
                    return;
                }
                Long time = callback.getTime();
                // The timestamp is saved only when the response has one, and under the current
                // user id from User, not mCacheUid.
                if (time != null) {
                    mLastUpdataTimeList.put(spaceId, time);
                    User.getSharedPreferences().edit()
                            .putString(User.getCurrentUserId() + "_updatetimelist", JsonUtils.toJsonString(mLastUpdataTimeList)).commit();
                }
                IMDataHelper.IMMemberList[] memberLists = callback.getList();
                // Each member goes through insertCacheData, which updates memory and the database.
                for (IMDataHelper.IMMemberList tempMember : memberLists) {
                    insertCacheData(spaceId, tempMember.getUid() + "",
                            tempMember.getName(),
                            tempMember.getMemberTitle(),
                            strToLevelType(tempMember.getType()),
                            tempMember.getImage());
                }
                // The event is posted only when at least one member came back.
                if (memberLists.length > 0) {
                    eventBus.post(new EventBusNotice.ConvMeberChange());
                }
            }
        });

    }

    /**
     * Maps the server's role label: "管理员" gives manager, "圈主" gives master, and any other label
     * gives ordinary member.
     */
    private int strToLevelType(String strLeveltype) {
        int result = Constant.LEVEL_TYPE_MEMBER;
        if (strLeveltype.equals("管理员")) {
            result = Constant.LEVEL_TYPE_MANAGER;
        } else if (strLeveltype.equals("圈主")) {
            result = Constant.LEVEL_TYPE_MASTER;
        }
        return result;
    }

    public boolean insertCacheData(String spaceId, String userId, String nickName, String customTitle, int userType, String imageUrl) {
        boolean result = false;
        // Returns true whenever both ids are non-empty, even if no change was saved; a null
        // nickname or image becomes an empty string.
        if ((!checkStrinIsNull(userId)) && (!checkStrinIsNull(spaceId))) {
            result = true;
            nickName = (null == nickName) ? "" : nickName;
            imageUrl = (null == imageUrl) ? "" : imageUrl;
            boolean bNeedSave = false;
            IMUserInfo tempInfo = mCacheData.get(userId + "_" + spaceId);
            if (null != tempInfo) {
                // An existing entry is saved again only when updateUserInfo accepts the new
                // values.
                bNeedSave = tempInfo.updateUserInfo(spaceId, userId, nickName, customTitle, userType, imageUrl);
            } else {
                tempInfo = new IMUserInfo(spaceId, userId, nickName, customTitle, userType, imageUrl);
                bNeedSave = true;
            }
            if (bNeedSave) {
                // Both the cache and the database are written, keeping the two levels equal for
                // this key.
                mCacheData.put(tempInfo.getUidOrSpaceID(), tempInfo);
                DatabaseManager.getInstance().createOrUpdateUser(tempInfo);
            }
        }
        return result;
    }

    public IMUserInfo getImUserInfo(String userId, String spaceId) {
        IMUserInfo result = null;
        if ((!checkStrinIsNull(userId)) && (!checkStrinIsNull(spaceId))) {
            result = mCacheData.get(userId + "_" + spaceId);
            if (null == result) {
                try {
                    // A database hit is copied into memory below, so later calls avoid the
                    // database.
                    result = DatabaseManager.getInstance().getUserInfo(userId + "_" + spaceId);
                    if (null == result) {

                        if (false == User.getLoginState()) {
                            return result;
                        }
                        final String _userId = userId;
                        final String _spaceId = spaceId;
                        // The fetch is asynchronous and this call still returns null; ids that are
                        // not numbers make Long.valueOf throw, which the catch below turns into a
                        // null result.
                        IMDataHelper.getMemberBySpace(HubIM.getContext(), Long.valueOf(spaceId), Long.valueOf(userId), new IMDataHelper.IMDataCallback<IMDataHelper.MemberInfo>() {
                            @Override
                            public void onData(ArrayList<IMDataHelper.MemberInfo> callback) {
                                if (callback == null) {
                                    return;
                                }
                                // Only an answer with exactly one member is stored.
                                if (callback.size() == 1) {
                                    for (IMDataHelper.MemberInfo memberInfo : callback) {
                                        UserInfoCacheManager.getInstance().insertCacheData(_spaceId, _userId, memberInfo.getName(),
                                                memberInfo.getMemberTitle(),
                                                memberInfo.getType(),
                                                memberInfo.getImage());
                                    }
                                }
                            }
                        });
                    } else {
                        mCacheData.put(result.getUidOrSpaceID(), result);
                    }
                } catch (Exception e) {

                }
            }
        }
        return result;
    }

    public IMUserInfo getImUserInfo(String userId_spaceId) {
        IMUserInfo result = null;
        if (checkStrinIsNull(userId_spaceId)) {
            return result;
        }
        result = mCacheData.get(userId_spaceId);
        if (null == result) {
            // The combined key must split into exactly two parts, e.g. "42_7" gives user "42" and
            // space "7"; an id containing another underscore returns null.
            String[] temp = userId_spaceId.split("_");
            if (temp.length != 2) {
                return result;
            }
            result = this.getImUserInfo(temp[0], temp[1]);
        }
        return result;
    }

    /**
     * True for null or the empty string; whitespace counts as content.
     */
    public static boolean checkStrinIsNull(String str) {
        boolean bResult = true;
        if (str == null || str.equals("")) {
            bResult = true;
        } else {
            bResult = false;
        }
        return bResult;
    }
}
