/*
 * Holds the views and logic for marking a point. initUI reads the coordinates and address from the
 * launch Bundle and wires up the send button. A click runs doMark, which sends the mark request
 * with the typed name, or the default name when the field is empty. On success the point is stored
 * locally under favorites and added to the server favorites through addPoi, and the activity
 * finishes with RESULT_OK. On failure a toast is shown and the screen stays open.
 */
package com.drarazo.pta.poi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.drarazo.pta.Protocol.Navigation.Point;
import com.drarazo.pta.Protocol.POI.FavoritesAddHandler;
import com.drarazo.pta.Protocol.POI.IFavoritesAddView;
import com.drarazo.pta.Protocol.POI.IPOIMarkerView;
import com.drarazo.pta.Protocol.POI.POIInformation;
import com.drarazo.pta.Protocol.POI.POIMarkerHandler;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.db.POIInformationHolder;
import com.drarazo.pta.image.FileCache;
import com.drarazo.pta.image.GetSetImageHolder;
import com.drarazo.pta.misc.ToastHolder;
import com.drarazo.pta.widget.BuAddress;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.StringUtils;

import java.io.File;

interface POIMarkMaster {

	class POIMarkViewHolder {
		Button btn_send;
		EditText report_txt;
		ImageView poi_detail;
		BuAddress buAddress ;
	}

	class POIMarkLogic extends UILogic<PtaActivity, POIMarkViewHolder>
			implements PtaUI {
		final String TAG = POIMarkLogic.class.getName();
		private GetSetImageHolder getSetImageHolder = new GetSetImageHolder(FileCache.CacheDir.DIR_PIC);

		/**
		 * Filled from the "address" extra in initUI; Bundle.getString gives null when the key is
		 * absent.
		 */
		String address = "" ;
		/**
		 * Default name that is sent and stored when the user leaves the text field empty.
		 */
		String report_txt = "未命名";

		/**
		 * Set once in initUI and reused both as the request coordinates and as the stored POI
		 * location.
		 */
		Point loc;
		POIMarkLogic(PtaActivity poiMark, POIMarkViewHolder poiMarkViewHolder) {
			super(poiMark, poiMarkViewHolder);
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == mViewHolder.btn_send.getId()) {
				doMark();
			}
		}

		@Override
		public void initUI(Object... params) {
			Bundle bundle = new Bundle();
			// When no Bundle is supplied, the empty one is kept, so getDouble yields 0.0 for both
			// coordinates.
			if (params != null && params[0] != null) {
				bundle = (Bundle) params[0];
			}
			loc = new Point();
			loc.x = bundle.getDouble("pointX");
			loc.y = bundle.getDouble("pointY");
			mViewHolder.btn_send = (Button) mActivity.findViewById(R.id.btn_send);
			mViewHolder.poi_detail = (ImageView) mActivity.findViewById(R.id.poi_detail);
			mViewHolder.report_txt = (EditText) mActivity.findViewById(R.id.report_txt);
			mViewHolder.btn_send = (Button) mActivity.findViewById(R.id.btn_send);
			mViewHolder.buAddress = (BuAddress) mActivity.findViewById(R.id.bu_address);
			mViewHolder.btn_send.setText("标注");
			mViewHolder.report_txt.setHint("备注下名称哦~~");
			mViewHolder.btn_send.setOnClickListener(this);
			address = bundle.getString("address");
			mViewHolder.buAddress.setText(address);
			mViewHolder.buAddress.dissmisLoading();
		}

		void setMarkDetailImage(String fileName) {
			// Only the last path segment is used as the cache key; for /x/y/p.jpg only p.jpg is
			// looked up in the picture cache directory.
			getSetImageHolder.displayImage(new File(fileName).getName(), mViewHolder.poi_detail) ;
		}
		
		final void addPoi(String pid) {
			// Registers the pid returned by the mark request as a favorite of the current user
			// cuid.
			new FavoritesAddHandler(new IFavoritesAddView() {

				@Override
				public void addFavoritesSuccess(String pid) {
				}

				@Override
				public void addFavoritesFailed(int errorcode) {
				}
			}).addFavorites(mActivity.cuid, pid);
		}

		private void doMark() {
			// An empty field keeps whatever report_txt already holds. That is the default on a
			// first attempt, or the name typed before a failed attempt.
			if (!StringUtils.isEmpety(mViewHolder.report_txt.getText()
					.toString())) {
				report_txt = mViewHolder.report_txt.getText().toString();
			}
			mActivity.showLoading();
			// The request carries the user id, name, address and loc.x/loc.y; the remaining
			// arguments are sent blank or null.
			new POIMarkerHandler(new IPOIMarkerView() {
				@Override
				public void markPOISuccess(String pid) {
					mActivity.dismissLoading();
					// The local record uses the pid from the server, together with the same name
					// and location that were sent in the request.
					POIInformation info = new POIInformation(mActivity.cuid, pid,
							report_txt, "", "", "", "", loc, "");
					info.setAddress(address);
					POIInformationHolder.saveOrUpdate(info,
							POIInformationHolder.POI_DataFilter.FAVORITIES, mActivity.cuid);
					// The result is set before finish so the calling screen receives RESULT_OK.
					mActivity.setResult(Activity.RESULT_OK);
					ToastHolder.showErrorToast(mActivity, "已标注...");
					addPoi(pid);
					mActivity.finish();
				}

				@Override
				public void markPOIFailed(int error) {
					mActivity.dismissLoading();
					ToastHolder.showErrorToast(mActivity, "遗憾，标注未成功！");
					PtaDebug.d(TAG, "标注失败"+error);
				}
			}, mActivity.getMainLooper()).mark(mActivity.cuid, report_txt, address,
					"",null,
					"", "", loc.x, loc.y, "");
		}

	}

}
