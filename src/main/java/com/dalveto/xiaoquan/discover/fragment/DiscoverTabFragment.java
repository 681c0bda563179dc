/*
 * Shows the discovery page in a WebView, loading it with the current user's token appended as the
 * t query value. Link taps are intercepted: links whose host contains "action" open native post or
 * space screens, and every other link loads in the same WebView. After each page finishes, a
 * network check swaps the WebView for an error view whose refresh text reloads the page. While
 * resumed, the fragment is registered as the host activity's action-bar listener, so the bar's
 * right button also reloads.
 */
package com.dalveto.xiaoquan.discover.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.BaseFragment;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.space.activity.PostDetailActivity;
import com.dalveto.xiaoquan.space.activity.SpaceDetialActivity;
import com.dalveto.xiaoquan.utils.CurrentUser;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbAppUtil;

import java.net.URI;

public class DiscoverTabFragment extends BaseFragment implements BaseActivity.ActionBarListener {

    private BaseActivity baseActivity;
    private WebView discoverWebView;
    private final static String HOST = "http://" + "discovery" + ".sample.example?t=";

    private View webErrorView;
    private TextView errorRefreshText;

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_discover, null);

        discoverWebView = (WebView) view.findViewById(R.id.discoverWebView);
        discoverWebView.getSettings().setUserAgentString("Xiaoquan/1.4.0 (Android)");
        webErrorView = view.findViewById(R.id.webErrorView);
        errorRefreshText = (TextView) view.findViewById(R.id.errorRefreshText);
        errorRefreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discoverWebView.reload();
            }
        });

        loadWeb();

        return view;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity; the cast throws ClassCastException otherwise.
        this.baseActivity = (BaseActivity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment registers on every resume and is removed on stop, so coming back to it
        // makes it the action-bar listener again.
        baseActivity.registBarListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        baseActivity.unRegistBarListener();
    }

    @Override
    public void right() {
        discoverWebView.reload();
    }

    @Override
    public void subRight() {

    }

    private void loadWeb() {
        discoverWebView.getSettings().setBuiltInZoomControls(true);
        discoverWebView.getSettings().setJavaScriptEnabled(true);
        discoverWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Any link tap first hides an error view that is showing.
                discoverWebView.setVisibility(View.VISIBLE);
                webErrorView.setVisibility(View.GONE);
                URI uri = URI.create(url);
                // "action" hosts open native post or space screens instead of web pages
                if (uri.getHost() != null && uri.getHost().contains("action")) {
                    // Post is checked before space. Example: a path ending in /post/12-34 gives
                    // SPACE_ID 12 and POST_ID 34; the last segment is expected to contain a dash.
                    if (uri.getRawPath().contains("post")) {
                        String[] strs = uri.getRawPath().split("/");
                        Intent mIntent = new Intent(getActivity(), PostDetailActivity.class);
                        String[] strss = strs[strs.length - 1].split("-");
                        mIntent.putExtra("SPACE_ID", strss[0]);
                        mIntent.putExtra("POST_ID", strss[1]);
                        startActivity(mIntent);
                    } else if (uri.getRawPath().contains("space")) {
                        String[] strs = uri.getRawPath().split("/");
                        Intent mIntent = new Intent(getActivity(), SpaceDetialActivity.class);
                        // For a space link, the last path segment itself is the space id.
                        mIntent.putExtra("SPACE_ID", strs[strs.length - 1]);
                        startActivity(mIntent);
                    }
                } else {
                    view.loadUrl(url);

                }
                // Returning true means the WebView never follows a link by itself; links that are
                // not actions reach it only through the loadUrl above.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                // The error view is chosen from the state of the network connection when the page
                // finishes, not from the result of the load.
                if (!AbAppUtil.isNetworkAvailable(getActivity())) {
                    discoverWebView.setVisibility(View.GONE);
                    webErrorView.setVisibility(View.VISIBLE);
                } else {
                    discoverWebView.setVisibility(View.VISIBLE);
                    webErrorView.setVisibility(View.GONE);
                }
            }

        });
        // The token goes straight after the trailing t= of HOST, so CurrentUser must hold a user
        // when this runs.
        discoverWebView.loadUrl(HOST + CurrentUser.getUser().getToken());
    }
}
