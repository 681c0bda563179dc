/*
 * Turns messages and conversations from the AVIM chat SDK into the app's IMMsg and IMConv records,
 * and builds the one-line preview text for a conversation list. convert2IMMsg handles received
 * messages and setFromMe handles messages the current user sends. Both fill the common fields and
 * then call initIMMsg, which switches on the SDK type code to a per-type initializer. Each
 * initializer copies the message's custom attributes and splits infoID. createConvData takes such
 * an IMMsg as a conversation's latest message and derives the title and icon from the conversation
 * type. outlineOfMsg reads the stored type and text back from an IMConv to format the preview.
 */
package com.dalveto.xiaoquan.im_messagehelp;

import android.text.TextUtils;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avos.avoscloud.im.v2.messages.AVIMVideoMessage;
import com.dalveto.xiaoquan.im_controller.AVIMCustomImageMessage;
import com.dalveto.xiaoquan.im_data.IMConv;
import com.dalveto.xiaoquan.im_data.IMConvType;
import com.dalveto.xiaoquan.im_data.IMMsg;
import com.dalveto.xiaoquan.im_data.IMMsgStatus;
import com.dalveto.xiaoquan.im_data.IMMsgType;
import com.dalveto.xiaoquan.im_data.IMUserInfo;
import com.dalveto.xiaoquan.im_data.UserInfoCacheManager;
import com.dalveto.xiaoquan.im_model.Constant;
import com.dalveto.xiaoquan.im_model.User;
import com.dalveto.xiaoquan.im_utils.JsonUtils;
import com.dalveto.xiaoquan.im_utils.Logger;
import com.dalveto.xiaoquan.im_utils.Utils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 加载会话的工具类
 *
 */

public class MessageHelp {

    /**
     * 初始化IMConv中的标题和头像
     */
    public IMConv createConvData(AVIMConversation avimConv, IMMsg newMsg){
        // The conv is returned even when avimConv is null or an exception stops the block partway,
        // so callers can get a record holding only the fields set before the failure.
        IMConv conv = new IMConv();
        if(null != avimConv){
            try {
                String myUID;
                List<String> tempMembers;
                conv.setConvId(avimConv.getConversationId());
                conv.setSpaceId((String) avimConv.getAttribute("spaceId"));
                conv.setMemberNum(avimConv.getMembers().size());
                // Member ids are stored as a JSON string rather than a list.
                conv.setMemberIdList(JsonUtils.toJsonString(avimConv.getMembers()));
                conv.setLatestMsgTime(newMsg.sendTime);
                conv.setIMConvType(IMConvType.CHAT);
                // Only the enum ordinal is stored, so reordering IMMsgType constants changes the
                // meaning of values already saved.
                conv.setIMMsgType(newMsg.type.ordinal());
                conv.setLastSendText(newMsg.text);

                conv.setChatType((Integer)avimConv.getAttribute("type"));

                //假如最后一条消息是系统发送的，则消息体中没有昵称
                if(newMsg.isSystem() == true){
                    conv.setLasthSendNickName("");
                    conv.setLastSendID("");
                }else{
                    conv.setLasthSendNickName((String) newMsg.getAttr("nickname"));
                    conv.setLastSendID(newMsg.senderId);
                }
                // If the "type" attribute is missing, unboxing it throws NullPointerException; the
                // catch below swallows it and leaves the title and icon unset.
                int tempChatType = (Integer) avimConv.getAttribute("type");

                // Space chats take their title from the conversation name and their icon from
                // "spaceAvatar". Group chats get only a title. Single chats look up the other
                // member's profile.
                if (tempChatType == Constant.CONVERSATION_TYPE_SPACE) {
                    conv.setConvTitle(avimConv.getName());
                    conv.setConvIconURL((String) avimConv.getAttribute("spaceAvatar"));
                } else if (tempChatType == Constant.CONVERSATION_TYPE_GROUP) {
                    conv.setConvTitle(avimConv.getName());
                } else if (tempChatType == Constant.CONVERSATION_TYPE_SINGLE) {
                    myUID = User.getCurrentUserId();
                    String otherID = null;
                    tempMembers = avimConv.getMembers();
                    // Takes the first member whose id differs from the current user. If every
                    // member is the current user, otherID stays null for the cache lookup.
                    for (String tempID : tempMembers) {
                        if (!tempID.equals(myUID)) {
                            otherID = tempID;
                            break;
                        }
                    }
                    // The profile is looked up per user and per space, so the same user can show
                    // different names in different spaces.
                    IMUserInfo tempUserInfo = UserInfoCacheManager.getInstance()
                            .getImUserInfo(otherID, conv.getSpaceId());
                    if(null != tempUserInfo){
                        conv.setConvIconURL(tempUserInfo.getHeadPortraitUrl());
                        conv.setConvTitle(tempUserInfo.getNickName());
                        // Returning here skips the nickname fallback below.
                        return conv;
                    }

                    //未取到用户信息时，使用消息中的昵称作为标题
                    if(newMsg.isAtMe() == false){
                        conv.setConvTitle((String) newMsg.getAttr("nickname"));
                    }
                }

            }catch (Exception e){
                // Errors such as a failed cast are only printed, and the partly filled conv is
                // still returned.
                e.printStackTrace();
            }
        }
        return conv;
    }

