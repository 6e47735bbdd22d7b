/*
 * Receives the synced news flash items, or an error code on failure.
 */
package com.drarazo.fm1041.protocol.news;

import java.util.List;

public interface IFM1041NewsFlashView {

	void syncFM1041NewsFlashSuccess(List<NewsFlash> news);

	void syncFM1041NewsFlashFailed(int errorCode);
}
