/*
 * Reuses the whole action screen and hides its title layout after super.onCreate has inflated it;
 * GONE frees that space for the rest of the layout.
 */
package com.drarazo.jglh.action;

import android.os.Bundle;
import android.view.View;

import com.drarazo.pta.R;

/**
 * ActionDetailActivity without its title bar (the send-prize page of the chat room).
 */
public class ActionDetailNoTiActivity extends ActionDetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.action_title_layout).setVisibility(View.GONE);
	}
}
