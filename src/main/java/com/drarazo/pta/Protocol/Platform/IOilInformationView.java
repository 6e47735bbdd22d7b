/*
 * Receives the parsed oil list, or an int failure code instead.
 */
package com.drarazo.pta.Protocol.Platform;

import java.util.List;

public interface IOilInformationView {
	void listOilSuccess(List<OilInformation> oils);
	void listOilFailed(int statc);
}
