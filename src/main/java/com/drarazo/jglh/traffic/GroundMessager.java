/*
 * Keeps map markers in step with periodic traffic-message syncs, and handles marker taps, long
 * presses and POI searches on the map. A repeating delayed task calls syncMessageOnce. Its
 * listener stores messages by id in reciveredMapMessages and starts an AsyncMergerMessage. That
 * task groups messages whose screen points lie within BUBBLE_WIDTH pixels, first per road and then
 * across groups, and posts the groups to a main-thread handler. The handler callback swaps them
 * into mutilTrafficMessages and redraws one marker per group, which a tap opens as a popup or
 * dialog. A long press drops a marker, reverse-geocodes it and can launch TrafficShareAudio.
 */
package com.drarazo.jglh.traffic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.PoiOverlay;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.drarazo.jglh.MainActivity;
import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.location.Point;
import com.drarazo.jglh.misc.CollectionUtils;
import com.drarazo.jglh.misc.DebugHelper;
import com.drarazo.jglh.misc.GraphicUtils;
import com.drarazo.jglh.misc.JRunnable;
import com.drarazo.jglh.misc.StringUtils;
import com.drarazo.jglh.misc.ToastHolder;
import com.drarazo.jglh.traffic.adapter.MessageCommenter;
import com.drarazo.jglh.traffic.base.MessageFragment;
import com.drarazo.jglh.traffic.common.AMapMarkerPropHolder;
import com.drarazo.jglh.traffic.common.MarkPoiType;
import com.drarazo.jglh.traffic.common.TrafficMapView;
import com.drarazo.jglh.traffic.common.TrafficUtils;
import com.drarazo.jglh.widget.BuLoadingTip;
import com.drarazo.protocol.traffic.Road;
import com.drarazo.protocol.traffic.TrafficMessage;
import com.drarazo.protocol.traffic.TrafficMessageSyncHandler;
import com.drarazo.protocol.traffic.TrafficMessageSyncListener;
import com.drarazo.pta.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * setMapViewListener registers this object as the map's click, long-click, marker-click, drag and
 * load listener, and doSearchQuery registers it as the POI-search listener. It acts as the
 * info-window adapter only during the moment the long-press marker opens its window.
 */
