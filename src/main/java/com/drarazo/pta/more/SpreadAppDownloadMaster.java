/*
 * Downloads one app package into a new file and shows its progress. initUI binds the views from a
 * SpreadAppInfo and starts a DownloadTask. The task splits the content into ranges for
 * BuDownloadThread workers, polls them every second and writes the running byte total into
 * downloadedSize and contentLength. After each poll it posts an empty message to the handler,
 * which turns those shared fields into a percentage on the thread that created it. At 100 percent
 * the handler reveals the install button and starts installation of saveFile.
 */
package com.drarazo.pta.more;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.download.BuDownloadThread;
import com.drarazo.pta.misc.FileHolder;
import com.drarazo.pta.misc.VersionHolder;
import com.drarazo.pta.mode.SpreadAppInfo;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.GenerallyHolder;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;

public interface SpreadAppDownloadMaster {

	static class ViewHolder {
		TextView app_name;
		TextView app_version;
		ImageView app_icon;
		TextView app_des;
		ImageButton down_load;
		TextView downloadinfo;
		ProgressBar downloadProgressBar;
		View bu_setup;
	}

	class SpreadAppDownloadLogic extends UILogic<PtaActivity, ViewHolder>
			implements PtaUI {
		/**
		 * DownloadTask writes these on its own thread, and the handler reads them to compute the
		 * percentage.
		 */
		int downloadedSize = 0;
		int contentLength = 0;
		File saveFile = null;

		public SpreadAppDownloadLogic(PtaActivity t) {
			super(t, new ViewHolder());
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == mViewHolder.bu_setup.getId()) {
				VersionHolder.install(mActivity, saveFile);
			} else if (v.getId() == mViewHolder.down_load.getId()) {
				download(v.getTag().toString());
			}
		}

		@Override
		public void initUI(Object... params) {

			SpreadAppInfo spreadAppInfo = new SpreadAppInfo();
			// With a null first argument the fresh SpreadAppInfo above is kept, and the views are
			// filled from it.
			if (params != null && params[0] != null) {
				spreadAppInfo = (SpreadAppInfo) params[0];
			}


			// Each initUI call picks a new file name from the next serial number; downloads
			// restarted by the button reuse this same file.
			saveFile = new File(FileHolder.DIR
					+ GenerallyHolder.nextSerialNumber() + ".apk");

			mViewHolder.app_name = (TextView) mActivity
					.findViewById(R.id.app_name);
			mViewHolder.app_version = (TextView) mActivity
					.findViewById(R.id.app_version);
			mViewHolder.app_icon = (ImageView) mActivity
					.findViewById(R.id.app_icon);
			mViewHolder.app_des = (TextView) mActivity
					.findViewById(R.id.app_des);
			mViewHolder.down_load = (ImageButton) mActivity
					.findViewById(R.id.down_load);
			// The URL is kept in the button's tag so that onClick can start the download again
			// from it.
			mViewHolder.down_load.setTag(spreadAppInfo.getDown_url());
			mViewHolder.app_name.setText(spreadAppInfo.getName());
			mViewHolder.app_icon.setImageResource(spreadAppInfo.getIcon());
			mViewHolder.app_version.setText(spreadAppInfo.getVersion());
			mViewHolder.app_des.setText(spreadAppInfo.getDes());
			mViewHolder.downloadinfo = (TextView) mActivity
					.findViewById(R.id.down_load_progrs_tv);
			// The text starts at 1% while the bar starts at 0; the first handler message replaces
			// both.
			mViewHolder.downloadinfo.setText(
					mActivity.getString(R.string.update_loading, "1%"));
			// 进度条
			mViewHolder.downloadProgressBar = (ProgressBar) mActivity
					.findViewById(R.id.downloadProgressBar);
			mViewHolder.downloadProgressBar.setVisibility(View.VISIBLE);
			mViewHolder.downloadProgressBar.setMax(100);
			mViewHolder.downloadProgressBar.setProgress(0);
			// install
			mViewHolder.bu_setup = mActivity.findViewById(R.id.bu_setup);
			mViewHolder.bu_setup.setVisibility(View.INVISIBLE);
			mViewHolder.bu_setup.setOnClickListener(this);
			mViewHolder.down_load.setOnClickListener(this);
			// The download starts as soon as the views are bound, without waiting for a tap.
			download(spreadAppInfo.getDown_url());
		}

		/**
		 * With one thread, the whole content is one range and the remainder is always 0.
		 */
		private static final int DEFAULT_THREAD_SIZE = 1;

		private void download(String url) {
			mViewHolder.downloadProgressBar.setProgress(0);
			new DownloadTask(url, DEFAULT_THREAD_SIZE, saveFile).start();
		}

		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// DownloadTask sends what 1 when it fails; every other message is a progress tick.
				if (msg.what == 1) {
					mViewHolder.downloadinfo.setText("下载失败！");
					return;
				}
				// For example, 512 of 1024 bytes gives 512*1.0/1024*100 = 50. Multiplying by 1.0
				// keeps the division from truncating to 0.
				int progress = Double.valueOf(downloadedSize * 1.0
						/ contentLength * 100).intValue();
				// Only an exact 100 counts as done, which happens once downloadedSize equals
				// contentLength. Installation then starts by itself, and the install button stays
				// visible for another attempt.
				if (progress == 100) {
					mViewHolder.downloadinfo.setText("下载完成！");
					mViewHolder.bu_setup.setVisibility(View.VISIBLE);
					VersionHolder.install(mActivity, saveFile);
				} else {
					mViewHolder.downloadinfo.setText(mActivity.getString(
							R.string.update_loading, progress + "%"));
				}
				mViewHolder.downloadProgressBar.setProgress(progress);
			}
		};

		private class DownloadTask extends Thread {

			private int threadNum = DEFAULT_THREAD_SIZE;
			private String urlStr = null;
			private int blockSize;
			private int downloadSizeMore;
			private File saveFile;

			public DownloadTask(String urlStr, int threadNum, File saveFile) {
				this.urlStr = urlStr;
				this.threadNum = threadNum;
				this.saveFile = saveFile;
			}

			@Override
			public void run() {
				BuDownloadThread[] fds = new BuDownloadThread[threadNum];
				try {
					URL url = new URL(urlStr);
					URLConnection conn = url.openConnection();
					contentLength = conn.getContentLength();
					// For 1000 bytes over 3 threads, blockSize is 333 and downloadSizeMore is 1.
					// The ranges are 0-332, 333-665 and 666-998, and the 1 left over is counted in
					// downloadedSize below so that the total can reach 1000.
					blockSize = contentLength / threadNum;
					downloadSizeMore = (contentLength % threadNum);
					for (int i = 0; i < threadNum; i++) {
						BuDownloadThread fdt = new BuDownloadThread(url,
								saveFile, i * blockSize, (i + 1) * blockSize - 1);
						fdt.setName("Thread_" + i);
						fdt.start();
						fds[i] = fdt;
					}
					boolean finished = false;
					while (!finished) {
						// The total is rebuilt on every pass from the leftover plus each worker's
						// count. The loop ends only after a pass in which all workers report
						// finished, and that pass still sends its tick and sleeps once more.
						downloadedSize = downloadSizeMore;
						finished = true;
						for (int i = 0; i < fds.length; i++) {
							downloadedSize += fds[i].getDownloadSize();
							if (!fds[i].isFinished())
								finished = false; // 未完成
						}
						handler.sendEmptyMessage(0);
						sleep(1000);
					}
				} catch (Exception e) {
					PtaDebug.e("TAG", e);
					handler.sendEmptyMessage(1);
				}
			}
		}
	}
}
