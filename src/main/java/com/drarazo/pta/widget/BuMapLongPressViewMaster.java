/*
 * Bundles the panel shown after a map long press. MapLongPressViewLogic wires five buttons and an
 * address field from a view, forwards each click to a BuMapLongPressListener and then reports
 * dismissal. It fills the address either through GetSetBuAddressHolder or through an
 * AddressGetHandler request. initUI must run before onClick, setPoint or the address queries,
 * because they read the ViewHolder fields it fills, and setPoint must come before either query
 * because it stores the coordinates they use. addToParent and removeFromParent swap the panel into
 * a container and keep the flag that isShow reports.
 */
package com.drarazo.pta.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.drarazo.pta.Protocol.POI.AddressGetHandler;
import com.drarazo.pta.Protocol.POI.IAddressGetView;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.gis.BuAddressMemoryCache;
import com.drarazo.pta.gis.GetSetBuAddressHolder;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.StringUtils;

import java.lang.ref.WeakReference;

public interface BuMapLongPressViewMaster {

	public interface CallBackListener {
		public void callback();

	}

	class MapLongPressViewLogic extends UILogic<View, ViewHolder> implements
			PtaUI {
		static final String TAG = MapLongPressViewLogic.class.getName();
		private PtaActivity ptaActivity = null;
		private BuMapLongPressListener buPopMenuListener = null;
		/**
		 * Built with 2 and a fresh BuAddressMemoryCache; queryAddress is its only user here.
		 */
		private GetSetBuAddressHolder buAddressGetSetHolder = null;
		/**
		 * Point coordinates written by setPoint and read by both query methods; they stay 0.0
		 * until setPoint runs.
		 */
		private double x;
		private double y;
		/**
		 * Taken from initUI's first parameter and handed back to the listener on every dismissal.
		 */
		private boolean isLongPress = false;
		private boolean show = false;

		public MapLongPressViewLogic(View t, PtaActivity ptaActivity,
				BuMapLongPressListener buPopMenuListener) {
			super(t, new ViewHolder());
			this.ptaActivity = new WeakReference<PtaActivity>(ptaActivity)
					.get();
			this.buAddressGetSetHolder = new GetSetBuAddressHolder(
					2, new BuAddressMemoryCache());
			this.buPopMenuListener = buPopMenuListener;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == mViewHolder.poi_requestion.getId()) {
				buPopMenuListener.requestionLogic();
			} else if (v.getId() == mViewHolder.poi_start.getId()) {
				buPopMenuListener.startLogic();
			} else if (v.getId() == mViewHolder.poi_end.getId()) {
				buPopMenuListener.endLogic();
			} else if (v.getId() == mViewHolder.poi_mark.getId()) {
				buPopMenuListener.markLogic(mViewHolder.buAddress.getText());
			} else if (v.getId() == mViewHolder.more_poi_ibtn.getId()) {
				buPopMenuListener.morePoiLogic();
			}
			// Runs after any click, even one whose id matches none of the buttons, so the listener
			// is always told to close the panel, along with the long-press flag.
			buPopMenuListener.onDismiss(isLongPress);

		}

		@Override
		public void initUI(Object... params) {
			// A missing first parameter (index out of range), a null (unboxing) or a non-Boolean
			// value (cast) all throw here, and each case falls back to false.
			try {
				isLongPress = (Boolean) params[0];
			} catch (Exception ex) {
				isLongPress = false;
			}
			mViewHolder.poi_requestion = (Button) mActivity
					.findViewById(R.id.poi_requestion);
			mViewHolder.poi_start = (Button) mActivity
					.findViewById(R.id.poi_start);
			mViewHolder.poi_end = (Button) mActivity.findViewById(R.id.poi_end);
			mViewHolder.poi_mark = (Button) mActivity
					.findViewById(R.id.poi_mark);
			mViewHolder.more_poi_ibtn = (ImageButton) mActivity
					.findViewById(R.id.more_poi_ibtn);
			mViewHolder.buAddress = (BuAddress) mActivity
					.findViewById(R.id.bu_address);
			// The click listener is still set below, so making this button visible again is enough
			// to route its clicks to markLogic.
			mViewHolder.poi_mark.setVisibility(View.GONE); // 屏蔽标记按钮

			mViewHolder.poi_requestion.setOnClickListener(this);
			mViewHolder.poi_start.setOnClickListener(this);
			mViewHolder.poi_end.setOnClickListener(this);
			mViewHolder.poi_mark.setOnClickListener(this);
			mViewHolder.more_poi_ibtn.setOnClickListener(this);
		}

		public boolean isShow() {
			return show;
		}

		public void addToParent(ViewGroup parent) {
			// Clears any other child first, so the container holds only this panel afterwards.
			parent.removeAllViews();
			parent.addView(mActivity);
			show = true;
		}

		public void removeFromParent(ViewGroup parent) {
			show = false;
			parent.removeAllViews();
		}

		public void hindMark() {
			mViewHolder.poi_mark.setVisibility(View.GONE);
		}

		public void setPoint(double x, double y) {
			// Shows loading before any query; queryAddress2 clears it again in both its success
			// and failure callbacks.
			mViewHolder.buAddress.showLoading();
			this.x = x;
			this.y = y;
		}

		public void queryAddress(String address) {
			buAddressGetSetHolder.setAddress(address, this.x, this.y,
					mViewHolder.buAddress);
		}

		/**
		 * Asks AddressGetHandler for the address at the stored point, with callbacks run on the
		 * activity's main looper. On failure the passed address is shown as a fallback, and an
		 * empty one shows the address_loading_error string instead.
		 */
		public void queryAddress2(final String address) {
			AddressGetHandler addressGetHandler = new AddressGetHandler(
					new IAddressGetView() {

						@Override
						public void getAddressSuccess(String address) {
							mViewHolder.buAddress.dissmisLoading();
							mViewHolder.buAddress.setText(address);
						}

						@Override
						public void getAddressFailed(int errorcode) {
							mViewHolder.buAddress.dissmisLoading();
							if (StringUtils.isEmpety(address)) {
								mViewHolder.buAddress
										.setText(R.string.address_loading_error);
							} else {
								mViewHolder.buAddress.setText(address);
							}
							PtaDebug.e(TAG, "地址获取失败:" + errorcode);
						}
					}, ptaActivity.getMainLooper());
			addressGetHandler.getAddress(x, y);
		}

		

		/**
		 * Returns whatever the field currently shows, which may be fallback or error text rather
		 * than a resolved address.
		 */
		public String getAddress() {
			return mViewHolder.buAddress.getText().toString();
		}

	}

	class ViewHolder {
		Button poi_requestion;
		Button poi_start;
		Button poi_end;
		Button poi_mark;
		ImageButton more_poi_ibtn;
		BuAddress buAddress;
	}

	public interface BuMapLongPressListener {
		public void morePoiLogic();

		public void requestionLogic();

		public void startLogic();

		public void endLogic();

		public void markLogic(String address);

		public void onDismiss(boolean isLongPress);

	}
}
