/*
 * Maps one ORMLite table row per circle the current user belongs to, holding the circle's name and
 * image and the user's own name and image in it. The public column-name constants let queries name
 * the same columns that the annotations declare. id is generated by the database and has no
 * accessor, so rows are told apart by the fields that do have accessors.
 */
package com.dalveto.xiaoquan.im_bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 当前用户在各圈子里的信息（圈子名称、头像，自己的圈内昵称、头像），用于圈聊会话的显示
 */
@DatabaseTable(tableName = MeConversationInfo.TABLE)
public class MeConversationInfo implements Serializable {
    public static final String TABLE = "ME_CONVERATION_INFO";

    public static final String ID = "_id";
    /**
     * With generatedId the database assigns the id on insert, so new objects leave it unset.
     */
    @DatabaseField(columnName = ID, generatedId = true)
    private int id;
    /**
     * 圈子ID
     */
    public static final String SPACE_ID = "SPACE_ID";
    /**
     * spaceId is the only column declared not-null, so a row must be saved with a circle id. All
     * text columns use LONG_STRING, ORMLite's long text type.
     */
    @DatabaseField(canBeNull = false, columnName = SPACE_ID, dataType = DataType.LONG_STRING)
    private String spaceId;
    /**
     * 圈子名称
     */
    public static final String SPACE_NAME = "SPACE_NAME";
    @DatabaseField(columnName = SPACE_NAME, dataType = DataType.LONG_STRING)
    private String spaceName;
    /**
     * 圈子头像
     */
    public static final String SPACE_IMAGE = "SPACE_IMAGE";
    @DatabaseField(columnName = SPACE_IMAGE, dataType = DataType.LONG_STRING)
    private String spaceImage;
    /**
     * 自己在圈子里的昵称
     */
    public static final String MEMBER_NAME = "MEMBER_NAME";
    @DatabaseField(columnName = MEMBER_NAME, dataType = DataType.LONG_STRING)
    private String memberName;
    /**
     * 自己在圈子里的头像
     */
    public static final String MEMBER_IMAGE = "MEMBER_IMAGE";
    @DatabaseField(columnName = MEMBER_IMAGE, dataType = DataType.LONG_STRING)
    private String memberImage;

    public String getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public String getSpaceName() {
        return spaceName;
    }

    public void setSpaceName(String spaceName) {
        this.spaceName = spaceName;
    }

    public String getSpaceImage() {
        return spaceImage;
    }

    public void setSpaceImage(String spaceImage) {
        this.spaceImage = spaceImage;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getMemberImage() {
        return memberImage;
    }

    public void setMemberImage(String memberImage) {
        this.memberImage = memberImage;
    }
}
