/*
 * Shows a list of traffic messages in a full-screen dialog. The constructor keeps the message list
 * and address cache. onCreate passes the layout to the action-bar setup, then hands both values to
 * a MutilMessageLogic that fills and wires the list. The action bar gets a close control and the
 * report title.
 */
package com.drarazo.pta.traffic;

import android.os.Bundle;

import com.drarazo.pta.Protocol.Message.TrafficMessage;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.app.PtaDialog;
import com.drarazo.pta.gis.BuAddressMemoryCache;
import com.drarazo.pta.widget.BuActionBar;

import java.util.List;

public class MutilMessageDialog extends PtaDialog implements MutilMessageDialogMaster  {

	private List<TrafficMessage> trafficMessages = null;
	private BuAddressMemoryCache addressMemoryCache;
	private MutilMessageLogic mutilMessageLogic;

	public MutilMessageDialog(PtaActivity mActivity, List<TrafficMessage> trafficMessages, BuAddressMemoryCache addressMemoryCache) {
		super(mActivity, R.style.Dialog_Full_Screen);
		this.trafficMessages = trafficMessages;
		this.addressMemoryCache = addressMemoryCache;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initActionBar(savedInstanceState, R.layout.pta_traffic_mutil_message);
		mutilMessageLogic = new MutilMessageLogic(this);
		// Runs after initActionBar has been given the layout, because initUI looks up
		// R.id.common_listView inside this dialog.
		mutilMessageLogic.initUI(trafficMessages, addressMemoryCache);
	}

	@Override
	public void initActionBar(BuActionBar actionBar) {
		setCloseActionBar(actionBar);
		actionBar.setTitle(R.string.traffic_menu_report);
	}

}
