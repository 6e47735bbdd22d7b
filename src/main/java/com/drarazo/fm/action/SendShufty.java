/*
 * Screen for sending an entry to one action. It reads "action_id" from the intent extras and hands
 * it to the logic. Its action-bar button triggers send on the logic. Activity results are passed
 * on to the same logic object.
 */
package com.drarazo.fm.action;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

public class SendShufty extends PtaActivity implements SendShuftyMaster {

	private SendShuftyMaster.SendShuftyLogic sendLogic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initActionBar(savedInstanceState, R.layout.fm_action_send_shufty);
		this.sendLogic = new SendShuftyMaster.SendShuftyLogic(this);
		// Without extras initUI is skipped, so the logic never receives an action id.
		if (getIntent() != null && getIntent().getExtras() != null) {
		sendLogic.initUI(getIntent().getExtras().getString("action_id"));
		}
	}
	
	@Override
	public void initActionBar(final BuActionBar actionBar) {
		super.initActionBar(actionBar);
		actionBar.setTitle(R.string.fm_action_send_shufty);
		// The button is created before sendLogic is assigned, but it only reaches sendLogic when
		// tapped, by which point onCreate has set it.
		actionBar.addAction(new SendShufyAction());
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		sendLogic.onActivityResult(requestCode, resultCode, data);
	}
	
	// 发送
	class SendShufyAction extends BuActionBar.AbstractAction {
		public SendShufyAction() {
			super(SendShufty.this.getString(R.string.prompt_send));

		}

		@Override
		public void performAction(View view) {
			sendLogic.send();
		}
	}

}