    /**
     * Reads the "system" attribute from the IMMsg, so the text initializer must already have
     * copied the message attributes. Only the exact string "1" marks a system message; null, "" or
     * "0" fall through to mine or others.
     */
    private IMMsgType getTextMsgType(IMMsg imMsg, boolean isMyMsg) {
        String isSystem = (String) imMsg.getAttr("system");
        if (isSystem != null && !TextUtils.isEmpty(isSystem) && isSystem.equals("1")) {
            return IMMsgType.SYSTEM_MSG;
        }
        return isMyMsg ? IMMsgType.TEXT_MINE : IMMsgType.TEXT_OTHERS;
    }


    /**
     * spaceId is taken from the client's copy of the conversation. The attribute copy and infoID
     * split in initIMMsg run afterwards and may write "spaceId" again.
     */
    public IMMsg convert2IMMsg(AVIMClient client, AVIMTypedMessage typedMsg) { // 消息被接受
        IMMsg newMsg = new IMMsg(typedMsg.getConversationId());
        newMsg.msgId = typedMsg.getMessageId();
        newMsg.readCount = 0;
        newMsg.sendTime = typedMsg.getTimestamp();
        newMsg.senderId = typedMsg.getFrom();
        newMsg.putAttr("spaceId", client.getConversation(typedMsg.getConversationId()).getAttribute("spaceId"));

        // A message counts as mine when its sender equals this client's id; that sets both the
        // status and the mine/others display type.
        boolean isMyMsg = client.getClientId().equals(typedMsg.getFrom()) ? true : false;
        newMsg.status = isMyMsg ? IMMsgStatus.SENT : IMMsgStatus.RECEIVED;
        initIMMsg(typedMsg,newMsg,isMyMsg);

        return newMsg;
    }

    /**
     * Used for outgoing messages. The sender comes from the current user instead of the message,
     * no status is set, and "spaceId" comes only from the message's own attributes.
     */
    public IMMsg setFromMe(AVIMTypedMessage typedMsg) {  // 消息被发送
        IMMsg newMsg = new IMMsg(typedMsg.getConversationId());
        newMsg.msgId = typedMsg.getMessageId();
        newMsg.readCount = 0;
        newMsg.sendTime = typedMsg.getTimestamp();
        newMsg.senderId = User.getCurrentUserId();
        initIMMsg(typedMsg,newMsg,true);

        return newMsg;
    }

