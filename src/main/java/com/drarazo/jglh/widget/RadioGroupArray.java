/*
 * Makes several RadioGroups act as one: each added group reports its checks here, and a check in
 * one group clears all the others, so a user's choice leaves only that button checked. One
 * external listener receives the forwarded checks. The lookup methods search the children of every
 * group and cast each child to RadioButton.
 */
package com.drarazo.jglh.widget;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

public class RadioGroupArray implements RadioGroup.OnCheckedChangeListener {

	private List<RadioGroup> rglist = null;
	private RadioGroup.OnCheckedChangeListener listener = null;

	public RadioGroupArray() {
		reset();
	}
	
	public RadioGroup.OnCheckedChangeListener getOnCheckedChangeListener() {
		return listener;
	}
	public void setOnCheckedChangeListener(
			RadioGroup.OnCheckedChangeListener l) {
		this.listener = l;
	}

	/**
	 * Detaches this object from the previous groups before starting a fresh, empty list.
	 */
	public void reset() {
		if (null!=rglist){
			for(RadioGroup rg : rglist){
				rg.setOnCheckedChangeListener(null);
			}
		}
		rglist = new ArrayList<RadioGroup>();
	}

	// 添加rg
	public void addRadioGroup(RadioGroup rg) {
		rglist.add(rg);
		rg.setOnCheckedChangeListener(this);
	}

	public int getCheckedRadioButtonId() {
		// Returns the first checked id in list order, or -1 when no group has a checked button.
		int result = -1;
		for (RadioGroup rg : rglist) {
			result = rg.getCheckedRadioButtonId();
			if (result >= 0) break;
		}
		return (result);
	}

	public RadioButton getCheckedRadioButton() {
		int id = getCheckedRadioButtonId();

		return ((id < 0) ? null : (RadioButton) getChildById(id));
	}
	
	public void setRadioButtonByType(final int trafficMessageType){
		final RadioButton child = getChildByTag(trafficMessageType + "");
		if(null != child){
			// Every group is cleared first; setChecked then fires onCheckedChanged, which forwards
			// the new id to the listener.
			clearCheck(null);
			child.setChecked(true);
		}
	}
	
	public RadioButton getChildByTag(String tag) {
		RadioButton result = null;

		for (RadioGroup rg : rglist) {
			for (int i = 0; i < rg.getChildCount(); i++) {
				RadioButton rb = (RadioButton) rg.getChildAt(i);
				if (rb.getTag().toString().equals(tag)) {
					// There is no break, so when several buttons match, the last one in list order
					// is returned.
					result = rb;
				}
			}
		}

		return (result);
	}
	public RadioButton getChildById(int id) {
		RadioButton result = null;

		for (RadioGroup rg : rglist) {
			for (int i = 0; i < rg.getChildCount(); i++) {
				RadioButton rb = (RadioButton) rg.getChildAt(i);
				if (rb.getId() == id) {
					result = rb;
				}
			}
		}

		return (result);
	}

	public void clearCheck(RadioGroup exclude_group) {
		for (RadioGroup rg : rglist) {
			// Groups are matched by view id, so any group sharing the excluded group's id is
			// skipped as well.
			if (null!=exclude_group && exclude_group.getId() == rg.getId())	continue;
			rg.clearCheck();
		}
	}

	public void onCheckedChanged(RadioGroup rgc, int checkedId) {
		// clearCheck makes each cleared group report -1 here, so this early return keeps the
		// clearing from repeating itself or reaching the listener.
		if (checkedId <= 0)	return;

		RadioButton rb = getChildById(checkedId);
		// Only a button that ended up checked clears the other groups.
		if (rb.isChecked())
			clearCheck(rgc);

		if (null != listener)	listener.onCheckedChanged(rgc, checkedId);
	}
}
