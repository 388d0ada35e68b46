/*
 * Keeps one process-wide location client whose results go to up to three listeners: the
 * continuous-location JS callback, the keep-alive JS callback and a native callback. Callers store
 * their callbacks first. startLocation then builds or refreshes the option from Constance, creates
 * the client on first use, optionally switches it to foreground mode and starts it. destory stops
 * the client and drops it, so the next start makes a new one. The option and callbacks stay in the
 * shared instance across stop and start.
 */
package com.ralvodex.uniplugin_bdmap;

import android.app.Notification;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import io.dcloud.common.util.ReflectUtils;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import lombok.SneakyThrows;

/**
 * 连续定位工具类（连续定位、保活定位、地图组件的定位蓝点共用一个实例）
 */
public class LocationUtils {
    /** 前台定位通知的id */
    private static final int FOREGROUND_NOTIFICATION_ID = 1001;
    /**
     * Created lazily by init and never reset, so every caller shares the same client, option and
     * callbacks.
     */
    private static LocationUtils instance;

    public LocationClient mLocationClient = null;      // 定位SDK客户端
    public LocationClientOption locationClientOption; // option
    public UniJSCallback updateCallback;               // 连续定位回调
    public UniJSCallback mKeepLiveLocalCallback;       // 保活定位回调
    private OnLocationCallback onLocationCallback;     // 原生回调（地图组件）
    /**
     * Read only when the client is first created; while it is null, createClient falls back to the
     * application context obtained through ReflectUtils.
     */
    private Context mContext;

    /**
     * 定位结果回调：每个结果交给已设置的回调，JSON 与单次定位相同
     */
    private final BDAbstractLocationListener myLocationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // The native callback gets the raw location, so the map component is served even when
            // neither JS callback is set.
            if (onLocationCallback != null) {
                onLocationCallback.onUpdatingLocation(location);
            }
            // The JSON is built once and handed to both callbacks; invokeAndKeepAlive keeps each
            // JS callback usable for the following results instead of releasing it after one call.
            if (updateCallback != null || mKeepLiveLocalCallback != null) {
                JSONObject jsonObject = OnceLocationUtils.locationToJson(location);
                if (updateCallback != null) {
                    updateCallback.invokeAndKeepAlive(jsonObject);
                }
                if (mKeepLiveLocalCallback != null) {
                    mKeepLiveLocalCallback.invokeAndKeepAlive(jsonObject);
                }
            }
        }
    };

    private LocationUtils() {
    }

    /** 共享实例 */
    public static synchronized LocationUtils init() {
        // synchronized on the class, so two threads calling at once still end up with one
        // instance.
        if (instance == null) {
            instance = new LocationUtils();
        }
        return instance;
    }

    /**
     * 保存连续定位的回调；context 为 null 时用应用的 context。定位在 startLocation 时开始。
     */
    public void startUpdatingLocation(Context context, UniJSCallback callback) {
        // A null context keeps whatever context was stored before rather than clearing it.
        if (context != null) {
            mContext = context;
        }
        // The listener reads this field on each result, so a replaced callback receives the next
        // result onward.
        updateCallback = callback;
    }

    /** 保存保活定位的回调 */
    public void keepAliveLocation(UniJSCallback callback) {
        mKeepLiveLocalCallback = callback;
    }

    public void setOnLocationCallback(OnLocationCallback callback) {
        onLocationCallback = callback;
    }

    /**
     * 准备定位客户端和参数；option 为 null 时按 Constance 生成，context 为 null 时用应用的 context。
     */
    public void requestLocationWithOptions(Context context, LocationClientOption option) {
        if (context != null) {
            mContext = context;
        }
        // A null option keeps the current one; a given option still has its interval, timeout,
        // address, GPS, GNSS and coordinate settings overwritten by buildOption, so only its other
        // settings survive.
        if (option != null) {
            locationClientOption = option;
        }
        // buildOption must run before createClient, which hands locationClientOption to a newly
        // made client.
        buildOption();
        createClient();
    }

    /**
     * 开始定位：参数按 Constance 生成或刷新；notification 不为 null 时以前台定位运行并显示该通知。
     * 已在定位时不会重新开始，新的参数即生效（如 ForegroundService 每次启动命令都会调用）。
     */
    public void startLocation(Notification notification) {
        // Rebuilt on every start so that Constance values changed since the last start, such as a
        // new interval, reach the client.
        buildOption();
        createClient();
        // Set again because createClient applies the option only when it makes the client; an
        // existing client would otherwise keep the option it was given before.
        mLocationClient.setLocOption(locationClientOption);
        if (notification != null) {
            // Foreground mode is switched on before start, under the fixed notification id.
            mLocationClient.enableLocInForeground(FOREGROUND_NOTIFICATION_ID, notification);
        }
        mLocationClient.start();
    }

    /** 把 Constance 的定位间隔写入已有的参数 */
    public void setLocalIntervalTime() {
        // Does nothing before an option exists; buildOption writes the same Constance value again
        // on the next start.
        if (locationClientOption != null) {
            locationClientOption.setScanSpan(Constance.locationInterval);
        }
    }

    /** 把 Constance 的 GPS / GNSS 开关写入已有的参数 */
    public void setOpenGps() {
        if (locationClientOption != null) {
            locationClientOption.setOpenGps(Constance.openGps);
            locationClientOption.setOpenGnss(Constance.openGnss);
        }
    }

    /** 停止定位并丢弃客户端，下次 startLocation 重新创建 */
    public void destory() {
        if (mLocationClient != null) {
            // Foreground mode is turned off before stopping; the field is then nulled so
            // createClient builds a fresh client and registers the listener again.
            mLocationClient.disableLocInForeground(true);
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

    private void buildOption() {
        // Accuracy mode, altitude, description and the new reverse-geocode format are set only
        // when the option is made here, so an option passed in by a caller keeps its own values
        // for these.
        if (locationClientOption == null) {
            locationClientOption = new LocationClientOption();
            locationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            locationClientOption.setIsNeedAltitude(true);
            locationClientOption.setIsNeedLocationDescribe(true);
            locationClientOption.setNeedNewVersionRgc(true);
        }
        // Forced to continuous mode on every call, even for an option passed in by a caller.
        locationClientOption.setOnceLocation(false);
        locationClientOption.setScanSpan(Constance.locationInterval);   // 设置发起定位请求的间隔
        locationClientOption.setTimeOut(Constance.locationTimeout);     // 设置超时时间
        locationClientOption.setIsNeedAddress(Constance.isNeedAddress);
        locationClientOption.setOpenGps(Constance.openGps);             // 设置是否开启gps
        locationClientOption.setOpenGnss(Constance.openGnss);
        locationClientOption.setCoorType(Constance.coorType);           // 设置坐标系
    }

    /** LocationClient 在未同意隐私政策时抛出异常，由 Lombok 原样抛给调用者 */
    @SneakyThrows
    private void createClient() {
        if (mLocationClient == null) {
            // The client gets the application context of mContext rather than mContext itself.
            Context context = mContext != null ? mContext.getApplicationContext() : ReflectUtils.getApplicationContext();
            mLocationClient = new LocationClient(context);
            mLocationClient.setLocOption(locationClientOption);
            mLocationClient.registerLocationListener(myLocationListener);
        }
    }

    public interface OnLocationCallback {
        void onUpdatingLocation(BDLocation bdLocation);
    }
}
