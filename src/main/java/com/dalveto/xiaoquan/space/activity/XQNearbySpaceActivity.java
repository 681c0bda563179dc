/*
 * Lists spaces near the user's current location, loaded page by page. UserLocation is created with
 * this activity as its location listener. The first fix triggers a single header refresh, guarded
 * by isRefresh; later fixes only update the coordinates used by subsequent requests. A header
 * refresh loads page 1 and clears the old list when the response arrives, while a footer load
 * requests the page held in page. Tapping a space opens its detail screen if it is public or
 * already joined, and otherwise the join screen. Location updates are stopped in onDestroy.
 */
package com.dalveto.xiaoquan.space.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXSpace;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.dalveto.xiaoquan.utils.UserLocation;
import com.dalveto.xiaoquan.utils.view.AbPullListView.AbPullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class XQNearbySpaceActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener, BDLocationListener, AdapterView.OnItemClickListener {
    private AbPullToRefreshView refreshView;
    private ListView listView;
    private List<QXSpace> qxSpaceList;
    /**
     * Next page for a footer load; it is reset to 1 on a refreshing response and then advanced
     * when rows arrive.
     */
    private int page = 1;
    private NearbySpaceAdapter adapter;
    private DialogUtil loadingDialog;
    //经纬度
    private UserLocation userLocation;
    //控制刷新次数，确保只执行一次
    private boolean isRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_space);

        // initView must run first because initData attaches the adapter and click listener to the
        // listView it finds.
        initView();
        initData();
    }

    private void initData() {
        createActionBar().createLeftBtn().createMainTitle("附近圈子");
        loadingDialog = getBusyDialog();

        // The activity is passed as the listener, so coordinates reach onReceiveLocation and are
        // stored back into this object.
        userLocation = new UserLocation(getApplicationContext(), this);
        qxSpaceList = new ArrayList<>();
        adapter = new NearbySpaceAdapter(getApplicationContext(), qxSpaceList);

        listView.setAdapter(adapter);
        //item的点击事件
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        userLocation.stop();
    }

    private void initView() {
        refreshView = (AbPullToRefreshView) findViewById(R.id.refreshView);
        listView = (ListView) findViewById(R.id.listView);

        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterLoadListener(this);
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        getAroundSpaceList(page);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        getAroundSpaceList(1);
    }

    /**
     * 获取附近圈子
     *
     * @param pageNumber
     */
    private void getAroundSpaceList(int pageNumber) {
        if (PackageManager.PERMISSION_GRANTED == getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION", "com.dalveto.xiaoquan")) {

        }
        if (PackageManager.PERMISSION_GRANTED == getPackageManager().checkPermission("android.permission.ACCESS_COARSE_LOCATION", "com.dalveto.xiaoquan")) {

        }

        // Uses whatever coordinates the latest onReceiveLocation call wrote into userLocation.
        HubRequestHelper.getAroundSpaceList(getApplicationContext(), userLocation.getLatitude(), userLocation.getLongitude(), pageNumber, new HubRequestHelper.OnDataBack<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject pData) {
                // Clearing happens only once the response arrives, so old rows stay visible during
                // the refresh.
                if (refreshView.ismPullRefreshing()) {
                    page = 1;
                    qxSpaceList.clear();
                    adapter.notifyDataSetChanged();
                }

                List<QXSpace> tempList = JSON.parseArray(pData.getString("spaceList"), QXSpace.class);
                // An empty page neither advances page nor changes the list; a refresh returning 10
                // spaces leaves page at 2.
                if (tempList.size() > 0) {
                    page++;
                    qxSpaceList.addAll(tempList);
                    adapter.notifyDataSetChanged();
                }

                stopRefreshOrLoad();
            }

            @Override
            public void onFail(String code) {
                ToastHelper.show(getApplicationContext(), code);

                stopRefreshOrLoad();
            }
        });
    }

    /**
     * Both indicators are finished because this one request path serves header refreshes and
     * footer loads.
     */
    private void stopRefreshOrLoad() {
        refreshView.onHeaderRefreshFinish();
        refreshView.onFooterLoadFinish();
    }

    /**
     * 接收位置更新
     */
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        if (bdLocation != null) {
            // Locks on userLocation so the two coordinates and the one-time refresh flag are
            // updated together.
            synchronized (userLocation) {
                //获取成功
                userLocation.setLatitude(bdLocation.getLatitude());
                userLocation.setLongitude(bdLocation.getLongitude());

                if (isRefresh) {
                    isRefresh = false;
                    refreshView.headerRefreshing();
                }
            }
        }
    }

    /**
     * item的点击事件
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looks up the item through the parent's own adapter, so the position matches whatever
        // adapter the list view holds.
        QXSpace qxSpace = (QXSpace) parent.getAdapter().getItem(position);
        // The busy dialog is created lazily here if it was not created yet.
        if (loadingDialog == null) {
            loadingDialog = getBusyDialog();
        }

        loadingDialog.show();

        // A public space, marked by the string "1", goes straight to its detail screen whatever
        // the membership flag says, and an analytics event is logged.
        if ("1".equals(qxSpace.getIsPublic())) {
            MobclickAgent.onEvent(getApplicationContext(), "dis_find_find_enter");

            Intent intent = new Intent(getApplicationContext(), SpaceDetialActivity.class);
            intent.putExtra("SPACE_ID", qxSpace.getId().toString());
            startActivity(intent);

            DialogUtil.dismissDialog(loadingDialog);
            return;
        }

        // Boolean.TRUE.equals treats a null joined flag as not joined, which routes to the join
        // screen.
        if (Boolean.TRUE.equals(qxSpace.getIsJoined())) {
            //已加入，直接进入圈子
            Intent intent = new Intent(getApplicationContext(), SpaceDetialActivity.class);
            intent.putExtra("SPACE_ID", qxSpace.getId().toString());
            startActivity(intent);
        } else {
            //未加入圈子
            Intent intent = new Intent(getApplicationContext(), JoinSpaceActivity.class);
            intent.putExtra("SPACE_ID", qxSpace.getId().toString());
            intent.putExtra("KEY_JOIN_ROUTE", "3");
            startActivity(intent);
        }

        // The busy dialog is dismissed in the same call on both paths, right after startActivity.
        DialogUtil.dismissDialog(loadingDialog);
    }
}
