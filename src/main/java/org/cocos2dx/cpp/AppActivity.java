/*
 * Bridges the game's activity to the cn.welrimex managers. onCreate publishes the instance in
 * mainActivity. All permission answers go to AMapLocationManager, and activity results are passed
 * on by request code. Managers called from other threads use createMessage, which queues a Message
 * to mHandler; the handler later turns it into a messageCallback(arg1, arg2, obj) call.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.cocos2dx.lib.Cocos2dxActivity;

import cn.welrimex.amap_location.AMapLocationManager;
import cn.welrimex.camera.CameraManager;
import cn.welrimex.cmbpay.CmbpayManager;
import cn.welrimex.system.SystemManager;
import cn.welrimex.wxpay.WXPayManager;
import cn.welrimex.yunpay.YunpayManager;

/**
 * The game's activity. The cn.welrimex managers reach Android through mainActivity; createMessage
 * hands long work to a manager's messageCallback on the UI thread, by what: 1 SystemManager,
 * 8 WXPayManager, 20 YunpayManager, 21 CmbpayManager.
 */
public class AppActivity extends Cocos2dxActivity {
	/**
	 * Static and null until the first onCreate; each later onCreate overwrites it with the newer
	 * instance.
	 */
	public static AppActivity mainActivity = null;

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				SystemManager.ins().messageCallback(msg.arg1, msg.arg2, msg.obj);
				break;
			case 8:
				WXPayManager.ins().messageCallback(msg.arg1, msg.arg2, msg.obj);
				break;
			case 20:
				YunpayManager.ins().messageCallback(msg.arg1, msg.arg2, msg.obj);
				break;
			case 21:
				CmbpayManager.ins().messageCallback(msg.arg1, msg.arg2, msg.obj);
				break;
			// Any other what value is dropped without a callback.
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before initKeepScreenOn runs, so the static reference is already in place for
		// any code reached from that call.
		mainActivity = this;
		SystemManager.initKeepScreenOn();
	}

	public void createMessage(int what, int arg1, int arg2, Object obj) {
		// Only enqueues and returns; the callback runs later, when the main looper reaches the
		// message.
		mHandler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
	}

	/**
	 * True when every permission is granted; otherwise asks for them and the answer comes back
	 * through onRequestPermissionsResult.
	 */
	public boolean checkPermission(int requestCode, String[] permissions) {
		// Stops at the first missing permission and requests the whole array again, granted ones
		// included; an empty array returns true without asking.
		for (String permission : permissions) {
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(permissions, requestCode);
				return false;
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Starts false for an empty result array, so an interrupted request counts as denied;
		// requestCode is not checked, so every answer goes to the location manager.
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			granted &= result == PackageManager.PERMISSION_GRANTED;
		}
		AMapLocationManager.ins().permission_callback(granted);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 102 || requestCode == 103) {
			CameraManager.ins().mainActivityResult(requestCode, resultCode, data);
		} else if (requestCode == 10) {
			YunpayManager.ins().mainActivityResult(requestCode, resultCode, data);
		} else {
			// Every other code lands here, including the 21 that CMBApi.sendReq uses.
			CmbpayManager.ins().mainActivityResult(requestCode, resultCode, data);
		}
	}
}
