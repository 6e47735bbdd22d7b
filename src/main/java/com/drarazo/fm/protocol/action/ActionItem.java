/*
 * A gson-filled value with read-only getters, plus a comparator that orders items by their private
 * sort field, which has no getter of its own.
 */
package com.drarazo.fm.protocol.action;

import java.io.Serializable;
import java.util.Comparator;

/**
 * One extra field of an activity's sign-up form, read by gson from the activity's extendItemList.
 * type 1 is numeric, 2 and 3 are dates, others text; isNeeded > 0 makes it required.
 */
public class ActionItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private int type;
	private int isNeeded;
	private int sort;

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public int getIsNeeded() {
		return isNeeded;
	}

	/**
	 * Orders the fields by their sort value, lowest first.
	 */
	public static class ComparatorActionItem implements Comparator<ActionItem> {
		@Override
		public int compare(ActionItem a, ActionItem b) {
			// Comparing rather than subtracting keeps very large or negative sort values from
			// overflowing.
			return a.sort < b.sort ? -1 : (a.sort == b.sort ? 0 : 1);
		}
	}
}
