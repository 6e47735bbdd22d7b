/*
 * Traffic map screen that builds its separate logic objects in onCreate and forwards lifecycle,
 * result, configuration and key events to them. GPS is switched on in onCreate and off in
 * onDestroy, and the map and orientation sensor are paused and resumed with the activity.
 */
package com.drarazo.pta.traffic;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.app.VoiceToggerMaster;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.db.CustomerParamHolder;
import com.drarazo.pta.misc.GpsHolder;
import com.drarazo.pta.widget.BuActionBar;

public class Traffic extends PtaActivity
   implements LocationMaster,TrafficMaster,BottomMaster,VoiceToggerMaster,TrafficExtendsMaster{

	static final String TAG = Traffic.class.getName();
	
	private TrafficViewHolder trafficViewHolder;
	private TrafficLogic trafficLogic;
	private LocationLogic locationLogic;
	private BottomLogic bottomLogic;
	private VoiceToggerLogic voiceToggerLogic;
	private TrafficExtendsLogic trafficExtendsLogic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Created before the action bar is set up; getStreamType reads it.
		voiceToggerLogic = new VoiceToggerLogic(this);
		initActionBar(savedInstanceState,R.layout.pta_traffic);
		// Resets the traffic message sync time to -1. This runs before cuid is reassigned from the
		// account info further down.
		CustomerParamHolder.setTrafficMsgSynctimes(-1L, cuid);
		trafficViewHolder = new TrafficViewHolder();
		trafficLogic = new TrafficLogic(this, trafficViewHolder);
		trafficLogic.initUI();
		trafficLogic.register();
		
		locationLogic = new LocationLogic(this);
		// trafficLogic must already be built here, because the location logic uses it as its GIS
		// logic.
		locationLogic.setGisLogic(trafficLogic);
		
		trafficExtendsLogic = new TrafficExtendsLogic(this);
		trafficExtendsLogic.setMapLogicAndVoiceLogic(trafficLogic,voiceToggerLogic);
		trafficExtendsLogic.initUI();
		
		// Built last because it needs trafficLogic's my-location logic and the extends logic.
		bottomLogic = new BottomLogic(this,trafficLogic.getMyLocationLogic(),trafficExtendsLogic);
		bottomLogic.initUI();
		
		locationLogic.bindStatecraftService();
		accoutInfo = PtaApplication.getAccoutInfo();
		cuid = accoutInfo.getUid();
		
		GpsHolder.toggerGPS(this, true);
	}

	@Override
	public void initActionBar(BuActionBar bActionBar) {}
	
	@Override
	public int getStreamType() {
		return voiceToggerLogic.getStreamType();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		//解除sensor手机方向感应
		trafficLogic.unregisterSensor();
		trafficViewHolder.mapView.pause();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		trafficLogic.onActivityResult(requestCode,resultCode,data);
		trafficExtendsLogic.onActivityResult(requestCode,resultCode,data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		trafficLogic.onConfigurationChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Undoes onPause: reapplies configuration handling, rebinds the service, unpauses the map
		// and registers the sensor, then checks whether GPS is on.
		trafficLogic.onConfigurationChanged();
		locationLogic.bindStatecraftService();
		trafficViewHolder.mapView.unpause();
		//手机方向感应注册
		trafficLogic.registerSensor();
		
		trafficLogic.checkGpsOpened();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back only reaches the default handling when the extends logic allows finishing;
			// otherwise the key is ignored and the activity stays open.
			if(trafficExtendsLogic.canFinish()){
				return super.onKeyDown(keyCode, event);
			}else{
				return false;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		// Any exception skips the remaining cleanup steps, but super.onDestroy still runs.
		try {
			locationLogic.unBindGspService();
			trafficLogic.unregister();
			GpsHolder.toggerGPS(this, false);
			trafficLogic.cropTrafficMochaMapView();
			trafficLogic.saveCenterLocation();
		} catch (Exception e) {}
		super.onDestroy();
	}

}
