/*
 * Lets the user pick a place on a Baidu map and returns it to the caller. A location client, set
 * to GPS, bd09ll coordinates and a 1000 ms scan span, centres the map at zoom 18 on its first fix.
 * Each fix, and each finished pan, starts a reverse geocode whose POIs replace the shared list
 * shown by the adapter. The confirm button returns the selected POI's name, address and
 * coordinates. Typed search text opens NewPoiSearchActivity under request code 10089, and its
 * reply either recentres the map or finishes this screen at once.
 */
package com.dalveto.xiaoquan.space.activity.baidumap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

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
import com.dalveto.xiaoquan.utils.view.SearchEditView;

import java.util.ArrayList;
import java.util.List;

public class LocationActivity extends BaseActivity implements SearchEditView.OnSearchClickListener {

    /**
     * Started in onCreate and stopped in onDestroy, so fixes arrive only while the activity
     * exists.
     */
    private LocationClient mLocClient;

    private MapView mMapView;

    private BaiduMap mBaiduMap;

    /**
     * Registered with mLocClient in onCreate; because of the 1000 ms scan span it is called about
     * once a second, not once.
     */
    public MyLocationListenner myListener = new MyLocationListenner();

    private BitmapDescriptor mCurrentMarker;

    /**
     * Cleared on the first fix so the one-time recentring and zoom never repeat and later fixes do
     * not drag the map back after the user pans.
     */
    private boolean isFirstLoc = true;

    private ListView listview;

    /**
     * Shared by the adapter and the reverse-geocode callback; the adapter's selected index points
     * into it, so the selection must be reset whenever its contents are replaced.
     */
    private List<PoiInfo> list = new ArrayList<PoiInfo>();

    private PoiInfoListAdapter adapter;

    private SearchEditView searchEditView;

    /**
     * Overwritten on every fix with the latest latitude; longitude below is set the same way.
     */
    private double latitude;

