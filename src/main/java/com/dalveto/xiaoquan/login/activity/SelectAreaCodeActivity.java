/*
 * Shows a list of country calling codes sorted by the first pinyin letter of each Chinese name,
 * with a side bar to jump to a letter and a search box that filters as text changes. Choosing a
 * row returns that row's code to the caller through setResult with SELECT_POSITION and closes the
 * screen. The title bar returns "86" in the same way. At start getVesionCode asks the server for
 * version data and compares it with the version JSON cached in SharedPreferences, then either
 * reads the cached list or fetches a new one from /assist/countryCodeList. jsonDataInit fills
 * SourceDateList and creates the adapter, which stays null until that has happened.
 */
package com.dalveto.xiaoquan.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.utils.Constants;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.SharedPreferencesUtils;
import com.dalveto.xiaoquan.utils.areacode.CharacterParser;
import com.dalveto.xiaoquan.utils.areacode.PinyinComparator;
import com.dalveto.xiaoquan.utils.areacode.SideBar;
import com.dalveto.xiaoquan.utils.areacode.SortAdapter;
import com.dalveto.xiaoquan.utils.areacode.SortModel;
import com.dalveto.xiaoquan.utils.view.SearchEditView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectAreaCodeActivity extends FragmentActivity implements SearchEditView.OnSearchClickListener, View.OnClickListener {

    private ListView sortListView;
    private SearchEditView searchEditView;
    private ImageView back_img;
    private RelativeLayout title_lay;
    private SortAdapter adapter;
    private CharacterParser characterParser;
    /**
     * Holds every loaded entry sorted by pinyinComparator; an empty filter shows this same list
     * object rather than a copy.
     */
    private List<SortModel> SourceDateList = new ArrayList<>();
    private String countryCode;
    private PinyinComparator pinyinComparator;
    private SideBar sideBar;
    /**
     * Holds the version JSON read from SharedPreferences before the server is asked; it is
     * compared with the server's version and written back if the list fetch fails.
     */
    private String VesionCode = "";

    /**
     * The same result code is used both for a chosen row and for the title-bar default.
     */
    public static final int SELECT_POSITION = 0x111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_areacode_layout);
        initView();
    }

    private void initView() {
        title_lay = (RelativeLayout) findViewById(R.id.title_lay);
        title_lay.setOnClickListener(this);
        back_img = (ImageView) findViewById(R.id.back_img);
        back_img.setOnClickListener(this);

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (SourceDateList == null || SourceDateList.size() != 0) {
                    // The first character of the touched letter finds the first row in that
                    // section; -1 means no row has that letter, so the list does not move.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        sortListView.setSelection(position);
                    }
                }
            }
        });
        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                //弹回来携带数据
                intent.putExtra("value", ((SortModel) adapter.getItem(position)).getCode());
                setResult(SELECT_POSITION, intent);
                // The keyboard is hidden before finish, while a focused view still exists to hand
                // the window token to hideSoftInputFromWindow.
                hideKeyboard();
                finish();
            }
        });

        searchEditView = (SearchEditView) findViewById(R.id.searchEditView);
        searchEditView.setOnSearchClickListener(this);

        searchEditView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The stored version is read before getVesionCode runs, because its callback compares
        // against VesionCode and then overwrites the stored value.
        VesionCode = SharedPreferencesUtils.getValue(SelectAreaCodeActivity.this, SharedPreferencesUtils.VESION_CODE);
        getVesionCode();
    }

    /**
     * Sets each entry's sort letter from the first character of its pinyin, made uppercase: a
     * pinyin starting with "z" becomes "Z", and anything outside A to Z becomes "#". The list is
     * changed in place and the same list is returned.
     */
    private List<SortModel> filledData(List<SortModel> mList) {


        for (int i = 0; i < mList.size(); i++) {
            SortModel sortModel = mList.get(i);
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(mList.get(i).getCn());
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
        }
        return mList;

    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<>();

        // An empty filter reuses SourceDateList itself, so the sort below then sorts the source
        // list in place; otherwise an entry matches when its Chinese name contains the text or its
        // getSelling output starts with it.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getCn();
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // Before any data has loaded the adapter is null, so typing at that point updates nothing.
        if (adapter != null) {
            adapter.updateListView(filterDateList);
        }
    }

    /**
     * 输入框上的点击事件
     */
    @Override
    public void onSearchClick(View view) {
        String keyword = searchEditView.getText().toString();
        // A keyword that is blank after trimming shows a toast instead; any other keyword is
        // passed on untrimmed.
        if (!"".equals(keyword.trim()))
            filterData(keyword);
        else
            Toast.makeText(SelectAreaCodeActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
    }


    /**
     * @Title: getCountryCodeList
     * @Description: 获取区号列表
     */
    private void getCountryCodeList() {

        // A new request queue is created on every call and stopped once the request ends. A
        // failure puts back the version saved before and shows a message, leaving the list as it
        // was.
        final RequestQueue mQueue = Volley.newRequestQueue(SelectAreaCodeActivity.this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Constants.makeUri("/assist/countryCodeList"),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The queue was made for this single request, so it is stopped as soon as
                        // a reply comes in.
                        mQueue.stop();
                        jsonDataInit(response);
                        // The raw response is cached under COUNTRY_CODE so that a later visit with
                        // an unchanged version can rebuild the list without a request.
                        SharedPreferencesUtils.putValue(SelectAreaCodeActivity.this, SharedPreferencesUtils.COUNTRY_CODE, response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mQueue.stop();
                // getVesionCode already stored the server's new version before this fetch
                // finished, so the old version is put back, and a later visit will see the
                // mismatch again and retry.
                SharedPreferencesUtils.putValue(SelectAreaCodeActivity.this, SharedPreferencesUtils.VESION_CODE, VesionCode);
                Toast.makeText(SelectAreaCodeActivity.this, "获取区号列表失败", Toast.LENGTH_SHORT).show();
            }
        });
        mQueue.add(stringRequest);
    }


    /**
     * Reads the "data" field of the response as an array of SortModel, gives each entry its sort
     * letter, adds them to SourceDateList, sorts the whole list and builds a new adapter over it.
     * Any exception is caught and ignored, and if it happens before the adapter is built this call
     * sets none.
     */
    private void jsonDataInit(String jsonContent) {
        try {
            if (jsonContent != null) {
                JSONObject jsonObject = JSON.parseObject(jsonContent);
                String countrty = jsonObject.getString("data");
                List<SortModel> userList = JSON.parseArray(countrty, SortModel.class);
                SourceDateList.addAll(filledData(userList));
                // 根据a-z进行排序源数据
                Collections.sort(SourceDateList, pinyinComparator);
                adapter = new SortAdapter(SelectAreaCodeActivity.this, SourceDateList);
                sortListView.setAdapter(adapter);
            }
        } catch (Exception e) {

        }

    }


    public void hideKeyboard() {
        // The focused view's window token is needed to hide the keyboard, so nothing is done when
        // no view has focus.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_lay:
                // The title bar returns "86" as the code without the user choosing a row.
                Intent intent = new Intent();
                //弹回来携带数据
                intent.putExtra("value", "86");
                setResult(SELECT_POSITION, intent);
                hideKeyboard();
                finish();
                break;
            case R.id.back_img:
                // Back closes the screen without calling setResult.
                hideKeyboard();
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for the server's version data and decides where the list comes from: no cached version
     * means a fetch, and if countryCodeVer matches the cached one, for example both "3", the
     * cached list is used, with a fetch only when that list is missing. A different version also
     * means a fetch.
     */
    private void getVesionCode() {
        HubRequestHelper.getVersionSupport(this, new HubRequestHelper.OnDataBack<com.alibaba.fastjson.JSONObject>() {

            @Override
            public void onData(JSONObject pData) {

                // When the server sends null, nothing is loaded and the stored version stays as it
                // was.
                if (pData != null) {

                    if (VesionCode == null) {
                        getCountryCodeList();
                    } else {

                        String code = pData.getString("countryCodeVer");
                        String shareC0de = JSON.parseObject(VesionCode).getString("countryCodeVer");

                        if (code.equals(shareC0de)) {
                            countryCode = SharedPreferencesUtils.getValue(SelectAreaCodeActivity.this, SharedPreferencesUtils.COUNTRY_CODE);
                            if (countryCode == null) {
                                getCountryCodeList();
                            } else {
                                jsonDataInit(countryCode);
                            }
                        } else {
                            // 区号列表版本已变化，重新获取
                            getCountryCodeList();
                        }
                    }
                    // The new version is stored at once, before any fetch started above has
                    // finished; if that fetch fails, onErrorResponse restores the previous value.
                    SharedPreferencesUtils.putValue(SelectAreaCodeActivity.this, SharedPreferencesUtils.VESION_CODE, pData.toString());
                }
            }

            @Override
            public void onFail(String code) {
                // When no version is cached, the list is fetched. Otherwise the cached list
                // is reread and used, with a fetch if it is gone.
                if (VesionCode == null) {
                    getCountryCodeList();
                } else {
                    countryCode = SharedPreferencesUtils.getValue(SelectAreaCodeActivity.this, SharedPreferencesUtils.COUNTRY_CODE);
                    if (countryCode == null) {
                        getCountryCodeList();
                    } else {
                        jsonDataInit(countryCode);
                    }
                }
            }
        });
    }

}
