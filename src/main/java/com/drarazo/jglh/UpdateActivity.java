/*
 * Downloads a newer app package and hands it to the system installer. onCreate reads the
 * AppInformation passed as the version extra and shows the current and new version names. It
 * derives the local file path from the download URL and version code, then starts the download.
 * ResourceDownloadHandler writes into the opened file stream and reports progress, completion or
 * failure through the listener, which updates the views and, on completion, opens the file as a
 * package archive.
 */
package com.drarazo.jglh;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarazo.jglh.common.BaseActivity;
import com.drarazo.jglh.misc.FileUtil;
import com.drarazo.protocol.platform.AppInformation;
import com.drarazo.protocol.resource.ResourceDownloadHandler;
import com.drarazo.protocol.resource.ResourceDownloadListener;
import com.drarazo.pta.R;
import com.pgyersdk.feedback.PgyFeedbackShakeManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UpdateActivity extends BaseActivity {

	protected TextView tvCurrentVersion ;
	
	protected TextView tvNewVersion ;
	
	protected TextView tvDownloadProgress ;
	
	protected ProgressBar progressDownload ;
	
	protected ImageButton btn_back ;
	

	
	protected AppInformation appInfo ;
	
	protected File file ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		initChildView(savedInstanceState, R.layout.activity_update, false);
		
		Intent intent = getIntent();
		appInfo = (AppInformation)intent.getExtras().getSerializable("version");

		InitView(appInfo.getName());
		String url = appInfo.getUri();
		file = new File(FileUtil.getUpdateFilePath(url,appInfo.getCode()));		
		download(url);
	}

	protected void InitView(String newVersion) {
		tvCurrentVersion = (TextView) findViewById(R.id.current_value) ;
		tvNewVersion = (TextView) findViewById(R.id.new_value) ;
		
		String version = ((RadioApplication)getApplication()).getVersionName();
		
		tvCurrentVersion.setText(version);
		tvNewVersion.setText(newVersion);
		
		tvDownloadProgress = (TextView) findViewById(R.id.down_load_progrs_tv) ;
		progressDownload = (ProgressBar) findViewById(R.id.downloadProgressBar) ;
		
		btn_back = (ImageButton) findViewById(R.id.btn_back) ;
		
		btn_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
		}} 	);
	}
	

	/**
	 * Deletes any earlier file at the same path so the download starts from an empty file, and
	 * sets the bar to 0 of 100, the scale of the percent values the listener reports.
	 */
	protected void reset(){
		tvDownloadProgress.setText(getString(R.string.update_loading, "0%"));
		progressDownload.setVisibility(View.VISIBLE);
		progressDownload.setMax(100);
		progressDownload.setProgress(0);
		if(file.exists()){
			file.delete();
		}
	}
	
	protected void download(final String url){
		reset();
		FileOutputStream os = null ;
		try {
			// If the file cannot be opened, the download never starts and only the failure text is
			// shown.
			os = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			// 本地文件异常
			tvDownloadProgress.setText("下载失败！");
			return;
		}
		
		// The listener is created with the main looper. The stream it hands back is closed in both
		// the completion and failure callbacks, and the opened stream is closed nowhere else.
		ResourceDownloadHandler handler = new ResourceDownloadHandler(new ResourceDownloadListener(){
			@Override
			public void downloadResourceCompleted(OutputStream os) {
				try {
					os.flush();
					os.close();
				} catch (IOException e) {
				}
				tvDownloadProgress.setText("下载完成！");
				
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// ACTION_VIEW with the package-archive MIME type asks the system to install the
				// downloaded file.
				intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
				startActivity(intent);
			}

			@Override
			public void downloadResourceFailed(int error, OutputStream os) {
				try {
					os.close();
				} catch (IOException e) {
				}
				tvDownloadProgress.setText("下载失败！");
			}

			@Override
			public void downloadResourceProgress(int progress) {
				tvDownloadProgress.setText("已下载 "+ progress +"%");
				progressDownload.setProgress(progress);;
			}},getMainLooper());
		
		tvDownloadProgress.setText(getString(R.string.update_loading, "0%"));
		handler.download(url, os);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Shake feedback is registered only when StartupActivity has set the flag from the
		// crash-callback setting, and it is unregistered on pause.
		if(RadioApplication.isShakeCrash == 1){
			PgyFeedbackShakeManager.register(UpdateActivity.this, "YOUR_PGYER_APP_ID");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		PgyFeedbackShakeManager.unregister();
	}
	
}
