/*
 * Keeps, per space id, the gift messages whose animations are still to be shown. addGiftSystemMsg
 * parses a JSON detail string into a GiftMsgStruct, appends it under the lock and posts a
 * ReceiveGiftMsg event. Readers call getGiftSystemMsgList, which drops entries older than 60
 * seconds or marked finishEnd and returns a copy. updateGiftSystemMsgList runs that pruning for
 * one space or for all of them. The single instance comes from the synchronized, lazily creating
 * getInstance.
 */
package com.dalveto.xiaoquan.im_data;

import com.dalveto.xiaoquan.im_model.EventBusNotice;
import com.dalveto.xiaoquan.im_utils.JsonUtils;
import com.dalveto.xiaoquan.im_utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 用于礼物动画消息的缓存和管理，将需要显示的礼物消息进行处理和缓存，等待礼物动画结束或者动画消息超时失效删除
 */
public class GiftAnimationMsgManager {
    private EventBus eventBus = EventBus.getDefault();
    private static GiftAnimationMsgManager giftAnimationMsgManager;
    public static synchronized GiftAnimationMsgManager getInstance(){
        if(giftAnimationMsgManager == null){
            giftAnimationMsgManager = new GiftAnimationMsgManager();
        }
        return giftAnimationMsgManager;
    }

    //将需要显示动画的系统消息缓存起来(当前未显示和未显示完的消息)
    private HashMap<String/*spaceId*/, ArrayList<GiftMsgStruct>> mCacheGiftSystemMsg = new HashMap<String, ArrayList<GiftMsgStruct>>();
    /**
     * Guards the map and every list in it. updateGiftSystemMsgList calls getGiftSystemMsgList,
     * which takes this lock again; that works because Java monitors are reentrant.
     */
    private final Object lock = new Object();

    /**
     * A blank spaceId or detail, or a detail that fails parsing, adds nothing and posts no event.
     * The event is posted after the lock is released.
     */
    public void addGiftSystemMsg(String spaceId, String msgDetail, long receiverTime){
        if(!Utils.checkStrinIsNull(spaceId) && !Utils.checkStrinIsNull(msgDetail)){
            GiftMsgStruct giftMsgStruct = msgDetailToGiftMsgStruct(spaceId, msgDetail, receiverTime);
            if(giftMsgStruct != null){
                synchronized (lock){
                    ArrayList<GiftMsgStruct> tempList = mCacheGiftSystemMsg.get(spaceId);
                    if(tempList == null){
                        tempList = new ArrayList<GiftMsgStruct>();
                        mCacheGiftSystemMsg.put(spaceId, tempList);
                    }
                    tempList.add(giftMsgStruct);
                }
                //向Fragment发送事件(某个聊天室接收到礼物消息)
                eventBus.post(new EventBusNotice.ReceiveGiftMsg(spaceId));
            }
        }
    }

    /**
     * 这里缓存的礼物消息包含具体receiverTime数据，取当前显示消息时需要排除超时或已播放完的消息(这里设置60s的超时时间)
     */
    public ArrayList<GiftMsgStruct> getGiftSystemMsgList(String spaceId){
        // Prunes the cached list in place and returns a copy of it. With now = 100000 ms the
        // limit is 40000, so a message received at 39999 is removed.
        synchronized (lock){
            ArrayList<GiftMsgStruct> list = mCacheGiftSystemMsg.get(spaceId);
            if(list != null){
                long timeLimit = System.currentTimeMillis() - 60*1000;
                GiftMsgStruct tempMsg ;
                for(int i=0; i<list.size();){
                    tempMsg = list.get(i);
                    if(tempMsg.receiverTime < timeLimit || tempMsg.finishEnd){
                        //剔除超时消息
                        list.remove(i);
                    }else{
                        i++;
                    }
                }
            }else{
                list = null;
            }
            // The copy is shallow: setting finishEnd on a returned element changes the cached
            // object, so that entry is dropped on the next read. A space with no list returns
            // null, while an emptied list stays in the map and comes back empty.
            return list == null ? null : new ArrayList<GiftMsgStruct>(list);
        }
    }

    /**
     * When Utils.checkStrinIsNull(spaceId) is true, every cached space is pruned; otherwise only
     * the given one. The returned copies are discarded, so only the cache changes. Iterating the
     * entry set is unaffected because pruning edits the lists, not the map.
     */
    public void updateGiftSystemMsgList(String spaceId){
        synchronized (lock){
            if(Utils.checkStrinIsNull(spaceId)){
                String tempKey;
                Iterator<Map.Entry<String, ArrayList<GiftMsgStruct>>> iter = mCacheGiftSystemMsg.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, ArrayList<GiftMsgStruct>> entry = iter.next();
                    tempKey = entry.getKey();
                    if(!Utils.checkStrinIsNull(tempKey)){
                        getGiftSystemMsgList(tempKey);
                    }
                }
            }else{
                getGiftSystemMsgList(spaceId);
            }
        }
    }

    /**
     * All four fields must be present and pass the non-empty check. A value that is not a String
     * makes its cast throw ClassCastException, which is caught and printed, and null is returned.
     */
    private GiftMsgStruct msgDetailToGiftMsgStruct(String spaceId, String msgDetail, long receiverTime){
        HashMap<String, Object> detailAttrs = JsonUtils.fromJsonString(msgDetail, HashMap.class);
        if(detailAttrs!=null){
            try {
                String senderName = (String)detailAttrs.get("senderName");
                String receiverName = (String)detailAttrs.get("receiverName");
                String giftId = (String)detailAttrs.get("giftId");
                String giftCount = (String)detailAttrs.get("giftCount");
                if(Utils.checkStrinIsNull(senderName) || Utils.checkStrinIsNull(receiverName)
                        || Utils.checkStrinIsNull(giftId) || Utils.checkStrinIsNull(giftCount)){
                    return null;
                }
                return new GiftMsgStruct(spaceId, senderName, receiverName, giftId, giftCount, receiverTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * finishEnd starts false; once it is set, the next getGiftSystemMsgList removes the entry
     * regardless of its age. receiverTime is compared with System.currentTimeMillis(), so it must
     * be in milliseconds on that clock.
     */
    public static class GiftMsgStruct{
        public String spaceId;
        public String senderName;
        public String receiverName;
        public String giftId;
        public String giftCount;
        public long receiverTime;
        public boolean finishEnd = false;

        public GiftMsgStruct(String spaceId, String senderName, String receiverName, String giftId, String giftCount, long receiverTime){
            this.spaceId = spaceId;
            this.senderName = senderName;
            this.receiverName = receiverName;
            this.giftId = giftId;
            this.giftCount = giftCount;
            this.receiverTime = receiverTime;
        }
    }
}
