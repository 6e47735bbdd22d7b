/*
 * Callback contract that delivers a list of POI kinds or an int failure code.
 */
package com.drarazo.pta.Protocol.POI;

import java.util.List;

public interface IPOIKindGetView
{
	public void getPOIKindsSuccess(List<POIKind> kinds);
	public void getPOIKindsFailed(int errCode);
}
