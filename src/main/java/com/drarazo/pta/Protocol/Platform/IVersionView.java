/*
 * Receives version code, name, download URL and update log, or a failure code.
 */
package com.drarazo.pta.Protocol.Platform;

public interface IVersionView {
	void checkVersionSuccess(int versionCode, String versionName, String downloadUrl, String updateLog);
	void checkVersionFailed(int statuscode);
}
