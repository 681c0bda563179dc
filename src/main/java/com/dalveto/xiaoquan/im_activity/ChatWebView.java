package com.dalveto.xiaoquan.im_activity;

import com.dalveto.xiaoquan.utils.activity.WebviewActivity;

/**
 * 聊天消息中的链接：在应用内网页打开 "url"。
 */
public class ChatWebView extends WebviewActivity {
}