    // -1 文本, -2 图片, -3 语音, -4 视频
    private void initIMMsg(AVIMTypedMessage typedMsg, IMMsg newMsg, boolean isMyMsg){
        // Each case casts to the matching SDK class and sets the type after the initializer. Text
        // needs this order because its type depends on the copied "system" attribute.
        switch (typedMsg.getMessageType()) {
            case -1:
                AVIMTextMessage txtMsg = (AVIMTextMessage) typedMsg;
                initTextMsg(txtMsg, newMsg);
                newMsg.type = getTextMsgType(newMsg, isMyMsg);
                break;
            case -2:
                // The custom image class is tested first. Its initializer stores no "url". If
                // neither class matches, only the type is set.
                if (typedMsg instanceof AVIMCustomImageMessage) {
                    initCustomImageMsg((AVIMCustomImageMessage) typedMsg, newMsg);
                } else if (typedMsg instanceof AVIMImageMessage) {
                    initImageMsg((AVIMImageMessage) typedMsg, newMsg);
                }
                newMsg.type = isMyMsg ? IMMsgType.IMAGE_MINE : IMMsgType.IMAGE_OTHERS;
                break;
            case -3:
                initAudioMsg((AVIMAudioMessage) typedMsg, newMsg);
                newMsg.type = isMyMsg ? IMMsgType.AUDIO_MINE : IMMsgType.AUDIO_OTHERS;
                break;
            case -4:
                initVideoMsg((AVIMVideoMessage) typedMsg, newMsg);
                newMsg.type = isMyMsg ? IMMsgType.VIDEO_MINE : IMMsgType.VIDEO_OTHERS;
                break;
            // Unknown types get neither attributes nor text, only the empty text below.
            default:
                Logger.d("unknown message type: " + typedMsg.getMessageType());
                newMsg.type = IMMsgType.UNKNOWN;
        }
        // After this, text is never null, so the preview code can read it without a null check.
        if (newMsg.text == null) {
            newMsg.text = "";
        }
    }

    /**
     * 从infoID（格式为 uid_spaceId）中解析出用户id和空间id
     *
     * @param imMsg
     * @param map
     */
    private void setData(IMMsg imMsg, Map<String, Object> map) {
        // Example: infoID "u1_s9" gives uid "u1" and spaceId "s9". "a_b_c" splits into three parts
        // and "u1_" into one (Java drops trailing empties), so both are ignored and no keys are
        // written.
        String infoID = (String) map.get("infoID");

        if (infoID == null || infoID.equals("")) {
            return;
        }

        String[] result = infoID.split("_");

        if (result.length == 2) {
            String uid = result[0];
            String spaceId = result[1];
            imMsg.putAttr("infoID", infoID);
            // nickname is copied here even when the map has none, in which case null is stored.
            imMsg.putAttr("nickname", map.get("nickname"));
            imMsg.putAttr("spaceId", spaceId);
            imMsg.putAttr("uid", uid);
        }
    }

