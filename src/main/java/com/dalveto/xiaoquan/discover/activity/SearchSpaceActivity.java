/*
 * Searches spaces by name and shows the results in a pull-to-refresh list with paging. A query
 * comes from the launching intent's SEARCH_SPACE extra or from the text field, submitted by the
 * search view or the Enter key. Either way it is stored in inputSpaceName and the list is
 * refreshed. The list's refresh and load-more callbacks both call searchSpace, whose response
 * handler fills the list shared with SearchSpaceAdapter and advances pageNumber. Tapping a result
 * opens the space's detail screen, or the join screen for a private space the user has not joined.
 */
package com.dalveto.xiaoquan.discover.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXSpace;
import com.dalveto.xiaoquan.space.activity.JoinSpaceActivity;
import com.dalveto.xiaoquan.space.activity.XQNearbySpaceActivity;
import com.dalveto.xiaoquan.space.activity.SpaceDetialActivity;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbOnListViewListener;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbPullListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchSpaceActivity extends BaseActivity implements AbOnListViewListener, AdapterView.OnItemClickListener {
    private static final int REFRESH = 1;
    private View leftBackView;
    private View searchView;
    private View headerView;
    private List<QXSpace> qxSpaceList;
    /**
     * Holds the same qxSpaceList reference that the activity changes, so new results appear after
     * notifyDataSetChanged without being passed in again.
     */
    private SearchSpaceAdapter adapter;
    private AbPullListView searchListview;
    private DialogUtil loadingDialog;
    /**
     * Page requested by the next load-more; it is set back to 1 on refresh and raised by one after
     * each non-empty page.
     */
    private int pageNumber = 1;
    private EditText searchEditText;
    /**
     * Query sent with every page request, so load-more keeps paging the last submitted search even
     * if the field text was edited since.
     */
    private String inputSpaceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_activity);
        initView();
        initData();
    }

    private void initData() {
        qxSpaceList = new ArrayList<QXSpace>();
        adapter = new SearchSpaceAdapter(this, qxSpaceList);
        inputSpaceName = getIntent().getStringExtra("SEARCH_SPACE");
        searchListview.setAbOnListViewListener(SearchSpaceActivity.this);
        searchListview.setOnItemClickListener(SearchSpaceActivity.this);
        // The header is added before setAdapter, which older ListView versions require, and with
        // isSelectable false so that it does not fire onItemClick; its own click listener handles
        // taps.
        searchListview.addHeaderView(headerView, null, false);
        searchListview.setAdapter(adapter);
        inputSpaceName = getIntent().getStringExtra("SEARCH_SPACE");
        // A search starts on launch only when a query was passed in; otherwise the list stays
        // empty until the user submits one.
        if (inputSpaceName != null) {
            searchEditText.setText(inputSpaceName);
            searchListview.autoRefresh();
        }
    }

    private void initView() {
        leftBackView = findViewById(R.id.leftBackView);
        searchView = findViewById(R.id.searchView);
        searchListview = (AbPullListView) findViewById(R.id.searchListview);
        searchEditText = (EditText) findViewById(R.id.searchEditText);
        headerView = getLayoutInflater().inflate(R.layout.item_nearby_space, null);

        leftBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchSpaceActivity.this.finish();
            }
        });

        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(SearchSpaceActivity.this.getApplicationContext(), XQNearbySpaceActivity.class);
                startActivity(mIntent);
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchListener();
            }
        });
        searchEditText.setOnKeyListener(onKeyListener);
    }

    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // If the event is a key-down event on the "enter" button
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                InputMethodManager inputMethod = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (inputMethod.isActive()) {
                    inputMethod.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                searchListener();
                return true;
            }
            return false;
        }
    };

    private void searchListener() {
        String str = searchEditText.getText().toString();
        // Input that is only whitespace is rejected with a toast; otherwise the untrimmed text
        // becomes the query.
        if (!"".equals(str.trim())) {
            inputSpaceName = str;
            searchListview.autoRefresh();
        } else {
            Toast.makeText(getApplicationContext(), "请输入搜索的圈子名称", Toast.LENGTH_LONG).show();
        }
    }

    private void searchSpace(int pageNumber) {

        HubRequestHelper
                .searchSpace(SearchSpaceActivity.this, inputSpaceName, pageNumber, new HubRequestHelper.OnDataBack<JSONObject>() {
                    @Override
                    public void onData(@NonNull JSONObject pData) {
                        List<QXSpace> qxSpaces = JSON.parseArray(pData.getString("spaceList"), QXSpace.class);
                        // A response that arrives during pull-refresh replaces the list and
                        // restarts paging; any other response is a load-more page added to the
                        // end.
                        if (searchListview.ismPullRefreshing()) {
                            qxSpaceList.clear();
                            // A refresh restarts paging from the first page
                            SearchSpaceActivity.this.pageNumber = 1;
                        }
                        // Example: a refresh that returns 10 spaces leaves pageNumber at 2, so the
                        // next load-more asks for page 2 and moves it to 3. An empty page leaves
                        // it unchanged, so the same page is asked for again.
                        if (qxSpaces.size() > 0) {
                            SearchSpaceActivity.this.pageNumber = SearchSpaceActivity.this.pageNumber + 1;
                        }
                        qxSpaceList.addAll(JSON.parseArray(pData.getString("spaceList"), QXSpace.class));
                        adapter.notifyDataSetChanged();
                        searchListview.stopRefresh();
                        searchListview.stopLoadMore();

                    }

                    @Override
                    public void onFail(String code) {
                        ToastHelper.show(SearchSpaceActivity.this.getApplicationContext(), code);
                        searchListview.stopRefresh();
                        searchListview.stopLoadMore();
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Refresh always asks for page 1; pageNumber itself is reset only when the response
        // arrives.
        searchSpace(1);
    }

    @Override
    public void onLoadMore() {
        searchSpace(pageNumber);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // parent.getAdapter() is the list's own adapter, which becomes a wrapper that skips header
        // views once headers are added, so the position is read through it rather than through the
        // adapter field.
        QXSpace qxSpace =(QXSpace) parent.getAdapter().getItem(position);

        if (loadingDialog == null) {
            loadingDialog = getBusyDialog();
        }
        loadingDialog.show();

        // Public spaces (isPublic "1") open their detail screen directly and log an analytics
        // event. Private ones open the detail screen only if already joined, and otherwise open
        // the join screen with a KEY_JOIN_ROUTE extra. The busy dialog is dismissed right after
        // startActivity in every branch.
        if("1".equals(qxSpace.getIsPublic())) {
            MobclickAgent.onEvent(SearchSpaceActivity.this, "dis_find_find_enter");
            Intent intent = new Intent(SearchSpaceActivity.this, SpaceDetialActivity.class);
            intent.putExtra("SPACE_ID", qxSpace.getId().toString());
            startActivity(intent);
            DialogUtil.dismissDialog(loadingDialog);
        }else {
            if (qxSpace.getIsJoined()) {

                Intent intent = new Intent(SearchSpaceActivity.this, SpaceDetialActivity.class);
                intent.putExtra("SPACE_ID", qxSpace.getId().toString());
                startActivity(intent);
            } else {

                Intent intent = new Intent(SearchSpaceActivity.this, JoinSpaceActivity.class);
                intent.putExtra("SPACE_ID", qxSpace.getId().toString());
                intent.putExtra("KEY_JOIN_ROUTE", "3");
                startActivity(intent);
            }
            DialogUtil.dismissDialog(loadingDialog);
        }
    }
}
