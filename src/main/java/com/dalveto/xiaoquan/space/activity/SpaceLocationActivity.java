/*
 * Lets the user pick a place on a Baidu map and returns it, or saves it on a space when one is
 * passed in. Device location fixes move the map once; whenever the map stops moving, its centre is
 * reverse geocoded and the nearby POIs fill a shared list shown by the adapter. Tapping a POI, a
 * search result or the clear button writes the address, lat and lng fields. These go back as
 * KEY_ADDRESS, KEY_LAT and KEY_LNG extras, either at once or after ChangeLocaion saves them to the
 * server when SPACE_DATA was supplied.
 */
package com.dalveto.xiaoquan.space.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXSpace;
import com.dalveto.xiaoquan.space.activity.baidumap.NewPoiSearchActivity;
import com.dalveto.xiaoquan.space.activity.baidumap.PoiInfoListAdapter;
import com.dalveto.xiaoquan.utils.DialogUtil;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.dalveto.xiaoquan.utils.view.SearchEditView;

import java.util.ArrayList;
import java.util.List;

public class SpaceLocationActivity extends BaseActivity implements SearchEditView.OnSearchClickListener
{
    /**
     * The current choice, shared by item clicks, the clear button, search results and
     * ChangeLocaion, which reads these fields when it sends the update.
     */
    private String address;
    private double lat;
    private double lng;
    private PoiInfoListAdapter adapter;


