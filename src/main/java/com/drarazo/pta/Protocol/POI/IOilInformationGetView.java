/*
 * Callback contract that delivers gas station oil information or an int failure code.
 */
package com.drarazo.pta.Protocol.POI;

public interface IOilInformationGetView{
	public void getOilInformationSuccess(GasStationOilInformation information);
	public void getOilInformationFailed(int errCode);
}
