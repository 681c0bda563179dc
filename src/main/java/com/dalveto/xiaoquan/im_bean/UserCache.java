/*
 * ORMLite-mapped row of USER_CACHE, a local copy of a message sender's profile: ids, nickname, an
 * optional group title, a level and an avatar address. The public constants are the column names
 * for queries, and each one names the column of the field under it. MSG_USER_ID is indexed for
 * lookup by sender. The accessors only copy values.
 */
package com.dalveto.xiaoquan.im_bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 用于缓存用户信息到本地
 */
@DatabaseTable(tableName = UserCache.TABLE)
public class UserCache implements Serializable {
    public static final String TABLE = "USER_CACHE";

    public static final String ID = "_id";
    /**
     * ORMLite assigns this key on insert.
     */
    @DatabaseField(columnName = ID, generatedId = true)
    private int id;
    /**
     * 消息发送人Id
     */
    public static final String MSG_USER_ID = "MSG_USER_ID";
    /**
     * Indexed and non-null, but not unique, so one sender can have several cached rows unless
     * callers prevent it.
     */
    @DatabaseField(canBeNull = false, columnName = MSG_USER_ID, dataType = DataType.LONG_STRING, index = true)
    private String msgUserId;
    /**
     * 空间ID
     */
    public static final String SPACE_ID = "SPACE_ID";
    /**
     * spaceId, userId and nickname are non-null columns; saving a row with any of them null fails.
     */
    @DatabaseField(canBeNull = false, columnName = SPACE_ID, dataType = DataType.LONG_STRING)
    private String spaceId;
    /**
     * 用户所在APP的ID
     * */
    public static final String USER_ID = "USER_ID";
    @DatabaseField(canBeNull = false, columnName = USER_ID, dataType = DataType.LONG_STRING)
    private String userId;
    /**
     * 用户名
     * */
    public static final String NICKNAME = "NICKNAME";
    @DatabaseField(canBeNull = false, columnName = NICKNAME, dataType = DataType.LONG_STRING)
    private String nickname;
    /**
     * 用户群组名称
     * */
    public static final String CUSTOM_TITLE = "CUSTOM_TITLE";
    /**
     * Nullable, like avatarUrl, so these two may be missing for a cached user.
     */
    @DatabaseField(columnName = CUSTOM_TITLE, dataType = DataType.LONG_STRING)
    private String customTitle;
    /**
     * 职级
     * */
    public static final String LEVEL_TYPE = "LEVEL_TYPE";
    /**
     * A primitive int is never null, so a levelType left unset is stored as 0.
     */
    @DatabaseField(canBeNull = false, columnName = LEVEL_TYPE)
    private int levelType;
    /**
     * 头像地址
     * */
    public static final String AVATAR_URL = "AVATAR_URL";
    @DatabaseField(columnName = AVATAR_URL, dataType = DataType.LONG_STRING)
    private String avatarUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMsgUserId() {
        return msgUserId;
    }

    public void setMsgUserId(String msgUserId) {
        this.msgUserId = msgUserId;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getCustomTitle() {
        return customTitle;
    }

    public void setCustomTitle(String customTitle) {
        this.customTitle = customTitle;
    }

    public int getLevelType() {
        return levelType;
    }

    public void setLevelType(int levelType) {
        this.levelType = levelType;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
