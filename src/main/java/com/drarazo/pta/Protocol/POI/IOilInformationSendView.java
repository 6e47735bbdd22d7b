/*
 * Callback contract for sending oil information: a message on success, an int code on failure.
 */
package com.drarazo.pta.Protocol.POI;

public interface IOilInformationSendView
{
	public void sendOilInformationSuccess(String message);
	public void sendOilInformationFailed(int errCode);
}
