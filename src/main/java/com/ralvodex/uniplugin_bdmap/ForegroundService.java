/*
 * Runs location as a foreground service. Each start command shows the notification, holds a
 * partial wake lock and a high-performance Wi-Fi lock, starts LocationUtils with that
 * notification, and schedules an exact alarm that sends the start action again. Commands carry the
 * start or stop action, come from that alarm, or have a null intent after the system recreates the
 * sticky service. Below Android 8, InnerService goes foreground with the same id and stops at
 * once. onDestroy undoes the locks, the alarm and the location instance.
 */
package com.ralvodex.uniplugin_bdmap;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

/**
 * Foreground service that keeps location running. Each start command other than the stop action
 * holds the locks, starts location with the service notification, and schedules its own restart;
 * destroying the service releases them.
 */
public class ForegroundService extends Service {
    private static final String NOTIFICATION_CHANNEL_DESC = "Testing";
    private static final String NOTIFICATION_CHANNEL_NAME = "Test";
    /**
     * Channel id for the Android 8+ channel. Creating an existing channel again on each start does
     * not add a second one.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "999";
    /**
     * Ten minutes between self-restarts: 10 * 60 * 1000 = 600000 ms.
     */
    private static final long INTERVAL=10*60*1000;
    /**
     * InnerService calls startForeground with this same id.
     */
    private static final int SERVICE_ID=2023;

    /**
     * Created on the first start command and reused by later ones; released in onDestroy.
     */
    PowerManager.WakeLock wakeLock;
    WifiManager.WifiLock wifiLock;
    /**
     * Rebuilt on each start and passed to LocationUtils. It keeps its previous value, possibly
     * null, if the Android 8+ path returns without a NotificationManager.
     */
    Notification mNotification;
    /**
     * Kept so onDestroy can cancel the queued restart.
     */
    PendingIntent restartPendingIntent;
    private static final String TAG = "ForegroundService";

