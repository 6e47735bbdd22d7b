package com.drarazo.jglh.misc;

import android.content.Context;

import com.drarazo.jglh.misc.FileCache.CacheDir;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files into one FileCache directory on a fixed thread pool. A file that already exists
 * is not fetched again.
 */
public class DownloadHolder
{

    private FileCache fileCache;

    private CacheDir cacheDir;

    private ExecutorService executorService;

    public DownloadHolder(CacheDir cacheDir)
    {
        // One thread means downloads run one at a time, in submission order.
        this(cacheDir, 1);
    }

    public DownloadHolder(CacheDir cacheDir, int threadSize)
    {
        this.cacheDir = cacheDir;
        fileCache = new FileCache();
        executorService = Executors.newFixedThreadPool(threadSize);
    }

    public void download(Context context, String fid)
    {
        download(context, fid, UrlHolder.getResoucresUrl(fid));
    }

    public void download(Context context, String fileName, String url)
    {
        // Empty names are dropped because the name becomes the cache file path.
        if (StringUtils.isEmpety(fileName))
        {
            return;
        }
        addQueueDownload(context, fileName, url);
    }

    private void addQueueDownload(Context context, String fileName, String url)
    {
        executorService.submit(new DownloadWorker(context, new DownloadInfo(fileName, url)));
    }

    private void doDownload(Context context, DownloadInfo downloadInfo)
    {
        File file = fileCache.getFile(context, downloadInfo.fileName, cacheDir);
        if (file != null)
        {
            // An existing cached file ends the task before any network access.
            if (file.exists())
            {
                return;
            }
        }

        try {
            URL imageUrl = new URL(downloadInfo.url);
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            // 30 s timeouts for both connecting and reading.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(file);
            FileHolder.copyStream(is, os);
            os.close();
        } catch (Exception ex) {
            // Any failure is only logged and the task ends; there is no retry.
            if (file != null)
            {
                file.delete();
            }
            DebugHelper.e("", "getBitmap catch Exception...\nmessage = " + ex.getMessage());

        }
    }

    private class DownloadWorker implements Runnable
    {
        DownloadInfo downloadInfo;
        Context context;

        DownloadWorker(Context context, DownloadInfo downloadInfo)
        {
            super();
            this.downloadInfo = downloadInfo;
            this.context = context;
        }

        @Override
        public void run()
        {
            doDownload(context, downloadInfo);
        }

    }

    private class DownloadInfo
    {
        public String url;
        public String fileName;

        public DownloadInfo(String fileName, String url)
        {
            super();
            this.fileName = fileName;
            this.url = url;
        }
    }
}
