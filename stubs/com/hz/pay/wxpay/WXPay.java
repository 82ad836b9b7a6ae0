/*
 * Stand-in for the WeChat payment SDK wrapper (a billing service, not rebuilt here). It tells
 * whether WeChat is installed; no payment ever happens, so pay answers unpaid.
 */
package com.hz.pay.wxpay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import cn.welrimex.wxpay.WXPayManager;

import org.cocos2dx.lib.Cocos2dxActivity;

public class WXPay {
	public static boolean isWXAppInstalled(Context context, String appId) {
		try {
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void pay(Activity activity, String appId, String payInfo) {
		((Cocos2dxActivity) activity).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				WXPayManager.wxpayCallback(0);
			}
		});
	}
}
