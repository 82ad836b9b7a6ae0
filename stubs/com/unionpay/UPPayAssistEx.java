/*
 * Stand-in for the UnionPay payment plugin (a billing service, not rebuilt here). It starts a
 * payment screen for result (request code 10) whose answer comes back as the "pay_result" extra;
 * this device has no phone wallet.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class UPPayAssistEx {
	public static final int REQUEST_CODE = 10;

	public static boolean checkWalletInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.unionpay", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void startPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
		activity.startActivityForResult(payIntent(orderInfo, mode), REQUEST_CODE);
	}

	public static void startSEPay(Context context, String spId, String sysProvider, String orderInfo, String mode,
			String seType) {
		((Activity) context).startActivityForResult(payIntent(orderInfo, mode).putExtra("seType", seType), REQUEST_CODE);
	}

	public static void getSEPayInfo(Context context, UPQuerySEPayInfoCallback callback) {
		callback.onError(null, null, "01", "no phone wallet");
	}

	private static Intent payIntent(String orderInfo, String mode) {
		return new Intent().setPackage("com.unionpay").putExtra("tn", orderInfo).putExtra("mode", mode);
	}
}
