/*
 * AudioCodec's threads pass their results to this interface: samples after decoding, bytes after
 * encoding.
 */
package com.valnotor.codec;

/**
 * The sink AudioCodec's threads hand their output to: decoded samples or encoded bytes.
 */
public interface IAudioDataProcessor {

	void processAudioData(short[] buf, int size);

	void processByteData(byte[] buf, int size);
}
