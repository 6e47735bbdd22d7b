/*
 * Runs the startup screen's background work and decides where the app goes next. WelcomeLogic
 * measures the clock offset against the server and stores it in PtaApplication. It checks for a
 * newer version and either offers an update dialog or moves on. It fills the local car, oil and
 * POI-kind tables in a fixed chain, where each step starts the next whether or not its fetch
 * worked. gotoNextPage opens the user agreement on first run or Main afterwards, then finishes the
 * current activity.
 */
package com.drarazo.pta;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.drarazo.pta.Protocol.POI.IPOIKindGetView;
import com.drarazo.pta.Protocol.POI.POIKind;
import com.drarazo.pta.Protocol.POI.POIKindGetHandler;
import com.drarazo.pta.Protocol.Platform.CarInformation;
import com.drarazo.pta.Protocol.Platform.CarInformationHandler;
import com.drarazo.pta.Protocol.Platform.ICarInformationView;
import com.drarazo.pta.Protocol.Platform.IOilInformationView;
import com.drarazo.pta.Protocol.Platform.ITimerSyncer;
import com.drarazo.pta.Protocol.Platform.IVersionView;
import com.drarazo.pta.Protocol.Platform.OilInformation;
import com.drarazo.pta.Protocol.Platform.OilInformationHandler;
import com.drarazo.pta.Protocol.Platform.TimerSyncHandler;
import com.drarazo.pta.Protocol.Platform.VersionHandler;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.db.SysParamsCarInfoHolder;
import com.drarazo.pta.db.SysParamsOilInfoHolder;
import com.drarazo.pta.db.SysParamsPOIKindHolder;
import com.drarazo.pta.db.SystemParamHolder;
import com.drarazo.pta.main.Main;
import com.drarazo.pta.misc.VersionHolder;
import com.drarazo.pta.more.UserAgreement;
import com.drarazo.pta.other.AppUpdate;
import com.drarazo.pta.widget.BuAlertDailog;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.StartHelper;

import java.util.List;

interface WelcomeMaster {

	/**
	 * Has no fields; it only fills the holder type parameter of UILogic.
	 */
	public static class ViewHolder {

	}

	public static class WelcomeLogic extends UILogic<PtaActivity, ViewHolder> implements PtaUI {
		final static String TAG = WelcomeLogic.class.getName();

		public WelcomeLogic(PtaActivity activity, ViewHolder t) {
			super(activity, t);
		}

		@Override
		public void initUI(Object... args) {

		}

		@Override
		public void onClick(View v) {
		}

		void syncherTimer() {
			new TimerSyncHandler(new ITimerSyncer() {
				@Override
				public void syncSuccess(long osTimestamp) {
					// Stores local minus server time, so the value is positive when the device
					// clock runs ahead: local 1000500 ms against server 1000000 ms stores 500.
					long localTime = System.currentTimeMillis();
					PtaApplication.setMistiming(localTime - osTimestamp);
				}

				@Override
				public void syncFailed(int errorCode) {
					// On failure the offset is reset to 0 rather than left at an earlier value.
					PtaApplication.setMistiming(0);
				}

			}).syncTimer();
		}

		void checkVersion() {
			new VersionHandler(new IVersionView() {

				@Override
				public void checkVersionSuccess(int newVersionCode, String newVersion, String url, String updateDescript) {
					// Every outcome leads off this screen: a newer code shows the update dialog,
					// while an older code or a failed check runs gotoNextPage, so startup is never
					// stuck on a failed check.
					if (VersionHolder.hasNewVersion(mActivity, newVersionCode)) {
						download(newVersionCode, newVersion, url, updateDescript);
					} else {
						gotoNextPage();
					}
					PtaDebug.e(TAG, "版本检查成功：" + newVersion + "," + url + "," + updateDescript);
				}

				@Override
				public void checkVersionFailed(int errorcode) {
					PtaDebug.e(TAG, "检查失败：");
					gotoNextPage();
				}

			}, mActivity.getMainLooper()).check();
		}

		final void download(int code, String version, String url, String describe) {
			// Built once before the dialog is shown and captured by the confirm callback, which is
			// its only user.
			final Bundle bundle = new Bundle();
			bundle.putInt("code", code);
			bundle.putString("newVersion", version);
			bundle.putString("url", url);
			bundle.putBoolean("hasBack", false);
			BuAlertDailog.builder(mActivity, "检测到有版本:" + version, describe, new BuAlertDailog.AlertOkAndCancelListener() {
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
					// Confirm hands over to AppUpdate and finishes without calling gotoNextPage;
					// only cancel continues the normal startup route.
					mActivity.finish();
				}

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					gotoNextPage();
				}
			}).show();
		}

		void sysPramasList() {
			// Only the car step starts here; the oil and POI-kind steps follow through the
			// callbacks, in that order.
			carInfoList();
		}

		private void carInfoList() {
			// A fetch happens only when the table is empty; if any row is present the request is
			// skipped, and fetched rows are saved one by one through saveOrUpdate.
			if (SysParamsCarInfoHolder.count() == 0) {
				new CarInformationHandler(new ICarInformationView() {

					@Override
					public void listCarsSuccess(List<CarInformation> list) {
						PtaDebug.e(TAG, "车信息获取成功..." + list);
						for (CarInformation car : list) {
							SysParamsCarInfoHolder.saveOrUpdate(car);
						}
						oilInfoList();
					}

					@Override
					public void listCarsFailed(int errorcode) {
						PtaDebug.e(TAG, "车信息获取失败:" + errorcode);
						oilInfoList();
					}
				}).listCars();
			} else {
				oilInfoList();
			}
		}

		final void oilInfoList() {
			if (SysParamsOilInfoHolder.count() == 0) {
				new OilInformationHandler(new IOilInformationView() {
					@Override
					public void listOilSuccess(List<OilInformation> list) {
						for (OilInformation oil : list) {
							SysParamsOilInfoHolder.saveOrUpdate(oil);
						}
						poiKindList();
					}

					@Override
					public void listOilFailed(int errorcode) {
						PtaDebug.e(TAG, "油类型获取失败:" + errorcode);
						poiKindList();
					}
				}).listCars();
			} else {
				poiKindList();
			}
		}

		final void poiKindList() {
			// Last link of the chain: neither callback starts anything further, and a non-empty
			// table skips the request entirely.
			if (SysParamsPOIKindHolder.count() == 0) {
				new POIKindGetHandler(new IPOIKindGetView() {
					@Override
					public void getPOIKindsSuccess(List<POIKind> kinds) {
					};

					@Override
					public void getPOIKindsFailed(int errorcode) {
						PtaDebug.e(TAG, "POK类型获取失败:" + errorcode);
					};

				}).getKinds("");
			}
		}

		/*从欢迎页跳转到具体的页面*/
		final void gotoNextPage() {
			if (!SystemParamHolder.isFistRunOvered()) {
				toUserAgreement();
			} else {
				toMain();
			}
			// Runs after either branch, so the welcome activity leaves the back stack whichever
			// page is opened.
			mActivity.finish();
		}

		private void toUserAgreement() {
			Intent intent = new Intent(mActivity, UserAgreement.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("hindActionBack", true);
			bundle.putString("url", PtaApplication.getUserAgreementURL());
			bundle.putString("title", mActivity.getString(R.string.aboutus_user_agreement));
			intent.putExtras(bundle);
			StartHelper.startActivity(mActivity, intent);
		}

		private void toMain() {
			Intent intent = new Intent(mActivity, Main.class);
			// If Main is already in this task, every activity above it is closed.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			StartHelper.startActivity(mActivity, intent);
		}

	};

}
