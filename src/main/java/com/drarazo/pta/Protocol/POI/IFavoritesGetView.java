/*
 * Callback contract that receives the parsed favorites list or an int failure code.
 */
package com.drarazo.pta.Protocol.POI;

import java.util.List;

public interface IFavoritesGetView{
	public void getFavoritesSuccess(List<POIInformation> favorites);
	public void getFavoritesFailed(int errCode);
}
