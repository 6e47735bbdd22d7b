/*
 * Callbacks receiving the id of a started navigation, or an integer error code on failure.
 */
package com.drarazo.pta.Protocol.Navigation;

public interface INavigationStartView {

	void startNavigationSuccess(String navigationId); 
	void startNavigationFailed(int errCode);

}
