/*
 * Shows one traffic message on a map screen. MessageMapHolder starts MessageMap with the message
 * in its extras, and MessageMapLogic.initUI takes it from params[0] and wires the callout logic,
 * map view, tile layer, DjMessageLogic and graphics layer. It then starts auto-zoom, and the
 * marker is drawn and centred only after auto-zoom reports success. Single taps hit-test the
 * graphics layer: a tap on the matching marker opens its callout, and a tap on empty map closes an
 * open callout or else finishes the activity. stop() dereferences objects created in initUI, so it
 * must run after initUI.
 */
package com.drarazo.pta.traffic;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Grid;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.drarazo.pta.Protocol.Message.TrafficMessage;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.gis.BuAddressMemoryCache;
import com.drarazo.pta.gis.GisHolder;
import com.drarazo.pta.gis.GraphicsAddMaster;
import com.drarazo.pta.gis.GraphicsSelectMaster;
import com.drarazo.pta.gis.LocalCacheTiledServiceLayer;
import com.drarazo.pta.gis.MochaMapView;
import com.drarazo.pta.misc.FileHolder;
import com.drarazo.pta.misc.UserTypeHolder;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.misc.StartHelper;
import com.calrelor.pta.lib.misc.StringUtils;

import java.util.HashMap;
import java.util.Map;

public interface MessageMapMaster {
 

	static class MessageMapHolder{
		
		/**
		 * Stores the message as a Serializable extra under the key "trafficMessage" before
		 * starting MessageMap, so the receiving screen has to read that same key.
		 */
		public static void toMessageMap(Context mActivity,TrafficMessage trafficMessage){
			   Intent intent = new Intent(mActivity, MessageMap.class);
	            Bundle bundle = new Bundle();
	            bundle.putSerializable("trafficMessage", trafficMessage);
	            intent.putExtras(bundle);
	            StartHelper.startActivity(mActivity, intent);		
		}
		
	}
	
