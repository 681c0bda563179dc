package com.dalveto.xiaoquan.im_model;

/**
 * EventBus 事件：收到新消息后通知会话列表刷新显示。订阅方只按类型匹配，事件不带数据。
 */
public class MessageEvent {
}
