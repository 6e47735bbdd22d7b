/*
 * Adds a second layer of screen logic beside the traffic map that drives the action bar and the
 * screens it opens. The action bar switches between a traffic mode and two list modes, and the
 * current mode decides what the home button does. It can finish the activity or reopen the
 * favourites or nearby screen. Results from the favourites, nearby and route screens are passed to
 * the map logic as a popup or a route. Then the bar switches to the mode of the list that sent the
 * result. The map and voice logic must be injected before initUI runs.
 */
package com.drarazo.pta.traffic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.esri.core.geometry.Point;
import com.drarazo.pta.Protocol.Navigation.NavigationRouteProgramHandler;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.app.PtaActivityHolder;
import com.drarazo.pta.app.VoiceToggerMaster;
import com.drarazo.pta.gis.GisHolder;
import com.drarazo.pta.mode.OffsetType;
import com.drarazo.pta.poi.MyRoute;
import com.drarazo.pta.poi.Nearby;
import com.drarazo.pta.poi.POIFavorities;
import com.drarazo.pta.widget.ActionBarTextItem;
import com.drarazo.pta.widget.BuActionBar;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.StartHelper;

import org.json.JSONException;

public interface TrafficExtendsMaster {

	/**
	 * Mode codes stored in currentModel and compared in doPerformAction and canFinish.
	 */
	public static final int TRAFFIC_MODLE = 27 ;   
	public static final int POI_FAVORITIES = 28 ;  
	public static final int ROUTE_PLAN = 29;  
	public static final int NEAR_BY = 30;  
 
	public class TrafficExtendsLogic extends UILogic<PtaActivity, TrafficExtendsViewHolder> implements PtaUI{
 
		private static final String TAG = TrafficExtendsLogic.class.getName();
 		
		/**
		 * Starts in traffic mode, so canFinish returns true even before initUI has run.
		 */
		private int currentModel = TRAFFIC_MODLE;
		
		/**
		 * Set only through setMapLogicAndVoiceLogic; setToTrfficModle, getLocationBundle and the
		 * result handling dereference these fields.
		 */
		private TrafficMaster.TrafficLogic mapLogic;
		
		private VoiceToggerMaster.VoiceToggerLogic voiceToggerLogic;
		

		public TrafficExtendsLogic(PtaActivity activity) {
			super(activity, new TrafficExtendsViewHolder());
 		}
		
		/**
		 * True only in traffic mode, where the home action finishes the activity; in a list mode
		 * it reopens that list instead.
		 */
		public boolean canFinish(){
			return TRAFFIC_MODLE == currentModel;
		}

		@Override
		public void initUI(Object... params) {
			// The action bar must be found before setToTrfficModle, which clears it and adds
			// actions to it.
			mViewHolder.actionBar = (BuActionBar) mActivity.findViewById(R.id.actionbar);
			setToTrfficModle();
 		}
		
		@Override
		public void onClick(View v) {
 		}
 
		
		private void setToTrfficModle(){
			currentModel = TRAFFIC_MODLE;
			// Clearing first keeps repeated calls from stacking duplicate voice and message
			// actions.
			mViewHolder.actionBar.clearAllActions();
			mActivity.setActionBarHomeAction(mViewHolder.actionBar,new  PtaActivityHolder.ToBackListener() {
				
				@Override
				public void performAction(Activity context) {
 					doPerformAction();
				}
			});
			mViewHolder.actionBar.setTitleRelativeLocation();
			mViewHolder.actionBar.setTitle(R.string.main_real_time_traffic);
			mViewHolder.actionBar.addAction(voiceToggerLogic.getVoiceToggerAction());
			mViewHolder.actionBar.addAction(new ToggerMessageAction());
   		}
		
		private void setPOIFavoritiesModel(){
			currentModel = POI_FAVORITIES;
			mViewHolder.actionBar.clearAllActions();
			mActivity.setActionBarHomeAction(mViewHolder.actionBar,new  PtaActivityHolder.ToBackListener() {
				
				@Override
				public void performAction(Activity context) {
 					doPerformAction();
				}
			});
			// List modes show only the home action and a title; the voice and message actions are
			// dropped by the clear above.
			mViewHolder.actionBar.setTitleRelativeLocationFill();
			mViewHolder.actionBar.setTitle(R.string.poi_favorities_title);
   		}
		
