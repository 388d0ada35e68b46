/*
 * Provides a uni-app view that hosts a Baidu MapView and draws a heat map from points sent by
 * script. configHeatMapProperty stores builder settings in fields, which stay in force for every
 * later build. addHeatMapData and addMutableHeatMapDatas parse JSON points, then build the HeatMap
 * on a worker thread from those fields. The result goes to a Handler, which adds it to the map.
 * Frame-based maps can then be played, stopped or jumped to a frame. The pause, resume and destroy
 * methods forward to the MapView, and the map and its BaiduMap exist only after
 * initComponentHostView has run.
 */
package com.ralvodex.uniplugin_bdmap;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Gradient;
import com.baidu.mapapi.map.HeatMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * 热力图组件
 */
public class HeatMapComponent extends UniComponent<LinearLayout> {
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    LinearLayout mContentViewRootView;
    private HeatMap mHeatMap;
    private final String TAG = "HeatMapComponent";
    /**
     * Frame animation length in milliseconds, used only for maps built from frames.
     */
    private int duration = 10000;
    private int mMaxHigh = 0;
    private boolean mIsRadiusMeter = false;
    private float mMaxIntensity = 3.1f;
    private int mMaxShowLevel = 22;
    private int mMinShowLevel = 4;
    private float mMinIntensity = 0f;
    private double mOpacity = 0.8;
    private int mRadius = 12;
    private int mRadiusMeter = 12;

    /**
     * Empty by default, which leaves the builder without a gradient. Both arrays are replaced
     * together, and only when they have equal sizes.
     */
    private int[] mColors = new int[]{};
    private float[] mStartPoints = new float[]{};

