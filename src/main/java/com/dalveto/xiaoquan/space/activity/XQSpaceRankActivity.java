/*
 * Shows a space's ranking page in a WebView and sends its user links to the app's user-info
 * screen. Setup reads the space from the intent and builds the action bar. loadWeb then configures
 * the WebView, installs a client and loads the page with the current user's token, the KEY_SOURCE
 * extra and the space id. The client handles every link itself. After each page load it swaps
 * between the WebView and an error view by network state, and both the error text and the bar's
 * refresh button reload the page.
 */
package com.dalveto.xiaoquan.space.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXSpace;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.HubUtil;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbAppUtil;

import java.net.URI;

public class XQSpaceRankActivity extends BaseActivity {
    private static final String URL = "http://hweb.circle-app.example/prank/?token=%1$s&img=%2$s&s=%3$s";
    private WebView rankWebView;
    private View webErrorView;
    private TextView errorRefreshText;
    private QXSpace qxSpace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        initView();
    }

    private void initView() {
        // The SPACE_DATA extra must hold a QXSpace, because its name titles the bar and its id
        // goes into the page address.
        qxSpace = (QXSpace) getIntent().getSerializableExtra("SPACE_DATA");
        createActionBar()
                .createLeftBtn()
                .createMainTitle(qxSpace.getName())
                .createRightMainBtn(R.mipmap.btn_refresh);

        rankWebView = (WebView) findViewById(R.id.rankWebView);
        rankWebView.getSettings().setUserAgentString("Xiaoquan/1.4.0 (Android)");
        webErrorView = findViewById(R.id.webErrorView);
        errorRefreshText = (TextView) findViewById(R.id.errorRefreshText);
        errorRefreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rankWebView.reload();
            }
        });
        loadWeb();
    }

    private void loadWeb() {
        rankWebView.getSettings().setBuiltInZoomControls(true);
        rankWebView.getSettings().setJavaScriptEnabled(true);
        rankWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                URI uri = URI.create(url);
                // A link whose host contains "action" and whose path contains "user" opens the
                // user screen. For a path ending in "/12-34" the last segment splits into "12" and
                // "34", so "34" goes as the second argument and "12" as the third.
                if (uri.getHost().contains("action") && uri.getRawPath().contains("user")) {
                    // the last path segment holds the two ids joined by '-'
                    String[] strs = uri.getRawPath().split("/");
                    String[] strss = strs[strs.length - 1].split("-");
                    HubUtil.showUserInfo(XQSpaceRankActivity.this, strss[1], strss[0]);
                } else {
                    view.loadUrl(url);
                }
                // Returning true keeps the WebView from loading the link by itself, so every other
                // link is loaded here into the same view.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // This check runs whenever a load finishes, reloads included. A page that failed
                // while offline stays behind the error view until a later reload finishes with the
                // network back.
                if (!AbAppUtil.isNetworkAvailable(getApplicationContext())) {
                    rankWebView.setVisibility(View.GONE);
                    webErrorView.setVisibility(View.VISIBLE);
                } else {
                    rankWebView.setVisibility(View.VISIBLE);
                    webErrorView.setVisibility(View.GONE);
                }
            }
        });


        rankWebView.loadUrl(String.format(URL, CurrentUser.getUser().getToken(),
                getIntent().getStringExtra("KEY_SOURCE"),
                qxSpace.getId().toString()));

    }


    @Override
    protected void barRightClick() {
        rankWebView.reload();
    }


}
