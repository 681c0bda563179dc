/*
 * Notification record that doubles as an ORMLite table row: each annotated field is one column of
 * xq_notify_message, and the getters and setters are plain. A row holds what the server sent
 * (msgId, msgType, content, sender, time) together with the display fields filled from content, so
 * it can be shown without parsing the XML again. There are two ids: the local row id that the
 * database generates, and the server's msgId.
 */
package com.dalveto.xiaoquan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 通知消息（加圈申请、评论、点赞、@ 等），从服务器取回后存在本地表 xq_notify_message 里。
 * content 是服务器发来的 XML，显示用的 spaceName、icon、nickName、message 等由它解析填入；
 * msgType 1 为加圈申请（系统消息），其余为提醒。flag：加圈申请 1 已同意、2 已拒绝，未处理为 null 或 0。
 */
@DatabaseTable(tableName = "xq_notify_message")
public class QXNotifyMessage extends QXModel {

    /**
     * ORMLite assigns this on insert, so it is 0 on an object not yet stored. It is the key of the
     * local row.
     */
    @DatabaseField(generatedId = true)
    private int id;//本地记录ID
    /**
     * Boxed, so the column can store null. Look up a server message by this value, not by id.
     */
    @DatabaseField
    private Long msgId;//消息ID
    /**
     * A primitive int, so it reads 0 when never set, and 0 is not the join-request type 1.
     */
    @DatabaseField
    private int msgType;//消息类型
    @DatabaseField
    private String content;//消息内容 XML
    @DatabaseField
    private String createTime;//时间
    @DatabaseField
    private Long sender;//发送人ID
    @DatabaseField
    private String senderName;//发送人姓名
    @DatabaseField
    private String senderImage;//发送人头像
    /**
     * An Integer rather than an int, so the column can hold null for an untouched request. Check
     * for null before comparing, e.g. flag != null && flag == 1 for an accepted request.
     */
    @DatabaseField
    private Integer flag;//处理状态
    /**
     * spaceId and postId are Strings while msgId and sender are Longs, so convert before matching
     * them against other ids.
     */
    @DatabaseField
    private String spaceId;//圈子ID
    @DatabaseField
    private String spaceName;//圈子名称
    @DatabaseField
    private String icon;//显示的头像
    @DatabaseField
    private String nickName;//显示的名称
    @DatabaseField
    private String message;//显示的内容
    @DatabaseField
    private String validateContent;//加圈验证信息
    @DatabaseField
    private String postId;//帖子ID

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Long getMsgId() {
        return msgId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Long getSender() {
        return sender;
    }

    public void setSender(Long sender) {
        this.sender = sender;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderImage() {
        return senderImage;
    }

    public void setSenderImage(String senderImage) {
        this.senderImage = senderImage;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getValidateContent() {
        return validateContent;
    }

    public void setValidateContent(String validateContent) {
        this.validateContent = validateContent;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }
}
