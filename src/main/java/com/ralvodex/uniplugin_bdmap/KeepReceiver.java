/*
 * Ignores the received intent's action and extras: every broadcast this receiver gets becomes a
 * start command for ForegroundService with its start action, sent through startForegroundService
 * from Android 8.0 and through startService before that.
 */
package com.ralvodex.uniplugin_bdmap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * 保活广播接收器：每收到一个广播就以开始动作启动 ForegroundService，由它在前台开始定位。
 */
public class KeepReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, ForegroundService.class);
        serviceIntent.setAction(ForegroundService.ACTION.STARTFOREGROUND_ACTION);
        // 8.0 起后台启动的服务须是前台服务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }
}
