/*
 * Holds the views and logic for the nickname editor. initUI binds a text field limited to 20
 * characters and the submit button. Submitting returns the field's text in a "text" extra with
 * RESULT_OK and finishes. Since setValue reads the same "text" key, the caller can pass the
 * current nickname in and read the edited one back under the same name.
 */
package com.drarazo.pta.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.view.View;
import android.widget.Button;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuLimitEditText;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.misc.StringUtils;

interface UserSetNickMaster {

	class ViewHolder {
		BuLimitEditText blet_user_nick;// 昵称
		Button b_submit;// 提交
	}

	class Logic extends UILogic<PtaActivity, ViewHolder> implements PtaUI {

		public Logic(PtaActivity more, ViewHolder viewHolder) {
			super(more, viewHolder);
		}

		@Override
		public void initUI(Object... params) {
			this.mViewHolder.blet_user_nick = (BuLimitEditText) mActivity.findViewById(R.id.blet_user_nick);
			// The field accepts at most 20 characters.
			this.mViewHolder.blet_user_nick.setMaxLimit(20);
			this.mViewHolder.b_submit = (Button) mActivity.findViewById(R.id.b_submit);
			this.mViewHolder.b_submit.setOnClickListener(this);
		}

		/**
		 * Only the submit button is given this listener, so every click here means submit.
		 */
		@Override
		public void onClick(View v) {
			response();
		}

		private void response() {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("text", this.mViewHolder.blet_user_nick.getEdit());
			intent.putExtras(bundle);
			mActivity.setResult(Activity.RESULT_OK, intent);
			mActivity.finish();
		}
		
		public void setValue(Bundle bundle) {
			
			// Text that is present also gets the cursor moved after its last character; for "abc"
			// the cursor lands at 3. An empty value skips this step.
			String value = bundle.getString("text");
			this.mViewHolder.blet_user_nick.setText(value);
			if (!StringUtils.isEmpety(value))
				Selection.setSelection(this.mViewHolder.blet_user_nick.getText(), value.length());

		}
		
	}
}
