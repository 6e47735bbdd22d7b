/*
 * Draws reported congestion segments on a map layer and moves a pair of markers along each one.
 * DjMessageLogic.add filters incoming traffic messages, builds a DjMessageInfo that draws the line
 * and keeps its point list, and stores it under the message id. A Timer task asks every info to
 * advance one step and post a FLOWER_WHAT message. A handler on the main looper draws the new
 * markers, and updateFlower deletes the previous ones. remove clears an info's graphics at once,
 * and the timer task drops its map entry on its next run. initUI must run before add, because it
 * creates the layer.
 */
package com.drarazo.pta.traffic;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

/**
 * 在地图上显示上报的拥堵路段及其流动标记
 * 
 */
public interface DjMessageMaster {

  /**
   * Message code that flower attaches to its posts so the handler in DjMessageLogic can recognise
   * them.
   */
  final static int FLOWER_WHAT = 4123;

  public class DjMessageLogic extends UILogic<PtaActivity, DjMessageViewHolder> implements PtaUI {

    /**
     * Keyed by message id. The map is concurrent because the timer thread iterates it while add,
     * remove and the main-thread handler read and write it.
     */
    private Map<String, DjMessageInfo> djMessageInfos = new ConcurrentHashMap<String, DjMessageInfo>();

    /**
     * Holds the ids passed to remove; FlowerTask deletes their entries from djMessageInfos on its
     * next run.
     */
    private Set<String> removedDjMessages = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    private Timer timer = new Timer();

    private Handler handler;
    /**
     * Created by getGraphicLayer during initUI and handed to each DjMessageInfo in add, so an add
     * before initUI gives the info a null layer.
     */
    GraphicsLayer graphicsLayer;

    class FlowerTask extends TimerTask {

      @Override
      public void run() {
        // Entries are purged before iterating so that removed segments are no longer advanced.
        for (String key : removedDjMessages) {
          djMessageInfos.remove(key);
        }

        for (String key : djMessageInfos.keySet()) {
          DjMessageInfo djMessageInfo = djMessageInfos.get(key);
          // Runs on the timer thread; flower only computes positions and posts a message, and the
          // drawing happens on the main looper.
          djMessageInfo.flower(handler);
        }

      }
    }

