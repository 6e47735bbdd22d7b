/*
 * Callback contract for VersionHandler, with one method per outcome.
 */
package com.drarazo.protocol.platform;

public interface VersionListener
{
	void checkVersionSuccess(AppInformation info);

	void checkVersionFailed(int errorcode);

}
