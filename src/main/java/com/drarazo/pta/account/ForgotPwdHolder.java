/*
 * Opens the forgot-password activity and passes the caller's origin to it as an ordinal.
 */
package com.drarazo.pta.account;

import android.content.Intent;
import android.os.Bundle;

import com.drarazo.pta.app.PtaActivity;
import com.calrelor.pta.lib.misc.StartHelper;

import java.lang.ref.WeakReference;

public class ForgotPwdHolder {

	public static void toForgotPwd(final PtaActivity invokActivity, final ForgotPwdMaster.ForgotPwdFrom forgotPwdFrom) {
		PtaActivity activity = invokActivity == null ? invokActivity : new WeakReference<PtaActivity>(invokActivity).get();
		Intent intent = new Intent(activity, ForgotPwd.class);
		Bundle bundle = new Bundle();
		// forgotPwdFrom must be non-null; the receiver gets its ordinal under the key "from".
		bundle.putInt("from", forgotPwdFrom.ordinal());
		intent.putExtras(bundle);
		StartHelper.startActivity(activity, intent);
	}

}
