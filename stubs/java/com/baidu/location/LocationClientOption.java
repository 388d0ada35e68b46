/* Stand-in for the Baidu location SDK's LocationClientOption (a device: positions from Android's LocationManager):
 * keeps what is set on it; LocationClient reads it when it starts and at each scan. */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode { Hight_Accuracy }

    public enum FirstLocType { SPEED_IN_FIRST_LOC }

    private LocationMode locationMode = LocationMode.Hight_Accuracy;
    private FirstLocType firstLocType = FirstLocType.SPEED_IN_FIRST_LOC;
    private String coorType = "gcj02";
    private int scanSpan = 0;
    private int timeOut = 0;
    private boolean onceLocation;
    private boolean needAddress;
    private boolean needLocationDescribe;
    private boolean needAltitude;
    private boolean needNewVersionRgc;
    private boolean ignoreKillProcess = true;
    private boolean openGps;
    private boolean openGnss;

    public void setLocationMode(LocationMode mode) { locationMode = mode; }
    public LocationMode getLocationMode() { return locationMode; }

    public void setFirstLocType(FirstLocType type) { firstLocType = type; }
    public FirstLocType getFirstLocType() { return firstLocType; }

    /** "gcj02", "bd09ll" or "bd09" (Baidu mercator metres); anything else is treated as gcj02. */
    public void setCoorType(String type) { coorType = type; }
    public String getCoorType() { return coorType; }

    /** Milliseconds between results; under 1000 means a single result. */
    public void setScanSpan(int span) { scanSpan = span; }
    public int getScanSpan() { return scanSpan; }

    /** Milliseconds to wait for a fix before an error result. */
    public void setTimeOut(int timeOut) { this.timeOut = timeOut; }
    public int getTimeOut() { return timeOut; }

    public void setOnceLocation(boolean once) { onceLocation = once; }
    public boolean isOnceLocation() { return onceLocation; }

    public void setIsNeedAddress(boolean need) { needAddress = need; }
    public boolean isNeedAddress() { return needAddress; }

    public void setIsNeedLocationDescribe(boolean need) { needLocationDescribe = need; }
    public boolean isNeedLocationDescribe() { return needLocationDescribe; }

    public void setIsNeedAltitude(boolean need) { needAltitude = need; }
    public boolean isNeedAltitude() { return needAltitude; }

    public void setNeedNewVersionRgc(boolean need) { needNewVersionRgc = need; }
    public boolean isNeedNewVersionRgc() { return needNewVersionRgc; }

    public void setIgnoreKillProcess(boolean ignore) { ignoreKillProcess = ignore; }
    public boolean isIgnoreKillProcess() { return ignoreKillProcess; }

    /** Without GPS only the network provider is listened to. */
    public void setOpenGps(boolean open) { openGps = open; }
    public boolean isOpenGps() { return openGps; }

    public void setOpenGnss(boolean open) { openGnss = open; }
    public boolean isOpenGnss() { return openGnss; }
}
