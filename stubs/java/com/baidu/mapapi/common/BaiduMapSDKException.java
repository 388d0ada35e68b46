/* Stand-in for the Baidu map SDK's com.baidu.mapapi.common.BaiduMapSDKException: what SDKInitializer.initialize throws. */
package com.baidu.mapapi.common;

public class BaiduMapSDKException extends RuntimeException {
    public BaiduMapSDKException(String message) {
        super(message);
    }
}
