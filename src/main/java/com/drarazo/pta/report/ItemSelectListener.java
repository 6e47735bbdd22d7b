/*
 * Handles a choice in the photo options dialog. It always closes the dialog, and only the first
 * entry clears the saved image path and restarts the camera preview.
 */
package com.drarazo.pta.report;

import com.drarazo.pta.report.ReportMaster.ReportLogic;
import com.drarazo.pta.widget.BuListDialog;

class ItemSelectListener extends BuListDialog.AlertDialogItemListener {
	final ReportLogic logic;
	private final BuListDialog dialog;

	ItemSelectListener(ReportLogic logic,BuListDialog dialog) {
		this.logic = logic;
		this.dialog = dialog;
	}

	@Override
	public void onItemOnclick(int position) {
		dialog.dismiss();
		switch (position) {
		case 0:
			logic.imgFilePath = "";
			logic.restartPreview();
			break;
		default:
			break;

		}
	}

}
