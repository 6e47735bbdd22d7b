/*
 * Holds the logic for a gas station's oil data. getStationsInfo asks OilInformationGetHandler for
 * a station's details by pid. sendOilInformation uploads an image, audio, oil type, prices and a
 * note for that station. Both deliver callbacks on the activity's main looper; the success
 * callbacks do nothing, and failures are only logged.
 */
package com.drarazo.pta.poi;

import android.view.View;
import android.widget.EditText;

import com.drarazo.pta.Protocol.POI.GasStationOilInformation;
import com.drarazo.pta.Protocol.POI.IOilInformationGetView;
import com.drarazo.pta.Protocol.POI.IOilInformationSendView;
import com.drarazo.pta.Protocol.POI.OilInformationGetHandler;
import com.drarazo.pta.Protocol.POI.OilInformationSendHandler;
import com.drarazo.pta.Protocol.POI.OilPrice;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.mode.OilType;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.debug.PtaDebug;

import java.util.List;

interface OilMaster {
	/**
	 * 上报数据
	 */
	class StationsViewHolder {
		/**
		 * Free-text note sent with each price report.
		 */
		EditText append; 
	}

	class StationsLogic extends	UILogic<PtaActivity, OilMaster.StationsViewHolder>	implements PtaUI {
		static final String TAG = StationsLogic.class.getName();

		StationsLogic(final PtaActivity mActivity, StationsViewHolder stationsViewHolder) {
			super(mActivity, stationsViewHolder);
		}

		@Override
		public void onClick(View v) { 
		}

		@Override
		public void initUI(Object... params) {
		 
		}

		void getStationsInfo(String pid) {
			OilInformationGetHandler handler = new OilInformationGetHandler(new IOilInformationGetView() {

				@Override
				public void getOilInformationSuccess(
						GasStationOilInformation info) {
				}

				@Override
				public void getOilInformationFailed(int error) {
					PtaDebug.e(TAG, "获取油价信息失败" + error);
				}
			},mActivity.getMainLooper());
			handler.getOilInformation(pid);
		}
  
		void sendOilInformation(String pid, byte[] image, byte[] audio, OilType type, List<OilPrice> prices) {

			OilInformationSendHandler handler = new OilInformationSendHandler(new IOilInformationSendView() {
				@Override
				public void sendOilInformationSuccess(String id) {

				}

				@Override
				public void sendOilInformationFailed(int error) {
					PtaDebug.d(TAG, "上报油价失败" + error);
				}
			},mActivity.getMainLooper());
			// mViewHolder.append must be assigned before this is called, since its current text is
			// sent as the last argument; the oil type is sent as its index field.
			handler.sendOilInformation(((PtaActivity) mActivity).cuid, pid, image, audio, type.index, prices, mViewHolder.append.getText().toString());
		}

	}

 
	
}
