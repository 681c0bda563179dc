/*
 * Lets the user pick a country from a list that is either downloaded from /assist/areaList or read
 * from a cached copy in SharedPreferences, and returns the choice to the caller. On start,
 * getVesionCode asks the server for its version data and compares its "areaVer" with the saved one
 * to decide between downloading the list and reusing the cache. Countries with states open
 * SelectPrivenceActivity for request 1002, and the province and city that come back are merged
 * with the country into one result. The list has a header view, so a row's click position is one
 * more than its index in list and countryList.
 */
package com.dalveto.xiaoquan.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.member.adapter.SelectAreaAdapter;
import com.dalveto.xiaoquan.model.QXCountryList;
import com.dalveto.xiaoquan.utils.Constants;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.SharedPreferencesUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择国家地区
 *
 */
public class SelectCountryActivity extends BaseActivity {

    private ListView mylistView;
    /**
     * Display names, filled by initData in the same order as countryList so that one index
     * addresses both.
     */
    private List<String> list = new ArrayList<>();
    private SelectAreaAdapter adapter;
    private List<QXCountryList> countryList;
    /**
     * Country tapped before the province screen was opened; onActivityResult reads it back when
     * that screen returns.
     */
    private String country = "";
    /**
     * Saved version JSON read in initView; null means no version has been saved yet.
     */
    private String VesionCode="";
    private String countryCode="";
    /**
     * Version JSON from the latest server check; it is written to preferences only after a
     * successful list download.
     */
    private String newVesionCode;
    /**
     * Created on first use in getCountryList and stopped in onDestroy.
     */
    private RequestQueue mQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_arealist_layout);
        initView();
    }

    @Override
    protected void onDestroy() {
        if (mQueue != null) {
            // Stops the queue's dispatchers so no further requests are processed once the activity
            // is gone.
            mQueue.stop();
        }
        super.onDestroy();
    }
    private void initView() {
        createActionBar().createLeftBtn()
                .createMainTitle("地区");

        View view = View.inflate(this, R.layout.select_arealist_head_layout, null);
        mylistView = (ListView) findViewById(R.id.mylist);
        // The header takes position 0, which is why every click index below subtracts one.
        mylistView.addHeaderView(view);
        adapter = new SelectAreaAdapter(this,list);
        mylistView.setAdapter(adapter);
        mylistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Skips the header; tapping the first country gives position 1 and index 0.
                if (position-1>=0){
                    // A country without states is final, so only KEY_COUNTRY is returned.
                    if (countryList.get(position-1).getState()==null){
                        Intent intent = new Intent();
                        intent.putExtra("KEY_COUNTRY", list.get(position-1));
                        setResult(BaseActivity.RESULT_OK, intent);
                        finish();
                    }else {
                        country = list.get(position-1);
                        Intent intent = new Intent(SelectCountryActivity.this, SelectPrivenceActivity.class);
                        // The cast requires the list from getState to be Serializable; otherwise
                        // it fails with ClassCastException.
                        intent.putExtra("privence", (Serializable)countryList.get(position-1).getState());
                        startActivityForResult(intent, 1002);
                    }
                }
            }
        });
        // Read before getVesionCode so that its callback has the saved value to compare against.
        VesionCode= SharedPreferencesUtils.getValue(this,SharedPreferencesUtils.VESION_CODE);
        getVesionCode();
    }
    /**
     * 获取地区列表
     */
    private void getCountryList(){
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(this);
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.makeUri("/assist/areaList"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // The raw response is cached so that a later visit with an unchanged
                        // areaVer can rebuild the list without a request.
                        initData(s);
                        SharedPreferencesUtils.putValue(SelectCountryActivity.this, SharedPreferencesUtils.COUNTRY_LIST,s);
                        // Saved only once the matching list is loaded, so the next visit compares
                        // against this response.
                        if (newVesionCode != null) {
                            SharedPreferencesUtils.putValue(SelectCountryActivity.this, SharedPreferencesUtils.VESION_CODE, newVesionCode);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(SelectCountryActivity.this, "获取地区列表失败", Toast.LENGTH_SHORT).show();
            }
        });
        mQueue.add(stringRequest);
    }

    private void initData(String s) {
        // Expects a JSON object whose "data" field holds an array of country objects, and appends
        // their names to list without clearing it.
        JSONObject json = JSON.parseObject(s);
        String response = json.getString("data");
        countryList = JSON.parseArray(response, QXCountryList.class);
        // A null or empty array leaves list and the adapter as they are.
        if (countryList!=null && countryList.size()>0){
            for (int i=0;i<countryList.size();i++){
                list.add(countryList.get(i).getCountry());
            }
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as backing out of the province screen, keeps this
        // screen open for another pick.
        if (resultCode ==BaseActivity.RESULT_OK){
            switch (requestCode){
                case 1002:
                    if (data!=null){
                        // KEY_PRIENCE and KEY_CITY are copied through from the province screen,
                        // and the country saved at launch is added to them.
                        String prience = data.getStringExtra("KEY_PRIENCE");
                        String city = data.getStringExtra("KEY_CITY");
                        Intent intent = new Intent();
                        intent.putExtra("KEY_COUNTRY", country);
                        intent.putExtra("KEY_PRIENCE", prience);
                        intent.putExtra("KEY_CITY",city);
                        setResult(BaseActivity.RESULT_OK, intent);
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }
    /*
    比对版本
     */
    private void getVesionCode() {
        // A null pData does nothing. With no saved version the list is fetched. A different
        // areaVer also fetches. An equal areaVer uses the cached list, or fetches when no cache
        // exists.
        HubRequestHelper.getVersionSupport(this, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(JSONObject pData) {
                if (pData!=null){
                    newVesionCode = pData.toString();
                    if (VesionCode==null){
                        getCountryList();
                    }else {
                        String code=pData.getString("areaVer");
                        // The saved value is the whole version JSON, so areaVer has to be parsed
                        // out of it before comparing.
                        String  shareC0de=JSON.parseObject(VesionCode).getString("areaVer");
                        if (!code.equals(shareC0de)){
                            getCountryList();
                        }else {
                             countryCode = SharedPreferencesUtils.getValue(SelectCountryActivity.this, SharedPreferencesUtils.COUNTRY_LIST);
                            if (countryCode == null) {
                                getCountryList();
                            } else {
                                initData(countryCode);
                                // The version is stored again here because this path skips
                                // getCountryList, which otherwise stores it.
                                SharedPreferencesUtils.putValue(SelectCountryActivity.this,SharedPreferencesUtils.VESION_CODE,pData.toString());
                            }
                        }

                    }
                }
            }
            @Override
            public void onFail(String code) {//请求接口失败,使用缓存
                // When the version check fails, the cached list is used if one is stored;
                // otherwise the list is fetched from the network.
                if (countryCode==null){
                    getCountryList();
                }else {
                    countryCode = SharedPreferencesUtils.getValue(SelectCountryActivity.this, SharedPreferencesUtils.COUNTRY_LIST);
                    if (countryCode == null) {
                        getCountryList();
                    } else {
                        initData(countryCode);
                    }
                }
            }
        });
    }
}
