/*
 * Hosts a map view inside a uni-app component and replays a GPS track on it. JS sets styling
 * through the property setters, then calls uploadTrackPlayback, which draws the track as a
 * polyline or polygon and places optional start, end and moving markers. It then calls
 * moveMakeAnimation to split each segment into small, evenly spaced samples, each with a heading.
 * resumeOrPauseAnimation steps a main-looper Handler runnable through those samples, moving the
 * marker and firing a progress event on each tick. Icons and colours must be set before
 * uploadTrackPlayback, because overlays are built only there; mapDestroy releases the view, the
 * timer and the icon bitmaps.
 */
package com.ralvodex.uniplugin_bdmap;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import io.dcloud.common.util.ReflectUtils;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrackPlaybackComponent extends UniComponent<LinearLayout> {
    private final String TAG = "TrackPlaybackComponent";

    LinearLayout mContentViewRootView;
    private Polyline mPolyline;
    private Polygon mPolygon;

    /**
     * Created only when a move icon was configured; the marker click listener and the animation
     * both compare against this reference.
     */
    private Marker mMoveMarker;
    private Marker mStartMarker, mEndMarker;
    /**
     * Packed ARGB colour used for both the polyline and the polygon outline; it starts as a
     * half-transparent green in mapConfig and is replaced by setAnnotationConfig when a "#" colour
     * is given.
     */
    private int strokeColor;
    /**
     * Used as the background of the moving marker's info bubble; it stays null if the asset cannot
     * be read.
     */
    private Bitmap bubbleBackdropBitmap;
    /**
     * Decoded from file paths in setAnnotationConfig; a null bitmap means the matching marker is
     * not drawn.
     */
    private Bitmap carBit, startBit, endBit;
    private int lineWidth = 10;
    /**
     * Flipped by resumeOrPauseAnimation and read by the runnable on every tick; the runnable also
     * clears it when the last sample is reached.
     */
    private boolean isPlaying = false;
    /**
     * Raw track points in the order received; they feed the overlays, zoomToSpan and
     * moveMakeAnimation.
     */
    private List<LatLng> polylines = new ArrayList<>();
    /**
     * Base delay in milliseconds between animation ticks at speed 1; setSpeed divides it to get
     * car_move_time.
     */
    private int TIME_INTERVAL = 80;
    private int car_move_time = 80;
    /**
     * Index of the next sample in datasource to show; it is reset to 0 by moveMakeAnimation and
     * when playback reaches the end.
     */
    private int currentIndex = 0;
    private Runnable runnable;
    /**
     * Interpolated samples, each a map holding "latLng" (a LatLng) and "rotate" (a Float heading
     * in degrees); the runnable casts these keys back, so both must be present.
     */
    private ArrayList<HashMap> datasource = new ArrayList<>();
    private Handler mHandler;

    /**
     * 1 draws the track as a polyline with start and end markers, 2 as an unfilled polygon;
     * getAngle(int) reads whichever overlay this value selects.
     */
    private int trajectoryType = 1;
    /**
     * Two-hex-digit alpha prefix such as "#80", which setAnnotationConfig prepends to the
     * strokeColor digits.
     */
    private String lineAlpha;

    /**
     * Saved by snapshot and used later in onRequestPermissionsResult, because the capture runs
     * only after the permission dialog answers.
     */
    private String snapshotPath;
    private String snapshotName;
    private UniJSCallback snapshotCallback;

    private MapView mapView;
    private BaiduMap baiduMap;

    private InfoWindow mInfoWindow;

    public TrackPlaybackComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
    }

    @Override
    protected LinearLayout initComponentHostView(Context context) {
        // The root layout fills its parent and holds only the map view, which also fills it.
        mContentViewRootView = new LinearLayout(context);
        mContentViewRootView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContentViewRootView.setLayoutParams(layoutParams);

        mapView = new MapView(context);
        baiduMap = mapView.getMap();
        LinearLayout.LayoutParams mapLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContentViewRootView.addView(mapView, mapLayoutParams);

        // Bound to the main looper so the playback runnable and its marker updates run on the UI
        // thread.
        mHandler = new Handler(Looper.getMainLooper());

        // Sets the default stroke colour and loads the bubble background before any track can be
        // uploaded.
        mapConfig();

        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Tapping the moving marker shows its bubble again after a tap on the bubble hid
                // it; returning false keeps the map's default marker handling.
                if (marker.equals(mMoveMarker)) {
                    if (mInfoWindow != null) {
                        mMoveMarker.showInfoWindow(mInfoWindow);
                    }
                } else if (marker.equals(mStartMarker)) {

                } else if (marker.equals(mEndMarker)) {

                }
                return false;
            }
        });
        return mContentViewRootView;
    }

    private void mapConfig() {
        //默认值
        strokeColor = Color.argb(0.5f, 0, 0.5f, 0);

        //动态加载气泡背景
        InputStream is = null;
        try {
            is = mUniSDKInstance.getContext().getAssets().open("bubble_icon.png");
            bubbleBackdropBitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any result with exactly one granted entry triggers the capture, whatever the request
        // code. The snapshot is written through MapUtils.bitmap2Path to the saved path and name,
        // and the returned path goes to the JS callback as "result". If the permission is denied,
        // the callback is never called.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            baiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
                @Override
                public void onSnapshotReady(Bitmap snapshot) {
                    String resultPath = MapUtils.bitmap2Path(snapshot, snapshotPath, snapshotName);
                    if (snapshotCallback != null) {
                        JSONObject object = new JSONObject();
                        object.put("result", resultPath);
                        snapshotCallback.invoke(object);
                    }
                }
            });
        }
    }

    /*********************
     * Property
     **********************/
    //轨迹类型
    @UniComponentProp(name = "trajectoryType")
    public void setTrajectoryType(String type) {
        // Only the exact string "Polygon" selects type 2, and any other value falls back to the
        // polyline; the change takes effect at the next uploadTrackPlayback.
        if (type.equals("Polygon")) {
            trajectoryType = 2;
        } else {
            trajectoryType = 1;
        }
    }

    //是否显示比例尺
    @UniComponentProp(name = "showMapScaleBar")
    public void setShowMapScaleBar(boolean isShowMapScaleBar) {
        mapView.showScaleControl(isShowMapScaleBar);
    }

    //是否显示缩放按钮
    @UniComponentProp(name = "zoomControlsEnabled")
    public void setZoomControlsEnabled(boolean isEnable) {
        mapView.showZoomControls(isEnable);
    }

    //地图类型
    @UniComponentProp(name = "mapType")
    public void setMapType(String mapType) {
        // Only "satellite" selects the satellite map; every other value selects the normal map.
        if (mapType.equals("satellite")) {
            baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
        } else {
            baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        }
    }

    //注释配置
    @UniComponentProp(name = "annotationConfig")
    public void setAnnotationConfig(JSONObject jsonObject) {
        // Each key is applied only when it is present and non-null, so a partial config keeps
        // earlier icons and width; icons are decoded from local file paths, and a path that cannot
        // be decoded leaves the bitmap null.
        if (jsonObject.containsKey("annotationStarIcon") && jsonObject.getString("annotationStarIcon") != null) {
            startBit = BitmapFactory.decodeFile(jsonObject.getString("annotationStarIcon"));
        }
        if (jsonObject.containsKey("annotationEndIcon") && jsonObject.getString("annotationEndIcon") != null) {
            endBit = BitmapFactory.decodeFile(jsonObject.getString("annotationEndIcon"));
        }
        if (jsonObject.containsKey("annotationMoveIcon") && jsonObject.getString("annotationMoveIcon") != null) {
            carBit = BitmapFactory.decodeFile(jsonObject.getString("annotationMoveIcon"));
        }
        if (jsonObject.containsKey("lineWidth") && jsonObject.getString("lineWidth") != null) {
            // lineWidth must be an integer string; a value such as "10.5" makes parseInt throw
            // NumberFormatException.
            lineWidth = Integer.parseInt(jsonObject.getString("lineWidth"));
        }
        // lineAlpha goes back to "#FF" (opaque) whenever the key is absent, so it has to be sent
        // along with strokeColor on every change.
        if (jsonObject.containsKey("lineAlpha") && jsonObject.getString("lineAlpha") != null) {
            lineAlpha = converColor(jsonObject.getString("lineAlpha"));
        } else {
            lineAlpha = "#FF";
        }
        if (jsonObject.containsKey("strokeColor") && jsonObject.getString("strokeColor") != null) {
            // A colour without "#" leaves strokeColor unchanged and ends the method, although
            // lineAlpha has already been updated by then.
            if (!jsonObject.getString("strokeColor").contains("#")) {
                return;
            }
            String prevColor = jsonObject.getString("strokeColor");
            // The digits after "#" are joined to the alpha prefix: lineAlpha "#80" and strokeColor
            // "#00FF00" give "#8000FF00", which is parsed as ARGB. A colour that already has eight
            // digits would produce ten, and Color.parseColor throws IllegalArgumentException on
            // that.
            String[] colors = prevColor.split("#");
            if (colors.length < 2) return;
            prevColor = colors[1];
            String newColor = lineAlpha + prevColor;
            strokeColor = Color.parseColor(newColor);
        }
    }

    /*******************
     * Method
     *******************/
    //截图
    @UniJSMethod
    public void snapshot(JSONObject data, UniJSCallback callback) {
        // A missing or empty path or name makes the method return without ever calling the
        // callback.
        if (data == null || !data.containsKey("path") || !data.containsKey("name")
                || TextUtils.isEmpty(data.getString("path")) || TextUtils.isEmpty(data.getString("name"))) {
            return;
        }
        snapshotPath = data.getString("path");
        snapshotName = data.getString("name");
        snapshotCallback = callback;
        //动态申请权限
        ((Activity) mUniSDKInstance.getContext()).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
    }

    //更新中心点
    @UniJSMethod
    public void changeMapViewCenterCoordinate(JSONObject jsonObject) {
        // Only centerLng is checked; centerLat is parsed as given. The current zoom level is kept,
        // so only the centre moves.
        if (!jsonObject.containsKey("centerLng") || jsonObject.getString("centerLng") == null
                || TextUtils.isEmpty(jsonObject.getString("centerLng"))) {
            return;
        }
        LatLng latLng = new LatLng(Double.parseDouble(jsonObject.getString("centerLat")), Double.parseDouble(jsonObject.getString("centerLng")));
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, baiduMap.getMapStatus().zoom));
    }

    //销毁地图
    @UniJSMethod
    public void mapDestroy() {
        // After this the view, handler and icon bitmaps are null; the pending tick is removed
        // before the handler is dropped, so the runnable does not run again.
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        if (mHandler != null) {
            if (runnable != null) {
                mHandler.removeCallbacks(runnable);
                runnable = null;
            }
            mHandler = null;
        }
        if (carBit != null) {
            carBit.recycle();
            carBit = null;
        }
        if (startBit != null) {
            startBit.recycle();
            startBit = null;
        }
        if (endBit != null) {
            endBit.recycle();
            endBit = null;
        }
    }

    //播放倍数
    @UniJSMethod
    public void setSpeed(int speed) {
        // Integer division: speed 2 gives 40 ms, speed 3 gives 26 ms, and speeds above 80 give 0,
        // while speed 0 throws ArithmeticException. The new delay applies from the next tick.
        car_move_time = TIME_INTERVAL / speed;
    }

    //开始/暂停动画
    @UniJSMethod
    public void resumeOrPauseAnimation() {
        // Each call flips the state and posts one immediate tick. When resuming, that tick starts
        // the chain; when pausing, it returns at once, and the already pending tick also stops on
        // its next run.
        isPlaying = !isPlaying;

        // The runnable is built once and reused, so every call shares currentIndex and the same
        // timer chain.
        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    // When paused the runnable returns without re-posting, which ends the timer chain.
                    if (!isPlaying) {
                        return;
                    }
                    if (currentIndex < datasource.size()) {
                        HashMap hashMap = datasource.get(currentIndex);
                        LatLng currentLatLng = (LatLng) hashMap.get("latLng");
                        float angle = (float) hashMap.get("rotate");
                        // Marker moves go through a second post, so they happen after the current
                        // tick returns; they are skipped once the map or the marker is gone.
                        mHandler.post(() -> {
                            if (mapView == null || mMoveMarker == null) return;
                            mMoveMarker.setPosition(currentLatLng);
                            mMoveMarker.setPositionWithInfoWindow(currentLatLng);
                            mMoveMarker.setRotate(angle);
                        });
                        currentIndex++;

                        HashMap<String, Object> detailHashMap = new HashMap<>();
                        HashMap<String, Object> map = new HashMap<>();
                        // Progress is the fraction of samples shown: after the 50th of 200 samples
                        // it is 0.25, and it reaches 1.0 on the last one.
                        map.put("progress", currentIndex * 1.0 / datasource.size());
                        detailHashMap.put("detail", map);
                        fireEvent("trackPlaybackHandle", detailHashMap);
                    } else {
                        // At the end the index returns to 0, so the next resume replays from the
                        // start; the tick posted just below then finds isPlaying false and
                        // returns.
                        currentIndex = 0;
                        isPlaying = false;
                        mHandler.removeCallbacks(this);
                    }
                    mHandler.postDelayed(this, car_move_time);
                }
            };
        }
        mHandler.postDelayed(runnable, 0);
    }

    //加载轨迹回放数据
    @UniJSMethod
    public void uploadTrackPlayback(JSONObject options) {
        // Needs the map and a "datasource" array; each entry must carry "lat" and "lng", which are
        // parsed from strings with Double.parseDouble.
        if (options == null) return;
        if (!options.containsKey("datasource") || options.get("datasource") == null) return;
        if (baiduMap == null) return;

        // Clears every overlay and stored point, so a new upload replaces the previous track
        // instead of adding to it.
        baiduMap.clear();

        //轨迹
        JSONArray jsonArray = options.getJSONArray("datasource");
        polylines.clear();
        if (mInfoWindow != null) {
            mInfoWindow = null;
        }

        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject object = (JSONObject) jsonArray.get(i);
            LatLng latLng = new LatLng(Double.parseDouble(object.getString("lat")), Double.parseDouble(object.getString("lng")));
            polylines.add(latLng);
        }

        //绘制轨迹
        if (trajectoryType == 1) {
            // Start and end markers are drawn only for the polyline type and only when their icons
            // were configured; they sit on the first and last points.
            OverlayOptions polylineOption = new PolylineOptions().points(polylines).width(lineWidth).dottedLine(false).color(strokeColor);
            mPolyline = (Polyline) baiduMap.addOverlay(polylineOption);

            if (startBit != null) {
                OverlayOptions startOptions = new MarkerOptions().flat(true)
                        .icon(BitmapDescriptorFactory.fromBitmap(startBit)).position(polylines.get(0));
                mStartMarker = (Marker) baiduMap.addOverlay(startOptions);
            }
            if (endBit != null) {
                OverlayOptions endOptions = new MarkerOptions().flat(true)
                        .icon(BitmapDescriptorFactory.fromBitmap(endBit)).position(polylines.get(polylines.size() - 1));
                mEndMarker = (Marker) baiduMap.addOverlay(endOptions);
            }

        } else if (trajectoryType == 2) {
            // The polygon closes the track and has a fully transparent fill, so only its outline
            // shows.
            OverlayOptions polygonOption = new PolygonOptions().points(polylines).stroke(new Stroke(lineWidth, strokeColor))
                    .fillColor(Color.argb(0, 255, 255, 255));
            mPolygon = (Polygon) baiduMap.addOverlay(polygonOption);
        }

        // Runs after the track overlay exists and before the moving marker is added; it frames
        // every point.
        zoomToSpan();

        // The moving marker needs at least two points, because getAngle(0) reads the first segment
        // from the drawn overlay and throws RuntimeException otherwise. The marker is centred on
        // its point, scaled to 0.6 and rotated to the first heading.
        if (carBit != null) {
            OverlayOptions moveMarkerOptions = new MarkerOptions().flat(true).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(carBit))
                    .position(polylines.get(0)).rotate((float) getAngle(0)).scaleX(0.6f).scaleY(0.6f);
            mMoveMarker = (Marker) baiduMap.addOverlay(moveMarkerOptions);

            // The bubble shows movePointTitle and, when given, movePointSubTitle; otherwise the
            // subtitle view is hidden.
            View bubbleView = View.inflate(ReflectUtils.getApplicationContext(), R.layout.bubble_view, null);
            bubbleView.setBackground(new BitmapDrawable(bubbleBackdropBitmap));
            String content = "";
            if (options.containsKey("movePointTitle") && options.getString("movePointTitle") != null) {
                content = options.getString("movePointTitle");
                TextView textView = bubbleView.findViewById(R.id.tv_title);
                textView.setText(content);
            }

            if (options.containsKey("movePointSubTitle") && options.getString("movePointSubTitle") != null) {
                String subContent = options.getString("movePointSubTitle");
                TextView subTitleView = bubbleView.findViewById(R.id.tv_sub_title);
                subTitleView.setText(subContent);
                subTitleView.setVisibility(View.VISIBLE);
            } else {
                TextView subTitleView = bubbleView.findViewById(R.id.tv_sub_title);
                subTitleView.setVisibility(View.GONE);
            }

            // Tapping the bubble hides it, and tapping the marker shows it again through the
            // marker click listener.
            bubbleView.setOnClickListener(v -> mMoveMarker.hideInfoWindow());
            // The -40 y offset lifts the bubble above the marker's first position;
            // setPositionWithInfoWindow then keeps the bubble with the marker during playback.
            mInfoWindow = new InfoWindow(bubbleView, polylines.get(0), -40);
            mMoveMarker.showInfoWindow(mInfoWindow);

            // Samples are rebuilt only when a moving marker exists.
            moveMakeAnimation();
        }
    }

    /**
     * Walks each pair of neighbouring points from start toward end in steps about DISTANCE long
     * along the line, recording a sample with the segment heading at each step. Vertical segments
     * step latitude and horizontal ones step longitude. Sloped segments step latitude and derive
     * longitude from the line y = slope·x + intercept.
     */
    private void moveMakeAnimation() {
        datasource.clear();
        currentIndex = 0;

        for (int index = 0; index < polylines.size() - 1; index++) {
            LatLng startLatLng = polylines.get(index), endLatLng = polylines.get(index + 1);
            double angle = getAngle(startLatLng, endLatLng);
            double slope = getSlope(startLatLng, endLatLng);
            // These flags give the direction of travel; the step signs and the stop tests below
            // both depend on them.
            boolean endLessStart = startLatLng.latitude > endLatLng.latitude;
            boolean endLessStartX = startLatLng.longitude > endLatLng.longitude;
            // double承载能力有限(到小数点后16位)，丢失精度在所难免
            double intercept = getInterception(slope, startLatLng);
            double xMoveDistance = getXMoveDistance(slope);
            // Steps are subtracted, so going south the step is positive and going north it is
            // negative, which in both cases moves toward the end point.
            xMoveDistance = endLessStartX ? xMoveDistance : -xMoveDistance;
            double yMoveDistance = endLessStart ? getYMoveDistance(slope) : -getYMoveDistance(slope);
            double currentY = startLatLng.latitude;
            double currentX = startLatLng.longitude;
            while (true) {
                // XOR flips the test with the direction: going north the walk stops once y passes
                // above the end latitude, and going south once y is at or below it. For example, a
                // segment 0.0001 degrees due north takes roughly 0.0001 / 0.00002 = 5 steps. The
                // longitude test matters only for horizontal segments, because the other branches
                // never change currentX.
                if (currentY > endLatLng.latitude ^ endLessStart) {
                    break;
                }
                if (currentX > endLatLng.longitude ^ endLessStartX) {
                    break;
                }
                LatLng latLng = null;
                if (slope == Double.MAX_VALUE) {
                    latLng = new LatLng(currentY, currentX);
                    currentY -= yMoveDistance;
                } else if (slope == 0) {
                    // The horizontal branch steps before it records, so its first sample lies one
                    // step past the start point.
                    latLng = new LatLng(currentY, currentX -= xMoveDistance);
                } else {
                    latLng = new LatLng(currentY, (currentY - intercept) / slope);
                    currentY -= yMoveDistance;
                }
                // A computed point at exactly (0, 0) is not recorded.
                if (latLng.latitude != 0 || latLng.longitude != 0) {
                    HashMap hashMap = new HashMap();
                    hashMap.put("latLng", latLng);
                    hashMap.put("rotate", (float) angle);
                    datasource.add(hashMap);
                }
            }
        }
    }

    /**
     * Reads the segment from the drawn overlay rather than from polylines, so it must run after
     * uploadTrackPlayback adds the overlay for the current trajectoryType.
     */
    private double getAngle(int startIndex) {
        if (trajectoryType == 1) {
            if ((startIndex + 1) >= mPolyline.getPoints().size()) {
                throw new RuntimeException("index out of bonds");
            }
            LatLng startPoint = mPolyline.getPoints().get(startIndex);
            LatLng endPoint = mPolyline.getPoints().get(startIndex + 1);
            return getAngle(startPoint, endPoint);
        } else {
            if ((startIndex + 1) >= mPolygon.getPoints().size()) {
                throw new RuntimeException("index out of bonds");
            }
            LatLng startPoint = mPolygon.getPoints().get(startIndex);
            LatLng endPoint = mPolygon.getPoints().get(startIndex + 1);
            return getAngle(startPoint, endPoint);
        }
    }

    /**
     * Step length, in coordinate degrees, between consecutive samples; at the default 80 ms per
     * tick the marker advances 0.00002 degrees per tick.
     */
    private static final double DISTANCE = 0.00002;

    /**
     * Returns the marker rotation in degrees. For example, north-east at slope 1 gives 45 − 90 =
     * −45, while south-west also has slope 1 but a falling latitude, so 180 is added: 45 + 180 −
     * 90 = 135.
     */
    private double getAngle(LatLng fromPoint, LatLng toPoint) {
        double slope = getSlope(fromPoint, toPoint);
        if (slope == Double.MAX_VALUE) {
            if (toPoint.latitude > fromPoint.latitude) {  // y轴正向
                return 0;
            } else {
                return 180;
            }
        }
        float deltAngle = 0;
        // atan only returns −90..90, so a westward segment (latitude change and slope of opposite
        // sign) is turned half a circle.
        if ((toPoint.latitude - fromPoint.latitude) * slope < 0) {
            deltAngle = 180;
        }
        if (slope == 0) {
            if (toPoint.longitude > fromPoint.longitude) {
                return -90;
            } else {
                return 90;
            }
        }
        double radian = Math.atan(slope);
        // atan measures from east; less 90 it is the heading from north used above (east −90, west 90).
        return 180 * (radian / Math.PI) + deltAngle - 90;
    }

    /**
     * 根据点和斜率算取截距
     */
    private double getInterception(double slope, LatLng point) {
        // m = y − k·x, with latitude as y and longitude as x.
        return point.latitude - slope * point.longitude;
    }

    /**
     * 算取斜率
     */
    private double getSlope(LatLng fromPoint, LatLng toPoint) {
        // Equal longitudes mean a vertical line; Double.MAX_VALUE marks that case, and the callers
        // test for it to choose the vertical branch.
        if (toPoint.longitude == fromPoint.longitude) {
            return Double.MAX_VALUE;
        }
        return (toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude);
    }

    // 已知直线公式为y=k*x+m，想让求出直线上到任取某个已知x点距离为DISTANCE的某个点的坐标
    private double getXMoveDistance(double slope) {
        if (slope == Double.MAX_VALUE || slope == 0) {
            return DISTANCE;
        }
        // Longitude part of a DISTANCE step along the line, which works out to d/√(1+k²) for
        // either sign of k; slope 1 gives about 0.0000141.
        return Math.abs(DISTANCE / slope / Math.sqrt(1 + 1 / (slope * slope)));
    }

    // 已知直线公式为y=k*x+m，想让求出直线上到任取某个已知y点距离为DISTANCE的某个点的坐标
    private double getYMoveDistance(double slope) {
        if (slope == Double.MAX_VALUE || slope == 0) {
            return DISTANCE;
        }
        // Latitude part of the same step, d·|k|/√(1+k²); slope 1 gives about 0.0000141, and
        // combined with the longitude part the step is d long.
        return Math.abs(DISTANCE * slope / Math.sqrt(1 + slope * slope));
    }

    /**
     * Fits the map to the box around every track point, then zooms out by 0.8 level to leave a
     * margin around the track.
     */
    private void zoomToSpan() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : polylines) {
            builder.include(latLng);
        }
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLngBounds(builder.build());
        baiduMap.setMapStatus(update);

        MapStatusUpdate update1 = MapStatusUpdateFactory.zoomBy(-0.8f);
        baiduMap.setMapStatus(update1);
    }

    /**
     * Takes the first listed tenth that the string contains, so "0.55" gives "#80" like "0.5", and
     * "0.05" gives "#00" like "0.0" or "0"; "1", or any value without a listed tenth, stays "#FF".
     */
    private String converColor(String alpha) {
        String result = "#FF";
        if (alpha.contains("0.0") || alpha.equals("0")) {
            result = "#00";
        } else if (alpha.contains("0.1")) {
            result = "#1A";
        } else if (alpha.contains("0.2")) {
            result = "#33";
        } else if (alpha.contains("0.3")) {
            result = "#4D";
        } else if (alpha.contains("0.4")) {
            result = "#66";
        } else if (alpha.contains("0.5")) {
            result = "#80";
        } else if (alpha.contains("0.6")) {
            result = "#99";
        } else if (alpha.contains("0.7")) {
            result = "#B3";
        } else if (alpha.contains("0.8")) {
            result = "#CC";
        } else if (alpha.contains("0.9")) {
            result = "#E6";
        }
        return result;
    }

    /***********************
     * activity life cycle
     ***********************/
    @Override
    public void onActivityDestroy() {
        // Releases the map, timer and bitmaps before the framework's own teardown runs.
        mapDestroy();
        super.onActivityDestroy();
    }
}
