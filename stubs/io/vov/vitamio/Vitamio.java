// Stands in for the Vitamio player SDK: its players hand on to android.media.MediaPlayer, so there are no native
// libraries to unpack and initialising always succeeds.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

	public static boolean initialize(Context context, int rawLibResId) {
		return true;
	}
}