	static class MessageMapLogic extends UILogic<PtaActivity, MessageMochaMapViewHolder> implements PtaUI,
	        DjMessageMaster, MessageCalloutMaster, OnSingleTapListener, AutoZoomMapMaster {

	    private static final long serialVersionUID = 7142712733856369004L;

	    /**
	     * Holds the message marker; it is created lazily, so read it only through getGraphicLayer,
	     * which attaches it to the map once.
	     */
	    private GraphicsLayer graphicsLayer;

	    private DjMessageMaster.DjMessageLogic djMessageLogic;

	    TrafficMessage trafficMessage;

		private AutoZoomMapMaster.AutoZoomMapLogic autoZoomMapLogic;

	    /**
	     * The first call creates the layer and adds it to mViewHolder.mapView, so mapView must
	     * already be assigned or this throws NullPointerException; later calls return the same
	     * instance.
	     */
	    final GraphicsLayer getGraphicLayer() {
	        if (graphicsLayer == null) {
	            graphicsLayer = new GraphicsLayer();
	            mViewHolder.mapView.addLayer(graphicsLayer);
	        }
	        return graphicsLayer;
	    }

	    private LocalCacheTiledServiceLayer cacheGISTiledMapServiceLayer;

		private BuAddressMemoryCache addressMemoryCache;

		MessageCalloutMaster.MessageCalloutLogic messageCalloutLogic;

	    /**
	     * The cached tile layer and the address cache are built here but not attached; initUI adds
	     * the tile layer to the map and passes the cache to the callout logic.
	     */
	    public MessageMapLogic(PtaActivity t, MessageMochaMapViewHolder viewHolder){
	        super(t, viewHolder);
	        cacheGISTiledMapServiceLayer  = new LocalCacheTiledServiceLayer(
	                PtaApplication.getMapServer(), FileHolder.DIR_TMP);
	        addressMemoryCache = new BuAddressMemoryCache();
	    }
	    
	    /**
	     * Both fields are created in initUI, so calling stop before initUI throws
	     * NullPointerException.
	     */
	    public void stop(){
	    	autoZoomMapLogic.stop();
	    	djMessageLogic.cancel();
	    }

	    @Override
		public void onClick(View v) {
	        
	    }

	    @Override
	    public void initUI(Object... params) {
	    	// Any failure here, such as an empty params array or a value of another type, is
	    	// swallowed and leaves trafficMessage unchanged.
	    	try{
	    		trafficMessage = (TrafficMessage)params[0];
	    	}catch(Exception e){
	    	}

	    	messageCalloutLogic = new MessageCalloutMaster.MessageCalloutLogic(mActivity,addressMemoryCache);
	    	messageCalloutLogic.initUI();
	        
	        // The views must be looked up first because every later step registers listeners or
	        // layers on them.
	        mViewHolder.map_content_rl = ((PtaActivity)this.mActivity).findViewById(R.id.map_content_rl);
	        mViewHolder.mapView = (MochaMapView)mActivity.findViewById(R.id.mapview);
	        mViewHolder.mapView.getGrid().setType(Grid.GridType.NONE);
	        mViewHolder.mapView.getGrid().setVisibility(false);
	        
	        mViewHolder.map_content_rl.setOnClickListener(this);
	        mViewHolder.mapView.setOnSingleTapListener(this);
	        // The tile layer is added here, before getGraphicLayer runs, so the marker layer is
	        // added after the tiles.
	        mViewHolder.mapView.addLayer(cacheGISTiledMapServiceLayer);
	        mViewHolder.mapView.setAllowRotationByPinch(true);
	        
	        
	        djMessageLogic = new DjMessageMaster.DjMessageLogic(mActivity);  
	        djMessageLogic.initUI(params);
	        
	        
	        // Calling the getter now creates the marker layer and attaches it to the map before
	        // any tap or draw needs it.
	        graphicsLayer = getGraphicLayer();
	        
	        // Drawing waits for autoSuccess so the marker is placed and centred only once
	        // auto-zoom has finished; the resolutions it passes are not used here.
	        autoZoomMapLogic = new AutoZoomMapMaster.AutoZoomMapLogic(mActivity,cacheGISTiledMapServiceLayer,new AutoZoomMapMaster.AutoZoomMapListener(){

				@Override
				public void autoSuccess(double[] mapResolutions) {
					 drawableMessage(trafficMessage);
				}
	        	
	        });
	        autoZoomMapLogic.initUI();
	    }


		@Override
		public void onSingleTap(float xScreen, float yScreen) {
			
			
			GisHolder.selectGraphic(xScreen,yScreen,new GraphicsSelectMaster.GraphicsSelectListener(){

				@Override
				public MochaMapView getMochaMapView() {
					return MessageMapLogic.this.mViewHolder.mapView;
				}

				@Override
				public GraphicsLayer getGraphicsLayer() {
					return getGraphicLayer();
				}

				@Override
				public void callBack(float xScreen,float yScreen,Graphic graphic) {
					showSigleMessage(xScreen,yScreen,graphic);
				}
				
				// On a tap that hits no graphic, the first tap closes an open callout and the next
				// tap on empty map finishes the activity.
				@Override
				public void error(float x,float y){
					super.error(x,y);
					
					if(messageCalloutLogic.isShowing()){
						messageCalloutLogic.dismissCallout();
					}else{
						((PtaActivity)MessageMapLogic.this.mActivity).finish();
					}
				}
				
			});
			
		}
		
		/**
		 * A graphic with no or empty message_id finishes the activity. A graphic whose id is not
		 * equal to the current message's id is ignored. Only a match opens the callout for
		 * trafficMessage.
		 */
		final void showSigleMessage(float xScreen, float yScreen, Graphic graphic){
			Object messageId = graphic.getAttributeValue("message_id");
			
			if(messageId == null || StringUtils.isEmpety(messageId.toString())){
				mActivity.finish();
				return;
			}else{
				if(!messageId.equals(trafficMessage.getMessageId())){
					return;
				}
			}
			messageCalloutLogic.showCallout(xScreen, yScreen,trafficMessage);
		}


		final void drawableMessage(TrafficMessage info){
			 
				// centerPt holds the message's raw x and y; only the centring call below converts
				// it with lonLat2Mercator.
				Point centerPt = new Point();
			    centerPt.setX(info.getX());
			    centerPt.setY(info.getY());
			    
			    Map<String,Object> map = new HashMap<String,Object>();
			    // This key and value are what showSigleMessage later reads back to match a tapped
			    // marker.
			    map.put("message_id", info.getMessageId());
			    
			    GisHolder.addGraphic(centerPt, new GraphicsAddMaster.GraphicsAddListener(){

					@Override
					public GisHolder.MarkerSymbolType getMarkerSymbolType() {
						return GisHolder.MarkerSymbolType.IMAGE;
					}

					@Override
					public GraphicsLayer getGraphicsLayer() {
						return getGraphicLayer();
					}

					@Override
					public Map<String, Object> getDatas() {
						return map;
					}

					@Override
					public Drawable getDrawable() {
						// The icon id comes from the report type and level of info, plus a flag
						// computed from the sender of the trafficMessage field.
						boolean isDj = UserTypeHolder.isDJOrFMPublic(trafficMessage.getSender());
						int id = TrafficMapHolder.getDrawable4Map(info.getReportType(),info.getLevel(), isDj);
						return ((PtaActivity)MessageMapLogic.this.mActivity).getResources().getDrawable(id);
					}
					
				});
				
				
				// A failure while centring is swallowed so the message is still added to
				// djMessageLogic.
				try{
					mViewHolder.mapView.centerAt(GisHolder.lonLat2Mercator(centerPt), true);
				}catch(Exception e){
				}
				 djMessageLogic.add(info);
		}

		 
	}


	/**
	 * initUI fills both fields; they stay null until then.
	 */
	static class MessageMochaMapViewHolder {
		  
	        MochaMapView mapView;
	     
	        View map_content_rl;
	    }
	
}
