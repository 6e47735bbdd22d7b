/*
 * Hosts the screen for naming and saving a marked point: onCreate builds POIMarkLogic and gives it
 * the launch extras, and onResume later asks it to show the picture named by the fileName extra.
 * The layout is passed in before initUI runs, because initUI looks up its views from the activity.
 */
package com.drarazo.pta.poi;

import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.drarazo.pta.R;
import com.drarazo.pta.app.ActionBarSetMaster;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

public class POIMark extends PtaActivity implements POIMarkMaster, ActionBarSetMaster {

	private Handler handler = new Handler();
	private String fileName;
	private ActionBarSetLogic actionBarSetLogic;
	private POIMarkLogic markLogic;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		actionBarSetLogic = new ActionBarSetLogic(this);
		// The keyboard is kept open so the name field can be typed into at once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		initActionBar(savedInstanceState, R.layout.pta_poi_mark);
		markLogic = new POIMarkLogic(this,new POIMarkViewHolder()) ;
		if(getIntent()!=null&&getIntent().getExtras()!=null){
			fileName = getIntent().getExtras().getString("fileName");
			markLogic.initUI(getIntent().getExtras());
		}
	}
	@Override
	public void initActionBar(BuActionBar actionBar) {
		actionBarSetLogic.setCloseActionBar(actionBar);
	}
	//在UI加载完成之后显示图片
	@Override
	protected void onResume() {
		super.onResume();
		// The one-second delay is scheduled on every resume, so the image is set again each time
		// the screen comes back to the front.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				markLogic.setMarkDetailImage(fileName) ;
			}
		}, 1000)  ;
	}
}
