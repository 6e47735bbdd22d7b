/*
 * Drives a traffic report screen. It reads the report point and options from a Bundle, wires up
 * the camera widget and bottom bar, and sends a traffic message with an optional photo and voice
 * file. Tapping the camera icon with no photo hides the keyboard and takes a picture 300 ms later,
 * and a background task shrinks the capture and stores its path in imgFilePath. Once a photo
 * exists, a camera click opens a dialog whose first entry discards it. initUI must run before
 * clicks, sends or camera callbacks, because it creates the views and the camera logic.
 */
package com.drarazo.pta.report;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.drarazo.fm.db.UserBriefHolder;
import com.drarazo.pta.Protocol.Message.TrafficMessageSendHandler;
import com.drarazo.pta.Protocol.Navigation.Point;
import com.drarazo.pta.Protocol.User.UserBrief;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.gis.GisHolder;
import com.drarazo.pta.gis.GpsLocationMaster;
import com.drarazo.pta.image.BuCameraMaster;
import com.drarazo.pta.misc.FileHolder;
import com.drarazo.pta.misc.ToastHolder;
import com.drarazo.pta.mode.ReportType;
import com.drarazo.pta.widget.BuListDialog;
import com.drarazo.pta.widget.BuReportBottomBar;
import com.drarazo.pta.widget.SelectedAdapter;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.misc.KeyboardUtil;
import com.calrelor.pta.lib.misc.StringUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("deprecation")
public interface ReportMaster {

	/**
	 * Filled by initUI; both fields stay null until it runs.
	 */
	static class ReportViewHolder {
		BuReportBottomBar report_bottom_bar;
		ImageView report_camera;
	}

