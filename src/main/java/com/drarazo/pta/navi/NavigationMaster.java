/*
 * Wraps the navigation protocol calls to start, stop, fetch and share a route. Each method builds
 * an anonymous view callback and hands it to a protocol handler bound to the activity's main
 * looper, so the callbacks run there. The callbacks only log failures, and most successes are
 * ignored. All logic classes share the field-less NaviViewHolder.
 */
package com.drarazo.pta.navi;

import com.drarazo.pta.Protocol.Navigation.INavigationRouteGetView;
import com.drarazo.pta.Protocol.Navigation.INavigationShareView;
import com.drarazo.pta.Protocol.Navigation.INavigationStartView;
import com.drarazo.pta.Protocol.Navigation.INavigationStopView;
import com.drarazo.pta.Protocol.Navigation.NavigationRouteGetHandler;
import com.drarazo.pta.Protocol.Navigation.NavigationShareHandler;
import com.drarazo.pta.Protocol.Navigation.NavigationStartHandler;
import com.drarazo.pta.Protocol.Navigation.NavigationStopHandler;
import com.drarazo.pta.Protocol.Navigation.Point;
import com.drarazo.pta.Protocol.Navigation.RouterInformation;
import com.drarazo.pta.app.PtaActivity;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.debug.PtaDebug;

public interface NavigationMaster {
	
	class NaviViewHolder {
		
	}
	
	/**
	 * callout4GeoPoint takes a target point and a user point; its body performs no action.
	 */
	class CalloutLogic extends UILogic<PtaActivity, NaviViewHolder> {

		public CalloutLogic(PtaActivity ptaActivity, NaviViewHolder mViewHolder) {
			super(ptaActivity, mViewHolder);
		}
		
		public void callout4GeoPoint(Point target, Point user) {
			
		}
	}
	
	class DoNavigationLogic extends UILogic<PtaActivity, NaviViewHolder> {

		/**
		 * Static tag shared by every instance; ShareNavigationLogic keeps its tag in a
		 * per-instance field instead.
		 */
		final static String TAG = DoNavigationLogic.class.getName();
		
		public DoNavigationLogic(PtaActivity ptaActivity,
				NaviViewHolder naviViewHolder) {
			super(ptaActivity, naviViewHolder);
		}
		
		/**
		 * Starting needs the activity's cuid and the RouterInformation; the route id passed to the
		 * success callback is discarded, so callers cannot obtain it from this method.
		 */
		public void start(RouterInformation car) {
			INavigationStartView view = new INavigationStartView() {
				
				@Override
				public void startNavigationSuccess(String RouterId) {
				}
				
				@Override
				public void startNavigationFailed(int errorcode) {
					PtaDebug.e(TAG, "开始导航失败:" + errorcode);

				}
			};
			// mActivity is cast to PtaActivity only to read its cuid field.
			new NavigationStartHandler(view, mActivity.getMainLooper()).start(((PtaActivity)mActivity).cuid, car);
		}
		
		/**
		 * Stops the route with the given id for the activity's cuid; both outcomes are logged
		 * through PtaDebug.e.
		 */
		public void stop(String routeId) {
			INavigationStopView view = new INavigationStopView(){

				@Override
				public void stopNavigationSuccess() {
					PtaDebug.e(TAG, "导航停止成功！" );
				}

				@Override
				public void stopNavigationFailed(int errorcode) {
					PtaDebug.e(TAG, "导航结束失败:" + errorcode );
				}
				
			};
			new NavigationStopHandler(view, mActivity.getMainLooper()).stop(((PtaActivity)mActivity).cuid, routeId);
		}
		
		/**
		 * Unlike start and stop, fetching a route sends only the route id and no cuid; the
		 * received RouterInformation is only logged.
		 */
		public void getRoute(final String routeId) {
			INavigationRouteGetView  view = new INavigationRouteGetView(){

				@Override
				public void getNavigationRouteSuccess(RouterInformation obj) {
					PtaDebug.e(TAG, "获取路线成功." + obj );
				}

				@Override
				public void getNavigationRouteFailed(int errorcode) {
					PtaDebug.e(TAG, "获取路线失败" + errorcode );
				}
			};
			new NavigationRouteGetHandler(view, mActivity.getMainLooper()).getRoute(routeId);
		}
	}
	
	class ShareNavigationLogic extends UILogic<PtaActivity, NaviViewHolder> {
		String TAG = ShareNavigationLogic.class.getName();
		
		public ShareNavigationLogic(PtaActivity t, NaviViewHolder v) {
			super(t, v);
		}

		/**
		 * Shares a route id with a target string for the activity's cuid. Of the six callbacks,
		 * only a share failure is logged; the four navigate callbacks are left empty.
		 */
		public void shareRouder(final String rouderId, final String target) {
			INavigationShareView view = new INavigationShareView() {

				@Override
				public void shareNavigationSuccess() {
				}

				@Override
				public void shareNavigationFailed(int errorcode) {
					PtaDebug.e(TAG, "分享失败:" + errorcode);
				}

				@Override
				public void navigateStartSuccess(String id) {
				}

				@Override
				public void navigateStartFailed(int errorcode) {
				}

				@Override
				public void navigateStopSuccess() {
				}
				
				@Override
				public void navigateStopFailed(int errorcode) {
				}
			};
			new NavigationShareHandler(view,mActivity.getMainLooper()).share(((PtaActivity)mActivity).cuid, rouderId, target);
		}
		
		
	}

}
