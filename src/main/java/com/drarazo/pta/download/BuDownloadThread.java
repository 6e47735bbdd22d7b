/*
 * Fetches one byte range into its own part of a shared file, so several threads can fill one file
 * side by side. Another thread can poll their progress through the volatile fields.
 */
package com.drarazo.pta.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the bytes startByte..endByte of a URL (an HTTP Range request) into the same place of
 * the file. getDownloadSize counts the bytes written so far; isFinished turns true at the end,
 * also after a failure.
 */
public class BuDownloadThread extends Thread {

	private final URL url;
	private final File file;
	private final int startByte;
	private final int endByte;
	private volatile int downloadSize;
	private volatile boolean finished;

	public BuDownloadThread(URL url, File file, int startByte, int endByte) {
		this.url = url;
		this.file = file;
		this.startByte = startByte;
		this.endByte = endByte;
	}

	@Override
	public void run() {
		RandomAccessFile out = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("Range", "bytes=" + startByte + "-" + endByte);
			InputStream is = connection.getInputStream();
			out = new RandomAccessFile(file, "rw");
			out.seek(startByte);
			byte[] buffer = new byte[4096];
			int read;
			// The range is inclusive, so it holds endByte - startByte + 1 bytes. For 100..199 the
			// loop runs while fewer than 100 bytes are written, starting from file offset 100.
			while (downloadSize <= endByte - startByte && (read = is.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				downloadSize += read;
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			// Set in finally, so a poller waiting on isFinished stops even when the connection
			// fails.
			finished = true;
		}
	}

	public int getDownloadSize() {
		return downloadSize;
	}

	public boolean isFinished() {
		return finished;
	}
}
