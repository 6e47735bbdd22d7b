/*
 * Wires the data-cache row of the More screen. initUI looks the row up in the activity's layout
 * and registers this logic as its click listener, and onClick then opens the DataCache activity.
 * initUI must run before any click, because onClick reads the holder field that initUI fills.
 */
package com.drarazo.pta.more;

import android.view.View;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.misc.StartHelper;
import com.calrelor.pta.lib.widget.BuLabelValueArrow;

interface MoreDataCacheMaster {

	static class MoreDataCacheLogic extends UILogic<PtaActivity, MoreDataCacheViewHolder> implements PtaUI {

		MoreDataCacheLogic(PtaActivity more) {
			super(more, new MoreDataCacheViewHolder());
		}

		@Override
		public void initUI(Object... params) {
			mViewHolder.data_cache = (BuLabelValueArrow) mActivity.findViewById(R.id.data_cache);
			mViewHolder.data_cache.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == mViewHolder.data_cache.getId()) {
				StartHelper.startActivity(mActivity, DataCache.class);
			}
		}

	}

	static class MoreDataCacheViewHolder {
		BuLabelValueArrow data_cache;
	}

}
