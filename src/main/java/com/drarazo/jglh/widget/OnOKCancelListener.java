/*
 * Callbacks for the confirm and cancel choices of a prompt dialog.
 */
package com.drarazo.jglh.widget;

public interface OnOKCancelListener {
	
	void onOK();
	
	void onCancel();
	
}
