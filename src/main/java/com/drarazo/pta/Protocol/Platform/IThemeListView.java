/*
 * Receives the parsed theme list, or an int failure code instead.
 */
package com.drarazo.pta.Protocol.Platform;

import java.util.List;

public interface IThemeListView {
	void listThemeSuccess(List<Theme> themes);
	void listThemeFailed(int statc);
}
