/*
 * Callbacks reporting failure, progress, or success with a local path.
 */
package com.drarazo.jglh.widget;

public interface OnResourceProparedListener {
	
	void onFailed();
	
	void onProgress(int progress);
	
	void onSuccess(String localPath);

}
