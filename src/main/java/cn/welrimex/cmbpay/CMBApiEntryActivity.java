/*
 * Receives the result of a payment started through the cmbapi SDK when the bank app returns to
 * this activity by intent. Each incoming intent goes to the shared CMBApi held by CmbpayManager,
 * with this activity as the handler. onResp closes the activity and reports the outcome to native
 * code on the GL thread: 1 for response code 0, otherwise 0.
 */
package cn.welrimex.cmbpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cmbapi.CMBEventHandler;
import cmbapi.CMBResponse;

import org.cocos2dx.cpp.AppActivity;

public class CMBApiEntryActivity extends Activity implements
	CMBEventHandler {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (CmbpayManager.ins().cmbApi != null) {
			CmbpayManager.ins().cmbApi.handleIntent(getIntent(), this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that a later getIntent returns it rather than the one that
		// first created the activity.
		this.setIntent(intent);

		if (CmbpayManager.ins().cmbApi != null) {
			CmbpayManager.ins().cmbApi.handleIntent(intent, this);
		}
	}

	@Override
	public void onResp(CMBResponse response) {
		finish();
		if (response.mRespCode == 0) {
			// 支付成功
			AppActivity.mainActivity.runOnGLThread(new Runnable() {
				
				@Override
				public void run() {
					CmbpayManager.cmbpayCallback(1);
				}
			});
		} else {
			// 支付结果未知或失败
			AppActivity.mainActivity.runOnGLThread(new Runnable() {
				
				@Override
				public void run() {
					CmbpayManager.cmbpayCallback(0);
				}
			});
		}
	}

}
