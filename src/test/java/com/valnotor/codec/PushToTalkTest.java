/*
 * Robolectric tests that record push-to-talk audio through the app's own recorders and play it
 * back through its own players, with the microphone and speaker replaced. The ShadowAudioRecord
 * source feeds a 440 Hz sine at 8000 samples a second, in real time. ShadowPcmTrack, installed
 * through @Config, counts every sample written to any AudioTrack and sums the squares. The tests
 * therefore sleep real time while the button is held. They check that file sizes are whole
 * multiples of the encoded frame, and that playback writes exactly frames × 160 samples with an
 * RMS above 2000. The counters are static and are reset by setUp and by assertPlayed, so tests
 * must not run at the same time.
 */
package com.valnotor.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drarazo.jglh.MainActivity;
import com.drarazo.jglh.common.audio.OnPlayCompletedListener;
import com.drarazo.jglh.common.audio.RecordDialogFragment;
import com.drarazo.jglh.misc.FileUtil;
import com.drarazo.jglh.widget.SlingRecordHelper;
import com.drarazo.pta.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xiph.speex.OggSpeexWriter;

import server.StubServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Push-to-talk messages recorded as the screens record them, from a microphone playing a tone,
 * and played back: AudioMaster's touch toggle on an AudioActivity (the traffic program), and
 * SlingRecordHelper over AudioRecorder on MainActivity (the radio program).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushToTalkTest.ShadowPcmTrack.class)
public class PushToTalkTest {

	/**
	 * Samples per frame: 160 at 8000 Hz is 20 ms of audio.
	 */
	private static final int FRAME = 160;
	/**
	 * Bytes per frame in the recorded file; the file's length must be an exact multiple of this,
	 * with no header and no partial frame.
	 */
	private static final int ENCODED_FRAME = 62;

	/** A traffic screen: a button that records while pressed, files under its own directory. */
	public static class Screen extends AudioActivity {
		/**
		 * Set by the toggle listener's onStop, then compared with the file generatePttName names.
		 */
		File stopped;
		Button button;

		@Override
		protected void onCreate(android.os.Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			button = new Button(this);
			setContentView(button);
			initToggerView(button, new SpeakWindow(this), new AudioMaster.AudioToggerListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onStop(File audioFile, int audioLength) {
					stopped = audioFile;
				}
			});
		}

		@Override
		public String generatePttDir() {
			// The test asserts this directory exists right after setup, before anything is
			// recorded.
			return new File(getFilesDir(), "ptt").getPath();
		}

