/*
 * Event classes posted on the EventBus, each carrying no data or only a space id.
 * ConversationManager posts UpdataConversation after writing refreshed conversation data, so that
 * list screens can reload.
 */
package com.dalveto.xiaoquan.im_model;

public class EventBusNotice {

        //收到礼物消息时通告
        public static class ReceiveGiftMsg{
            public String mSpaceId;

            public ReceiveGiftMsg(String spaceId){
                mSpaceId = spaceId;
            }
        }

        //更新数据库的会话信息，通告通知会话列表
        public static class UpdataConversation {
            public UpdataConversation(){
            }
        }

        //有人加入群聊、或有人退出群聊，更新群聊页的推荐好友展示区信息
        public static class ConvMeberChange {
            public ConvMeberChange(){
            }
        }

        public static class SmileyDataUpdata{
            public SmileyDataUpdata(){
            }
        }
}
