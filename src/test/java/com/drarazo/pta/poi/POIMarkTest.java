/*
 * Checks that a marked place reaches the stub server. setUp clears places and favourites and keeps
 * the account uid. markAPlace opens POIMark with the point, address and a photo file name in its
 * extras, types a name and sends it. It then reads the one place the server stored and expects the
 * screen to finish with RESULT_OK. The place must also become a favourite of the uid, both locally
 * and on the server. thePhotoOfAMarkIsKept calls POIMarkerHandler directly with a byte array and
 * compares the bytes stored under the place's image id.
 */
package com.drarazo.pta.poi;

import static com.drarazo.pta.poi.NearbyTest.X;
import static com.drarazo.pta.poi.NearbyTest.Y;
import static com.drarazo.fm.FmTests.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.drarazo.pta.Protocol.POI.IPOIMarkerView;
import com.drarazo.pta.Protocol.POI.POIMarkerHandler;
import com.drarazo.pta.R;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.db.POIInformationHolder;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Fm1041Routes;
import server.PtaPlaceRoutes;
import server.StubServer;

/**
 * Marking a place (POIMark): it is stored on the server under the name typed, kept as a favourite,
 * and a photo sent with a mark is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class POIMarkTest {

	String cuid;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		PtaPlaceRoutes.places.clear();
		PtaPlaceRoutes.favorites.clear();
		// the temporary account the application asks for as it starts
		await(() -> !PtaApplication.isNotHasAccoutInfo());
		cuid = PtaApplication.getAccoutInfo().getUid();
	}

	@Test
	public void markAPlace() throws Exception {
		Bundle b = new Bundle();
		b.putString("fileName", "mark.jpg");
		b.putDouble("pointX", X);
		b.putDouble("pointY", Y);
		b.putString("address", "Lake road 1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), POIMark.class).putExtras(b);
		POIMark mark = Robolectric.buildActivity(POIMark.class, intent).setup().get();
		((EditText) mark.findViewById(R.id.report_txt)).setText("My garage");
		mark.findViewById(R.id.btn_send).performClick();

		// setUp emptied the place table, so the first stored place is the one just marked.
		Map<String, Object> place = await(() -> PtaPlaceRoutes.places.isEmpty() ? null : PtaPlaceRoutes.places.values().iterator().next());
		assertEquals("My garage", place.get("name"));
		assertEquals("Lake road 1", place.get("address"));
		assertEquals(cuid, place.get("uid"));
		assertEquals(X, (Double) place.get("x"), 1e-6);
		String pid = (String) place.get("pid");
		// The result code is only final once the screen finishes, so the check waits for that.
		await(mark::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(mark).getResultCode());
		// The local favourite copy is checked right away, while the server-side favourite may
		// arrive later and is awaited.
		assertNotNull(POIInformationHolder.query(pid, cuid, POIInformationHolder.POI_DataFilter.FAVORITIES));
		await(() -> PtaPlaceRoutes.favorites.containsKey(cuid) && PtaPlaceRoutes.favorites.get(cuid).contains(pid));
	}

	@Test
	public void thePhotoOfAMarkIsKept() throws Exception {
		final String[] pid = new String[1];
		// The bytes include 13 and 10, carriage return and line feed, so any transfer that rewrote
		// line endings would fail the comparison.
		byte[] photo = { 1, 2, 3, 13, 10, 4 };
		new POIMarkerHandler(new IPOIMarkerView() {
			@Override
			public void markPOISuccess(String id) {
				pid[0] = id;
			}

			@Override
			public void markPOIFailed(int error) {
			}
		}, Looper.getMainLooper()).mark(cuid, "Corner shop", "Hill road 2", "shop", photo, "", "", X, Y, "");
		// The id only arrives through markPOISuccess; a failure leaves it null and the wait times
		// out.
		await(() -> pid[0] != null);
		String image = (String) PtaPlaceRoutes.places.get(pid[0]).get("image");
		// A mark sent with a photo must carry a non-empty image id on the server.
		assertTrue(!image.isEmpty());
		assertArrayEquals(photo, Fm1041Routes.resources.get(image));
	}
}