    public HeatMapComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
    }

    @Override
    protected LinearLayout initComponentHostView(Context context) {
        mContentViewRootView = new LinearLayout(context);  // 定义根布局
        mContentViewRootView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mContentViewRootView.setLayoutParams(rootLayoutParams);

        mMapView = new MapView(context);
        mBaiduMap = mMapView.getMap();
        // Starts at zoom level 5 before any data arrives.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(5f));
        LinearLayout.LayoutParams mapLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mContentViewRootView.addView(mMapView, mapLayoutParams);
        return mContentViewRootView;
    }

    // 配置热力图数据和属性
    @UniJSMethod
    public void configHeatMapProperty(JSONObject config) {
        if (config == null) return;
        if (config.containsKey("duration")) { // 单位毫秒，默认10*1000
            this.duration = config.getIntValue("duration");
        }
        if (config.containsKey("maxHigh")) { // 热力图绝对强度最大值
            this.mMaxHigh = config.getIntValue("maxHigh");
        }
        if (config.containsKey("isRadiusMeter")) { // 热力图半径是否是米为单位，默认 false
            this.mIsRadiusMeter = config.getBooleanValue("isRadiusMeter");
        }
        if (config.containsKey("maxIntensity")) { // 默认3.1f
            this.mMaxIntensity = config.getFloatValue("maxIntensity");
        }
        if (config.containsKey("minIntensity")) { // 默认0.0f
            this.mMinIntensity = config.getFloatValue("minIntensity");
        }
        if (config.containsKey("maxShowLevel")) { // 最大等级22，默认 22
            // Only the upper bound is enforced here, so 25 becomes 22 while a low value passes
            // through. minShowLevel below enforces only its lower bound, so 2 becomes 4.
            this.mMaxShowLevel = config.getIntValue("maxShowLevel") <= 22 ? config.getIntValue("maxShowLevel") : 22;
        }
        if (config.containsKey("minShowLevel")) { // 最小等级4，默认 4
            this.mMinShowLevel = config.getIntValue("minShowLevel") >= 4 ? config.getIntValue("minShowLevel") : 4;
        }
        if (config.containsKey("opacity")) { // 取值限制在0~1，默认0.8
            // Clamped into 0..1, so 1.5 becomes 1 and -0.2 becomes 0.
            this.mOpacity = config.getDoubleValue("opacity") > 1 ? 1 : (config.getDoubleValue("opacity") < 0 ? 0 : config.getDoubleValue("opacity"));
        }
        if (config.containsKey("radius")) { // 热力图自定义半径值（像素单位），默认12
            this.mRadius = config.getIntValue("radius");
        }
        if (config.containsKey("radiusMeter")) { // 热力图自定义半径值（米单位），默认12
            this.mRadiusMeter = config.getIntValue("radiusMeter");
        }

        // colors and startPoint must both be present, non-null and of equal size, e.g.
        // ["#00FF00","#FF0000"] with [0.2,1.0]; otherwise the previous gradient stays.
        // Color.parseColor throws IllegalArgumentException on a string it cannot read.
        if (config.containsKey("colors") && config.containsKey("startPoint")) {
            JSONArray colors = config.getJSONArray("colors");
            JSONArray startPoints = config.getJSONArray("startPoint");
            if (colors != null && startPoints != null && colors.size() == startPoints.size()) {
                mColors = new int[colors.size()];
                mStartPoints = new float[startPoints.size()];
                for (int i = 0; i < colors.size(); i++) {
                    mColors[i] = Color.parseColor(colors.getString(i));
                }
                for (int i = 0; i < startPoints.size(); i++) {
                    mStartPoints[i] = startPoints.getFloatValue(i);
                }
            }

        }
    }

    /**
     * 添加热力图数据并展示在地图上
     */
    @UniJSMethod
    public void addHeatMapData(JSONArray data) {
        showHeatMap(data, false);
    }

    // Builds a heat map from points, or a framed one from lists of points, and shows it.
    private void showHeatMap(JSONArray data, boolean framed) {
        // The current map is removed at once, so nothing shows while the worker builds its
        // replacement.
        if (mHeatMap != null) {
            mHeatMap.removeHeatMap();
        }
        // This Handler binds to the calling thread's Looper. The worker thread builds the HeatMap,
        // and addHeatMap then runs back on the caller's thread with the map its message carries,
        // in place of one shown meanwhile by an earlier call.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (mHeatMap != null) {
                    mHeatMap.removeHeatMap();
                }
                mHeatMap = (HeatMap) msg.obj;
                mBaiduMap.addHeatMap(mHeatMap);
            }
        };

        // 开启子线程设置热力图数据，进行UI更新
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // The settings fields are read on the worker thread when it runs, so values
                // changed before then apply to this build. Framed data goes to datas along with
                // the animation duration, and plain points go to data.
                HeatMap.Builder builder = (framed ? new HeatMap.Builder().datas(getMutableHeatMapData(data)).animationDuration(duration)
                        : new HeatMap.Builder().data(getHeatMapData(data)))
                        .maxHigh(mMaxHigh)
                        .radius(mRadius)
                        .opacity(mOpacity)
                        .maxIntensity(mMaxIntensity).minIntensity(mMinIntensity)
                        .maxShowLevel(mMaxShowLevel).minShowLevel(mMinShowLevel)
                        .isRadiusMeter(mIsRadiusMeter).radiusMeter(mRadiusMeter);
                // A gradient is set only when the stored arrays are non-empty and equal in length;
                // otherwise the builder gets none.
                if (mColors.length > 0 && mColors.length == mStartPoints.length) {
                    builder.gradient(new Gradient(mColors, mStartPoints));
                }
                // Each build travels in its own message, so two calls in flight don't share a field.
                handler.obtainMessage(0, builder.build()).sendToTarget();
            }
        };
        thread.start();
    }

    @UniJSMethod
    public void addMutableHeatMapDatas(JSONArray data) {
        showHeatMap(data, true);
    }

    /**
     * 移除热力图
     */
    @UniJSMethod
    public void removeHeatMap() {
        // Removes the overlay but keeps the mHeatMap reference, which the next build removes again
        // before replacing it.
        if (mBaiduMap != null && mHeatMap != null) {
            mHeatMap.removeHeatMap();
        }
    }

    /**
     * Plays the frames of a map built by addMutableHeatMapDatas. This call is marked to run on the
     * UI thread.
     */
    @UniJSMethod(uiThread = true)
    public void startAimation() {
        mBaiduMap.startHeatMapFrameAnimation();
    }

    @UniJSMethod
    public void stopAnmation() {
        mBaiduMap.stopHeatMapFrameAnimation();
    }

    /**
     * 修改地图中心点坐标，（在页面滚动的时候地图移出屏幕外了，滚动结束回到地图范围内后需要将地图中心点更改下）
     */
    @UniJSMethod
    public void changeMapViewCenterCoordinate(JSONObject data) {
        // Only centerLng is checked, but centerLat must also hold a numeric string, since
        // Double.parseDouble throws on null or bad text. Example:
        // {"centerLat":"39.9","centerLng":"116.4"} recenters the map there at the current zoom.
        if (data.containsKey("centerLng") && data.getString("centerLng") != null && !TextUtils.isEmpty(data.getString("centerLng"))) {
            LatLng centerPoint = new LatLng(Double.parseDouble(data.getString("centerLat")), Double.parseDouble(data.getString("centerLng")));
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(centerPoint, mBaiduMap.getMapStatus().zoom));
        }
    }

    /**
     * 地图暂停
     */
    @UniJSMethod
    public void heatMapOnPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    /**
     * 地图恢复
     */
    @UniJSMethod
    public void heatMapResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    /**
     * 地图销毁
     */
    @UniJSMethod
    public void heatMapOnDestroy() {
        // Clears overlays and destroys the view. mMapView is then null, so later pause and resume
        // calls do nothing, while mBaiduMap keeps its reference.
        if (mMapView != null && mBaiduMap != null) {
            mBaiduMap.clear();
            mMapView.onDestroy();
            mMapView = null;
        }
    }

    @UniJSMethod
    public void setHeatMapFrameAnimationIndex(int index) {
        // index picks a frame in the order given to addMutableHeatMapDatas.
        mBaiduMap.setHeatMapFrameAnimationIndex(index);
    }

    /**
     * 将数据转为热力图支持的类型
     */
    private List<LatLng> getHeatMapData(JSONArray data) {

        // A null array gives an empty list. Each element must be an object, and fastjson's
        // getDoubleValue gives 0 for a missing lat or lng.
        List<LatLng> latLngs = new ArrayList<>();
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                JSONObject point = data.getJSONObject(i);
                latLngs.add(new LatLng(point.getDoubleValue("lat"), point.getDoubleValue("lng")));
            }
        }

        return latLngs;
    }

    private List<List<LatLng>> getMutableHeatMapData(JSONArray data) {
        List<List<LatLng>> heatData = new ArrayList<>();
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                // Each inner array becomes one frame. A null inner array still adds an empty
                // frame, so frame i always matches data[i] for setHeatMapFrameAnimationIndex.
                List<LatLng> frame = new ArrayList<>();
                JSONArray timeData = data.getJSONArray(i);
                if (timeData != null) {
                    for (int j = 0; j < timeData.size(); j++) {
                        JSONObject point = timeData.getJSONObject(j);
                        frame.add(new LatLng(point.getDoubleValue("lat"), point.getDoubleValue("lng")));
                    }
                }
                heatData.add(frame);
            }
        }
        return heatData;
    }

}
