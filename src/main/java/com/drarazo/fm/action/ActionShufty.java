/*
 * Screen that lists the entries for one action and can open the send screen for that action.
 * onCreate reads the action from the intent extras and passes its id, or an empty id, to the
 * logic. It adds the send button only when the action allows it. The button starts SendShufty for
 * a result and passes on the same id; results come back through onActivityResult to the logic.
 */
package com.drarazo.fm.action;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.drarazo.fm1041.protocol.Action.FM1041Action;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;
import com.calrelor.pta.lib.misc.StartHelper;

public class ActionShufty extends PtaActivity implements ActionShuftyMaster {

	private ActionShuftyMaster.HighLightLogic actionLogic;
	private BuActionBar actionBar;
	private String action_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initActionBar(savedInstanceState, R.layout.fm_action);
		actionLogic = new ActionShuftyMaster.HighLightLogic(this);
		// Without extras the logic is never initialised and no send button is added.
		if (getIntent() != null && getIntent().getExtras() != null) {
			FM1041Action fm1041Action = (FM1041Action) getIntent().getExtras().getSerializable("fm1041Action");
			if (fm1041Action != null) {
				action_id = fm1041Action.getActionId();
			}
			actionLogic.initUI(action_id);
			if (fm1041Action != null && fm1041Action.isAllowShufty()) {
				actionBar.addAction(new SendShufyAction());
			}
		}
	}

	@Override
	public void initActionBar(BuActionBar actionBar) {
		// The bar is stored here so that onCreate can add the send button after layout setup.
		this.actionBar = actionBar;
		super.initActionBar(actionBar);
		actionBar.setTitle(R.string.fm_action_shufty);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		actionLogic.onActivityResult(requestCode, resultCode, data);
	}

	class SendShufyAction extends BuActionBar.AbstractAction {
		@SuppressWarnings("deprecation")
		public SendShufyAction() {
			super(getResources().getDrawable(R.drawable.ic_edit));
		}

		@Override
		public void performAction(View view) {

			Intent intent = new Intent(ActionShufty.this, SendShufty.class);
			Bundle bundle = new Bundle();
			// The id sent is empty when the incoming action was null.
			bundle.putString("action_id", action_id);
			intent.putExtras(bundle);
			StartHelper.start4ResultActivity(ActionShufty.this, intent, 49409);

		}
	}

}
