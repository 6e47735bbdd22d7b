/*
 * Shows a live traffic map with search, spoken traffic reports, a scrolling notice of action
 * titles and shake-to-report. The map fragment is attached first; once it is ready and then
 * loaded, the fragment styles the my-location layer, creates a GroundMessager of type 17 that
 * syncs and draws traffic messages, and resyncs when the camera stops moving. The fragment is also
 * the map's location source, passing fixes from MainActivity's location helper to the listener the
 * map supplies. Shake and orientation sensors run between resume or show and pause, hide or
 * destroy. A shake opens the audio share screen, at most once per 3000 ms.
 */
package com.drarazo.jglh.traffic;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.drarazo.fm.protocol.action.Action;
import com.drarazo.fm.protocol.action.ActionSyncHandler;
import com.drarazo.fm.protocol.action.ActionSyncListener;
import com.drarazo.jglh.MainActivity;
import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.common.OrientationListener;
import com.drarazo.jglh.common.ShakeSensorEventListener;
import com.drarazo.jglh.common.ShakeSensorHelper;
import com.drarazo.jglh.jgzx.common.CommonRadioPlayer;
import com.drarazo.jglh.location.Point;
import com.drarazo.jglh.misc.ToastHolder;
import com.drarazo.jglh.setting.OfflineMapActivity;
import com.drarazo.jglh.traffic.adapter.ActionPublicAdapter;
import com.drarazo.jglh.traffic.base.JglhSurrpotMapFragment;
import com.drarazo.jglh.traffic.base.MessageFragment;
import com.drarazo.jglh.traffic.common.TrafficMapView;
import com.drarazo.jglh.traffic.common.TrafficUtils;
import com.drarazo.jglh.widget.MapFocusView;
import com.drarazo.jglh.widget.ScrollVertialTextView;
import com.drarazo.protocol.traffic.TrafficMessage;
import com.drarazo.pta.R;
import com.pgyersdk.feedback.PgyFeedbackShakeManager;
import com.umeng.analytics.MobclickAgent;
import com.valnotor.codec.CompAudioPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Implements LocationSource so the map calls activate and deactivate, AMapLocationListener to
 * receive fixes, the shake listener for onShake, and ActionSyncListener for the notice titles.
 */
public class TrafficGroundFragment extends MessageFragment implements LocationSource,AMapLocationListener,ShakeSensorEventListener.OnShakeReportListener ,ActionSyncListener{
	public static final String TEXT_LOCATE = "定位中，请稍等...";
	static final String UMTAG = "实时路况";
	/**
	 * Set at the end of onCreate and cleared in onDestroyView, so getInstance returns null
	 * whenever no view is live.
	 */
	protected static TrafficGroundFragment instance;
	static final String TAG = TrafficGroundFragment.class.getName();
	/**
	 * Static, so the on/off state outlives a single fragment; onResume reads it to choose the
	 * button icon.
	 */
	public static  boolean isShowBroadCast = false;//是否开启播报
	/**
	 * Static and shared by every instance; canReport compares it with NEXT_CAN_SHAKE_TIME.
	 */
	private  static long lastReportTime = 0L;//上次摇一摇上报的时间
	
	/**
	 * Stays null until addMapFragment runs and is cleared in onDestroyView, so the next
	 * onCreateView attaches a fresh map fragment.
	 */
	private TrafficMapView mapView = null;
	
	private View map_backview;
	private EditText searchText;
	private ImageView ivSearchBtn;
	private ImageView ivDeleteText;
	private MapFocusView vFocus;
	private View topLine;
	private ScrollVertialTextView mNotifyTv;
	private ImageView mBroadcast_btn;
	private ImageView mShareRoad;
	private ImageView mShowRoadCondition_btn;
	private AMap aMap;
	protected Handler mHandler = new Handler();
	/**
	 * Supplied by the map in activate and cleared in deactivate; fixes are forwarded only while it
	 * is set.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Flipped by toggerMapModel on each focus tap; false makes the next tap use the highway zoom,
	 * true the default zoom.
	 */
	private boolean isSensorListen = false;
	public static Boolean isBroadCast() {
		return isShowBroadCast;
	}
	public static TrafficGroundFragment getInstance() {
		return instance;
	}
	/**
	 * Returns null until the map wrapper exists.
	 */
	public Point getMapCenter(){
		return mapView == null ? null : mapView.getMapViewCenterLatLng();
	}
	