    private double longitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mylocation_layout);
        createActionBar().createLeftBtn().createMainTitle("选择地点").createRightMainBtn("确定");
        listview = (ListView) findViewById(R.id.listview);
        adapter = new PoiInfoListAdapter(this, list);
        listview.setAdapter(adapter);

        // 地图初始化
        mMapView = (MapView) findViewById(R.id.bd_mapview);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);

        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Asks for repeated fixes about every 1000 ms; only the isFirstLoc check keeps the map
        // from recentring on each one.
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The list has no header rows here, so position indexes list directly and
                // barRightClick can read list.get(getSelectItem()).
                adapter.setSelectItem(position);
                // Invalidating the data redraws every row, so the highlight leaves the old row and
                // moves to the new one.
                adapter.notifyDataSetInvalidated();
            }
        });

        searchEditView = (SearchEditView) findViewById(R.id.searchEditView);
        searchEditView.setOnSearchClickListener(this);

        initListener();

    }

    /**
     * 监听事件
     */
    private void initListener() {

        // Only the finish callback does work, so one drag or zoom gesture triggers a single
        // reverse geocode rather than one per frame.
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                updateMapState(mapStatus);
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }
        });

    }

    /**
     * 地图状态监听
     */
    private void updateMapState(MapStatus status) {

        // target is the point at the centre of the visible map, so panning chooses the spot that
        // is geocoded.
        LatLng mCenterLatLng = status.target; // 获取地图中心点经纬度坐标

        double lat = mCenterLatLng.latitude;
        double lng = mCenterLatLng.longitude;

        // Removes all overlays first so only the marker for the newest centre stays on the map.
        mBaiduMap.clear();
        //搜索监听
        GetGeocoder(lat, lng);
        // 绘制一个大概中心点位置
        LatLng point = new LatLng(lat, lng);
        // 构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.location);
        // 构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
        // 在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);
    }

    @Override
    protected void onPause() {
        // Forwards the lifecycle to the MapView so it pauses and resumes together with the
        // activity.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            // The accuracy circle uses the fix radius; the direction is a fixed value, not taken
            // from the fix.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            latitude = location.getLatitude();
            longitude = location.getLongitude();

            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                // Pans to the fix, then a second status update with only a zoom of 18 sets the
                // zoom level.
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(18).build()));

                // Fills the POI list for the user's own position before any pan happens.
                GetGeocoder(location.getLatitude(), location.getLongitude());

            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * x is passed as latitude and y as longitude. Each call makes a new GeoCoder that its callback
     * destroys after one result, so calls do not share state; if two results arrive, the later one
     * wins.
     */
    public void GetGeocoder(double x, double y) {

        final GeoCoder coder = GeoCoder.newInstance();
        ReverseGeoCodeOption reverseCode = new ReverseGeoCodeOption();
        ReverseGeoCodeOption result = reverseCode.location(new LatLng(x, y));
        coder.reverseGeoCode(result);
        coder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseResult) {
                // Cleared even when the result is null or empty, so a failed lookup shows an empty
                // list instead of POIs for the previous spot.
                list.clear();
                if (reverseResult != null && reverseResult.getPoiList() != null && reverseResult.getPoiList().size() > 0) {
                    list.addAll(reverseResult.getPoiList());
                }
                // Old indices are meaningless for the new list, so the selection returns to -1 and
                // the user has to pick again before confirming.
                adapter.setSelectItem(-1);
                adapter.notifyDataSetChanged();
                coder.destroy();

            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }

        });

    }

    @Override
    public void onSearchClick(View v) {
        String str = searchEditView.getText().toString();
        // Whitespace-only input counts as empty: the keyboard is hidden and a toast is shown
        // instead of starting the search screen.
        if (!"".equals(str.trim())) {
            Intent intent = new Intent(this, NewPoiSearchActivity.class);
            intent.putExtra("serachdate", str);
            startActivityForResult(intent, 10089);
        } else {
            hideKeyboard();
            Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void barRightClick() {

        // -1 means no row is chosen, either because none was tapped or because the last reverse
        // geocode reset it.
        int position = adapter.getSelectItem();
        if (position == -1) {
            Toast.makeText(this, "您还没有选择地址", Toast.LENGTH_SHORT).show();
        } else {
            String address = list.get(position).address;
            String location = list.get(position).name;
            double lat = list.get(position).location.latitude;
            double lng = list.get(position).location.longitude;
            Intent intent = new Intent();
            intent.putExtra("KEY_LOCATION", location);
            intent.putExtra("KEY_ADDRESS", address);
            intent.putExtra("KEY_LAT", lat);
            intent.putExtra("KEY_LNG", lng);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is checked, not resultCode. The search screen replies with code
        // 10089, and backing out of it gives null data, which is ignored.
        switch (requestCode) {
            case 10089:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String location = bundle.getString("KEY_LOCATION");
                        String address = bundle.getString("KEY_ADDRESS");
                        // Missing coordinates default to 0. For example, the search screen's
                        // no-data reply carries only KEY_ADDRESS, so location is null and this
                        // screen returns that address with an empty name and 0, 0.
                        double lat = bundle.getDouble("KEY_LAT",0);
                        double lng = bundle.getDouble("KEY_LNG",0);
                        // With a name, the map is recentred on the chosen POI and geocoded, and
                        // the user still has to select a row and confirm.
                        if (location != null) {
                            LatLng ll = new LatLng(lat, lng);
                            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                            mBaiduMap.animateMapStatus(u);
                            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(18).build()));
                            GetGeocoder(lat, lng);
                        }else {
                            Intent intent = new Intent();
                            intent.putExtra("KEY_LOCATION", "");
                            intent.putExtra("KEY_ADDRESS", address);
                            intent.putExtra("KEY_LAT", lat);
                            intent.putExtra("KEY_LNG", lng);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                }

                break;

            default:
                break;
        }
    }
}
