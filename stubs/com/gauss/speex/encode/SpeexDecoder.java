// Stand-in for the com.gauss.speex JNI Speex decoder: reads the Ogg pages of a .spx file, hands each
// Speex packet to JSpeex (org.xiph.speex) and plays the 16-bit PCM on an AudioTrack.
package com.gauss.speex.encode;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.StreamCorruptedException;

public class SpeexDecoder {

	private final File file;
	private volatile boolean paused;

	public SpeexDecoder(File file) throws Exception {
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		this.file = file;
	}

	/**
	 * Pausing stops decode(); it does not resume.
	 */
	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	/**
	 * Blocks until the file has played, or until paused. Packet 0 is the Speex header, packet 1 the
	 * comments, every later packet holds frames_per_packet frames.
	 */
	public void decode() throws Exception {
		org.xiph.speex.SpeexDecoder speex = new org.xiph.speex.SpeexDecoder();
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		byte[] page = new byte[27];
		AudioTrack track = null;
		int packets = 0, frames = 1;
		try {
			while (!paused) {
				try {
					in.readFully(page);
				} catch (EOFException e) {
					break;
				}
				if (page[0] != 'O' || page[1] != 'g' || page[2] != 'g' || page[3] != 'S') {
					throw new StreamCorruptedException("not an Ogg page");
				}
				byte[] lacing = new byte[page[26] & 0xff];
				in.readFully(lacing);
				for (int i = 0; i < lacing.length && !paused; i++) {
					byte[] segment = new byte[lacing[i] & 0xff];
					in.readFully(segment);
					packet.write(segment, 0, segment.length);
					if (segment.length == 255) {
						continue; // the packet goes on in the next segment
					}
					byte[] p = packet.toByteArray();
					packet.reset();
					if (packets == 0) {
						if (p.length < 68 || !new String(p, 0, 8, "US-ASCII").equals("Speex   ")) {
							throw new StreamCorruptedException("no Speex header");
						}
						int rate = le(p, 36), mode = le(p, 40), channels = le(p, 48);
						frames = Math.max(1, le(p, 64));
						if (!speex.init(mode, rate, channels, true)) {
							throw new StreamCorruptedException("bad Speex header");
						}
						int layout = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
						int size = Math.max(AudioTrack.getMinBufferSize(rate, layout, AudioFormat.ENCODING_PCM_16BIT), 4096);
						track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, layout, AudioFormat.ENCODING_PCM_16BIT,
								size, AudioTrack.MODE_STREAM);
						track.play();
					} else if (packets > 1) {
						speex.processData(p, 0, p.length);
						for (int f = 1; f < frames; f++) {
							speex.processData(false);
						}
						byte[] pcm = new byte[speex.getProcessedDataByteSize()];
						int n = speex.getProcessedData(pcm, 0);
						if (n > 0) {
							track.write(pcm, 0, n);
						}
					}
					packets++;
				}
			}
		} finally {
			in.close();
			if (track != null) {
				track.stop();
				track.release();
			}
		}
	}

	private static int le(byte[] b, int off) {
		return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
	}
}
