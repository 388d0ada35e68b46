/* Stand-in for the Baidu location SDK's BDAbstractLocationListener (a device: positions from Android's
 * LocationManager): the listener a LocationClient hands each BDLocation to, on the main looper. */
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    /** One location result: a fix (loc type 61 / 161) or an error loc type. */
    public abstract void onReceiveLocation(BDLocation location);
}
