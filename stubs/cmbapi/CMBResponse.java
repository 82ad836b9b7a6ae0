/*
 * Stand-in for the China Merchants Bank SDK's payment response: mRespCode 0 is paid.
 */
package cmbapi;

public class CMBResponse {
	public int mRespCode;
}
