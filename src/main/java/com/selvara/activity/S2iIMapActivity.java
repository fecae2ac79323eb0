/*
 * Shows one location as a marker on an AMap 2D map. The coordinates start from the GlobInfo values
 * and are replaced by the "lat_lan" intent extra when it is present. The "location_address" extra
 * becomes the marker's snippet. init builds the camera and marker only after the extras are
 * parsed, and the activity lifecycle callbacks are forwarded to the MapView so the map can create,
 * draw, pause, save and destroy its own state.
 */
package com.selvara.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.S2i.s2i.R;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.selvara.main.S2iClientManager;
import com.selvara.util.GlobInfo;

/**
 * 地图定位展示页面
 */
public class S2iIMapActivity extends AbsBaseActivity {

    private AMap aMap;
    private MapView mapView;
    /**
     * These fallback coordinates stay in use when the intent carries no "lat_lan" extra.
     */
    private double latitude = GlobInfo.getLatitude();
    private double longitude = GlobInfo.getLongitude();
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s2i_basicmap);
        mapView = findViewById(R.id.map);
        // The MapView must receive onCreate before init calls getMap on it.
        mapView.onCreate(savedInstanceState);
        setCustomTitle("解码地址");
        enableBackBtn();
        String latLan = getIntent().getStringExtra("lat_lan");
        address = getIntent().getStringExtra("location_address");

        // 格式为 "经度,纬度"
        if (!TextUtils.isEmpty(latLan)) {
            // The longitude comes first, so "120.1,30.2" yields longitude 120.1 and latitude 30.2.
            longitude = Double.parseDouble(latLan.split(",")[0]);
            latitude = Double.parseDouble(latLan.split(",")[1]);
        }
        // init runs after parsing so the camera and marker use the coordinates from the intent
        // rather than the defaults.
        init();
        S2iClientManager.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在activity执行onResume时执行mapView.onResume ()，重新绘制加载地图
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 在activity执行onPause时执行mapView.onPause ()，暂停地图的绘制
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 在activity执行onSaveInstanceState时执行mapView.onSaveInstanceState (outState)，保存地图当前的状态
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // The null check makes the map setup run only once.
        if (aMap == null) {
            aMap = mapView.getMap();
            UiSettings settings = aMap.getUiSettings();
            settings.setZoomGesturesEnabled(true);
            settings.setScrollGesturesEnabled(true);
            LatLng latLng = new LatLng(latitude, longitude);
            // The position uses zoom level 15, a 30 degree tilt and a 30 degree bearing.
            CameraPosition cameraPosition = new CameraPosition(latLng, 15.0f, 30.0f, 30.0f);

            // 移动地图
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
            aMap.animateCamera(cameraUpdate);

            // clear removes any existing overlays so that this marker is the only one on the map.
            aMap.clear();

            // showInfoWindow opens the title and snippet bubble straight away, with no tap needed.
            // The snippet is null when the intent has no address extra.
            aMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title("解码地址")
                    .snippet(address)).showInfoWindow();
        }
    }

}
