/*
 * One shared recorder owns the microphone's AudioRecord and one AudioCodec. It acts as both the
 * codec's source and its sink: the codec thread pulls samples through getAudioData and pushes
 * encoded packets back through processByteData. record opens the output file and starts capture;
 * stop ends capture and closes the file. The writer field is shared between the caller's thread
 * and the codec thread, so every use of it is guarded by this object's lock.
 */
package com.valnotor.codec;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.drarazo.jglh.misc.FileUtil;

import org.xiph.speex.OggSpeexWriter;

import java.io.File;
import java.io.IOException;

/**
 * The radio program's push-to-talk recorder: 8 kHz mono samples from the microphone, encoded by
 * AudioCodec, written as Ogg Speex to FileUtil.getRecordCacheFilePath(). That name carries the
 * version prefix, so CompAudioPlayer plays the file through SpeexPlayer, as it does the voice
 * files the server sends.
 */
public class AudioRecorder implements IAudioDataProvider, IAudioDataProcessor {

	/**
	 * 8000 samples a second, so a codec asking for 160 samples gets 20 ms of audio.
	 */
	public static final int SAMPLE_RATE = 8000;
	// Speex header fields: narrowband, one channel, one frame per packet, no VBR.
	private static final int SPEEX_MODE_NB = 0;

	/**
	 * One instance, because the microphone allows only one AudioRecord to capture at a time.
	 */
	private static AudioRecorder instance;

	private final AudioCodec codec;
	private final AudioRecord recorder;
	private OggSpeexWriter writer;
	/**
	 * volatile, because the codec thread reads it through isTerminated to know when to end its
	 * loop.
	 */
	private volatile boolean isRecording = false;

	protected AudioRecorder() {
		// Passed as both provider and processor: the codec reads from this object and writes back
		// to it.
		codec = new AudioCodec(this, this);
		codec.initialize();
		// The smallest buffer the device accepts for 8 kHz mono 16-bit capture.
		int bufSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufSize);
	}

	public static synchronized AudioRecorder getInstance() {
		if (instance == null)
			instance = new AudioRecorder();
		return instance;
	}

	/**
	 * Starts a new recording over the previous file; false when the file cannot be written.
	 */
	public boolean record() {
		// Closes any recording still running first, since the new one reuses the same path.
		stop();
		File file = new File(FileUtil.getRecordCacheFilePath());
		// Locked with processByteData, so the codec thread never writes a packet while the writer
		// is being opened.
		synchronized (this) {
			try {
				if (file.getParentFile() != null)
					file.getParentFile().mkdirs();
				writer = new OggSpeexWriter(SPEEX_MODE_NB, SAMPLE_RATE, 1, 1, false);
				writer.open(file);
				writer.writeHeader("audiocodec");
			} catch (IOException e) {
				e.printStackTrace();
				// writer is cleared on failure, so no packet reaches a half-opened file.
				writer = null;
				return false;
			}
		}
		// Set before beginEncode, so the codec thread does not see isTerminated as true and stop
		// at once.
		isRecording = true;
		recorder.startRecording();
		codec.beginEncode();
		return true;
	}

	/**
	 * Ends the recording; the file is complete when this returns.
	 */
	public void stop() {
		if (!isRecording)
			return;
		// Cleared first, so the codec loop ends before the file is closed.
		isRecording = false;
		recorder.stop();
		// The lock waits for any packet being written, so close never runs during writePacket.
		synchronized (this) {
			try {
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// After this, late packets from the codec thread find null and are dropped.
			writer = null;
		}
	}

	@Override
	public boolean isTerminated() {
		return !isRecording;
	}

	@Override
	public int getAudioData(short[] buf, int size) {
		return recorder.read(buf, 0, size);
	}

	@Override
	public int getByteData(byte[] buf, int size) {
		// Returns 0, which IAudioDataProvider counts as no data: this object only encodes, so it
		// never gives encoded bytes.
		return 0;
	}

	@Override
	public void processAudioData(short[] buf, int size) {
	}

	@Override
	public synchronized void processByteData(byte[] buf, int size) {
		if (writer == null)
			return;
		try {
			writer.writePacket(buf, 0, size);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
