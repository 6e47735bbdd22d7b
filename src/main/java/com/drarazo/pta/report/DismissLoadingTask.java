/*
 * Runnable posted to the main handler after an image save that hides the activity's loading
 * indicator.
 */
package com.drarazo.pta.report;

final class DismissLoadingTask implements Runnable {

	final SaveImageTask saveTask;
	DismissLoadingTask(SaveImageTask saveTask ){
		this.saveTask = saveTask;
	}
	@Override
	public void run() {
		saveTask.logic.mActivity.dismissLoading();
	}

}
