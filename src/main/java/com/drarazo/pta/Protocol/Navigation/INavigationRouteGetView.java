/*
 * Callbacks receiving a fetched RouterInformation route, or an integer error code when fetching
 * fails.
 */
package com.drarazo.pta.Protocol.Navigation;

public interface INavigationRouteGetView {

	void getNavigationRouteSuccess(RouterInformation route); 
	void getNavigationRouteFailed(int errCode) ; 

}
