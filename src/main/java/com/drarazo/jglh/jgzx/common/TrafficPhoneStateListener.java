/*
 * Pauses the shared radio player when a call rings and resumes it when the line goes idle. It
 * resumes only when the pause was flagged as coming from the phone.
 */
package com.drarazo.jglh.jgzx.common;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class TrafficPhoneStateListener extends PhoneStateListener {

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE://空闲
			CommonRadioPlayer instanceIDLE = CommonRadioPlayer.getInstance();
			// Resumes only a phone pause, so a player the user paused stays paused after the call.
			if(instanceIDLE.isInitialized()){
			  if(instanceIDLE.pausedByPhone())
				   instanceIDLE.resumePlayer();
			  }
			break;
		case TelephonyManager.CALL_STATE_RINGING://来电
			CommonRadioPlayer instanceRINGING = CommonRadioPlayer.getInstance();
			if(instanceRINGING.isInitialized()){
			  // Pauses with the phone flag set only if something is playing, so a silent player is
			  // not marked for resuming.
			  if(instanceRINGING.isPlaying())
				   instanceRINGING.pausePlayer(true);
			  }

		// The ringing case falls through to here; off-hook leaves the player as it is.
		case TelephonyManager.CALL_STATE_OFFHOOK://通话
			break;
		}
	}
}
