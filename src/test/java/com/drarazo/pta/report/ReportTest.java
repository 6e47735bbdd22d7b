/*
 * Sends reports from the report screens and checks them by reading them back through the app's own
 * sync and download handlers. setUp waits for the account through AccountTest.awaitAccount, clears
 * the server's message table and creates the app's directories. open() starts a report screen with
 * the extras a launch from the traffic map carries. sync() asks for the messages around X, Y and
 * expects exactly one. download() fetches a resource by id into a byte stream. The await used here
 * is TrafficTest's, which runs the main looper between checks so callbacks posted to it are
 * delivered.
 */
package com.drarazo.pta.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.drarazo.pta.AccountTest.awaitAccount;
import static com.drarazo.pta.traffic.TrafficTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarazo.pta.Protocol.Message.ITrafficMessageSyncView;
import com.drarazo.pta.Protocol.Message.TrafficMessage;
import com.drarazo.pta.Protocol.Message.TrafficMessageSyncHandler;
import com.drarazo.pta.Protocol.Resource.IResourceDownloadView;
import com.drarazo.pta.Protocol.Resource.ResourceDownloadHandler;
import com.drarazo.pta.R;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.misc.FileHolder;
import com.drarazo.pta.mode.ReportType;
import com.valnotor.codec.PushToTalkTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.PtaTrafficRoutes;

