/*
 * Holds one post in a circle as in-memory data, serializable through QXModel. It carries the
 * author, counts, flags, the content, and nested objects: a media list, a vote, an event, a draw
 * box, favorites, and the members who liked or read the post. A repost points to the original post
 * through originalInfo, which is another QXPost. Most flags are boxed Long or String values with
 * no defaults, so they read as null until set. Several setters are aliases that write the same
 * field under another property name.
 */
package com.dalveto.xiaoquan.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 小泉帖子
 */
 
public class QXPost extends QXModel
{
    public List<QXMember> getLikePeople() {
        return likePeople;
    }

    public void setLikePeople(List<QXMember> likePeople) {
        this.likePeople = likePeople;
    }

    public List<QXMember> getReadPeople() {
        return readPeople;
    }

    public void setReadPeople(List<QXMember> readPeople) {
        this.readPeople = readPeople;
    }
    
    /** id **/
    private Long id;
    
    /** 圈ID **/
    private Long spaceId;
    
    /** 帖子发布人ID **/
    private Long ownerId;
    
    /** 帖子发布人名称 **/
    private String ownerName;
    
    /** 帖子发布人头像 **/
    private String ownerImage;
    
    /** 帖子类型 **/
    private Long postType;


    /**
     * Kept as the raw string handed to setCreateTime; it is never parsed here.
     */
    private String createTime;

    /**
     * Int notice marker, written only by setIsNotice(int). It is separate from the boolean
     * announcement field, which setIsNotice(boolean) writes.
     */
    private int isNotice;

    private boolean read;

    private List<QXMember> likePeople;

    public String getReadNoticeCount() {
        return readNoticeCount;
    }

    public void setReadNoticeCount(String readNoticeCount) {
        this.readNoticeCount = readNoticeCount;
    }

    private String readNoticeCount;

    private List<QXMember> readPeople;

    public boolean isAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(boolean announcement) {
        this.announcement = announcement;
    }

    /**
     * Boolean flag written by setAnnouncement and by the overload setIsNotice(boolean).
     * isAnnouncement reads it.
     */
    private boolean announcement;

    /** 评论次数**/
    private Long commentCount;
    
    private Long hasAA;
    
    /** 点赞次数**/
    private Long praiseCount;
    
    /**
     * Like the other boxed Long flags, this stays null until set. Unboxing it to a primitive
     * before it is set throws NullPointerException.
     */
    private Long isPrivate;

    private Long isReport;
    
    /** 用户是否赞过	**/
    private Long isPraise;

    /** 是否置顶	**/
    private Long isTop;
    
    /** 是否可以评论	**/
    private Long canComment;
    
    /** 是否可以赞	**/
    private Long canPraise;
    
    /** 是否可以转发	**/
    private Long canReprint;
    
    private Long isDel;
    
    /** 内容	**/
    private String content;
    
    private Long spacePrivate;
    
    private Long spaceOwner;
    
    private Long selfInSpaceType;
    
    private Long isJoin;
    
    /** 是否有投票 **/
    private Long hasVote;
    
    /** 帖子里的图片 **/
    private List<QXMediaClip> media = new ArrayList<QXMediaClip>();
    /**
     *  投票 
     */
    private QXVote vote;

