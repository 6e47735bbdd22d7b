/*
 * Drives the about screen's four rows. Logic finds the rows in the activity's layout, registers
 * itself as their click listener and shows the installed version name on the version row. A click
 * is routed by view id to one of four actions: the help page in the in-app browser, the Advice
 * feedback screen, a check for a newer version, or UserAgreement with the agreement URL and title.
 * The version check shows a loading indicator, and both of its callbacks dismiss it before acting;
 * a newer version leads to a confirm dialog that starts AppUpdate.
 */
package com.drarazo.pta.more;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.drarazo.pta.Protocol.Platform.IVersionView;
import com.drarazo.pta.Protocol.Platform.VersionHandler;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.misc.ToastHolder;
import com.drarazo.pta.misc.VersionHolder;
import com.drarazo.pta.other.AppUpdate;
import com.drarazo.pta.web.WebBrowserHolder;
import com.drarazo.pta.widget.BuAlertDailog;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.misc.StartHelper;
import com.calrelor.pta.lib.widget.BuLabelValueArrow;

interface AboutusMaster {

    /**
     * Holds the four rows; each field stays null until Logic.initUI assigns it, so nothing may
     * touch them before then.
     */
    class ViewHolder {
        BuLabelValueArrow aboutus_help;
        BuLabelValueArrow aboutus_feedback;
        BuLabelValueArrow aboutus_check_version;
        BuLabelValueArrow aboutus_user_agreement;
    }

    class Logic extends UILogic<PtaActivity, ViewHolder> implements PtaUI {

        public Logic(PtaActivity more, ViewHolder viewHolder) {
            super(more, viewHolder);
        }

        @Override
        public void initUI(Object... params) {
            // The casts assume these ids name BuLabelValueArrow widgets in the layout the activity
            // has already set.
            mViewHolder.aboutus_help = (BuLabelValueArrow) mActivity.findViewById(R.id.aboutus_help);
            mViewHolder.aboutus_feedback = (BuLabelValueArrow) mActivity.findViewById(R.id.aboutus_feedback);
            mViewHolder.aboutus_check_version = (BuLabelValueArrow) mActivity.findViewById(R.id.aboutus_check_version);
            mViewHolder.aboutus_user_agreement = (BuLabelValueArrow) mActivity.findViewById(R.id.aboutus_user_agreement);
            mViewHolder.aboutus_help.setOnClickListener(this);
            mViewHolder.aboutus_feedback.setOnClickListener(this);
            mViewHolder.aboutus_check_version.setOnClickListener(this);
            mViewHolder.aboutus_user_agreement.setOnClickListener(this);
            initValues();
        }

        private void initValues() {
            mViewHolder.aboutus_check_version.setDis(VersionHolder.getVersionName(mActivity));
        }

        @Override
        public void onClick(View v) {
            // Rows are matched by id, so each row needs a distinct id; a click from any other view
            // falls through and does nothing.
            if (v.getId() == mViewHolder.aboutus_help.getId()) {
                WebBrowserHolder.browser(mActivity, mViewHolder.aboutus_help.getLabel(), PtaApplication.getAppHelpHtml5Url(), true);
            } else if (v.getId() == mViewHolder.aboutus_feedback.getId()) {
                StartHelper.startActivity(mActivity, Advice.class);
            } else if (v.getId() == mViewHolder.aboutus_check_version.getId()) {
                checkVersion();
            } else if (v.getId() == mViewHolder.aboutus_user_agreement.getId()) {
                toUserAgreement();
            }
        }

        private void toUserAgreement() {
            Intent intent = new Intent(mActivity, UserAgreement.class);
            Bundle bundle = new Bundle();
            // UserAgreement reads these keys, so their names, including spelling, must match what
            // it looks up.
            bundle.putBoolean("hindActionBack", false);
            bundle.putString("url", PtaApplication.getUserAgreementURL());
            bundle.putString("title", mActivity.getString(R.string.aboutus_user_agreement));
            intent.putExtras(bundle);
            StartHelper.startActivity(mActivity, intent);
        }

        private void checkVersion() {
            mActivity.showLoading();
            // Callbacks are delivered through the main looper, so they can dismiss the loading
            // indicator, show toasts and open dialogs directly.
            new VersionHandler(new IVersionView() {
                @Override
                public void checkVersionSuccess(int versionCode, final String versionName,
                        String versionPackageUrl, String comment) {
                    mActivity.dismissLoading();
                    // VersionHolder judges from the server's versionCode whether an update exists;
                    // only then is the download dialog offered.
                    if (VersionHolder.hasNewVersion(mActivity, versionCode)) {
                        download(versionCode, versionName, versionPackageUrl, comment);
                    } else {
                        ToastHolder.showErrorToast(mActivity, "无最新版本");
                    }
                }

                @Override
                public void checkVersionFailed(int errorcode) {
                    mActivity.dismissLoading();
                    // A failed check shows the same toast as an up-to-date result, and the error
                    // code is not passed on to the user.
                    ToastHolder.showErrorToast(mActivity, "无最新版本");
                }
            }, mActivity.getMainLooper()).check();
        }

        final void download(int versionCode, final String versionName,
                String versionPackageUrl, String comment) {
            // The bundle is filled before the dialog is built and is captured by onConfirm, so
            // AppUpdate receives exactly the values passed to this call; its keys must match what
            // AppUpdate reads.
            final Bundle bundle = new Bundle();
            bundle.putInt("code", versionCode);
            bundle.putString("newVersion", versionName);
            bundle.putString("url", versionPackageUrl);
            bundle.putBoolean("hasBack", true);
            BuAlertDailog.builder(mActivity, "检测到有版本:" + versionName, comment,
                    new BuAlertDailog.AlertOkAndCancelListener() {
                        @Override
                        public String getConfirmTxt() {
                            return mActivity.getString(R.string.prompt_download);
                        }

                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            dialog.dismiss();
                            Intent intent = new Intent(mActivity, AppUpdate.class);
                            intent.putExtras(bundle);
                            mActivity.startActivity(intent);
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }

                    }).show();
        }
    }
}
