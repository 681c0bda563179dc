/*
 * ORMLite-mapped row of the CONVERSATIONS table, one per conversation, holding its id, title and
 * icon, member list, a summary of the latest message, the unread count and the pinned state. The
 * public string constants are column names, and each one names the column of the field under it,
 * so queries can refer to them. Instances are Serializable and can be passed whole between
 * components. The getters and setters only read and write the fields; none checks or derives a
 * value.
 */
package com.dalveto.xiaoquan.im_bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * IMSDK 会话实体表
 */
@DatabaseTable(tableName = Conversation.TABLE)
public class Conversation implements Serializable {
    public static final String TABLE = "CONVERSATIONS";

    public static final String ID = "_id";
    /**
     * ORMLite assigns this key on insert; it stays 0 on an object that has not been saved.
     */
    @DatabaseField(columnName = ID, generatedId = true)
    private int id;

    /**
     *  会话类型
     */
    public static final String TYPE = "TYPE";
    @DatabaseField(columnName = TYPE)
    private int type;
    /**
     * 会话ID
     */
    public static final String CONV_ID = "CONV_ID";
    /**
     * The only column here declared non-null, so a row with a null convId can't be stored;
     * LONG_STRING maps to a text column with no length limit.
     */
    @DatabaseField(canBeNull = false, columnName = CONV_ID, dataType = DataType.LONG_STRING)
    private String convId;
    /**
     * 用户空间 ID
     */
    public static final String SPACE_ID = "SPACE_ID";
    @DatabaseField(columnName = SPACE_ID, dataType = DataType.LONG_STRING)
    private String spaceId;
    /**
     * 会话名称
     */
    public static final String CONV_TITLE = "CONV_TITLE";
    @DatabaseField(columnName = CONV_TITLE, dataType = DataType.LONG_STRING)
    private String convTitle;
    /**
     * 会话头像地址
     */
    public static final String CONV_ICON_URL = "CONV_ICON_URL";
    @DatabaseField(columnName = CONV_ICON_URL, dataType = DataType.LONG_STRING)
    private String convIconUrl;
    /**
     * 总成员数
     */
    public static final String MEMBER_COUNT = "MEMBER_COUNT";
    /**
     * Stored on its own, not counted from memberIds, so the two are kept in step only by the code
     * that writes them.
     */
    @DatabaseField(columnName = MEMBER_COUNT)
    private int memberCount;
    /**
     * 各成员空间ID
     */
    public static final String MEMBER_IDS = "MEMBER_IDS";
    /**
     * All member ids are stored in one string; its format is set by whoever writes it.
     */
    @DatabaseField(columnName = MEMBER_IDS, dataType = DataType.LONG_STRING)
    private String memberIds;
    /**
     *  最后一条消息发送者
     */
    public static final String LAST_SENDER_ID = "LAST_SENDER_ID";
    @DatabaseField(columnName = LAST_SENDER_ID, dataType = DataType.LONG_STRING)
    private String lastSenderId;
    /**
     * 文字(最新一条) 文字内容
     */
    public static final String TEXT = "TEXT";
    /**
     * The field is textMsg but the column is TEXT; queries must use the constant.
     */
    @DatabaseField(columnName = TEXT, dataType = DataType.LONG_STRING)
    private String textMsg;
    /**
     *  最后一条消息类型
     */
    public static final String LAST_MSG_TYPE = "LAST_MSG_TYPE";
    @DatabaseField(columnName = LAST_MSG_TYPE)
    private int lastMsgType;
    /**
     *  未读数
     */
    public static final String UNREAD_COUNT = "UNREAD_COUNT";
    /**
     * A plain stored count; nothing in this class raises or clears it.
     */
    @DatabaseField(columnName = UNREAD_COUNT)
    private int unreadCount;
    /**
     *  最后时间戳
     */
    public static final String LATEST_MSG_TIME = "LATEST_MSG_TIME";
    /**
     * A plain long; its unit is whatever the callers write.
     */
    @DatabaseField(columnName = LATEST_MSG_TIME)
    private long latestMsgTime;
    /**
     *  置顶会话
     */
    public static final String TOP_CONVERSATION = "TOP_CONVERSATION";
    /**
     * getTopConversation and isTopConversation both return this field.
     */
    @DatabaseField(columnName = TOP_CONVERSATION)
    private boolean topConversation;

    /**
     * 置顶时间
     * */
    public static final String TOP_TIME = "TOP_TIME";
    /**
     * Kept apart from topConversation; nothing here clears it when a conversation is unpinned.
     */
    @DatabaseField(columnName = TOP_TIME)
    private long topTime;


    /**
     * 扩展字段
     */
    public static final String ATTRS = "ATTRS";
    /**
     * Free-form text for extra values, stored as written.
     */
    @DatabaseField(columnName = ATTRS, dataType = DataType.LONG_STRING)
    private String attrs;
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getConvId() {
        return convId;
    }

    public void setConvId(String convId) {
        this.convId = convId;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public String getConvTitle() {
        return convTitle;
    }

    public void setConvTitle(String convTitle) {
        this.convTitle = convTitle;
    }

    public String getConvIconUrl() {
        return convIconUrl;
    }

    public void setConvIconUrl(String convIconUrl) {
        this.convIconUrl = convIconUrl;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public String getMemberIds() {
        return memberIds;
    }

    public void setMemberIds(String memberIds) {
        this.memberIds = memberIds;
    }

    public String getLastSenderId() {
        return lastSenderId;
    }

    public void setLastSenderId(String lastSenderId) {
        this.lastSenderId = lastSenderId;
    }

    public String getTextMsg() {
        return textMsg;
    }

    public void setTextMsg(String textMsg) {
        this.textMsg = textMsg;
    }

    public int getLastMsgType() {
        return lastMsgType;
    }

    public void setLastMsgType(int lastMsgType) {
        this.lastMsgType = lastMsgType;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public long getLatestMsgTime() {
        return latestMsgTime;
    }

    public void setLatestMsgTime(long latestMsgTime) {
        this.latestMsgTime = latestMsgTime;
    }

    public boolean getTopConversation(){
        return topConversation;
    }

    public void setTopConversation(boolean isTop){
        this.topConversation = isTop;
    }

    /**
     * Same result as getTopConversation; the two names read one field.
     */
    public boolean isTopConversation(){
        return topConversation;
    }

    public long getTopTime() {
        return topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public String getAttrs() {
        return attrs;
    }

    public void setAttrs(String attrs) {
        this.attrs = attrs;
    }
}