		private void setNearByModel(){
			currentModel = NEAR_BY;
			mViewHolder.actionBar.clearAllActions();
			mActivity.setActionBarHomeAction(mViewHolder.actionBar,new  PtaActivityHolder.ToBackListener() {
				
				@Override
				public void performAction(Activity context) {
 					doPerformAction();
				}
			});
			mViewHolder.actionBar.setTitleRelativeLocationFill();
			mViewHolder.actionBar.setTitle(R.string.poi_nearby_label);
   		}
		
		/**
		 * Called by the home action in every mode; in the favourites or nearby mode it reopens
		 * that list rather than leaving the screen.
		 */
		final void doPerformAction() {
			if (TRAFFIC_MODLE == currentModel) {
				mActivity.finish();
			} else if (POI_FAVORITIES == currentModel) {
 				toPOIFavorities();
			} else if (ROUTE_PLAN == currentModel) {
 				toMyRoute();
			}else if (NEAR_BY == currentModel) {
				toNearBy();
			}
		}
		

		public void toPOIFavorities() {
			final  Intent intent = new Intent(mActivity, POIFavorities.class);
			Bundle bundle = new Bundle();   
			// True when opened from traffic mode and false when reopened through the home action
			// from favourites mode. It is read before setToTrfficModle resets the mode.
			bundle.putBoolean("synchHistory",POI_FAVORITIES!=currentModel );
			bundle.putAll(getLocationBundle()); 
			intent.putExtras(bundle);
			StartHelper.start4ResultActivity(mActivity, intent, 57617);
			// The bar returns to traffic mode at once; onActivityResult switches it back to a list
			// mode only when a result arrives.
			setToTrfficModle();
		}
		
		public void toMyRoute() {
			final  Intent intent = new Intent(mActivity, MyRoute.class);
  			intent.putExtras(getLocationBundle());   
			StartHelper.start4ResultActivity(mActivity, intent, 57890);
			setToTrfficModle();
 		} 
		
		public void toNearBy(){
			final  Intent intent = new Intent(mActivity, Nearby.class);
			Bundle bundle = new Bundle();   
			// Unlike the other two launches, no location is sent here, only the map offset type.
			bundle.putInt("offset", OffsetType.MAP.index);
			bundle.putBoolean("synchHistory",NEAR_BY!=currentModel );
			intent.putExtras(bundle);
			StartHelper.start4ResultActivity(mActivity, intent, 58163);
			setToTrfficModle();
		}

		/**
		 * Prefers the device position when GisHolder accepts it and otherwise uses the map centre,
		 * so the bundle always carries both pointX and pointY.
		 */
		private Bundle getLocationBundle() {
 			com.esri.core.geometry.Point location = this.mapLogic.getMyLocationLogic().getCurrentPoint(false);
   			final Bundle bundle = new Bundle();
			if(GisHolder.isValidateData(location)){
				bundle.putDouble("pointX", location.getX());
				bundle.putDouble("pointY", location.getY());
 			}else{
				location = this.mapLogic.getMapCenterPoint() ;
				bundle.putDouble("pointY", location.getY());
				bundle.putDouble("pointX", location.getX());
 			}
			return bundle;
		}
  
		public void setMapLogicAndVoiceLogic(TrafficMaster.TrafficLogic mapLogic,VoiceToggerMaster.VoiceToggerLogic voiceToggerLogic) {
			this.mapLogic = mapLogic;
			this.voiceToggerLogic = voiceToggerLogic;
 		}

