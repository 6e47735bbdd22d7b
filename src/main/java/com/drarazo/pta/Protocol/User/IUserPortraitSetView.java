/*
 * Receives the outcome of setting a portrait: an image string on success, or an error code.
 */
package com.drarazo.pta.Protocol.User;

public interface IUserPortraitSetView {

	void setUserPortraitSuccess(String image);
	void setUserPortraitFailed(int result);
}
