/*
 * Runs on a worker thread. It shrinks the captured picture, saves it under a new random file name,
 * stores that path in the report logic and deletes the original, then posts a loading dismissal to
 * the main thread.
 */
package com.drarazo.pta.report;

import android.graphics.Bitmap;

import com.drarazo.pta.misc.FileHolder;
import com.drarazo.pta.misc.PictureHolder;
import com.drarazo.pta.report.ReportMaster.ReportLogic;

import java.io.File;

final class SaveImageTask implements Runnable {
	final ReportLogic logic;
	private final String imageFilePath;

	SaveImageTask(ReportLogic logic, String imageFilePath) {
		this.logic = logic;
		this.imageFilePath = imageFilePath;
	}   

	@Override
	public void run() {
		Bitmap bitmap = PictureHolder.getSmallBitmap(imageFilePath, true);
		String desFile = FileHolder.RandomFileName.getPicFileName();
		FileHolder.saveFile(new File(desFile), FileHolder.bitmap2Bytes(bitmap));
		logic.imgFilePath = desFile;
		new File(imageFilePath).delete();

		logic.handler.post(new DismissLoadingTask(this));
	}

}