    private void initTextMsg(AVIMTextMessage txtMsg, IMMsg imMsg) {
        // Text is set before the null-map return, so messages without attributes still keep their
        // text.
        imMsg.text = txtMsg.getText();
        Map<String, Object> map = txtMsg.getAttrs();
        if (map == null) {
            return;
        }
        // Every custom attribute is copied verbatim first, so the values parsed by setData
        // overwrite any same-named keys.
        Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            imMsg.putAttr(key, value);
        }
        setData(imMsg, map);
    }

    private void initImageMsg(AVIMImageMessage imageMsg, IMMsg imMsg) {
        Map<String, Object> map = imageMsg.getAttrs();
        if (map != null) {
            Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                String key = entry.getKey();
                Object value = entry.getValue();
                imMsg.putAttr(key, value);
            }
            setData(imMsg, map);
        }
        // "url" is written after the attribute copy, so the SDK file URL replaces any custom "url"
        // attribute.
        if (imageMsg.getFileUrl() != null) {
            imMsg.putAttr("url", imageMsg.getFileUrl());
        }
        imMsg.text = imageMsg.getText();
    }

    private void initCustomImageMsg(AVIMCustomImageMessage imageMsg, IMMsg imMsg) {
        imMsg.text = imageMsg.getText();

        Map<String, Object> map = imageMsg.getAttrs();
        if (map == null) {
            return;
        }

        Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            imMsg.putAttr(key, value);
        }
        setData(imMsg, map);
    }

    private void initAudioMsg(AVIMAudioMessage audioMsg, IMMsg imMsg) {
        Map<String, Object> map = audioMsg.getAttrs();
        if (map != null) {
            Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                String key = entry.getKey();
                Object value = entry.getValue();
                imMsg.putAttr(key, value);
            }
            setData(imMsg, map);
        }
        imMsg.text = audioMsg.getText();
        // URL, duration and size are stored only when the file URL passes Utils.checkStrinIsNull.
        // Otherwise only copied attributes and text remain.
        if (!Utils.checkStrinIsNull(audioMsg.getFileUrl())) {
            imMsg.putAttr("url", audioMsg.getFileUrl());
            imMsg.putAttr("duration", audioMsg.getDuration());
            imMsg.putAttr("sizeInBytes", audioMsg.getSize());
        }
    }

    private void initVideoMsg(AVIMVideoMessage videoMsg, IMMsg imMsg) {
        Map<String, Object> map = videoMsg.getAttrs();
        if (map != null) {
            Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                String key = entry.getKey();
                Object value = entry.getValue();
                imMsg.putAttr(key, value);
            }
            setData(imMsg, map);
        }
        imMsg.text = videoMsg.getText();
        // Same pattern as audio: media metadata is attached only when a file URL is present.
        if (!Utils.checkStrinIsNull(videoMsg.getFileUrl())) {
            imMsg.putAttr("url", videoMsg.getFileUrl());
            imMsg.putAttr("duration", videoMsg.getDuration());
            imMsg.putAttr("sizeInBytes", videoMsg.getSize());
        }
    }

    /**
     * Unboxing throws NullPointerException if the conv has no "immsg_type" attribute. The type is
     * rebuilt with IMMsgType.valueOf(int), not the enum's name lookup.
     */
    public static String outlineOfMsg(IMConv conv) {
        int imMsgType = (Integer) conv.getAttr("immsg_type");
        IMMsgType type = IMMsgType.valueOf(imMsgType);
        return outlineOfMsg(type, conv.getChatType(), conv.getLasthSendNickname(), (String) conv.getAttr("text"));
    }

    //根据内容，不同type和不同的聊天类型，创建相应的会话列表预览文本内容
    public static String outlineOfMsg(IMMsgType msgType, int convType, String nickName, String content) {
        String msgConent = "";
        boolean isMe = false;
        // Video and unknown types match no case, so the content stays "". In a group with nickname
        // "A", the result is "A: ".
        switch (msgType) {
            case TEXT_OTHERS:
                if (content == null) {
                    msgConent = "...";
                } else {
                    msgConent = content;
                }
                break;
            case TEXT_MINE:
                if (content == null) {
                    msgConent = "...";
                } else {
                    msgConent = content;
                }
                isMe = true;
                break;
            case IMAGE_OTHERS:
                // Image content is shown only when it is one of the four bracketed labels. Any
                // other caption, or null, becomes the generic image label.
                if(content == null || !(content.equals("[动态表情]") || content.equals("[礼物]") || content.equals("[宝箱]") || content.equals("[拼手气]"))){
                    msgConent = "[图片]";
                }else{
                    msgConent = content;
                }
                break;
            case IMAGE_MINE:
                if(content == null || !(content.equals("[动态表情]") || content.equals("[礼物]") || content.equals("[宝箱]") || content.equals("[拼手气]"))){
                    msgConent = "[图片]";
                }else{
                    msgConent = content;
                }
                isMe = true;
                break;
            case AUDIO_OTHERS:
                msgConent = "[语音]";
                break;
            case AUDIO_MINE:
                msgConent = "[语音]";
                isMe = true;
                break;
            case SYSTEM_MSG:
                // Clearing the nickname stops the sender prefix for system messages.
                nickName = "";
                if (content == null) {
                    msgConent = "...";
                } else {
                    msgConent = content;
                }
                break;
        }

        // Example: group chat, TEXT_OTHERS, nickname "A", content "hi" gives "A: hi". The same
        // message in a single chat, or as TEXT_MINE, gives "hi".
        if (!isMe && !Utils.checkStrinIsNull(nickName) && convType != Constant.CONVERSATION_TYPE_SINGLE) {
            msgConent = String.format("%s: %s", nickName, msgConent);
        }
        return msgConent;
    }

}
