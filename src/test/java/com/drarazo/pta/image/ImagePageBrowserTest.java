/*
 * Checks that ImageBrowserHolder.browser4Urls opens ImagePageBrowser with one pager page per URL
 * and a row of dots marking the current page. Two tiny PNGs are served by the stub under resource
 * names. The browser is built from the intent the holder started. The test waits for the first
 * page's picture to load before switching pages.
 */
package com.drarazo.pta.image;

import static com.drarazo.fm.FmTests.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarazo.pta.R;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.misc.UrlHolder;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Fm1041Routes;
import server.StubServer;

/**
 * Browsing pictures (ImageBrowserHolder, ImagePageBrowser): one page a picture, loaded from the server,
 * and the dot of the picture shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePageBrowserTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// the temporary account the application asks for as it starts
		await(() -> !PtaApplication.isNotHasAccoutInfo());
	}

	@Test
	public void browseImages() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 4×4 bitmap encoded as PNG gives bytes a decoder can read.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Fm1041Routes.resources.put("browse1.png", png.toByteArray());
		Fm1041Routes.resources.put("browse2.png", png.toByteArray());
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ImageBrowserHolder.browser4Urls(from, Arrays.asList(UrlHolder.getResoucresUrl("browse1.png"), UrlHolder.getResoucresUrl("browse2.png")));
		// browser4Urls starts the browser at once, so no await is needed here.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(ImagePageBrowser.class.getName(), intent.getComponent().getClassName());

		ImagePageBrowser browser = Robolectric.buildActivity(ImagePageBrowser.class, intent).setup().get();
		ViewPager pager = (ViewPager) browser.findViewById(R.id.guidePages);
		assertEquals(2, pager.getAdapter().getCount());
		ViewGroup dots = (ViewGroup) browser.findViewById(R.id.viewGroup);
		assertEquals(2, dots.getChildCount());
		// The current page's dot uses the blue drawable and the others the gray one.
		assertEquals(R.drawable.round_doodle_blue, dot(dots, 0));
		ImageView first = (ImageView) pager.getChildAt(0).findViewById(R.id.image_item);
		// The picture downloads in the background, so the drawable is polled until set.
		await(() -> first.getDrawable() != null);

		// Moving to page 1 swaps the colours of the two dots.
		pager.setCurrentItem(1);
		assertEquals(R.drawable.round_doodle_gray, dot(dots, 0));
		assertEquals(R.drawable.round_doodle_blue, dot(dots, 1));
	}

	static int dot(ViewGroup dots, int i) {
		// Compares dots by the resource id their drawable was created from, read through
		// Robolectric's shadow.
		return shadowOf(((ImageView) dots.getChildAt(i).findViewById(R.id.index_iv)).getDrawable()).getCreatedFromResId();
	}
}
