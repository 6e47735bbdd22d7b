/*
 * Sends the user's feedback text together with the app version and device build details, then
 * closes the screen on success. Sending is started from the activity's action bar, and the text
 * field is the only view this logic binds.
 */
package com.drarazo.pta.more;

import android.view.View;
import android.widget.EditText;

import com.drarazo.pta.Protocol.Platform.AdviceHandler;
import com.drarazo.pta.Protocol.Platform.IAdviceView;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.misc.ToastHolder;
import com.drarazo.pta.misc.VersionHolder;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.misc.StringUtils;

interface AdviceMaster {

    class ViewHolder {
        EditText comment_edit;
    }

    class Logic extends UILogic<PtaActivity, ViewHolder> implements PtaUI {

        public Logic(PtaActivity more, ViewHolder viewHolder) {
            super(more, viewHolder);
        }

        @Override
        public void initUI(Object... params) {
            mViewHolder.comment_edit = (EditText) mActivity.findViewById(R.id.comment_edit);
        }

        /**
         * No view here registers this listener; sending is triggered only by Advice's action bar
         * calling send.
         */
        @Override
        public void onClick(View v) {
        }

        public void send() {
            String comment = mViewHolder.comment_edit.getText().toString();
            // An empty comment is rejected with a toast, and no request is made.
            if (StringUtils.isEmpety(comment)) {
                ToastHolder.showErrorToast(mActivity, R.string.aboutus_feedback_error);
            } else {
                String versionName = VersionHolder.getVersionName(mActivity);
                String release = "release:" + android.os.Build.VERSION.RELEASE;
                String board ="board:" + android.os.Build.BOARD;
                String model ="production:" + android.os.Build.PRODUCT;
                String finferprint ="fingerprint:" + android.os.Build.FINGERPRINT;
                mActivity.showLoading();
                // On success the logic shows a toast and finishes the activity. On failure the
                // activity stays open, so the typed text can be sent again.
                new AdviceHandler(new IAdviceView() {

                    @Override
                    public void adviceSuccess(String adviceId) {
                        mActivity.dismissLoading();
                        ToastHolder.showErrorToast(mActivity, R.string.aboutus_feedback_success);
                        mActivity.finish();
                    }

                    @Override
                    public void adviceFailed(int errorcode) {
                        mActivity.dismissLoading();
                        ToastHolder.showErrorToast(mActivity, R.string.error_send_fail);
                    }

                }, mActivity.getMainLooper()).advice(mActivity.cuid, comment + "  android:{version:" + versionName + 
                        release+ board + model + finferprint+"}");
            }
        }
    }

}
