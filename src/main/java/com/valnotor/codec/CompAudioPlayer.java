/*
 * Chooses a player for each file by its name. Names starting with "A_" go to a new SpeexPlayer,
 * which replaces and stops any previous one, and all other names go to the shared AudioPlayer.
 * stop halts both players.
 */
package com.valnotor.codec;

import android.media.AudioTrack;

import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.common.audio.OnPlayCompletedListener;

import java.io.File;

public class CompAudioPlayer {
	
	protected AudioTrack player;
	protected static CompAudioPlayer instance;
	protected OnPlayCompletedListener onPlayCompletedListener;
	
    /**
     * Only the "A_" part of this versioned prefix is checked when choosing a player.
     */
    public static String versionFileIcon = "A_" + RadioApplication.Version + "_";
	public static String checkVersionFileIcon = "A_" ;
	private SpeexPlayer splayer;
	
	protected CompAudioPlayer(){
	}
	
	public static CompAudioPlayer getInstance(){
		if(null == instance)
			instance = new CompAudioPlayer();
		return instance;
	}
	
	public boolean play(File file){
		try{
			String playFileName = file.getName().toString();
			// files carrying the version prefix are played with the Speex decoder
			if(playFileName.startsWith(checkVersionFileIcon))
			{
				if( splayer != null )
					splayer.stopPlay();
				splayer = new SpeexPlayer(file.getAbsolutePath()); 
				splayer.startPlay(); 
			}
			else
			{
				AudioPlayer.getInstance().play(file); 
			}
		}catch(Exception e) {
		}
		// play returns false whether or not playback started, and any exception is swallowed.
		return false;
	}
	
	public void stop()  {
		try
		{
			AudioPlayer.getInstance().stop();
			if( splayer != null )
			{
				splayer.stopPlay(); 
				splayer = null;
			}
		}catch(Exception e) {
		}
	}
	
}
