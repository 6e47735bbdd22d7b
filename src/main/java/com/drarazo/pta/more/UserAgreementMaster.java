/*
 * Adds a bar holding a to-main button to the activity's bottom bar and, on tap, opens Main, stores
 * the first-run-over flag and finishes the activity. initUI must run first, since it binds the
 * views kept in ToMainViewHolder. Both classes sit inside an interface, so they are implicitly
 * public and static.
 */
package com.drarazo.pta.more;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.db.SystemParamHolder;
import com.drarazo.pta.main.Main;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.misc.StartHelper;

interface UserAgreementMaster  {
	
	class ToMainLogic extends UILogic<PtaActivity, ToMainViewHolder> implements PtaUI {

		public ToMainLogic(PtaActivity more) {
			super(more, new ToMainViewHolder());
		}

		@Override
		public void initUI(Object... params) {
			// params[0] must be a Boolean; when it is false, the inflated bar is never attached.
			Boolean  hindActionBack =  (Boolean) params[0] ;
			View view = LayoutInflater.from(mActivity).inflate(R.layout.pta_user_agreement_bar, null);
			
			mViewHolder.bottom_bar = (LinearLayout)mActivity.findViewById(R.id.bottom_bar);
			if(hindActionBack){
				mViewHolder.bottom_bar.addView(view);
			}
			
			// The button is looked up in the inflated view either way, so its listener is set even
			// when the bar is not attached.
			mViewHolder.tomain = (Button) view.findViewById(R.id.to_main);
			mViewHolder.tomain.setOnClickListener(this);
			
		}
		
		@Override
		public void onClick(View v) {
			StartHelper.startActivity(mActivity, Main.class);
			// The flag is written as the string "T" under the key "sys_first_run_over".
			SystemParamHolder.saveOrUpdate("sys_first_run_over", "T");
			mActivity.finish();
		}

	}
	
	
	class ToMainViewHolder {
		LinearLayout bottom_bar;
		Button  tomain;
	}

}