/**
 * Reports sent from the report screens reach the stub server, and the next sync around the place
 * returns them: with text, with a photo from the camera app, with a voice clip recorded in the bar;
 * an accident without its photo is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	static final double X = 113.68, Y = 34.77;

	@Before
	public void setUp() throws Exception {
		awaitAccount();
		// sync() waits for exactly one message, so a leftover message from another test would make
		// it time out.
		PtaTrafficRoutes.messages.clear();
		FileHolder.createDir();
	}

	@Test
	public void textReportAppearsInTheNextSyncAtItsPlace() throws Exception {
		Activity report = open(Report4Congestion.class, ReportType.TRAFFIC_JAM.index);
		report.findViewById(R.id.congestion_type_slow_moving).performClick();
		((EditText) report.findViewById(R.id.txt_edit)).setText("jam at the bridge");
		report.findViewById(R.id.btn_send).performClick();
		// Finishing marks the end of sending; the result code is only read after it.
		await(() -> report.isFinishing());
		assertEquals(45057, shadowOf(report).getResultCode());

		TrafficMessage m = sync();
		assertEquals("jam at the bridge", m.getText());
		assertEquals(X, m.getX(), 1e-6);
		assertEquals(Y, m.getY(), 1e-6);
		assertEquals(ReportType.TRAFFIC_JAM.index, m.getReportType());
		assertEquals(2, m.getLevel());
		assertEquals(1, m.getOrient());
		// A text report carries empty strings, not null, for its image and audio.
		assertEquals("", m.getImage());
		assertEquals("", m.getAudio());
	}

	@Test
	public void accidentWithoutPhotoIsRefusedAndWithItsPhotoCarriesIt() throws Exception {
		Activity report = open(Report4Other.class, ReportType.TRAFFIC_ACCIDENT.index);
		report.findViewById(R.id.btn_send).performClick();
		// Runs the main looper so the refusal toast posted by the press is shown.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("有图有真相，请先拍照！", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.alert_message)).getText().toString());
		assertFalse(report.isFinishing());
		// Refused before anything is sent: the server table stays empty.
		assertTrue(PtaTrafficRoutes.messages.isEmpty());

		// the camera app writes the photo where the screen asked and hands back its result
		report.findViewById(R.id.report_camera).performClick();
		// The looper is moved 400 ms forward before the started intent is read, so a camera launch
		// posted with a delay has already happened.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		ShadowActivity.IntentForResult shot = shadowOf(report).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// The photo goes to the path the screen named in EXTRA_OUTPUT, the way a camera app writes
		// it.
		File photo = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (OutputStream out = new FileOutputStream(photo)) {
			// A 64 by 48 JPEG; those dimensions are checked after download, so a resized or
			// substituted image fails.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries no data intent, since the photo already sits at the named path.
		shadowOf(report).receiveResult(shot.intent, Activity.RESULT_OK, null);
		// The screen takes the file from where it was written; the test waits until it is gone.
		await(() -> !photo.exists());
		// Once a photo is taken, the camera button is hidden.
		assertEquals(View.GONE, report.findViewById(R.id.report_camera).getVisibility());

		report.findViewById(R.id.btn_send).performClick();
		await(() -> report.isFinishing());
		TrafficMessage m = sync();
		assertEquals(ReportType.TRAFFIC_ACCIDENT.index, m.getReportType());
		assertEquals("", m.getAudio());
		byte[] image = download(m.getImage());
		Bitmap got = BitmapFactory.decodeByteArray(image, 0, image.length);
		assertEquals(64, got.getWidth());
		assertEquals(48, got.getHeight());
	}

	@Test
	public void voiceReportCarriesItsClip() throws Exception {
		PushToTalkTest.microphonePlaysATone();
		Activity report = open(Report4Congestion.class, ReportType.TRAFFIC_JAM.index);
		report.findViewById(R.id.key_ptt_togger_ibtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A real sleep, not looper time, so the recorder has wall-clock time to capture audio
		// before stop.
		Thread.sleep(600);
		ShadowDialog.getLatestDialog().findViewById(R.id.stop).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The clip is read from the screen's file before sending, for the comparison with the
		// downloaded audio.
		byte[] recorded = FileHolder.getBytesFromFile(((Report4Congestion) report).getAudioFile());
		assertTrue(recorded.length > 62);

		report.findViewById(R.id.btn_send).performClick();
		await(() -> report.isFinishing());
		TrafficMessage m = sync();
		assertEquals("", m.getText());
		assertEquals("", m.getImage());
		// The downloaded audio must equal the recorded file byte for byte.
		assertArrayEquals(recorded, download(m.getAudio()));
	}

	/** A report screen opened from the traffic map at X, Y. */
	static Activity open(Class<? extends Activity> screen, int type) {
		// The point X, Y sent with the report is where sync() later looks for it.
		Bundle extras = new Bundle();
		extras.putDouble("pointX", X);
		extras.putDouble("pointY", Y);
		extras.putInt("reportType", type);
		extras.putInt("reportLevel", 0);
		extras.putString("reportName", "");
		extras.putInt("reportAlpha", -1);
		return Robolectric.buildActivity(screen, new Intent().putExtras(extras)).setup().get();
	}

	/** The one message the next sync around X, Y returns. */
	static TrafficMessage sync() throws Exception {
		// A concurrent list, because the callback fills it while the polling check reads its size.
		final List<TrafficMessage> got = new CopyOnWriteArrayList<TrafficMessage>();
		new TrafficMessageSyncHandler(new ITrafficMessageSyncView() {
			@Override
			public void syncTrafficMessageSuccess(List<TrafficMessage> messages) {
				got.addAll(messages);
			}

			@Override
			public void syncTrafficMessageFailed(int errorCode) {
			}
		}, Looper.getMainLooper()).sync(PtaApplication.getAccoutInfo().getUid(), X, Y, 0, 1000);
		// More than one message here also times out, which is why setUp empties the table.
		await(() -> got.size() == 1);
		return got.get(0);
	}

	static byte[] download(String id) throws Exception {
		final ByteArrayOutputStream data = new ByteArrayOutputStream();
		// A one-element array so the anonymous callback can set a flag the wait can see. The bytes
		// themselves are written into data, which was passed to download.
		final boolean[] done = new boolean[1];
		new ResourceDownloadHandler(new IResourceDownloadView() {
			@Override
			public void getResourceProgress(int percent) {
			}

			@Override
			public void getResourceSuccess(OutputStream os) {
				done[0] = true;
			}

			@Override
			public void getResourceFailed(int errorCode, OutputStream os) {
			}
		}, Looper.getMainLooper()).download(id, data);
		// Only success sets the flag, so a failed download ends in the 20 s timeout.
		await(() -> done[0]);
		return data.toByteArray();
	}
}