		/**
		 * Request codes 57617 and 58163 come from toPOIFavorities and toNearBy, and 57890 comes
		 * from toMyRoute. Cancelled results and other codes change nothing.
		 */
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 			if ((resultCode == Activity.RESULT_OK)
					&& ((57617 == requestCode ) || (58163 == requestCode))) {
				Bundle bundle = data.getExtras();
				// A "loc" extra means a single place was picked and is shown as a popup with its
				// address. Otherwise the bundle is read as a start and end pair for route
				// planning.
				if(bundle.containsKey("loc")){
					com.drarazo.pta.Protocol.Navigation.Point src = (com.drarazo.pta.Protocol.Navigation.Point) bundle.getSerializable("loc");
 					com.esri.core.geometry.Point loc = new com.esri.core.geometry.Point(src.getX(),src.getY());
					this.mapLogic.showPopupWindow(loc,true,bundle.getString("address"));
 				}else{
					com.drarazo.pta.Protocol.Navigation.Point start = (com.drarazo.pta.Protocol.Navigation.Point) bundle.getSerializable("start");
					com.drarazo.pta.Protocol.Navigation.Point end = (com.drarazo.pta.Protocol.Navigation.Point) bundle.getSerializable("end");
					this.mapLogic.doRoutePlan(start, end);
 				}
 				//Switch To Map Title;
 				if(58163 == requestCode){
 					setNearByModel();
 				}else if(57617  == requestCode){
 					setPOIFavoritiesModel();
 				}
 			}else if ((resultCode == Activity.RESULT_OK) && (57890 == requestCode)) {
				Bundle bundle = data.getExtras();
				// Each of the three flag values chooses a different map call, and any other value
				// is ignored. 3585 draws a route parsed from "route_json", 3586 shows a popup with
				// no address and 3587 plans a route from the coordinates.
				int flag = bundle.getInt("flag");
				if (flag == 3585) {
 					com.esri.core.geometry.Point s = new  com.esri.core.geometry.Point(bundle.getDouble("start_x"), bundle.getDouble("start_y"));
					com.esri.core.geometry.Point e = new  com.esri.core.geometry.Point(bundle.getDouble("end_x"), bundle.getDouble("end_y"));
					// Both points pass through GisHolder.checkGeometryPoint before drawing.
					s = GisHolder.checkGeometryPoint(s);
					e = GisHolder.checkGeometryPoint(e);
					try {
						mapLogic.drawRouteLine(s,e, NavigationRouteProgramHandler.jsonRoutePaser(bundle.getString("route_json")));
					} catch (JSONException e1) {
						PtaDebug.e(TAG, "map master drawable route info formate route info with JSONException");
					}
				} else if (flag == 3586) {
					com.esri.core.geometry.Point loc = new  com.esri.core.geometry.Point(bundle.getDouble("point_x"), bundle.getDouble("point_y"));
					mapLogic.showPopupWindow(loc,true, "");
				} else if (flag == 3587) {
 					com.drarazo.pta.Protocol.Navigation.Point start = new com.drarazo.pta.Protocol.Navigation.Point(bundle.getDouble("start_x"), bundle.getDouble("start_y"));
					com.drarazo.pta.Protocol.Navigation.Point end = new com.drarazo.pta.Protocol.Navigation.Point(bundle.getDouble("end_x"), bundle.getDouble("end_y"));
					mapLogic.doRoutePlan(start, end);
				}
			} 
	}
 
		/**
		 * Action bar item that toggles the map message layer and swaps its label between the show
		 * and hide texts. It starts with the hide text.
		 */
		class ToggerMessageAction extends BuActionBar.AbstractAction{   

			public ToggerMessageAction() {
 				super(mActivity.getString(R.string.traffic_hind_message));
			}

			@Override
			public void performAction(View view) {
				ActionBarTextItem labelView = (ActionBarTextItem) view;
				String lab = labelView.getText().toString();
 				// The label is matched with endsWith against each resource text. If it matches
 				// neither text, the tap does nothing.
 				if(mActivity.getString(R.string.traffic_show_message).endsWith(lab)){
 					labelView.setText(mActivity.getString(R.string.traffic_hind_message));
 					mapLogic.showMessageLayer();
  				}else if(mActivity.getString(R.string.traffic_hind_message).endsWith(lab)){
 					labelView.setText(mActivity.getString(R.string.traffic_show_message));
 					mapLogic.hindMessageLayer();
   				}
 			}
			
		}
	}
	
	
	/**
	 * Filled by initUI; actionBar is null until then.
	 */
	class TrafficExtendsViewHolder{
		BuActionBar actionBar;
		
	}
	
	
	
}
