/*
 * Activity showing a map screen. onCreate sets the layout through initActionBar, then builds the
 * view holder and map logic and calls initUI, which fills mapView. The pause and resume callbacks
 * forward to mapView, so they rely on onCreate having finished. onDestroy calls the logic's stop.
 * The overriding initActionBar keeps the bar and sets its title.
 */
package com.drarazo.pta.test.gis;

import android.os.Bundle;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

public class TestMap extends PtaActivity implements TestMapMaster {

	static final String TAG = TestMap.class.getName();
     private BuActionBar actionBar;
     private MessageMapViewHolder mapViewHolder;
     private MessageMapLogic messageMapLogic;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initActionBar(savedInstanceState,
				R.layout.pta_traffic_message_map);
		 mapViewHolder = new MessageMapViewHolder();
		 messageMapLogic = new MessageMapLogic(TestMap.this,mapViewHolder);
		messageMapLogic.initUI();
	}
	
	
	@Override
	public void initActionBar(BuActionBar actionBar) {
		super.initActionBar(actionBar);

		this.actionBar = actionBar;
		this.actionBar.setTitle(R.string.main_real_time_traffic);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mapViewHolder.mapView.pause();

	}

	@Override
	public void onResume() {
		super.onResume();
		mapViewHolder.mapView.unpause();

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		messageMapLogic.stop();
	}

 


}
