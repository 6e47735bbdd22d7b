/*
 * Declares the parts of the traffic-report menu. Logic finds seven report buttons in a root view,
 * registers itself as their click handler and maps each click to the matching BuPopMenuListener
 * method. ViewHolder holds those buttons and the menu root. BuPopMenuListener also carries onShow
 * and onDismiss, which BuPopMenu calls around the popup's life. initUI must run before any click
 * arrives, because onClick compares ids with the ViewHolder fields it fills.
 */
package com.drarazo.pta.widget;

import android.view.View;
import android.widget.Button;

import com.drarazo.pta.R;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;

public interface BuPopMenuMaster {

	class Logic extends UILogic<View, ViewHolder> implements PtaUI {
		private BuPopMenuListener buPopMenuListener;

		Logic(View t, ViewHolder v, BuPopMenuListener buPopMenuListener) {
			super(t, v);
			this.buPopMenuListener = buPopMenuListener;
		}

		@Override
		public void onClick(View v) {
			// Matched in order by view id; a view whose id is none of the seven triggers no call.
			if (v.getId() == mViewHolder.traffic_bridge_abnormal.getId()) {
				buPopMenuListener.traffic_bridge_abnormal();
			} else if (v.getId() == mViewHolder.traffic_traffic_signal.getId()) {
				buPopMenuListener.traffic_traffic_signal();
			} else if (v.getId() == mViewHolder.traffic_covers.getId()) {
				buPopMenuListener.traffic_covers();
			} else if (v.getId() == mViewHolder.traffic_traffic_accidents
					.getId()) {
				buPopMenuListener.traffic_traffic_accidents();
			} else if (v.getId() == mViewHolder.traffic_construction.getId()) {
				buPopMenuListener.traffic_construction();
			} else if (v.getId() == mViewHolder.traffic_traffic_offense.getId()) {
				buPopMenuListener.traffic_traffic_offense();
			} else if (v.getId() == mViewHolder.traffic_traffic_control.getId()) {
				buPopMenuListener.traffic_traffic_control();
			}
		}

		@Override
		public void initUI(Object... params) {
			// The root is stored but given no click handler, so taps on the menu background reach
			// no listener method.
			mViewHolder.pop_menu_root = ((View) mActivity).findViewById(R.id.pop_menu_root);	
			mViewHolder.traffic_bridge_abnormal = (Button) mActivity
					.findViewById(R.id.traffic_bridge_abnormal);
			mViewHolder.traffic_traffic_signal = (Button) mActivity
					.findViewById(R.id.traffic_traffic_signal);
			mViewHolder.traffic_covers = (Button) mActivity
					.findViewById(R.id.traffic_covers);
			mViewHolder.traffic_traffic_accidents = (Button) mActivity
					.findViewById(R.id.traffic_traffic_accidents);
			mViewHolder.traffic_construction = (Button) mActivity
					.findViewById(R.id.traffic_construction);
			mViewHolder.traffic_traffic_offense = (Button) mActivity
					.findViewById(R.id.traffic_traffic_offense);
			mViewHolder.traffic_traffic_control = (Button) mActivity
					.findViewById(R.id.traffic_traffic_control);

			// Every button uses this one Logic as its listener, which is why onClick tells them
			// apart by id.
			mViewHolder.traffic_bridge_abnormal.setOnClickListener(this);
			mViewHolder.traffic_traffic_signal.setOnClickListener(this);
			mViewHolder.traffic_covers.setOnClickListener(this);
			mViewHolder.traffic_traffic_accidents.setOnClickListener(this);
			mViewHolder.traffic_construction.setOnClickListener(this);
			mViewHolder.traffic_traffic_offense.setOnClickListener(this);
			mViewHolder.traffic_traffic_control.setOnClickListener(this);

		}
	}

	class ViewHolder {
		View pop_menu_root;
		Button traffic_bridge_abnormal;
		Button traffic_traffic_signal;
		Button traffic_covers;
		Button traffic_traffic_accidents;
		Button traffic_construction;
		Button traffic_traffic_offense;
		Button traffic_traffic_control;
	}

	public interface CallBackListener {
		public void callback();

	}

	/**
	 * The seven report callbacks fire from Logic.onClick; onShow and onDismiss are called by
	 * BuPopMenu.
	 */
	public interface BuPopMenuListener {
		public void traffic_bridge_abnormal();

		public void traffic_traffic_signal();

		public void traffic_covers();

		public void traffic_traffic_accidents();

		public void traffic_construction();

		public void traffic_traffic_offense();

		public void traffic_traffic_control();

		public void onDismiss();

		public void onShow();

	}
}
