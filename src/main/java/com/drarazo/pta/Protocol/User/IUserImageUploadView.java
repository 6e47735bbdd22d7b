/*
 * Receives the outcome of an image upload: the returned image id or an error code.
 */
package com.drarazo.pta.Protocol.User;

public interface IUserImageUploadView {

	void uploadUserImageSuccess(String imageId);
	void uploadUserImageFailed(int result);
}
