/*
 * Holds the shared values for the chat layer: record field names used in queries, page size,
 * action prefixes, conversation type codes (group 0, space 1, single 2), member level codes,
 * unread-count modes and refresh intervals in milliseconds.
 */
package com.dalveto.xiaoquan.im_model;

/**
 * IM相关常量
 */
public class Constant {

    public static final String CREATED_AT = "createdAt";
    public static final String UPDATED_AT = "updatedAt";
    public static final String OBJECT_ID = "objectId";

    public static final int PAGE_SIZE = 10;

    public static final String PROTOCOL_HEAD_DRAW = "action.imdraw.xiaoquan.com";

    public static final String PROTOCOL_HEAD_CHEST = "action.imchest.xiaoquan.com";

    public static final String PROTOCOL_HEAD_GIFT = "action.imgift.xiaoquan.com";

    public static int CONVERSATION_TYPE_GROUP = 0;

    /**
     * Derived from the group code: space is 0 + 1 = 1 and single is 0 + 2 = 2. These values are
     * compared with a conversation's "type" attribute and with the stored chat type.
     */
    public static int CONVERSATION_TYPE_SPACE = (CONVERSATION_TYPE_GROUP + 1);

    public static int CONVERSATION_TYPE_SINGLE = (CONVERSATION_TYPE_GROUP + 2);

    public static int LEVEL_TYPE_MEMBER = 1;

    public static int LEVEL_TYPE_MASTER = 2;

    public static int LEVEL_TYPE_MANAGER = 3;

    /**
     * Modes handed to the database insert. Every call in ConversationManager passes UNCHANGED,
     * because it only refreshes conversation data.
     */
    public static int UNREAD_COUNT_RESET = 0;

    public static int UNREAD_COUNT_ADD_ONE = 1;

    public static int UNREAD_COUNT_UNCHANGED = 2;

    public static int UPDATE_MEMBER_INFO_INTERVAL = 5*60*1000;//ms

    public static int UPDATE_CONV_DATA_INTERVAL = 3*60*1000;//ms

    public static int INITIATIVE_UPDATE_CONVATTRIBUTE_INTERVAL = 5*1000;//主动更新会话属性的时间间隔 单位：ms

    /**
     * 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, which fits in int arithmetic before widening to
     * long.
     */
    public static long UPDATE_SMILEY_INTERVAL = 3*24*60*60*1000;//表情数据每3天更新一次

}
