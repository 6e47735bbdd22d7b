/*
 * Callbacks that report a successful shufty praise or an error code.
 */
package com.drarazo.fm1041.protocol.Action;

public interface IFM1041ActionShuftyPraiseView {
	
	void praiseFM1041ActionShuftySuccess();
	
	void praiseFM1041ActionShuftyFailed(int errorCode);

}
