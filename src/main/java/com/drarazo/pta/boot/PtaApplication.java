/*
 * Holds process-wide state and configuration. On start it points HttpProtocol at the web and SOE
 * servers read from PropertiesHolder, and it keeps the instance in a static field. If no account
 * is stored, it requests a temporary one. Most static getters read settings by key from
 * PropertiesHolder. Others hold shared values such as the last map angle, a message list, a time
 * offset and the current account. getApplication returns null until onCreate has run.
 */
package com.drarazo.pta.boot;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.drarazo.pta.Protocol.Auth.AuthConnectHandler;
import com.drarazo.pta.Protocol.Auth.IAuthConnectView;
import com.drarazo.pta.Protocol.HttpProtocol;
import com.drarazo.pta.Protocol.Message.TrafficMessage;
import com.drarazo.pta.db.AccoutInfoHolder;
import com.calrelor.pta.lib.misc.PropertiesHolder;
import com.drarazo.pta.misc.ToastHolder;
import com.drarazo.pta.mode.AccoutInfo;
import com.calrelor.pta.lib.debug.PtaDebug;

import java.util.ArrayList;
import java.util.List;

public class PtaApplication extends Application {

	static String TAG = PtaApplication.class.getSimpleName();
	
	private static PtaApplication ptaApplication;
	
	private static double lastMapAngle = 0;
	
    /**
     * setMutilMessages changes this list in place, so a reference from getMutilMessages sees later
     * updates.
     */
    private static List<TrafficMessage> mutilMessages = new ArrayList<TrafficMessage>();

	public static double getLastMapAngle() {
		return lastMapAngle;
	}

	public static void setLastMapAngle(double lastMapAngle) {
		PtaApplication.lastMapAngle = lastMapAngle;
	}

	public static List<TrafficMessage> getMutilMessages() {
		return mutilMessages;
	}

	public static void setMutilMessages(List<TrafficMessage> mutilMessages) {
		// Passing the list returned by getMutilMessages leaves it empty, since clear runs before
		// addAll copies from it.
		PtaApplication.mutilMessages.clear();
		PtaApplication.mutilMessages.addAll(mutilMessages);
	}

	public PtaApplication() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// HttpProtocol is initialized before ptaApplication is assigned, so getApplication still
		// returns null while it runs.
		HttpProtocol.initialize(PtaApplication.getWebServer(), PtaApplication.getSOEServer()); 
		PtaApplication.ptaApplication = this;
		if (PtaApplication.isNotHasAccoutInfo()) {
			PtaApplication.autoGetTempAccout();
		}
	}
	
	
	public static boolean isNotHasAccoutInfo (){
		return AccoutInfoHolder.isNotHasAccoutInfo();
	}
	
	public static void autoGetTempAccout() {
		new AuthConnectHandler(new IAuthConnectView() {
			@Override
			public void connectPlatformSuccess(final String uid) {
				// Only the uid is set; every other field stays as a new AccoutInfo leaves it.
				final AccoutInfo accoutInfo = new AccoutInfo();
				accoutInfo.setUid(uid);
				AccoutInfoHolder.saveOrUpdate(accoutInfo);
			}
			@Override
			public void connectPlatformFailed(final int errorcode) {
				// A failure only logs the error code and saves no account, so the next
				// getAccoutInfo call starts another request.
				PtaDebug.e(TAG, "连接登陆失败:" + errorcode);
			}
		}).connect();
	}

	public static String getWebServer() {
		return PropertiesHolder.getValue("http.protocol.host");
	}
	
	public static String getMapServer() {
		return PropertiesHolder.getValue("arcgis.map.server.url");
	}

	public static String getSOEServer() {
		return PropertiesHolder.getValue("arcgis.soe.server.url");
	}
	
	public static PtaApplication getApplication() {
		return ptaApplication;
	}

	public static AccoutInfo getAccoutInfo() {
		// If no account is stored, a temporary account request is started before the active
		// account is read. If that read is still null, a blank AccoutInfo is returned, so callers
		// never receive null.
		if (PtaApplication.isNotHasAccoutInfo()) {
			PtaApplication.autoGetTempAccout();
		}
		AccoutInfo accoutInfo = AccoutInfoHolder.getActivedAccount();
		if(accoutInfo == null) {
			accoutInfo = new AccoutInfo();
		}
		return accoutInfo;
	}

	private static long mistiming = 0L;

	public static long getMistiming() {
		return mistiming;
	}

	public static void setMistiming(long mistiming) {
		PtaApplication.mistiming = mistiming;
	}

	public static int getPOIScopPageSize() {
		return PropertiesHolder.getIntValue("poi.search.scop_page_size");
	}

	public static int getGpsFetchFrequency() {
		return PropertiesHolder.getIntValue("gps.fetch.location.times");
	}
	
	public static int getGpsMinDistance() {
		return PropertiesHolder.getIntValue("gps.fetch.location.min.distance");
	}
	
	public static int getGpsTimout() {
		return PropertiesHolder.getIntValue("gps.fetch.location.timeout");
	}

	public static long getNewsFlashCheckQueueTime() {
		return PropertiesHolder.getLongValue("news_flash_check_queue_time");
	}
	
	public static long getNewsFlashToastTime() {
		return PropertiesHolder.getLongValue("news_flash_toast_time");
	}

	public static int getPoiMergerScreenDistance() {
		return PropertiesHolder.getIntValue("poi_merger_screen_distance");
	}
	
	public static int getPoiTypeQuestDistance(){
		return PropertiesHolder.getIntValue("poi_merger_type_question_distance");
	}
	
	public static String getUserAgreementURL() {
		return "file:///android_asset/" + "html/user_protocal.htm";
	}
	
	public static String getAppHelpHtml5Url() {
		return PropertiesHolder.getValue("app_help_html5_url");
	}
	
	public static long getShakeGiftNextTime() {
		return PropertiesHolder.getLongValue("shake_gift_next_time");
	}
	
	public static String getShareToWeiboAtName() {
		return PropertiesHolder.getValue("share_to_weibo_app_accout");
	}
	
	public static int getReportMaxTextLength() {
		return PropertiesHolder.getIntValue("report_max_text_length");  
	}
	
	public static int getReportMaxAudioLength() {
		return PropertiesHolder.getIntValue("report_max_audio_length"); 
	}
	
	// Shows error messages posted from anywhere in the app as a toast
	public static Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only what 40961 is handled, and only with a non-null obj, whose toString becomes the
			// toast text; all other codes are ignored.
			switch (msg.what) {
			case 40961:
				if(msg.obj != null) {
					ToastHolder.showErrorToast(PtaApplication.getApplication(), msg.obj.toString());
				}
				break;
			default:
				break;
			}
		}
	};
	 

}
