/*
 * Activity that shows one traffic message on a map. onCreate sets the layout through initActionBar
 * and builds MessageMapLogic over a new view holder. It then reads the serialized "trafficMessage"
 * extra to set the title and passes the message to initUI. Pause, resume and destroy are forwarded
 * to the map view and the logic.
 */
package com.drarazo.pta.traffic;

import android.os.Bundle;

import com.drarazo.pta.Protocol.Message.TrafficMessage;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

public class MessageMap extends PtaActivity implements MessageMapMaster {

	static final String TAG = MessageMap.class.getName();
	private MessageMochaMapViewHolder mapViewHolder;
	private MessageMapLogic messageMapLogic;
	private BuActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		initActionBar(savedInstanceState, R.layout.pta_traffic_message_map);

		this.mapViewHolder = new MessageMochaMapViewHolder();
		this.messageMapLogic = new MessageMapLogic(this, mapViewHolder);
	

		Bundle b = new Bundle();
		// Without intent extras, this empty message goes to initUI and the title is not changed
		// here.
		TrafficMessage trafficMessage = new TrafficMessage();

		if (this.getIntent() != null && this.getIntent().getExtras() != null) {
			b = this.getIntent().getExtras();
			trafficMessage = (TrafficMessage) b.getSerializable("trafficMessage");
			String title = MessageTitleHolder.getMessageTitle(trafficMessage);
			this.actionBar.setTitle(title);
		}

		messageMapLogic.initUI(trafficMessage);

	}

	@Override
	public void initActionBar(BuActionBar actionBar) {
		super.initActionBar(actionBar);
		this.actionBar = actionBar;
		// A default title that onCreate replaces when a message arrives in the extras.
		this.actionBar.setTitle(R.string.main_real_time_traffic);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The map view is paused and resumed with the activity.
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
		// Stops the map logic after the activity's own teardown.
		this.messageMapLogic.stop();

	}

}