public class GroundMessager
        implements AMap.OnMarkerClickListener, AMap.OnMarkerDragListener, AMap.OnMapLoadedListener, AMap.InfoWindowAdapter,
        AMap.OnMapLongClickListener, AMap.OnMapClickListener, PoiSearch.OnPoiSearchListener {
    
    public static final String TAG = GroundMessager.class.getSimpleName();
    
    /**
     * These are the values for msgType. Only TYPE_CITY messagers send sync requests and open
     * message dialogs on marker taps, and TYPE_HIGHWAY messagers ignore long presses.
     */
    public static final int TYPE_CITY = 17;
    public static final int TYPE_HIGHWAY = 18;
    
    public static final int MESSAGE_SCALE_3 = 1;
    public static final int MESSAGE_SCALE_5 = 2;
    public static final int MESSAGE_SCALE_7 = 3;
    
    public static final int MESSAGE_MAX_TEXT_LEN = 50;
    /**
     * Delay between repeated syncs: 9 * 1000 = 9000 ms. It is used both for the first scheduled
     * run and for each rescheduling in startMessageSyncTask.
     */
    public static final int SYNCHNI_MESSAGES_TIME = 9 * 1000; // 同步所有消息的时间
    public static final int MESSAGE_SEND_TIMEOUT_MILLISECS = 5 * 1000;
    
    // UI控件
    private MessageFragment parFragment;
    private MessageCommenter messageCommenter;
    private PoiOverlay poiOverlay;// poi图层
    private PoiResult poiResult; // poi返回的结果
    private com.amap.api.services.poisearch.PoiSearch poiSearch;
    private PoiSearch.Query query;
    private BuLoadingTip progDialog = null;// 搜索时进度条
    
    private TrafficMapView mapView = null;
    
    // 网络类
    private TrafficMessageSyncHandler messageSyncHandler = null;
    private TrafficMessageSyncListener messageSyncListener = null;
    /**
     * Every accepted message, keyed by its id. It is written by the sync listener and by
     * sendTrafficMessageSuccess, and read by the merge task. Writers and the merge task's
     * iteration lock on this map itself.
     */
    private Map<String, TrafficMessage> reciveredMapMessages = new ConcurrentHashMap<String, TrafficMessage>();
    /**
     * Result of the last merge. Each key is the id of a group's center message, and each value is
     * that group with the center message first. The handler callback replaces the whole map, and
     * redrawAllMarkers and onMarkerClick read it.
     */
    private Map<String, List<TrafficMessage>> mutilTrafficMessages = new ConcurrentHashMap<String, List<TrafficMessage>>();

    /**
     * Reset to 0 right before each request, so every sync passes 0 as its time argument.
     */
    private long lastMessageTime = 0;   //上次同步消息的时间
    /**
     * isUpdateMessageList decides whether sync results are stored at all, and isUpdateUI decides
     * whether merged results reach the map. Both are always set together.
     */
    private boolean isUpdateMessageList = true;
    private boolean isUpdateUI = true;
    
    // 标志类
    private List<AMapMarkerPropHolder> markerPropList = new ArrayList<AMapMarkerPropHolder>();
    private Marker currentMaker; // 当前选中的标记点
    // 长按
    private Marker lmarker = null;
    /**
     * Filled by the reverse-geocode callback in onMapLongClick and passed on by requestionLogic.
     * On a failed lookup both become empty lists.
     */
    private List<RegeocodeRoad> lmarkerRoadList = null;
    private ArrayList<String> lmarkerAddressList = null;
    /**
     * These views are bound in getInfoWindow only when the window belongs to lmarker.
     * onMapLongClick writes to them right after opening that window.
     */
    private LinearLayout infoWinLongPress = null;
    private TextView addressText = null;
    private Button queryBtn = null;
    private TrafficMeaasgeDialog multiDialog = null;
    /**
     * Scratch list shared by merge tasks. Each doInBackground clears it and refills it with the
     * valid messages.
     */
    private List<TrafficMessage> receivedMessages = new ArrayList<TrafficMessage>();

    private Point lastCenter = null;
    
    /**
     * Once hideMessageLayer sets this to false, merges and marker clicks stop. Nothing in this
     * class sets it back to true.
     */
    private boolean showMessages = true;
    
    /**
     * The merge task now running or last run. executorService consults it to decide whether a new
     * merge may start.
     */
    private AsyncMergerMessage currentTask = null;
    
    private int currentPage = 0;// 当前页面，从0开始计数
    private int msgType;
    private View mPopBase;
    private LayoutInflater inflater;
    /**
     * A third of the serious-jam icon's intrinsic width, in pixels. Messages closer than this on
     * screen share one marker; for example, a 90 px icon gives a 30 px threshold.
     */
    private int BUBBLE_WIDTH;
    
    /**
     * Besides receiving merge results, hcallback serves as the lock that keeps the swap-and-redraw
     * apart from hideAllMark and hideLongMark.
     */
    private Handler.Callback hcallback;
    private Handler handler;
    
    /**
     * Non-null while periodic syncing has been scheduled through startMessageSyncTask.
     * stopMessageSyncTask stops it and clears it, and isStarted tests it.
     */
    protected JRunnable jr;
    
    /**
     * The fragment's activity must already be attached, because the constructor reads the
     * inflater, a drawable width and the main looper from it. The sync handler is built around a
     * listener that only forwards successful, non-empty results.
     */
    public GroundMessager(MessageFragment par, TrafficMapView trafficMap, int type, View popBase) {
        mapView = trafficMap;
        parFragment = par;
        msgType = type;
        mPopBase = popBase;
        inflater = (LayoutInflater.from(parFragment.getActivity()));
        BUBBLE_WIDTH = parFragment.getResources().getDrawable(R.drawable.ic_map_jam_serious)
                .getIntrinsicWidth() / 3;
        messageSyncListener = new TrafficMessageSyncListener() {
            
            @Override
            public void syncTrafficMessageFailed(int errCode) {
                // Failures are otherwise ignored. A started periodic task still issues the next
                // request on schedule.
                if (!parFragment.isViewValidated()) {
                    return;
                }
            }
            
            @Override
            public void syncTrafficMessageSuccess(List<TrafficMessage> traffList) {
                // Results are dropped while the view is invalid or after stopSyncMessage has
                // cleared isUpdateMessageList.
                if (parFragment.isViewValidated() && isUpdateMessageList && traffList != null
                        && !traffList.isEmpty()) {
                    processReceivedMessage(traffList);
                }
            }
        };
        messageSyncHandler = new TrafficMessageSyncHandler(messageSyncListener);
        hcallback = new android.os.Handler.Callback() {
            
            @Override
            @SuppressWarnings("unchecked")
            public boolean handleMessage(Message msg) {
                
                // This runs on the main looper, so marker changes happen on the UI thread.
                if (isUpdateUI) {
                    synchronized (hcallback) {
                        Object[] obj = (Object[]) msg.obj;
                        // The slot order matches the array built at the end of doInBackground:
                        // slot 0 holds the grouped map and slot 1 the keys to drop.
                        mutilTrafficMessages = (Map<String, List<TrafficMessage>>) obj[0];
                        List<String> mustRemovedKeys = (List<String>) obj[1];
                        for (String key : mustRemovedKeys) {
                            reciveredMapMessages.remove(key);
                        }
                        // The redraw happens only when the map view currently shows this
                        // messager's type, so markers of one type are not drawn over a view of the
                        // other.
                        if (mapView == null
                                || mapView.getType() == msgType) {
                            redrawAllMarkers();
                        }
                    }
                }
                // Returning false lets the Handler's own handleMessage run too, which does nothing
                // for a plain Handler.
                return false;
            }
        };
        handler = new android.os.Handler(parFragment.getActivity().getMainLooper(), hcallback);
    }

    
    @SuppressLint("DefaultLocale")
    public void sendTrafficMessageSuccess(int tmpId, TrafficMessage msg) {
        String mid = String.format("%d", tmpId);
        synchronized (reciveredMapMessages) {
            
            reciveredMapMessages.remove(mid);
            reciveredMapMessages.put(msg.getId(), msg);
        }
    }
    
    /**
     * A message without an id gets the current time in milliseconds as its id. Two id-less
     * messages stamped in the same millisecond therefore share a key, and the later one replaces
     * the earlier, just as any duplicate id overwrites.
     */
    public void processReceivedMessage(List<TrafficMessage> messageList) {
        for (TrafficMessage msg : messageList) {
            if (StringUtils.isEmpety(msg.getId())) {
                msg.setId(System.currentTimeMillis() + "");
            }
            synchronized (reciveredMapMessages) {
                reciveredMapMessages.put(msg.getId(), msg);
            }
        }
        // Starts one merge over the whole received map, not just this batch.
        mergerAndDelMessages();
    }
    
    /**
     * Removes every existing marker, then adds one per group. A one-message group gets a
     * single-message marker. A larger group gets a multi-message marker for its first (center)
     * message, and that message's id is set to the group key so a click finds the group again.
     */
    public void redrawAllMarkers() {
        for (AMapMarkerPropHolder mph : markerPropList) {
            mph.getMarker().remove();
        }
        markerPropList.clear();
        
        for (String key : mutilTrafficMessages.keySet()) {
            TrafficMessage tm = mutilTrafficMessages.get(key).get(0);
            if (mutilTrafficMessages.get(key).size() == 1) {
                drawableMessages(MarkPoiType.TRAFFIC_SIGLE_MESSAGE, tm, null);
            } else {
                tm.setId(key);
                Integer cnt = Integer.valueOf(0);
                drawableMessages(MarkPoiType.TRAFFIC_MUTIL_MESSAGE, tm, cnt);
            }
        }
    }
    
    /**
     * Removes markers from the map but keeps markerPropList, so showAllMark can rebuild them from
     * the stored options.
     */
    public void hideAllMark() {
        synchronized (hcallback) {
            if (lmarker != null) {
                lmarker.hideInfoWindow();
                lmarker.remove();
            }
            for (AMapMarkerPropHolder mph : markerPropList) {
                mph.getMarker().remove();
            }
        }
    }
    
    public void hideLongMark() {
        synchronized (hcallback) {
            if (lmarker != null) {
                lmarker.hideInfoWindow();
                lmarker.remove();
            }
            
        }
    }
    
    /**
     * Holders are rebuilt because the old Marker objects were removed from the map. Call this only
     * after hideAllMark; otherwise every marker is added a second time.
     */
    public void showAllMark() {
        List<AMapMarkerPropHolder> newPropList = new ArrayList<AMapMarkerPropHolder>();
        for (AMapMarkerPropHolder mph : markerPropList) {
            Marker mark = mapView.getMap().addMarker(mph.getMarkopt());
            newPropList.add(new AMapMarkerPropHolder(mark, mph.getMsg(), mph.getMarkopt()));
        }
        markerPropList.clear();
        markerPropList = newPropList;
    }
    
    
    public boolean isStarted() {
        return jr != null;
    }
    
    /**
     * Only reopens the two flags; it does not schedule a sync task.
     */
    public void resumeSyncMessage() {
        isUpdateMessageList = isUpdateUI = true;
    }

    /**
     * initUI registers the map listeners here. A new schedule's first sync runs only after 9000
     * ms, so onShow is what triggers an immediate sync.
     */
    public void startSyncMessage() {
        isUpdateMessageList = isUpdateUI = true;
        initUI();
        if (!this.isStarted()) {
            startMessageSyncTask();
        }
    }
    
     public void onShow(){
         syncMessageOnce();
    }
    
    /**
     * Closes the dialog and the info windows but leaves syncing running; stopSyncMessage is what
     * ends it.
     */
    public void onHide() {
        if (multiDialog != null) {
            multiDialog.dismiss();
        }
        clearAllPop(); //弹出框都关掉先
    }

    public void stopSyncMessage() {
        isUpdateMessageList = isUpdateUI = false;
        if (isStarted()) {
            stopMessageSyncTask();
        }
    }

    /**
     * The merge task calls this hook on the accepted messages before grouping. This version
     * returns the list unchanged, so a subclass may override it.
     */
    protected List<TrafficMessage> filterMessages(List<TrafficMessage> lt) {
        return lt;
    }
    
    /**
     * Requests messages around the map center, read from the TrafficGroundFragment singleton. The
     * request is sent only for city messagers whose authority has a uid.
     */
    public void syncMessageOnce() {
        
        if (parFragment.isViewValidated()) {
            System.out.println("ceshidingwei**** ***获得路况列表！" + System.currentTimeMillis());
            // The handler is rebuilt on the current activity's main looper before each request.
            handler = new android.os.Handler(parFragment.getActivity().getMainLooper(), hcallback);
            Point pt = TrafficGroundFragment.getInstance().getMapCenter();
            if (pt != null) {
                String s = "lastCenter: ";
                if (lastCenter != null) {
                    s += (" " + lastCenter.getX() + " " + lastCenter.getY());
                }
                // The new center is stored before the request is sent, regardless of whether it
                // goes out.
                lastCenter = pt;
                lastMessageTime = 0;
                if (pt != null && RadioApplication.getAuthority() != null && RadioApplication.getAuthority().getUid() != null) {
                    if (msgType == TYPE_CITY) {
                        messageSyncHandler.sync(RadioApplication.getAuthority().getUid(), pt.getX(), pt.getY(), lastMessageTime, 2,3);
                    }
                }
            }
        }
        
    }

    /**
     * Any earlier runnable is stopped before it is replaced, so only one chain of reschedules
     * stays alive. Each run syncs and then schedules itself 9000 ms later. Once the fragment's
     * view check fails, a run neither syncs nor reschedules.
     */
    private void startMessageSyncTask() {
        handler = new android.os.Handler(parFragment.getActivity().getMainLooper(),
                hcallback);
        if (jr != null) {
            jr.stop();
        }
        
        this.jr = new JRunnable() {
            @Override
            public void run() {
                if (parFragment.isViewValidated()) {
                    syncMessageOnce();
                    jr.startDelay(SYNCHNI_MESSAGES_TIME);
                }
            }
        };
        this.jr.startDelay(SYNCHNI_MESSAGES_TIME);
    }

    private void stopMessageSyncTask() {
        if (jr != null) {
            jr.stop();
            jr = null;
        }
    }

    /**
     * Only hides info windows; the markers themselves stay on the map.
     */
    public void clearAllPop() {
        if (parFragment.isViewValidated()) {
            if (lmarker != null) {
                lmarker.hideInfoWindow();
            }
            for (AMapMarkerPropHolder mph : markerPropList) {
                if (mph.getMarker() != null) {
                    mph.getMarker().hideInfoWindow();
                }
            }
        }
    }

    /***
     * 上一个任务已结束或已执行超过3秒时，取消它并开始新的合并任务
     */
    private void executorService(final Map<String, TrafficMessage> reciveredMapMessages) {
        // AsyncTask.execute must be called on the main thread, hence the post. If the current task
        // has run for less than 3000 ms and is not flagged, the request is dropped and that task's
        // result is what gets shown. cancel(true) makes AsyncTask skip onPostExecute, so a
        // replaced task never reaches the handler. The task receives the live shared map, not a
        // copy.
        parFragment.getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if (GroundMessager.this.currentTask == null
                        || GroundMessager.this.currentTask.isCanceled()
                        || GroundMessager.this.currentTask.getExecutionTime() >= 3000) {
                    if (GroundMessager.this.currentTask != null) {
                        GroundMessager.this.currentTask.cancel(true);
                    }
                    GroundMessager.this.currentTask = new AsyncMergerMessage();
                    GroundMessager.this.currentTask
                            .execute(reciveredMapMessages);
                }
            }
        });
    }
    
    /**
     * Converts the message to a map point and then to pixels on the current view. Distances built
     * on this therefore change with zoom and pan.
     */
    private Point getScreenPoint(TrafficMessage msg) {
        Point p = TrafficMapView.extractPoint(msg);
        return TrafficMapView.toScreenPoint(this.mapView, p);
    }
    
    public void hideMessageLayer() {
        showMessages = false;
    }
    
    public void hideAllCallouts() {
        hideLongPressMark();
        dismissCallout();
    }
    
    /**
     * Returns the live shared map itself, so callers see later changes.
     */
    public Map<String, TrafficMessage> getSingleMessageList() {
        return reciveredMapMessages;
    }
    
    public TrafficMessage getSingleMessage(String id) {
        return reciveredMapMessages.get(id);
    }
    
    /**
     * A linear search by marker id. It returns null when the view is invalid or when no drawn
     * marker matches, as with the long-press marker.
     */
    public TrafficMessage getSingleMessage(Marker marker) {
        if (parFragment.isViewValidated()) {
            for (AMapMarkerPropHolder mph : markerPropList) {
                if (mph.getMarker().getId().equals(marker.getId())) {
                    return mph.getMsg();
                }
            }
        }
        return null;
    }
    
    public void mergerAndDelMessages() {

        if (showMessages && parFragment.isViewValidated()) {
            executorService(reciveredMapMessages);
        }
    }
    
    /**
     * index is null for a single-message marker and 0 for a group marker. Any exception shows a
     * toast and skips that marker, and the loop in redrawAllMarkers goes on with the rest.
     */
    private void drawableMessages(MarkPoiType poitype, TrafficMessage info, Integer index) {
        try {
            if (parFragment.isViewValidated()) {
                MarkerOptions markopt = TrafficUtils.tmsg2markopt(poitype, info, index);
                Marker mark = mapView.getMap().addMarker(markopt);
                markerPropList.add(new AMapMarkerPropHolder(mark, info, markopt));
                mark.setVisible(true);
            }
            
        } catch (Exception e) {
            
            ToastHolder.showErrorToast("drawMessage Error");
        }
    }
    
    /**
     * Centers the camera on the tapped marker and looks up its holder. If mutilTrafficMessages has
     * no group for the message id, a one-element group is added so showMultiMessage has something
     * to show. The method returns true to consume the click and keep the default info window
     * closed. Markers not in markerPropList return false, so the map applies its default handling.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (showMessages && parFragment.isViewValidated()) {
            mapView.getMap().animateCamera(CameraUpdateFactory.changeLatLng(marker.getPosition()));
            for (AMapMarkerPropHolder mph : markerPropList) {
                if (mph.getMarker().getId().equals(marker.getId())) {
                    
                    Point point_ = TrafficMapView.toScreenPoint(mapView, marker.getPosition());
                    String messageId = mph.getMsgId();
                    if (mutilTrafficMessages.containsKey(messageId) && mutilTrafficMessages.get(messageId).size() > 0) {
                        mutilTrafficMessages.get(messageId).size();
                        
                    } else {
                        mutilTrafficMessages.put(messageId, Arrays.asList(mph.getMsg()));
                    }
                    if (msgType == TYPE_CITY) {
                        
                        showMultiMessage((int) point_.getX(), (int) point_.getY(), mph.getMsgId());
                    }
                    marker.hideInfoWindow();
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * The info-window adapter is deliberately left out here; onMapLongClick sets it only briefly.
     */
    private void setMapViewListener() {
        AMap aMap = this.mapView.getMap();
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerDragListener(this);
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMapLongClickListener(this);
        aMap.setOnMarkerClickListener(this);
    }
    
    /**
     * Does nothing when the map is not ready, which leaves listeners unregistered and
     * messageCommenter unset. The commenter is built with an empty answerRequestion.
     */
    public void initUI(Object... objs) {
        AMap aMap = this.mapView.getMap();
        if (aMap != null) {
            messageCommenter = new MessageCommenter(parFragment, true) {
                @Override
                public void answerRequestion(TrafficMessage msg) {
                    
                }
            };
            currentMaker = null;
            setMapViewListener();
        }
    }
    
    /**
     * 方法必须重写
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        Boolean isSeaSucc = false;
        if (progDialog != null) {
            progDialog.dismiss();
        }
        if (rCode == 0 && result != null
                && result.getQuery() != null
                && result.getQuery().equals(query)) {
            poiResult = result;
            List<PoiItem> poiItems = this.poiResult.getPois();
            if (poiItems != null && poiItems.size() > 0) {
                if (poiOverlay != null) {
                    poiOverlay.removeFromMap();
                    poiOverlay = null;
                }
                poiOverlay = new PoiOverlay(mapView.getMap(), poiItems);
                poiOverlay.addToMap();
                poiOverlay.zoomToSpan();
                isSeaSucc = true;
            }
        }
        if (!isSeaSucc) {
            ToastHolder.showErrorToast("未找到查询地点", 1000);
        }
    }
    
    @Override
    public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
        
    }
    
    /**
     * 开始进行poi搜索
     */
    public void doSearchQuery(String keyWord) {
        if (progDialog == null) {
            progDialog = (BuLoadingTip) parFragment.getView().findViewById(
                    R.id.chat_frag_bu_load_tip);
        }
        progDialog.loding("搜索中...");
        currentPage = 0;
        query = new PoiSearch.Query(keyWord, "", "");
        query.setPageSize(1);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查第一页
        
        poiSearch = new PoiSearch(parFragment.getActivity(), query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    /**
     * Shows the list in the order given. showMultiMessage, by contrast, reorders it through
     * copyListByOrder first.
     */
    public void openSingMessageDialog(List<TrafficMessage> traffList) {
        multiDialog = new TrafficMeaasgeDialog();
        multiDialog.setParFragment(messageCommenter, traffList);
        multiDialog.show(MainActivity.getInstance().getSupportFragmentManager(), "");
    }
    
    
    /**
     * 显示某个标记点上的单条消息弹窗，或按顺序排列后的多条消息对话框
     */
    @SuppressWarnings("unchecked")
	private void showMultiMessage(float x_on_screen, float y_on_screen, String messageId) {
        // Returns quietly for an empty id or an id with no group. One message opens a popup
        // anchored on mPopBase, and more open a dialog over the reordered copy. Any exception
        // shows a toast instead.
        try {
            if (parFragment.isViewValidated()) {
                if (messageId == null || StringUtils.isEmpety(messageId.toString())) {
                    return;
                }
                
                final List<TrafficMessage> unOrderList = (List<TrafficMessage>) mutilTrafficMessages.get(messageId);
                final CollectionUtils<TrafficMessage> traffCols = new CollectionUtils<TrafficMessage>();
                if (unOrderList == null || unOrderList.isEmpty() || unOrderList.size() == 0) {
                    return;
                } else {
                    dismissCallout();
                    if (unOrderList.size() == 1) {
                        TrafficMessage tmsg = unOrderList.get(0);
                        TrafficSinglePopupWindw mTrafficSinglePopupWindw = new TrafficSinglePopupWindw();
                        mTrafficSinglePopupWindw.getInstance();
                        mTrafficSinglePopupWindw.setmTrafficMessage(tmsg);
                        mTrafficSinglePopupWindw.setmGroundMessager(this);
                        mTrafficSinglePopupWindw.initListDirPopupWindw(parFragment.getActivity(), inflater, mPopBase);
                    } else {
                        multiDialog = new TrafficMeaasgeDialog();
                        multiDialog.setParFragment(messageCommenter, traffCols.copyListByOrder(unOrderList));
                        multiDialog.show(MainActivity.getInstance().getSupportFragmentManager(), "");
                    }
                }
            }
        } catch (Exception e) {
            ToastHolder.showErrorToast("drawMultipleMessage Error");
        }
    }
    
    /**
     * Runs the two-pass grouping off the main thread and hands the result to the handler. The
     * loops poll the task's own isCanceled field, which setCanceled and the end of onPostExecute
     * set.
     */
    class AsyncMergerMessage extends AsyncTask<Map<String, TrafficMessage>, Boolean, Object[]> {
        
        boolean isCanceled = false;
        
        long startTime = 0;
        
        public AsyncMergerMessage() {
            this.startTime = System.currentTimeMillis();
        }
        
        /**
         * Measures time since onPreExecute reset startTime. executorService replaces a task once
         * this reaches 3000 ms.
         */
        protected long getExecutionTime() { // 为了取消异步程序
            return System.currentTimeMillis() - this.startTime;
        }
        
        /**
         * 异步线程是否被取消
         * 
         * @return
         */
        public boolean isCanceled() {
            return isCanceled;
        }
        
        /**
         * 将异步线程设为取消
         * 
         * @param isCanceled
         */
        public void setCanceled(boolean isCanceled) {
            this.isCanceled = isCanceled;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startTime = System.currentTimeMillis();
        }
        
        @Override
        protected void onProgressUpdate(Boolean... values) {
            super.onProgressUpdate(values);
        }
        
        /**
         * 获取其它所有消息的中心点消息
         * 
         * @param allMessages
         * @return
         */
        private TrafficMessage GetCenterMessage(List<TrafficMessage> allMessages) {
			// Returns null for an empty list and the first message for one or two. Otherwise it
			// picks the message whose raw coordinate is nearest the mean by |dx|+|dy|, with ties
			// keeping the earlier one. For points (0,0), (2,0) and (4,3) the mean is (2,1) and the
			// distances are 3, 1 and 4, so (2,0) is chosen. Callers must pass messages that have a
			// road coordinate.
			int messageCount = allMessages.size();
			if (messageCount <= 0) {
				return null;
			} else if (messageCount <= 2) {
				return allMessages.get(0);
			} else {
				double meanX = 0;
				double meanY = 0;

				for (TrafficMessage message : allMessages) {
					meanX += message.getRoad().getCoordinate().getX();
					meanY += message.getRoad().getCoordinate().getY();
				}

				meanX = meanX / messageCount;
				meanY = meanY / messageCount;

				TrafficMessage centerMessage = allMessages.get(0);
				double minDis = Math.abs(centerMessage.getRoad()
						.getCoordinate().getX()
						- meanX)
						+ Math.abs(centerMessage.getRoad().getCoordinate()
								.getY()
								- meanY);

				for (TrafficMessage message : allMessages) {
					double dis = Math
							.abs(message.getRoad().getCoordinate().getX()
									- meanX)
							+ Math.abs(message.getRoad().getCoordinate()
									.getY()
									- meanY);
					if (dis < minDis) {
						minDis = dis;
						centerMessage = message;
					}
				}

				return centerMessage;
			}
        }
        
        /**
         * Any exception, a cancellation or an invalid view returns null, and onPostExecute then
         * sends nothing, leaving the previous markers in place.
         */
        @Override
        protected Object[] doInBackground(Map<String, TrafficMessage>... params) {
            try {
                // Cleared first because the list is a field that every run reuses.
                receivedMessages.clear();
                Map<String, TrafficMessage> tReciveredMapMessages = (Map<String, TrafficMessage>) params[0];
                DebugHelper.d(TAG, "message received in asynctask: size " + tReciveredMapMessages.size());
                // Locks the same object that processReceivedMessage and sendTrafficMessageSuccess
                // lock when writing.
                synchronized (tReciveredMapMessages) {
                    Iterator<Map.Entry<String, TrafficMessage>> it = tReciveredMapMessages.entrySet().iterator();
                    while (it.hasNext()) {
                        if (this.isCanceled) {
                            return null;
                        }
                        Map.Entry<String, TrafficMessage> entry = it.next();
                        TrafficMessage msg = entry.getValue();
                        // Only messages with an id, a sender, a road and a coordinate are kept.
                        // That guarantees every later screen projection and center calculation has
                        // a coordinate to work with.
                        if (msg != null && msg.getId() != null && msg.getSender() != null
                                && msg.getId().length() > 0
                                && msg.getRoad() != null
                                && msg.getRoad().getCoordinate() != null) {
                            receivedMessages.add(msg);//接受到的所有消息
                        }
                    }
                }
                if (receivedMessages == null || receivedMessages.isEmpty() || receivedMessages.size() == 0) {
                    return null;
                }
                filterMessages(receivedMessages);
                
                DebugHelper.d(TAG, "Preprocess Message Count:" + receivedMessages.size());
                // 根据road将list内的TrafficMessage分类//null作为一类
				Map<String, List<TrafficMessage>> groupedMessages = new ConcurrentHashMap<String, List<TrafficMessage>>();
				Map<String, List<TrafficMessage>> roadGroup = new HashMap<String, List<TrafficMessage>>();
				for (TrafficMessage tmsg : receivedMessages) {
					if (this.isCanceled) {
						return null;
					}
					String roadId;
					Road road = tmsg.getRoad();
					// Messages without a road id all fall under "_NULL_". Messages on different
					// roads never share a first-pass cluster.
					if (road != null && road.getId() != null
							&& road.getId().length() > 0) {
						roadId = tmsg.getRoad().getId();
					} else {
						roadId = "_NULL_";
					}
					if (roadGroup.containsKey(roadId)) {
						roadGroup.get(roadId).add(tmsg);
					} else {
						List<TrafficMessage> msgList = new ArrayList<TrafficMessage>();
						msgList.add(tmsg);
						roadGroup.put(roadId, msgList);
					}
				}

                // 将每条路上的消息分组
				List<List<TrafficMessage>> listofRoadMsgs = new ArrayList<List<TrafficMessage>>();
				for (List<TrafficMessage> traffics : roadGroup.values()) {
					if (this.isCanceled) {
						return null;
					}

					// Each round takes the first remaining message as root and pulls in every
					// other message closer than BUBBLE_WIDTH to that root. With a width of 30, a
					// root at x=0, and messages at x=20 and x=50, the one at 20 joins the root,
					// and the one at 50 starts its own cluster in a later round. Distance is
					// measured to the root only.
					while (traffics.size() > 0) {
						TrafficMessage root = traffics.get(0);
						List<TrafficMessage> units = new ArrayList<TrafficMessage>();
						units.add(root);
						traffics.remove(root);

						// Walks backwards so removals do not shift the indices still to be
						// visited.
						for (int i = traffics.size() - 1; i >= 0; i--) {
							// If projecting one message throws, that message stays in traffics and
							// later becomes a root or joins another cluster.
							try {
								TrafficMessage traffic = traffics.get(i);
								if (!parFragment.isViewValidated()) {
									return null;
								}

								double dis = this.CalcScreenDistance(root,
										traffic);

                                if (dis < BUBBLE_WIDTH) {//同一路段
									units.add(traffic);
									traffics.remove(traffic);
								}
							} catch (Exception ex) {

							}
						}

						listofRoadMsgs.add(units);
					}
				}

                // 合并第一阶段的消息分组数据
				List<List<TrafficMessage>> allMsgs = new ArrayList<List<TrafficMessage>>();
				// Takes the first cluster and absorbs every later cluster whose center lies within
				// BUBBLE_WIDTH of this cluster's center. srcMsgs grows during the loop, so its
				// center is recomputed for each comparison. This pass ignores road ids, so
				// clusters from different roads can become one group.
				while (listofRoadMsgs.size() > 0) {
					if (this.isCanceled) {
						return null;
					}

					List<TrafficMessage> srcMsgs = listofRoadMsgs.get(0);
					listofRoadMsgs.remove(0);

					for (int i = listofRoadMsgs.size() - 1; i >= 0; i--) {
						try {
							List<TrafficMessage> mergeMsgs = listofRoadMsgs.get(i);

							// 对于合并的消息，只使用一个中心点消息计算距离
							TrafficMessage centerMsg = this.GetCenterMessage(srcMsgs);
							TrafficMessage mergeMsg = this.GetCenterMessage(mergeMsgs);
							double dis = this.CalcScreenDistance(centerMsg, mergeMsg);

                            if (BUBBLE_WIDTH > dis) {//相邻路况合并
								srcMsgs.addAll(mergeMsgs);
								listofRoadMsgs.remove(i);
							}
						} catch (Exception ex) {

						}
					}

					// The center message goes to the front, and its id becomes the group's key and
					// the marker redrawAllMarkers draws. For one or two messages the center is
					// already first, so the order stays the same.
					int msgCount = srcMsgs.size();
					if (msgCount > 1) {
						TrafficMessage tmpMsg = this.GetCenterMessage(srcMsgs);

						srcMsgs.remove(tmpMsg);
						srcMsgs.add(0, tmpMsg);
					}
					allMsgs.add(srcMsgs);
				}

                for (List<TrafficMessage> groundMessagers : allMsgs) {
                    try {
                        if (this.isCanceled) {
                            return null;
                        }
                        
                        List<TrafficMessage> filterunit = new ArrayList<TrafficMessage>();
                        filterunit = groundMessagers;
                        
                        if (filterunit.size() > 0) {
                            groupedMessages.put(
                                    (String) filterunit.get(0)
                                    .getId(), filterunit);
                        }
                    } catch (Exception e) {
                        
                    }
                }

                Object[] objs = new Object[2];
                // The handler drops these keys from reciveredMapMessages. This run adds none, so
                // the received map keeps all its entries.
                List<String> mustRemovedKeys = new ArrayList<String>();
                objs[0] = groupedMessages;
                objs[1] = mustRemovedKeys;
                return objs;
            } catch (Exception e) {
            }
            return null;
        }
        
        /***
         * 计算屏幕坐标距离
         * 
         * @param srcMsg
         * @param toMsg
         * @return
         */
		private double CalcScreenDistance(TrafficMessage srcMsg, TrafficMessage toMsg) {
			// Euclidean pixel distance on the current view; for example, points (0,0) and (3,4)
			// are 5 apart.
			Point srcPt = getScreenPoint(srcMsg);
			Point destPt = getScreenPoint(toMsg);

			double deltaX = srcPt.getX() - destPt.getX();
			double deltaY = srcPt.getY() - destPt.getY();
			return Math.sqrt(deltaX * deltaX + deltaY * deltaY);
		}
        
        @Override
        protected void onPostExecute(Object[] result) {
            // Runs on the main thread. The callback reads only msg.obj, not msg.what. Afterwards
            // the task flags itself, so executorService may replace it on the next request.
            if (!this.isCanceled) {
                if (result != null) {
                    Message msg = new Message();
                    msg.what = 433;
                    msg.obj = result;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                }
                this.isCanceled = true;
            }
        }
        
    }
    
    // ///////////////长按类////////////////////
    @Override
    public void onMapClick(LatLng latLng) {
        if (parFragment.isViewValidated()) {
            hideLongPressMark();
            dismissCallout();
            if (lmarker != null) {
                lmarker.remove();
            }
            if (poiOverlay != null) {
                poiOverlay.removeFromMap();
                poiOverlay = null;
            }
        }
    }
    
    /**
     * Zooms in to at least 16 and drops a draggable marker whose width is a sixth of the root
     * view's width, or 100 px without a MainActivity instance. The query button stays hidden until
     * the reverse geocode succeeds. On success the button shows the road list, the address list
     * and the formatted address. On a nonzero rCode the lists are set empty and a failure text is
     * shown.
     */
    @Override
    public void onMapLongClick(LatLng latlng) {
        if (parFragment.isViewValidated()) {
            if (msgType != TYPE_HIGHWAY) {
                float zoom_when_longclick = 16;
                DebugHelper.d(TAG, " zoom_when_longclick " + mapView.getZoom() + " " + zoom_when_longclick);
                if (mapView.getZoom() < zoom_when_longclick) {
                    this.mapView.moveCameraAndZoom(latlng, zoom_when_longclick);
                }
                // This object is the adapter only while the window opens, so getInfoWindow builds
                // the address layout for this marker. The default adapter is then restored, and
                // other markers get it.
                this.mapView.getMap().setInfoWindowAdapter(this);
                hideLongPressMark();
                Bitmap bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_mark_poi).getBitmap();
                int markerWidth = MainActivity.getInstance() == null ? 100 : MainActivity
                        .getInstance().getRootView().getWidth() / 6;
                bitmap = GraphicUtils.changeMapSize(bitmap, markerWidth, markerWidth);
                lmarker = this.mapView
                        .getMap().addMarker(
                                new MarkerOptions().position(latlng).icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                                        .perspective(true).draggable(true).title("").snippet(""));
                lmarker.showInfoWindow();
                this.mapView.getMap().setInfoWindowAdapter(null);
                addressText.setText("查询中...");
                queryBtn.setVisibility(View.INVISIBLE);
                // Cleared so the roads from an earlier point are not reused before the new lookup
                // answers.
                lmarkerRoadList = null;
                TrafficMapView.startQueryLatLng(parFragment.getActivity(), latlng,
                        new GeocodeSearch.OnGeocodeSearchListener() {
                            @Override
                            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                                if (parFragment.isViewValidated()) {
                                    DebugHelper.d(TAG, "startQueryLatLng() async returned");
                                    if (addressText != null) {
                                        if (rCode == 0) {
                                            RegeocodeAddress regeoAdr = result.getRegeocodeAddress();
                                            if (regeoAdr != null) {
                                                lmarkerRoadList = regeoAdr.getRoads();
                                                lmarkerAddressList = TrafficMapView
                                                        .extractAddressList(lmarkerRoadList);
                                                addressText
                                                        .setText(TrafficMapView.formatAddress(regeoAdr));
                                                queryBtn.setVisibility(View.VISIBLE);
                                            } else {
                                                addressText.setText(R.string.no_result);
                                            }
                                        } else {
                                            lmarkerAddressList = new ArrayList<String>();
                                            lmarkerRoadList = new ArrayList<RegeocodeRoad>();
                                            addressText.setText(R.string.data_retr_fail);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
                            }
                        }, 200.0F);
            }
            
        }
        
    }
    
    @Override
    public void onMapLoaded() {
    }
    
    @Override
    public void onMarkerDrag(Marker arg0) {
    }
    
    @Override
    public void onMarkerDragEnd(Marker arg0) {
    }
    
    @Override
    public void onMarkerDragStart(Marker arg0) {
    }
    
    @Override
    public View getInfoContents(Marker arg0) {
        return null;
    }
    
    @SuppressLint("InflateParams")
    @Override
    public View getInfoWindow(Marker arg0) {
        if (parFragment.isViewValidated()) {
            infoWinLongPress = (LinearLayout) inflater.inflate(
                    R.layout.bu_traffic_request, null);
            if (lmarker != null && lmarker.getId().equals(arg0.getId())) {
                addressText = (TextView) infoWinLongPress
                        .findViewById(R.id.address_tv);
                queryBtn = (Button) infoWinLongPress
                        .findViewById(R.id.qst_btn);
                queryBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
                        requestionLogic();
                    }

                });
            }
            return infoWinLongPress;

        }
        return null;

    }
    
    // 长按点击提问功能
    void hideLongPressMark() {
        if (parFragment.isViewValidated()) {
            if (lmarker != null) {
                lmarker.hideInfoWindow();
                lmarker.remove();
                lmarker.destroy();
            }
        }
    }
    
    // 隐藏callout
    void dismissCallout() {
        if (parFragment.isViewValidated() && currentMaker != null) {
            currentMaker.hideInfoWindow();
        }
    }
    
    /**
     * Reached from the info-window button, which shows only after a successful reverse geocode, so
     * the text passed on is the formatted address.
     */
    public void requestionLogic() {
        if (parFragment.isViewValidated()) {
            Point pt = TrafficMapView.latlng2Point(lmarker.getPosition());
            queryTraffic(pt, addressText
                    .getText().toString(),
                    lmarkerAddressList);
        }
    }
    
    /**
     * Packs the point, the address and the address list with fixed report fields into extras for
     * TrafficShareAudio. Before the activity starts, any open dialog is dismissed, and afterwards
     * the long-press marker is removed.
     */
    public void queryTraffic(Point pt, String address,
            ArrayList<String> addressList) {
        if (parFragment.isViewValidated()) {
            DebugHelper.d(TAG, "query traffic");
            Bundle extras = new Bundle();
            extras.putBoolean("isAnswer", true);
            extras.putInt("reportType", 2);
            extras.putInt("reportLevel", 0);
            extras.putString("reportName", "");
            extras.putString("file_name", "");
            extras.putString("address", address);
            extras.putStringArrayList("addressList", addressList);
            extras.putDouble("pointX", pt.getX());
            extras.putDouble("pointY", pt.getY());
            extras.putInt("reportAlpha", -1);
            if (multiDialog != null) {
                multiDialog.dismiss();
                multiDialog = null;
            }

            Intent intent = new Intent();
            intent.setClass(parFragment.getActivity(), TrafficShareAudio.class);
            intent.putExtras(extras);
            parFragment.getActivity().startActivity(intent);
            hideLongMark();
        }
    }

}
