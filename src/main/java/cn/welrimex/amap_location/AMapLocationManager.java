package cn.welrimex.amap_location;

import android.Manifest;
import android.content.Intent;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.cocos2dx.cpp.AppActivity;

/**
 * Singleton that receives location requests from native code. Continuous requests run in
 * AMapLocationService; one-shot requests use a client held here.
 */
public class AMapLocationManager {
	private int permission_requestCode = 10;
	private int permission_granted = 0;// enum -1 失败, 0 未处理, 1 允许
	private String[] permissions =new String[] {
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE,
	};
	public int location_interval;
	public boolean location_needPoi;
	
	public static AMapLocationManager s_sharedAMapLocationManager = null;
	public static AMapLocationManager ins() {
		if (s_sharedAMapLocationManager == null) 
		{
			s_sharedAMapLocationManager = new AMapLocationManager();
		}
		
		return s_sharedAMapLocationManager;
	}
	/**
	 * A state of 1 returns true. A state of 0 asks the activity to check or request the
	 * permissions. A state of -1 returns false without asking again, so after a denial no later
	 * request starts location.
	 */
	private boolean permission_check() {
		return (permission_granted == 1) ? true
				: (permission_granted == 0) ? AppActivity.mainActivity.checkPermission(permission_requestCode, permissions)
				: false;
	}
	/**
	 * After a grant this repeats the most recent amap_location request, using the arguments that
	 * were stored before the permission check.
	 */
	public void permission_callback(boolean granted) {
		permission_granted = granted ? 1 : -1;
		if (granted) {
			location(location_interval, location_needPoi);
		}
	}
	
	/* 开启定位
	 * interval 定位间隔, <= 0, 定位1次
	 * needPoi 是否需要位置描述
	 */ 
	public static void amap_location(int interval, boolean needPoi) {
		// These are stored before the permission check so permission_callback can start location
		// with the same arguments once the user answers.
		ins().location_interval = interval;
		ins().location_needPoi = needPoi;
		if (ins().permission_check()) {
			ins().location(interval, needPoi);
		}
	}
	
	public static void amap_stopLocaiton() {
		ins().stopLocation();
	}
	
	public static native void locationCallback(String locationStr);
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	public AMapLocationClientOption getDefaultOption(){
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式为高精度
        mOption.setGpsFirst(false);//可选，设置是否gps优先
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间为30秒
        mOption.setInterval(2000);//可选，设置定位间隔为2秒
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息
        mOption.setOnceLocation(true);//可选，设置是否单次定位
        mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议
        mOption.setSensorEnable(false);//可选，设置是否使用传感器
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位
        return mOption;
    }
	/**
	 * This listener is shared with AMapLocationService. It posts each result to the cocos2d-x GL
	 * thread so the native callback runs there rather than on the AMap callback thread.
	 */
	public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(final AMapLocation loc) {
            AppActivity.mainActivity.runOnGLThread(new Runnable(){ public void run()
    		{
            	locationCallback(AMapLocationUtils.getLocationStr(loc));
    		}});
        }
    };
    private Intent mLocationIntent = null;
    
	/**
	 * Only the continuous service is stopped here. A one-shot client started by location() is left
	 * alone.
	 */
	private void stopLocation() {
		if (mLocationIntent != null) {
            AppActivity.mainActivity.stopService(mLocationIntent);
            mLocationIntent = null;
        }
	}
    
	/**
	 * When interval is above 0 the service starts only if none is running. Another call with a
	 * different interval is ignored until stopLocation.
	 */
	private void location(int interval, boolean needPoi) {
		if (interval > 0) {
			if (mLocationIntent == null) {
	            Log.i("AMapLocationManager", "...开始持续定位..." + "interval..." + interval);
	            mLocationIntent = new Intent(AppActivity.mainActivity, AMapLocationService.class);
	            mLocationIntent.putExtra("interval", interval);
	            AppActivity.mainActivity.startService(mLocationIntent);
	        }
		} else {
			// The client is created once and reused for every later one-shot request.
			if (locationClient == null) {
				locationOption = new AMapLocationClientOption();
		        locationClient = new AMapLocationClient(AppActivity.mainActivity);
		        locationClient.setLocationOption(getDefaultOption());
		        locationClient.setLocationListener(locationListener);
			}
			
	        //获取一次定位结果
	        locationOption.setInterval(interval * 1000);
	        // In this branch interval is never positive, so single-shot mode is always set.
	        locationOption.setOnceLocation(interval > 0 ? false : true);
	        locationOption.setNeedAddress(needPoi);
	        //给定位客户端对象设置定位参数
	        locationClient.setLocationOption(locationOption);
	        //启动定位
	        locationClient.startLocation();
		}
	}
}
