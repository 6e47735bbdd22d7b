/*
 * Delayed Runnable, posted from the camera icon click, that starts a capture through the report's
 * camera logic.
 */
package com.drarazo.pta.report;

import com.drarazo.pta.report.ReportMaster.ReportLogic;

final class TakePictureTask implements Runnable {

	final ReportLogic logic;
	TakePictureTask(ReportLogic logic ){
		this.logic = logic;
	}
	@Override
	public void run() {
		logic.buCameraLogic.takePicture();
	}

}
