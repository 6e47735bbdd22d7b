/*
 * Receives the parsed car list, or an int failure code instead.
 */
package com.drarazo.pta.Protocol.Platform;

import java.util.List;

public interface ICarInformationView {
	void listCarsSuccess(List<CarInformation> cars);
	void listCarsFailed(int statuscode);
}