	private GroundMessager groundMessagerGround = null;
	/**
	 * Does nothing once mapView is set, so repeated calls never stack fragments. Setup that needs
	 * the map waits for the ready callback, which starts the chain initMyPositionNew, map loaded,
	 * mapLoaded.
	 */
	protected void addMapFragment(FragmentTransaction ft) {
		if(mapView==null){
			map_backview.setVisibility(View.VISIBLE);
			JglhSurrpotMapFragment fragment = JglhSurrpotMapFragment.newInstance_2(TrafficMapView.getDefaultAMapOptions());
			fragment.setOnReadyListener(new JglhSurrpotMapFragment.OnReadyListener() {
				@Override
				public void onReady(JglhSurrpotMapFragment frag) {
					initMyPositionNew();
				}
			});
			// commitAllowingStateLoss does not throw if the activity has already saved its state;
			// the transaction comes from MainActivity's fragment manager.
			ft.replace(R.id.pta_traffic_content_mapview, fragment).commitAllowingStateLoss();
			mapView = new TrafficMapView(fragment);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
		super.onCreate(savedInstanceState);
		// Static instance is cleared first and set again only as the last step, so if any earlier
		// step throws, instance stays null.
		mapView = null;
		instance = null;
		aMap = null;
		vFocus = null;
		mListener = null;
		mHandler = new Handler();
		isSensorListen = false;
		groundMessagerGround = null;
		self = this;
		app = ((RadioApplication)(getActivity().getApplication()));
		// The SDK's offline cache directory is set here, before any map fragment is created in
		// onCreateView.
		MapsInitializer.sdcardDir =  OfflineMapActivity.getSdCacheDir(getActivity());
		instance = this;
		}catch (Exception e) {
 
		} 
	}
	
