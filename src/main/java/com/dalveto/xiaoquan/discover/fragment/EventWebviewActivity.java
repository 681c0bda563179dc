/*
 * Shows the event page whose address comes in the "EventWebViewUrl" extra. Its right button opens
 * EncodeActivity with WebViewType 709 for a result. When the scan comes back with result 306 and
 * data, the returned address is loaded into this same webView, in place of the current page.
 */
package com.dalveto.xiaoquan.discover.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.dalveto.xiaoquan.space.activity.EncodeActivity;
import com.dalveto.xiaoquan.utils.activity.WebviewActivity;

/**
 * 活动网页：打开 "EventWebViewUrl"。右上角扫一扫，扫到的活动网页在本页打开。
 */
public class EventWebviewActivity extends WebviewActivity {
    /**
     * EncodeActivity 收到 WebViewType 709 时，把扫到的网页以结果 306 交回
     */
    private static final int WEB_VIEW_TYPE = 709;
    private static final int RESULT_EVENT_URL = 306;
    /**
     * Request code used to match the scan result in onActivityResult.
     */
    private static final int REQUEST_SCAN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createRightMainBtn("扫一扫");
    }

    @Override
    protected String getUrl() {
        return getIntent().getStringExtra("EventWebViewUrl");
    }

    @Override
    protected void barRightClick() {
        Intent intent = new Intent(this, EncodeActivity.class);
        intent.putExtra("WebViewType", WEB_VIEW_TYPE);
        startActivityForResult(intent, REQUEST_SCAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must match. A cancelled scan or missing data
        // leaves the current page as it is.
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_EVENT_URL && data != null) {
            webView.loadUrl(data.getStringExtra("EventWebViewUrl"));
        }
    }
}
