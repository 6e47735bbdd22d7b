/*
 * Shows a single traffic message in the map view's callout. initUI finds the map view, inflates a
 * container layout and caps the callout size to the screen. showCallout fills that container with
 * the view built by MessageCommentLogic and animates the callout at the message's coordinates.
 * initUI must run before showCallout, dismissCallout or isShowing, since all three use the callout
 * it fetches.
 */
package com.drarazo.pta.traffic;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.esri.android.map.Callout;
import com.esri.core.geometry.Point;
import com.drarazo.pta.Protocol.Message.TrafficMessage;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.gis.BuAddressMemoryCache;
import com.drarazo.pta.gis.GisHolder;
import com.drarazo.pta.gis.MochaMapView;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;

interface MessageCalloutMaster {
	static final int STOP_PALYER = 489616;

	class MessageCalloutViewHolder {
		MochaMapView mapView;

	}

	class MessageCalloutLogic extends
			UILogic<PtaActivity, MessageCalloutViewHolder> implements PtaUI,
			MessageCommentMaster, MessageCommentMaster.IViewHolder {

		static final String TAG = MessageCalloutLogic.class.getName();
		private LayoutInflater inflater;

		/**
		 * Filled once in the constructor from the default display and read only when sizing the
		 * callout.
		 */
		private DisplayMetrics _dm = new DisplayMetrics();
		private Callout callout;
		private LinearLayout rootView;
		private Point tempPoint;

		private MessageCommentLogic messageCommentLogic;

		public MessageCalloutLogic(PtaActivity t,
				BuAddressMemoryCache buAddressMemoryCache) {
			super(t, new MessageCalloutViewHolder());
			// Builds the view for each message shown in the callout.
			this.messageCommentLogic = new MessageCommentLogic(mActivity, true,buAddressMemoryCache);
			this.inflater = LayoutInflater.from(mActivity);
			this.mActivity.getWindowManager().getDefaultDisplay()
					.getMetrics(this._dm);
		}

		@Override
		public void onClick(View v) {

		}

		@Override
		public void initUI(Object... params) {
			mViewHolder.mapView = (MochaMapView) mActivity.findViewById(R.id.mapview);
			this.rootView = (LinearLayout) inflater.inflate(
					R.layout.pta_traffic_message_callout, null);
			initCallout();
		}

		private void initCallout() {
			callout = mViewHolder.mapView.getCallout();
			// In landscape, height and width are swapped: with metrics 1080 wide and 1920 high,
			// this branch gives a max width of 1920 and a max height of 960, while portrait gives
			// 1080 by 960.
			if (this.mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				callout.setMaxWidth(_dm.heightPixels);
				callout.setMaxHeight(_dm.widthPixels / 2);
			} else {
				callout.setMaxWidth(_dm.widthPixels);
				callout.setMaxHeight(_dm.heightPixels / 2);
			}
			// This initial offset is overwritten with (0, 15) each time showCallout runs.
			callout.setOffset(0, -15);
		}

		@SuppressLint("CutPasteId")
		private View getConvertView(int pos) {

			return null;
		}

		void showCallout(float x, float y, TrafficMessage trafficMessage) {
			// The message coordinates are treated as lon/lat; they are converted with
			// lonLat2Mercator before the callout is anchored.
			tempPoint = new Point(trafficMessage.getX(), trafficMessage.getY());
			Point point = mViewHolder.mapView.toScreenPoint(tempPoint);
			float screenx = (float) point.getX();
			float screeny = (float) point.getY();

			View convertView = null;
			// With a null convertView, the comment logic is asked for a view with nothing to reuse
			// on every call.
			convertView = this.messageCommentLogic.getView(trafficMessage,
					convertView);

			// Emptying the container first leaves only the current message inside the callout.
			rootView.removeAllViews();
			rootView.addView(convertView);
			callout.refresh();
			callout.setOffset(0, 15);
			callout.animatedShow(GisHolder.lonLat2Mercator(tempPoint), rootView);

		}

		void dismissCallout() {
			// Hides only when showing, so calling this repeatedly is harmless.
			if (callout.isShowing()) {
				callout.animatedHide();
			}
		}

		boolean isShowing() {
			return callout.isShowing();
		}

	}
}
