/*
 * Static helpers that open chat screens and send gifts or server-supplied messages through the
 * AVOS IM SDK, keeping the local database and any open message list or chat fragment in step.
 * Conversations are found or created through ConversationManager and ChatManager's client,
 * registered, then either handed to ChatActivity as Bundle extras or used to send a message whose
 * IMMsg copy is written through DatabaseManager. One-to-one chats are keyed by a ccid built from
 * both users' MD5 hashes in sorted order, so either user computes the same key. Results come back
 * asynchronously through SDK callbacks, HubUtil.SpaceChatListener or FunctionRunResult.
 */
package com.dalveto.xiaoquan.im_service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.dalveto.xiaoquan.im_activity.ChatActivity;
import com.dalveto.xiaoquan.im_controller.AVIMCustomAudioMessage;
import com.dalveto.xiaoquan.im_controller.AVIMCustomImageMessage;
import com.dalveto.xiaoquan.im_controller.ChatManager;
import com.dalveto.xiaoquan.im_controller.ConverationAndMebeProThread;
import com.dalveto.xiaoquan.im_controller.HubIM;
import com.dalveto.xiaoquan.im_controller.MessageAgent;
import com.dalveto.xiaoquan.im_data.IMConv;
import com.dalveto.xiaoquan.im_data.IMMsg;
import com.dalveto.xiaoquan.im_data.IMMsgStatus;
import com.dalveto.xiaoquan.im_data.IMMsgType;
import com.dalveto.xiaoquan.im_data.IMUserInfo;
import com.dalveto.xiaoquan.im_data.UserInfoCacheManager;
import com.dalveto.xiaoquan.im_dbmanager.DatabaseManager;
import com.dalveto.xiaoquan.im_fragment.ChatFragment;
import com.dalveto.xiaoquan.im_messagehelp.MessageHelp;
import com.dalveto.xiaoquan.im_messagelist.MessageListFragment;
import com.dalveto.xiaoquan.im_model.Constant;
import com.dalveto.xiaoquan.im_model.User;
import com.dalveto.xiaoquan.im_utils.JsonUtils;
import com.dalveto.xiaoquan.im_utils.MD5;
import com.dalveto.xiaoquan.im_utils.Utils;
import com.dalveto.xiaoquan.utils.HubUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 打开聊天、发送礼物和消息的入口
 */
public class SearchFromNet {

    /**
     * 打开空间群聊天，服务器上已有对应的群对话
     */
    public static void openSpaceChat(final Activity _activity, final String _spaceID, final String _spaceName, final HubUtil.SpaceChatListener _listener) {
        // When Utils.checkStrinIsNull rejects the space id, the listener gets code "1" and no
        // query is made.
        if (Utils.checkStrinIsNull(_spaceID)) {
            if (_listener != null) {
                _listener.onFail("1");
            }
            return;
        }

        ConversationManager.getInstance().findConversationsBySpaceId(_spaceID, new AVIMConversationQueryCallback() {
            @Override
            public void done(List<AVIMConversation> list, AVIMException e) {
                // A non-null list counts as a hit and its first conversation is used; ChatActivity
                // receives the name, id, space id, space type, member count and the member ids as
                // a JSON string.
                if (list != null) {
                    AVIMConversation conversation = list.get(0);
                    ConversationManager.getInstance().registerConversation(conversation);
                    Bundle bundle = new Bundle();
                    bundle.putString("ConvName", _spaceName);
                    bundle.putString("ConvId", conversation.getConversationId());
                    bundle.putString("spaceId", _spaceID);
                    bundle.putInt("type", Constant.CONVERSATION_TYPE_SPACE);
                    bundle.putInt("member_count", conversation.getMembers().size());
                    bundle.putString("member_id", JsonUtils.toJsonString(conversation.getMembers()));
                    Intent intent = new Intent(_activity, ChatActivity.class);
                    intent.putExtras(bundle);
                    _activity.startActivity(intent);
                }
                // The reported result depends only on whether the list is null: success after the
                // activity has started, otherwise code "2"; the exception e is not passed on.
                if (_listener != null) {
                    if (list != null) {
                        _listener.onSuccess();
                    } else {
                        _listener.onFail("2");
                    }
                }
            }
        });
    }

