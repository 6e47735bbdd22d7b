/*
 * Builds the congestion report form on top of the shared ReportLogic. initUI creates a ReportLogic
 * subclass that takes its level and orientation from two radio groups. It also tags each radio
 * button with the integer code to send and preselects serious jam and forward. Clicks and location
 * registration are passed straight to ReportLogic, so initUI has to run before any of them.
 * Validation runs the shared checks first and then requires a choice in each group.
 */
package com.drarazo.pta.report;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.misc.ToastHolder;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;

interface Report4CongestionMaster extends ReportMaster {

	class CongestionViewHolder {
		RadioGroup report_direction, congestion_type;
		RadioButton report_direction_forward, report_direction_double,
				report_direction_reverse;
		RadioButton congestion_type_unimpeded, congestion_type_slow_moving,
				congestion_type_serious_traffic_jam, congestion_type_blocked;
	}

	class CongestionLogic extends UILogic<PtaActivity, CongestionViewHolder>
			implements PtaUI {

		static final String TAG = CongestionLogic.class.getName();

		/**
		 * Created in initUI and null until then, so onClick and the location methods depend on
		 * initUI having run.
		 */
		private ReportLogic reportLogic;

		public CongestionLogic(PtaActivity t, CongestionViewHolder v) {
			super(t, v);
		}

		public void registerLocation() {
			reportLogic.registerLocation();
		}

		public void unregisterLocation() {
			reportLogic.unregisterLocation();
		}

		@Override
		public void onClick(View v) {
			reportLogic.onClick(v);
		}

		@Override
		public void initUI(Object... params) {
			reportLogic = new ReportLogic(mActivity) {

				@Override
				protected int getLevel() {
					// Level and orientation are read from the checked radio buttons each time
					// ReportLogic asks; they are not cached.
					return getSubLevel();
				}

				@Override
				protected int getOrient() {
					return getSubOrient();
				}

				@Override
				protected boolean isValidate() {
					// The form checks run only when the base checks pass; otherwise the base check
					// is evaluated a second time and its result is returned.
					if (super.isValidate()) {
						return isSubValidate();
					} else {
						return super.isValidate();
					}
				}

			};
			reportLogic.initUI(params);
			mViewHolder.congestion_type = (RadioGroup) mActivity
					.findViewById(R.id.congestion_type);
			mViewHolder.congestion_type_unimpeded = (RadioButton) mActivity
					.findViewById(R.id.congestion_type_unimpeded);
			mViewHolder.congestion_type_slow_moving = (RadioButton) mActivity
					.findViewById(R.id.congestion_type_slow_moving);
			mViewHolder.congestion_type_serious_traffic_jam = (RadioButton) mActivity
					.findViewById(R.id.congestion_type_serious_traffic_jam);
			mViewHolder.congestion_type_blocked = (RadioButton) mActivity
					.findViewById(R.id.congestion_type_blocked);
			mViewHolder.report_direction = (RadioGroup) mActivity
					.findViewById(R.id.report_direction);

			mViewHolder.report_direction_forward = (RadioButton) mActivity
					.findViewById(R.id.report_direction_forward);
			mViewHolder.report_direction_double = (RadioButton) mActivity
					.findViewById(R.id.report_direction_double);
			mViewHolder.report_direction_reverse = (RadioButton) mActivity
					.findViewById(R.id.report_direction_reverse);

			// Tags hold the direction/level codes sent with the report
			mViewHolder.report_direction_forward
					.setTag(Integer.valueOf(1));
			// Direction codes do not follow button order: double is 3 and reverse is 2.
			mViewHolder.report_direction_double
					.setTag(Integer.valueOf(3));
			mViewHolder.report_direction_reverse
					.setTag(Integer.valueOf(2));

			// Congestion codes rise with severity, from 1 for unimpeded to 4 for blocked.
			mViewHolder.congestion_type_unimpeded
					.setTag(Integer.valueOf(1));
			mViewHolder.congestion_type_slow_moving
					.setTag(Integer.valueOf(2));
			mViewHolder.congestion_type_serious_traffic_jam
					.setTag(Integer.valueOf(3));
			mViewHolder.congestion_type_blocked
					.setTag(Integer.valueOf(4));

			mViewHolder.congestion_type_unimpeded.setOnClickListener(this);
			mViewHolder.congestion_type_slow_moving.setOnClickListener(this);
			mViewHolder.congestion_type_serious_traffic_jam
					.setOnClickListener(this);
			mViewHolder.congestion_type_blocked.setOnClickListener(this);

			mViewHolder.report_direction_forward.setOnClickListener(this);
			mViewHolder.report_direction_double.setOnClickListener(this);
			mViewHolder.report_direction_reverse.setOnClickListener(this);

			// With these defaults, a report sent without changes has level 3 and orientation 1.
			mViewHolder.congestion_type_serious_traffic_jam.setChecked(true);
			mViewHolder.report_direction_forward.setChecked(true);

		}

		final int getSubLevel() {
			// Maps the checked button id back to its view and parses that view's tag; with slow
			// moving checked, the tag 2 gives level 2.
			return Integer.valueOf(((PtaActivity) mActivity).findViewById(
					mViewHolder.congestion_type
							.getCheckedRadioButtonId()).getTag().toString());
		}

		final int getSubOrient() {
			return Integer.valueOf(((PtaActivity) mActivity).findViewById(
					mViewHolder.report_direction
							.getCheckedRadioButtonId()).getTag().toString());
		}

		final boolean isSubValidate() {
			boolean ret = true;
			// getCheckedRadioButtonId returns -1 when nothing is checked, which the <= 0 test
			// catches. Direction is checked first, so at most one toast appears per attempt.
			if (mViewHolder.report_direction.getCheckedRadioButtonId() <= 0) {
				ToastHolder.showErrorToast(mActivity,
						R.string.report_direction_not_selected);
				ret = false;
			} else if (mViewHolder.congestion_type.getCheckedRadioButtonId() <= 0) {
				ToastHolder.showErrorToast(mActivity,
						"请选择拥堵情况...");
				ret = false;
			}
			return ret;
		}

	}

}
