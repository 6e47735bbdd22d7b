/*
 * Binds the about row on a settings screen and opens the Aboutus activity when that row is tapped.
 */
package com.drarazo.pta.more;

import android.view.View;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.misc.StartHelper;
import com.calrelor.pta.lib.widget.BuLabelValueArrow;

interface MoreAboutusMaster {

    class MoreAboutusViewHolder {
        BuLabelValueArrow aboutus;
    }

    class MoreAboutusLogic extends UILogic<PtaActivity, MoreAboutusViewHolder> implements PtaUI {

        MoreAboutusLogic(PtaActivity more) {
            // Unlike the other logic classes here, this one builds its own view holder, so callers
            // pass only the activity.
            super(more, new MoreAboutusViewHolder());
        }

        @Override
        public void initUI(Object... extra) {
            // The activity must already have a layout containing R.id.aboutus before initUI runs;
            // otherwise the lookup finds no row to bind.
            mViewHolder.aboutus = (BuLabelValueArrow) mActivity.findViewById(R.id.aboutus);
            mViewHolder.aboutus.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == mViewHolder.aboutus.getId()) {
                StartHelper.startActivity(mActivity, Aboutus.class);
            }
        }

    }

}
