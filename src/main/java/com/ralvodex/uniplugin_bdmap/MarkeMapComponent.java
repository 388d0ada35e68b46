/*
 * Hosts a map inside a uni-app component. Page properties configure the map, JS-callable methods
 * load, clear and recenter markers or take a snapshot, and map, POI, marker and status events go
 * back to the page through fireEvent with a "detail" payload holding lat and lng. The
 * isAggregation flag picks one of two marker paths. In the first, plain overlays are drawn and a
 * parallel markers list is kept for bubble text and bounds fitting. In the second, items go to a
 * ClusterManager, which then takes over status-change and marker-click handling. Showing the
 * user's location and taking a snapshot both start with a runtime permission request and finish in
 * onRequestPermissionsResult, keyed by request codes 99 and 100.
 */
package com.ralvodex.uniplugin_bdmap;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.ralvodex.uniplugin_bdmap.utils.Cluster;
import com.ralvodex.uniplugin_bdmap.utils.ClusterManager;

import io.dcloud.common.util.ReflectUtils;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host view is a vertical LinearLayout whose only child is the MapView built in
 * initComponentHostView. Property setters that use baiduMap or mapView without a null check depend
 * on that method having run first.
 */
public class MarkeMapComponent extends UniComponent<LinearLayout> implements BaiduMap.OnMapLoadedCallback {
    private MapView		mapView;
    private BaiduMap	baiduMap;
    LinearLayout        mContentViewRootView;
    /**
     * Holds the last zoomLevel property value; only setZoomLevel writes it.
     */
    private int			mZoomLevel;
    private  boolean	showMapScaleBar;
    /**
     * Reused for each location permission request and cleared before it is refilled, so entries
     * never pile up across calls.
     */
    private List<String> mPermissionList = new ArrayList<>();
    private boolean     showsUserLocation;
    private final String TAG = "MarkeMapComponent";
    private   boolean isFirstLoc = true;
    /**
     * Created only by setIsAggregation(true) while baiduMap exists. The aggregated branch of
     * uploadPointPolymerization uses it without a null check.
     */
    private ClusterManager<MyItem> mClusterManager;
    /**
     * Also decides whether onMarkerClick shows a bubble and whether removeAllAnnotation clears
     * cluster items.
     */
    private boolean isAggregation;//是否开启聚合
    private boolean showAllPoint;
    /**
     * Decoded from the bubbleBackdrop property. It stays null when the property is unset or the
     * file can't be decoded, and then bubbles keep their layout background.
     */
    private Bitmap bubbleBackdropBitmap;
    /**
     * The bubble currently shown. It is set when a marker or cluster item is tapped and reset to
     * null when the bubble itself is tapped.
     */
    private InfoWindow mInfoWindow;
    /**
     * Holds one map per drawn non-aggregated point, with keys "title", "latlng" (a LatLng) and
     * "subTitle". It is rebuilt on each non-aggregated upload and is the only source for
     * getMarkerTitle and zoomToSpan.
     */
    private List<HashMap> markers = new ArrayList<>();
    /**
     * These three fields carry the snapshot request from snapshot() to the permission result with
     * code 100. A second call made before that result arrives overwrites them.
     */
    private UniJSCallback snapshotCallback;
    private String snapshotPath;
    private String snapshotName;

