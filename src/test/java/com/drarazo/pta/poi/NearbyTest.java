/*
 * Tests Nearby and POISearchHandler against places held in PtaPlaceRoutes. setUp starts the stub
 * server, clears the shared place table so each test sees only its own places, and waits for the
 * account. Tests add places at offsets from X, Y and open Nearby at that point through open().
 * They read the rows through listed(), which unwraps the list's header adapter to reach
 * NearbyListAdapter. Loading runs asynchronously, so every result is taken inside await.
 */
package com.drarazo.pta.poi;

import static com.drarazo.fm.FmTests.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.drarazo.pta.Protocol.POI.IPOISearchView;
import com.drarazo.pta.Protocol.POI.POIInformation;
import com.drarazo.pta.Protocol.POI.POISearchHandler;
import com.drarazo.pta.R;
import com.drarazo.pta.boot.PtaApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.PtaPlaceRoutes;
import server.StubServer;

/**
 * The places around a point (Nearby), the nearest first, the empty view when there are none, and the
 * search of places by kind and name.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

	/**
	 * Imported by POIFavoritiesTest and POIMarkTest, so changing it moves their places too.
	 */
	static final double X = 113.68, Y = 34.77;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// The place table is static and outlives a test, so it is emptied here.
		PtaPlaceRoutes.places.clear();
		// the temporary account the application asks for as it starts
		await(() -> !PtaApplication.isNotHasAccoutInfo());
	}

	@Test
	public void listsThePlacesAroundThePointNearestFirst() throws Exception {
		// The far place is added first, so a list kept in insertion order would fail the
		// nearest-first check.
		PtaPlaceRoutes.addPlace("", "Far station", "gas", "Far road", X + 0.005, Y, "");
		PtaPlaceRoutes.addPlace("", "Near station", "gas", "Near road", X + 0.001, Y, "");
		// Half a degree east is far outside the area and must be left out, which is why two rows
		// are expected.
		PtaPlaceRoutes.addPlace("", "Other town", "gas", "", X + 0.5, Y, "");
		Nearby nearby = open(X, Y);
		// The lambda yields null until two rows show and the list once they do.
		List<POIInformation> listed = await(() -> listed(nearby).size() == 2 ? listed(nearby) : null);
		assertEquals("Near station", listed.get(0).getName());
		assertEquals("Far road", listed.get(1).getAddress());
		assertEquals(View.GONE, nearby.findViewById(R.id.common_error).getVisibility());
	}

	@Test
	public void listsThePlacesAroundWhereDecimalsTakeAComma() throws Exception {
		Locale before = Locale.getDefault();
		// Locale.GERMANY writes 113.68 as 113,68, so coordinates formatted with the default locale
		// would change. The finally block restores the old default so later tests are unaffected.
		Locale.setDefault(Locale.GERMANY);
		try {
			listsThePlacesAroundThePointNearestFirst();
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void nothingAroundShowsTheEmptyView() throws Exception {
		PtaPlaceRoutes.addPlace("", "Other town", "gas", "", X + 0.5, Y, "");
		Nearby nearby = open(X, Y);
		// Only the half-degree-away place exists, so the error view is expected to appear with an
		// empty list.
		await(() -> nearby.findViewById(R.id.common_error).getVisibility() == View.VISIBLE);
		assertEquals(0, listed(nearby).size());
	}

	@Test
	public void searchByKindFindsOnlyThatKind() throws Exception {
		PtaPlaceRoutes.addPlace("", "Station on the ring road", "gas", "", X, Y, "");
		PtaPlaceRoutes.addPlace("", "Station car park", "park", "", X, Y, "");
		final List<POIInformation> found = new ArrayList<POIInformation>();
		// Both places lie at X, Y and both names contain "Station", matched by the lowercase
		// query. Only the kind tells them apart, so a single "park" result shows the kind filter
		// works.
		new POISearchHandler(new IPOISearchView() {
			@Override
			public void searchPOISuccess(List<POIInformation> pois) {
				found.addAll(pois);
			}

			@Override
			public void searchPOIFailed(int errorcode) {
			}
		}, Looper.getMainLooper()).search("park", "station", X, Y, 0, 20);
		await(() -> !found.isEmpty());
		assertEquals(1, found.size());
		assertEquals("Station car park", found.get(0).getName());
		assertEquals("park", found.get(0).getkind());
	}

	static Nearby open(double x, double y) {
		// Nearby reads the point under point_x and point_y, unlike the pointX and pointY keys of
		// the favourites and mark screens.
		Bundle b = new Bundle();
		b.putDouble("point_x", x);
		b.putDouble("point_y", y);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Nearby.class).putExtras(b);
		return Robolectric.buildActivity(Nearby.class, intent).setup().get();
	}

	static List<POIInformation> listed(Nearby nearby) {
		ListView list = (ListView) nearby.findViewById(R.id.common_listView);
		// The list wraps its adapter in a HeaderViewListAdapter because of its header row, so the
		// cast goes through getWrappedAdapter.
		NearbyMaster.NearbyListAdapter adapter = (NearbyMaster.NearbyListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		return adapter.getPoiInformations();
	}
}
