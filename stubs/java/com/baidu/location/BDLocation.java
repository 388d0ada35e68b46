/* Stand-in for the Baidu location SDK's BDLocation (a device: positions from Android's LocationManager):
 * one result of a LocationClient, a fix in the option's coor type or an error loc type. */
package com.baidu.location;

public class BDLocation {
    /** A fix from the GPS provider. */
    public static final int TypeGpsLocation = 61;
    /** No fix could be had within the option's timeout. */
    public static final int TypeCriteriaException = 62;
    /** An offline fix (never produced here; the project's code accepts it as located). */
    public static final int TypeOffLineLocation = 66;
    /** A fix from the network provider. */
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final String locTypeDescription;
    private double latitude;
    private double longitude;
    private float radius;
    private boolean hasRadius;
    private double altitude;
    private boolean hasAltitude;
    private float speed;
    private boolean hasSpeed;
    private float direction;
    private Address address;
    private String locationDescribe;

    BDLocation(int locType, String locTypeDescription) {
        this.locType = locType;
        this.locTypeDescription = locTypeDescription;
    }

    void setPosition(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    void setRadius(float radius) { this.radius = radius; hasRadius = true; }
    void setAltitude(double altitude) { this.altitude = altitude; hasAltitude = true; }
    void setSpeed(float speed) { this.speed = speed; hasSpeed = true; }
    void setDirection(float direction) { this.direction = direction; }
    void setAddress(Address address) { this.address = address; }
    void setLocationDescribe(String describe) { this.locationDescribe = describe; }

    public int getLocType() { return locType; }
    public String getLocTypeDescription() { return locTypeDescription; }
    /** In the option's coor type: gcj02 / bd09ll degrees, or for bd09 the Baidu mercator y in metres. */
    public double getLatitude() { return latitude; }
    /** In the option's coor type; for bd09 the Baidu mercator x in metres. */
    public double getLongitude() { return longitude; }
    /** Accuracy in metres. */
    public float getRadius() { return radius; }
    public boolean hasRadius() { return hasRadius; }
    public double getAltitude() { return altitude; }
    public boolean hasAltitude() { return hasAltitude; }
    /** km/h */
    public float getSpeed() { return speed; }
    public boolean hasSpeed() { return hasSpeed; }
    /** Bearing in degrees, -1 when unknown. */
    public float getDirection() { return direction; }
    public Address getAddress() { return address; }
    public boolean hasAddr() { return address != null; }
    public String getLocationDescribe() { return locationDescribe; }
}
