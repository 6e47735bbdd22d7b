/*
 * Sets an action bar up as a close-style bar: the error bar is hidden, a close action is added and
 * a fixed background is set. Tapping the action finishes the activity that owns this logic.
 */
package com.drarazo.pta.app;

import android.view.View;

import com.drarazo.pta.R;
import com.drarazo.pta.widget.BuActionBar;
import com.calrelor.pta.lib.app.UILogic;

public interface ActionBarSetMaster {

	class ActionBarSetViewHolder {

	}

	class ActionBarSetLogic extends
			UILogic<PtaActivity, ActionBarSetViewHolder> {

		public ActionBarSetLogic(PtaActivity t) {
			super(t, new ActionBarSetViewHolder());

		}

		public void setCloseActionBar(BuActionBar actionBar) {
			actionBar.hindErrorBar();
			actionBar.addAction(new CloseAction());
			actionBar.setBackgroud(R.drawable.report_action_bg);
		}

		public class CloseAction extends BuActionBar.AbstractAction {

			public CloseAction() {
				// The icon is loaded from the owning activity's resources when the action is
				// created.
				super(ActionBarSetLogic.this.mActivity.getResources()
						.getDrawable(R.drawable.ic_commment_close));
			}

			@Override
			public void performAction(View view) {
				ActionBarSetLogic.this.mActivity.finish();
			}

		}

	}

}
