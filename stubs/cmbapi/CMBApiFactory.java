/*
 * Stand-in for the China Merchants Bank SDK's factory.
 */
package cmbapi;

import android.app.Activity;

public class CMBApiFactory {
	public static CMBApi createCMBAPI(Activity activity, String appId) {
		return new CMBApi(activity, appId);
	}
}
