package cn.welrimex.amap_location;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;

import org.cocos2dx.cpp.AppActivity;

/**
 * Started by AMapLocationManager with an "interval" extra in seconds. It reports fixes through the
 * manager's shared listener.
 */
public class AMapLocationService extends Service {

	private static final String TAG = "blank.AMapLocationServ";
	private AMapLocationClient mLocationClient = null;
	private int interval;

	@Override
    public IBinder onBind(Intent intent) {
        return null;
    }

	@SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart after the process was killed has no intent, and no game to report to.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // A missing extra defaults to 1 second. The value is multiplied by 1000 below, for example
        // 5 becomes 5000 ms.
        interval = intent.getIntExtra("interval", 1);
        startLocationService();

        //创建Notification对象
        Notification notification = new Notification();
        // startId is used as the notification id.
        startForeground(startId, notification);

        return super.onStartCommand(intent, flags, startId);
    }
	@Override
    public void onDestroy() {
        // stopForeground runs only if a client was started.
        if (mLocationClient != null) {
            Log.i(TAG, "...结束定位...");
            mLocationClient.stopLocation();//停止定位
            mLocationClient.onDestroy();
            stopForeground(true);
        }
        super.onDestroy();
    }
	private void startLocationService() {
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        AMapLocationClient locationClient = new AMapLocationClient(AppActivity.mainActivity);
        // These defaults are replaced by the setLocationOption(locationOption) call below, before
        // startLocation.
        locationClient.setLocationOption(AMapLocationManager.ins().getDefaultOption());
        locationClient.setLocationListener(AMapLocationManager.ins().locationListener);
        //持续定位
        locationOption.setInterval(interval * 1000);
        locationOption.setOnceLocation(false);
        locationOption.setNeedAddress(false);
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();
        mLocationClient = locationClient;
    }
}
