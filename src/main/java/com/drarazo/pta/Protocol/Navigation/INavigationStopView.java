/*
 * Callbacks reporting that navigation stopped, or an integer error code if stopping failed.
 */
package com.drarazo.pta.Protocol.Navigation;

public interface INavigationStopView {

    void stopNavigationSuccess();
    
    void stopNavigationFailed(int errCode) ;

}
