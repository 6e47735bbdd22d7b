/*
 * Callbacks receiving the GPSPoint returned after a position upload, or an integer error code.
 */
package com.drarazo.pta.Protocol.Navigation;

public interface IGPSPointView {

	void submitGPSPointsSuccess(GPSPoint point);
	void submitGPSPointsFailed(int errCode);

}
