/*
 * Carries one user's flags for one circle, identified by uid and spaceId, along with the circle's
 * name and image. Every flag is a plain String, with no parsing, defaults or checks. The fields
 * have no ORMLite annotations and exist only in memory; they are serializable through QXModel.
 * Callers fill the fields through setters and read them back through getters, and nothing here
 * relates one flag to another.
 */
package com.dalveto.xiaoquan.model;

public class QXPermission extends QXModel{
    /**
     * Boxed ids, so both stay null until set. They are Long here, while QXMember keeps spaceId as
     * a String.
     */
    private Long uid;
    private Long spaceId;
    private String name;
    private String image;
    private String isFollowFlag;
    private String canSetNotice;
    private String nameOrCover;
    private String reportPost;
    private String editAlbum;
    private String postTop;
    private String delPostOrReply;
    /**
     * Written both by setMemberTitleFlag and by the alias setMemberTitle; no separate title field
     * exists.
     */
    private String memberTitleFlag;
    private String agreeJoinSpace;
    private String kickMember;
    private String memberType;
    private String isJoin;
    private String isPublic;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(Long spaceId) {
        this.spaceId = spaceId;
    }

    public String getNameOrCover() {
        return nameOrCover;
    }

    public void setNameOrCover(String nameOrCover) {
        this.nameOrCover = nameOrCover;
    }

    public String getReportPost() {
        return reportPost;
    }

    public void setReportPost(String reportPost) {
        this.reportPost = reportPost;
    }

    public String getEditAlbum() {
        return editAlbum;
    }

    public void setEditAlbum(String editAlbum) {
        this.editAlbum = editAlbum;
    }

    public String getPostTop() {
        return postTop;
    }

    public void setPostTop(String postTop) {
        this.postTop = postTop;
    }

    public String getDelPostOrReply() {
        return delPostOrReply;
    }

    public void setDelPostOrReply(String delPostOrReply) {
        this.delPostOrReply = delPostOrReply;
    }

    public String getAgreeJoinSpace() {
        return agreeJoinSpace;
    }

    public void setAgreeJoinSpace(String agreeJoinSpace) {
        this.agreeJoinSpace = agreeJoinSpace;
    }

    public String getKickMember() {
        return kickMember;
    }

    public void setKickMember(String kickMember) {
        this.kickMember = kickMember;
    }

    public String getMemberType() {
        return memberType;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public String getIsJoin() {
        return isJoin;
    }

    public void setIsJoin(String isJoin) {
        this.isJoin = isJoin;
    }

    public String getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(String isPublic) {
        this.isPublic = isPublic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getIsFollowFlag() {
        return isFollowFlag;
    }

    public void setIsFollowFlag(String isFollowFlag) {
        this.isFollowFlag = isFollowFlag;
    }

    public String getCanSetNotice() {
        return canSetNotice;
    }

    public void setCanSetNotice(String canSetNotice) {
        this.canSetNotice = canSetNotice;
    }

    /**
     * Despite its name, this setter stores its argument in memberTitleFlag, so getMemberTitleFlag
     * returns what was passed here.
     */
    public void setMemberTitle(String memberTitle) {
        this.memberTitleFlag = memberTitle;
    }

    public String getMemberTitleFlag() {
        return memberTitleFlag;
    }

    public void setMemberTitleFlag(String memberTitleFlag) {
        this.memberTitleFlag = memberTitleFlag;
    }
}
