/*
 * Shows the route screen and keeps its action bar in step with the route logic. onCreate builds
 * MyRouteLogic from the intent extras. A Timer thread then posts a message every second to a
 * main-thread Handler, which clears the bar and adds either the route-plan action (when isReady()
 * is true) or the clear-route action. onDestroy cancels the timer to stop those ticks.
 */
package com.drarazo.pta.poi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

import java.util.Timer;
import java.util.TimerTask;

public class MyRoute extends PtaActivity implements MyRouteMaster{

 
	private BuActionBar actionBar;
	 
	private MyRouteLogic myRouteLogic;
	private RoutePlanAction routePlanAction;
	private ClearRouteAction clearRouteAction;
	private Timer timer = new Timer();
	private Handler handler ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
		initActionBar(savedInstanceState,R.layout.pta_my_route);
		myRouteLogic = new MyRouteLogic(this);
		if(getIntent()!=null&&getIntent().getExtras()!=null){
			myRouteLogic.initUI(getIntent().getExtras());
		}
		routePlanAction = new RoutePlanAction();
		clearRouteAction = new ClearRouteAction();
		// The handler is built before the timer starts, so the first tick one second later always
		// finds it; running on the main looper lets the callback change views, which the Timer
		// thread must not do.
		handler = new Handler(getMainLooper(), new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					// Removing everything first leaves exactly one of the two actions on the bar
					// after each tick.
					actionBar.removeAllActions();
					if(myRouteLogic.isReady())
						actionBar.addAction(routePlanAction);
					else
					    actionBar.addAction(clearRouteAction) ;
					return false;
				}
			});
		 // Refresh the action bar once per second on the main thread
		 timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(0x1000);
				}
			}, 1000L, 1000L);
	}
 	
	@Override
	public void initActionBar(final BuActionBar actionBar) {
		// Keeps the bar so the per-second handler can swap its actions.
		this.actionBar = actionBar;
		super.initActionBar(actionBar);
		actionBar.setTitle(R.string.traffic_my_road);
	}
	 
	@Override
	protected void onDestroy() {
		// Cancelling stops further ticks from reaching the bar after the activity is destroyed.
		timer.cancel();
		super.onDestroy();
	}
	
	class RoutePlanAction extends BuActionBar.AbstractAction{

		public RoutePlanAction() {
			super(getResources().getDrawable(R.drawable.ic_btn_search)); 
		}
		 
		@Override
		public void performAction(View view) {
			myRouteLogic.routePlan();
		}
		
	}
	
	class ClearRouteAction extends BuActionBar.AbstractAction {

		public ClearRouteAction() {
			super(getResources().getDrawable(R.drawable.bu_btn_delete));  
		}

		@Override
		public void performAction(View view) {
			myRouteLogic.clearMyRoute();
		}



	}
}
