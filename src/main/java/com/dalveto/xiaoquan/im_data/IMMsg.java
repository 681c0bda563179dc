package com.dalveto.xiaoquan.im_data;

import com.dalveto.xiaoquan.im_model.User;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一条聊天消息。文字放在 text，其余信息（发送人昵称 nickname、图片/语音地址 url、
 * 被 @ 的用户 atMembers、系统消息标记 system 等）放在 attrs 里。
 */
public class IMMsg implements Serializable {

    /** 本地数据库中的记录 id，未入库时为 0 */
    public long recordId;
    public String convId;
    public String msgId;
    public String senderId;
    public IMMsgType type = IMMsgType.UNKNOWN;
    public IMMsgStatus status = IMMsgStatus.UNKNOWN;
    /** 发送时间（毫秒） */
    public long sendTime;
    public String text;
    /** 语音消息是否已听过：0 未读，1 已读 */
    public int readCount;
    public Map<String, Object> attrs = new HashMap<String, Object>();

    public IMMsg(String convId) {
        this.convId = convId;
    }

    public void putAttr(String attrName, Object value) {
        attrs.put(attrName, value);
    }

    public Object getAttr(String attrName) {
        return attrs == null ? null : attrs.get(attrName);
    }

    /**
     * 返回 attrs 本身，修改会写回消息
     */
    public Map<String, Object> getAttrs() {
        return attrs;
    }

    /**
     * 图片、语音的地址（网络地址或本机文件路径）
     */
    public String getUrl() {
        return (String) getAttr("url");
    }

    /**
     * 系统消息：attrs 中 system 为 "1"
     */
    public boolean isSystem() {
        return type == IMMsgType.SYSTEM_MSG || "1".equals(getAttr("system"));
    }

    /**
     * 消息 @ 了当前用户：attrs 中的 atMembers 含有当前用户 id
     */
    public boolean isAtMe() {
        Object atMembers = getAttr("atMembers");
        return atMembers instanceof List && ((List<?>) atMembers).contains(User.getCurrentUserId());
    }
}