    public ForegroundService() {
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("ForegroundServiceNew", "开启ForegroundService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        /**
         service透過startService呼叫，
         會呼叫onStartCommand()來接收intent，
         所以透過intent取得Action當作收到的指令來處理，
         如果原本service只是定義好而還沒有啟動，
         則透過startService會透過系統服務去呼叫onCreate()將service啟動。
         啟動成功後，再透過這次的startService指令去執行onStartCommand()。

         此外有兩個特殊值可以設置在onStartCommand()的回傳值，
         START_STICKY表示此service被強制終止後，系統會重新啟動並呼叫onStartCommand()，但不會送出intent。
         START_NOT_STICKY則是被強制終止後就不再重新啟動
         */

        if (intent != null && intent.getAction() != null) {
            // An action other than start or stop skips startInForeground but still takes the locks
            // and starts location and the alarm below.
            switch (intent.getAction()) {
                case ACTION.STARTFOREGROUND_ACTION:
                    Log.i(TAG, "Received Start Foreground Intent ");
                    startInForeground();
                    break;
                case ACTION.STOPFOREGROUND_ACTION:
                    Log.i(TAG, "Received Stop Foreground Intent");
                    // Returns before the locks, location and alarm are set up. START_NOT_STICKY
                    // keeps the system from recreating the service.
                    stopForeground(true);
                    stopSelf();
                    return START_NOT_STICKY;
            }
        } else {
            startInForeground(); //异常退出重启，最新的startCommend为null
            Log.e(TAG, "==========================\n异常退出，重启服务\n=========================\n");
        }



        //对service进行WifiLock和WakeLock,只保持CPU唤醒
        PowerManager powerManager=(PowerManager)getSystemService(Context.POWER_SERVICE);

        // One wake lock and one Wi-Fi lock per service, held once however many start commands,
        // including the ones delivered by the alarm, come in.
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "foregroundservice: mywakelock");
        }

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiLock == null) {
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "Gaode location");
        }


        try {
            if (!wakeLock.isHeld()) {
                // A timed acquire of 365 days: 365L * 24 * 3600 * 1000 = 31,536,000,000 ms. The L
                // keeps the product out of int overflow.
                wakeLock.acquire(365L * 24 * 3600 * 1000);
            }
            if (!wifiLock.isHeld()) {
                // The Wi-Fi lock has no timeout; only onDestroy releases it.
                wifiLock.acquire();
            }
        } catch (Exception e) {
            Log.e(TAG, "==========================\nWakeLock错误信息\n=========================\n");
        }

        Log.d(TAG, "onStartCommand: 进来了");

        // Runs after startInForeground, so it passes the notification just built.
        startLocation();
        // Each command replaces the pending alarm, so at most one restart stays queued.
        startAlarmTask();

        return START_STICKY;
    }


    private void startAlarmTask() {
        // Use an AlarmManager or other scheduling method to restart the foreground service every 10 minutes
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent restartServiceIntent = new Intent(this, ForegroundService.class);
        restartServiceIntent.setAction(ACTION.STARTFOREGROUND_ACTION);
        // Request code 0 with the same intent yields the same PendingIntent each time, which lets
        // setExact replace the earlier alarm. The RTC_WAKEUP alarm fires on wall-clock time, and
        // its start action runs onStartCommand again, which schedules the next one.
        restartPendingIntent = PendingIntent.getService(this, 0, restartServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Calculate the trigger time for 10 minutes later
        long triggerAtMillis = System.currentTimeMillis() + INTERVAL; // 10 minutes in milliseconds

        // Schedule the alarm
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, restartPendingIntent);
    }

    private void startInForeground() {
        // 判断大于8.0的额外处理
        if (Build.VERSION.SDK_INT >= 26) {

            // On Android 8 and later, the channel must exist before a notification can use it.
            NotificationChannel channel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(NOTIFICATION_CHANNEL_DESC);

            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Without a manager it returns before startForeground, and mNotification keeps its
            // value from any earlier call.
            if (manager == null) {
                return;
            }
            manager.createNotificationChannel(channel);


            // PRIORITY_MAX only affects Android 7 and below; on 8 and later the LOW channel
            // importance applies.
            mNotification = new NotificationCompat.Builder( this, NOTIFICATION_CHANNEL_ID )
                    .setAutoCancel(true)
                    .setCategory( NotificationCompat.CATEGORY_SERVICE )
                    .setOngoing(true)
                    .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                    .setContentTitle("适配android 8限制后台定位功能")
                    .setContentText("正在后台定位")
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setWhen(System.currentTimeMillis())
                    .build();

            startForeground(SERVICE_ID, mNotification );

        } else {
            // Below Android 8 a bare Notification is used, and InnerService is started to go
            // foreground under the same id.
            mNotification = new Notification();
            startForeground(SERVICE_ID, mNotification );
            startService(new Intent(this, InnerService.class));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the service releases its locks, cancels the restart alarm and tears down the
        // shared LocationUtils instance.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        if (restartPendingIntent != null) {
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(restartPendingIntent);
        }
        LocationUtils.init().destory();
        Log.d("ForegroundServiceNew", "销毁ForegroundService");
    }

    /**
     * The actions matched in onStartCommand. The restart alarm sends STARTFOREGROUND_ACTION.
     */
    public interface ACTION {
        public static String STARTFOREGROUND_ACTION = "com.action.startforeground";
        public static String STOPFOREGROUND_ACTION = "com.action.stopforeground";
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Started only on the pre-Android 8 path. It takes SERVICE_ID in the foreground, removes its
     * notification and stops itself in the same command.
     */
    public static class InnerService extends Service{

        @Override
        public void onCreate() {
            super.onCreate();
            Log.d("InnerServiceNew", "开启InnerService");
        }


        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground( SERVICE_ID, new Notification());
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            LocationUtils.init().destory();
            Log.d("InnerServiceNew", "销毁InnerService");
        }
    }



    /**
     * Hands the current notification, which may be null, to LocationUtils.
     */
    private void startLocation(){
        LocationUtils.init().startLocation(mNotification);
    }

}
