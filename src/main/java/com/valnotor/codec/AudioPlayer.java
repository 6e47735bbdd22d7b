/*
 * Plays a file through a shared AudioCodec into an 8000 Hz mono 16-bit streaming AudioTrack. The
 * instance registers itself with the codec as both data provider and processor: getByteData reads
 * raw bytes from the open file stream, and processAudioData writes sample buffers to the track.
 * The isPlaying flag and the stream field are shared by play, stop and getByteData. End of file or
 * a read error closes the stream and notifies the completion listener.
 */
package com.valnotor.codec;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.drarazo.jglh.common.audio.OnPlayCompletedListener;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioPlayer implements IAudioDataProvider,IAudioDataProcessor{
	public static final int SAMPLE_RATE = 8000;
	
	protected AudioCodec codec;
	protected DataInputStream is;
	protected AudioTrack player;
	protected boolean isPlaying;
	
	protected static AudioPlayer instance;
	protected OnPlayCompletedListener onPlayCompletedListener;
	protected AudioPlayer(){
		this.codec = new AudioCodec();
		this.codec.initialize();
		this.codec.setAudioDataProvider(this);
		this.codec.setAudioDataProcessor(this);
	
        // The track buffer is the platform minimum for this rate, channel layout and sample
        // encoding.
        int playBufSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
    	this.player = new AudioTrack(
    			AudioManager.STREAM_MUSIC,
                SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                playBufSize,
                AudioTrack.MODE_STREAM);
	}
	
	public static AudioPlayer getInstance(){
		if(null == instance)
			instance = new AudioPlayer();
		return instance;
	}
	
	public void setOnPlayCompletedListener(OnPlayCompletedListener onPlayCompletedListener)
	{
		this.onPlayCompletedListener = onPlayCompletedListener; 
	}
	
	
	public boolean play(File file){
		// A playback already in progress is stopped, then the thread pauses 100 ms before the new
		// file is opened; an interruption of that pause is ignored.
		if(this.isPlaying)
		{
			this.stop();
			try
			{
				Thread.sleep(100);
			}catch(InterruptedException e){}
		}
		try {
		    this.is = new DataInputStream(new  FileInputStream(file));
		    this.isPlaying = true;
		    this.codec.beginDecode();
		    this.player.play();
		} catch (FileNotFoundException e)
		{
			return false;
		}
		return true;
	}
	
	public void stop()
	{
		// isPlaying is cleared even when no stream is open, so stop can be called repeatedly.
		if(this.isPlaying && null != this.is)
		{
			try {
				this.is.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			this.is = null;
			this.player.stop();
		}
		this.isPlaying = false;
	}
	
	public boolean isTerminated()
	{
		return !isPlaying;
	}
	
	public int getAudioData(short[] buffer, int size)
	{
		return 0;
	}
	
	
	public int getByteData(byte[] buffer, int size)
	{
		int len = 0;
		try
		{
			len = this.is.read(buffer,0,size);
			// a short read means the end of the file was reached
			if(len < size)
			{
				this.is.close();
				this.is = null;
				this.isPlaying = false;
				if(null != this.onPlayCompletedListener)
				{
					this.onPlayCompletedListener.playCompleted();
				}
			}
		}catch (Throwable e) {
			e.printStackTrace();
			try
			{
				if(null != this.is)
				{
					this.is.close();
				}
			}catch (IOException e1) {	
			}
			this.is = null;
			this.isPlaying = false;
			if(null != this.onPlayCompletedListener)
			{
				this.onPlayCompletedListener.playCompleted();
			}
			len = 0;
		}
		return len;
	}
	
	public void processAudioData(short[] buffer, int size)
	{
		this.player.write(buffer, 0, size);
	}
	
	public void processByteData(byte[] buffer, int size)
	{
		
	}
}
