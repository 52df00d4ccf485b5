/*
 * Fetches one url into a file on a background thread. doInBackground opens the connection, gives
 * up on any status but 200, makes the parent folders and copies the body in 8 KB chunks while
 * counting bytes. The listener is told before the start, after each chunk with bytes so far and
 * the total, and at the end with the result.
 */
package com.telnovik.teacher.net;

import android.os.AsyncTask;

import com.telnovik.teacher.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a url to a file and reports to an OnProgressListener; the twin of HttpAsyncUpload.
 * A failed download reports false and leaves no file behind.
 */
public class HttpAsyncDownload extends AsyncTask<String, Integer, Boolean> {

	private String downloadURL_;
	private String path_;
	private long totalSize_, progress_;

	private OnProgressListener listener_;
	private static String LOG_TAG = "HttpDownload";

	public void setOnProgressListener(OnProgressListener listener) {
		listener_ = listener;
	}

	public HttpAsyncDownload(String url, String path) {
		downloadURL_ = url;
		path_ = path;
	}

	@Override
	protected void onPreExecute() {
		if (listener_ != null)
			listener_.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		File file = new File(path_);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(downloadURL_).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.info(LOG_TAG, downloadURL_ + " -> " + conn.getResponseCode());
				return false;
			}
			// Taken from the Content-Length header; it is -1 when the server sends none, so a
			// listener cannot always divide by it.
			totalSize_ = conn.getContentLength();
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					progress_ += len;
					// The value passed here is not used: onProgressUpdate reads progress_ and
					// totalSize_ directly.
					publishProgress((int) progress_);
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} catch (Exception e) {
			LogUtil.info(LOG_TAG, downloadURL_ + " -> " + e);
			// Removes a partly written file; the non-200 path returns before any file is opened.
			file.delete();
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		if (listener_ != null)
			listener_.onProgressUpdate(progress_, totalSize_);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (listener_ != null)
			listener_.onPostExecute(result);
	}
}
