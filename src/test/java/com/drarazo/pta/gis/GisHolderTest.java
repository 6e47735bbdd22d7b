/*
 * Checks GisHolder's map geometry with fixed coordinates around one point, HERE, given as
 * longitude then latitude. It covers conversion to Mercator metres and back, coordinate validity,
 * distance and heading between points, picking a tapped graphic, and drawing a line whose points a
 * marker walks along. The tap test lays out a real MochaMapView so map and screen coordinates can
 * be converted. The other tests need only a bare GraphicsLayer.
 */
package com.drarazo.pta.gis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleLineSymbol;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The map's geometry: projection, distance and heading, picking a tapped graphic, the points a
 * marker walks along a line.
 */
@RunWith(RobolectricTestRunner.class)
public class GisHolderTest {

	/**
	 * x is longitude 113.68, y is latitude 34.77.
	 */
	static final Point HERE = new Point(113.68, 34.77);

	@Test
	public void lonLatGoesToTheMapAndBack() {
		Point m = GisHolder.lonLat2Mercator(HERE);
		// 113.68 × 111319.49 metres per degree ≈ 12654799.7, which is within 1 of 12654800.
		assertEquals(12654800, m.getX(), 1);
		Point back = GisHolder.mercator2lonLat(m);
		assertEquals(HERE.getX(), back.getX(), 1e-9);
		assertEquals(HERE.getY(), back.getY(), 1e-9);
		assertTrue(GisHolder.isValidateData(HERE));
		// Both a default Point and one at 999, 999 must be refused.
		assertTrue(!GisHolder.isValidateData(new Point()) && !GisHolder.isValidateData(new Point(999, 999)));
	}

	@Test
	public void distanceAndHeading() {
		// Points one degree apart on the equator give 111319 m, matching 2π × 6378137 / 360.
		assertEquals(111319, GisHolder.gps2m(0, 0, 0, 1), 1);
		com.drarazo.pta.Protocol.Navigation.Point a = new com.drarazo.pta.Protocol.Navigation.Point(113.68, 34.77);
		com.drarazo.pta.Protocol.Navigation.Point east = new com.drarazo.pta.Protocol.Navigation.Point(113.69, 34.77);
		assertEquals(90, GisHolder.getAngle(east, a), 1e-3);
		// The sign follows the argument order: east first gives 90, a first gives -90.
		assertEquals(-90, GisHolder.getAngle(a, east), 1e-3);
		// Identical points have no heading, and the ANC_NO marker value comes back.
		assertEquals(GisHolder.ANC_NO, GisHolder.getAngle(a, a), 0);
	}

	@Test
	public void aTapPicksTheNearestGraphicOrNone() {
		MochaMapView map = new MochaMapView(RuntimeEnvironment.getApplication(), null);
		// A laid-out size lets toScreenPoint give real pixels, and centring on HERE keeps both
		// marks on screen.
		map.layout(0, 0, 320, 480);
		map.centerAt(GisHolder.lonLat2Mercator(HERE), false);
		final GraphicsLayer layer = new GraphicsLayer();
		mark(layer, HERE, "a");
		mark(layer, new Point(HERE.getX() + 0.0001, HERE.getY()), "b");
		final Graphic[] picked = new Graphic[1];
		GraphicsSelectMaster.GraphicsSelectListener select = new GraphicsSelectMaster.GraphicsSelectListener() {
			@Override
			public MochaMapView getMochaMapView() {
				return map;
			}

			@Override
			public GraphicsLayer getGraphicsLayer() {
				return layer;
			}

			@Override
			public void callBack(float x, float y, Graphic graphic) {
				picked[0] = graphic;
			}
		};
		Point b = map.toScreenPoint(GisHolder.lonLat2Mercator(new Point(HERE.getX() + 0.0001, HERE.getY())));
		// A tap 2 px to the right of b must pick b rather than the nearby a.
		GisHolder.selectGraphic((float) b.getX() + 2, (float) b.getY(), select);
		assertEquals("b", picked[0].getAttributeValue("id"));
		picked[0] = null;
		// picked was reset first, so null here means the corner tap, far from both marks, picked
		// nothing.
		GisHolder.selectGraphic(10, 10, select);
		assertNull(picked[0]);
	}

	@Test
	public void aWalkedLineHandsBackItsPointsEveryStep() {
		final GraphicsLayer layer = new GraphicsLayer();
		final List<Point> road = Arrays.asList(new Point(113.68, 34.77), new Point(113.682, 34.77));
		GisHolder.LineInfo line = GisHolder.drawLine(new GraphicsAddMaster.GraphicsAddListener() {
			@Override
			public GraphicsLayer getGraphicsLayer() {
				return layer;
			}

			@Override
			public GisHolder.MarkerSymbolType getMarkerSymbolType() {
				return GisHolder.MarkerSymbolType.SIMPLE_LINE;
			}

			@Override
			public List<Point> dataPoints() {
				return road;
			}
		}, SimpleLineSymbol.STYLE.SOLID, true, true);
		// drawLineId refers to the first graphic on the layer, the drawn line.
		assertSame(layer.getGraphic(line.drawLineId), layer.getGraphic(layer.getGraphicIDs()[0]));
		// 0.002° split into steps of 0.0005 gives five points with both ends included: 113.68,
		// 113.6805, 113.681, 113.6815, 113.682.
		assertEquals(5, line.points.size());
		assertEquals(113.6805, line.points.get(1).getX(), 1e-9);
		assertEquals(road.get(1), line.points.get(4));
	}

	static void mark(GraphicsLayer layer, Point lonLat, final String id) {
		// The id attribute is what the tap test reads back from the picked graphic.
		final Map<String, Object> data = Collections.<String, Object>singletonMap("id", id);
		GisHolder.addGraphic(lonLat, new GraphicsAddMaster.GraphicsAddListener() {
			@Override
			public GraphicsLayer getGraphicsLayer() {
				return layer;
			}

			@Override
			public GisHolder.MarkerSymbolType getMarkerSymbolType() {
				return GisHolder.MarkerSymbolType.IMAGE;
			}

			@Override
			public Map<String, Object> getDatas() {
				return data;
			}
		});
	}
}
