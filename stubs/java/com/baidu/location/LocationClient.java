/* Stand-in for the Baidu location SDK's LocationClient (a device: positions from Android's LocationManager).
 * While started it listens to the "network" provider, and to "gps" when the option opens GPS or GNSS.
 * The first fix after start() is handed on at once, then the newest position every scanSpan ms (or only
 * that one with setOnceLocation(true) or a scan span under 1000). No fix within timeOut ms gives
 * BDLocation.TypeCriteriaException (12 s when no timeOut is set; again each scanSpan while none comes). Fixes arrive in WGS84 and
 * leave in the option's coor type: gcj02 (the published WGS84 -> GCJ-02 offset formula), bd09ll (GCJ-02 ->
 * BD-09 rotation) or bd09 (bd09ll on a plain spherical mercator, metres). With isNeedAddress /
 * isNeedLocationDescribe the address comes from the nearest place (within 50 km) of the search stand-in data
 * baidu_search_data.json on the class path. Results reach the listeners on the main looper. */
package com.baidu.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private static final double NEAREST_PLACE_MAX_METRES = 50_000;
    private static volatile boolean agreePrivacy;
    private static JSONArray places;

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
        double[] gcj02 = wgs84ToGcj02(fix.getLatitude(), fix.getLongitude());
        double[] bd09ll = gcj02ToBd09ll(gcj02[0], gcj02[1]);
        String coorType = option.getCoorType();
        if ("bd09ll".equals(coorType)) {
            result.setPosition(bd09ll[0], bd09ll[1]);
        } else if ("bd09".equals(coorType)) {
            result.setPosition(mercatorY(bd09ll[0]), mercatorX(bd09ll[1]));
        } else {
            result.setPosition(gcj02[0], gcj02[1]);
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
            JSONObject place = nearestPlace(bd09ll[0], bd09ll[1]);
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

    private static JSONObject nearestPlace(double bdLat, double bdLng) {
        JSONObject nearest = null;
        double best = NEAREST_PLACE_MAX_METRES;
        for (Object o : places()) {
            JSONObject place = (JSONObject) o;
            double d = metres(bdLat, bdLng, place.getDoubleValue("lat"), place.getDoubleValue("lng"));
            if (d <= best) {
                best = d;
                nearest = place;
            }
        }
        return nearest;
    }

    private static synchronized JSONArray places() {
        if (places == null) {
            places = new JSONArray();
            try (InputStream in = LocationClient.class.getClassLoader().getResourceAsStream("baidu_search_data.json")) {
                if (in != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    JSONArray read = JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8)).getJSONArray("places");
                    if (read != null) {
                        places = read;
                    }
                }
            } catch (Exception e) {
                // unreadable data: no place, no address
            }
        }
        return places;
    }

    /** Great-circle distance on a sphere of radius 6371 km. */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371_000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    // ---- coordinate conversions (published formulas) ----

    private static final double KRASOVSKY_A = 6378245.0;
    private static final double KRASOVSKY_EE = 0.00669342162296594323;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;
    private static final double MERCATOR_R = 6378137.0;

    /** WGS84 -> GCJ-02; outside China's box the position is unchanged. */
    static double[] wgs84ToGcj02(double lat, double lng) {
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{lat, lng};
        }
        double x = lng - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = Math.toRadians(lat);
        double magic = 1 - KRASOVSKY_EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = dLat * 180.0 / ((KRASOVSKY_A * (1 - KRASOVSKY_EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = dLng * 180.0 / (KRASOVSKY_A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lng + dLng};
    }

    /** GCJ-02 -> BD-09 (bd09ll). */
    static double[] gcj02ToBd09ll(double lat, double lng) {
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    static double mercatorX(double lng) {
        return MERCATOR_R * Math.toRadians(lng);
    }

    static double mercatorY(double lat) {
        return MERCATOR_R * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
    }
}
