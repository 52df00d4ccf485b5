/*
 * Turns the Intent returned by an image picker or the camera into a local file path. The
 * constructor keeps the context and result Intent; doPhotoPic resolves the content URI through a
 * media query, while doCameraPic writes the returned bitmap as a PNG under
 * Constant.Common.YOUJIAOPIC_PATH.
 */
package com.telnovik.teacher.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SelectImageUtil {
	private static final String TAG = SelectImageUtil.class.getSimpleName();

	private Context mContext;

	private Intent mData;

	public SelectImageUtil(Context context, Intent data) {
		mContext = context;

		mData = data;
	}

	public String doPhotoPic() {

		Uri originalUri = mData.getData();
		String[] proj = { MediaStore.Images.Media.DATA };

		// The context is cast to Activity for managedQuery, so any other Context fails with
		// ClassCastException; the path comes from the first row's _data column.
		Cursor cursor = ((Activity) mContext).managedQuery(originalUri, proj,
				null, null, null);

		int column_index = cursor.getColumnIndexOrThrow("_data");

		cursor.moveToFirst();

		String path = cursor.getString(column_index);

		return path;

	}

	public String doCameraPic() {
		String filename = "";
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			Bitmap bitmap = (Bitmap) mData.getExtras().get("data");
			File dir = new File(Constant.Common.YOUJIAOPIC_PATH);
			if (!dir.exists())
				dir.mkdirs();
			
			
			// Names the file from the current time in milliseconds plus .png; filename is reset to
			// empty if the stream cannot be opened and stays empty when storage is not mounted, so
			// callers get an empty string on failure.
			filename = Constant.Common.YOUJIAOPIC_PATH + "/"
					+ System.currentTimeMillis() + ".png";
			FileOutputStream fileOutStr = null;
			try {
				fileOutStr = new FileOutputStream(filename);
				if (fileOutStr != null) {
					// PNG is lossless, so compress ignores the quality value 100.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutStr);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				filename = "";
			} finally {
				// the stream stays null when the file could not be opened
				if (fileOutStr != null) {
					try {
						fileOutStr.flush();
						fileOutStr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return filename;
	}
}