    /**
     * 原贴
     */
    private QXPost originalInfo;//转发帖子
    /**
     * 圈的名称
     */
    private String spaceName;
    /**
     *  标记本条贴的类型
     */
    private int itemFlag = -1;
    /**
     *  点赞数组
     */
    private List<QXFavorite> favoriteList;
    /**
     *  用户是否读过该通知
     */
    private String readFlag;
    /**
     *  圈活动
     */
    private QXEvent eventInfo;
    /**
     * 圈活动Flag
     */
    private String hasEvent;
    /**
     * 成员在圈内的头衔
     */
    private String memberTitle;
    /**
     * 是否有红包
     */
    private String hasBox;
    /**
     * 帖子抽奖信息
     */
    private QXDrawBox boxInfo;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(Long spaceId) {
        this.spaceId = spaceId;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerImage() {
        return ownerImage;
    }

    public void setOwnerImage(String ownerImage) {
        this.ownerImage = ownerImage;
    }

    public Long getPostType() {
        return postType;
    }

    public void setPostType(Long postType) {
        this.postType = postType;
    }

    public Long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(Long commentCount) {
        this.commentCount = commentCount;
    }

    public Long getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(Long praiseCount) {
        this.praiseCount = praiseCount;
    }

    public Long getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(Long isPrivate) {
        this.isPrivate = isPrivate;
    }

    public Long getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(Long isPraise) {
        this.isPraise = isPraise;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Long getCanComment() {
        return canComment;
    }

    public void setCanComment(Long canComment) {
        this.canComment = canComment;
    }

    public Long getCanPraise() {
        return canPraise;
    }

    public void setCanPraise(Long canPraise) {
        this.canPraise = canPraise;
    }

    public Long getCanReprint() {
        return canReprint;
    }

    public void setCanReprint(Long canReprint) {
        this.canReprint = canReprint;
    }

    public Long getIsDel() {
        return isDel;
    }

    public void setIsDel(Long isDel) {
        this.isDel = isDel;
    }

    public Long getIsReport() {
        return isReport;
    }

    public void setIsReport(Long isReport) {
        this.isReport = isReport;
    }

    public Long getIsTop() {
        return isTop;
    }

    public void setIsTop(Long isTop) {
        this.isTop = isTop;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getSpacePrivate() {
        return spacePrivate;
    }

    public void setSpacePrivate(Long spacePrivate) {
        this.spacePrivate = spacePrivate;
    }

    public Long getSpaceOwner() {
        return spaceOwner;
    }

    public void setSpaceOwner(Long spaceOwner) {
        this.spaceOwner = spaceOwner;
    }

    public Long getSelfInSpaceType() {
        return selfInSpaceType;
    }

    public void setSelfInSpaceType(Long selfInSpaceType) {
        this.selfInSpaceType = selfInSpaceType;
    }
    
    /**
     * Alias of setSelfInSpaceType; both write selfInSpaceType.
     */
    public void setSpaceMemberType(Long selfInSpaceType) {
        this.selfInSpaceType = selfInSpaceType;
    }

    public Long getIsJoin() {
        return isJoin;
    }

    public void setIsJoin(Long isJoin) {
        this.isJoin = isJoin;
    }

    public Long getHasAA() {
        return hasAA;
    }

    public void setHasAA(Long hasAA) {
        this.hasAA = hasAA;
    }

    public Long getHasVote()
    {
        return hasVote;
    }
    public void setHasVote(Long hasVote)
    {
        this.hasVote = hasVote;
    }

    /**
     * Returns the stored list itself, not a copy. It starts as an empty ArrayList, so it is
     * non-null unless setMedia(null) is called.
     */
    public List<QXMediaClip> getMedia()
    {
        return media;
    }
    public void setMedia(List<QXMediaClip> media)
    {
        this.media = media;
    }
    /**
     * Copies the array into a new ArrayList, so the list can grow and later changes to the array
     * do not show in it. A null array makes Arrays.asList throw NullPointerException.
     */
    public void setPhoto(QXMediaClip[] media)
    {
        this.media = new ArrayList<QXMediaClip>(Arrays.asList(media));
    }

    public QXVote getVote()
    {
        return vote;
    }
    public void setVote(QXVote vote)
    {
        this.vote = vote;
    }
    /**
     * Alias of setVote.
     */
    public void setVoteInfo(QXVote vote)
    {
        this.vote = vote;
    }
    /**
     * The reposted original, itself a QXPost, so originals can nest. It is null for a post that is
     * not a repost.
     */
    public QXPost getOriginalInfo()
    {
        return originalInfo;
    }
    public void setOriginalInfo(QXPost originalInfo)
    {
        this.originalInfo = originalInfo;
    }

    /**
     * Overload trap: the boolean form sets announcement, while setIsNotice(int) sets the separate
     * isNotice field. getIsNotice does not reflect a call made with a boolean.
     */
    public void setIsNotice(boolean isNotice) {
        this.announcement = isNotice;
    }

    /**
     * Same copy as setPhoto: it builds a fresh ArrayList from the array and replaces media.
     */
    public void setPicture(QXMediaClip[] media)
    {
        this.media = new ArrayList<QXMediaClip>(Arrays.asList(media));
    }
    /**
     * Alias of setId.
     */
    public void setPostId(Long id) {
        this.id = id;
    }
    public String getSpaceName() {
        return spaceName;
    }

    public void setSpaceName(String spaceName) {
        this.spaceName = spaceName;
    }
    
    /**
     * Returns -1 until setItemFlag stores another value.
     */
    public int getItemFlag() {
        return itemFlag;
    }

    public void setItemFlag(int itemFlag) {
        this.itemFlag = itemFlag;
    }

    public List<QXFavorite> getFavoriteList() {
        return favoriteList;
    }

    public void setFavoriteList(List<QXFavorite> favoriteList) {
        this.favoriteList = favoriteList;
    }

    public boolean isRead(){
        return read;
    }
    public void setRead(boolean read){
        this.read = read;
    }

    public int getIsNotice() {
        return isNotice;
    }
    /**
     * Writes only the int isNotice field; announcement is left unchanged.
     */
    public void setIsNotice(int notice){
        this.isNotice = notice;
    }
    public String getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(String readFlag) {
        this.readFlag = readFlag;
    }

    public QXEvent getEventInfo() {
        return eventInfo;
    }

    public void setEventInfo(QXEvent eventInfo) {
        this.eventInfo = eventInfo;
    }

    public String getHasEvent() {
        return hasEvent;
    }

    public void setHasEvent(String hasEvent) {
        this.hasEvent = hasEvent;
    }

    public String getMemberTitle() {
        return memberTitle;
    }

    public void setMemberTitle(String memberTitle) {
        this.memberTitle = memberTitle;
    }

    public String getHasBox() {
        return hasBox;
    }

    public void setHasBox(String hasBox) {
        this.hasBox = hasBox;
    }

    public QXDrawBox getBoxInfo() {
        return boxInfo;
    }

    public void setBoxInfo(QXDrawBox boxInfo) {
        this.boxInfo = boxInfo;
    }


}
