/*
 * Stand-in for the China Merchants Bank payment SDK (a billing service, not rebuilt here). It
 * opens the bank app through its jump URL when one is installed, else the H5 page's address in a
 * browser intent; no payment ever happens, so every answer is unpaid.
 */
package cmbapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class CMBApi {
	public static final int REQUEST_CODE = 21;
	private final Activity mActivity;
	private final String mAppId;

	CMBApi(Activity activity, String appId) {
		mActivity = activity;
		mAppId = appId;
	}

	public boolean isCMBAppInstalled() {
		return !mActivity.getPackageManager().queryIntentActivities(viewIntent("cmbmobilebank://"), 0).isEmpty();
	}

	public void sendReq(CMBRequest request) {
		Intent intent = viewIntent(isCMBAppInstalled() ? request.mCMBJumpUrl : request.mH5Url);
		intent.putExtra("appId", mAppId).putExtra("method", request.mMethod).putExtra("requestData", request.mRequestData);
		mActivity.startActivityForResult(intent, REQUEST_CODE);
	}

	public void handleIntent(Intent intent, CMBEventHandler handler) {
		CMBResponse response = new CMBResponse();
		response.mRespCode = -1;
		handler.onResp(response);
	}

	private static Intent viewIntent(String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}
}
