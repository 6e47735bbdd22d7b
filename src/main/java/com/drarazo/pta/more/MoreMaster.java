/*
 * Assembles the More screen from separate per-section logic objects, each bound to the same
 * activity and its layout. MoreLogic creates and initialises every section in initUI, refreshes
 * the account-dependent rows in update, and forwards activity results to the third-party account
 * section. initUI must run before update or onActivityResult, since both use the section fields
 * that it assigns.
 */
package com.drarazo.pta.more;

import android.content.Intent;
import android.view.View;

import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.db.AccoutInfoHolder;
import com.drarazo.pta.db.ThirdAccoutInfoHolder;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;

public interface MoreMaster {

	/**
	 * Controller
	 */
	static class MoreLogic extends UILogic<PtaActivity, MoreViewHolder> implements PtaUI, MoreUserMaster, MoreThirdIDMaster, MoreOsMaster, MoreDataCacheMaster, MoreAboutusMaster, MoreLogoutMaster {
		private MoreUserlogic moreUserlogic;
		private MoreThirdIDLogic moreThirdIDLogic;
		private MoreOsLogic moreOsLogic;
		private MoreDataCacheLogic moreDataCacheLogic;
		private MoreAboutusLogic moreAboutusLogic;
		private MoreLogoutLogic logoutLogic;

		public MoreLogic(PtaActivity more) {
			super(more, new MoreViewHolder());
		}

		@Override
		public void onClick(View v) {

		}

		@Override
		public void initUI(Object... params) {
			// Each section looks up its own views with findViewById, so the activity's content
			// view must already be set.
			moreUserlogic = new MoreUserlogic(mActivity);
			moreUserlogic.initUI(params);
			moreThirdIDLogic = new MoreThirdIDLogic(mActivity);
			moreThirdIDLogic.initUI(params);
			moreOsLogic = new MoreOsLogic(mActivity);
			moreOsLogic.initUI(params);
			moreDataCacheLogic = new MoreDataCacheLogic(mActivity);
			moreDataCacheLogic.initUI(params);
			moreAboutusLogic = new MoreAboutusLogic(mActivity);
			moreAboutusLogic.initUI();
			logoutLogic = new MoreLogoutLogic(mActivity);
			logoutLogic.initUI();
		}

		public void update() {
			moreThirdIDLogic.updateDisplay();
			moreUserlogic.updateDisplay();
			// Two flags drive the user section. Without a password, the change-password row is
			// hidden. With neither a password nor a bound third-party account for cuid, the
			// section is disabled as well. For example, hasPwd=false with hasBind=true only hides
			// the row.
			boolean hasPwd = AccoutInfoHolder.isHasPassword();
			boolean hasBind = ThirdAccoutInfoHolder.hasBindAccount(super.mActivity.cuid);
			if (!hasPwd) {
				moreUserlogic.hindChangePwd();
			}
			if (!hasPwd && !hasBind) {
				moreUserlogic.diseable();
			}
		}

		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			moreThirdIDLogic.onThridOAuthResult(requestCode, resultCode, data);
		}
	}

	static class MoreViewHolder {

	}

}
