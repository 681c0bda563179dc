/*
 * Holds one row of the conversation list. Fixed fields keep the id, type, latest time, unread
 * count and pin flag. A string-keyed attrs map, reached through typed getters and setters, holds
 * the title, icon, member data, last sender, text, nickname, space id and mention count. The int
 * getters fall back to 0, or to IMMsgType.UNKNOWN's ordinal, when the key is absent. MessageAgent
 * fills one of these after each of the user's own sends and passes it to the database.
 */
package com.dalveto.xiaoquan.im_data;

import java.util.HashMap;

public class IMConv extends AbstractDataProvider.Data {
    public static final String ATTR_CONV_ICON="conv_icon";
    public static final String ATTR_CONV_MEMBER = "conv_member";
    public static final String ATTR_IM_MSG_TYPE = "immsg_type";
    public static final String ATTR_SENDER_ID = "sender_id";
    public static final String ATTR_TEXT = "text";
    public static final String ATTR_TITLE = "title";
    public static final String ATTR_NICKNAME = "nickname";
    public static final String ATTR_SPACE_TYPE ="space_type";
    public static final String ATTR_AT_ON_UNREAD = "at_on_unread";
    public static final String ATTR_MEMBER_ID = "member_id";
    public static final String ATTR_SPACEID="spaceId";

    public boolean isTop;

    public IMConvType type;
    public String convId;
    public long latestMsgTime;

    public void setChatType(int type){
        putAttr(ATTR_SPACE_TYPE, type);
    }


    public int getChatType(){
        // The stored value must be an Integer: the (int) cast unboxes it and throws
        // ClassCastException for any other boxed type, such as Long.
        return getAttr(ATTR_SPACE_TYPE) == null ? 0:(int)getAttr(ATTR_SPACE_TYPE);
    }


    public int unreadCount;
    /**
     * Public and returned directly by getAttrs, so callers edit this same map; its keys are the
     * ATTR_ constants.
     */
    public HashMap<String, Object> attrs = new HashMap<String,Object>();

    public void setIMMsgType(int type){
        putAttr(ATTR_IM_MSG_TYPE, type);
    }

    public int getIMMsgType(){
        // The ordinal indexes IMMsgType, and IMMsgType.valueOf(int) turns it back, mapping
        // out-of-range numbers to UNKNOWN.
        return getAttr(ATTR_IM_MSG_TYPE) == null ? IMMsgType.UNKNOWN.ordinal() : (int)getAttr(ATTR_IM_MSG_TYPE);
    }

    public void setConvId(String convId){
        this.convId = convId;
    }

    public String getConvId(){
        return convId;
    }

    public void setIMConvType(IMConvType type){
        this.type = type;
    }

    public IMConvType getIMConvType(){
        return this.type;
    }

    public long getLatestMsgTime() {
        return latestMsgTime;
    }

    public void setLatestMsgTime(long msgTime) {
        this.latestMsgTime = msgTime;
    }

    public String getConvTitle(){
        return (String) getAttr(ATTR_TITLE);
    }

    public void setConvTitle(String title){
        putAttr(ATTR_TITLE, title);
    }

    public String getConvIconUrl(){
        return (String)getAttr(ATTR_CONV_ICON);
    }

    public void setConvIconURL(String url){
        putAttr(ATTR_CONV_ICON, url);
    }

    public void setMemberNum(int num) {
        putAttr(ATTR_CONV_MEMBER, num);
    }

    public int getMemberNum(){
        return getAttr(ATTR_CONV_MEMBER) == null ? 0 : (int)getAttr(ATTR_CONV_MEMBER);
    }

    public void setMemberIdList(String idList){
        putAttr(ATTR_MEMBER_ID,idList);
    }

    public String getMemberIdList(){
        return (String)getAttr(ATTR_MEMBER_ID);
    }

    public String getLastSendID(){
        return (String) getAttr(ATTR_SENDER_ID);
    }
    
    public void setLastSendID(String sid){
        putAttr(ATTR_SENDER_ID, sid);
    }

    public String getLastSendText(){
        return (String) getAttr(ATTR_TEXT);
    }
    
    public void setLastSendText(String text){
        putAttr(ATTR_TEXT, text);
    }

    public String getLasthSendNickname(){
        return (String) getAttr(ATTR_NICKNAME);
    }

    public void setLasthSendNickName(String nickName){
        putAttr(ATTR_NICKNAME,nickName);
    }

    public void setSpaceId(String spaceId){
        putAttr(ATTR_SPACEID,spaceId);
    }

    public String getSpaceId(){
        return (String)getAttr(ATTR_SPACEID);
    }

    public int getAtOnUnread(){
        return getAttr(ATTR_AT_ON_UNREAD) == null ? 0 : (int)getAttr(ATTR_AT_ON_UNREAD);
    }

    public void setAtOnUnread(int unread){
        putAttr(ATTR_AT_ON_UNREAD, unread);
    }

    /**
     * Kept as a plain field, not in attrs, so it is not part of the attribute map.
     */
    private boolean addAtAttrFlag;
    public boolean getAddAtAttrFlag(){
        return addAtAttrFlag;
    }
    public void setAddAtAttrFlag(boolean flag){
        addAtAttrFlag = flag;
    }

    public void putAttr(String attrName, Object value){
        attrs.put(attrName, value);
    }

    public Object getAttr(String attrName){
        return attrs.get(attrName);
    }

    public HashMap<String, Object> getAttrs(){
        return attrs;
    }


    @Override
    public long getId() {
        // Returns 0 for every conversation.
        return 0;
    }

    @Override
    public int getViewType() {
        // Throws NullPointerException when type was never set; the value follows IMConvType
        // declaration order.
        return type.ordinal();
    }

    @Override
    public String getText() {
        return null;
    }
}
