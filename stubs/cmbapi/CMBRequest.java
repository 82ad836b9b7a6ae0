/*
 * Stand-in for the China Merchants Bank SDK's payment request: the fields CmbpayManager sets.
 */
package cmbapi;

public class CMBRequest {
	public String mRequestData;
	public String mCMBJumpUrl;
	public String mH5Url;
	public String mMethod;
}
