/*
 * Holds one member's profile within one circle (space), keyed by the string userId + "_" +
 * spaceId, which UserInfoCacheManager uses for its map and database lookups. The constructor
 * always fills every field. updateUserInfo overwrites the fields only when the new nickname and
 * image url pass Utils.checkStrinIsNull, and its return value tells the caller whether to persist
 * the change.
 */
package com.dalveto.xiaoquan.im_data;

import com.dalveto.xiaoquan.im_model.Constant;
import com.dalveto.xiaoquan.im_utils.Utils;

public class IMUserInfo {
    //圈子ID
    private String mSpaceId = "";
    //用户ID
    private String mUserId = "";
    //用户昵称
    private String mNickName = "";
    //用户自定义职称
    private String mCustomTitle = "";
    //用户类型，普通圈成员，管理员，圈主
    private int mLevelType = Constant.LEVEL_TYPE_MEMBER;
    //用户头像
    private String mHeadPortraitUrl = "";
    //索引
    private String mUidOrSpaceID = "";
    /**
     * Database row id; stays -1 until setDbIndex is called, so -1 means no stored row is known
     * yet.
     */
    private int dbIndex = -1;

    public IMUserInfo(String spaceId, String userId, String nickName, String customTitle, int userType, String image) {
        mSpaceId = spaceId;
        mUserId = userId;
        // A null nickname is stored as an empty string; the image url on the next lines
        // is treated the same way.
        mNickName = (nickName != null) ? nickName : "";
        // The custom title may stay null here; getCustomTitle turns null into an empty string on
        // read.
        mCustomTitle = customTitle;
        mLevelType = userType;
        mHeadPortraitUrl = (image != null) ? image : "";
        // For user "42" in space "7" the key is "42_7"; updateUserInfo rebuilds it the same way.
        mUidOrSpaceID = userId + "_" + spaceId;
    }

    /**
     * @description 刷新用户的基础数据
     */
    public boolean updateUserInfo(String spaceId, String userId, String nickName, String customTitle, int userType, String imageUrl) {
        boolean bResult = false;
        // Both the nickname and the image url must pass the check, otherwise nothing changes and
        // false is returned, which tells insertCacheData not to write the database.
        if ((!Utils.checkStrinIsNull(nickName))
                && (!Utils.checkStrinIsNull(imageUrl))) {
            mSpaceId = spaceId;
            mUserId = userId;
            mNickName = nickName;
            mCustomTitle = customTitle;
            mLevelType = userType;
            mHeadPortraitUrl = imageUrl;
            mUidOrSpaceID = userId + "_" + spaceId;
            bResult = true;
        }
        return bResult;
    }

    /**
     * @description 获取联系人ID，格式为UserId_SpaceId
     */
    public String getUidOrSpaceId() {
        return mUidOrSpaceID;
    }

    /**
     * @description 获取圈子ID
     */
    public String getSpaceId() {
        return mSpaceId;
    }

    /**
     * @description 获取用户ID
     */
    public String getPersonalUid() {
        return mUserId;
    }

    /**
     * @description 获取用户昵称
     */
    public String getNickName() {
        return mNickName;
    }

    /**
     * @description 获取职称
     */
    public String getCustomTitle() {
        return (mCustomTitle != null) ? mCustomTitle : "";
    }

    /**
     * @description 获取用户类型，普通圈成员，管理员，圈主
     */
    public int getLevelType() {
        return mLevelType;
    }

    /**
     * @description 获取头像地址
     */
    public String getHeadPortraitUrl() {
        return mHeadPortraitUrl;
    }

    /**
     * @description 获取索引
     */
    String getUidOrSpaceID() {
        return mUidOrSpaceID;
    }

    /**
     * @description 获取数据索引在DB中的ID
     */
    public int getDbIndex() {
        return dbIndex;
    }

    /**
     * @description 设置数据DB索引
     */
    public void setDbIndex(int dbIndex) {
        this.dbIndex = dbIndex;
    }

}
