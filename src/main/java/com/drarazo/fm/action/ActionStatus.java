/*
 * Maps the numeric status codes 0 to 5 to fixed badge labels, with NULL and an empty label for any
 * other code.
 */
package com.drarazo.fm.action;

public enum ActionStatus {
	NULL(-1, ""),
	PREPARATION(0, "  筹备中"),
	PUBLISHED(1, "  已发布"),
	REGISTRATION(2, "火热报名中"),
	REGISTRATION_END(3, "报名已结束"),
	ACTIVITIES(4, "  进行中"),
	END(5, "  已结束");

	ActionStatus(int index, String name) {
		this.index = index;
		this.name = name;
	}

	public int index = -1;
	public String name = "";

	/**
	 * Any code outside 0 to 5, for example -1 or 6, falls through to the default and returns NULL.
	 */
	public static ActionStatus valueBy(int index) {
		ActionStatus status = ActionStatus.NULL;
		switch (index) {
	 	case 0:
	 		status = ActionStatus.PREPARATION;
	 		break;
	 	case 1:
	 		status = ActionStatus.PUBLISHED;
	 		break;
	 	case 2:
	 		status = ActionStatus.REGISTRATION;
	 		break;
	 	case 3:
	 		status = ActionStatus.REGISTRATION_END;
	 		break;
	 	case 4:
	 		status = ActionStatus.ACTIVITIES;
	 		break;
	 	case 5:
	 		status = ActionStatus.END;
	 		break;
		default:
			break;
		}
		return status;
	}

}
