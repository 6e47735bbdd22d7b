/*
 * Records microphone audio at 8000 Hz mono 16-bit PCM and plays it back, with AudioCodec doing the
 * compression on its own worker threads. When recording, the encoder thread pulls samples through
 * getAudioData and pushes each encoded frame into processByteData, which appends it to the open
 * file. When playing, the decoder thread pulls bytes from getByteData and hands decoded samples to
 * processAudioData, which feeds the AudioTrack. Both loops end once isAudioDoing is cleared, since
 * isTerminated returns its negation, and isRecording picks which stop method closes streams.
 * onCreate must run first, because it builds the codec, recorder and track before the AudioLogic
 * that drives them from views.
 */
package com.valnotor.codec;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;

import com.calrelor.pta.lib.debug.PtaDebug;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class AudioActivity extends Activity implements AudioMaster,AudioListener,IAudioDataProvider,IAudioDataProcessor {
	private final static String TAG = AudioActivity.class.getName();
	
	private Context context;
	private AudioCodec audioCodec = null;
	private File audioFile = null;
	private AudioLogic audioLogic;
	private AudioRecord audioRecorder = null;
	private AudioTrack audioTracker = null;
	private DataOutputStream recordDoStream = null;
	private DataInputStream trackDiStream = null;

	/**
	 * Shared stop flag that the codec threads read through isTerminated. It is set when a
	 * recording or playback begins and cleared by the stop methods or at end of file.
	 */
	private boolean isAudioDoing = false;
	/**
	 * True from startRecorder until startPlay. stopRecorder closes the file only when it is set,
	 * and stopTracker closes the input only when it is clear.
	 */
	private boolean isRecording = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		initAudioCodec();
		// Must come after initAudioCodec, because AudioLogic calls back into startRecorder and
		// createAudioTracker, which use the recorder and codec.
		audioLogic = new AudioLogic(this,this,getMaxAudioLength());
	}

	public void initToggerView(View toggerView,SpeakWindow speakWindow,AudioToggerListener onStopListener){
		audioLogic.recorderToggerCallback(toggerView,speakWindow,onStopListener);
	}

	public void initRecorderWindow(View startView,SpeakWindow speakWindow,AudioToggerListener onStopListener){
		audioLogic.recorderCallback(startView, speakWindow,onStopListener);
	}

	/**
	 * Countdown length in milliseconds, with one extra second on top of the limit: the default 60
	 * seconds gives 60*1000+1000 = 61000.
	 */
	private long getMaxAudioLength(){
		return getAudioMaxLength()*1000+1000;
	}

	/**
	 * Recording limit in seconds. Overriding it changes the timer length that onCreate passes to
	 * AudioLogic.
	 */
	public int getAudioMaxLength(){
		return 60;
	}

	/**
	 * Empty hooks a subclass may override. notExistedSdCard and startRecorderError are called here
	 * when the data folder or the recording file can't be created, and onTick receives each
	 * countdown tick from AudioLogic's timer.
	 */
	public void notExistedSdCard(){};
	public void startRecorderError(){};
	public void onStartRecorder(){};
	public void onStopRecorder(int audioLength){};
	public void onTick(int audioLength,Object limitedTime){};

	private void initAudioCodec() {
		audioCodec = new AudioCodec(this,this);
		audioCodec.initialize();
		// When external storage is present, the data folder is created up front. A failed mkdirs
		// is logged and reported through notExistedSdCard, but setup still continues.
		if (SdcardHelper.isHasSdcard()) {
			File filePath = new File(generatePttDir());
			if (!filePath.exists()) {
				if (!filePath.mkdirs()) {
					PtaDebug.e(TAG, "未能创建数据文件夹，语音数据将不能被保存！");
					notExistedSdCard();
				}
			}
		} else {
			context.getCacheDir();
		}
		// The recorder gets the smallest buffer the platform accepts for this format, and
		// getAudioData reads frame-sized chunks out of it.
		int iMinBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		audioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, iMinBufferSize);
		createAudioTracker();
	}

	/**
	 * Replaces the playback track with a new one on the stream chosen by getStreamType. AudioLogic
	 * calls this each time a recording starts, so a changed stream type takes effect then.
	 */
	public void createAudioTracker() {
		if(audioTracker!=null){
			audioTracker.stop();
		}

		int iMinBufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		audioTracker = new AudioTrack(getStreamType(), 8000, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, iMinBufferSize, AudioTrack.MODE_STREAM);
	}

	/**
	 * Stream used for playback: the music stream unless overridden, with getVoiceCallType as the
	 * other value on offer.
	 */
	public int getStreamType() {
		return getMuiscType();
	}

	public int getVoiceCallType() {
		return AudioManager.STREAM_VOICE_CALL;
	}

	public int getMuiscType() {
		return AudioManager.STREAM_MUSIC;
	}

	/**
	 * The flags are set before the encoder thread starts, so its first isTerminated check sees an
	 * active session. If the file can't be opened, startRecorderError runs but capture and
	 * encoding still start, and processByteData writes nothing while recordDoStream is null.
	 */
	public void startRecorder() {
		isRecording = true;
		isAudioDoing = true;

		try {

			audioFile = new File(generatePttName());
			recordDoStream = new DataOutputStream(new FileOutputStream(audioFile));
		} catch (IOException e) {
			startRecorderError();
			PtaDebug.e(TAG,"创建文件失败,不能保存语音!");
		}

		audioRecorder.startRecording();
		audioCodec.beginEncode();
	}

	public File getAudioFile(){
		return audioFile;
	}

    public String getFilePath(){
		return audioFile.getPath().toString();
    }

	public void startPlay(File audioFile) {
		// Ends any earlier playback or recording before opening a new stream.
		if (isRecording) {
			stopRecorder();
		} else {
			stopTracker();
		}
		
		// isRecording is cleared only after the stop calls above, because they read it to decide
		// what to close.
		isRecording = false;
		isAudioDoing = true;

		// A null file leaves nothing to play. If opening the file fails, the method returns before
		// starting the track or the decoder thread.
		if (audioFile != null) {
			try {
				trackDiStream = new DataInputStream(new FileInputStream(audioFile));
				isAudioDoing = true;
			} catch (Throwable e1) {
				e1.printStackTrace();
				return;
			}
			audioTracker.play();
			audioCodec.beginDecode();
		}
	}

	public void stopRecorder() {
		// Returns early when nothing is active, so a second call does nothing. Clearing the flag
		// first ends the encoder loop; the file is closed and the recorder stopped only in
		// recording mode.
		if (!isAudioDoing) {
			return;
		}
		isAudioDoing = false;
		if (isRecording && recordDoStream != null) {
			try {
				recordDoStream.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			recordDoStream = null;
			audioRecorder.stop();
		}
	}

	public void stopTracker() {

		// Follows the same pattern for playback: clearing the flag ends the decoder loop, and the
		// stream and track are closed and stopped only when not in recording mode.
		if(!isAudioDoing){
			return ;
		}
		isAudioDoing = false;
		if (!isRecording && trackDiStream != null) {
			try {
				trackDiStream.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			trackDiStream = null;
			audioTracker.stop();
		}
	}

	@Override
	public void processAudioData(short[] audio, int len) {
		// Called on the decoder thread with len decoded samples, which the streaming track queues
		// for output.
		audioTracker.write(audio, 0, len);
	}

	@Override
	public void processByteData(byte[] data, int len) {

		// Frames that arrive while no file is open are dropped.
		if (recordDoStream != null) {
			try {
				recordDoStream.write(data, 0, len);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean isTerminated() {
		return !isAudioDoing;
	}

	@Override
	public int getAudioData(short[] audio, int len) {
		// Returns the number of samples read or a negative error code; the encoder only encodes
		// positive counts.
		return audioRecorder.read(audio, 0, len);
	}

	@Override
	public int getByteData(byte[] data, int len) {
		int read;
		try {
			// The decoder asks for 62 bytes per call. A final read of 40 bytes is still returned
			// and decoded, but it also closes the stream and clears the flag, so the loop stops
			// after it. At end of file read returns -1, which the decoder skips.
			read = trackDiStream.read(data, 0, len);
			// a short read means the end of the file was reached
			if (read < len) {
				trackDiStream.close();
				trackDiStream = null;
				isAudioDoing = false;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			// Any read error ends playback and reports zero bytes, which the decoder ignores.
			read = 0;
			isAudioDoing = false;
		}
		return read;
	}

	@Override
	protected void onDestroy() {
		// Clears the shared flag so a running codec loop exits, then releases both audio objects.
		stopTracker();
		audioRecorder.release();
		audioTracker.release();
		super.onDestroy();
	}

}
