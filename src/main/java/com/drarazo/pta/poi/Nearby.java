/*
 * Opens the nearby-places list: sets the layout and title, then hands the intent extras, such as
 * the centre point, to a NearbyLogic that owns a fresh NearbyViewHolder.
 */
package com.drarazo.pta.poi;

import android.os.Bundle;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

public class Nearby extends PtaActivity implements NearbyMaster {

	private NearbyLogic nearbyLogic; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initActionBar(savedInstanceState,R.layout.pta_poi_nearby);
		nearbyLogic = new NearbyLogic(this,new NearbyViewHolder()); 
		if(getIntent()!=null&&getIntent().getExtras()!=null){
			nearbyLogic.initUI(getIntent().getExtras());
		}
	}
	@Override
	public void initActionBar(BuActionBar actionBar) {
		super.initActionBar(actionBar);
		actionBar.setTitle(R.string.poi_nearby_label);
		 
	}
 
}
