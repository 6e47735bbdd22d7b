/*
 * Callback contract for cancelling a favorite: a response string on success, an int code on
 * failure.
 */
package com.drarazo.pta.Protocol.POI;

public interface IFavoritesCancelView{
	public void cancelFavoritesSuccess(String response);
	public void cancelFavoritesFailed(int errCode);
}
