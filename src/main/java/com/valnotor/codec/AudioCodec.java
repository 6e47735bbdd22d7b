/*
 * Bridges the native audiocodec library to a pull/push pipeline: a provider supplies input and
 * says when to stop, and a processor receives the output. initialize must run before beginEncode
 * or beginDecode, since it loads the library, opens the codec at compression 10 and caches the
 * frame size that sizes every buffer. Each begin call starts a new thread that loops until the
 * provider reports termination, converting one frame per pass.
 */
package com.valnotor.codec;

import com.calrelor.pta.lib.debug.PtaDebug;

public class AudioCodec {

    final String TAG = AudioCodec.class.getName();
    protected static final int DEFAULT_COMPRESSION = 10;
    /**
     * Bytes requested from the provider on each decode pass.
     */
    protected static final int ENCODED_FRAME_SIZE = 62;
    protected IAudioDataProvider _dataProvider = null;
    protected IAudioDataProcessor _dataProcessor = null;
    /**
     * Samples per frame as reported by the native codec; both worker threads size their buffers
     * with it.
     */
    protected int _frameSize;

    public AudioCodec() {

    }

    public AudioCodec(IAudioDataProvider dataProvider,
                      IAudioDataProcessor dataProcessor) {
        _dataProvider = dataProvider;
        _dataProcessor = dataProcessor;
    }

    public void initialize() {
        load();
        open(DEFAULT_COMPRESSION);
        _frameSize = getFrameSize();
    }

    public void setAudioDataProvider(IAudioDataProvider dataProvider) {
        _dataProvider = dataProvider;
    }

    public void setAudioDataProcessor(IAudioDataProcessor dataProcessor) {
        _dataProcessor = dataProcessor;
    }

    public void beginEncode() {

        Thread encoder = new Thread() {

            @Override
            public void run() {
                // Without both ends the thread exits at once.
                if (_dataProvider == null || _dataProcessor == null) {
                    return;
                }

                short[] audio = new short[_frameSize];
                byte[] data = new byte[_frameSize];
                while (!_dataProvider.isTerminated()) {
                    // Only positive reads are encoded, so zero or a negative error code just loops
                    // back to poll the provider again.
                    int trueSize = _dataProvider.getAudioData(audio, _frameSize);
                    if (trueSize > 0) {
                        int encodedSize = encode(audio, 0, trueSize, data);
                        _dataProcessor.processByteData(data, encodedSize);
                    }
                }
            }
        };
        encoder.start();
    }

    public void beginDecode() {

        try {
            Thread decoder = new Thread() {

                @Override
                public void run() {
                    if (_dataProvider == null || _dataProcessor == null) {
                        return;
                    }

                    short[] audio = new short[_frameSize];
                    // The byte buffer has _frameSize entries but each read asks for up to
                    // ENCODED_FRAME_SIZE bytes, so this relies on _frameSize being at least 62.
                    byte[] data = new byte[_frameSize];
                    while (!_dataProvider.isTerminated()) {
                        int bTrueSize = _dataProvider.getByteData(data,
                                ENCODED_FRAME_SIZE);
                        if (bTrueSize > 0) {
                            int tSize = decode(data, bTrueSize, audio);
                            _dataProcessor.processAudioData(audio, tSize);
                        }
                    }
                }
            };
            decoder.start();
        } catch (Exception e) {
            PtaDebug.e(TAG, "Exception:" + e.getMessage(), e);
        }
    }

    /**
     * A load failure is only printed, so later native calls would then fail with
     * UnsatisfiedLinkError.
     */
    private void load() {
        try {
            System.loadLibrary("audiocodec");
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * open takes the compression level, and encode and decode return the number of bytes or
     * samples produced, which the threads pass on as lengths.
     */
    protected native int open(int compression);

    public native void close();

    protected native int getFrameSize();

    protected native int encode(short[] lin, int offset, int size, byte[] encoded);

    protected native int decode(byte[] encoded, int size, short[] lin);
}
