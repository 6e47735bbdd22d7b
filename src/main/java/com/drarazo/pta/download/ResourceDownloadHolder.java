/*
 * Downloads resources by id on a fixed thread pool through ResourceDownloadHandler. Each file goes
 * into a directory chosen by its type. Every DownloadWorker is both the queued task and the
 * handler's callback target. It opens the output stream, and the success or failure callback later
 * closes it. On failure the callback also deletes the file.
 */
package com.drarazo.pta.download;

import com.drarazo.pta.Protocol.Resource.IResourceDownloadView;
import com.drarazo.pta.Protocol.Resource.ResourceDownloadHandler;
import com.drarazo.pta.misc.FileHolder;
import com.calrelor.pta.lib.debug.PtaDebug;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ResourceDownloadHolder {

	final String TAG = ResourceDownloadHolder.class.getName();
	
	private ExecutorService executorService;

	public ResourceDownloadHolder(int size){
		// size sets the number of threads that can download at once; further requests wait in the
		// pool's queue.
		executorService = Executors.newFixedThreadPool(size) ;
	}
	
	public ResourceDownloadHolder() {
		this(1) ;
	}

	public void download(String resid,FileHolder.FileType fileType) {
		// Requests are not deduplicated: two calls for the same id both queue, and each one checks
		// for the file only when it runs.
		executorService.submit(new DownloadWorker(resid, fileType));
	}
	
	  class DownloadWorker implements Runnable, IResourceDownloadView{

		private String resId  ;
		/**
		 * The handler gets this worker as its view, so its callbacks reach this instance; each
		 * worker has its own handler.
		 */
		private ResourceDownloadHandler downloadHandler = new ResourceDownloadHandler(this) ;
		private FileHolder.FileType type ;
		
		public DownloadWorker(String resId,FileHolder.FileType type){
			this.resId = resId ;
			this.type = type ;
		}
		
		@Override
		public void run() {
			 // 文件在本地是否存在
			File file = new File(getFilePath(type, resId)) ;
			// A file already on disk is treated as complete and is not fetched again.
			if (file == null || !file.exists())
				download(file);
		}

		private void download(File file){
			try {
				// This method does not close the stream; the success or failure callback closes
				// it. If the file cannot be opened, the error is logged and no download starts.
				downloadHandler.download(resId, new FileOutputStream(file));
			} catch (FileNotFoundException e) {
				PtaDebug.e(TAG, "文件未找见", e);
			} 
		}
		
		@Override
		public void getResourceSuccess(OutputStream os) {
			try {
				os.close();
			} catch (Exception e) {
				PtaDebug.e(TAG, "关闭IO 操作异常", e);
			}
		}

		@Override
		public void getResourceFailed(int error,OutputStream os) {
			PtaDebug.e(TAG, "下载文件失败:"+error);
			try {
				os.close();
			} catch (Exception e) {
				PtaDebug.e(TAG, "关闭IO 操作异常:"+error, e);
			}
			// Removing the partial file stops a later request from skipping the download through
			// the exists() check.
			new File(getFilePath(type, resId)).delete();
		}

		@Override
		public void getResourceProgress(int progress) {
			
		}
		
		
		private String getFilePath(FileHolder.FileType resourceType,String resId){
			String dir = FileHolder.DIR ;
			// The directory is chosen from the worker's type field: IMAGE maps to DIR_PIC, PTT
			// maps to DIR_PTT, and any other type maps to DIR.
			if(type.ordinal() == FileHolder.FileType.IMAGE.ordinal())
				dir = FileHolder.DIR_PIC ;
			 else if(type.ordinal() == FileHolder.FileType.PTT.ordinal())
				dir = FileHolder.DIR_PTT ;
			// No separator is added, so a dir of "pic/" with resId "42" gives "pic/42".
			return new StringBuilder(String.valueOf(dir)).append(resId).toString() ;
		}
	}
}
