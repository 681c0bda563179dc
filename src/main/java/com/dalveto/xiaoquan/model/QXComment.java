/*
 * Plain bean for one comment on a post: the commenter's id, name and avatar, the text, the reply
 * target and the time, with a getter and a setter per field.
 */
package com.dalveto.xiaoquan.model;

/**
 * 帖子的一条评论。targetName 非空时是对 targetName 的回复，不是回复时为 ""。
 */
public class QXComment extends QXModel {

    /**
     * These are boxed Longs, so id and fromId read null until set, and comparing two ids needs
     * equals rather than ==.
     */
    private Long id;//评论ID
    private String content;//评论内容
    private Long fromId;//评论人
    private String fromName;//评论人姓名
    private String fromImage;//评论人头像
    /**
     * Test for a reply with a non-empty check, since a plain comment carries "" here, not null.
     */
    private String targetName;//被回复人姓名
    /**
     * The pattern is fixed-width and zero-padded, so comparing two of these strings orders them by
     * time.
     */
    private String time;//评论时间 yyyy-MM-dd HH:mm:ss

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getFromId() {
        return fromId;
    }

    public void setFromId(Long fromId) {
        this.fromId = fromId;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromImage() {
        return fromImage;
    }

    public void setFromImage(String fromImage) {
        this.fromImage = fromImage;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
