/*
 * Process-wide holder for one Vitamio VideoView that the rest of the app starts, pauses, resumes
 * and stops through null-checked wrappers. It also records which kind of playback is running,
 * using the live, replay and on-demand constants. A flag notes whether the last pause came from a
 * phone call, so the phone listener can resume only what it paused.
 */
package com.drarazo.jglh.jgzx.common;

import io.vov.vitamio.widget.VideoView;

public class CommonRadioPlayer {

	public static final int TRA_LIVE_PLAY  = 9;	// 直播
	public static final int TAR_BACK_PLAY  = 18;  // 回放
	public static final int CHA_VDIO_PLAY  = 22;  // 点播
	private static CommonRadioPlayer instance;
	private VideoView player;

	protected boolean isPausedByPhone=false;
	
	/**
	 * Holds one of the three play-mode constants once it has been set; at 0 both isLivePlayFlag
	 * and isBackPlayFlag are false.
	 */
	private int RADIO_FLAR = 0;  // 区分 直播、回访和点播的播放
	
	protected CommonRadioPlayer() {
	}

	public boolean pausedByPhone() {
		return isPausedByPhone;
	}

	public VideoView getPlayer() {
		return player;
	}

	public void setPlayer(VideoView player) {
		this.player = player;
	}

	/**
	 * The single instance is created lazily on the first call, and every caller shares it.
	 */
	public static CommonRadioPlayer getInstance() {
		if (instance == null) {
			instance = new CommonRadioPlayer();
		}
		return instance;
	}
	
	public void releasePlayer(){
		if (player != null)
			player.stopPlayback();
	}

	public void startPlayer() {
		if (player != null)
			player.start();
	}

	/**
	 * Each pause overwrites the phone flag, so a later pause passed false clears an earlier phone
	 * pause.
	 */
	public void pausePlayer(Boolean isPhone) {
		if (player != null){
			player.pause();
			this.isPausedByPhone = isPhone;
		}
	}

	public void resumePlayer() {
		if (player != null){
			player.resume();
		}
	}
	
	public boolean isInitialized(){
		return player != null;
	}
	
	public boolean isPlaying(){
		return player == null ? false : player.isPlaying();
	}

	
	public int getRADIO_FLAR() {
		return RADIO_FLAR;
	}

	public void setRADIO_FLAR(int rADIO_FLAR) {
		RADIO_FLAR = rADIO_FLAR;
	}

	
	public boolean isLivePlayFlag() {
		return RADIO_FLAR ==  TRA_LIVE_PLAY ;
	}
	
	public boolean isBackPlayFlag() {
		return RADIO_FLAR ==  TAR_BACK_PLAY ;
	}
}
