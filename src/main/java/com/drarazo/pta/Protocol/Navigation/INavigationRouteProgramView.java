/*
 * Callbacks receiving a programmed route along with its route id, or an integer error code.
 */
package com.drarazo.pta.Protocol.Navigation;

public interface INavigationRouteProgramView {


	void programRouteSuccess(RouterInformation route, String routeId);
	void programRouteFailed(int errCode);

}