    public MarkeMapComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }
    @Override
    protected void onCreate() {
        super.onCreate();
    }
    @Override
    protected LinearLayout initComponentHostView(Context context) {
        //创建View
        mContentViewRootView = new LinearLayout(context);
        mContentViewRootView.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContentViewRootView.setLayoutParams(params);
        //创建地图
        mapView = new MapView(context);
        // Listeners are registered before any property is applied. setIsAggregation may later
        // replace the status-change and marker-click listeners set here.
        baiduMap = mapView.getMap();
        baiduMap.setOnMapClickListener(mapClickListener);
        baiduMap.setOnMapStatusChangeListener(statusChangeListener);
        // Passing this routes the load notification to onMapLoaded, which takes no action.
        baiduMap.setOnMapLoadedCallback(this);
        baiduMap.setOnMarkerClickListener(markerClickListener);
        //将mapView添加到view中
        LinearLayout.LayoutParams mapLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContentViewRootView.addView(mapView,mapLayoutParams);
        mapConfig();
        return mContentViewRootView;
    }


    //地图配置
    private void mapConfig(){

    }

    @Override
    public void onMapLoaded() {

    }
    /**
     * Of the four callbacks, only onMapStatusChangeFinish acts. Once aggregation is enabled the
     * cluster manager replaces this listener, and onMapCenterLatLng stops firing.
     */
    private BaiduMap.OnMapStatusChangeListener statusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            Log.d(TAG, "onMapStatusChangeFinish: 什么时候进来");
            // Reports the center after a pan or zoom settles, so the page gets one event per
            // gesture rather than one per frame.
            LatLng center=mapStatus.target;
            Map<String, Object> map = new HashMap<>();
            Map<String, Object> resultMap = new HashMap<>();
            map.put("lat", center.latitude);
            map.put("lng", center.longitude);
            resultMap.put("detail", map);
            fireEvent("onMapCenterLatLng",resultMap);
        }
    };
    /**
     * Forwards taps on empty map to onMapClick and taps on built-in POIs to onMapPoiClick. The POI
     * payload adds name and uid to lat and lng.
     */
    private BaiduMap.OnMapClickListener mapClickListener = new BaiduMap.OnMapClickListener() {
        /**
         * 地图单击事件回调函数
         * @param point 点击的地理坐标
         */
        @Override
        public void onMapClick(LatLng point) {
            Log.d(TAG, "onMapClick: "+point);
            Map<String, Object> resultMap = new HashMap<>();
            Map<String, Object> map = new HashMap<>();
            map.put("lat", point.latitude);
            map.put("lng", point.longitude);
            resultMap.put("detail", map);
            fireEvent("onMapClick",resultMap);
        }
        /**
         * 地图内 Poi 单击事件回调函数
         * @param mapPoi 点击的 poi 信息
         */
        @Override
        public void onMapPoiClick(MapPoi mapPoi) {
            Log.d(TAG, "onMapPoiClick: "+mapPoi.getPosition());
            Map<String, Object> resultMap = new HashMap<>();
            Map<String, Object> map = new HashMap<>();
            map.put("lat", mapPoi.getPosition().latitude);
            map.put("lng", mapPoi.getPosition().longitude);
            map.put("name", mapPoi.getName());
            map.put("uid", mapPoi.getUid());
            resultMap.put("detail", map);
            fireEvent("onMapPoiClick",resultMap);

        }
    };
    private BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {
            // In aggregated mode nothing is shown here and the click is still consumed.
            if (!isAggregation){
                Log.d(TAG, "onMarkerClick: "+marker.getTitle());
                // Inflated with the application context, so the bubble view is not tied to the
                // hosting Activity.
                View view = View.inflate(ReflectUtils.getApplicationContext(), R.layout.bubble_view,null);

                if (bubbleBackdropBitmap != null){
                    view.setBackground(new BitmapDrawable(bubbleBackdropBitmap));
                }

               // Bubble text comes from markers by exact position match, not from the marker's own
               // title. Type 1 selects the title and any other type selects subTitle.
               String title = getMarkerTitle(marker.getPosition(),1);

               String sub_title = getMarkerTitle(marker.getPosition(),2);
               ((TextView)view.findViewById(R.id.tv_title)).setText(title);

               // An empty subtitle hides its row, so a bubble with only a title has no blank
               // second line.
               if (sub_title != null && !TextUtils.isEmpty(sub_title)){
                    view.findViewById(R.id.tv_sub_title).setVisibility(View.VISIBLE);
                   ((TextView)view.findViewById(R.id.tv_sub_title)).setText(sub_title);
               }else {
                   view.findViewById(R.id.tv_sub_title).setVisibility(View.GONE);
               }

                // Tapping the bubble closes it and fires annotationViewForBubble with the same
                // lat, lng and title as the earlier clickAnnotationView event.
                view.setOnClickListener(v -> {
                    baiduMap.hideInfoWindow();
                    mInfoWindow = null;
                    Map<String, Object> map = new HashMap<>();//此map无序
                    Map<String, Object> detail = new HashMap<>();//此map无序
                    detail.put("lat", marker.getPosition().latitude);
                    detail.put("lng", marker.getPosition().longitude);
                    detail.put("title", title);
                    map.put("detail", detail);
                    fireEvent("annotationViewForBubble",map);
                });

                LatLng latLng = marker.getPosition();

                // The -70 is the vertical offset of the bubble relative to the marker's geographic
                // position.
                mInfoWindow = new InfoWindow(view, latLng, -70);

                baiduMap.showInfoWindow(mInfoWindow);


                Map<String, Object> map = new HashMap<>();//此map无序
                Map<String, Object> detail = new HashMap<>();//此map无序
                detail.put("lat", marker.getPosition().latitude);
                detail.put("lng", marker.getPosition().longitude);
                detail.put("title", title);
                map.put("detail", detail);
                fireEvent("clickAnnotationView",map);//点击事件
            }

            // Returning true tells the map the click is handled.
            return true;
        }
    };


    //添加标记
    @UniJSMethod(uiThread = true)
    public void uploadPointPolymerization(JSONObject data){
        if (data != null && baiduMap != null ){
            // Each call replaces earlier points rather than adding to them.
            baiduMap.clear();
            JSONArray array = data.getJSONArray("datasource");
            if (!isAggregation){//不开启聚合时
                // Rebuilt in step with the overlays, so a position lookup can only match points
                // from this upload.
                markers.clear();
                List<OverlayOptions> options = new ArrayList<>();
                for (int i = 0; i < array.size(); i++) {
                    JSONObject localData = (JSONObject) array.get(i);
                    LatLng point = new LatLng(Double.parseDouble(localData.getString("lat")), Double.parseDouble(localData.getString("lng")));
                    Bitmap bitmap = BitmapFactory.decodeFile(localData.getString("iconPath"));
                    if (bitmap == null) continue; // no readable icon: the point can't be drawn
                    BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
                    bitmap.recycle();
                    options.add(new MarkerOptions()
                            .position(point)
                            .icon(descriptor)
                            .clickable(true)
                            .title(localData.getString("title")));

                    // Only points that got an overlay are recorded. subTitle may be null here, and
                    // onMarkerClick treats null the same as empty.
                    HashMap<Object, Object> marker = new HashMap<>();
                    marker.put("title",localData.getString("title"));
                    marker.put("latlng",point);
                    marker.put("subTitle",localData.getString("subTitle"));
                    markers.add(marker);
                }
                if (baiduMap != null){
                    baiduMap.addOverlays(options);
                    // Read at upload time, so the showAllPoint property must be set before data
                    // arrives to take effect.
                    if (showAllPoint){//判断是否显示所有的点
                        zoomToSpan();
                    }
                }
            }else {//成员变量，由属性传进来
                // Null icon, title and subTitle are turned into "", so every MyItem holds non-null
                // strings.
                mClusterManager.clearItems();
                List<MyItem> items = new ArrayList<>();
                for (int i = 0; i < array.size(); i++) {
                    JSONObject localrecord = (JSONObject) array.get(i);
                    LatLng point = new LatLng(Double.parseDouble(localrecord.getString("lat")), Double.parseDouble(localrecord.getString("lng")));
                    String icon = localrecord.getString("iconPath");
                    if (icon == null){
                        icon = "";
                    }
                    String title = localrecord.getString("title");
                    if (title == null){
                        title = "";
                    }
                    String subTitle = localrecord.getString("subTitle");
                    if (subTitle == null) {
                        subTitle = "";
                    }
                    items.add(new MyItem(point,icon,title,subTitle));
                }
                mClusterManager.addItems(items);
                // Nudges the zoom by one level to force a status change, which reaches
                // mClusterManager because it is the registered status-change listener. For
                // example, zoom 13 becomes 12 and zoom 10 becomes 11. At exactly 11 the zoom goes
                // up to 12.
                MapStatus ms = new MapStatus.Builder().zoom(baiduMap.getMapStatus().zoom > 11.0f? baiduMap.getMapStatus().zoom - 1.0f:baiduMap.getMapStatus().zoom + 1.0f).build();
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(ms));
            }
        }
    }
    @UniJSMethod
    public void changeMapViewCenterCoordinate(JSONObject center){
        if (center.containsKey("centerLng") && center.getString("centerLng") != null && !TextUtils.isEmpty(center.getString("centerLng")) ){
            LatLng currentpos = new LatLng(Double.parseDouble(center.getString("centerLat")), Double.parseDouble(center.getString("centerLng")));
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(currentpos, baiduMap.getMapStatus().zoom));
        }
    }
    @UniJSMethod
    public void removeAllAnnotation(){
        if (baiduMap != null){
            baiduMap.clear();
            if (isAggregation){
                if (mClusterManager != null){
                    mClusterManager.clearItems();
                }
            }
        }
    }
    @UniJSMethod
    public void snapshot(JSONObject data, UniJSCallback callback){
        if (data != null && data.containsKey("path") && data.containsKey("name") &&  !TextUtils.isEmpty(data.getString("path")) && !TextUtils.isEmpty(data.getString("name"))){
            this.snapshotPath = data.getString("path");
            this.snapshotName = data.getString("name");
            this.snapshotCallback = callback;
            // 截图在存储权限回调中进行
            ((Activity)mUniSDKInstance.getContext()).requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},100);
        }
    }

    @UniComponentProp(name = "zoomLevel")
    public void setZoomLevel(int zoomLevel){
        this.mZoomLevel = zoomLevel;
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mZoomLevel));
    }
    @UniComponentProp(name = "showMapScaleBar")
    public void setShowMapScaleBar(boolean showMapScaleBar){
        this.showMapScaleBar = showMapScaleBar;
        mapView.showScaleControl(showMapScaleBar);
    }
    @UniComponentProp(name = "zoomControlsEnabled")
    public void setZoomControlsEnabled(boolean zoomControlsEnabled){
        mapView.showZoomControls(zoomControlsEnabled);
    }
    @UniComponentProp(name = "mapType")
    public void setMapType(String mapType){
        if (mapType.equals("satellite")){
            baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
        }else {
            baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        }
    }

    /**
     * Requests fine and coarse location under code 99 even if they are already granted. Location
     * starts only when the result comes back.
     */
    private void checkCoarseLocationPermission(){
        mPermissionList.clear();
        mPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        mPermissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (mPermissionList.size() > 0) {
            ActivityCompat.requestPermissions((Activity)mUniSDKInstance.getContext(),mPermissionList.toArray(new String[mPermissionList.size()]),99);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 99) { //是我们请求的requestCode
            // A single denied permission aborts, so location starts only when no entry in
            // grantResults is denied.
            boolean openPermissionSetting = false;
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) { //判断权限有没有被拒绝
                    openPermissionSetting = true;
                    break;
                }
            }
            if (openPermissionSetting) {
                return;
            }
            LocationUtils.init().requestLocationWithOptions(null,null);
            // The callback is attached before startLocation, so updates are not dropped.
            LocationUtils.init().setOnLocationCallback(new LocationUtils.OnLocationCallback() {
                @Override
                public void onUpdatingLocation(BDLocation bdLocation) {
                    int errorCode = bdLocation.getLocType();
                    // Only GPS, network and offline fixes move the location dot. Other location
                    // types are ignored.
                    if (errorCode == BDLocation.TypeGpsLocation || errorCode == BDLocation.TypeNetWorkLocation || errorCode == BDLocation.TypeOffLineLocation){
                        MyLocationData data = new MyLocationData.Builder()
                                .accuracy(bdLocation.getRadius())
                                .direction(bdLocation.getDirection())
                                .latitude(bdLocation.getLatitude())
                                .longitude(bdLocation.getLongitude())
                                .build();
                        if (baiduMap != null){
                            // Enabling the location layer each time is harmless and keeps it on
                            // even when the first fix comes in late.
                            baiduMap.setMyLocationEnabled(true);
                            baiduMap.setMyLocationData(data);
                        }
                    }
                }
            });
            LocationUtils.init().startLocation(null);
        }else if(requestCode == 100){
            // Requires exactly one result and that it be granted. On denial the stored callback is
            // never invoked.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                baiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
                    @Override
                    public void onSnapshotReady(Bitmap snapshot) {
                        // The value returned by MapUtils.bitmap2Path goes to the page as "result".
                        String path = MapUtils.bitmap2Path(snapshot, snapshotPath, snapshotName);

                        if ( snapshotCallback != null) {
                            JSONObject object = new JSONObject();
                            object.put("result",path);
                            snapshotCallback.invoke(object);
                        }
                    }
                });
            }
        }
    }

    /** 用户实时位置 **/
    @UniComponentProp(name = "showsUserLocation")
    public void setShowsUserLocation(boolean showsUserLocation){
        this.showsUserLocation  = showsUserLocation;
        if (showsUserLocation){
            checkCoarseLocationPermission();
        }
    }
    /** 是否开启聚合  **/
    @UniComponentProp(name = "isAggregation")
    public void setIsAggregation(boolean isAggregation){
        this.isAggregation = isAggregation;
        if (isAggregation){
            if (baiduMap != null){
                mClusterManager = new ClusterManager<MyItem>(mUniSDKInstance.getContext(), baiduMap);
                baiduMap.setOnMapStatusChangeListener(mClusterManager);
                baiduMap.setOnMarkerClickListener(mClusterManager);
                mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MyItem>() {
                    @Override
                    public boolean onClusterClick(Cluster<MyItem> cluster) {
                        // A tap on a cluster zooms in one level while the zoom is below 21, for
                        // example from 18 to 19. At 21 or above it does nothing.
                        if (baiduMap.getMapStatus().zoom < 21.0f){
                            MapStatus ms = new MapStatus.Builder().zoom(baiduMap.getMapStatus().zoom + 1.0f).build();
                            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(ms));
                        }
                        // Returning false leaves the click unconsumed.
                        return false;
                    }
                });
                mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MyItem>() {
                    @Override
                    public boolean onClusterItemClick(MyItem item) {
                        // Builds the same bubble as onMarkerClick, but takes the title and
                        // subtitle directly from the item instead of looking them up by position.
                        View view = View.inflate(ReflectUtils.getApplicationContext(), R.layout.bubble_view,null);
                        if (bubbleBackdropBitmap != null){
                            view.setBackground(new BitmapDrawable(bubbleBackdropBitmap));
                        }
                        String title = item.getTitle();
                        String subTitle = item.getSubTitle();
                        ((TextView)view.findViewById(R.id.tv_title)).setText(title);

                        if (subTitle != null && !TextUtils.isEmpty(subTitle)){
                            view.findViewById(R.id.tv_sub_title).setVisibility(View.VISIBLE);
                            ((TextView)view.findViewById(R.id.tv_sub_title)).setText(subTitle);
                        }else {
                            view.findViewById(R.id.tv_sub_title).setVisibility(View.GONE);
                        }

                        view.setOnClickListener(v -> {
                            baiduMap.hideInfoWindow();
                            mInfoWindow = null;
                            Map<String, Object> map = new HashMap<>();//此map无序
                            Map<String, Object> detail = new HashMap<>();//此map无序
                            detail.put("lat", item.getPosition().latitude);
                            detail.put("lng", item.getPosition().longitude);
                            detail.put("title", title);
                            map.put("detail", detail);
                            fireEvent("annotationViewForBubble",map);
                        });

                        LatLng latLng = item.getPosition();

                        mInfoWindow = new InfoWindow(view, latLng, -70);

                        baiduMap.showInfoWindow(mInfoWindow);


                        Map<String, Object> map = new HashMap<>();//此map无序
                        Map<String, Object> detail = new HashMap<>();//此map无序
                        detail.put("lat", item.getPosition().latitude);
                        detail.put("lng", item.getPosition().longitude);
                        detail.put("title", title);
                        map.put("detail", detail);
                        fireEvent("clickAnnotationView",map);//点击事件

                        return false;
                    }
                });
            }
        }
    }

    /** 是否显示所有点  **/

    @UniComponentProp(name = "showAllPoint")
    public void setShowAllPoint(boolean showAllPoint){
        this.showAllPoint = showAllPoint;

    }

    @UniComponentProp(name = "aggregationColors")
    public void setAggregationColors(JSONObject colors){
        if (colors != null){
            if (colors.containsKey("firstStage")){
                if (colors.getString("firstStage") != null) {
                    Constance.firstStage = colors.getString("firstStage");
                }
            }
            if (colors.containsKey("secondStage")){
                if (colors.getString("secondStage") != null) {
                    Constance.secondStage = colors.getString("secondStage");
                }
            }
            if (colors.containsKey("thirdStage")){
                if (colors.getString("thirdStage") != null) {
                    Constance.thirdStage = colors.getString("thirdStage");
                }
            }
            if (colors.containsKey("otherStage")){
                if (colors.getString("otherStage") != null) {
                    Constance.otherStage = colors.getString("otherStage");
                }
            }
        }

    }
    @UniComponentProp(name = "bubbleBackdrop")
    public void setBubbleBackdrop(String path){
    // An unreadable path yields null from decodeFile, which removes any earlier backdrop.
    bubbleBackdropBitmap = BitmapFactory.decodeFile(path);
    }

    /**
     * Reads markers, so it only reflects points from the non-aggregated mode.
     */
    private void zoomToSpan() {
        // Fits all recorded positions into view, then zooms out by 0.8 to leave space around the
        // outermost points. For example, a fit at zoom 12 ends at 11.2.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (HashMap map : markers) {
            builder.include((LatLng) map.get("latlng"));
        }
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.build());

        baiduMap.setMapStatus(mapStatusUpdate);
        MapStatusUpdate update = MapStatusUpdateFactory.zoomBy(-0.8f);
        baiduMap.setMapStatus(update);
    }

    @UniJSMethod
    public void mapViewWillAppear(){
        if (mapView != null) {
            mapView.onResume();
        }

    }
    @UniJSMethod
    public void mapViewWillDisappear(){
        if (mapView != null) {
            mapView.onPause();
        }
    }
    @UniJSMethod
    public void mapDestroy(){
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
            if (LocationUtils.init().mLocationClient != null){
                LocationUtils.init().mLocationClient.stop();
                LocationUtils.init().locationClientOption = null;
                LocationUtils.init().mLocationClient = null;
            }
        }
    }

    /**
     * Scans markers in order and compares positions with LatLng.equals. The first exact match
     * wins, so two points at the same coordinates both show the first one's text. It returns ""
     * when nothing matches.
     */
    private String getMarkerTitle(LatLng position, int type) {
        for (HashMap map : markers) {
            LatLng latLng = (LatLng) map.get("latlng");
            if (latLng.equals(position)){
               if(type == 1){
                  return (String)map.get("title");
               }else {
                  return (String)map.get("subTitle");
               }
            }
        }
        return "";
    }
}
