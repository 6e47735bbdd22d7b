/*
 * Callback contract that receives an address string on success or an int code on failure.
 */
package com.drarazo.pta.Protocol.POI;

public interface IAddressGetView {
	public void getAddressSuccess(String response);
	public void getAddressFailed(int errCode);
}
