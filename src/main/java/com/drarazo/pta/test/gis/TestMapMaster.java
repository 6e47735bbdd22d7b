/*
 * Map screen logic. initUI looks up the content view and the MapView, hides the map grid, adds a
 * tiled map service layer and then a graphics layer, and turns on pinch rotation. Only initUI
 * fills the view holder, so any call before it meets null views. onClick and stop have empty
 * bodies, so clicks on the content view and the activity's destroy step have no effect.
 */
package com.drarazo.pta.test.gis;

import android.view.View;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Grid;
import com.esri.android.map.MapView;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.gis.GoogleMapsTiledServiceLayer;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;

public interface TestMapMaster {
	static class MessageMapViewHolder {
		
		View map_content_rl;
		MapView mapView;
	}

	static class MessageMapLogic extends
			UILogic<PtaActivity, TestMapMaster.MessageMapViewHolder> implements
			PtaUI {
		
	 
		private GoogleMapsTiledServiceLayer cacheGISTiledMapServiceLayer = new GoogleMapsTiledServiceLayer();

		private GraphicsLayer graphicsLayer; 

		public MessageMapLogic(PtaActivity t,
				MessageMapViewHolder viewHolder) {
			super(t, viewHolder);
		}
		
		public void stop(){
			
		} 

	 
		@Override
		public void onClick(View v) {
			
			
		}
		
		/**
		 * Creates the graphics layer on first use and adds it to the map once; later calls return
		 * the same layer.
		 */
		private GraphicsLayer getGraphicLayer(){
			if(graphicsLayer==null){
				graphicsLayer = new  GraphicsLayer();
				mViewHolder.mapView.addLayer(graphicsLayer);
			}
			return graphicsLayer;
		}
	 
		@Override
		public void initUI(Object... params) {
			mViewHolder.map_content_rl = mActivity
					.findViewById(R.id.map_content_rl);
			mViewHolder.mapView = (MapView) mActivity.findViewById(R.id.mapview);
			mViewHolder.mapView.getGrid().setType(Grid.GridType.NONE);
			mViewHolder.mapView.getGrid().setVisibility(false);
			mViewHolder.map_content_rl.setOnClickListener(this);
	
			 
			// Added before getGraphicLayer runs, so the graphics layer comes after the tiles in
			// the map's layer order.
			mViewHolder.mapView.addLayer(cacheGISTiledMapServiceLayer);
			
			 
			 mViewHolder.mapView.setAllowRotationByPinch(true); 
			 graphicsLayer = getGraphicLayer();

		}

	 

	}
}