		@Override
		public String generatePttName() {
			return new File(generatePttDir(), "ptt_1").getPath();
		}
	}

	/** Counts the 16-bit samples written to any AudioTrack, and their energy, and keeps them (little-endian). */
	@Implements(AudioTrack.class)
	public static class ShadowPcmTrack extends ShadowAudioTrack {
		/**
		 * Static, so every AudioTrack and every test adds to the same counters; setUp zeroes
		 * samples and energy but not pcm.
		 */
		static final AtomicLong samples = new AtomicLong();
		static final AtomicLong energy = new AtomicLong();
		public static final ByteArrayOutputStream pcm = new ByteArrayOutputStream();

		/**
		 * Returns size, so the caller sees every short as written.
		 */
		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
			count(data, offset, size);
			return size;
		}

		@Implementation
		protected int native_write_byte(byte[] data, int offset, int size, int format, boolean blocking) {
			// Two bytes make one sample, and an odd trailing byte is ignored. The low byte is
			// masked with 0xff to stop sign extension, and the high byte keeps its sign: bytes
			// 0x34, 0x12 give 0x1234, and bytes 0x00, 0xFF give -256.
			short[] pcm = new short[size / 2];
			for (int i = 0; i < pcm.length; i++) {
				pcm[i] = (short) (data[offset + 2 * i] & 0xff | data[offset + 2 * i + 1] << 8);
			}
			count(pcm, 0, pcm.length);
			return size;
		}

		static void count(short[] data, int offset, int size) {
			for (int i = offset; i < offset + size; i++) {
				// Each square is at most 32768², which is 2^30, and the running total is kept in a
				// long.
				energy.addAndGet((long) data[i] * data[i]);
				// ByteArrayOutputStream.write keeps the low 8 bits, so the low byte goes first,
				// then the high byte: little-endian.
				pcm.write(data[i]);
				pcm.write(data[i] >> 8);
			}
			samples.addAndGet(size);
		}
	}

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		ShadowPcmTrack.samples.set(0);
		ShadowPcmTrack.energy.set(0);
		microphonePlaysATone();
	}

	/** The microphone: a 440 Hz tone of amplitude 8000, delivered in real time. */
	public static void microphonePlaysATone() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// t runs across calls, so the sine continues without a phase jump from one read to the
			// next.
			long t = 0;

			@Override
			public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++, t++) {
					// At 8000 samples a second, one 440 Hz cycle takes about 18.2 samples. An
					// amplitude of 8000 gives an RMS of 8000/√2 ≈ 5657.
					buf[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 8000));
				}
				try {
					// Sleeps as long as the samples last: 160 samples take 20 ms. The amount
					// recorded therefore follows how long the test holds the button.
					Thread.sleep(size * 1000L / 8000);
				} catch (InterruptedException e) {
					// An interrupted read delivers no samples.
					return 0;
				}
				return size;
			}
		});
	}

	private static void touch(Button button, int action) {
		long now = SystemClock.uptimeMillis();
		// A touch at (1, 1) with no meta state, timed now.
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
		// Runs whatever the touch posted to the main looper before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for playback to write the samples of frames frames; a tone's RMS is near 5600. */
	private static void assertPlayed(long frames) throws InterruptedException {
		// Waits at most 100 × 50 ms = 5 s for the expected count.
		for (int i = 0; i < 100 && ShadowPcmTrack.samples.get() < frames * FRAME; i++) {
			Thread.sleep(50);
		}
		// The extra pause lets any surplus samples arrive, so the exact equality that follows also
		// catches too many samples, not only too few.
		Thread.sleep(100);
		assertEquals(frames * FRAME, ShadowPcmTrack.samples.get());
		// A threshold of 2000, well under the tone's RMS of about 5657, tells decoded tone from
		// silence.
		assertTrue(Math.sqrt(ShadowPcmTrack.energy.get() / (double) (frames * FRAME)) > 2000);
		// Zeroed, so the next assertPlayed counts only the next playback.
		ShadowPcmTrack.samples.set(0);
		ShadowPcmTrack.energy.set(0);
	}

	@Test
	public void screenRecordsAndPlaysBack() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		assertTrue(new File(screen.generatePttDir()).isDirectory());

		touch(screen.button, MotionEvent.ACTION_DOWN);
		// 600 ms of tone is about 30 frames; the test asks for only 10, which leaves room for the
		// recorder's start-up delay.
		Thread.sleep(600);
		touch(screen.button, MotionEvent.ACTION_UP);
		Thread.sleep(100);

		File ptt = new File(screen.generatePttName());
		assertEquals(ptt, screen.stopped);
		// For example, 30 frames make a file of 30 × 62 = 1860 bytes.
		long frames = ptt.length() / ENCODED_FRAME;
		assertTrue("frames: " + frames, frames >= 10);
		assertEquals(0, ptt.length() % ENCODED_FRAME);

		// AudioPlayer decodes the codec's frames back to samples on its AudioTrack.
		CountDownLatch completed = new CountDownLatch(1);
		// The completion listener is set before play, so the callback can't arrive before the
		// latch is listening.
		AudioPlayer player = AudioPlayer.getInstance();
		player.setOnPlayCompletedListener(new OnPlayCompletedListener() {
			@Override
			public void playCompleted() {
				completed.countDown();
			}
		});
		assertTrue(player.play(ptt));
		assertTrue(completed.await(5, TimeUnit.SECONDS));
		assertPlayed(frames);

		// The same frames in an Ogg Speex file play through SpeexPlayer and the Speex stand-in.
		File spx = new File(screen.generatePttDir(), "A_356_1");
		// Arguments: mode 0, 8000 Hz, one channel, one frame per packet, no VBR, matching the
		// recorded frames.
		OggSpeexWriter writer = new OggSpeexWriter(0, 8000, 1, 1, false);
		writer.open(spx);
		writer.writeHeader("test");
		byte[] frame = new byte[ENCODED_FRAME];
		// Copies the raw frames one packet each, so the Ogg file carries exactly frames frames.
		try (DataInputStream in = new DataInputStream(new FileInputStream(ptt))) {
			for (int i = 0; i < frames; i++) {
				in.readFully(frame);
				writer.writePacket(frame, 0, ENCODED_FRAME);
			}
		}
		writer.close();
		new SpeexPlayer(spx.getPath()).startPlay();
		assertPlayed(frames);
	}

	@Test
	public void radioRefusesAShortRecordingAndPlaysALongerOne() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		Button button = new Button(activity);
		root.addView(button);
		activity.setContentView(root);
		// Slot 0 counts finishes and slot 1 cancels; an array lets the anonymous listener change
		// them.
		final int[] finishedCancelled = new int[2];
		new SlingRecordHelper(activity, button, root, new SlingRecordHelper.OnRecordStatusListener() {
			public void onPttFinish() {
				finishedCancelled[0]++;
			}

			public void onPttCancel() {
				finishedCancelled[1]++;
			}

			public void onPttStart(RecordDialogFragment dialog) {
			}
		}).setUp();

		// Released within a second: refused.
		touch(button, MotionEvent.ACTION_DOWN);
		touch(button, MotionEvent.ACTION_UP);
		assertEquals(0, finishedCancelled[0]);
		assertEquals(1, finishedCancelled[1]);
		// The toast's custom view holds its text in alert_message.
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.alert_message);
		assertEquals("录音太短无效", toast.getText().toString());

		touch(button, MotionEvent.ACTION_DOWN);
		// 1100 ms is just past the one second the refused press falls short of.
		Thread.sleep(1100);
		touch(button, MotionEvent.ACTION_UP);
		assertEquals(1, finishedCancelled[0]);

		// An Ogg Speex file under a version-prefixed name: CompAudioPlayer hands it to SpeexPlayer.
		File file = new File(FileUtil.getRecordCacheFilePath());
		assertTrue(file.getName().startsWith(CompAudioPlayer.checkVersionFileIcon));
		byte[] magic = new byte[4];
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			in.readFully(magic);
		}
		// Every Ogg page begins with the capture pattern OggS.
		assertEquals("OggS", new String(magic, "US-ASCII"));
		CompAudioPlayer.getInstance().play(file);
		long played = -1;
		// Polls every 200 ms, at most 100 times (20 s), until the count is positive and unchanged
		// between two polls, which means playback has stopped writing.
		for (int i = 0; i < 100 && (played <= 0 || played != ShadowPcmTrack.samples.get()); i++) {
			played = ShadowPcmTrack.samples.get();
			Thread.sleep(200);
		}
		// 45 frames are 0.9 s, a margin under the 1.1 s the button was held.
		assertTrue("samples: " + played, played >= 45 * FRAME);
		// assertPlayed demands exactly frames × 160 samples, so played must be a whole number of
		// frames; with integer division, a remainder would fail the check.
		assertPlayed(played / FRAME);
	}
}
