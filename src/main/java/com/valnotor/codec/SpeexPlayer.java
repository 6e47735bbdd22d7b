/*
 * Plays a Speex file by building a SpeexDecoder for it and running its decode call on a new
 * background thread. stopPlay pauses the decoder and drops the references to it and to the thread.
 */
package com.valnotor.codec;

import com.gauss.speex.encode.SpeexDecoder;

import java.io.File;

public class SpeexPlayer{
	private String fileName = null; 
	private SpeexDecoder speexdec = null;
	private Thread th = null;
	private RecordPlayThread rpt = null;;
 
	
	public SpeexPlayer(String fileName) {
		this.fileName = fileName;
		try {
			speexdec = new SpeexDecoder(new File(this.fileName));
		} catch(Exception e) {
			e.printStackTrace();
		} 
	}

	public void startPlay() {
		try{
			rpt = new RecordPlayThread() ;
			th = new Thread(rpt);
			th.start();
		}catch(Exception e){
		}
	}
	
	/**
	 * The thread is not interrupted or joined. If the decoder failed to build, setPaused throws
	 * and the exception is swallowed.
	 */
	public void stopPlay(){
		try{
			if( rpt != null )
				rpt = null;
			if( th != null )
				th = null;
		}catch(Exception e){
		}
		
		try{
			speexdec.setPaused(true); 
			speexdec = null;
		}catch(Exception e){ 
		}
	}
	
	class RecordPlayThread extends Thread {
		public void run() {
			try {
				if(speexdec != null)
					speexdec.decode();
			} catch (Exception t) {
				t.printStackTrace();
			} 
		}
	};
}
