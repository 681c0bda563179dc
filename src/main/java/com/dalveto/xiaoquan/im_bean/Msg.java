/*
 * ORMLite-mapped row of the MSGS_ table, one per chat message, linked to its conversation by a
 * conversation id string. The public constants are the column names, each naming the column of the
 * field under it. The CONVERATION_ID spelling is the real column name and must be used as written
 * in queries. The accessors do no checks or conversions.
 */
package com.dalveto.xiaoquan.im_bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * IMSDK 消息体表
 */
@DatabaseTable(tableName = Msg.TABLE)
public class Msg implements Serializable {
    public static final String TABLE = "MSGS_";

    public static final String ID = "_id";
    /**
     * ORMLite assigns this key on insert; it is 0 until the row is saved.
     */
    @DatabaseField(columnName = ID, generatedId = true)
    private int id;
    /**
     * 会话Id
     */
    public static final String CONVERATION_ID = "CONVERATION_ID";
    /**
     * Indexed so that queries for one conversation's messages can use the index instead of
     * scanning the table; null is rejected.
     */
    @DatabaseField(canBeNull = false, columnName = CONVERATION_ID, index = true, dataType = DataType.LONG_STRING)
    private String conversationId;
    /**
     * 消息Id
     */
    public static final String MSG_ID = "MSG_ID";
    /**
     * Non-null but not declared unique, so the same message id can be stored more than once.
     */
    @DatabaseField(canBeNull = false, columnName = MSG_ID, dataType = DataType.LONG_STRING)
    private String msgId;
    /**
     * 发送人空间Id
     */
    public static final String SENDER_ID = "SENDER_ID";
    @DatabaseField(canBeNull = false, columnName = SENDER_ID, dataType = DataType.LONG_STRING)
    private String senderId;
    /**
     * 消息类型
     */
    public static final String TYPE = "TYPE";
    /**
     * Plain ints whose meanings are set by callers; no value is checked here.
     */
    @DatabaseField(columnName = TYPE)
    private int type;
    /**
     * 消息状态
     */
    public static final String STATUS = "STATUS";
    @DatabaseField(columnName = STATUS)
    private int status;
    /**
     * 发送时间
     */
    public static final String SEND_TIME = "SEND_TIME";
    /**
     * Indexed, which suits ordering or filtering messages by time.
     */
    @DatabaseField(columnName = SEND_TIME, index = true)
    private long sendTime;
    /**
     * 阅读人数
     */
    public static final String READ_COUNT = "READ_COUNT";
    @DatabaseField(columnName = READ_COUNT)
    private int readCount;
    /**
     * 文字消息的内容
     */
    public static final String TEXT = "TEXT";
    /**
     * The field is msgContent but the column is TEXT.
     */
    @DatabaseField(columnName = TEXT, dataType = DataType.LONG_STRING)
    private String msgContent;
    /**
     * 扩展字段
     */
    public static final String ATTRS = "ATTRS";
    @DatabaseField(columnName = ATTRS, dataType = DataType.LONG_STRING)
    private String attrs;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getAttrs() {
        return attrs;
    }

    public void setAttrs(String attrs) {
        this.attrs = attrs;
    }
}
