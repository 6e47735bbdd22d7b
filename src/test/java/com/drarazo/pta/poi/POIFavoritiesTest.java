/*
 * Follows a favourite from the screen to the stub server's favourites table and to the local store
 * in POIInformationHolder. setUp clears places and favourites and keeps the account uid, which
 * keys the server's favourites. The single test runs in a strict order, each step depending on the
 * state the one before left. It adds a place, finds it by typing into the filter, and adds it
 * through the long-press menu that choose() drives. It then puts a second favourite straight into
 * the server table, opens a fresh screen to see both, and cancels the first.
 */
package com.drarazo.pta.poi;

import static com.drarazo.pta.poi.NearbyTest.X;
import static com.drarazo.pta.poi.NearbyTest.Y;
import static com.drarazo.fm.FmTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarazo.pta.Protocol.POI.POIInformation;
import com.drarazo.pta.R;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.db.POIInformationHolder;
import com.calrelor.pta.lib.widget.BuFilterText;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.PtaPlaceRoutes;
import server.StubServer;

/**
 * Favourites (POIFavorities): a place found by its name is added, then listed from the server, and
 * cancelled again.
 */
@RunWith(RobolectricTestRunner.class)
public class POIFavoritiesTest {

	/**
	 * The temporary account's uid, used to look up this user's favourites on the server and in the
	 * local store.
	 */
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
	public void addAFavouriteSeeItListedThenCancelIt() throws Exception {
		// addPlace returns the stored place; its pid identifies it in both favourite stores.
		String pid = (String) PtaPlaceRoutes.addPlace("", "Lakeside station", "gas", "Lake road 1", X, Y, "").get("pid");
		POIFavorities screen = open();
		// no favourite holds the text typed, so the places of that name are searched for
		((BuFilterText) screen.findViewById(R.id.filter_input)).setEdit("lakeside");
		await(() -> listed(screen).size() == 1);

		// For a place that is not yet a favourite, the menu's first entry is the add entry.
		choose(screen, 0, "收藏");
		await(() -> PtaPlaceRoutes.favorites.containsKey(cuid) && PtaPlaceRoutes.favorites.get(cuid).contains(pid));
		// Adding also keeps a local copy, found by pid and uid under the FAVORITIES filter.
		assertTrue(POIInformationHolder.query(pid, cuid, POIInformationHolder.POI_DataFilter.FAVORITIES) != null);

		// one more, added on another device: the list comes from the server
		String other = (String) PtaPlaceRoutes.addPlace("", "Hill station", "gas", "Hill road 2", X, Y, "").get("pid");
		// Written into the server table directly, bypassing the app, so only a fresh load from the
		// server can show it.
		PtaPlaceRoutes.favorites.get(cuid).add(other);
		POIFavorities again = open();
		await(() -> listed(again).size() == 2);
		// The earlier favourite is expected first, in the order the server table received them.
		assertEquals(pid, listed(again).get(0).getPid());
		assertEquals("Hill road 2", listed(again).get(1).getAddress());

		// For a place that is already a favourite, the first entry is the cancel entry.
		choose(again, 0, "取消收藏");
		await(() -> listed(again).size() == 1);
		assertEquals(other, listed(again).get(0).getPid());
		assertEquals(1, PtaPlaceRoutes.favorites.get(cuid).size());
		// Cancelling removes the local copy as well as the server entry.
		assertEquals(null, POIInformationHolder.query(pid, cuid, POIInformationHolder.POI_DataFilter.FAVORITIES));
	}

	static POIFavorities open() {
		Bundle b = new Bundle();
		b.putDouble("pointX", X);
		b.putDouble("pointY", Y);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), POIFavorities.class).putExtras(b);
		return Robolectric.buildActivity(POIFavorities.class, intent).setup().get();
	}

	/** Long-presses the row of the index'th place and picks the menu's first entry, which reads first. */
	static void choose(POIFavorities screen, int index, String first) {
		ListView list = (ListView) screen.findViewById(R.id.common_listView);
		// The position is shifted by one for the list's header row, while the id carries the bare
		// index.
		list.getOnItemLongClickListener().onItemLongClick(list, null, index + 1, index);
		Dialog menu = ShadowDialog.getLatestDialog();
		ListView items = (ListView) menu.findViewById(R.id.common_listView);
		assertEquals(first, ((String) items.getAdapter().getItem(0)));
		// Picks the menu's first row, the one whose text was just checked.
		items.performItemClick(null, 0, 0);
	}

	static List<POIInformation> listed(POIFavorities screen) {
		ListView list = (ListView) screen.findViewById(R.id.common_listView);
		return ((POIFavoritiesMaster.FavoritiesListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())
				.getPoiInformations();
	}
}