	/**
	 * A negative value means no zoom has been saved; onShowGround replaces any value below 0 with
	 * the default zoom.
	 */
	private float lastGroundZoom = -1000.1f ;
	private LatLng lastGroundCameraCenter;//最近一次的中心经纬度
	private ArrayList<TrafficMessage> mTrafficMessageList=new ArrayList<TrafficMessage>();
	private Map<String, TrafficMessage> mTrafficMessageMap;
	private ShakeSensorEventListener mShakeSensorEventListener;
	/**
	 * onShake reports only while this is true; onHideGround clears it.
	 */
	private boolean IsTrafficShow = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		try {
			// Order matters: initView must find the views before addMapFragment shows map_backview
			// and before listeners are attached. If any step throws, the view inflated so far, or
			// null, is returned.
			IsTrafficShow = true;
			view = inflater.inflate(R.layout.pta_traffic_ground, container,
					false);
			initView(view);
			addMapFragment(MainActivity.getInstance().getSupportFragmentManager().beginTransaction());
			if (mapView != null) {
				mapView.onCreate(savedInstanceState);
			}
			initViewListener();
			initData();
			initOritationListener();
		} catch (Exception e) {
		}
		return view;
	}
 
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			super.onActivityCreated(savedInstanceState);
			if (mapView != null) {
				mapView.onActivityCreated(savedInstanceState);
			}
		} catch (Exception e) {
			ToastHolder.showErrorToast("onActivityCreated Error");
		}
	}

	/**
	 * 
	 * 是否显示路况
	 * 
	 */
	private boolean isShowCondition = true;

	/**
	 * Only looks up views; the notice stays hidden until action titles arrive in
	 * syncActionSuccess.
	 */
	private void initView(View view) {
 
		mNotifyTv = (ScrollVertialTextView) view.findViewById(R.id.notificationtx);
        mNotifyTv.setVisibility(View.GONE);
 
		topLine = view.findViewById(R.id.top_line);
		vFocus = (MapFocusView) view.findViewById(R.id.jgmap_focus_on);
		map_backview = view.findViewById(R.id.pta_traffic_content_mapview);
		mShareRoad=(ImageView)view.findViewById(R.id.share_icon_btn);			//分享路况
		mShowRoadCondition_btn=(ImageView)view.findViewById(R.id.road_condition);			//查看路况
		mBroadcast_btn=(ImageView)view.findViewById(R.id.broadcast_img);
		ivSearchBtn = (ImageView) view.findViewById(R.id.ivSearchText);
		searchText = (EditText) view.findViewById(R.id.keyWord);
		ivDeleteText = (ImageView) view.findViewById(R.id.ivDeleteText);
	}
 
	private TrafficGroundFragment self;
	private void initViewListener() {

		vFocus.setOnFocusOnListener(new MapFocusView.OnFoucsListener() {

			@Override
			public void callBack(MapFocusView foucsOnView) {
				// A null last fix or a missing map shows an error toast. Otherwise the first tap,
				// with isSensorListen false, centres at the highway zoom, sets the position_close
				// icon and flips the flag to true. The next tap uses the default zoom and flips it
				// back. stopLoading runs on both paths.
				AMapLocation loc = MainActivity.getAMapLocationInstance(getActivity()).getLastLocation();
				if(loc==null||self.mapView==null){
					ToastHolder.showErrorToast(R.string.location_error);
				}else{
					LatLng latLng = TrafficMapView.aMap2LatLng(loc);
					if(!isSensorListen){
						self.mapView.moveCameraAndZoom(latLng,self.mapView.getDefaultZoomHighway());
					}else{
						mapView.moveCameraAndZoom(latLng, mapView.getDefaultZoom());
					}
					toggerMapModel();
				}
				foucsOnView.stopLoading();

			}

		});

		mShareRoad.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(),TrafficShareAudio.class);
				startActivity(intent);
			}
		});

		mBroadcast_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
				// A playing radio is paused first, whichever way the toggle goes.
				CommonRadioPlayer player = CommonRadioPlayer.getInstance();
				if (player.isPlaying()){
					player.pausePlayer(false);
				}
				if(isShowBroadCast){
					isShowBroadCast = false;
					mBroadcast_btn.setImageResource(R.drawable.broadcast_close);
					app.getSpeakTool().stop();
				}else{
					isShowBroadCast =true;
					// Turning broadcast on speaks the current messages at once, but only when the
					// joined string is not empty.
					String broadcastInfo = getTrafficMessageInfo();
					if(broadcastInfo.length()>0){
						app.getSpeakTool().play(broadcastInfo);
					}
					mBroadcast_btn.setImageResource(R.drawable.broadcast_open);
				}
				}catch (Exception e) {
				} 
			}
		});
		
		mShowRoadCondition_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),TrafficHeigthWayPublic.class);
				startActivity(intent);	
			}
		});
 

		ivSearchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Searches are delegated to groundMessagerGround, which stays null until the map
				// has loaded, so earlier searches do nothing.
				if (groundMessagerGround != null) {
					groundMessagerGround.doSearchQuery(searchText.getText().toString());
				}
			}
			 
		});

		ivDeleteText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchText.setText("");
			}
			 
		});

		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is shown only while the box holds text.
				if (s.length() == 0) {
					ivDeleteText.setVisibility(View.GONE);
				} else {
					ivDeleteText.setVisibility(View.VISIBLE);
				}
			}
		});

		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action is consumed; the keyboard is hidden using the token
				// of the currently focused window, and any other action returns false so default
				// handling continues.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager searchText_imm = (InputMethodManager) searchText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				 	searchText_imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					if (groundMessagerGround != null) {
						groundMessagerGround.doSearchQuery(searchText.getText().toString());
					}
					return true;
				}
				return false;
			}
			 
		});
	}
 
 
	private RadioApplication app;
	private ShakeSensorHelper mShakeSensorHelper = null;
	private void initData() {
		// Starts the asynchronous fetch of notice titles, then creates the shake listener and
		// helper; the sound is loaded before any shake can play it.
		getActionTop();
		mShakeSensorEventListener = new ShakeSensorEventListener(getActivity());
		mShakeSensorHelper = new ShakeSensorHelper(getActivity());
		mShakeSensorHelper.loadShakeSound();
	}

	/**
	 * 
	 * 获取路况播报信息
	 * 
	 */
	private String getTrafficMessageInfo() {
		String mBroadcastStr = "";
		// Each message adds its title, its text and a comma, so two messages give
		// "T1text1,T2text2,". An empty map returns "", which the broadcast button skips. Order
		// follows the map's values() iteration.
		mTrafficMessageMap = groundMessagerGround.getSingleMessageList();
		mTrafficMessageList = new ArrayList<TrafficMessage>(mTrafficMessageMap.values());
		if(mTrafficMessageList == null|| mTrafficMessageList.size()<=0){
			return mBroadcastStr;
		}
		TrafficMessage mTrafficMessage = new TrafficMessage();
		for(int i = 0;i<mTrafficMessageList.size();i++){
			mTrafficMessage = mTrafficMessageList.get(i);
			mBroadcastStr += TrafficUtils.getMessageTitle(mTrafficMessage)+ mTrafficMessage.getText() + ",";
		}

		return mBroadcastStr;
	}

	protected void mapLoaded() {
		// Runs once the map has loaded. The location layer is styled first, then the messager is
		// built for type 17 with topLine, then the camera listener is added and syncing starts.
		reSetupMyLocation();
		groundMessagerGround = new GroundMessager(self, mapView, 17, topLine);
		setMapViewListeners();
		try{
		if(groundMessagerGround != null ){
			groundMessagerGround.startSyncMessage();
		}
		}catch (Exception e) {
 
		}
	}
	
	protected void initMyPositionNew(){
		if (mapView != null) {
			aMap = mapView.getMap();
			if (aMap != null) {  
				// Location updates start as soon as the map object exists; mapLoaded is deferred
				// until the map reports it has loaded.
				MainActivity.getAMapLocationInstance(getActivity()).startUpdateLocation();
				aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
					@Override
					public void onMapLoaded() {
						mapLoaded();
					}
				});
				aMap.setTrafficEnabled(isShowCondition);
			}
		}
	} 
	
	@Override
	public void onResume() {
		MobclickAgent.onPageStart(UMTAG);
		// The isResumed flag turns repeated calls into no-ops until onPause clears it, but the
		// analytics page start still runs on every call.
		if (!isResumed) {
			isResumed = true;
		try{
			super.onResume();
			if (mapView != null) {
				mapView.onResume();
			}
			if (isShowBroadCast) {
				mBroadcast_btn.setImageResource(R.drawable.broadcast_open);
			}else{
				mBroadcast_btn.setImageResource(R.drawable.broadcast_close);
			}
		}catch (Exception e) {
 
		}
		// The feedback shake manager is unregistered before this fragment's own shake listener
		// starts.
		PgyFeedbackShakeManager.unregister();
		startSensorEventListener();	
		}
	}
    private boolean isResumed = false;
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(UMTAG);
		// Mirrors onResume: the isResumed guard lets only the first pause stop speech, the audio
		// player and both sensors.
		if (isResumed) {
			isResumed = false;	
		super.onPause();
		if (mapView != null) {
			mapView.onPause();
		}
		if (app!=null) {
			app.getSpeakTool().stop();
		}		
		CompAudioPlayer.getInstance().stop();
		stopSensorEventListener();
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (mapView != null)
			mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroyView() {
		instance = null;
		try {
			// Syncing stops and markers are hidden before the map wrapper is destroyed. Fields are
			// then nulled, so a later onCreateView builds everything again.
			if (groundMessagerGround != null) {
				groundMessagerGround.stopSyncMessage();
				groundMessagerGround.hideAllMark();
			}
			if (mapView != null) {
				mapView.onDestroyView();
			}
			CompAudioPlayer.getInstance().stop();
			stopSensorEventListener();
			aMap = null;
			groundMessagerGround = null;
			mapView = null;
			mListener = null;
			vFocus = null;
		} catch (Exception e) {

		}

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Any map teardown exception is swallowed so the sensors are still stopped and
		// super.onDestroy still runs.
		try{
		if (mapView != null) {
			mapView.onDestroy();
		}
		}
		catch (Exception e) {
 
		}
		stopSensorEventListener();
		super.onDestroy();
	}

 
	private void reSetupMyLocation(){
		if(aMap != null){
			MyLocationStyle myLocationStyle = new MyLocationStyle();
			myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
			myLocationStyle.strokeColor(getResources().getColor(R.color.light_blue));
			myLocationStyle.strokeWidth(3f);
			myLocationStyle.radiusFillColor(getResources().getColor(R.color.light_blue_trans));
			aMap.setMyLocationStyle(myLocationStyle); 
			// Registering this fragment as the location source makes the map call activate. The
			// built-in location button is off because the focus view handles recentering.
			aMap.setLocationSource(this);
			aMap.getUiSettings().setMyLocationButtonEnabled(false);
			aMap.setMyLocationEnabled(true);
		}
	}
	
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// Registers under TAG and pushes the last known point right away, so the location marker
		// appears before the first fresh fix arrives.
		mListener = listener; // for auto update
		MainActivity.getAMapLocationInstance(getActivity()).addAMapLocationListener(TAG, this);
		LatLng latLng = TrafficMapView.point2LatLng(MainActivity.getAMapLocationInstance(getActivity()).getLastPoint());
		android.location.Location loc = new android.location.Location("");
		loc.setLatitude(latLng.latitude);
		loc.setLongitude(latLng.longitude);
		mListener.onLocationChanged(loc);
	}
 
	@Override
	public void deactivate() {
		mListener = null;
		// Both the location listener and the state listener are removed under the same TAG used in
		// activate.
		MainActivity.getAMapLocationInstance(getActivity()).removeAMapLocationListener(TAG);
		MainActivity.getAMapLocationInstance(getActivity()).removeAMapLocationStateListener(TAG);
	}

 

	/**
	 * The android.location callbacks are left empty; fixes arrive through the AMapLocation
	 * overload below.
	 */
	@Override
	public void onLocationChanged(android.location.Location location) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Forwards only while the map exists and the map's listener is set. An AMapLocation can be
		// passed directly because it is a Location subtype.
		if (aMap != null && aLocation != null) {
			if (mListener != null)
				mListener.onLocationChanged(aLocation);// 显示系统小蓝点
			System.out.println("ceshidingwei**** ***定位了！"+System.currentTimeMillis());
		}
		
	}

	/**
	 * 模式切换 
	 */
	private void toggerMapModel() {
		// The icon is chosen from the state before the flip, so false shows position_close and
		// then becomes true.
		if (vFocus != null) {
			if(!isSensorListen){
				vFocus.setImageResource(R.drawable.position_close);
			}else{
				vFocus.setImageResource(R.drawable.position);
			}
		}
		isSensorListen = !isSensorListen;
	}

	private void setMapViewListeners() {
		if (aMap != null) {
			aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
				// Starts at -1, below any map zoom level, so the first finished move always counts
				// as a zoom change.
				float lastZoom = -1f;

				@Override
				public void onCameraChange(CameraPosition position) {
					// Scrolling of the notice pauses while the camera moves and resumes on finish.
					changeNotify(false);
				}

				@Override
				public void onCameraChangeFinish(CameraPosition currentCpos) {
					if (mapView == null)
						return;
					// A sync is requested here only when checkAndUpdateCity returns false for the
					// new centre.
					if(!MainActivity.getInstance().getCityManager().checkAndUpdateCity(TrafficMapView.latlng2Point(currentCpos.target))){
					if (groundMessagerGround!=null) {
						groundMessagerGround.syncMessageOnce();
					 
					}
					}
					// On a zoom change, messages are merged or dropped before a fresh sync is
					// requested.
					if(lastZoom!=mapView.getZoom()&&groundMessagerGround!=null){	
						groundMessagerGround.mergerAndDelMessages();
						groundMessagerGround.syncMessageOnce();
					}
					lastZoom = mapView.getZoom();
					changeNotify(true);
				}
			});
		}
	}
	
	public void onShowGround(){
		super.onShow();
		IsTrafficShow = true ;
		if (vFocus!=null) {
			vFocus.setVisibility(View.VISIBLE);
		}
		if (mapView != null) {
				// Restores the camera saved by onHideGround. Before the first hide, the centre is
				// null and the zoom is -1000.1, so only the default zoom is applied.
				if(lastGroundZoom < 0){
					lastGroundZoom = mapView.getDefaultZoom();
				}
				if(lastGroundCameraCenter == null){
					mapView.zoomCamera(lastGroundZoom);
				}else{
					mapView.moveCameraAndZoom(lastGroundCameraCenter, lastGroundZoom);
				}
		}
		mapView.setType(17);
		// Syncing restarts and markers are redrawn, undoing what onHideGround hid.
		if(groundMessagerGround != null ){
			groundMessagerGround.startSyncMessage();
			groundMessagerGround.redrawAllMarkers();
		}
		startSensorEventListener();
	}
	
	public void onHideGround(){
		super.onHide();
		IsTrafficShow = false ;
		if(groundMessagerGround != null ){
			groundMessagerGround.stopSyncMessage();
			groundMessagerGround.hideAllMark();
		}
		// The camera target and zoom are saved so the next onShowGround can restore this view.
		lastGroundCameraCenter = mapView.getMap().getCameraPosition().target;
		lastGroundZoom = mapView.getMap().getCameraPosition().zoom;
		stopSensorEventListener();
		PgyFeedbackShakeManager.unregister();
	}
	
	public void onReceiveTrafficMessage(TrafficMessage message){
		if(groundMessagerGround != null ){
			// A single pushed message is wrapped in a one-item list for the messager's batch
			// method.
			groundMessagerGround.processReceivedMessage(Arrays.asList(message));
		}
	}
	/**
	 * For example, a report at 10000 ms blocks further shakes until 13000 ms.
	 */
	private  static  final int NEXT_CAN_SHAKE_TIME = 3000;//距上次提交多少毫秒后才能进行摇一摇
	private List<String> mActionTop  = new ArrayList<String>();
	private List<Action> mActionList = new ArrayList<Action>();
 
	private void getActionTop(){
		  // The handler runs on the main looper, so the success callback can update views
		  // directly.
		  ActionSyncHandler asHandler = new ActionSyncHandler(this, Looper.getMainLooper());
		  asHandler.syncAction(0.0, 1, 3);
	}

	@Override
	public void syncActionSuccess(int orient, List<Action> actions) {
		// The titles and their actions are cleared first, so an empty result leaves the notice
		// with no titles to scroll.
		mActionTop.clear();
		mActionList.clear();
		if(actions ==null|| actions.size()<=0){
			return;
		}
		// Titles and actions are added in the same order, so each title's index matches its action
		// in the adapter.
		mActionList.addAll(actions);
		for(int i = 0;i<actions.size();i++){
			mActionTop.add(actions.get(i).getTitle());
		}
		// The notice must be visible before changeNotify, which acts only when isShown is true.
		mNotifyTv.setVisibility(View.VISIBLE);
		mNotifyTv.setAdapter(new ActionPublicAdapter(getActivity(), mActionTop, mActionList));
        changeNotify(true);
	}

	@Override
	public void syncActionFailed(int orient, int errorcode) {

	}

	private void changeNotify(Boolean isStart){   	
		try{
		// Starting needs the notice to be shown and at least one title; stopping needs only that
		// it is shown. So with no titles, isStart true does nothing, while false still stops the
		// notice.
		if(mNotifyTv != null &&mNotifyTv.isShown() && mActionTop != null &&mActionTop.size() >0 ){
			if(isStart)
				mNotifyTv.startSchedul();
			else
				mNotifyTv.stopSchedul();			
		}else if(mNotifyTv != null &&mNotifyTv.isShown() && !isStart){
			mNotifyTv.stopSchedul();			
		}
		}catch (Exception e) {
 
		}
	}
	@Override
	public void onShake() {
 
		// All four checks must pass. The timestamp is stored before the share screen opens, so
		// shakes during the next 3000 ms are ignored.
		if (MainActivity.getInstance() != null && MainActivity.getInstance().isViewValidated() && canReport()&&IsTrafficShow) {
			//播放声音
			mShakeSensorHelper.playShakeSound();
			//路况录音
			lastReportTime = System.currentTimeMillis();
			Intent intent = new Intent(getActivity(),TrafficShareAudio.class);
			startActivity(intent);
		}
	}
	
	
	/**
	 * 开启传感器
	 */
	public  void startSensorEventListener(){
		// stopSensorEventListener nulls both listeners, so each start may rebuild them.
		if(mShakeSensorEventListener==null)mShakeSensorEventListener = new ShakeSensorEventListener(getActivity());
		mShakeSensorEventListener.setOnShakeReportListener(this);
        if(myOrientationListener== null)  initOritationListener();
		myOrientationListener.start();

	}
	
	/**
	 * 停止传感器
	 */
	public  void stopSensorEventListener(){
		if(mShakeSensorEventListener!=null){
			mShakeSensorEventListener.stop();
			mShakeSensorEventListener = null;
		}
		if (myOrientationListener!=null) {
			myOrientationListener.stop();
			myOrientationListener = null;
		}
		
	}
 
	private  boolean canReport(){
		// lastReportTime starts at 0, so the first shake always passes.
		return System.currentTimeMillis() - lastReportTime >= NEXT_CAN_SHAKE_TIME;
	}

	private OrientationListener myOrientationListener;
	private float bearing = 0f;
 
	private void initOritationListener() {
		// Uses the application context stored in onCreate, so onCreate must run first.
		myOrientationListener = new OrientationListener(app);
		myOrientationListener
				.setOnOrientationListener(new OrientationListener.OnOrientationListener() {

					@Override
					public void onOrientationChanged(float x) {
						bearing = x;
						// 地图未加载或已销毁时不旋转定位图标
						if (aMap != null) {
							// The location icon is rotated by the negated bearing.
							aMap.setMyLocationRotateAngle(bearing * -1);
						}
					}
				});
	}
	
}
