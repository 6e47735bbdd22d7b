/*
 * Collects traffic messages delivered by broadcast into a map keyed by message id, and
 * periodically clusters them into markers on a map graphics layer. A timer syncs with the server
 * every 25 seconds, starting after 5 seconds. When the stored count has changed, it submits a
 * clustering job to a three-thread pool. The job drops expired messages, groups the rest by road
 * id, clusters road-less messages by on-screen distance, merges both results, and posts the groups
 * to a main-looper handler that prunes expired ids and redraws. Taps on the layer open a callout
 * for a single marker or a dialog for a group. The timer, handler and message path rely on mapView
 * and djMessageLogic, which are only assigned in initUI.
 */
package com.drarazo.pta.traffic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.drarazo.pta.Protocol.Message.TrafficMessage;
import com.drarazo.pta.Protocol.Navigation.RoadInformation;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.db.CustomerParamHolder;
import com.drarazo.pta.gis.BuAddressMemoryCache;
import com.drarazo.pta.gis.GisHolder;
import com.drarazo.pta.gis.GraphicsAddMaster;
import com.drarazo.pta.gis.GraphicsSelectMaster;
import com.drarazo.pta.gis.MochaMapView;
import com.drarazo.pta.message.TrafficMessageSyncMaster;
import com.drarazo.pta.message.TrafficMessageTransferHolder;
import com.drarazo.pta.misc.SortHolder;
import com.drarazo.pta.misc.UserTypeHolder;
import com.drarazo.pta.mode.MarkPoiType;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.misc.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public interface MessageMaster {

	/**
	 * Holds the map view, assigned in initUI and read by every screen-distance and drawing step.
	 */
	static class MessageViewHolder {
		MochaMapView mapView;
	}

	/**
	 * Lets SyncBroadcastReceiver hand each decoded message to MessageLogic without depending on
	 * its concrete type.
	 */
	interface MessageSyncListener {
		void reciveredTrafficMessage(TrafficMessage message);
	}

	static class MessageLogic extends UILogic<PtaActivity, MessageViewHolder> implements PtaUI, TrafficMessageSyncMaster, DjMessageMaster, MessageSyncListener, MessageCalloutMaster, AnswerQuestionMaster, RouteMaster {

		/**
		 * Starts from the application default, but the constructor replaces it with the icon's
		 * pixel width; all three merge passes use it as the screen-pixel clustering radius.
		 */
		int BUBBLE_WIDTH = PtaApplication.getPoiMergerScreenDistance();
		public static final int SYNCHNI_MESSAGES_TIME = 25 * 1000;// 同步发送用户坐标
		/**
		 * Threshold compared against GisHolder.gps2m when deciding whether a report of type 7 from
		 * another sender is kept.
		 */
		int REQUESTION_TYPE_DISTANCE = PtaApplication.getPoiTypeQuestDistance();
		private Timer trafficMessageSyncTimer = new Timer();
		TrafficMessageSyncLogic trafficMessageSyncLogic;
		private SyncBroadcastReceiver messageReceiver;
		private GraphicsLayer graphicsLayer;// 图层
		Handler handler;
		DjMessageLogic djMessageLogic;
		private MessageCalloutLogic messageCalloutLogic;
		private RouteLogic routeLogic;
		private Point realCurrentGPSLocation = new Point();
		/**
		 * Synchronized because it is written on the main thread by the receiver and handler, and
		 * read from the timer thread and pool threads.
		 */
		Map<String, TrafficMessage> reciveredMapMessages = Collections.synchronizedMap(new HashMap<String, TrafficMessage>());
		/**
		 * Latest grouping, keyed by each group's centre message id; the handler replaces the whole
		 * reference on the main thread.
		 */
		Map<String, List<TrafficMessage>> mutilTrafficMessages = new HashMap<String, List<TrafficMessage>>();
		/**
		 * Count seen at the last timer-driven clustering; a removal plus an addition in the same
		 * period leaves the count equal, so the timer does not recluster for it.
		 */
		int reciveredMessageLastSize = 0;
		private boolean showMessages = true;
		private BuAddressMemoryCache addressMemoryCache = new BuAddressMemoryCache();
		/**
		 * Three workers, so several clustering jobs can run at once; each posts its own result,
		 * and whichever the handler processes last is what is drawn.
		 */
		private ExecutorService executorService = Executors.newFixedThreadPool(3);

		public MessageLogic(PtaActivity t, RouteLogic routeLogic) {
			super(t, new MessageViewHolder());
			this.routeLogic = routeLogic;
			this.messageReceiver = new SyncBroadcastReceiver(this);
			this.trafficMessageSyncLogic = TrafficMessageSyncLogic.getInstance();
			this.BUBBLE_WIDTH = mActivity.getResources().getDrawable(R.drawable.ic_map_jam_serious).getIntrinsicWidth();
			// Runs on the Timer's own background thread: first after 5,000 ms, then every 25,000
			// ms.
			this.trafficMessageSyncTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Point ptaGPSPoint = mViewHolder.mapView.getGpsCenter();
					trafficMessageSyncLogic.httpSync(mActivity.cuid, ptaGPSPoint);
					// Reclustering here is skipped while the layer is hidden or when the store
					// size is unchanged since the previous tick.
					if (showMessages && reciveredMessageLastSize != reciveredMapMessages.size()) {
						executorService(reciveredMapMessages);
						reciveredMessageLastSize = reciveredMapMessages.size();
					}
				}
			}, 5 * 1000, MessageLogic.SYNCHNI_MESSAGES_TIME);

			// Bound to the main looper so the graphics layer is only changed on the UI thread;
			// obj[0] carries the new grouping and obj[1] the expired ids.
			handler = new Handler(mActivity.getMainLooper(), new Handler.Callback() {
				@SuppressWarnings("unchecked")
				@Override
				public boolean handleMessage(Message msg) {
					Object[] obj = (Object[]) msg.obj;
					mutilTrafficMessages = (Map<String, List<TrafficMessage>>) obj[0];
					List<String> mustRemovedKeys = (List<String>) obj[1];
					// Expired ids are dropped from both the local store and djMessageLogic so the
					// two stay consistent.
					for (String key : mustRemovedKeys) {
						reciveredMapMessages.remove(key);
						djMessageLogic.remove(key);
					}
					if (showMessages) {
						willDoMergerAndDelMessages();
					}
					return false;
				}
			});
		}

		// 第一步，处理有RouteID的路线聚合
		// 第二步，将未聚合内容，聚合一次
		// 第三部，将第一步和第二部的信息，做最后一次聚合计算
		final void executorService(final Map<String, TrafficMessage> reciveredMapMessages) {
			// Copies the values into a list first, so the passes work on a fixed snapshot while
			// other threads keep writing the synchronized map.
			executorService.submit(new Runnable() {
				@Override
				public void run() {
					List<TrafficMessage> receiverLists = new ArrayList<TrafficMessage>(reciveredMapMessages.values());
					// On an empty store nothing is posted, so the previous markers stay drawn
					// until another job posts.
					if (receiverLists == null || receiverLists.isEmpty() || receiverLists.size() == 0) {
						return;
					}
					Map<String, List<TrafficMessage>> mutilTrafficMessages = new HashMap<String, List<TrafficMessage>>();
					List<String> mustRemovedKeys = new ArrayList<String>();
					Map<String, HashSet<TrafficMessage>> routeIDTrafficMessages = new HashMap<String, HashSet<TrafficMessage>>();
					List<TrafficMessage> noRouteInfoTrafficMessages = new ArrayList<TrafficMessage>();
					long currentTime = System.currentTimeMillis();
					Point currentPoint = getCurrentPointer();
					for (TrafficMessage targetMessage : receiverLists) {
						// getExpired() is in seconds and is compared with the message age in
						// milliseconds; for example, with getExpired() 600, the message is dropped
						// once now minus (getT() plus the mistiming) exceeds 600,000 ms.
						if (targetMessage.getExpired() * 1000L < currentTime - (targetMessage.getT() + PtaApplication.getMistiming())) {
							mustRemovedKeys.add(targetMessage.getMessageId());
							continue;
						}
						// Type 7 reports from another sender at or beyond the distance threshold
						// are skipped for this round only; they stay in the store. A sender-less
						// report is kept at any distance.
						if (targetMessage.getReportType() == 7) {
							// gps2m takes latitude (Y) before longitude (X) for both points.
							double m = GisHolder.gps2m(currentPoint.getY(), currentPoint.getX(), targetMessage.getY(), targetMessage.getX());
							if (m >= REQUESTION_TYPE_DISTANCE && targetMessage.getSender() != null && !mActivity.cuid.equals(targetMessage.getSender().getUid())) {
								continue;
							}
						}
						RoadInformation roadInformation = targetMessage.getRoad();
						// Messages without a road id go to screen-distance clustering instead of
						// road grouping.
						if (roadInformation == null || StringUtils.isEmpety(roadInformation.getId())) {
							noRouteInfoTrafficMessages.add(targetMessage);
							continue;
						}
						// HashSet per road id, so duplicates by TrafficMessage equality collapse
						// into one.
						HashSet<TrafficMessage> routeMessages = routeIDTrafficMessages.get(roadInformation.getId());
						if (routeMessages == null) {
							routeMessages = new HashSet<TrafficMessage>();
						}
						routeMessages.add(targetMessage);
						routeIDTrafficMessages.put(roadInformation.getId(), routeMessages);
					}
					Map<TrafficMessage, HashSet<TrafficMessage>> firstMuiltTrafficMessages = new HashMap<TrafficMessage, HashSet<TrafficMessage>>();
					for (String key : routeIDTrafficMessages.keySet()) {
						List<TrafficMessage> waitMergerTrafficMessages = new ArrayList<TrafficMessage>(routeIDTrafficMessages.get(key));
						if (waitMergerTrafficMessages.size() > 0) {
							// After sorting with the SortHolder comparator, the element at index
							// size/2 becomes the road group's key; for example, 5 messages pick
							// index 2, and 4 messages also pick index 2.
							Collections.sort(waitMergerTrafficMessages, new SortHolder.TrafficMessageSort4Lation());
							HashSet<TrafficMessage> trafficMessages = new HashSet<TrafficMessage>(waitMergerTrafficMessages);
							firstMuiltTrafficMessages.put(waitMergerTrafficMessages.get(waitMergerTrafficMessages.size() / 2), trafficMessages);
						}
					}
					Map<TrafficMessage, HashSet<TrafficMessage>> secondMuiltTrafficMessages = new HashMap<TrafficMessage, HashSet<TrafficMessage>>();
					// This call empties noRouteInfoTrafficMessages as it consumes it.
					MessageLogic.this.megerWithCircleEquation(MessageLogic.this.BUBBLE_WIDTH, noRouteInfoTrafficMessages, secondMuiltTrafficMessages);

					Map<TrafficMessage, HashSet<TrafficMessage>> thirdMuiltTrafficMessages = new HashMap<TrafficMessage, HashSet<TrafficMessage>>();
					MessageLogic.this.megerComplexed(MessageLogic.this.BUBBLE_WIDTH, firstMuiltTrafficMessages, secondMuiltTrafficMessages, thirdMuiltTrafficMessages);

					MessageLogic.this.lastMegerComplexed(MessageLogic.this.BUBBLE_WIDTH, thirdMuiltTrafficMessages, mutilTrafficMessages);

					Object[] obj = new Object[2];
					obj[0] = mutilTrafficMessages;
					obj[1] = mustRemovedKeys;
					Message msg = new Message();
					// The handler never reads what; only obj is used.
					msg.what = 433;
					msg.obj = obj;
					handler.sendMessage(msg);
				}

			});
		}

		/**
		 * Greedy final pass over group keys: the first remaining key becomes a centre, every other
		 * key within the radius is absorbed, and all their member sets are unioned into one list
		 * stored under the centre's message id. Only direct neighbours of a centre join, not
		 * neighbours of neighbours, and HashMap key order decides which key becomes a centre.
		 */
		final void lastMegerComplexed(double radius, Map<TrafficMessage, HashSet<TrafficMessage>> thirdMuiltTrafficMessages, Map<String, List<TrafficMessage>> mutilTrafficMessages) {
			// Squared distances avoid a square root; with radius 30 the bound is 900, so keys 20
			// and 25 pixels apart give 400+625=1025 and stay separate.
			double radiusSquares = Math.pow(radius, 2);
			List<TrafficMessage> waitMergerTrafficMessages = new ArrayList<TrafficMessage>(thirdMuiltTrafficMessages.keySet());
			while (waitMergerTrafficMessages.size() > 0) {
				TrafficMessage firstMessage = waitMergerTrafficMessages.get(0);
				waitMergerTrafficMessages.remove(firstMessage);
				HashSet<TrafficMessage> trafficMessages = new HashSet<TrafficMessage>();

				Point circleCenter = getScreenPoint(firstMessage);

				for (int index = 0; index < waitMergerTrafficMessages.size(); index++) {
					TrafficMessage currentTrafficMessage = waitMergerTrafficMessages.get(index);
					Point pointOfComparison = getScreenPoint(currentTrafficMessage);
					if (Math.pow(pointOfComparison.getX() - circleCenter.getX(), 2) + Math.pow(pointOfComparison.getY() - circleCenter.getY(), 2) <= radiusSquares) {
						trafficMessages.add(currentTrafficMessage);
					}
				}
				// Absorbed keys are removed so each key lands in exactly one output group.
				waitMergerTrafficMessages.removeAll(trafficMessages);
				HashSet<TrafficMessage> rst = new HashSet<TrafficMessage>(thirdMuiltTrafficMessages.get(firstMessage));
				for (TrafficMessage key : trafficMessages) {
					rst.addAll(thirdMuiltTrafficMessages.get(key));
				}
				// The output is keyed by the centre's id; willDoMergerAndDelMessages later looks
				// for the member with that id to place the marker.
				mutilTrafficMessages.put(firstMessage.getMessageId(), new ArrayList<TrafficMessage>(rst));
			}

		}

		/**
		 * Each road group's key absorbs every screen cluster whose key lies within the radius,
		 * taking that cluster's whole member set. A screen cluster is claimed by the first road
		 * key that reaches it, and road groups are not merged with each other here. Unclaimed
		 * screen clusters are copied through unchanged.
		 */
		final void megerComplexed(double radius, Map<TrafficMessage, HashSet<TrafficMessage>> firstMuiltTrafficMessages,
				Map<TrafficMessage, HashSet<TrafficMessage>> secondMuiltTrafficMessages, Map<TrafficMessage, HashSet<TrafficMessage>> mutilTrafficMessages) {
			double radiusSquares = Math.pow(radius, 2);
			List<TrafficMessage> firstMuiltMergerKeys = new ArrayList<TrafficMessage>(firstMuiltTrafficMessages.keySet());
			List<TrafficMessage> secondMuiltMergerKeys = new ArrayList<TrafficMessage>(secondMuiltTrafficMessages.keySet());
			while (firstMuiltMergerKeys.size() > 0) {
				TrafficMessage firstMessage = firstMuiltMergerKeys.get(0);
				firstMuiltMergerKeys.remove(firstMessage);
				HashSet<TrafficMessage> trafficMessages = new HashSet<TrafficMessage>();
				Point circleCenter = getScreenPoint(firstMessage);
				List<TrafficMessage> removedMessages = new ArrayList<TrafficMessage>();
				for (int index = 0; index < secondMuiltMergerKeys.size(); index++) {
					TrafficMessage currentTrafficMessage = secondMuiltMergerKeys.get(index);
					Point pointOfComparison = getScreenPoint(currentTrafficMessage);
					double squares = Math.pow(pointOfComparison.getX() - circleCenter.getX(), 2) + Math.pow(pointOfComparison.getY() - circleCenter.getY(), 2);
					if (squares <= radiusSquares) {
						trafficMessages.addAll(secondMuiltTrafficMessages.get(currentTrafficMessage));
						removedMessages.add(currentTrafficMessage);
					}
				}
				// Claimed clusters leave the candidate list so a later road key cannot take them
				// again.
				secondMuiltMergerKeys.removeAll(removedMessages);
				trafficMessages.addAll(firstMuiltTrafficMessages.get(firstMessage));
				mutilTrafficMessages.put(firstMessage, trafficMessages);
			}
			if (secondMuiltMergerKeys.size() > 0) {
				for (TrafficMessage key : secondMuiltMergerKeys) {
					mutilTrafficMessages.put(key, secondMuiltTrafficMessages.get(key));
				}
			}
		}

		/**
		 * Greedy circle clustering on raw messages: the first remaining message is the centre, and
		 * every later message within the radius joins it. The input list is emptied, and each
		 * output set includes its own centre.
		 */
		final void megerWithCircleEquation(double radius, List<TrafficMessage> waitMergerTrafficMessages, Map<TrafficMessage, HashSet<TrafficMessage>> routeMutilTrafficMessages) {
			double radiusSquares = Math.pow(radius, 2);
			while (waitMergerTrafficMessages.size() > 0) {
				TrafficMessage firstMessage = waitMergerTrafficMessages.get(0);
				waitMergerTrafficMessages.remove(firstMessage);
				HashSet<TrafficMessage> trafficMessages = new HashSet<TrafficMessage>();

				Point circleCenter = getScreenPoint(firstMessage);

				for (int index = 0; index < waitMergerTrafficMessages.size(); index++) {
					TrafficMessage currentTrafficMessage = waitMergerTrafficMessages.get(index);
					Point pointOfComparison = getScreenPoint(currentTrafficMessage);
					double squares = Math.pow(pointOfComparison.getX() - circleCenter.getX(), 2) + Math.pow(pointOfComparison.getY() - circleCenter.getY(), 2);
					if (squares <= radiusSquares) {
						trafficMessages.add(currentTrafficMessage);
					}
				}
				waitMergerTrafficMessages.removeAll(trafficMessages);
				trafficMessages.add(firstMessage);
				routeMutilTrafficMessages.put(firstMessage, trafficMessages);
			}
		}

		/**
		 * Converts lon/lat to Mercator and then to pixels with the map's current extent, so
		 * grouping depends on the zoom and pan at the moment the job runs.
		 */
		private Point getScreenPoint(TrafficMessage trafficMessage) {
			return mViewHolder.mapView.toScreenPoint(GisHolder.lonLat2Mercator(new Point(trafficMessage.getX(), trafficMessage.getY())));
		}

		void megerThe_2(List<TrafficMessage> waitMergerTrafficMessages, Map<TrafficMessage, HashSet<TrafficMessage>> routeMutilTrafficMessages, Point currentPoint) {
			Collections.sort(waitMergerTrafficMessages, new SortHolder.TrafficMessageSort4Lation());
			while (waitMergerTrafficMessages.size() > 0) {
				TrafficMessage firstMessage = waitMergerTrafficMessages.get(0);
				waitMergerTrafficMessages.remove(firstMessage);
				HashSet<TrafficMessage> trafficMessages = new HashSet<TrafficMessage>();
				trafficMessages.add(firstMessage);

				for (int index = 0; index < waitMergerTrafficMessages.size(); index++) {
					TrafficMessage currentTrafficMessage = waitMergerTrafficMessages.get(index);
					double m;
					if (currentTrafficMessage.getReportType() == 7) {
						m = GisHolder.gps2m(currentPoint.getY(), currentPoint.getX(), currentTrafficMessage.getY(), currentTrafficMessage.getX());
						if (m <= REQUESTION_TYPE_DISTANCE || (currentTrafficMessage.getSender() != null && mActivity.cuid.equals(currentTrafficMessage.getSender().getUid()))) {
							trafficMessages.add(currentTrafficMessage);
							waitMergerTrafficMessages.remove(currentTrafficMessage);
						}
					} else {
						m = GisHolder.getScreenM(mViewHolder.mapView, new Point(firstMessage.getX(), firstMessage.getY()), new Point(currentTrafficMessage.getX(), currentTrafficMessage.getY()), true);
						if (m <= this.BUBBLE_WIDTH) {
							trafficMessages.add(currentTrafficMessage);
							waitMergerTrafficMessages.remove(currentTrafficMessage);
						}
					}
				}
				routeMutilTrafficMessages.put(firstMessage, trafficMessages);
			}

		}

		/**
		 * With the flag off, neither the timer nor the handler redraws, but the handler still
		 * prunes expired ids.
		 */
		public void hindMessageLayer() {
			this.showMessages = false;
			this.getGraphicLayer().removeAll();

		}

		/**
		 * Re-enables drawing and starts a fresh clustering job, since the layer was cleared when
		 * hidden.
		 */
		public void showMessageLayer() {
			this.showMessages = true;
			this.mergerAndDelMessages();
		}

		/**
		 * Clears markers without touching the flag; the next job's result redraws them.
		 */
		public void limitClear() {
			this.getGraphicLayer().removeAll();
		}

		/**
		 * One marker per group. A single-member group is drawn with its own icon. A larger group
		 * is drawn at the member whose id equals the key, falling back to the first member. An
		 * exception in one group skips only that group.
		 */
		final void willDoMergerAndDelMessages() {// 聚合
			getGraphicLayer().removeAll();
			for (String key : mutilTrafficMessages.keySet()) {
				try {
					TrafficMessage message = mutilTrafficMessages.get(key).get(0);
					if (mutilTrafficMessages.get(key).size() == 1) {
						drawableMessages(MarkPoiType.TRAFFIC_SIGLE_MESSAGE, message);
					} else {
						for (TrafficMessage item : mutilTrafficMessages.get(key)) {
							if (key.equals(item.getMessageId())) {
								message = item;
								break;
							}
						}
						drawableMessages(MarkPoiType.TRAFFIC_MUTIL_MESSAGE, message);
					}
				} catch (Exception e) {
					continue;
				}

			}
		}

		public void mergerAndDelMessages() {// 聚合
			if (showMessages) {
				executorService(reciveredMapMessages);
			}
		}

		/**
		 * Only broadcasts from senders holding TrafficMessageTransferHolder.PERMISSION are
		 * delivered; with a null scheduler, onReceive runs on the main thread.
		 */
		public void registerReceiver() {
			mActivity.registerReceiver(this.messageReceiver, new IntentFilter("com.drarazo.message.traffic.transfer_ACTION"),
					TrafficMessageTransferHolder.PERMISSION, null);
		}

		public void unregisterReceiver() {
			mActivity.unregisterReceiver(messageReceiver);
			// A cancelled java.util.Timer cannot take new tasks, so registering again does not
			// restart the periodic sync.
			trafficMessageSyncTimer.cancel();
			djMessageLogic.cancel();
			CustomerParamHolder.setTrafficMsgSynctimes(0, mActivity.cuid);
		}

		@Override
		public void reciveredTrafficMessage(TrafficMessage trafficMessage) {
			// Id-less messages get the current millisecond as id, so two of them arriving in the
			// same millisecond overwrite each other in the store.
			if (StringUtils.isEmpety(trafficMessage.getMessageId())) {
				trafficMessage.setMessageId(System.currentTimeMillis() + "");
			}
			// The text of type 7 reports is replaced with the localized request-status string
			// before storing.
			if (trafficMessage.getReportType() == 7) {
				trafficMessage.setText(mActivity.getString(R.string.traffic_request_status));
			}
			this.reciveredMapMessages.put(trafficMessage.getMessageId(), trafficMessage);
			djMessageLogic.add(trafficMessage);
			// Each received message starts a clustering job directly, without the timer's size
			// check.
			this.mergerAndDelMessages();
		}

		public void updateCurrentGPSLocation(Point gpsPoint) {
			this.realCurrentGPSLocation = GisHolder.checkGeometryPoint(gpsPoint);
		}

		final Point getCurrentPointer() {
			try {
				// realCurrentGPSLocation may be null after updateCurrentGPSLocation, so it is
				// recreated before use.
				if (this.realCurrentGPSLocation == null) {
					this.realCurrentGPSLocation = new Point();
				}
				// When no GPS fix is stored, the map's GPS centre is copied into the stored point,
				// so later calls reuse it until updateCurrentGPSLocation replaces it.
				if (this.realCurrentGPSLocation.isEmpty()) {
					Point ptaGPSPoint = mViewHolder.mapView.getGpsCenter();
					this.realCurrentGPSLocation.setX(ptaGPSPoint.getX());
					this.realCurrentGPSLocation.setY(ptaGPSPoint.getY());
				}
			} catch (Exception ex) {
				this.realCurrentGPSLocation.setX(999D);
				this.realCurrentGPSLocation.setY(999D);
			}
			return this.realCurrentGPSLocation;
		}

		private void drawableMessages(final MarkPoiType markPoiType, final TrafficMessage info) {
			// With route filtering on, a message whose road is outside the route lines is not
			// drawn; a message with no road is still drawn.
			if (this.routeLogic.isShowRouteBar()) {// 是否开启路线筛选
				if (info.getRoad() != null && !this.routeLogic.isInRouteLines(info.getRoad().getId())) {
					return;
				}
			}

			Point point = new Point();
			point = GisHolder.checkGeometryPoint(point);
			point.setX(info.getX());
			point.setY(info.getY());

			// These attributes are read back on tap: "flag" picks single or grouped handling, and
			// "message_id" finds the message or group.
			final Map<String, Object> map = new HashMap<String, Object>();
			map.put("flag", markPoiType.index);
			map.put("message_id", info.getMessageId());
			GisHolder.addGraphic(point, new GraphicsAddMaster.GraphicsAddListener() {

				@Override
				public GisHolder.MarkerSymbolType getMarkerSymbolType() {
					return GisHolder.MarkerSymbolType.IMAGE;
				}

				@Override
				public GraphicsLayer getGraphicsLayer() {
					return MessageLogic.this.getGraphicLayer();
				}

				@Override
				public Map<String, Object> getDatas() {
					return map;
				}

				@Override
				public Drawable getDrawable() {
					// Used when the flag matches neither marker type.
					int drawid = R.drawable.ic_translate1x1;
					if (markPoiType.index == MarkPoiType.TRAFFIC_SIGLE_MESSAGE.index) {
						drawid = TrafficMapHolder.getDrawable4Map(info.getReportType(), info.getLevel(), UserTypeHolder.isDJOrFMPublic(info.getSender()));
					} else if (markPoiType.index == MarkPoiType.TRAFFIC_MUTIL_MESSAGE.index) {
						drawid = TrafficMapHolder.MUTIL_DRAWABLE_ID;
					}
					return mActivity.getResources().getDrawable(drawid);
				}

			});

		}

		final void showSigleMessage(float x, float y, final Graphic graphic) {
			Object messageIDObject = graphic.getAttributeValue("message_id");
			if (messageIDObject == null || StringUtils.isEmpety(messageIDObject.toString())) {
				return;
			}
			// Looks in the store, not the grouping; a message pruned since drawing yields no
			// callout.
			TrafficMessage trafficMessageInfo = this.reciveredMapMessages.get(messageIDObject.toString());
			if (trafficMessageInfo == null) {
				return;
			}
			this.messageCalloutLogic.showCallout(x, y, trafficMessageInfo);
		}

		final void showMutilMessage(float x, float y, Graphic graphic) {

			Object messageIDObject = graphic.getAttributeValue("message_id");
			if (messageIDObject == null || StringUtils.isEmpety(messageIDObject.toString())) {
				return;
			}
			// Keyed by the same centre id that the grouped marker carries.
			List<TrafficMessage> puts = this.mutilTrafficMessages.get(messageIDObject.toString());
			if (puts == null || puts.isEmpty() || puts.size() == 0) {
				return;
			}
			// The list is stored on the application before the dialog opens.
			PtaApplication.setMutilMessages(puts);
			new MutilMessageDialog(mActivity, puts, addressMemoryCache).show();
		}

		@Override
		public void onClick(View v) {

		}

		/**
		 * Created lazily and added to the map once; mapView must already be set, which is why
		 * initUI calls this last.
		 */
		final GraphicsLayer getGraphicLayer() {
			if (this.graphicsLayer == null) {
				this.graphicsLayer = new GraphicsLayer();
				mViewHolder.mapView.addLayer(this.graphicsLayer);
			}
			return this.graphicsLayer;
		}

		@Override
		public void initUI(Object... params) {
			// The map view is assigned first because the dependent logic objects and
			// getGraphicLayer need it.
			mViewHolder.mapView = (MochaMapView) mActivity.findViewById(R.id.mapview);
			this.djMessageLogic = new DjMessageLogic(mActivity);
			this.djMessageLogic.initUI(params);
			this.messageCalloutLogic = new MessageCalloutLogic(mActivity, addressMemoryCache);
			this.messageCalloutLogic.initUI();
			getGraphicLayer();
		}

		public void showMessage(final float x, final float y) {
			// Any open callout is closed before hit-testing, so only the new selection's callout
			// remains.
			this.messageCalloutLogic.dismissCallout();
			GisHolder.selectGraphic(x, y, new GraphicsSelectMaster.GraphicsSelectListener() {
				@Override
				public MochaMapView getMochaMapView() {
					return mViewHolder.mapView;
				}

				@Override
				public GraphicsLayer getGraphicsLayer() {
					return MessageLogic.this.getGraphicLayer();
				}

				@Override
				public void callBack(final float x, final float y, final Graphic graphic) {
					Object object = graphic.getAttributeValue("flag");
					if (object != null) {
						// The flag was stored as an int index and is parsed back from its string
						// form.
						MarkPoiType markPoiType = MarkPoiType.valueBy(Integer.valueOf(object.toString()));
						if (markPoiType.index == MarkPoiType.TRAFFIC_SIGLE_MESSAGE.index) {
							MessageLogic.this.showSigleMessage(x, y, graphic);
						} else if (markPoiType.index == MarkPoiType.TRAFFIC_MUTIL_MESSAGE.index) {
							MessageLogic.this.showMutilMessage(x, y, graphic);
						}
					}
				}
			});
		}

	}

	static class SyncBroadcastReceiver extends BroadcastReceiver {
		MessageSyncListener syncListener;

		public SyncBroadcastReceiver(MessageSyncListener syncListener) {
			this.syncListener = syncListener;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || intent.getExtras() == null) {
				return;
			}
			// The "trafficMessage" extra is passed on as is; an intent whose extras lack it hands
			// the listener null.
			TrafficMessage message = (TrafficMessage) intent.getExtras().getSerializable("trafficMessage");
			this.syncListener.reciveredTrafficMessage(message);
		}

	}

}
