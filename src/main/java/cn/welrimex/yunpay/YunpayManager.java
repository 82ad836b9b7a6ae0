/*
 * Runs UnionPay payments through UPPayAssistEx. Message 20 carries three requests: arg1 1 for
 * ordinary pay, 2 for phone-wallet pay and 3 to query the phone's SE pay information. The native
 * libraries are loaded once, before any payment message is posted. The ordinary pay result arrives
 * in mainActivityResult and goes to yunpayCallback. The SE query result is cached in two fields
 * and reported through yunpayAndroidCallback on the GL thread.
 */
package cn.welrimex.yunpay;

import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;
import com.unionpay.UPQuerySEPayInfoCallback;

import org.cocos2dx.cpp.AppActivity;

public class YunpayManager implements UPQuerySEPayInfoCallback{
	// 单例模式
	private static YunpayManager s_sharedYunpayManager = null;
	public static synchronized YunpayManager ins() {
		if (s_sharedYunpayManager==null) {
			s_sharedYunpayManager = new YunpayManager();
		}
		return s_sharedYunpayManager;
	}
	
	/**
	 * Static and set before loading, so every later call skips the loads, even from another
	 * instance.
	 */
	private static boolean isLibraryLoaded = false;
	/**
	 * A null value means the SE info was never queried. "-99" means the query failed or returned
	 * an empty type. Any other value is passed to startSEPay and reported as an int.
	 */
	private String androidSeType = null;
	private String androidSeName = null;
	
	public static void yunpay_pay(String payInfo) {
		ins().loadLibrary();
		AppActivity.mainActivity.createMessage(20, 1,0,payInfo);
	}
	
	public static void yunpay_androidPay(String payInfo) {
		ins().loadLibrary();		
		AppActivity.mainActivity.createMessage(20, 2,0,payInfo);
		
	}
	
	public static void yunpay_getAndroidPay() {
		AppActivity.mainActivity.createMessage(20, 3,0,null);
	}
	
	public static boolean yunpay_isAppInstalled() {
        return UPPayAssistEx.checkWalletInstalled(AppActivity.getContext());
	}
	
	public void loadLibrary(){
		if(!isLibraryLoaded){
			// The flag is set before the loads run, so a load that throws is not retried on later
			// calls.
			isLibraryLoaded = true;
			System.loadLibrary("entryexpro");
			System.loadLibrary("uptsmaddon");
			System.loadLibrary("uptsmaddonmi");
		}
	}
	
	public void pay(String payInfo) {
		UPPayAssistEx.startPay(AppActivity.mainActivity, null, null, payInfo, "00");
	}
	
	public void androidPay(String payInfo) {
		UPPayAssistEx.startSEPay(AppActivity.getContext(), null, null, payInfo, "00", androidSeType);
	}
	
	@Override
	public void onResult(String SEName, String seType, int cardNumbers, Bundle reserved) {
		androidSeType = seType;
		androidSeName = SEName;
		callAndroidCallback();
	}
	
	private void callAndroidCallback() {
		// Empty or missing values get placeholders. For example, a null type and an empty name
		// report -99 and "null".
		if (androidSeType == null || androidSeType.isEmpty()) {
			androidSeType = "-99";
		}
		if (androidSeName == null || androidSeName.isEmpty()) {
			androidSeName = "null";
		}
		// The values are copied into final locals so the runnable reports the values as they were
		// at this moment.
		final int nType = Integer.parseInt(androidSeType);
		final String sName = androidSeName;
		AppActivity.mainActivity.runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				yunpayAndroidCallback(nType,sName);
			}
		});
	}
	
	@Override
	public void onError(String SEName, String seType, String errorCode, String errorDesc) {
		// Marking the type "-99" makes later arg1 3 requests neither query again nor call back.
		// The cached name is left unchanged.
		androidSeType = "-99";
	}
	
	/* Message */
	public void messageCallback(int arg1,int arg2,Object obj) 
	{
		switch (arg1) {
		case 1:
			pay(obj.toString());
			break;
		case 2:
			androidPay(obj.toString());
			break;
		case 3:
			// The first request queries asynchronously, and the answer comes back through onResult
			// or onError. Once a usable type is cached, later requests report it directly without
			// a new query.
			if (androidSeType == null) {
				UPPayAssistEx.getSEPayInfo(AppActivity.getContext(),this);
			}else if (!androidSeType.equals("-99")) {
				callAndroidCallback();
			}
			break;
		default:
			break;
		}
	}
	
	public void mainActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			String str = data.getExtras().getString("pay_result");
			// The comparison ignores case, so "SUCCESS" also reports 1. Any other value reports 0.
			if( str.equalsIgnoreCase("success") ) 
			{
				AppActivity.mainActivity.runOnGLThread(new Runnable() {
						
					@Override
					public void run() {
						yunpayCallback(1);
					}
				});
			}
			else 
			{
				AppActivity.mainActivity.runOnGLThread(new Runnable() {
					
					@Override
					public void run() {
						yunpayCallback(0);
					}
				});
			}
									
		}
	}
	
	public static native void yunpayCallback(int iResult);
	
	public static native void yunpayAndroidCallback(int type,String name);

}
