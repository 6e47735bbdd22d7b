// Stands in for the Vitamio player SDK's playback controls (the app makes them and hides them at once).
package io.vov.vitamio.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaController extends FrameLayout {

	public MediaController(Context context) {
		super(context);
	}

	public void hide() {
		setVisibility(GONE);
	}
}
