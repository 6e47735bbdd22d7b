/*
 * Callback contract for adding a favorite: a response string on success, an int code on failure.
 */
package com.drarazo.pta.Protocol.POI;

public interface IFavoritesAddView{
	public void addFavoritesSuccess(String response);
	public void addFavoritesFailed(int errCode);
}
