/*
 * Stand-in for the China Merchants Bank SDK's response handler.
 */
package cmbapi;

public interface CMBEventHandler {
	void onResp(CMBResponse response);
}
