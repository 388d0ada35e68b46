/*
 * Converts points among WGS-84, GCJ-02 and BD-09, returning two-element arrays ordered latitude
 * then longitude. GCJ-02 and BD-09 differ by a closed-form polar perturbation. WGS-84 to GCJ-02
 * adds the offset computed by transform, but only inside the box tested by outOfChina. GCJ-02 back
 * to WGS-84 comes in two forms: a single subtraction, or a bisection search over the forward
 * conversion. bd09_wgs84 chains bd09_gcj02 into the bisection form.
 */
package com.ralvodex.uniplugin_bdmap;

/**
 * 坐标系转换工具：国测局（GCJ-02）、世界大地坐标系（WGS-84）、百度经纬度（BD-09）之间的相互转换。
 */

public class GpsUtils {

    /**
     * Scales degrees into the phase of the small sine and cosine corrections in the BD-09
     * conversions.
     */
    private static double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
    private static double pi = Math.PI;
    private static double AXIS = 6378245.0;
    private static double ee = 0.00669342162296594323;
    private static double EARTH_RADIUS = 6378.137; // 地球半径

    private static double rad(double d) {
        return d * pi / 180.0;
    }

    /**
     * 火星坐标系 (GCJ-02) 与百度坐标系 (BD-09) 的转换算法 将 GCJ-02 坐标转换成 BD-09 坐标
     */
    public static double[] gcj02_bd09(double lat, double lng) {
        // x is longitude and y is latitude. Radius and angle get small corrections, then fixed
        // offsets are added back in Cartesian form.
        double x = lng, y = lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        double tempLat = z * Math.sin(theta) + 0.006;
        double tempLng = z * Math.cos(theta) + 0.0065;
        return new double[]{tempLat, tempLng};
    }

    /**
     * 火星坐标系 (GCJ-02) 与百度坐标系 (BD-09) 的转换算法 将 BD-09 坐标转换成GCJ-02 坐标
     */
    public static double[] bd09_gcj02(double bd_lat, double bd_lon) {
        // Undoes gcj02_bd09 in reverse order. The corrections are evaluated at the recovered point
        // rather than the original one, so the round trip is not exact.
        double x = bd_lon - 0.0065, y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        double tempLat = z * Math.sin(theta);
        double tempLng = z * Math.cos(theta);
        return new double[]{tempLat, tempLng};
    }

    /**
     * (BD-09)-->84
     */
    public static double[] bd09_wgs84(double bd_lat, double bd_lon) {

        double[] gcj02 = bd09_gcj02(bd_lat, bd_lon);
        return gcj02_wgs84_2(gcj02[0], gcj02[1]);

    }

    /**
     * 84 to 火星坐标系 (GCJ-02) World Geodetic System ==> Mars Geodetic System
     */
    public static double[] wgs84_gcj02(double lat, double lng) {
        double[] tempArr = new double[2];
        // Example: (51.5, -0.1) has a longitude below 72.004 and returns unchanged, while (39.9,
        // 116.4) is inside the box and gets the offset.
        if (outOfChina(lat, lng)) {
            tempArr[0] = lat;
            tempArr[1] = lng;
            return tempArr;
        } else {
            double[] latlng = transform(lat, lng);
            return new double[]{lat + latlng[0], lng + latlng[1]};
        }
    }

    /**
     * 火星坐标系 (GCJ-02) to 84
     */
    public static double[] gcj02_wgs84_1(double lat, double lng) {
        double[] tempArr = new double[2];
        if (outOfChina(lat, lng)) {
            tempArr[0] = lat;
            tempArr[1] = lng;
            return tempArr;
        } else {
            // The offset is taken at the GCJ-02 input, not at the unknown WGS-84 point, so this
            // single step is only approximate.
            double[] latlng = transform(lat, lng);
            return new double[]{lat - latlng[0], lng - latlng[1]};
        }
    }

    /**
     * 火星坐标系(GCJ-02) to 84，二分逼近，最多迭代10000次
     */
    public static double[] gcj02_wgs84_2(double lat, double lng) {
        double initDelta = 0.01;
        double threshold = 0.000000001;
        double dLat = initDelta, dLng = initDelta;
        // Brackets the answer within ±0.01 degrees of the input on each axis.
        double mLat = lat - dLat, mLng = lng - dLng;
        double pLat = lat + dLat, pLng = lng + dLng;
        double wgsLat, wgsLng, i = 0;
        do {
            wgsLat = (mLat + pLat) / 2;
            wgsLng = (mLng + pLng) / 2;
            double[] tmp = wgs84_gcj02(wgsLat, wgsLng);
            dLat = tmp[0] - lat;
            dLng = tmp[1] - lng;
            // Outside the box the forward conversion returns its input, so the first midpoint
            // already meets the threshold.
            if (Math.abs(dLat) < threshold && Math.abs(dLng) < threshold) {
                break;
            }
            // A positive difference means the guess maps too high, so the upper bound drops to it;
            // otherwise the lower bound rises. Each axis moves on its own.
            if (dLat > 0) {
                pLat = wgsLat;
            } else {
                mLat = wgsLat;
            }
            if (dLng > 0) {
                pLng = wgsLng;
            } else {
                mLng = wgsLng;
            }
            // Each pass halves the bracket on each axis, so a 0.02-wide bracket falls below 1e-9
            // after 25 passes. This cap ends the loop after 10001 passes whatever the differences
            // are.
            if (++i > 10000) {
                break;
            }
        } while (true);
        return new double[]{wgsLat, wgsLng};
    }

    public static double[] transform(double lat, double lng) {
        double[] tempArr = new double[2];
        // Both polynomials work in coordinates shifted to an origin at longitude 105, latitude 35.
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLon = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;

        double sqrtMagic = Math.sqrt(magic);
        // Turns the polynomial values into degrees by dividing by the length of one degree.
        // Latitude uses the meridian radius, and longitude uses the prime-vertical radius times
        // cos(lat), both built from AXIS and ee.
        dLat = (dLat * 180.0) / ((AXIS * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (AXIS / sqrtMagic * Math.cos(radLat) * pi);
        tempArr[0] = dLat;
        tempArr[1] = dLon;
        return tempArr;
    }

    public static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y
                + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * Same form as transformLat with its own coefficients, and here the sine terms depend on x
     * alone.
     */
    public static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y
                + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * 判断是否在国内，不在国内则不做偏移
     */
    public static boolean outOfChina(double lat, double lng) {
        // 纬度0.8293~55.8271,经度72.004~137.8347
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }
}
