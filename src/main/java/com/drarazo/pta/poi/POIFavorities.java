/*
 * Shows the favourite places screen: onCreate sets the layout and title and gives the intent
 * extras to POIFavoritesLogic, and onResume calls syncPois each time the screen comes back to the
 * foreground.
 */
package com.drarazo.pta.poi;

import android.os.Bundle;
import android.view.WindowManager;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

public class POIFavorities extends PtaActivity implements
		POIFavoritiesMaster {

	private POIFavoritiesMaster.POIFavoritiesLogic favoritiesLogic; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );
		initActionBar(savedInstanceState,R.layout.pta_poi_favorities);
		favoritiesLogic = new POIFavoritiesMaster.POIFavoritiesLogic(this); 
		if(getIntent()!=null&&getIntent().getExtras()!=null){
			favoritiesLogic.initUI(getIntent().getExtras());
		}
	}
	@Override
	public void initActionBar(BuActionBar actionBar) {
		super.initActionBar(actionBar);
		actionBar.setTitle(R.string.poi_favorities_label);
		 
	}
 
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on the first start as well as on every return, after initUI has had its chance in
		// onCreate.
		favoritiesLogic.syncPois();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

 
 
}
