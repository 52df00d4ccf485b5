/*
 * Holds two process-wide URL settings and starts download and upload tasks. upload reads the
 * upload URL at the moment it is called, so setUploadURL must run first. Both task starters return
 * at once and give the caller no handle on the task.
 */
package com.telnovik.teacher.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtility {
		
    /**
     * Static and shared process-wide; the getters return whatever the last setter call stored.
     */
    private static String defaultUploadURL_ = "";
    private static String postURL_ = "";
    
    public static String uploadURL() {
		return defaultUploadURL_;
	}
    
	public static void setUploadURL(String defaultUploadURL) {
		NetUtility.defaultUploadURL_ = defaultUploadURL;
	}
	
	public static String postURL() {
		return postURL_;
	}
    
	public static void setPostURL(String defaultPostURL) {
		NetUtility.postURL_ = defaultPostURL;
	}
	
	// Check if the network is available
	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] netinfo = cm.getAllNetworkInfo();
			if (netinfo != null) {
				for (int i = 0; i < netinfo.length; i++) {
					if (netinfo[i].isConnected()) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public static void download(String url, String path, OnProgressListener listener) {
		HttpAsyncDownload download = new HttpAsyncDownload(url, path);
		download.setOnProgressListener(listener);
		// execute() starts the task asynchronously; results arrive only through the listener.
		download.execute();
	}
	
	public static void upload(String path, OnUploadListener listener) {
		HttpAsyncUpload upload = new HttpAsyncUpload(defaultUploadURL_, path);
		upload.setOnProgressListener(listener);
		upload.execute();
	}
}
