/*
 * Callbacks through which an offset request delivers the corrected Point or an integer error code.
 */
package com.drarazo.pta.Protocol.Navigation;

public interface IGPSOffsetView {

	void offsetGPSLocationSuccess(Point point); 
	void offsetGPSLocationFailed(int errCode);

}
