package com.dalveto.xiaoquan.im_controller;

import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;

/**
 * 已在网上的图片（动态表情、礼物、宝箱、转发的网络图片）的消息：不带本地文件，图片地址放在 attrs 的 "url" 里。
 * 类型与图片消息相同（-2），MessageHelp 先按本类取 attrs。
 */
public class AVIMCustomImageMessage extends AVIMImageMessage {

    public AVIMCustomImageMessage() {
        super();
    }
}
