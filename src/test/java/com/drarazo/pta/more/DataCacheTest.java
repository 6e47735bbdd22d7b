/*
 * Checks the picture-cache row of DataCache. After a file of known size is saved into
 * FileHolder.DIR_PIC, the row shows its size in megabytes, and confirming the clear dialog deletes
 * the file and resets the shown size.
 */
package com.drarazo.pta.more;

import static com.drarazo.fm.FmTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.drarazo.pta.R;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.misc.FileHolder;
import com.calrelor.pta.lib.widget.BuLabelValueArrow;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/**
 * The cache screen (DataCache): the size of the picture cache, and clearing it.
 */
@RunWith(RobolectricTestRunner.class)
public class DataCacheTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// the temporary account the application asks for as it starts
		await(() -> !PtaApplication.isNotHasAccoutInfo());
	}

	@Test
	public void clearThePictureCache() throws Exception {
		FileHolder.createDir();
		File picture = new File(FileHolder.DIR_PIC, "cached.jpg");
		// 3 × 512 × 1024 bytes is 1.5 × 1048576, shown as 1.50M with two decimals.
		FileHolder.saveFile(picture, new byte[3 * 512 * 1024]);
		DataCache screen = Robolectric.buildActivity(DataCache.class).setup().get();
		BuLabelValueArrow row = (BuLabelValueArrow) screen.findViewById(R.id.data_cache_pic);
		// The size is worked out in the background, and the row reports isLoading until it is
		// done.
		await(() -> !row.isLoading());
		assertEquals("1.50M", row.getDis());

		row.performClick();
		// Clicking the row opens a confirm dialog, and confirming starts the clear.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		// Waits until the file is gone, loading has ended and the size reads 0.00M.
		await(() -> !picture.exists() && !row.isLoading() && "0.00M".equals(row.getDis()));
		assertFalse(picture.exists());
	}
}