    public DjMessageLogic(PtaActivity t) {
      super(t, new DjMessageViewHolder());
      // One listener is shared by all marker draws: an image marker using jam_pin at size 8. Its
      // angle is set just before each draw, which relies on every draw running on the handler's
      // single thread.
      final GraphicsAddMaster.GraphicsAddListener graphicsAddListener = new GraphicsAddMaster.GraphicsAddListener() {

        @Override
        public int getSize() {
          return 8;
        }

        @Override
        public GisHolder.MarkerSymbolType getMarkerSymbolType() {
          return GisHolder.MarkerSymbolType.IMAGE;
        }

        @Override
        public String getStyle() {
          return SimpleMarkerSymbol.STYLE.SQUARE.name();
        }

        @Override
        public int getColor() {
          return Color.RED;
        }

        @Override
        public GraphicsLayer getGraphicsLayer() {
          return graphicsLayer;
        }

        @Override
        public Drawable getDrawable() {
          return mActivity.getResources().getDrawable(R.drawable.jam_pin);
        }
      };
      // Bound to the main looper so that graphics are added on the UI thread, even though the
      // timer thread sends the messages.
      handler = new Handler(mActivity.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
          if (msg.what == FLOWER_WHAT) {
            DjMessageInfo current = djMessageInfos.get(msg.obj.toString());
            // The segment was removed or stopped after the message was posted, so the message is
            // dropped and no markers are drawn for it.
            if (current == null || current.flowerPoints == null)
              return false;
            Bundle data = msg.getData();
            int orient = data.getInt("orient");
            // These are the same "nothing drawn" defaults that DjMessageInfo starts with; a
            // direction that is not drawn keeps its default.
            int directDrwableID = -100;
            int inverseDrwableID = -101;
            Point directPoint = (Point) data.getSerializable("directPoint");
            Point inversePoint = (Point) data.getSerializable("inversePoint");
            // orient is the info's ordirection. Any other value draws nothing, but updateFlower
            // still clears the old markers.
            if (orient == 3) {// 正反向都画
              graphicsAddListener.setAngle(data.getFloat("directAngle"));
              directDrwableID = GisHolder.graphicImageGraphic(directPoint, graphicsAddListener);
              graphicsAddListener.setAngle(data.getFloat("inverseAngle"));
              inverseDrwableID = GisHolder.graphicImageGraphic(inversePoint, graphicsAddListener);
            } else if (orient == 1) {// 正向
              graphicsAddListener.setAngle(data.getFloat("directAngle"));
              directDrwableID = GisHolder.graphicImageGraphic(directPoint, graphicsAddListener);
            } else if (orient == 2) {// 反向
              graphicsAddListener.setAngle(data.getFloat("inverseAngle"));
              inverseDrwableID = GisHolder.graphicImageGraphic(inversePoint, graphicsAddListener);
            }
            updateFlower(msg.obj.toString(), directDrwableID, inverseDrwableID);
          }
          return false;
        }
      });
    }

    /**
     * Deletes the markers from the previous step before storing the new ids, so only the latest
     * pair stays on the layer.
     */
    final void updateFlower(String messageId, int directDrwableID, int inverseDrwableID) {
      DjMessageInfo djMessageInfo = djMessageInfos.get(messageId);
      if (djMessageInfo != null) {
        removeGraphic(djMessageInfo.inverseDrwableID);
        removeGraphic(djMessageInfo.directDrwableID);
        djMessageInfo.directDrwableID = directDrwableID;
        djMessageInfo.inverseDrwableID = inverseDrwableID;
      }
    }

    @Override
    public void onClick(View v) { 

    }

    @Override
    public void initUI(Object... objs) { 
      mViewHolder.mapView = (MochaMapView) mActivity.findViewById(R.id.mapview);
      getGraphicLayer();
      // The first step runs after 1000 ms, then every 500 ms.
      timer.schedule(new FlowerTask(), 1000, 500);
    }

    /**
     * Creates the layer on first use and adds it to the map view once.
     */
    private GraphicsLayer getGraphicLayer() {
      if (graphicsLayer == null) {
        graphicsLayer = new GraphicsLayer();
        mViewHolder.mapView.addLayer(graphicsLayer);
      }
      return graphicsLayer;
    }

    private void removeGraphic(int d_id) {
      graphicsLayer.removeGraphic(d_id);
    }

    /**
     * Only accepts report type 1 from senders that UserTypeHolder.isDJOrFMPublic accepts, with a
     * road that has points. When an id arrives again, the new info is drawn and stored first, and
     * then the old one is stopped so its line and markers are cleared.
     */
    public void add(TrafficMessage trafficMessage) {
      if (trafficMessage != null && trafficMessage.getReportType() == 1
          && UserTypeHolder.isDJOrFMPublic(trafficMessage.getSender()) && trafficMessage.getRoad() != null) {
        List<com.drarazo.pta.Protocol.Navigation.Point> points = trafficMessage.getRoad().getPoints();
        if (!(points == null || points.isEmpty() || points.size() <= 0)) {
          DjMessageInfo djMessageInfo = new DjMessageInfo(graphicsLayer, trafficMessage);
          djMessageInfo.line();
          DjMessageInfo oldInfo = djMessageInfos.put(trafficMessage.getMessageId(), djMessageInfo);
          if (oldInfo != null)
            oldInfo.stop();
        }
      }
    }

    /**
     * Graphics are removed immediately; dropping the map entry is deferred to FlowerTask.
     */
    public void remove(String messageId) {
      DjMessageInfo djMessageInfo = djMessageInfos.get(messageId);
      if (djMessageInfo != null) {
        djMessageInfo.stop();
        removedDjMessages.add(messageId);
      }
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so a later initUI on this instance would
     * throw.
     */
    public void cancel() {
      timer.cancel();
    }

  }

  /**
   * Drawing state for one segment: line id, marker ids, points, step index and the two marker
   * angles.
   */
  class DjMessageInfo {

    private int lineMainId;
    private int directDrwableID = -100;
    private int inverseDrwableID = -101;
    /**
     * Raw road points, used only by line(), which sets them to null afterwards.
     */
    List<Point> points = new ArrayList<Point>();
    private List<Point> flowerPoints = new ArrayList<Point>();
    /**
     * Position of the direct marker. The inverse marker sits at the mirrored position size - index
     * - 1.
     */
    private int index = 0;
    private String messageId;
    private int level = -1;// 状态等级
    private int ordirection = -1;// orientation方向：1－正向；2-反向 ；3－双向

    int color = -1;
    private float directAngle = 0;
    private float inverseAngle = 0;
    private GisHolder.AngleHolder directAngleHolder = new GisHolder.AngleHolder();
    private GisHolder.AngleHolder inverseAngleHolder = new GisHolder.AngleHolder();
    GraphicsLayer graphicsLayer;

    public DjMessageInfo(GraphicsLayer graphicsLayer, TrafficMessage trafficMessage) {
      super();
      this.graphicsLayer = graphicsLayer;
      this.messageId = trafficMessage.getMessageId();
      this.level = trafficMessage.getLevel();
      this.ordirection = trafficMessage.getOrient();
      for (com.drarazo.pta.Protocol.Navigation.Point point : trafficMessage.getRoad().getPoints()) {
        this.points.add(new Point(point.x, point.y));
      }
      // Level 1 is drawn green; every other level is drawn red.
      if (level == 1) {
        this.color = PtaApplication.getApplication().getResources()
            .getColor(R.color.traffic_road_green);
      } else {
        this.color = PtaApplication.getApplication().getResources()
            .getColor(R.color.traffic_road_red);
      }
    }

    /**
     * Draws a solid line of size 10 in the level colour, then keeps the returned graphic id and
     * point list for the animation.
     */
    public void line() {
      GisHolder.LineInfo lineInfo = GisHolder.drawLine(new GraphicsAddMaster.GraphicsAddListener() {

        @Override
        public int getSize() { 
          return 10;
        }

        @Override
        public GisHolder.MarkerSymbolType getMarkerSymbolType() { 
          return GisHolder.MarkerSymbolType.SIMPLE_LINE;
        }

        @Override
        public int getColor() { 
          return color;
        }

        @Override
        public GraphicsLayer getGraphicsLayer() {
          return graphicsLayer;
        }

        @Override
        public List<Point> dataPoints() { 
          return points;
        }

      }, SimpleLineSymbol.STYLE.SOLID, true, true);

      this.lineMainId = lineInfo.drawLineId;
      this.flowerPoints = lineInfo.points;
      points = null;
    }

    /**
     * With 5 flowerPoints, index runs 1, 2, 3, 4, then wraps to 0; at index 1 the direct marker
     * uses point 1 and the inverse marker point 3. Each angle target comes from
     * AngleHolder.getAngle and is then smoothed by getAngle. Exceptions are logged so the timer
     * thread keeps running.
     */
    public void flower(Handler handler) {
      // flowerPoints is null after stop(); calling flower again simply repeats stop.
      if (flowerPoints == null) {
        stop();
      } else {
        index++;
        // On wrap, directAngle turns by 180 and inverseAngle is mirrored to 180 minus its value,
        // before the new targets are computed.
        if (index >= flowerPoints.size()) {
          index = 0;
          directAngle = directAngle + 180;
          inverseAngle = 180 - inverseAngle;
        }
        try {
          Point directPoint = flowerPoints.get(index);
          Point inversePoint = flowerPoints.get(flowerPoints.size() - index - 1);
          double directAngleRst = directAngleHolder.getAngle(directAngle, new com.drarazo.pta.Protocol.Navigation.Point(
              directPoint.getX(), directPoint.getY()));
          double inverseAngleRst = inverseAngleHolder.getAngle(inverseAngle, new com.drarazo.pta.Protocol.Navigation.Point(
              inversePoint.getX(), inversePoint.getY()));
          directAngle = (float) getAngle(directAngle, directAngleRst);
          inverseAngle = (float) getAngle(inverseAngle, inverseAngleRst);
          Message msg = new Message();
          msg.what = FLOWER_WHAT;
          Bundle data = new Bundle();
          data.putInt("color", color);
          data.putInt("orient", ordirection);
          data.putSerializable("directPoint", directPoint);
          data.putSerializable("inversePoint", inversePoint);
          data.putFloat("directAngle", directAngle);
          data.putFloat("inverseAngle", inverseAngle);
          msg.setData(data);
          msg.obj = this.messageId;
          // 新的角度绘图
          handler.sendMessage(msg);
        } catch (Exception e) {
          PtaDebug.e(DjMessageMaster.class.getSimpleName(), "flower.Exception", e);
        }
      }
    }

    // 将角度平滑地逼近目标角度
    private double getAngle(double oldAngle, double newAngle) {
      // Normalises the old angle into [0, 360), for example -30 becomes 330.
      oldAngle = oldAngle % 360;
      oldAngle = oldAngle < 0 ? oldAngle + 360 : oldAngle;
      
      // Unwraps the target so the turn takes the short way: with old 350 and new 10, new becomes
      // 370.
      if( Math.abs(oldAngle - newAngle ) > 180 ) {
        if(oldAngle > newAngle ) {
          newAngle += 360;
        }else {
          newAngle -= 360;
        }
      }
    
      // Differences under 3 degrees keep the old angle, which stops tiny jitter.
      if( Math.abs(oldAngle - newAngle ) < 3  ) return oldAngle;
          
      // Moves 83% of the way to the target: with old 350 and new 370, the result is 307.1 + 59.5 =
      // 366.6. Values above 360 are normalised on the next call.
      double rst = 0.83 * newAngle + (1 - 0.83) * oldAngle;
      // If the angles are still more than 180 apart after unwrapping, the marker jumps straight to
      // the target.
      if( Math.abs(oldAngle - newAngle ) > 180  )  
        rst = newAngle; 
      
      return rst;
    }

    /**
     * Nulling flowerPoints makes the handler ignore messages still queued for this segment.
     */
    public void stop() {
      graphicsLayer.removeGraphic(lineMainId);
      graphicsLayer.removeGraphic(directDrwableID);
      graphicsLayer.removeGraphic(inverseDrwableID);
      this.flowerPoints = null;
    }
  }

  /**
   * Holds the map view that initUI looks up.
   */
  public class DjMessageViewHolder {

    MochaMapView mapView;

  }

}
