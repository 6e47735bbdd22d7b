/*
 * Drives the update screen against the stub server. setUp starts the server, waits for the
 * application's temporary account and creates the app's directories. The test then publishes a
 * package and opens AppUpdate with the name and uri that PtaBackend.version holds after
 * publishing. It waits for the progress text to report completion, then checks three things: the
 * next started activity is an ACTION_VIEW of the package MIME type, the file behind its data URI
 * holds exactly the published bytes, and the offered version name is shown.
 */
package com.drarazo.pta.other;

import static com.drarazo.fm.FmTests.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.drarazo.pta.R;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.misc.FileHolder;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.PtaBackend;
import server.PtaPlaceRoutes;
import server.StubServer;

/**
 * The update screen (AppUpdate) downloads the package of the version the server offers and hands it
 * to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// the temporary account the application asks for as it starts
		await(() -> !PtaApplication.isNotHasAccoutInfo());
		FileHolder.createDir();
	}

	@Test
	public void downloadTheNewVersion() throws Exception {
		// A 40000-byte package with its first and last bytes set, so a truncated or shifted
		// download fails the byte comparison at the end.
		byte[] apk = new byte[40000];
		apk[0] = 'P';
		apk[39999] = 'K';
		// Publishing must come first, because the intent below reads the offered name and uri from
		// PtaBackend.version.
		PtaPlaceRoutes.publish(7, "7.0", "Faster maps", apk);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppUpdate.class)
				.putExtra("newVersion", (String) PtaBackend.version.get("name"))
				.putExtra("url", (String) PtaBackend.version.get("uri"));
		AppUpdate update = Robolectric.buildActivity(AppUpdate.class, intent).setup().get();
		TextView progress = (TextView) update.findViewById(R.id.down_load_progrs_tv);
		// The install intent is only looked for once the progress text reads the finished message.
		await(() -> "下载完成！".equals(progress.getText().toString()));

		Intent install = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's data URI path is read back as a file and compared byte for byte with what
		// was published.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertEquals("7.0", ((TextView) update.findViewById(R.id.new_value)).getText().toString());
	}
}
