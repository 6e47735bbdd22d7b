/*
 * Two selection states, each holding a fixed numeric index, 1 or 2.
 */
package com.drarazo.pta.mode;

public enum ButtonStatus {
	SELECTED(1) ,UN_SELECTED(2);
	public int index = 0 ;
	private ButtonStatus(int index){
		this.index= index;
	}
}
