/*
 * Starts bank-app payments through one lazily created CMBApi and reports their results to native
 * code. cmbpay_pay creates the API, then posts message 21 with arg1 1, and messageCallback turns
 * that message into pay. createCmbApi must run before pay or mainActivityResult, because both of
 * them dereference cmbApi. Results come back either through mainActivityResult, which calls
 * handleIntent and then onResp, or through CMBApiEntryActivity. Both paths map response code 0 to
 * 1 and anything else to 0, and call cmbpayCallback on the GL thread.
 */
package cn.welrimex.cmbpay;

import android.content.Intent;

import cmbapi.CMBApi;
import cmbapi.CMBApiFactory;
import cmbapi.CMBEventHandler;
import cmbapi.CMBRequest;
import cmbapi.CMBResponse;

import org.cocos2dx.cpp.AppActivity;

public class CmbpayManager implements CMBEventHandler {
	// 单例模式
	private static CmbpayManager s_sharedCmbpayManager = null;

	public static synchronized CmbpayManager ins() {
		if (s_sharedCmbpayManager == null) {
			s_sharedCmbpayManager = new CmbpayManager();
		}
		return s_sharedCmbpayManager;
	}

	public CMBApi cmbApi = null;

	/**
	 * Only an arg1 of 1 starts a payment, using the string form of obj as the request data. Other
	 * values do nothing.
	 */
	public void messageCallback(int arg1, int arg2, Object obj) {
		switch (arg1) {
		case 1:
			pay(obj.toString());
			break;
		default:
			break;
		}
	}

	public static void cmbpay_pay(String payInfo, String appid) {
		ins().createCmbApi(appid);
		AppActivity.mainActivity.createMessage(21, 1, 0, payInfo);
	}

	public static boolean cmbpay_isAppInstalled(String appid) {
		ins().createCmbApi(appid);
		return ins().cmbApi.isCMBAppInstalled();
	}

	/**
	 * The app id from the first call wins. Later calls with a different id keep the existing
	 * instance.
	 */
	private void createCmbApi(String appid) {
		// 创建招行一网通支付服务
		if (cmbApi == null) {
			cmbApi = CMBApiFactory.createCMBAPI(AppActivity.mainActivity, appid);
		}
	}

	public void pay(String payInfo) {
		CMBRequest cmbReq = new CMBRequest();
		// 设置支付参数
		cmbReq.mRequestData = payInfo;
		// 配置跳转路径
		cmbReq.mCMBJumpUrl = "cmbmobilebank://CMBLS/FunctionJump?action=gofuncid&funcid=200013&serverid=CMBEUserPay&requesttype=post&cmb_app_trans_parms_start=here";
		// 设置wap支付接口
		cmbReq.mH5Url = "http://203.0.113.66:801/netpayment/BaseHttp.dll?H5PayJsonSDK";
		// 调用此接口
		cmbReq.mMethod = "pay";
		// 发送请求，拉起招行一网通
		cmbApi.sendReq(cmbReq);

	}

	public void mainActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result intent is ignored, so native code gets no callback for that return.
		if (data != null) {
			cmbApi.handleIntent(data, this);
		}
	}

	@Override
	public void onResp(CMBResponse response) {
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

	public static native void cmbpayCallback(int iResult);

}
