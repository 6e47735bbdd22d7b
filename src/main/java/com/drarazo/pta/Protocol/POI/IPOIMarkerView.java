/*
 * Callback contract for marking a POI: a kid string on success, an int code on failure.
 */
package com.drarazo.pta.Protocol.POI;

public interface IPOIMarkerView
{
	public void markPOISuccess(String kid);
	public void markPOIFailed(int errCode);
}
