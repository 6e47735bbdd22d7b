/*
 * Handles the play-stop alarm scheduled by ProgramHelper. It stops playback on the current player
 * fragment if one exists, then resets the stored play time to 0 so the dropdown shows no choice.
 */
package com.drarazo.jglh.jgzx.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.jgzx.TrafficRadioPlayerUnifyFragment;

public class RadioPlayAlarmreceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals("playAlarmTimeOut")) {
            // Exceptions are swallowed; if stopPlay throws, the play time is not reset.
            try {
				if(TrafficRadioPlayerUnifyFragment.getInstance() != null){
					 TrafficRadioPlayerUnifyFragment.getInstance().stopPlay();
				  }
				  RadioApplication.getApplication().setPlayTime(0);
			} catch (Exception e) {
			}
		}

	}

}
