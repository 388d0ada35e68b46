/*
 * An application hook that accepts the Baidu location and map privacy terms and initialises the
 * map SDK when the main process starts, before any module method uses it.
 */
package com.ralvodex.uniplugin_bdmap;

import android.app.Application;
import android.util.Log;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.common.BaiduMapSDKException;

import io.dcloud.common.util.ReflectUtils;
import io.dcloud.feature.uniapp.UniAppHookProxy;

public class BDMapProxy implements UniAppHookProxy {
    private final String TAG = "BDMapProxy";

    @Override
    public void onSubProcessCreate(Application application) {
        // Sub-processes only log; the SDK is set up in onCreate.
        Log.d(TAG, "onSubProcessCreate: 进来了");

    }

    @Override
    public void onCreate(Application application) {
        // 在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext
        LocationClient.setAgreePrivacy(true);
        // Both privacy agreements are set before initialize, which the SDK requires.
        SDKInitializer.setAgreePrivacy(application.getApplicationContext(),true);

        try {
            // A BaiduMapSDKException is caught and dropped, so startup continues with nothing
            // reported.
            SDKInitializer.initialize(ReflectUtils.getApplicationContext());
        } catch (BaiduMapSDKException e) {

        }

    }
}
