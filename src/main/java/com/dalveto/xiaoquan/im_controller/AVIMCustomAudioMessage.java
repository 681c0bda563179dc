package com.dalveto.xiaoquan.im_controller;

import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;

/**
 * 已在网上的语音（转发的网络语音）的消息：不带本地文件，地址和时长放在 attrs 的 "url"、"duration" 里。
 * 类型与语音消息相同（-3）。
 */
public class AVIMCustomAudioMessage extends AVIMAudioMessage {

    public AVIMCustomAudioMessage() {
        super();
    }
}
