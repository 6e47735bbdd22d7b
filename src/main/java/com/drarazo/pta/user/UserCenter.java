/*
 * Shows the user's own info screen on top of UserAbstract, with its own title. Two action-bar
 * actions take turns: pressing edit swaps in a save button, and pressing save swaps the edit icon
 * back. Results from started activities go straight to the superclass.
 */
package com.drarazo.pta.user;

import android.content.Intent;
import android.view.View;

import com.drarazo.pta.R;
import com.drarazo.pta.widget.BuActionBar;

public class UserCenter extends UserAbstract {

	private BuActionBar actionBar;

	@Override
	public void initActionBar(BuActionBar actionBar) {
		// Kept in a field because the edit and save actions change this same bar later.
		this.actionBar=actionBar;
		super.initActionBar(actionBar);
		this.actionBar.setTitle(R.string.user_my_info);
	}
	
	class  EditAction extends BuActionBar.AbstractAction {

		public EditAction() {
			super(UserCenter.this.getResources().getDrawable(R.drawable.ic_edit));
		}

		@Override
		public void performAction(View view) {
			// All actions are cleared before adding the other one, so only one of edit or save
			// shows at a time.
			actionBar.removeAllActions();
			actionBar.addAction(new SaveAction());
		}
		
	}

	class  SaveAction extends BuActionBar.AbstractAction {

		public SaveAction() {
			super(UserCenter.this.getString(R.string.prompt_save));
		}

		@Override
		public void performAction(View view) {
			actionBar.removeAllActions();
			actionBar.addAction(new EditAction());
		}
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}

}
