/*
 * Searches a fixed city for places matching a keyword, 15 per page, with Baidu PoiSearch, and
 * shows them in a pull-to-refresh list. A keyword passed in as "serachdate" starts a refresh at
 * once; Enter or the search view start one later. A refresh resets to page 1 and reads the text
 * again, while load-more asks for the next page until totalPage is reached. Results arrive
 * asynchronously in poiSearchListener, which replaces the list on page 1 and appends otherwise.
 * Tapping a row or the no-data layout sends extras back with result code 10089 and finishes.
 */
package com.dalveto.xiaoquan.space.activity.baidumap;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbOnListViewListener;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbPullListView;

import java.util.ArrayList;
import java.util.List;

public class NewPoiSearchActivity extends BaseActivity implements AbOnListViewListener, AdapterView.OnItemClickListener, View.OnClickListener {

    private EditText searchEditText;

    private View searchView;

    private AbPullListView searchListview;

    private PoiSearch poiSearch;

    /**
     * Set to 1 by onRefresh and raised by onLoadMore; citySearch sends it as the page number.
     */
    private int page = 1;

    /**
     * Copied from the last successful result; it stays 0 until then, so load-more before any
     * result only shows the last-page toast.
     */
    private int totalPage = 0;

    private List<PoiInfo> list = new ArrayList<PoiInfo>();

    private PoiInfoListAdapter adapter;

    private String inputSpaceName;

    private LinearLayout nodate_lay;

    /**
     * Read from the "ShowFlag" extra; when true, the no-data layout stays hidden even if nothing
     * is found.
     */
    private boolean showFlag;

    private View leftBackView;

    private DialogUtil loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poi_search_layout);
        initView();
        initData();

    }

    private void initData() {

        inputSpaceName = getIntent().getStringExtra("serachdate");
        showFlag = getIntent().getBooleanExtra("ShowFlag", false);
        searchListview.setAbOnListViewListener(this);
        searchListview.setOnItemClickListener(this);
        searchListview.setAdapter(adapter);

        // Null when the caller passed no keyword, and then nothing is searched until the user
        // types. The text is set before the refresh because onRefresh reads the keyword from
        // searchEditText.
        if (inputSpaceName != null) {
            searchEditText.setText(inputSpaceName);
            searchListview.autoRefresh();
        }
        searchEditText.setOnKeyListener(onKeyListener);
    }

    private void initView() {

        nodate_lay = (LinearLayout) findViewById(R.id.nodate_lay);
        nodate_lay.setOnClickListener(this);
        leftBackView = findViewById(R.id.leftBackView);
        leftBackView.setOnClickListener(this);
        searchEditText = (EditText) findViewById(R.id.searchEditText);
        searchView = findViewById(R.id.searchView);
        searchView.setOnClickListener(this);
        searchListview = (AbPullListView) findViewById(R.id.searchListview);
        adapter = new PoiInfoListAdapter(this, list);
        poiSearch = PoiSearch.newInstance();
        // Set once, so every page request from citySearch reports to this single listener.
        poiSearch.setOnGetPoiSearchResultListener(poiSearchListener);

    }

    /**
     * 监听回车
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            boolean flag = false;

            // Acting only on ACTION_DOWN keeps one Enter press from searching twice; returning
            // true consumes the key.
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (im.isActive()) {
                    im.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }

                searchListener();

                flag = true;

            }
            return flag;
        }

    };

    /**
     * 搜索
     */
    private void searchListener() {
        String str = searchEditText.getText().toString();
        if (!"".equals(str.trim())) {
            // onRefresh reads the edit text again into this field, and citySearch uses it.
            inputSpaceName = str;
            searchListview.autoRefresh();
        } else {
            Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
        }

    }

    OnGetPoiSearchResultListener poiSearchListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult poiResult) {

            // Clearing comes before the error checks, so a new search that fails shows no stale
            // rows from the previous keyword.
            if (page == 1) {
                list.clear();
            }

            if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                Toast.makeText(NewPoiSearchActivity.this, "未找到结果", Toast.LENGTH_LONG).show();
                if (showFlag) {
                    nodate_lay.setVisibility(View.GONE);
                } else {
                    nodate_lay.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                stopRefreshLoad();
                return;
            }
            // Other error codes keep the list as it is, which is already empty on page 1.
            if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {

                totalPage = poiResult.getTotalPageNum();
                nodate_lay.setVisibility(View.GONE);
                if (poiResult != null && poiResult.getAllPoi().size() > 0) {
                    list.addAll(poiResult.getAllPoi());
                }
                stopRefreshLoad();
                adapter.notifyDataSetChanged();
            } else {
                stopRefreshLoad();
                adapter.notifyDataSetChanged();
            }

        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
            Toast.makeText(NewPoiSearchActivity.this, "未找到结果", Toast.LENGTH_LONG).show();
            stopRefreshLoad();
        }
    };

    /**
     * Both indicators are stopped because the same callback answers refresh and load-more
     * requests.
     */
    private void stopRefreshLoad() {
        searchListview.stopLoadMore();
        searchListview.stopRefresh();
    }

    @Override
    public void onRefresh() {
        page = 1;
        totalPage = 0;
        inputSpaceName = searchEditText.getText().toString();
        citySearch(page);
    }

    @Override
    public void onLoadMore() {
        // Incremented even past the end. For example, with totalPage 3 and page 3, page becomes 4
        // and the toast shows, and only onRefresh sets it back to 1.
        page++;
        if (page <= totalPage) {
            citySearch(page);
        } else {
            Toast.makeText(this, "已经查到了最后一页~", Toast.LENGTH_SHORT).show();
            stopRefreshLoad();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // AbPullListView counts its header rows in position, so they are subtracted to get the
        // index into list.
        position -= searchListview.getHeaderViewsCount();
        String address = list.get(position).address;
        String location = list.get(position).name;
        double lat = list.get(position).location.latitude;
        double lng = list.get(position).location.longitude;

        Intent intent = new Intent();
        intent.putExtra("KEY_LOCATION", location);
        intent.putExtra("KEY_ADDRESS", address);
        intent.putExtra("KEY_LAT", lat);
        intent.putExtra("KEY_LNG", lng);
        // Uses 10089 as the result code; LocationActivity matches on its request code only.
        setResult(10089, intent);
        finish();

    }

    private void citySearch(int page) {

        PoiCitySearchOption citySearchOption = new PoiCitySearchOption();
        // The city is fixed, so keywords are only matched within it.
        citySearchOption.city("上海");
        citySearchOption.keyword(inputSpaceName);
        citySearchOption.pageCapacity(15); // 每页条数
        citySearchOption.pageNum(page);
        poiSearch.searchInCity(citySearchOption);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchView:
                searchListener();
                break;
            case R.id.leftBackView:
                finish();
                break;
            case R.id.nodate_lay:
                // Returns the raw typed text as the address only, with no name or coordinates.
                String address = searchEditText.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("KEY_ADDRESS", address);
                setResult(10089, intent);
                finish();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // Releases the single PoiSearch instance created in initView.
        poiSearch.destroy();
        super.onDestroy();
    }

}
