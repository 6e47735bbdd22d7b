/*
 * Receives a praise outcome: plain success, or failure with an integer error code.
 */
package com.drarazo.pta.Protocol.Message;

public interface ITrafficMessagePraiseView {
	void praiseMessageSuccess();
	void praiseMessageFailed(int errorCode);
}
