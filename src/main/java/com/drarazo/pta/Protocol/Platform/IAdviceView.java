/*
 * Callback contract receiving a feedback submission's reply text or failure code.
 */
package com.drarazo.pta.Protocol.Platform;

public interface IAdviceView {
	void adviceSuccess(String result);
	void adviceFailed(int statuscode);
}
