/*
 * Holds the WeChat app id in a static field and uses it with WXPay to check installation and start
 * payments. wxpay_initParam must run first so that later calls use the configured id. wxpay_pay
 * posts message 8 with arg1 1, and messageCallback passes obj's string to WXPay.pay.
 */
package cn.welrimex.wxpay;

import com.hz.pay.wxpay.WXPay;

import org.cocos2dx.cpp.AppActivity;

public class WXPayManager {
	// 单例模式
	private static WXPayManager s_sharedWXPayManager = null;
	public static synchronized WXPayManager ins() {
		if (s_sharedWXPayManager==null) {
			s_sharedWXPayManager = new WXPayManager();
		}
		return s_sharedWXPayManager;
	}
	
	public static  String wx_appid = "";
	
	/* Message */
	public void messageCallback(int arg1,int arg2,Object obj) 
	{
		switch (arg1) {
		case 1:
			WXPay.pay(AppActivity.mainActivity, wx_appid, obj.toString());
			break;
		default:
			break;
		}
	}
	
	public static void wxpay_initParam(String appid) {
		wx_appid = appid;
	}
	
	public static boolean wxpay_isWXAppInstalled() {
        return WXPay.isWXAppInstalled(AppActivity.mainActivity, wx_appid);
	}
	
	public static void wxpay_pay(String payInfo) {
		
		AppActivity.mainActivity.createMessage(8, 1,0,payInfo);
	}
	
	public static native void wxpayCallback(int iResult);

}