	static class ReportLogic extends UILogic<PtaActivity, ReportViewHolder>
			implements PtaUI, BuReportBottomBar.OnReportListener, GpsLocationMaster,
			GpsLocationMaster.GpsLocationBroadcastListener,BuCameraMaster,BuCameraMaster.TakePictureListenser {

		final static String TAG = ReportLogic.class.getName();
		BuCameraMaster.BuCameraLogic buCameraLogic;
		/**
		 * Path of the shrunk photo; an empty string means no photo is held, which is what lets a
		 * tap on the camera icon start a capture.
		 */
		String imgFilePath = "";
		private Point loc = new Point();

		/**
		 * Taken from the Bundle key reportAlpha, -1 when absent, and passed unchanged as the last
		 * argument of the send.
		 */
		private int alpha = -1;
		
		
		/**
		 * When true, the report point stays as given in the Bundle and GPS updates are ignored.
		 */
		private boolean isAnswer = false; // true
											// 回复
		private UserBrief selfBrief = new UserBrief();
		/**
		 * Main-looper handler used for the delayed capture and for posting results back from the
		 * save thread.
		 */
		Handler handler;
		private GpsLocationBroadCastLogic locationBroadCastLogic;
		public ReportLogic(PtaActivity t) {
			super(t, new ReportViewHolder());
			selfBrief = UserBriefHolder.convertUserBrief(mActivity.cuid);
			this.handler = new Handler(mActivity.getMainLooper());
			this.locationBroadCastLogic = new GpsLocationBroadCastLogic(
					mActivity, this);
		}
		
		public void registerLocation() {
			locationBroadCastLogic.register();
		}

		public void unregisterLocation() {
			locationBroadCastLogic.unregister();
		}
		
		@Override
		public void updateCurrentLocation(double x, double y) {
			if(!isAnswer){
				loc.setX(x);
				loc.setY(y);
			}
		}
		
		

		@Override
		public void onClick(View v) {
			// Acts only when no photo is held; the capture is posted 300 ms after the keyboard is
			// hidden.
			if (v.getId() == mViewHolder.report_camera.getId()) { // 图片
				if (StringUtils.isEmpety(imgFilePath))
				{
					KeyboardUtil.hideSoftKeyBoard(mActivity);
					handler.postDelayed(new TakePictureTask(this), 300);
				}
			}
		}
		
		
		public boolean hasPic(){
			return !StringUtils.isEmpety(imgFilePath);
		}

		@Override
		public void initUI(Object... params) {

			// Without a Bundle argument an empty one is used, so both coordinates read as 0.0 and
			// the defaults below apply.
			Bundle bundle = new Bundle();
			if(params!=null&&params.length>0&&params[0]!=null){
				bundle= (Bundle) params[0];
			}
			loc.x = bundle.getDouble("pointX");
			loc.y = bundle.getDouble("pointY");
			isAnswer = bundle.getBoolean("isAnswer", false);
			alpha = bundle.getInt("reportAlpha", -1);
			
			 mViewHolder.report_bottom_bar = (BuReportBottomBar) mActivity
			 .findViewById(R.id.report_bottom_bar);
			 mViewHolder.report_camera = (ImageView) mActivity
					.findViewById(R.id.report_camera);
			 mViewHolder.report_camera.setOnClickListener(this);
			 mViewHolder.report_bottom_bar.setOnReportListener(this);
			 // The camera logic is created here, so TakePictureTask and restartPreview depend on
			 // initUI having run.
			 buCameraLogic =  new BuCameraMaster.BuCameraLogic(mActivity);
			 buCameraLogic.setTakePictureListenser(this);
			 buCameraLogic.initUI();
		}

		/**
		 * Lists the options from report_for_img_list with nothing preselected (-1), and
		 * ItemSelectListener handles the choice.
		 */
		private void selector() { 
			List<String> list = Arrays.asList(mActivity.getResources()  
					.getStringArray(R.array.report_for_img_list));  
			SelectedAdapter adapter = new SelectedAdapter(mActivity, list);  
			adapter.setSelecedId(-1); // 设置选中项  
 
			  
			BuListDialog alertDialog = new BuListDialog(mActivity,  
					 mActivity.getString(R.string.prompt_tip), adapter);  
			alertDialog.setAlertDialogItemListener(new ItemSelectListener(this,alertDialog)); 
			alertDialog.show(); 

		}

		/**
		 * Runs after the photo is discarded: the preview resumes and the camera icon, hidden by
		 * imageSelected, reappears.
		 */
		final void restartPreview() {
			buCameraLogic.reStartPreview();
			mViewHolder.report_camera
					.setVisibility(View.VISIBLE);
		}

		@Override
		public void send(File pttFile, String msg,EditText txt_edit) {
			// When the location fails validation, nothing is sent and no loading indicator is
			// shown.
			if (isValidate()) {
				mActivity.showLoading(); 
				 byte[] images = FileHolder.getBytesFromFile(new File(imgFilePath));
				 byte[] ptts = FileHolder.getBytesFromFile(pttFile);  
				// The outcome arrives through TrafficSendView on the main looper, and that class
				// also hides the loading indicator.
				TrafficMessageSendHandler handler = new TrafficMessageSendHandler(new TrafficSendView(this), mActivity.getMainLooper());
				// A byte array of length 1 from either file read is sent as null, meaning no
				// attachment of that kind.
				handler.sendTrafficMessage(this.selfBrief,
						getReportType(),
						(images.length==1)?null:images,   
						(ptts.length==1?null:ptts),msg, loc.x, loc.y, getLevel(), getOrient(),0, getAlpha());
				}
		}
		protected boolean isValidate() {
			 if (!GisHolder.isValidateData4Navi(loc)) { 
					ToastHolder.showErrorToast(mActivity, R.string.location_error);
					return false;
			 }
			return true;
		}

		/**
		 * The protected hooks below give a traffic-jam type, zero level and orientation, and the
		 * Bundle alpha, so a subclass can change what is reported.
		 */
		protected int getReportType() {
			return ReportType.TRAFFIC_JAM.index;
		}

		protected int getLevel() { 
			return 0;
		}

		protected int getOrient() {
			return 0;
		}
		
		protected int getAlpha(){
			return alpha;
		}
		
		@Override
		public void cameraOnClick(Camera camera) {
			// Reacts only once a photo exists, and then offers the choice to discard it.
			if (!StringUtils.isEmpety(imgFilePath)) {
				selector();
				return;
			}
		}

		@Override
		public void onPictureTaken(Camera camera, String path) {
			// This hides the loading shown by onPreTakePicture; SaveImageTask posts another
			// dismissal after it finishes saving.
			imageSelected(path);
			mActivity.dismissLoading();
		}

		@Override
		public void onPreTakePicture() {
			mActivity.showLoading();
		}
		
		/**
		 * An empty path does nothing and leaves the icon visible; otherwise the icon is hidden and
		 * the file is processed on a new thread.
		 */
		private void imageSelected(String imageFilePath){
			if (!StringUtils.isEmpety(imageFilePath)) {
				mViewHolder.report_camera.setVisibility(View.GONE);
				Thread thread = new Thread(new SaveImageTask(this,
						imageFilePath));
				thread.start();
			}
		}

	}
}
