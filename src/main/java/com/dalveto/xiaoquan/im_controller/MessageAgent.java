/*
 * Builds outgoing messages (text, system notice, image, animated sticker, audio) for one
 * conversation and sends them all through one path. Each send method fills an attribute map with
 * the sender key and nickname, then calls sendMsg. sendMsg stamps the time, stores a local copy
 * through saveMsg, and then either hands the message to the conversation or marks it failed and
 * asks for a reconnect. The outcome reaches the SendCallback set with setSendCallback, and
 * iMMsgToAVIMmsg replays stored messages through the same send methods.
 */
package com.dalveto.xiaoquan.im_controller;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.dalveto.xiaoquan.im_data.IMConv;
import com.dalveto.xiaoquan.im_data.IMMsg;
import com.dalveto.xiaoquan.im_data.IMMsgStatus;
import com.dalveto.xiaoquan.im_data.IMMsgType;
import com.dalveto.xiaoquan.im_dbmanager.DatabaseManager;
import com.dalveto.xiaoquan.im_fragment.ChatFragment;
import com.dalveto.xiaoquan.im_messagehelp.MessageHelp;
import com.dalveto.xiaoquan.im_messagelist.MessageListFragment;
import com.dalveto.xiaoquan.im_model.Constant;
import com.dalveto.xiaoquan.im_model.User;
import com.dalveto.xiaoquan.im_service.ConversationManager;
import com.dalveto.xiaoquan.im_utils.Logger;
import com.dalveto.xiaoquan.im_utils.MD5;
import com.dalveto.xiaoquan.im_utils.PathUtils;
import com.dalveto.xiaoquan.im_utils.PhotoUtils;
import com.dalveto.xiaoquan.im_utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageAgent {
    /**
     * Attribute keys written into each outgoing message's attrs; AT_MEMBERS holds the list of
     * mentioned user ids.
     */
    public static final String MAPKEY = "infoID";
    public static final String NICKNAME = "nickname";
    public static final String AT_MEMBERS = "atMembers";

    /**
     * Can be null and can be swapped later with setAVIMConversation; sendMsg treats a null
     * conversation the same as a lost connection.
     */
    private AVIMConversation conversation;
    private String objectId;
    private String convId;
    private int type;
    private String spaceName;
    /**
     * Stays null when objectId is null or empty, so every message then carries a null MAPKEY
     * value.
     */
    private String uid_spaceId;//当前用户ID与objectId拼接而成的id

    public MessageHelp getMessageHelp() {
        return messageHelp;
    }

    private MessageHelp messageHelp;
    private SendCallback sendCallback;

    private String myNickname;
    private ChatManager chatManager;
    public MessageAgent(AVIMConversation conversation, String objectId, String convId, final int type, String spaceName){
        this.conversation = conversation;
        this.objectId = objectId;
        this.convId = convId;
        this.type = type;
        this.spaceName = spaceName;
        messageHelp = new MessageHelp();

        if (objectId != null && ! objectId.equals("")){
            uid_spaceId = User.getCurrentUserId() + "_" + objectId;
            Logger.d("objectId: " + objectId + " spaceId: " + uid_spaceId);
        }
        chatManager = ChatManager.getInstance();
    }



    /**
     * Only the nickname is kept, and it is read at send time, so messages built before this call
     * carry a null nickname.
     */
    public void addNicknameMap(String nickname, String url){
        myNickname = nickname;
    }

    public void setAVIMConversation(AVIMConversation conversation){
        this.conversation = conversation;
    }

    public void setSendCallback(SendCallback sendCallback){
        this.sendCallback = sendCallback;
    }

    /**
     * Builds a local id from the clock and a random number from 0 to 999. With time 123456 and
     * random 42 the base is "123456_42", and the result is its MD5 string followed by
     * "_123456_42".
     */
    public static String getMsgId(){
        String str = System.currentTimeMillis() + "_" + (int)(Math.random()*1000);
        return MD5.md5(str) + "_" + str;
    }

    /**
     * Records an outgoing message locally before the network result is known. Precondition:
     * ChatFragment.getInstance() is non-null, which both call sites in sendMsg check. It replaces
     * the message id with a fresh local one, so the id later passed to SendCallback matches this
     * stored row.
     */
    private void saveMsg(AVIMTypedMessage msg, String originPath, IMMsgStatus status){
        msg.setMessageId(getMsgId());
        IMMsg imMsg = messageHelp.setFromMe(msg);
        imMsg.status = status;
        imMsg.senderId = User.getCurrentUserId();
        // A local file path is stored as the message url, so the row points at the file on disk.
        if (originPath != null){
            imMsg.putAttr("url", originPath);
        }
        DatabaseManager.getInstance().insertMsg(imMsg);
        ChatFragment.getInstance().addMessageAndScroll(imMsg);
        ChatFragment.getInstance().scrollToEnd();
        Logger.d("保存消息：" + imMsg.msgId);
        //更新会话
        IMConv imConv = new IMConv();
        imConv.setConvId(convId);
        imConv.setLatestMsgTime(System.currentTimeMillis());
        imConv.setIMMsgType(imMsg.type.ordinal());
        imConv.setLastSendID(User.getCurrentUserId());
        imConv.setLastSendText(imMsg.text);
        imConv.setLasthSendNickName((String) imMsg.getAttr(NICKNAME));
        DatabaseManager.getInstance().insertAndIncrtUnread(imConv, Constant.UNREAD_COUNT_RESET);
        if(MessageListFragment.getInstance() != null) {
            MessageListFragment.getInstance().refreshData();
        }
    }

    /**
     * Without a connection or a conversation, the message is stored as FAILED and the callback is
     * never called. Otherwise it is stored as SENDING and the callback later gets SENT or FAILED.
     */
    private void sendMsg(final AVIMTypedMessage msg, final String originPath, final SendCallback callback){
        msg.setTimestamp(System.currentTimeMillis());
        if (!chatManager.isConnect()||conversation==null) {
            // saveMsg is skipped when no chat fragment instance exists, so the message is then
            // neither stored nor given a local id.
            if(ChatFragment.getInstance() != null) {
                saveMsg(msg, originPath, IMMsgStatus.FAILED);
            }
            //手动重连conversation
            ConversationManager.getInstance().checkConversationNet();
        } else {
            if(ChatFragment.getInstance() != null) {
                saveMsg(msg, originPath, IMMsgStatus.SENDING);
            }
            // Read after saveMsg, so it is the local id just assigned; the callback reports it
            // next to the converted message.
            final String msgId = msg.getMessageId();
            Logger.d("发送前：" + msgId);
            conversation.sendMessage(msg, 17, new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                    // Rebuilds an IMMsg from the sent message. If the conversion carries no url,
                    // the local file path is put back so the caller's row still points at the
                    // file.
                    if (callback != null) {
                        IMMsg imMsg = messageHelp.convert2IMMsg(ChatManager.getInstance().getImClient(), msg);
                        if (imMsg.getUrl() == null && originPath!=null){
                            imMsg.putAttr("url", originPath);
                        }
                        Logger.d("发送后" + imMsg.msgId);
                        if (e != null) {
                            imMsg.status = IMMsgStatus.FAILED;
                            callback.onError(imMsg, e, msgId);
                        } else {
                            imMsg.status = IMMsgStatus.SENT;
                            callback.onSuccess(imMsg, msgId);
                        }
                    }
                }
            });
        }
    }

    /**
     * A null mention list becomes an empty one, so the AT_MEMBERS attribute is always a list.
     */
    public void sendText(String content, List<String> userIds){
        AVIMTextMessage msg = new AVIMTextMessage();
        msg.setText(content);
        if (userIds == null){
            userIds = new ArrayList<>();
        }
        final HashMap<String,Object> attrs = new HashMap<>();
        attrs.put(MAPKEY, uid_spaceId);
        attrs.put(NICKNAME, myNickname);
        attrs.put(AT_MEMBERS, userIds);
        msg.setAttrs(attrs);
        msg.setConversationId(convId);
        sendMsg(msg,null, sendCallback);
    }

    public void sendSystemMsg(String content){
        final HashMap<String,Object> attrs = new HashMap<>();
        attrs.put(MAPKEY, uid_spaceId);
        attrs.put(NICKNAME, myNickname);
        // Marks the text as a system notice; unlike sendText, no mention list is attached.
        attrs.put("system","1");
        AVIMTextMessage msg = new AVIMTextMessage();
        msg.setText(content);
        msg.setAttrs(attrs);
        msg.setConversationId(convId);
        sendMsg(msg,null, sendCallback);
    }

    /**
     * Writes a compressed copy into the chat file directory under a random uuid name and returns
     * that new path.
     */
    public String compressImage(String imagePath){
        String newPath = PathUtils.getChatFilePath(Utils.uuid());
        PhotoUtils.compressImage(imagePath, newPath);
        return newPath;
    }

    public void sendImage(String imagePath, boolean isCompress){
        String newPath = imagePath;
        if (isCompress){
            newPath = compressImage(imagePath);
        }
        // Building the image message from the file can throw IOException; it is printed, and
        // nothing is saved or sent, so no callback fires.
        try {
            final HashMap<String,Object> attrs = new HashMap<>();
            attrs.put(MAPKEY, uid_spaceId);
            attrs.put(NICKNAME, myNickname);
            final AVIMImageMessage msg = new AVIMImageMessage(newPath);
            msg.setConversationId(convId);
            msg.setAttrs(attrs);
            msg.setText("[图片]");
            sendMsg(msg,newPath, sendCallback);
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Nothing is sent when Utils.checkStrinIsNull(url) is true. The sticker goes as a custom image
     * message whose url and originPath both hold the remote url, and no local path is passed to
     * sendMsg.
     */
    public void sendSmiley(String url, int originWidth, int originHeight){
        if (!Utils.checkStrinIsNull(url)) {
            HashMap<String,Object> attrs = new HashMap<>();
            attrs.put(MAPKEY, uid_spaceId);
            attrs.put(NICKNAME, myNickname);
            attrs.put("isGIF", true);
            attrs.put("originPath", url);
            attrs.put("url", url);
            attrs.put("originSizeHeight", originHeight);
            attrs.put("originSizeWidth", originWidth);
            AVIMCustomImageMessage msg = new AVIMCustomImageMessage();
            msg.setConversationId(convId);
            msg.setText("[动态表情]");
            msg.setAttrs(attrs);
            sendMsg(msg,null, sendCallback);
        }
    }

    /**
     * Resends a stored image. A local path goes back through sendImage and is compressed again
     * into a new file. An http or https url is resent as a custom image message that reuses the
     * stored attributes and text.
     */
    public void repeatSendImage(IMMsg imMsg){
        if (imMsg != null){
            String url = imMsg.getUrl();
            if (url != null){
                if (! url.startsWith("http://") && ! url.startsWith("https://")) {
                    sendImage(url,true);
                } else if (url.startsWith("http://") || url.startsWith("https://")){
                    AVIMCustomImageMessage msg = new AVIMCustomImageMessage();
                    msg.setConversationId(convId);
                    msg.setAttrs(imMsg.getAttrs());
                    msg.setText(imMsg.text);
                    sendMsg(msg,null, sendCallback);
                }
            }
        }
    }

    public void sendAudio(String path, double duration){
        try {
            // A null path or a missing file sends nothing and triggers no callback.
            if (path != null && new File(path).exists()) {
                HashMap<String,Object> attrs = new HashMap<>();
                attrs.put(MAPKEY, uid_spaceId);
                attrs.put(NICKNAME, myNickname);
                attrs.put("duration", duration);
                AVIMAudioMessage msg = new AVIMAudioMessage(path);
                msg.setConversationId(convId);
                msg.setAttrs(attrs);
                msg.setText("[语音]");
                sendMsg(msg,path, sendCallback);
            }
        } catch (IOException e){
            e.printStackTrace();
        }
    }


    /**
     * msgId is the local id assigned in saveMsg, letting the receiver find the row stored as
     * SENDING.
     */
    public interface SendCallback{
        void onError(IMMsg imMsg, Exception e, String msgId);
        void onSuccess(IMMsg imMsg, String msgId);
    }

    /**
     * Resends one of the user's own stored messages by rebuilding it through the matching send
     * method; other types are ignored.
     */
    public AVIMMessageType iMMsgToAVIMmsg(IMMsg imMsg){
        IMMsgType msgType_self = imMsg.type;
        AVIMMessageType result=null;
        switch (msgType_self){
            case TEXT_MINE:
                String content_res=imMsg.text;
                List<String> userids=(List<String>) imMsg.getAttr(AT_MEMBERS);
                sendText(content_res, userids);
                break;
            case IMAGE_MINE:
                repeatSendImage(imMsg);
                break;
            case AUDIO_MINE:
                // Duration is read through its string form, so a missing attribute becomes "null"
                // and Double.valueOf throws NumberFormatException.
                String duration_me=imMsg.getAttr("duration")+"";
                double duration=Double.valueOf(duration_me);
                sendAudio((String) imMsg.getAttr("url"), duration);
                break;
            default:
                break;
        }
        return result;
    }
}
