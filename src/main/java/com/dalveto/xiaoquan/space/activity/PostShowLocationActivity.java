/*
 * Shows an event's venue name and address as text and marks its coordinates on a Baidu map, with
 * all four values read from the launching intent. initview finds the views, stores the extras in
 * fields and then calls showLocatio. showLocatio fills in the two labels, places a marker at the
 * point, moves the map centre there and sets the zoom.
 */
package com.dalveto.xiaoquan.space.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;

/**
 * 查看活动的地址
 */

public class PostShowLocationActivity extends BaseActivity {

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private TextView eventVenue;
    private TextView eventAddress;

    private String location;
    private String address;
    private double lat;
    private double lng;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.showlocation_layout);

        initview();

    }

    private void initview() {

        createActionBar().createLeftBtn().createMainTitle("活动地址");

        mMapView = (MapView) findViewById(R.id.bd_mapview);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);


        eventVenue = (TextView) findViewById(R.id.eventVenue);
        eventAddress = (TextView) findViewById(R.id.eventAddress);

        location = getIntent().getStringExtra("KEY_LOCATION");
        address = getIntent().getStringExtra("KEY_ADDRESS");
        // Missing coordinates default to 0, so without these extras the marker is placed at
        // latitude 0, longitude 0.
        lat = getIntent().getDoubleExtra("KEY_LAT", 0);
        lng = getIntent().getDoubleExtra("KEY_LNG", 0);

        showLocatio();

    }


    private void showLocatio() {

        eventVenue.setText(location);
        eventAddress.setText(address);

        LatLng point = new LatLng(lat, lng);
        // The marker uses the app's location icon resource, and the overlay is added before the
        // camera moves.
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.location);
        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
        mBaiduMap.addOverlay(option);

        // The centre moves to the point with an animation, and the following setMapStatus applies
        // zoom level 18 as a separate status update.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
        mBaiduMap.animateMapStatus(u);

        //将地图缩放至合适级别
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(18).build()));

    }

}
