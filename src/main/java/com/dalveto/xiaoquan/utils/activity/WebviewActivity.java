/*
 * Shows a web page in the app, with JavaScript on and links kept in the same WebView; the bar
 * shows the "title" extra, or each page's own title when none came, and Back walks the page
 * history before leaving.
 */
package com.dalveto.xiaoquan.utils.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;

/**
 * 应用内网页：打开 "url"，标题为 "title"，没有时用网页的标题。
 */
public class WebviewActivity extends BaseActivity {
    protected WebView webView;
    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mTitle = getIntent().getStringExtra("title");
        // A missing extra shows an empty title until the page reports its own.
        createActionBar().createLeftBtn().createMainTitle(mTitle == null ? "" : mTitle);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 网页内的链接仍在本页打开
                view.loadUrl(url);
                // Loading the link here and returning true keeps it in this view, so it joins the
                // history that Back walks.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // An empty title extra still counts as given, so page titles then never replace
                // it.
                if (mTitle == null) {
                    createMainTitle(title);
                }
            }
        });
        webView.loadUrl(getUrl());
    }

    /**
     * 要打开的网址
     */
    protected String getUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    public void onBackPressed() {
        // 先在网页中后退
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
