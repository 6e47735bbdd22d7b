/*
 * Success and failure callback pairs for sharing, starting (which yields a route id) and stopping
 * navigation; failures pass integer codes.
 */
package com.drarazo.pta.Protocol.Navigation;

public interface INavigationShareView {
    void shareNavigationSuccess();
    void shareNavigationFailed(int errCode);
    void navigateStartSuccess(String routeId);
    void navigateStartFailed(int errCode);
    void navigateStopSuccess();
    void navigateStopFailed(int errCode);
}
