/* Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer: the privacy flag, the start of the SDK and the
   coordinate type its interfaces use. No server behind it: initialize only checks its preconditions. */
package com.baidu.mapapi;

import android.content.Context;

import com.baidu.mapapi.common.BaiduMapSDKException;

public class SDKInitializer {
    private static volatile boolean agreePrivacy;
    private static volatile Context appContext;
    private static volatile CoordType coordType = CoordType.BD09LL;

    private SDKInitializer() {
    }

    public static void setAgreePrivacy(Context context, boolean agree) {
        agreePrivacy = agree;
    }

    /** Throws BaiduMapSDKException when the privacy policy was not agreed first or no context is given. */
    public static void initialize(Context context) throws BaiduMapSDKException {
        if (!agreePrivacy) {
            throw new BaiduMapSDKException("privacy policy not agreed: call setAgreePrivacy(context, true) first");
        }
        if (context == null) {
            throw new BaiduMapSDKException("context must not be null");
        }
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Inspection: whether initialize succeeded. */
    public static boolean isInitialized() {
        return appContext != null;
    }

    public static void setCoordType(CoordType type) {
        if (type != null) {
            coordType = type;
        }
    }

    public static CoordType getCoordType() {
        return coordType;
    }
}
