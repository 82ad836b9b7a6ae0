/*
 * Gives native code static entry points for device information, location and camera checks, system
 * settings screens, dialing, exiting and opening a URL. Most calls act at once on
 * AppActivity.mainActivity. Opening a URL is deferred instead: system_startBrowser posts message 1
 * with arg1 1, and messageCallback, receiving arg1 1, calls startBrowser with obj's string.
 */
package cn.welrimex.system;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.WindowManager;

import org.cocos2dx.cpp.AppActivity;

public class SystemManager {
	
	private final static String TAG = "blank.SystemManager";
	
	// 单例模式
	private static SystemManager s_sharedSystemManager = null;
	public static synchronized SystemManager ins()
	{
		if (s_sharedSystemManager == null) {
			s_sharedSystemManager = new SystemManager();
		}
		return s_sharedSystemManager;
	}
	
	
	public void messageCallback(int arg1,int arg2,Object obj) 
	{
		switch (arg1) {
		case 1:
			startBrowser(obj.toString());
			break;				
		default:
			break;
		}
	}
	

	/**
	 * Keeps the screen from dimming while the main activity's window is visible.
	 */
	public static void initKeepScreenOn() {
        AppActivity.mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/**
	 * Returns 1 on every device, whatever the actual window state.
	 */
	public static int system_isFullScreenEnabled() {
		return 1;
	}
	
	public static boolean system_isGpsAuth(){
		return ins().isGpsAuth();
	}
	
	public static boolean system_isCameraAuth(){
		return ins().isCameraAuth();
	}
	
	public static String system_getOsInfo() {
		// Joins model, hardware and build ID with underscores. For example, model "A", hardware
		// "B" and ID "C" give "A_B_C".
		return Build.MODEL + "_" + Build.HARDWARE+"_"+Build.ID;
	}
	
	/**
	 * Returns the absolute root of external storage only when its state equals MEDIA_MOUNTED, and
	 * otherwise returns an empty string, which callers must treat as no storage.
	 */
	public static String system_getStoragePath() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在
		if(sdCardExist) {
			String dir = Environment.getExternalStorageDirectory().getAbsolutePath();//获取根目录
			return dir;
		}
		return "";
	}
	
	public static void system_openSetting(int iType) {
		ins().openSetting(iType);
	}
	
	public static void system_callphone(String phone){
		ins().callphone(phone);
	}
	
	public static void system_exitApp() {
		// Finishing the activity alone would leave the process alive. System.exit(0) then ends it
		// outright.
		AppActivity.mainActivity.finish();
		System.exit(0);
	}
	
	public static void system_startBrowser(String url){
		AppActivity.mainActivity.createMessage(1, 1,0,url);
	}
	
	/**
	 * True if either the GPS or the network location provider is enabled. This reads location
	 * settings, not a runtime permission.
	 */
	private boolean isGpsAuth(){
		LocationManager locationManager = (LocationManager) AppActivity.mainActivity.getSystemService(Context.LOCATION_SERVICE);
		boolean isOpenGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isOpenNet = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		return isOpenGps||isOpenNet;
		
	}
	
	@SuppressWarnings("deprecation")
	private boolean isCameraAuth() {
        boolean isCanUse = true;
        Camera mCamera = null;
        try{
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        }catch(Exception e){
            isCanUse = false;
        }
        
        // The camera is released whenever it was opened, even after a failed parameter step, so it
        // is not left held. Errors on release are only printed.
        if(mCamera != null){
            try{
                mCamera.release();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return isCanUse;
     }

	/**
	 * iType 0 opens location settings, 1 the main settings and 2 Bluetooth settings.
	 */
	private void openSetting(int iType) {
		Intent intent = null;
		if (iType == 0) {
			intent = new Intent(
					android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		} else if (iType == 1) {
			intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
		} else if (iType == 2) {
			intent = new Intent(
					android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
		}
		AppActivity.mainActivity.startActivity(intent);
	}

	private void callphone(String phone) {
		
		// The CALL action dials directly instead of opening the dialer. A SecurityException, such
		// as a missing call permission, is swallowed, so the call simply does not happen.
		Intent myIntentDial = new Intent("android.intent.action.CALL", Uri.parse("tel:"+phone));
		try {
			AppActivity.mainActivity.startActivity(myIntentDial);
		} catch (SecurityException e) {

		}
	}
	
	private void startBrowser(String url) {
		Intent intent = new Intent();
	    intent.setAction("android.intent.action.VIEW");
	    Uri content_url = Uri.parse(url);
	    intent.setData(content_url);
	    // If no app can view the URI, or the launch is denied, the request is silently dropped.
	    try {
	    	AppActivity.mainActivity.startActivity(intent);
		} catch (SecurityException | ActivityNotFoundException e) {

		}
	}
	
}
