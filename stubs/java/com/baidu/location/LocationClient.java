/* Stand-in for the Baidu location SDK's LocationClient (a device: positions from Android's LocationManager).
 * While started it listens to the "network" provider, and to "gps" when the option opens GPS or GNSS.
 * The first fix after start() is handed on at once, then the newest position every scanSpan ms (or only
 * that one with setOnceLocation(true) or a scan span under 1000). No fix within timeOut ms gives
 * BDLocation.TypeCriteriaException (12 s when no timeOut is set; again each scanSpan while none comes). Fixes arrive in WGS84 and
 * leave in the option's coor type: gcj02 or bd09ll (the map stand-in's CoordinateConverter formulas)
 * or bd09 (bd09ll on a plain spherical mercator, metres). With isNeedAddress /
 * isNeedLocationDescribe the address comes from the nearest place (within 50 km) of the search stand-in's data
 * (StandInServer). Results reach the listeners on the main looper. */
package com.baidu.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.StandInServer;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private static final double NEAREST_PLACE_MAX_METRES = 50_000;
    private static volatile boolean agreePrivacy;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    /** Newest device position since start(), null until one came. */
    private Location latest;
    private int foregroundId;
    private Notification foregroundNotification;

    private final LocationListener deviceListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!started) {
                return;
            }
            boolean first = latest == null;
            latest = new Location(location);
            if (first) {
                // the first fix is handed on at once; the scan rhythm starts from it
                handler.removeCallbacks(scan);
                scan.run();
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation result = latest != null ? toBDLocation(latest)
                    : new BDLocation(BDLocation.TypeCriteriaException, "定位失败：超时时间内没有取得任何位置");
            boolean once = option.isOnceLocation() || option.getScanSpan() < 1000;
            if (once) {
                stop();
            } else {
                handler.postDelayed(this, option.getScanSpan());
            }
            for (BDAbstractLocationListener listener : listeners) {
                listener.onReceiveLocation(result);
            }
        }
    };

    /** Throws when the user's privacy agreement has not been given through setAgreePrivacy(true). */
    public LocationClient(Context context) throws Exception {
        if (!agreePrivacy) {
            throw new Exception("LocationClient: privacy not agreed, call LocationClient.setAgreePrivacy(true) first");
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    /**
     * Takes the option object itself: changes to it apply from the next scan. Set while started, the providers
     * are chosen again at once (the newest position is kept).
     */
    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
        if (started) {
            locationManager.removeUpdates(deviceListener);
            listenToProviders();
        }
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Starts listening to the device; ignored while already started. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        latest = null;
        listenToProviders();
        int timeOut = option.getTimeOut() > 0 ? option.getTimeOut() : 12_000;
        handler.postDelayed(scan, timeOut);
        showForeground();
    }

    private void listenToProviders() {
        List<String> available = locationManager.getAllProviders();
        if (option.isOpenGps() || option.isOpenGnss()) {
            listen(available, LocationManager.GPS_PROVIDER);
        }
        listen(available, LocationManager.NETWORK_PROVIDER);
    }

    private void listen(List<String> available, String provider) {
        if (!available.contains(provider)) {
            return;
        }
        try {
            locationManager.requestLocationUpdates(provider, 0L, 0f, deviceListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            // no location permission: no fix comes, the timeout gives the error result
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        handler.removeCallbacks(scan);
        locationManager.removeUpdates(deviceListener);
        if (foregroundNotification != null) {
            notificationManager().cancel(foregroundId);
        }
    }

    /** Shows the notification (under id) while location runs, as the SDK's foreground location service does. */
    public void enableLocInForeground(int id, Notification notification) {
        foregroundId = id;
        foregroundNotification = notification;
        if (started) {
            showForeground();
        }
    }

    public void disableLocInForeground(boolean removeNotification) {
        if (foregroundNotification != null && removeNotification) {
            notificationManager().cancel(foregroundId);
        }
        foregroundNotification = null;
    }

    private void showForeground() {
        if (foregroundNotification != null) {
            notificationManager().notify(foregroundId, foregroundNotification);
        }
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private BDLocation toBDLocation(Location fix) {
        boolean gps = LocationManager.GPS_PROVIDER.equals(fix.getProvider());
        BDLocation result = gps ? new BDLocation(BDLocation.TypeGpsLocation, "GPS定位成功")
                : new BDLocation(BDLocation.TypeNetWorkLocation, "网络定位成功");
        LatLng gcj02 = CoordinateConverter.wgs84ToGcj02(new LatLng(fix.getLatitude(), fix.getLongitude()));
        LatLng bd09ll = CoordinateConverter.gcj02ToBd09(gcj02);
        String coorType = option.getCoorType();
        if ("bd09ll".equals(coorType)) {
            result.setPosition(bd09ll.latitude, bd09ll.longitude);
        } else if ("bd09".equals(coorType)) {
            result.setPosition(mercatorY(bd09ll.latitude), mercatorX(bd09ll.longitude));
        } else {
            result.setPosition(gcj02.latitude, gcj02.longitude);
        }
        if (fix.hasAccuracy()) {
            result.setRadius(fix.getAccuracy());
        }
        if (fix.hasAltitude() && option.isNeedAltitude()) {
            result.setAltitude(fix.getAltitude());
        }
        if (fix.hasSpeed()) {
            result.setSpeed(fix.getSpeed() * 3.6f);
        }
        result.setDirection(fix.hasBearing() ? fix.getBearing() : -1f);
        if (option.isNeedAddress() || option.isNeedLocationDescribe()) {
            JSONObject place = nearestPlace(bd09ll);
            if (place != null) {
                if (option.isNeedAddress()) {
                    result.setAddress(new Address(place.getString("country"), place.getString("countryCode"),
                            place.getString("province"), place.getString("city"), place.getString("cityCode"),
                            place.getString("district"), place.getString("town"), place.getString("street"),
                            place.getString("streetNumber")));
                }
                if (option.isNeedLocationDescribe()) {
                    result.setLocationDescribe("在" + place.getString("name") + "附近");
                }
            }
        }
        return result;
    }

    // ---- search data: the nearest place ----

    private static JSONObject nearestPlace(LatLng bd09ll) {
        List<JSONObject> around = StandInServer.around(bd09ll, StandInServer.places(), NEAREST_PLACE_MAX_METRES);
        return around.isEmpty() ? null : around.get(0);
    }

    // ---- bd09: bd09ll on a plain spherical mercator (metres) ----

    private static final double MERCATOR_R = 6378137.0;

    static double mercatorX(double lng) {
        return MERCATOR_R * Math.toRadians(lng);
    }

    static double mercatorY(double lat) {
        return MERCATOR_R * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
    }
}
