/*
 * Fetches news flashes newer than the stored sync time and queues each flash's content for display
 * through the transfer holder. httpSync sends the stored time, and the success callback advances
 * it item by item. The next request therefore starts from the time of the last item in the
 * returned list.
 */
package com.drarazo.fm.news;

import com.drarazo.fm1041.protocol.news.FM1041NewsFlashSyncHandler;
import com.drarazo.fm1041.protocol.news.IFM1041NewsFlashView;
import com.drarazo.fm1041.protocol.news.NewsFlash;
import com.drarazo.pta.db.SystemParamHolder;
import com.calrelor.pta.lib.debug.PtaDebug;

import java.util.List;

public interface NewsFlashSyncMaster {

	class NewsFlashSyncLogic implements IFM1041NewsFlashView{
		
		private static NewsFlashSyncLogic logic = null;

		private String TAG = NewsFlashSyncLogic.class.getName();
		
		private FM1041NewsFlashSyncHandler syncHandler = new FM1041NewsFlashSyncHandler(this);
		
		/**
		 * Lazily creates one shared instance on the first call; it also owns the sync handler that
		 * calls back into it.
		 */
		public static NewsFlashSyncLogic getInstance(){
			if(logic == null){
				logic = new NewsFlashSyncLogic();
			}
			return logic;
		}
		
		@Override
		public void syncFM1041NewsFlashSuccess(List<NewsFlash> newsFlash) {
			PtaDebug.d(TAG, "news flash synchronous success: " + newsFlash);
			if (newsFlash == null || newsFlash.isEmpty()) {
				return;
			}
			for (NewsFlash dataPack : newsFlash) {
				// The time is written once per item in list order, so after the loop it holds the
				// last element's time, not necessarily the largest.
				SystemParamHolder.setNewsFlashSynctimes(dataPack.getT());
				NewsFlashTransferHolder.getInstance().addRequestQueue(dataPack.getContent());
			}
		}

		@Override
		public void syncFM1041NewsFlashFailed(int errorcode) {
			PtaDebug.d(TAG, "news flash synchronous fail: " + errorcode);
		}

		public void httpSync() {
			long t = SystemParamHolder.getNewsFlashSynctimes();
			PtaDebug.d(TAG, "do news flash synchronous with " + t);
			syncHandler.syncFM1041News(t);
		}
	}

}
