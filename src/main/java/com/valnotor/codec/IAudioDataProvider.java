/*
 * AudioCodec's threads pull their input from this interface. Each thread checks isTerminated to
 * know when to stop, so the provider controls how long the codec runs.
 */
package com.valnotor.codec;

/**
 * The source AudioCodec's threads pull from: samples to encode or encoded bytes to decode. A
 * codec thread runs until isTerminated() returns true.
 */
public interface IAudioDataProvider {

	boolean isTerminated();

	/**
	 * Fills buf with up to size samples; returns how many, or 0 or less for none.
	 */
	int getAudioData(short[] buf, int size);

	/**
	 * Fills buf with up to size encoded bytes; returns how many, or 0 or less for none.
	 */
	int getByteData(byte[] buf, int size);
}
