/*
 * Handles three rows of the More screen: share the app, rate it, and open the SpreadApp screen.
 * initUI finds the rows and sets this logic as their listener. onClick picks the action by
 * comparing the clicked view's id with each row's id, so a view that matches none of them does
 * nothing.
 */
package com.drarazo.pta.more;

import android.view.View;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.misc.VersionHolder;
import com.drarazo.pta.other.ShareToLocalAppMaster;
import com.drarazo.pta.web.WebBrowserHolder;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.StartHelper;
import com.calrelor.pta.lib.widget.BuLabelValueArrow;

interface MoreOsMaster {

	static class MoreOsLogic extends UILogic<PtaActivity, MoreOsViewHolder> implements PtaUI {

		public MoreOsLogic(PtaActivity more) {
			super(more, new MoreOsViewHolder());
		}

		@Override
		public void initUI(Object... params) {
			mViewHolder.os_appraise_app = (BuLabelValueArrow) mActivity.findViewById(R.id.os_appraise_app);
			mViewHolder.os_spread_app = (BuLabelValueArrow) mActivity.findViewById(R.id.os_spread_app);
			mViewHolder.os_share_app = (BuLabelValueArrow) mActivity.findViewById(R.id.os_share_app);
			mViewHolder.os_share_app.setOnClickListener(this);
			mViewHolder.os_spread_app.setOnClickListener(this);
			mViewHolder.os_appraise_app.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == mViewHolder.os_share_app.getId()) {
				// The share title and body text both come from string resources.
				ShareToLocalAppMaster.ShareToLocalAppHolder.share(mActivity, mActivity.getString(R.string.os_share_app), mActivity.getString(R.string.os_share_app_content));
			} else if (v.getId() == mViewHolder.os_appraise_app.getId()) {
				// Rating first goes through StartHelper.toMarketGrade with the app id. If that
				// throws, the error is logged and the store's web page for the same id is opened
				// in the in-app browser instead, so the tap still leads somewhere.
				String appId = VersionHolder.getAppId(mActivity);
				try {
					StartHelper.toMarketGrade(mActivity, appId);
				} catch (Exception e) {
					PtaDebug.e("Exception", "评分错误:", e);
					WebBrowserHolder.browser(mActivity, mActivity.getString(R.string.app_name), "https://play.google.com/store/apps/details?id=" + appId, false);
				}
			} else if (v.getId() == mViewHolder.os_spread_app.getId()) {
				// Opens the SpreadApp activity from this one.
				StartHelper.startActivity(mActivity, SpreadApp.class);
			}
		}
	}

	static class MoreOsViewHolder {
		BuLabelValueArrow os_appraise_app;
		BuLabelValueArrow os_share_app;
		BuLabelValueArrow os_spread_app;
	}
}