    /**
     * 创建或者添加空间聊天后，刷新自己的会话信息
     */
    public static void createOrAddSpaceNotify(String spaceID) {
        // Only a space id that passes the check queues a ForMeConvInfoRunable for the current user
        // on the shared ConverationAndMebeProThread; the refresh itself is not done on the
        // caller's thread here.
        if (!Utils.checkStrinIsNull(spaceID)) {
            ConverationAndMebeProThread.getInstance().addRunable(ConverationAndMebeProThread.getInstance().new ForMeConvInfoRunable(User.getCurrentUserId(), HubIM.getContext()));
        }
    }

    /**
     * 删除一个空间聊天，清除本地数据
     */
    public static void deleteSpaceNotify(final String spaceID) {
        if (Utils.checkStrinIsNull(spaceID)) {
            return;
        }
        // Local data for the space is cleared first, then the message list is refreshed if that
        // fragment exists; an exception from either step is printed and swallowed, so the caller
        // gets no failure signal.
        try {
            DatabaseManager.getInstance().clearSpaceAllInfo(spaceID);
            if (MessageListFragment.getInstance() != null) {
                MessageListFragment.getInstance().refreshData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 一个宝箱文件，可以直接发在群hub对话中
     */
    public static void sendBoxToConversations(String _conversationID,String _spaceID,String _imgURL,String _boxKey,boolean _isGif, int _originSizeWidth, int _originSizeHeight, String _typeText) {
        // Every string argument must pass the check; one failure logs an error and returns without
        // sending.
        if (Utils.checkStrinIsNull(_conversationID) || Utils.checkStrinIsNull(_spaceID) ||
                Utils.checkStrinIsNull(_imgURL)||Utils.checkStrinIsNull(_boxKey) || Utils.checkStrinIsNull(_typeText)) {
            Log.e("error->","sendBoxToConversations  参数所有值都不能为空");
            return;
        }

        // The conversation must already be known to ConversationManager through
        // lookUpConversationById; if it is not found, nothing is sent and nothing is reported.
        AVIMConversation conversation=ConversationManager.getInstance().lookUpConversationById(_conversationID,false);
        if(conversation!=null) {
            sendGiftToConversation(conversation, _spaceID, _imgURL, _boxKey, _isGif, _originSizeWidth, _originSizeHeight, _typeText);
        }
    }

    /**
     * 发送礼物到单人聊天，没有对话时先创建
     */
    public static void sendGiftToChat(String _uid, String _spaceID, final String _imgURL, final String _giftKey, final boolean _isGif, final int _originSizeWidth, final int _originSizeHeight){
        if (Utils.checkStrinIsNull(_uid) || Utils.checkStrinIsNull(_spaceID) ||
                Utils.checkStrinIsNull(_imgURL)|| Utils.checkStrinIsNull(_giftKey)) {
            Log.e("error->","sendGiftToChat  参数所有值都不能为空");
            return ;
        }
        String otherUid = _uid;
        final String myUid = User.getCurrentUserId();
        final String spaceId = _spaceID;
        // Members are the other user then the current user; this list is only used if a new
        // conversation has to be created.
        List<String> memberList = new ArrayList<>();
        memberList.add(otherUid);
        memberList.add(myUid);
        String otherUidMd5 = MD5.md5(_uid);
        String myUidMd5 = MD5.md5(myUid);
        String ccid ;
        // Putting the lexically smaller hash first makes ccid independent of who calls: if the
        // other user's hash starts "1a" and ours "9f", ccid is other+mine, and the other user
        // calling with roles swapped gets the same string.
        if (otherUidMd5.compareTo(myUidMd5)  < 0) {
            ccid = otherUidMd5+myUidMd5;
        }else{
            ccid = myUidMd5+otherUidMd5;
        }
        // The lookup is by space id, ccid and the single-chat type. A hit that lacks the current
        // user re-adds them before sending; no hit or an error creates a conversation with both
        // members and the type, spaceId and ccid attributes. Gifts in single chats always carry
        // the text "[礼物]".
        ConversationManager.getInstance().findConversationsBySingle(spaceId, ccid, Constant.CONVERSATION_TYPE_SINGLE, new AVIMConversationQueryCallback() {
            @Override
            public void done(List<AVIMConversation> list, AVIMException e) {
                if(list!=null&&e==null) {
                    final AVIMConversation conversation = list.get(0);
                    // If adding the current user back fails, the gift is not sent and no error is
                    // reported.
                    if(!conversation.getMembers().contains(myUid)) {
                        ArrayList<String> memlist = new ArrayList<>();
                        memlist.add(myUid);
                        conversation.addMembers(memlist, new AVIMConversationCallback() {
                            @Override
                            public void done(AVIMException e) {
                                if(e==null) {
                                    sendGiftToConversation(conversation, spaceId, _imgURL, _giftKey, _isGif, _originSizeWidth, _originSizeHeight, "[礼物]");
                                }
                            }
                        });
                    }else {
                        sendGiftToConversation(conversation, spaceId, _imgURL, _giftKey, _isGif, _originSizeWidth, _originSizeHeight, "[礼物]");
                    }
                }else{
                    // These attributes match the query keys above, so a later lookup for the same
                    // pair in this space finds the conversation created here.
                    HashMap<String, Object> attributes = new HashMap<>();
                    attributes.put("type", Constant.CONVERSATION_TYPE_SINGLE);
                    attributes.put("spaceId", spaceId);
                    attributes.put("ccid", ccid);
                    // Without an IM client nothing is created or sent; a failed creation is also
                    // silent.
                    if(ChatManager.getInstance().getImClient()!=null) {
                        ChatManager.getInstance().getImClient().createConversation(memberList, attributes, new AVIMConversationCreatedCallback() {
                            @Override
                            public void done(AVIMConversation conversation, AVIMException e) {
                                if(conversation!=null&&e==null) {
                                    sendGiftToConversation(conversation, spaceId, _imgURL, _giftKey, _isGif, _originSizeWidth, _originSizeHeight, "[礼物]");
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 打开单人聊天
     */
    public static void openSingleChat(final Activity _activity,String _uid,String _spaceID,final String _convName, final FunctionRunResult _result){
        final String otherUid = _uid;
        final String myUid = User.getCurrentUserId();
        final String spaceId = _spaceID;
        List<String> memberList = new ArrayList<>();
        memberList.add(otherUid);
        memberList.add(myUid);
        String otherUidMd5 = MD5.md5(_uid);
        String myUidMd5 = MD5.md5(myUid);
        String ccid ;
        if (otherUidMd5.compareTo(myUidMd5)  < 0) {
            ccid = otherUidMd5+myUidMd5;
        }else{
            ccid = myUidMd5+otherUidMd5;
        }
        // Uses the same ccid scheme and query as sendGiftToChat, so both entry points reach the
        // same conversation. A hit re-adds the current user if missing and then opens
        // ChatActivity; an addMembers failure is handed to _result. No hit or an error goes to
        // createSingleChat.
        ConversationManager.getInstance().findConversationsBySingle(spaceId, ccid, Constant.CONVERSATION_TYPE_SINGLE, new AVIMConversationQueryCallback() {
            @Override
            public void done(List<AVIMConversation> list, AVIMException e) {
                if(list!=null&&e==null){
                    final AVIMConversation conversation = list.get(0);
                    if(!conversation.getMembers().contains(myUid)) {
                        ArrayList<String> memlist = new ArrayList<>();
                        memlist.add(myUid);
                        conversation.addMembers(memlist,new AVIMConversationCallback() {
                            @Override
                            public void done(AVIMException e) {
                                if(e==null) {
                                    openSingleChatActivity(_activity, conversation, _convName,Constant.CONVERSATION_TYPE_SINGLE,_result);
                                }else {
                                    if(_result!=null){
                                        _result.done(e);
                                    }
                                }
                            }
                        });
                    }else {
                        openSingleChatActivity(_activity, conversation, _convName,Constant.CONVERSATION_TYPE_SINGLE,_result);
                    }
                }else{
                    createSingleChat(_activity,ccid,memberList,spaceId,_convName,_result);
                }
            }
        });
    }

/**
     * 发送后台给的消息
     */
    public static void sendMsgToConversation(IMConv _latestConv, IMMsg _imMsg) {
        // A null conversation or message, or a conversation without an id, returns before anything
        // is stored.
        if(_latestConv ==null || _imMsg ==null){
            return ;
        }

        if (Utils.checkStrinIsNull(_latestConv.getConvId())) {
            return;
        }
        // myMsg is the local copy that createAvimTypedMessage fills in; a null message
        // (unsupported type, missing sender info, empty url or failed file read) means nothing is
        // saved.
        final IMMsg myMsg = new IMMsg(_latestConv.convId);
        AVIMTypedMessage message = createAvimTypedMessage(_latestConv, _imMsg, myMsg);
        if(message==null){
            return;
        }

        final AVIMConversation conversation = ConversationManager.getInstance().lookUpConversationById(_latestConv.getConvId(),false);
        // Sending needs both a live connection and a locally known conversation; otherwise the
        // message is saved at once as FAILED so it still shows in the list and chat.
        if(ChatManager.getInstance().isConnect()&&conversation!=null) {
            // The message is stored as SENDING before the send so the UI shows it immediately;
            // sendFrontMsgId keeps the id it was inserted under so the row can be found again in
            // the callback.
            myMsg.status = IMMsgStatus.SENDING;
            saveMsg(_latestConv, myMsg);
            final String sendFrontMsgId = message.getMessageId();

            conversation.sendMessage(message, 17, new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                    boolean success = e == null ? true : false;
                    if( success ) {
                        myMsg.status = IMMsgStatus.SENT;
                    }else{
                        myMsg.status = IMMsgStatus.FAILED;
                    }
                    // myMsg takes whatever id the message carries after the send, while updateMsg
                    // locates the stored row by the id held before sending.
                    myMsg.msgId = message.getMessageId();
                    ChatFragment chatFragment = ChatFragment.getInstance();
                    // The open chat is refreshed only when it shows this conversation and the
                    // adapter holds the message at a non-negative index.
                    if (null != chatFragment && _latestConv.getConvId().equals(chatFragment.getCurrentConversationId())) {
                        Pair<IMMsg, Integer> result = chatFragment.getAdapterMsg(myMsg.msgId);
                        if (null != result && result.second >= 0) {
                            chatFragment.refreshChatItem(result.second);
                        }
                    }
                    DatabaseManager.getInstance().updateMsg(sendFrontMsgId, myMsg);
                }
            });
        } else {
            myMsg.status = IMMsgStatus.FAILED;
            saveMsg(_latestConv, myMsg);
        }
    }
    /**
     * Copies the message's time, type ordinal, sender, text and nickname attribute into the
     * conversation summary before inserting, so the stored conversation reflects this message; the
     * unread count is left unchanged because the message is the user's own.
     */
    private static void saveMsg(IMConv imConv, IMMsg myMsg) {
        imConv.setLatestMsgTime(System.currentTimeMillis());
        imConv.setIMMsgType(myMsg.type.ordinal());
        imConv.setLastSendID(User.getCurrentUserId());
        imConv.setLastSendText(myMsg.text);
        imConv.setLasthSendNickName((String)myMsg.getAttr("nickname"));
        DatabaseManager.getInstance().insertMsg(myMsg);
        DatabaseManager.getInstance().insertAndIncrtUnread(imConv, Constant.UNREAD_COUNT_UNCHANGED);
        if (null != MessageListFragment.getInstance()) {
            MessageListFragment.getInstance().refreshData();
        }
        // The message is appended and scrolled into view only when the open chat shows this
        // conversation.
        ChatFragment chatFragment = ChatFragment.getInstance();
        if (null != chatFragment && imConv.getConvId().equals(chatFragment.getCurrentConversationId())) {
            chatFragment.addMessageAndScroll(myMsg);
            chatFragment.scrollToEnd();
        }
    }


private static AVIMTypedMessage createAvimTypedMessage(IMConv _ucConv,IMMsg _ucMsg,IMMsg _newMsg){
    String spaceId = _ucConv.getSpaceId();//拿当前的spaceID，而不是上传的spaceID
    String userId = User.getCurrentUserId();
    // Sender identity comes from the cache for the current user in this space; a missing space id,
    // user id or cached info yields null.
    IMUserInfo imUserInfo = UserInfoCacheManager.getInstance().getImUserInfo(userId, spaceId);
    if(Utils.checkStrinIsNull(spaceId)||Utils.checkStrinIsNull(userId)||imUserInfo==null){
        return null;
    }

    AVIMTypedMessage msg = null;
    IMMsgType type = _ucMsg.type;
    Map<String,Object> attributes  = new HashMap<String,Object>();
    Map<String,Object> originAttrs = _ucMsg.getAttrs();
    // Attributes are built only when the source has them; with null source attributes msg stays
    // null and null is returned.
    if(originAttrs!=null){
        for (Map.Entry<String, Object> entry : originAttrs.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            attributes.put(key,value);
        }
        // Identity keys are written after the copy, so they replace any same-named source entries
        // and the message always carries the current user's identity.
        attributes.put("infoID",imUserInfo.getUidOrSpaceId());
        attributes.put("nickname",imUserInfo.getNickName());
        attributes.put("spaceId",imUserInfo.getSpaceId());
        attributes.put("uid",imUserInfo.getPersonalUid());
        // Both the MINE and OTHERS variants of a type are sent as the current user's, so _newMsg
        // always gets the MINE type.
        if (IMMsgType.TEXT_MINE == type || IMMsgType.TEXT_OTHERS == type) {
            //文字
            AVIMTextMessage textMessage = new AVIMTextMessage();
            textMessage.setText(_ucMsg.text);
            textMessage.setAttrs(attributes);
            msg = textMessage;
            _newMsg.type=IMMsgType.TEXT_MINE;
        } else if (IMMsgType.IMAGE_MINE == type || IMMsgType.IMAGE_OTHERS == type) {
            //图片
            String localPath = _ucMsg.getUrl();
            if (Utils.checkStrinIsNull(localPath)) {
                return msg;
            }
            // The URL prefix chooses the class: a local path such as "/a/b.jpg" builds an
            // AVIMImageMessage from the file, whose constructor may throw (caught, leaving msg
            // null), while an http or https URL builds an AVIMCustomImageMessage.
            if (!localPath.startsWith("http://") && !localPath.startsWith("https://")) {
                try {
                    AVIMImageMessage imageMessage = new AVIMImageMessage(localPath);
                    imageMessage.setText(_ucMsg.text);
                    imageMessage.setAttrs(attributes);
                    msg = imageMessage;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else{
                AVIMCustomImageMessage imageMessage = new AVIMCustomImageMessage();
                imageMessage.setAttrs(attributes);
                imageMessage.setText(_ucMsg.text);
                msg = imageMessage;
            }
            // The type is set even if building the image message failed; in that case null is
            // still returned.
            _newMsg.type=  IMMsgType.IMAGE_MINE;
        } else if (IMMsgType.AUDIO_MINE == type || IMMsgType.AUDIO_OTHERS == type) {
            //音频
            String localAvpath = _ucMsg.getUrl();
            if (Utils.checkStrinIsNull(localAvpath)) {
                return msg;
            }
            // The duration is copied explicitly from the source message attribute, so it is
            // present for both audio classes.
            attributes.put("duration",_ucMsg.getAttr("duration"));
            // Same local-versus-remote choice as for images: a file path builds an
            // AVIMAudioMessage, which may throw, and a web URL builds an AVIMCustomAudioMessage.
            if(!localAvpath.startsWith("http://") && !localAvpath.startsWith("https://")) {
                try {
                    AVIMAudioMessage audioMessage = new AVIMAudioMessage(localAvpath);
                    audioMessage.setText(_ucMsg.text);
                    audioMessage.setAttrs(attributes);
                    msg = audioMessage;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                AVIMCustomAudioMessage audioMessage = new AVIMCustomAudioMessage();
                audioMessage.setAttrs(attributes);
                audioMessage.setText(_ucMsg.text);
                msg = audioMessage;
            }
            _newMsg.type=  IMMsgType.AUDIO_MINE;
        } else if (IMMsgType.VIDEO_MINE == type || IMMsgType.VIDEO_OTHERS == type) {
            //视频暂不处理
        }
        // The outgoing message gets this conversation's id, the current time and a fresh id from
        // MessageAgent.getMsgId; _newMsg mirrors these with read count 0, the current user as
        // sender and the same attributes map.
        if(msg!=null) {
            msg.setConversationId(_ucConv.getConvId());
            msg.setTimestamp(System.currentTimeMillis());
            msg.setMessageId(MessageAgent.getMsgId());

            _newMsg.convId  = msg.getConversationId();
            _newMsg.text    = _ucMsg.text;
            _newMsg.msgId   = msg.getMessageId();
            _newMsg.readCount = 0;
            _newMsg.sendTime  = msg.getTimestamp();
            _newMsg.senderId  = User.getCurrentUserId();
            _newMsg.attrs     = attributes;
        }

    }

    return msg;
}

    /**
     * Needs a logged-in IM client; without one, _result gets an exception reading "未登录" and
     * nothing is created.
     */
    private static void createSingleChat(final Activity _thisActivity, final String _ccid, List<String> _mumberIDlist,final String _spaceID,final String _singleName, final FunctionRunResult _result) {
        HashMap<String,Object> attributes = new HashMap<>();
        attributes.put("type",Constant.CONVERSATION_TYPE_SINGLE);
        attributes.put("spaceId",_spaceID);
        attributes.put("ccid", _ccid);
        // The attributes match the keys openSingleChat queries by, so the same pair in the same
        // space finds this conversation next time.
        if(ChatManager.getInstance().getImClient()!=null) {
            ChatManager.getInstance().getImClient().createConversation(_mumberIDlist, attributes, new AVIMConversationCreatedCallback() {
                @Override
                public void done(AVIMConversation conversation, AVIMException e) {
                    // A created conversation is registered and ChatActivity opens; unlike
                    // openSingleChatActivity, no member ids are put in the bundle. "" + _spaceID
                    // turns a null id into the text "null".
                    if (conversation != null) {
                        IMMsg msg = new IMMsg(conversation.getConversationId());
                        msg.msgId = MD5.md5("" + System.currentTimeMillis());
                        msg.readCount = 0;
                        msg.sendTime = System.currentTimeMillis();
                        msg.senderId = User.getCurrentUserId();
                        msg.text = "";
                        msg.type = IMMsgType.TEXT_MINE;
                        msg.status = IMMsgStatus.SENT;
                        ConversationManager.getInstance().registerConversation(conversation);
                        Bundle bundle = new Bundle();
                        bundle.putString("ConvName", _singleName);
                        bundle.putString("ConvId", conversation.getConversationId());
                        bundle.putString("spaceId", "" + _spaceID);
                        bundle.putInt("type", Constant.CONVERSATION_TYPE_SINGLE);
                        Intent intent = new Intent(_thisActivity, ChatActivity.class);
                        intent.putExtras(bundle);
                        _thisActivity.startActivity(intent);
                    }
                    // _result receives the SDK's exception as is, whether or not a conversation
                    // was created.
                    if (_result != null) {
                        _result.done(e);
                    }
                }
            });
        }else{
            if (_result != null) {
                _result.done(new Exception("未登录"));
            }
        }
    }

    /**
     * Registers the conversation, opens ChatActivity with the space id taken from the
     * conversation's own spaceId attribute (a missing attribute becomes the text "null"), then
     * reports success with done(null).
     */
    private static void openSingleChatActivity(Activity _activity,AVIMConversation _conversation, String _convName,int _type, FunctionRunResult _result){
        ConversationManager.getInstance().registerConversation(_conversation);
        Bundle bundle = new Bundle();
        bundle.putString("ConvName", _convName);
        bundle.putString("ConvId", _conversation.getConversationId());
        bundle.putString("spaceId", "" + _conversation.getAttribute("spaceId"));
        bundle.putString("member_id", JsonUtils.toJsonString(_conversation.getMembers()));
        bundle.putInt("type", _type);
        Intent intent = new Intent(_activity, ChatActivity.class);
        intent.putExtras(bundle);
        _activity.startActivity(intent);
        if(_result!=null){
            _result.done(null);
        }
    }

    /**
     * Does nothing when conversation is null or the current user has no cached info for spaceId; no
     * callback reports that case.
     */
    private static void sendGiftToConversation(final AVIMConversation conversation, final String spaceId, final String _imgURL, final String _giftKey, boolean _isGif, int _originSizeWidth, int _originSizeHeight, String _typeText) {
        // The current user's cached info for this space must exist; it supplies the infoID and
        // nickname attributes.
        final IMUserInfo imUserInfo = UserInfoCacheManager.getInstance().getImUserInfo(User.getCurrentUserId(), spaceId);
        if ( conversation != null&&imUserInfo!=null) {
            ConversationManager.getInstance().registerConversation(conversation);
            HashMap<String, Object> attributes = new HashMap<>();
            attributes.put("infoID", imUserInfo.getUidOrSpaceId());
            attributes.put("nickname", imUserInfo.getNickName());
            attributes.put("isGIF", true);
            attributes.put("originPath", _imgURL);
            // The image URL is used as both originPath and url, and the gift or box key travels in
            // linkURLString.
            attributes.put("linkURLString", _giftKey);//宝箱用他的key值标志清除
            attributes.put("url", _imgURL);
            attributes.put("originSizeWidth",_originSizeWidth);
            attributes.put("originSizeHeight",_originSizeHeight);
            final AVIMCustomImageMessage momentMsg = new AVIMCustomImageMessage();
            momentMsg.setConversationId(conversation.getConversationId());
            momentMsg.setText(_typeText);
            momentMsg.setAttrs(attributes);
            // The database is written only once the send completes, on success as FAILED or SENT,
            // unlike sendMsgToConversation, which stores a SENDING copy first.
            conversation.sendMessage(momentMsg, 17, new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                    MessageHelp messageHelp = new MessageHelp();
                    // The sent message is converted back through MessageHelp, then the
                    // conversation summary is stored with unread unchanged, then the message
                    // itself, then the visible lists are refreshed.
                    IMMsg myMsg = messageHelp.convert2IMMsg(ChatManager.getInstance().getImClient(),momentMsg);
                    if(e!=null){
                        myMsg.status = IMMsgStatus.FAILED;
                    }else{
                        myMsg.status = IMMsgStatus.SENT;
                    }

                    IMConv imConv = messageHelp.createConvData(conversation,myMsg);
                    DatabaseManager.getInstance().insertAndIncrtUnread(imConv,Constant.UNREAD_COUNT_UNCHANGED);
                    DatabaseManager.getInstance().insertMsg(myMsg);
                    if(null!= MessageListFragment.getInstance()){
                        MessageListFragment.getInstance().refreshData();
                    }
                    ChatFragment chatFragment = ChatFragment.getInstance();
                    if(chatFragment!=null) {
                        String currConverID = chatFragment.getCurrentConversationId();
                        // The open chat gets the gift only when its current conversation id is
                        // non-null and equals this conversation's.
                        if(currConverID!=null&&conversation.getConversationId().equals(currConverID)) {
                            chatFragment.addMessageAndScroll(myMsg);
                            chatFragment.scrollToEnd();
                        }
                    }
                }
            });
        }
    }



    /**
     * Callback for openSingleChat: done(null) after the chat opens, or the exception from adding
     * members, creating the conversation or a missing login.
     */
    public abstract static class FunctionRunResult{
        public abstract void done(Exception e);
    }
}
