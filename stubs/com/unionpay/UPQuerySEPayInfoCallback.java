/*
 * Stand-in for the UnionPay SDK's phone-wallet query callback: the two answers YunpayManager takes.
 */
package com.unionpay;

import android.os.Bundle;

public interface UPQuerySEPayInfoCallback {
	void onResult(String SEName, String seType, int cardNumbers, Bundle reserved);

	void onError(String SEName, String seType, String errorCode, String errorDesc);
}
