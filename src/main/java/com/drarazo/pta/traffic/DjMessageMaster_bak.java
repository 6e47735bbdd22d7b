/*
 * Draws traffic reports from DJ or FM-public senders as dash-dot lines on a map graphics layer,
 * and animates square red markers along each line. DjMessageLogic keeps one DjMessageInfo per
 * message id. add builds the info, which draws its line and keeps the points returned by the
 * drawing helper. A Timer task first drops removed ids, then has each info post its next marker
 * positions to a main-looper Handler. That handler draws the markers and passes their ids to
 * updateFlower, which erases the previous ones. initUI must run before add, because add hands over
 * the graphics layer that initUI creates.
 */
package com.drarazo.pta.traffic;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Point;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.drarazo.pta.Protocol.Message.TrafficMessage;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.gis.GisHolder;
import com.drarazo.pta.gis.GraphicsAddMaster;
import com.drarazo.pta.gis.MochaMapView;
import com.drarazo.pta.misc.UserTypeHolder;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.debug.PtaDebug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public interface DjMessageMaster_bak
{

	/**
	 * Message code that marks marker-position messages sent by flower and handled by the
	 * main-thread handler.
	 */
	public static final int FLOWER_WHAT = 0x101b;

	class DjMessageViewHolder
	{

		MochaMapView mapView;

	}

	class DjMessageLogic extends UILogic<PtaActivity, DjMessageViewHolder>
			implements PtaUI
	{

		/**
		 * Keyed by message id and concurrent, because the timer thread iterates it while add and
		 * remove can run on other threads.
		 */
		private Map<String, DjMessageInfo> djMessageInfos = new ConcurrentHashMap<String, DjMessageInfo>();
		/**
		 * remove only records ids here, and the next FlowerTask run removes them from
		 * djMessageInfos.
		 */
		private Set<String> removedDjMessages = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

		GraphicsLayer graphicsLayer;

		private Timer timer = new Timer();

		private Handler handler;

		public DjMessageLogic(PtaActivity t)
		{
			super(t, new DjMessageViewHolder());

			// Marker style for the animated points is a simple red square of size 8. The layer is
			// read at call time, so it picks up the layer created in initUI.
			final GraphicsAddMaster.GraphicsAddListener graphicsAddListener = new GraphicsAddMaster.GraphicsAddListener()
			{

				@Override
				public GraphicsLayer getGraphicsLayer()
				{
					return graphicsLayer;
				}

				@Override
				public com.drarazo.pta.gis.GisHolder.MarkerSymbolType getMarkerSymbolType()
				{
					return GisHolder.MarkerSymbolType.SIMPLE;
				}

				@Override
				public int getSize()
				{
					return 8;
				}

				@Override
				public int getColor()
				{
					return Color.RED;
				}

				@Override
				public String getStyle()
				{
					return SimpleMarkerSymbol.STYLE.SQUARE.name();
				}

			};

			// Bound to the main looper so drawing happens on the UI thread, even though the
			// messages come from the Timer thread.
			handler = new Handler(mActivity.getMainLooper(),
					new Handler.Callback()
					{

						@Override
						public boolean handleMessage(Message msg)
						{
							if (msg.what == FLOWER_WHAT)
							{
								DjMessageInfo current = djMessageInfos.get(msg.obj.toString());
								// The info may have been stopped or purged after the message was
								// posted, so nothing is drawn.
								if (current == null || current.flowerPoints == null)
									return false;
								// These defaults match DjMessageInfo's initial ids and are kept
								// for any direction that is not drawn.
								int d_drawId = -100;
								int i_drawId = -101;
								Bundle data = msg.getData();
								// orient: 3 both directions, 1 direct only, 2 inverse only
								final int orient = data.getInt("orient");
								if (orient == 3)
								{
									Point direct_point = new Point(data.getDouble("direct_x"), data.getDouble("direct_y"));
									Point inverse_point = new Point(data.getDouble("inverse_x"), data.getDouble("inverse_y"));
									d_drawId = GisHolder.graphicSimpleGraphic(direct_point, graphicsAddListener);
									i_drawId = GisHolder.graphicSimpleGraphic(inverse_point, graphicsAddListener);
								}
								else if (orient == 1)
								{
									Point direct_point = new Point(data.getDouble("direct_x"), data.getDouble("direct_y"));
									d_drawId = GisHolder.graphicSimpleGraphic(direct_point, graphicsAddListener);
								}
								else if (orient == 2)
								{
									Point inverse_point = new Point(data.getDouble("inverse_x"), data.getDouble("inverse_y"));
									i_drawId = GisHolder.graphicSimpleGraphic(inverse_point, graphicsAddListener);
								}
								updateFlower(msg.obj.toString(), d_drawId, i_drawId);
							}
							return false;
						}

					});

		}

		/**
		 * Removes the markers from the previous step before storing the new ids, so only the
		 * latest marker per direction stays visible.
		 */
		final void updateFlower(String msgId, int d_drawId, int i_drawId)
		{
			DjMessageInfo djMessageInfo = djMessageInfos.get(msgId);
			if (djMessageInfo != null)
			{
				removeGraphic(djMessageInfo.inverseDrwableID);
				removeGraphic(djMessageInfo.directDrwableID);
				djMessageInfo.directDrwableID = d_drawId;
				djMessageInfo.inverseDrwableID = i_drawId;
			}
		}

		@Override
		public void onClick(View v)
		{

		}

		@Override
		public void initUI(Object... params)
		{
			mViewHolder.mapView = (MochaMapView) this.mActivity
					.findViewById(R.id.mapview);
			getGraphicLayer();

			// First run after 1000 ms, then every 500 ms, on the Timer's background thread.
			timer.schedule(new FlowerTask(), 1000l, 500l);
		}

		/**
		 * Creates the layer only once and adds it to the map, so mapView must already be set.
		 */
		private GraphicsLayer getGraphicLayer()
		{
			if (graphicsLayer == null)
			{
				graphicsLayer = new GraphicsLayer();
				mViewHolder.mapView.addLayer(graphicsLayer);
			}
			return graphicsLayer;
		}

		private void removeGraphic(int d_id)
		{
			graphicsLayer.removeGraphic(d_id);
		}

		public void add(TrafficMessage message)
		{
			// Only report type 1 is shown; every other message is ignored.
			if (message != null
					&& message.getReportType() == 1)
			{
				boolean isDj = UserTypeHolder.isDJOrFMPublic(message
						.getSender());
				if (isDj && message.getRoad() != null)
				{
					List<com.drarazo.pta.Protocol.Navigation.Point> pos = message
							.getRoad().getPoints();
					// Messages without road points create no info.
					if (pos != null && !pos.isEmpty() && pos.size() > 0)
					{
						DjMessageInfo djMessageInfo = new DjMessageInfo(
								graphicsLayer, message);
						djMessageInfo.line();
						// A repeated id replaces the stored info. The new line is drawn first,
						// then the old info's line and markers are removed by stop.
						DjMessageInfo oldInfo = djMessageInfos.put(message.getMessageId(),
								djMessageInfo);
						if (oldInfo != null)
							oldInfo.stop();
					}
				}
			}
		}

		/**
		 * Unknown ids are ignored.
		 */
		public void remove(String msgId)
		{
			DjMessageInfo djMessageInfo = djMessageInfos.get(msgId);
			if (djMessageInfo != null)
			{
				djMessageInfo.stop();
				removedDjMessages.add(msgId);
			}
		}

		/**
		 * A cancelled Timer cannot schedule tasks again, so initUI cannot restart the animation on
		 * this instance.
		 */
		public void cancel()
		{
			timer.cancel();
		}

		class FlowerTask extends TimerTask
		{

			@Override
			public void run()
			{

				// Purging comes first so removed messages get no further animation step.
				for (String mid : removedDjMessages)
					djMessageInfos.remove(mid);

				for (String mid : djMessageInfos.keySet())
				{
					DjMessageInfo djMessageInfo = djMessageInfos.get(mid);
					djMessageInfo.flower(handler);
				}

			}

		}

	}

	/**
	 * Holds one message's points, colour, direction and animation index, plus the ids of its drawn
	 * graphics.
	 */
	class DjMessageInfo
	{

		int color = -1;
		private String messageId;

		private int lineMainId;

		/**
		 * Same initial values as the handler's defaults, so removing them before any marker is
		 * drawn uses the same ids.
		 */
		private int directDrwableID = -100;
		private int inverseDrwableID = -101;

		List<Point> points = new ArrayList<Point>();
		private List<Point> flowerPoints = new ArrayList<Point>();
		private int index = 0;

		GraphicsLayer graphicsLayer;

		private int level = -1;
		/**
		 * Sent as "orient", where 3 draws both markers, 1 only the direct one and 2 only the
		 * inverse one.
		 */
		private int ordirection = -1;

		public DjMessageInfo(GraphicsLayer graphicsLayer, TrafficMessage msg)
		{
			this.graphicsLayer = graphicsLayer;
			this.messageId = msg.getMessageId();
			this.level = msg.getLevel();
			this.ordirection = msg.getOrient();
			for (com.drarazo.pta.Protocol.Navigation.Point p : msg.getRoad().getPoints())
				points.add(new com.esri.core.geometry.Point(p.x, p.y));

			// Level 1 draws green; any other level draws red.
			if (level == 1)
			{
				color = PtaApplication.getApplication().getResources()
						.getColor(R.color.traffic_road_green);
			}
			else
			{
				color = PtaApplication.getApplication().getResources()
						.getColor(R.color.traffic_road_red);
			}

		}

		/**
		 * Clears points after drawing, so it is meant to be called once per info.
		 */
		public void line()
		{

			GisHolder.LineInfo lineInfo = GisHolder.drawLine(
					new GraphicsAddMaster.GraphicsAddListener()
					{

						@Override
						public GraphicsLayer getGraphicsLayer()
						{
							return graphicsLayer;
						}

						@Override
						public com.drarazo.pta.gis.GisHolder.MarkerSymbolType getMarkerSymbolType()
						{
							return GisHolder.MarkerSymbolType.SIMPLE_LINE;
						}

						@Override
						public int getSize()
						{
							return 8;
						}

						@Override
						public int getColor()
						{
							return color;
						}

						@Override
						public List<Point> dataPoints()
						{
							return points;
						}

					}, SimpleLineSymbol.STYLE.DASHDOT, true, true);
			lineMainId = lineInfo.drawLineId;
			flowerPoints = lineInfo.points;

			points = null;
		}

		public void flower(Handler handler)
		{
			if (flowerPoints == null)
			{
				stop();
			}
			else
			{
				// The index advances before use and wraps to 0 at the list size. With 4 points,
				// the direct index goes 1,2,3,0 while the inverse index (size-index-1) goes
				// 2,1,0,3, so the two markers travel in opposite directions.
				index++;
				if (index >= flowerPoints.size())
				{
					index = 0;
				}

				// Any exception is logged here, because an uncaught exception in a TimerTask would
				// end the Timer thread and stop all animation.
				try
				{
					Point directPoint = flowerPoints.get(index);
					Point inversePoint = flowerPoints.get(flowerPoints.size() - index - 1);

					Message message = new Message();
					message.what = FLOWER_WHAT;
					Bundle data = new Bundle();
					data.putInt("color", color);
					data.putInt("orient", ordirection);
					data.putDouble("direct_x", directPoint.getX());
					data.putDouble("direct_y", directPoint.getY());
					data.putDouble("inverse_x", inversePoint.getX());
					data.putDouble("inverse_y", inversePoint.getY());
					message.setData(data);
					message.obj = messageId;
					handler.sendMessage(message);

				}
				catch (Exception e)
				{
					PtaDebug.e("DjMessageMaster", "flower.Exception", e);
				}
			}
		}

		/**
		 * Removes the line and both markers and clears flowerPoints. After that, later flower
		 * calls only call stop again, and pending handler messages are ignored.
		 */
		public void stop()
		{
			graphicsLayer.removeGraphic(lineMainId);
			graphicsLayer.removeGraphic(directDrwableID);
			graphicsLayer.removeGraphic(inverseDrwableID);
			flowerPoints = null;
		}

	}

}