    // 定位相关
    private LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private BitmapDescriptor mCurrentMarker;
    private boolean isFirstLoc = true; // 是否首次定位
    /**
     * The same list instance is handed to the adapter, so the geocoder callback refills it in
     * place and then notifies the adapter rather than replacing it.
     */
    private List<PoiInfo> list = new ArrayList<PoiInfo>();
    private ListView listview;
    private SearchEditView searchEditView;
    /**
     * Non-null means edit mode: a choice is saved to this space before the activity finishes,
     * instead of just being returned to the caller.
     */
    private QXSpace qxSpaceInfo;
    private DialogUtil LoadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mylocation_layout);

        createActionBar().createLeftBtn().createMainTitle("选择地点").createRightMainBtn("清除地点");

        // Absent when the caller only wants a location back; every later branch tests this for
        // null to choose edit or return mode.
        qxSpaceInfo = (QXSpace) getIntent().getSerializableExtra("SPACE_DATA");
        listview = (ListView) findViewById(R.id.listview);
        adapter = new PoiInfoListAdapter(this, list);
        listview.setAdapter(adapter);

        mMapView = (MapView) findViewById(R.id.bd_mapview);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // A fix is requested every 1000 ms; only the first one recentres the map, and later ones
        // just move the my-location indicator.
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
            {
                // Marks the tapped row as selected, then redraws it; position indexes the same
                // list the adapter shows.
                adapter.setSelectItem(position);
                adapter.notifyDataSetInvalidated();
                address = list.get(position).name;
                lat = list.get(position).location.latitude;
                lng = list.get(position).location.longitude;

                // In edit mode the activity stays open until the server call answers; otherwise
                // the choice is returned immediately.
                if (qxSpaceInfo != null)
                {
                    ChangeLocaion();
                } else
                {
                    Intent intent = new Intent();
                    intent.putExtra("KEY_ADDRESS", address);
                    intent.putExtra("KEY_LAT", lat);
                    intent.putExtra("KEY_LNG", lng);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }

        });
        searchEditView = (SearchEditView) findViewById(R.id.searchEditView);
        searchEditView.setOnSearchClickListener(this);

        LoadingDialog = this.getBusyDialog();
        initListener();

    }

    private void initListener()
    {
        // Only the finish callback does work, so a drag or zoom triggers one reverse geocode when
        // the map settles, not one per frame.
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener()
        {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus)
            {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus)
            {
                updateMapState(mapStatus);
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus)
            {

            }
        });
    }

    /**
     * Uses the map centre, not the device position, so the POI list follows wherever the user has
     * panned; the lat and lng fields keep their values because these locals shadow them.
     */
    private void updateMapState(MapStatus mapStatus)
    {
        LatLng mCenterLatLng = mapStatus.target;

        double lat = mCenterLatLng.latitude;
        double lng = mCenterLatLng.longitude;

        // Removes the previous centre marker before adding the new one, so at most one marker from
        // this method is on the map.
        mBaiduMap.clear();
        GetGeocoder(lat, lng);

        LatLng point = new LatLng(lat, lng);
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.mipmap.location);
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap);
        mBaiduMap.addOverlay(option);
    }

    @Override
    protected void onPause()
    {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        // Stops location updates before the map is torn down; nulling mMapView afterwards makes
        // any late onReceiveLocation call return early.
        mLocClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    public class MyLocationListenner implements BDLocationListener
    {

        @Override
        public void onReceiveLocation(BDLocation location)
        {
            // The mMapView check covers fixes that arrive after onDestroy has released the map.
            if (location == null || mMapView == null)
            {
                return;
            }

            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            // isFirstLoc flips to false on the first non-null fix, so later fixes never pull the
            // map away from where the user has panned.
            if (isFirstLoc)
            {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
                // Zoom 18 is applied separately after centring; the resulting status change also
                // leads onMapStatusChangeFinish to reverse geocode the new centre.
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(18).build()));
                GetGeocoder(location.getLatitude(), location.getLongitude());
            }
        }

        public void onReceivePoi(BDLocation poiLocation)
        {

        }
    }

    /**
     * Each call creates its own GeoCoder, which its result callback destroys, so overlapping
     * requests from quick map moves each refill the list when they answer.
     */
    public void GetGeocoder(double lat, double lng)
    {
        // 地址编码
        final GeoCoder coder = GeoCoder.newInstance();
        ReverseGeoCodeOption reverseCode = new ReverseGeoCodeOption();
        ReverseGeoCodeOption result = reverseCode.location(new LatLng(lat, lng));
        coder.reverseGeoCode(result);
        coder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener()
        {
            public void onGetGeoCodeResult(GeoCodeResult result)
            {

            }

            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result)
            {
                // The list is cleared even when no POIs come back, so an empty or failed lookup
                // shows an empty list rather than stale places.
                list.clear();
                if (result != null && result.getPoiList() != null && result.getPoiList().size() > 0)
                {
                    list.addAll(result.getPoiList());//当前位置的地理位置
                }

                // -1 drops the highlighted row, since old positions no longer match the new list.
                adapter.setSelectItem(-1);
                adapter.notifyDataSetChanged();
                coder.destroy();
            }
        });
    }

    @Override
    public void onSearchClick(View view)
    {
        String str = searchEditView.getText().toString();

        // Blank or all-space input shows a hint instead of opening the search screen; for example,
        // "  " trims to "" and only shows the toast.
        if (!"".equals(str.trim()))
        {
            Intent intent = new Intent(this, NewPoiSearchActivity.class);
            intent.putExtra("serachdate", str);
            intent.putExtra("ShowFlag", true);
            // 10089 must match the case in onActivityResult, which is how the search screen's
            // answer is routed back here.
            startActivityForResult(intent, 10089);
        } else
        {
            hideKeyboard();
            Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void barRightClick()
    {
        // Clearing means an empty address with coordinates 0 and 0; the fields are set before
        // either branch so both send these values.
        address = "";
        lng = 0;
        lat = 0;

        if (qxSpaceInfo != null)
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("提示");
            alert.setMessage("清除地点后,圈子将无法显示在附近的圈子列表中,是否确认清除？");
            alert.setPositiveButton("确定", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    ChangeLocaion();
                }
            });
            // Only the positive button saves; the negative button just closes the dialog.
            alert.setNegativeButton("否", null).show();
        } else
        {
            Intent intent = new Intent();
            intent.putExtra("KEY_ADDRESS", address);
            intent.putExtra("KEY_LAT", lat);
            intent.putExtra("KEY_LNG", lng);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            // If KEY_LOCATION is present, the map moves there and the user still picks from the
            // nearby list. If it is absent, the search result is saved in edit mode, otherwise
            // returned at once with an empty KEY_LOCATION.
            case 10089:
                if (data != null)
                {
                    Bundle extras = data.getExtras();
                    if (extras != null)
                    {
                        String location = extras.getString("KEY_LOCATION");
                        String address = extras.getString("KEY_ADDRESS");
                        // Missing coordinates default to 0, the same values the clear button uses.
                        double lat = extras.getDouble("KEY_LAT", 0);
                        double lng = extras.getDouble("KEY_LNG", 0);
                        //通知地图定位到该经纬度位置
                        if (location != null)
                        {
                            LatLng ll = new LatLng(lat, lng);
                            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                            mBaiduMap.animateMapStatus(u);
                            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(18).build()));
                            GetGeocoder(lat, lng);
                        } else if (qxSpaceInfo != null)
                        {
                            // Copied into the fields because ChangeLocaion reads this.address,
                            // this.lat and this.lng rather than taking arguments.
                            this.address = address;
                            this.lat = lat;
                            this.lng = lng;
                            ChangeLocaion();
                        } else
                        {
                            Intent intent = new Intent();
                            // The empty KEY_LOCATION extra is sent along with the address and
                            // coordinates in return mode.
                            intent.putExtra("KEY_LOCATION", "");
                            intent.putExtra("KEY_ADDRESS", address);
                            intent.putExtra("KEY_LAT", lat);
                            intent.putExtra("KEY_LNG", lng);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                }
                break;
        }
    }

    //修改圈子地址
    private void ChangeLocaion()
    {
        // The busy dialog is dismissed in both callbacks, so it stays up exactly as long as the
        // request is pending.
        LoadingDialog.show();
        // Coordinates are sent as strings built by concatenation, lng before lat; for example lng
        // 116.4 and lat 39.9 become "116.4" and "39.9", and a cleared place sends "0.0" for both.
        HubRequestHelper.updateSpaceInfo(getApplicationContext(), qxSpaceInfo.getId().toString(), qxSpaceInfo.getName(),
                null, qxSpaceInfo.getDescription(), address, "" + lng, "" + lat,
                new HubRequestHelper.OnDataBack()
                {
                    @Override
                    public void onData(@NonNull JSON pData)
                    {
                        DialogUtil.dismissDialog(LoadingDialog);
                        Toast.makeText(getApplicationContext(), "圈子地点修改成功", Toast.LENGTH_SHORT).show();

                        // On success the caller receives the same three extras as in return mode,
                        // so it can read the result the same way in either mode.
                        Intent intent = new Intent();
                        intent.putExtra("KEY_ADDRESS", address);
                        intent.putExtra("KEY_LAT", lat);
                        intent.putExtra("KEY_LNG", lng);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onFail(String code)
                    {
                        // On failure the activity stays open with the choice still set, and the
                        // returned code is shown as a toast so the user can try again.
                        DialogUtil.dismissDialog(LoadingDialog);
                        ToastHelper.show(getApplicationContext(), code);
                    }
                });
    }
}
